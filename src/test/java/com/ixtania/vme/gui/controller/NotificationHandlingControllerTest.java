package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.notification.MediaItem;

/** Push deep links (home screen action 5): the item's details come from the server, then its songs are queued. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlingControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /** Queued, not shared: no share chooser was opened. */
    private static void assertNoShare(Activity home) {
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()) != null;) {
            assertFalse(Intent.ACTION_CHOOSER.equals(i.getAction()));
        }
    }

    @Test
    public void queueActionQueuesTheSongOnceStartupIsComplete() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NowPlayingService player = TestApp.player();
        MediaItem push = new MediaItem(2001L, 1L, "New song", "Barish Ki Dhun", "S", "");

        // before start-up has finished nothing is queued: the user is told to wait
        NotificationHandlingController.getInstance(home).queueTrack(push);
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().startsWith("Authentication is in progress"), 20000));
        assertEquals(0, player.getPlaylistSize());

        TestApp.startUp();
        NotificationHandlingController.getInstance(home).queueTrack(push);
        assertTrue(TestApp.idleUntil(() -> player.getPlaylistSize() == 1, 20000));
        assertEquals(2001L, player.getPlayingIds()[0]);
        assertNoShare(home);
    }

    @Test
    public void featuredPlaylistAndAlbumAreQueuedAndPlayed() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NowPlayingService player = TestApp.player();
        TestApp.startUp();

        // action 5 on a playlist push: its four songs are queued
        NotificationHandlingController.getInstance(home).queuePlaylist(4001L, "Rainy Day");
        assertTrue(TestApp.idleUntil(() -> player.getPlaylistSize() == 4, 20000));
        assertEquals(2001L, player.getPlayingIds()[0]);

        // action 5 on an album push (featured album): its songs go to the top of the queue
        NotificationHandlingController.getInstance(home).loadFeaturedAlbum(1002L);
        assertTrue(TestApp.idleUntil(() -> player.getPlaylistSize() > 4, 20000));
        assertNoShare(home);
    }
}
