package com.elveto.playanywhere.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

/** Job C: the CM account calls of DatabaseManager over the real BaseRequest transport. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("rawtypes")
public class AccountCallsTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    private DatabaseManager settings;

    @Before
    public void setUp() throws Exception {
        settings = GlobalApplicationData.getSettings();
    }

    @Test
    public void deviceActivationGivesAValidSession() {
        TestApp.login();
        assertTrue(settings.getStoredDeviceId().matches("\\d+"));
        Map reply = (Map) settings.readSessionValidation();
        assertEquals(200L, reply.get("code"));
        assertTrue(broadcasts().isEmpty());

        // the passkey and consumer id from the activation open a new session
        Map session = (Map) settings.createSession(settings.getStoredDeviceId(), settings.getPasskey(),
                settings.getConsumerId());
        assertEquals(200L, session.get("code"));
        assertEquals(List.of("session_create_complete"), broadcasts());
    }

    @Test
    public void refusalsAreReportedToTheApp() {
        // an unknown activation code is an authorization failure; a refused session validation is left to its
        // caller (ValidateSessionTask), which reports it to Core
        assertEquals(401L, ((Map) settings.activateDevice("NOCODE")).get("code"));
        assertEquals(401L, ((Map) settings.readSessionValidation()).get("code"));
        assertEquals(List.of("authorization_failure_error"), broadcasts());

        // a wrong passkey: the session is not created
        TestApp.login();
        Map session = (Map) settings.createSession(settings.getStoredDeviceId(), "wrong", settings.getConsumerId());
        assertEquals(401L, session.get("code"));
        assertEquals("session_create_error", broadcasts().get(1));
    }

    @Test
    public void serverClockOffsetOutlivesARestart() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long hourAhead = System.currentTimeMillis() + 3600000;
        HttpServer clock = TestApp.replyAlways("{\"code\":200,\"data\":\"" + utc.format(new Date(hourAhead)) + "\"}",
                new AtomicInteger());
        assertEquals(hourAhead, utc.parse(settings.getServerTime()).getTime(), 3000);
        clock.stop(0);

        // a new process uses the stored offset; the server is not asked again
        DatabaseManager restarted = new DatabaseManager(GlobalApplicationData.getAppContext());
        assertEquals(hourAhead, utc.parse(restarted.getServerTime()).getTime(), 3000);
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction().replace("com.elveto.playanywhere.intent.action.", ""));
        }
        return actions;
    }
}
