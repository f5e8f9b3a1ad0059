/*
 * Exercises the mini player's play, previous and next buttons on a caller-tune screen against the
 * player service, with the stub server deciding whether streaming is allowed. Each test first
 * calls queueTwoSongs, which starts the app, fakes the media length, opens the screen and queues
 * two songs through ContextMenuController, filling the fields that click and the assertions read.
 * Time inside a song is moved on by idling Robolectric's main looper. tearDown closes the screen
 * whenever one was built.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEBaseClass;
import com.ixtania.vme.gui.VMECallerTuneActivity;
import com.ixtania.vme.model.MediaItem;

import stubserver.StubServer;

/** The mini player of a VMEBaseClass screen, driving the real NowPlayingService streaming from the stub. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * Set by queueTwoSongs and null until then, so every test calls it first.
     */
    private NowPlayingService player;
    private ActivityController<VMECallerTuneActivity> host;
    private VMEBaseClass screen;

    /** Start-up, then two songs queued from the mini player's screen; with a plan they stream. */
    private void queueTwoSongs(boolean withPlan) throws Exception {
        if (withPlan) {
            stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1); // a plan that allows streaming
        }
        TestApp.startUp();
        // Every source reports a 240000 ms (four-minute) duration with no preparation delay, long
        // enough that a song is still playing after the 61 seconds idled in the previous-button
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        player = TestApp.player();
        Intent intent = new Intent().putExtra("CONTENT_NAME", "Barish Ki Dhun").putExtra("CONTENT_ID", 2001L);
        host = Robolectric.buildActivity(VMECallerTuneActivity.class, intent).setup();
        screen = host.get();
        ArrayList<MediaItem> songs = new ArrayList<>();
        songs.add(new MediaItem(2001L, "Barish Ki Dhun"));
        songs.add(new MediaItem(2002L, "Bheegi Raat"));
        // The controller is reached through getInstance and keeps its context between calls, so it
        // is pointed at this screen before songs are queued from it.
        ContextMenuController.getInstance().setContext(screen);
        ContextMenuController.getInstance().playSongs2(songs, false);
        // Waits for isPlaying to equal withPlan: with a plan this means playback has started, but
        // without one it holds at once, which is why the no-plan test idles on its own afterwards.
        assertTrue(TestApp.idleUntil(() -> player.isPlaying() == withPlan, 20000));
    }

    @After
    public void tearDown() {
        // host is still null if queueTwoSongs failed before building the screen, and then there is
        // nothing to close.
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    private void click(int id) {
        View button = screen.findViewById(id);
        button.performClick();
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        queueTwoSongs(true);
        click(R.id.iv_miniplayer_play);
        assertTrue(TestApp.idleUntil(() -> !player.isPlaying(), 10000));
        assertEquals(0, player.getCurrentIndex());
        click(R.id.iv_miniplayer_play);
        assertTrue(TestApp.idleUntil(() -> player.isPlaying(), 10000));
    }

    @Test
    public void previousRestartsAfterThreeSecondsElseGoesBack() throws Exception {
        queueTwoSongs(true);
        click(R.id.iv_miniplayer_next);
        assertTrue(TestApp.idleUntil(() -> player.getCurrentIndex() == 1 && player.isPlaying(), 20000));

        // at 1:01 "previous" starts the song again (the seconds count from the start, not within the minute)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // The position is now about 61000 ms, well past three seconds, so this press restarts song
        // 1 instead of moving back.
        click(R.id.iv_miniplayer_prev);
        assertTrue(TestApp.idleUntil(() -> player.getCurrentPosition() < 5000, 10000));
        assertEquals(1, player.getCurrentIndex());

        // within the first three seconds it goes to the previous song
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two idled seconds after the restart put the position near 2000 ms, inside the first
        // three seconds, so this press moves to index 0.
        click(R.id.iv_miniplayer_prev);
        assertTrue(TestApp.idleUntil(() -> player.getCurrentIndex() == 0 && player.isPlaying(), 20000));
    }

    @Test
    public void withoutAPlanNothingStreams() throws Exception {
        queueTwoSongs(false);
        // The condition never holds, so the call only lets 3000 ms of background work run; its
        // result is ignored.
        TestApp.idleUntil(() -> false, 3000);
        assertEquals(2, player.getPlaylistSize()); // queued, but the CM server gives no stream
        assertTrue(!player.isPlaying());
        // Even an explicit play press must not start a stream the server will not grant.
        click(R.id.iv_miniplayer_play);
        TestApp.idleUntil(() -> false, 3000);
        assertTrue(!player.isPlaying());
    }
}
