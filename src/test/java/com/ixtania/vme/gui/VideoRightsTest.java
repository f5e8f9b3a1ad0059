/*
 * Checks the album video player against the subscriber's plan on a stub server. openAlbumVideo
 * walks from home's first album to its Videos tab, opens the one video and calls the player's
 * prepared listener by hand. The tests then read the VideoView's shadow to see whether a stream
 * URI was set. Two landscape tests use the +land qualifier to check which of the player's views
 * are shown.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/** The video screen plays the stream only for a subscriber whose plan allows streaming. */
@RunWith(RobolectricTestRunner.class)
public class VideoRightsTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    /** Home row album "Monsoon Nights", its Videos tab, its one video. */
    private VMEVideoBaseActivity openAlbumVideo() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2);
        // A one-element array lets the lambda keep the fragment it found, since lambdas can
        // capture only effectively final locals.
        VMEAlbumVideosFragment[] videos = new VMEAlbumVideosFragment[1];
        assertTrue(TestApp.idleUntil(() -> {
            for (Fragment f : album.getSupportFragmentManager().getFragments()) {
                // The fragments are scanned again on every poll, so a fragment created after the
                // first poll is still found. Only a fragment whose view already exists is kept.
                if (f instanceof VMEAlbumVideosFragment && f.getView() != null) {
                    videos[0] = (VMEAlbumVideosFragment) f;
                }
            }
            GridView grid = videos[0] == null ? null : videos[0].getView().findViewById(R.id.gv_album_list);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
        }, 20000));
        videos[0].openVideo(0);
        VMEVideoBaseActivity player = (VMEVideoBaseActivity) TestApp.next(20000);
        // the player first probes the device's video profile; the media framework answers "prepared"
        VideoView view = player.findViewById(R.id.video_view);
        assertTrue(TestApp.idleUntil(() -> shadowOf(view).getVideoPath() != null, 20000));
        // Robolectric's VideoView does not prepare media by itself, so the registered prepared
        // listener is called directly, with null for the MediaPlayer.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        return player;
    }

    @Test
    public void subscriberGetsTheStream() throws Exception {
        // An active plan is set for the stub server's default number before the player opens.
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        VideoView view = openAlbumVideo().findViewById(R.id.video_view);
        assertTrue(TestApp.idleUntil(() -> shadowOf(view).getVideoURIString() != null, 20000));
        // The URI must start with the stub server's base URL, so the stream is served by the
        // server under test.
        assertTrue(shadowOf(view).getVideoURIString().startsWith(stub.server.getBaseUrl()));
    }

    @Test
    @Config(qualifiers = "+land")
    public void openedInLandscapeThePlayerShowsItsLandscapeViews() throws Exception {
        VMEVideoBaseActivity player = openAlbumVideo();
        assertTrue(player.findViewById(R.id.video_landscape).isShown());
        assertFalse(player.findViewById(R.id.video_view_btn_fullscreen).isShown());
    }

    @Test
    @Config(qualifiers = "+land")
    public void myVideoOpenedInLandscapeShowsItsLandscapeViews() {
        VMEMyVideoBaseActivity mine = TestApp.start(VMEMyVideoBaseActivity.class,
                TestApp.intent(VMEMyVideoBaseActivity.class).putExtra("id", 3001L));
        assertTrue(mine.findViewById(R.id.video_landscape).isShown());
        assertFalse(mine.findViewById(R.id.video_view_btn_fullscreen).isShown());
    }

    @Test
    public void withoutAPlanNothingIsStreamed() throws Exception {
        // No plan is set in this test, so the default subscriber has none.
        VideoView view = openAlbumVideo().findViewById(R.id.video_view);
        // The wait's result is not asserted. After up to 8 seconds the URI is checked, and it must
        // still be null.
        TestApp.idleUntil(() -> shadowOf(view).getVideoURIString() != null, 8000);
        assertNull(shadowOf(view).getVideoURIString());
    }
}
