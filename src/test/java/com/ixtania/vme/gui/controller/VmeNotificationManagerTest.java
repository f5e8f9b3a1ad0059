/*
 * Checks the playback notification with id 1002 on the shadow NotificationManager. A probe
 * registered on EventHub notifier 33 records each track whose art reply reaches it. The test posts
 * a notification for one track and waits for its reply. It then resolves a TrackNotificationSender
 * for a second track and expects a second reply and the notification title switched to that track.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.TrackNotificationSender;

/** The status-bar playback notification (id 1002): shown for the track, reposted when its album art arrives. */
@RunWith(RobolectricTestRunner.class)
public class VmeNotificationManagerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * Builds a track whose art URL is stored through setLocalPath, with fixed album and artist
     * values.
     */
    private static Track track(long id, String name, String art) {
        Track t = new Track(id, name, 1001, 1, "Monsoon Nights", "Asha Rao");
        t.setLocalPath(art);
        return t;
    }

    /**
     * Title of the posted notification 1002, or null when none has been posted.
     */
    private static String title(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(1002);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void artRepliesKeepReachingTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.player();
        List<String> delivered = new ArrayList<>();
        // Records the name of the track held under "_track" in the event's Hashtable data.
        EventListener probe = (id, data) -> {
            delivered.add(((Track) ((java.util.Hashtable) data).get("_track")).getName());
            return 2;
        };
        EventHub.getInstance().getNotifier(33).addListener(probe, 100); // runs after the manager (500)
        String art = stub.server.getBaseUrl() + "/vme/art/album/1001.png";

        VmeNotificationManager.getInstance().updateCurrentNotification2(track(2001, "Barish Ki Dhun", art), app);
        // The notification is posted with the track's title right away, before any art has
        // arrived.
        assertEquals("Barish Ki Dhun", title(nm));
        assertTrue(TestApp.idleUntil(() -> delivered.size() == 1, 20000));

        // a second track's art, still in flight when the first reply came, must reach the notification too
        new TrackNotificationSender(art, 1002, track(2002, "Bheegi Raat", art), app).resolve();
        assertTrue(TestApp.idleUntil(() -> delivered.size() == 2, 20000));
        assertTrue(TestApp.idleUntil(() -> "Bheegi Raat".equals(title(nm)), 5000));
        // EventHub is a shared instance, so the probe is removed to keep it out of later tests.
        EventHub.getInstance().getNotifier(33).removeListener(probe);
    }
}
