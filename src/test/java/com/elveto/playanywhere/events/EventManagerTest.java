/*
 * Exercises EventManager against the stub CM server set up by the rule. Events reported while
 * logged in leave the stored event list empty. Events the server refuses, or cannot be reached
 * for, are stored through DatabaseManager and sent by flush from a new manager. restart clears
 * EventManager's static instance, so the next getInstance builds a new manager; setUp does this
 * before every test, so no manager carries over between tests.
 */
package com.elveto.playanywhere.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

/** Job F: play and notification events sent to the CM server; those not taken are kept for later. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    private DatabaseManager settings;

    @Before
    public void setUp() throws Exception {
        settings = GlobalApplicationData.getSettings();
        // Each test starts from a manager built in this test, not one left behind by an earlier
        // test.
        restart();
    }

    @Test
    public void eventsAreSent() {
        TestApp.login();
        EventManager.getInstance().reportPlayEventStop(playEvent());
        EventManager.getInstance().reportNotification(new NotificationEvent(77, NotificationType.notification_rcpt));
        // An empty list shows the play event and the notification were both taken, and neither was
        // kept.
        assertTrue(settings.loadEvents().isEmpty());
    }

    @Test
    public void eventsNotTakenAreKeptAcrossARestart() throws Exception {
        // refused (no session yet), then the server out of reach
        EventManager.getInstance().reportPlayEventStop(playEvent());
        TestApp.login();
        // Loopback port 1 serves as the unreachable host, and the static cachedBaseUrl is cleared
        // together with each setHost call.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        settings.setHost("127.0.0.1:1");
        EventManager.getInstance().reportNotification(new NotificationEvent(77, NotificationType.notification_click));
        // Two events are kept: the play event refused before login, and the notification that
        // could not be sent.
        assertEquals(2, settings.loadEvents().size());

        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        settings.setHost("127.0.0.1:" + stub.server.getPort());
        restart();
        // The new manager reads both kept events and sends them to the stub, leaving nothing
        // stored.
        EventManager.getInstance().flush();
        assertTrue(settings.loadEvents().isEmpty());
    }

    /** As NowPlayingService.play2 builds it and stop2 completes it. */
    private PlayEvent playEvent() {
        PlayEvent event = new PlayEvent(settings.getConsumerId(), settings.getStoredDeviceId(), 5, false, 0,
                settings.getServerTime(), 0, 0, 2001, "track", PlaybackSource.STREAM, 0, 0);
        event.setCompleted(true);
        event.setStatus(241);
        event.setQuality(241);
        return event;
    }

    /** A new process: the manager reads the kept events again. */
    private static void restart() {
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
    }
}
