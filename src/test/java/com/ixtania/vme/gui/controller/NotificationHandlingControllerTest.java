package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.notification.MediaItem;

import stubserver.StubServer;

/** Push deep link "queue this song" (home screen action 5): the song's details come from the server, then it is queued. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlingControllerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CtlRun.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queueActionQueuesTheSongOnceStartupIsComplete() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NowPlayingService player = CtlRun.player();
        MediaItem push = new MediaItem(2001L, 1L, "New song", "Barish Ki Dhun", "S", "");

        // before start-up has finished nothing is queued: the user is told to wait
        NotificationHandlingController.getInstance(home).queueTrack(push);
        assertTrue(CtlRun.idleUntil(() -> CtlRun.toast().startsWith("Authentication is in progress"), 20000));
        assertEquals(0, player.getPlaylistSize());

        CtlRun.startUp(server);
        NotificationHandlingController.getInstance(home).queueTrack(push);
        assertTrue(CtlRun.idleUntil(() -> player.getPlaylistSize() == 1, 20000));
        assertEquals(2001L, player.getPlayingIds()[0]);
        // queued, not shared: no chooser was opened
        assertEquals(null, org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
    }
}
