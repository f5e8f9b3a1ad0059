/*
 * Checks GCM push handling under Robolectric against the stub with a new Core. push() hands an
 * intent straight to GCMIntentService, while broadcast() sends it through the app's receiver and
 * then runs the service that receiver started. The tests check that notifications are posted under
 * the id the push names and are kept in NotificationCache. They also check that the notification
 * landing screen opens home and closes, and that a registration id ends up stored on the stub for
 * the default subscriber.
 */
package com.ixtania.vme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.gui.VMENewHomeBaseActivity;
import com.ixtania.vme.gui.VMENotificationLanding;
import com.ixtania.vme.notification.NotificationCache;

import stubserver.StubServer;

/**
 * A GCM push handed to the app's GCMIntentService is shown as a notification and kept for the landing screen; the
 * push broadcasts reach it through the app's receiver, and a new registration id reaches the CM server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Before each test this rule makes a new Core and starts the stub. After the test it only
     * stops the stub.
     */
    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /** Sends the broadcast to the app as the system does; runs the service the app's receiver starts. */
    private static void broadcast(Intent gcm) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package makes the broadcast explicit to this app, so its manifest receiver
        // gets it.
        app.sendBroadcast(gcm.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started; // the app started other services before
        // This discards earlier service starts until it meets one for GCMIntentService, or the
        // queue runs out and gives null.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !new ComponentName(app, GCMIntentService.class).equals(started.getComponent()));
        assertNotNull("the receiver started no GCMIntentService", started);
        // buildIntentService with create().handleIntent() runs onHandleIntent synchronously on the
        // test thread.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    /**
     * This bypasses the receiver: the extras go straight to the service, all as strings, the
     * notification id included.
     */
    private static void push(String action, String actionId, String id) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("action", action);
        push.putExtra("action_id", actionId);
        push.putExtra("title", "Stub Telecom");
        push.putExtra("text", "Listen now");
        push.putExtra("notification_id", id);
        // Each call builds a new service instance, while NotificationCache stays a shared
        // singleton between calls.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    @Test
    public void songPushAndPlainPushAreShownAndCached() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        push("song", "2001", "77");
        // The string notification_id 77 becomes the notification's int id.
        assertNotNull(shadowOf(nm).getNotification(77));
        // The cached entry keeps action_id as the int 2001.
        assertEquals(2001, NotificationCache.getInstance().findById(77).getActionId());
        // a push that names no content, after the cache was read once
        push("offer", "5", "78");
        assertNotNull(shadowOf(nm).getNotification(78));
        assertEquals("offer", NotificationCache.getInstance().findById(78).getAction());
    }

    @Test
    public void pushWithoutAnActionIdIsShown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing action_id still gives a posted and cached notification.
        push("offer", null, "80");
        assertNotNull(shadowOf(nm).getNotification(80));
        assertEquals("offer", NotificationCache.getInstance().findById(80).getAction());
    }

    @Test
    public void pushBroadcastIsShown() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("action", "offer");
        push.putExtra("action_id", "6");
        push.putExtra("title", "Stub Telecom");
        push.putExtra("text", "Double data this week");
        push.putExtra("notification_id", "79");
        // This push takes the receiver route, unlike the push() calls above.
        broadcast(push);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(79));
        assertEquals("Double data this week", NotificationCache.getInstance().findById(79).getText());
    }

    @Test
    public void tappingThePlayerNotificationOpensHomeAndClosesTheLanding() {
        // Type 3 opens the landing screen as the player notification does. It must start the home
        // activity and finish itself.
        VMENotificationLanding landing = TestApp.start(VMENotificationLanding.class,
                TestApp.intent(VMENotificationLanding.class).putExtra("type", 3));
        assertEquals(VMENewHomeBaseActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void registrationIdReachesTheServer() throws Exception {
        TestApp.startUp(); // the CM session the call is made in
        // The registration broadcast goes through the receiver as well.
        broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
        // until() polls the main looper for up to 20 s, until the stub has stored the token for
        // the default subscriber.
        TestApp.until(() -> "gcm-token-1".equals(stub.server.pushToken(StubServer.DEFAULT_MSISDN)));
    }
}
