package com.ixtania.vme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.notification.NotificationCache;

/** A GCM push handed to the app's GCMIntentService is shown as a notification and kept for the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    private static void push(String action, String actionId, String id) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("action", action);
        push.putExtra("action_id", actionId);
        push.putExtra("title", "Stub Telecom");
        push.putExtra("text", "Listen now");
        push.putExtra("notification_id", id);
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
    }

    @Test
    public void songPushAndPlainPushAreShownAndCached() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        push("song", "2001", "77");
        assertNotNull(shadowOf(nm).getNotification(77));
        assertEquals(2001, NotificationCache.getInstance().findById(77).getActionId());
        // a push that names no content, after the cache was read once
        push("offer", "5", "78");
        assertNotNull(shadowOf(nm).getNotification(78));
        assertEquals("offer", NotificationCache.getInstance().findById(78).getAction());
    }
}
