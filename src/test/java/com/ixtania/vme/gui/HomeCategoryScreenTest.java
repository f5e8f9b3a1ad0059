/*
 * Checks the category screens that home leads to, against the stub started by TestApp's rule. They
 * are reached through drawer entries picked with onItemAction, a home row's All button, the
 * category spinner, and the album tab's paging. Each test waits for an activity to be started,
 * follows it through TestApp.next, and reads the pager's titles, the tab texts or a fragment's
 * grid to see which part of the catalogue was loaded. openAll scrolls home's row list until the
 * named row is present and taps its All button. A category whose subcategories come as a list
 * opens the category screen and then the subcategory list screen.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The drawer's category and a home row's "All" open the category screen (or its subcategory list first), filled from
 * that part of the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoryScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    @Test
    public void drawerCategoryShowsItsTabsAndItsVideos() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 2); // drawer: Categories, the second category
        // peekNextStartedActivity leaves the intent queued, so TestApp.next can still take it.
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) TestApp.next(20000);
        assertEquals("International", Core.getInstance().getCurrentCategoryItem().getName());
        ViewPager pager = category.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        // Page titles are joined with a bar after each, giving one string to compare.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Playlist|Album|Videos|Songs|", titles.toString());

        // Page 2 is Videos.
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
        // The category screen is followed at once by its subcategory list.
        VMESubcategoryListActivity list = (VMESubcategoryListActivity) TestApp.next(20000);
        ListView rows = list.findViewById(R.id.lv_sc_list);
        assertTrue(TestApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
        assertEquals("[Bhajans]", TestApp.texts(rows).toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SCHomeActivity tabs = (SCHomeActivity) TestApp.next(20000);
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabRow.getChildCount(); i++) { // each tab, Songs too, shows its icon
            // Index 1 of getCompoundDrawables is the top drawable, where the tab's icon sits.
            assertNotNull(((TextView) tabRow.getChildAt(i)).getCompoundDrawables()[1]);
        }
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(tabs.getWindow().getDecorView()).containsAll(
                Arrays.asList("Devotional Bhajans", "Morning Prayers", "Calm Mornings", "Om Jai Jagdish", "Gayatri Mantra")), 20000));

        VMEPlaylistFragment playlists = null; // Playlist tab: its playlist opens the playlist screen
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof VMEPlaylistFragment) {
                playlists = (VMEPlaylistFragment) f;
            }
        }
        // The first playlist of the tab; a new activity for its detail must start.
        playlists.openPlaylistDetail(0);
        VMEPlaylistDetailFragment detail = (VMEPlaylistDetailFragment) TestApp.next(20000);
        ListView songs = detail.findViewById(R.id.playlist_detail_lv_playlist_songs_list);
        // The playlist's 2 songs, with its name shown in upper case.
        assertTrue(TestApp.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2, 20000));
        assertTrue(TestApp.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("CALM MORNINGS", "Om Jai Jagdish")));
    }

    /** Home, scrolled to the row titled row; its "All" (which must have room to be tapped) opens the category screen. */
    private static VMEHomeBaseActivity openAll(String row, int position) throws InterruptedException {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        ListView rows = home.findViewById(R.id.lvMain);
        View[] found = new View[2];
        assertTrue(TestApp.idleUntil(() -> {
            // The list's row 0 is the banner header, hence position + 1; the selection is set on
            // every poll because the rows may not exist at first.
            rows.setSelection(position + 1); // below the banner header
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView title = rows.getChildAt(i).findViewById(R.id.tvCatgSubcatg);
                if (title != null && row.equals(title.getText().toString())) {
                    // found[0] is the row's All button and found[1] its title, kept to compare
                    // widths.
                    found[0] = rows.getChildAt(i).findViewById(R.id.rlBtnAll);
                    found[1] = title;
                }
            }
            return found[0] != null;
        }, 20000));
        // The button must be shown, laid out with a width, and narrower than the title, so the tap
        // reaches a real target.
        assertTrue(found[0].isShown() && found[0].getWidth() > 0 && found[1].getWidth() > found[0].getWidth());
        found[0].performClick();
        return (VMEHomeBaseActivity) TestApp.next(20000);
    }

    @Test
    public void allOfTheSecondHomeRowOpensThatRowsCategoryAndSubcategory() throws Exception {
        VMEHomeBaseActivity category = openAll("Bollywood Classics", 1);
        assertEquals("Bollywood Classics", ((TextView) category.findViewById(R.id.tv_category_name)).getText().toString());
        // The row's subcategory becomes Core's current one.
        assertEquals("Classics", Core.getInstance().getCurrentSubcategory().getName());
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(category.findViewById(R.id.pager)).contains("Golden Melodies"), 20000));
    }

    @Test
    public void allOfARowOfAnotherCategoryOpensThatCategory() throws Exception {
        VMEHomeBaseActivity category = openAll("International Pop", 2);
        assertEquals("International Pop", ((TextView) category.findViewById(R.id.tv_category_name)).getText().toString());
        // International has 4 tabs, without Artist.
        assertEquals(4, category.<ViewPager>findViewById(R.id.pager).getAdapter().getCount());
    }

    @Test
    public void aCategoryPickedInTheSpinnerShowsItsOwnTabs() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 1); // drawer: Bollywood, with the Artist tab
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) TestApp.next(20000);
        TabPageIndicator tabs = category.findViewById(R.id.indicator);
        assertEquals("[Playlist, Album, Videos, Songs, Artist]", TestApp.texts(tabs).toString());
        ((Spinner) category.findViewById(R.id.sp_category)).setSelection(1); // International
        // A 200 ms idle, with a condition that never holds, lets the tabs be rebuilt for the new
        // category.
        TestApp.idleUntil(() -> false, 200);
        assertEquals("[Playlist, Album, Videos, Songs]", TestApp.texts(tabs).toString());
    }

    @Test
    public void drawerToAViewOneCategoryShowsItsOwnDefaultSubcategory() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 2); // drawer: International (default subcategory Pop)
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity international = (VMEHomeBaseActivity) TestApp.next(20000);
        international.onItemAction(0, 3); // drawer: Devotional, view 1: its subcategory list follows
        assertTrue(TestApp.idleUntil(() -> shadowOf(international).peekNextStartedActivity() != null, 5000));
        // The drawer's Devotional is opened from the International screen; the new screen must
        // take Devotional's own default subcategory.
        VMEHomeBaseActivity devotional = (VMEHomeBaseActivity) TestApp.next(20000);
        assertEquals("Devotional Bhajans", ((TextView) devotional.findViewById(R.id.tv_category_name)).getText().toString());
        assertTrue(TestApp.next(20000) instanceof VMESubcategoryListActivity);
    }

    @Test
    public void albumTabLoadsPageTwoOnScrollingToTheEnd() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 2); // drawer: International / Pop, 21 albums: a page of 20, then one
        assertTrue(TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) TestApp.next(20000);
        ((ViewPager) category.findViewById(R.id.pager)).setCurrentItem(1); // Album
        GridView[] grid = new GridView[1];
        assertTrue(TestApp.idleUntil(() -> {
            for (Fragment f : category.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEAlbumGridFragment && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.gv_album_thumbnail);
                }
            }
            // The first page holds 20 albums.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 20;
        }, 20000));
        // Selecting item 19, the last of the first page, must bring in page two.
        grid[0].setSelection(19); // scrolled to the end
        assertTrue(TestApp.idleUntil(() -> grid[0].getAdapter().getCount() == 21, 20000));
        grid[0].setSelection(20);
        // Item 20 is page two's one album, and its name must be shown once scrolled to.
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(grid[0]).contains("Chart Pick 20"), 5000));
    }
}
