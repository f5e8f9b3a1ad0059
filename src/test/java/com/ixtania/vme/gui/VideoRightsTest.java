package com.ixtania.vme.gui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;

import stubserver.StubServer;

/** The video screen plays the stream only for a subscriber whose plan allows streaming. */
@RunWith(RobolectricTestRunner.class)
public class VideoRightsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ScrRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home row album "Monsoon Nights", its Videos tab, its one video. */
    private VMEVideoBaseActivity openAlbumVideo() throws Exception {
        VMENewHomeBaseActivity home = ScrRun.start(VMENewHomeBaseActivity.class, ScrRun.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) ScrRun.next();
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2);
        VMEAlbumVideosFragment[] videos = new VMEAlbumVideosFragment[1];
        assertTrue(ScrRun.idleUntil(() -> {
            for (Fragment f : album.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEAlbumVideosFragment && f.getView() != null) {
                    videos[0] = (VMEAlbumVideosFragment) f;
                }
            }
            GridView grid = videos[0] == null ? null : videos[0].getView().findViewById(R.id.gv_album_list);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
        }, 20000));
        videos[0].openVideo(0);
        VMEVideoBaseActivity player = (VMEVideoBaseActivity) ScrRun.next();
        // the player first probes the device's video profile; the media framework answers "prepared"
        VideoView view = player.findViewById(R.id.video_view);
        assertTrue(ScrRun.idleUntil(() -> shadowOf(view).getVideoPath() != null, 20000));
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        return player;
    }

    @Test
    public void subscriberGetsTheStream() throws Exception {
        server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        VideoView view = openAlbumVideo().findViewById(R.id.video_view);
        assertTrue(ScrRun.idleUntil(() -> shadowOf(view).getVideoURIString() != null, 20000));
        assertTrue(shadowOf(view).getVideoURIString().startsWith(server.getBaseUrl()));
    }

    @Test
    public void withoutAPlanNothingIsStreamed() throws Exception {
        VideoView view = openAlbumVideo().findViewById(R.id.video_view);
        ScrRun.idleUntil(() -> shadowOf(view).getVideoURIString() != null, 8000);
        assertNull(shadowOf(view).getVideoURIString());
    }
}
