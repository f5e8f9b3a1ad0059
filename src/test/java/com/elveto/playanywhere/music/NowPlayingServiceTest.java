/*
 * Drives NowPlayingService under Robolectric with the stub CM server. setUp saves tracks 2001 to
 * 2003, and a client handler records each message's what value in messages. Tests wait with
 * TestApp.idleUntil for a message or broadcast. Broadcasts are matched by action suffix through
 * the shadow application. network sets the mobile and Wi-Fi states and the active network on the
 * shadow ConnectivityManager. The restart test builds a second service instance to show the queue
 * is read back.
 */
package com.elveto.playanywhere.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/** Job A: the play queue through NowPlayingService; the mobile-data gate; the queue kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingServiceTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    /**
     * Holds message codes in arrival order, so assertions can compare whole sequences such as [1,
     * 2, 3].
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // paused is static, so tearDown sets it back to false for other tests.
        GlobalApplicationData.paused = true; // start-up is complete
        // Every media source the shadow player opens reports a 200000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        for (long id = 2001; id <= 2003; id++) {
            GlobalApplicationData.getSettings().saveRecord(new Track(id, "t" + id, 1001, 501, (int) id, false, null, "" + id));
        }
    }

    @After
    public void tearDown() {
        GlobalApplicationData.paused = false;
    }

    @Test
    public void queuePlaysAndMovesToTheNextTrack() throws Exception {
        TestApp.login();
        // Plan 2 is made active for the default MSISDN. The test below skips this step and must
        // not play.
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 2);
        NowPlayingService service = service();

        service.loadTrackList(new long[] { 2001, 2002 }, new boolean[2], 0, 2);
        assertTrue(TestApp.idleUntil(() -> messages.contains(3), 20000));
        // Loading the first track yields messages 1, 2 and 3 in that order. The test waits for 3
        // before checking isPlaying.
        assertEquals(List.of(1, 2, 3), messages);
        assertTrue(service.isPlaying());
        assertEquals(2001, service.getCurrentTrack().getId());

        messages.clear();
        service.playNext2();
        // Messages are cleared first, so this wait sees only the 3 produced by the step to the
        // next track, which lands on index 1, track 2001 to 2002.
        assertTrue(TestApp.idleUntil(() -> messages.contains(3), 20000));
        assertEquals(1, service.getCurrentIndex());
        assertEquals(2002, service.getCurrentTrack().getId());
    }

    @Test
    public void withoutAPlanNothingPlays() throws Exception {
        TestApp.login(); // no plan bought
        NowPlayingService service = service();

        service.loadTrackList(new long[] { 2001 }, new boolean[1], 0, 2);
        // The wait ends once message 1 has arrived and loading has finished. Only then can the
        // absence of 3 and the plan-rights broadcast be checked.
        assertTrue(TestApp.idleUntil(() -> messages.contains(1) && !service.isLoading(), 20000));
        assertTrue(broadcast("not_allowed_by_plan_rights"));
        assertFalse(messages.contains(3));
        assertFalse(service.isPlaying());
    }

    @Test
    public void onlyMobileDataPlays() throws Exception {
        // Mobile is off and Wi-Fi is on: outside offline mode, the load is refused with
        // offlinedevice and no message reaches the handler.
        network(false, true);
        NowPlayingService service = service();

        service.loadTrackList(new long[] { 2001 }, new boolean[1], 0, 2);
        assertTrue(TestApp.idleUntil(() -> broadcast("offlinedevice"), 20000));
        assertTrue(messages.isEmpty());

        // in offline mode Wi-Fi counts, but with the plan check on the plans are checked first
        GlobalApplicationData.getSettings().setOfflineMode(true);
        service.setPlanCheckEnabled(true);
        // With offline mode and the plan check both on, the load returns false and a
        // checkplansstatus broadcast is sent instead of playback.
        assertFalse(service.loadTrackToPlay2());
        assertTrue(TestApp.idleUntil(() -> broadcast("checkplansstatus"), 20000));
        assertTrue(messages.isEmpty());
    }

    @Test
    public void queueSurvivesARestart() throws Exception {
        // With both networks down, there is no active network.
        network(false, false);
        NowPlayingService service = service();
        service.loadTrackList(new long[] { 2001, 2002, 2003 }, new boolean[3], 0, 2);
        service.seekTo(2);
        service.setShuffle(true); // repeat all

        // A second service on the same application reads back the kept queue: three tracks, 2003
        // third, current index 2, and a previous track available.
        NowPlayingService restarted = Robolectric.setupService(NowPlayingService.class);
        assertEquals(3, restarted.getPlaylistSize());
        assertEquals(2003, restarted.getPlayingIds()[2]);
        assertEquals(2, restarted.getCurrentIndex());
        assertTrue(restarted.hasPrevious());
    }

    private NowPlayingService service() {
        NowPlayingService service = Robolectric.setupService(NowPlayingService.class);
        service.setClientHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        return service;
    }

    private void network(boolean mobile, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        // Wi-Fi is the active network whenever it is connected; mobile only when Wi-Fi is off;
        // otherwise none.
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Actions are compared in full, so the given name is the part after the app's
            // intent-action prefix.
            if (i.getAction().equals("com.elveto.playanywhere.intent.action." + action)) {
                return true;
            }
        }
        return false;
    }
}
