package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;

import stubserver.StubServer;

/** Browse screens opened as the home screen opens them: an album of a category row and its video, a playlist's songs. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ScrRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void albumOfAHomeRowListsItsSongsAndPlaysItsVideo() throws Exception {
        VMENewHomeBaseActivity home = ScrRun.start(VMENewHomeBaseActivity.class, ScrRun.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0); // first album of the first row: "Monsoon Nights", 3 songs, 1 video
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) ScrRun.next();
        assertEquals("Monsoon Nights", ((TextView) album.findViewById(R.id.tv_category_name)).getText().toString());
        ListView songs = album.findViewById(R.id.lv_album_songs_list);
        assertTrue(ScrRun.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3, 20000));
        assertTrue(ScrRun.texts(songs).contains("Barish Ki Dhun"));

        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2); // Videos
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
        TextView title = player.findViewById(R.id.video_detail_tv_title);
        ScrRun.idleUntil(() -> title.getText().length() > 0, 10000);
        System.out.println("PLAYER " + title.getText() + " " + ScrRun.texts(player.getWindow().getDecorView()));
        assertEquals("Barish Ki Dhun (Video)", title.getText().toString());
    }

    @Test
    public void playlistSongListShowsItsSongs() throws Exception {
        VMESongListActivity a = ScrRun.start(VMESongListActivity.class, ScrRun.intent(VMESongListActivity.class)
                .putExtra("row_position", 300L).putExtra("item_id", 4001L)
                .putExtra("category_name", "Playlist").putExtra("subcategory_name", "Rainy Day"));
        ListView list = a.findViewById(R.id.lv_songs_list);
        assertTrue(ScrRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 20000));
        assertTrue(ScrRun.texts(list).contains("Barish Ki Dhun"));
        assertEquals("Playlist Rainy Day", ((TextView) a.findViewById(R.id.tv_category_name)).getText().toString());
    }
}
