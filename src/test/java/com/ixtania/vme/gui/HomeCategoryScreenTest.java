package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

/** The drawer's category opens the category screen (or its subcategory list first), filled from that part of the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoryScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    @Test
    public void drawerCategoryShowsItsTabsAndItsVideos() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 2); // drawer: Categories, the second category
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) TestApp.next(20000);
        assertEquals("International", Core.getInstance().getCurrentCategoryItem().getName());
        ViewPager pager = category.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Playlist|Album|Videos|Songs|", titles.toString());

        pager.setCurrentItem(2);
        GridView[] grid = new GridView[1];
        assertTrue(TestApp.idleUntil(() -> {
            for (Fragment f : category.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEHomeVideosFragment && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.gv_album_list);
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 1;
        }, 20000)); // the default subcategory's video: "Sunshine Drive (Video)"
    }

    @Test
    public void drawerCategoryWithSubcategoryListLeadsToTheSubcategoryAndItsPlaylist() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 3); // drawer: Categories, "Devotional" (its subcategories come as a list)
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) TestApp.next(20000);
        VMESubcategoryListActivity list = (VMESubcategoryListActivity) TestApp.next(20000);
        ListView rows = list.findViewById(R.id.lv_sc_list);
        assertTrue(TestApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
        assertEquals("[Bhajans]", TestApp.texts(rows).toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SCHomeActivity tabs = (SCHomeActivity) TestApp.next(20000);
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(tabs.getWindow().getDecorView()).containsAll(
                Arrays.asList("Devotional Bhajans", "Morning Prayers", "Calm Mornings", "Om Jai Jagdish", "Gayatri Mantra")), 20000));

        VMEPlaylistFragment playlists = null; // Playlist tab: its playlist opens the playlist screen
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof VMEPlaylistFragment) {
                playlists = (VMEPlaylistFragment) f;
            }
        }
        playlists.openPlaylistDetail(0);
        VMEPlaylistDetailFragment detail = (VMEPlaylistDetailFragment) TestApp.next(20000);
        ListView songs = detail.findViewById(R.id.playlist_detail_lv_playlist_songs_list);
        assertTrue(TestApp.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2, 20000));
        assertTrue(TestApp.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("CALM MORNINGS", "Om Jai Jagdish")));
    }
}
