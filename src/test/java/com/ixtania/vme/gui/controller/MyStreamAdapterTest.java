/*
 * Checks that a song started from the mini player later appears in My Streams. setUp grants the
 * default subscriber a plan before start-up and fakes four-minute media so the song really plays.
 * The test plays one song from a caller-tune screen, closes that screen, then hosts the streams
 * fragment in a bare activity and waits for its list to hold that song alone.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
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
import com.ixtania.vme.gui.VMECallerTuneActivity;
import com.ixtania.vme.gui.VMEMyStreamFragment;
import com.ixtania.vme.model.MediaItem;

import stubserver.StubServer;

/** My Account → My Streams: a song the mini player started (stream_log.php) is listed (get_stream_detail.php). */
@RunWith(RobolectricTestRunner.class)
public class MyStreamAdapterTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        // The plan must be in place before startUp; without it the song never plays and the
        // playback wait below times out.
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        TestApp.startUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
    }

    @Test
    public void playedSongIsListed() throws Exception {
        NowPlayingService player = TestApp.player();
        Intent intent = new Intent().putExtra("CONTENT_NAME", "Bheegi Raat").putExtra("CONTENT_ID", 2002L);
        ActivityController<VMECallerTuneActivity> screen = Robolectric.buildActivity(VMECallerTuneActivity.class, intent).setup();
        ArrayList<MediaItem> songs = new ArrayList<>();
        songs.add(new MediaItem(2002L, "Bheegi Raat"));
        ContextMenuController.getInstance().setContext(screen.get());
        ContextMenuController.getInstance().playSongs2(songs, false);
        assertTrue(TestApp.idleUntil(() -> player.isPlaying(), 20000));
        // The caller-tune screen is gone before the streams fragment opens, so only the server's
        // stream log links the two halves of the test.
        screen.pause().stop().destroy();

        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VMEMyStreamFragment streams = new VMEMyStreamFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the list is
        // looked up below.
        account.getSupportFragmentManager().beginTransaction().add(android.R.id.content, streams).commitNow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen asks for its streams a second after it opens
        ListView list = (ListView) streams.getView().findViewById(R.id.lv_my_streams);
        // Exactly one entry is expected, matching the single song played above.
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getCount() == 1, 20000));
        // getView with no recycled row builds row 0 directly, without needing the list to be laid
        // out.
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_my_stream_title);
        assertEquals("Bheegi Raat", title.getText().toString());
    }
}
