/*
 * Exercises the My Account screen under Robolectric against the stub server that the rule starts,
 * opening it through open with a "pos" extra that picks the pager tab. Some tests reach the screen
 * the way a user would, through the home drawer or an item action, and pick up the started
 * activity with TestApp.next. Lists are then waited on through their adapters or fragments, and
 * where this screen's layout pass does not run on its own, the tests lay out a frame by hand
 * (rows, or the loop in the plans test). Data is seeded directly in the local database or on the
 * stub server before the screen is opened, and one test changes it while the screen is showing.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.lanmeria.tools.drawer.CategoryItem;
import com.lanmeria.tools.drawer.ViewIds;

import stubserver.StubServer;

/**
 * My Account: the drawer's "pos" opens that tab; the subscription tab lists the plans on offer; the drawer's My
 * Notifications row opens the inbox page; my playlists' icons.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    /**
     * Each call starts a new activity; the "pos" value is both the tab it opens on and that tab's
     * index in the pager adapter.
     */
    private static VMEMyAccountBaseActivity open(int pos) {
        return TestApp.start(VMEMyAccountBaseActivity.class, TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", pos));
    }

    @Test
    public void eachTabOpensAtItsPos() {
        // Indexed by pos, so titles[pos] must list the tabs in pager order.
        String[] titles = { "Subscription", "Streams", "Songs", "Playlist", "Album", "Buddy List", "Videos" };
        // Covers pos 0 to 6; the Notifications tab at 7 is reached from the drawer in the next
        // test.
        for (int pos = 0; pos < 7; pos++) {
            ViewPager pager = open(pos).findViewById(R.id.pager);
            assertEquals(pos, pager.getCurrentItem());
            assertEquals(titles[pos], pager.getAdapter().getPageTitle(pos).toString());
        }
    }

    @Test
    public void drawerOpensTheInboxWhoseTapOpensTheNotification() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        ExpandableListView drawer = home.findViewById(ViewIds.expandable_list_view);
        TestApp.until(() -> drawer.getExpandableListAdapter() != null);
        // In the drawer's adapter, My Notifications is child 7 of group 1; the indices below
        // depend on this.
        assertEquals("My Notifications", ((CategoryItem) drawer.getExpandableListAdapter().getChild(1, 7)).getTitle());
        // the drawer's My Account / My Notifications row
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 7)), 0);
        VMEMyAccountBaseActivity account = (VMEMyAccountBaseActivity) TestApp.next(5000);
        ViewPager pager = account.findViewById(R.id.pager);
        // The drawer row opens the account screen on tab 7, the Notifications page.
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Notifications", pager.getAdapter().getPageTitle(7).toString());
        ListView list = account.findViewById(R.id.lv_my_notification);
        // The inbox loads from the stub server, so the wait allows up to 20 s for the "Monsoon
        // Nights" album notice.
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(list).stream().anyMatch(t -> t.startsWith("New album: Monsoon Nights")), 20000));
        // The first row's notification text is kept so the detail screen can be matched against
        // the exact row that was tapped.
        String first = TestApp.texts(list.getChildAt(0)).stream().filter(t -> t.startsWith("New album")).findFirst().get();
        list.performItemClick(list.getChildAt(0), 0, 0);
        VMEMyNotificationDetail detail = (VMEMyNotificationDetail) TestApp.next(5000);
        assertEquals(first, ((TextView) detail.findViewById(R.id.tv_my_notification_detail_name)).getText().toString());
    }

    @Test
    public void subscriptionTabListsThePlansOnOffer() throws Exception {
        ListView plans = open(0).findViewById(R.id.lv_supscription_plan);
        assertTrue(TestApp.idleUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0, 20000));
    }

    @Test
    public void dailyPlansRowDrawnInTheActiveValuePackRowsViewShowsItsBenefits() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 4); // the value pack's row first, then the daily plans
        ListView plans = open(0).findViewById(R.id.lv_supscription_plan);
        // The active value pack adds a second row, so the list holds exactly 2 rows: the value
        // pack first, then the daily plans.
        assertTrue(TestApp.idleUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 2, 20000));
        for (int row = 0; row < 2; row++) { // one row high, relaid after a data change: row 1 takes row 0's view
            ((BaseAdapter) plans.getAdapter()).notifyDataSetChanged();
            // The list is 100 px high, so one row fills it and only the selected row is built. On
            // the second pass, after notifyDataSetChanged, row 1 receives the view that had been
            // built for row 0.
            plans.setSelection(row);
            plans.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            plans.layout(0, 0, 480, 100);
        }
        // After the loop, child 0 is row 1, the daily plans, drawn in the value pack row's
        // recycled view.
        View daily = plans.getChildAt(0);
        assertEquals("Melody Plus", ((TextView) daily.findViewById(R.id.tvPlanTitle)).getText().toString());
        assertEquals(View.VISIBLE, daily.findViewById(R.id.tvChoosePlan).getVisibility());
        assertEquals(View.VISIBLE, daily.findViewById(R.id.tvBenefits).getVisibility());
    }

    @Test
    public void myAlbumRemovedWhileItsTileIsShownClosesItsScreenWhenTapped() throws Exception {
        DatabaseManager settings = GlobalApplicationData.getSettings();
        // One local track creates one album, "Home Tapes", so the My Albums grid is expected to
        // show a single tile.
        settings.addLocalTrack("Asha Rao", "Home Tapes", "First Take", 1);
        VMEMyAccountBaseActivity account = open(4); // My Albums
        // A one-slot array lets the polling lambda hand the grid back to the test.
        GridView[] grid = new GridView[1];
        TestApp.until(() -> {
            for (Fragment f : account.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEMyAlbumGridFragment && ((VMEMyAlbumGridFragment) f).gridView != null) {
                    grid[0] = ((VMEMyAlbumGridFragment) f).gridView;
                }
            }
            // The wait ends only once the fragment's grid exists and has built its single tile.
            return grid[0] != null && grid[0].getChildCount() == 1;
        });
        assertEquals(Arrays.asList("Home Tapes"), TestApp.texts(grid[0].getChildAt(0)));
        // The only Album record is deleted from the database while its tile stays on screen.
        settings.deleteRecord(settings.queryRecords(new Album(), null, null).get(0)); // gone from the phone meanwhile
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        // The tap still starts the detail screen; the intent is read from the application's shadow
        // because the activity is not launched by itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VMEMyAlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        // a screen that finishes in onCreate gets no onStart/onResume from the system, only onDestroy
        ActivityController<VMEMyAlbumDetailActivity> detail = Robolectric.buildActivity(VMEMyAlbumDetailActivity.class, started).create();
        // With its album gone, the detail screen finishes inside onCreate.
        assertTrue(detail.get().isFinishing());
        detail.destroy();
    }

    /** The rows as the list lays them out (a frame by hand: this screen's layout pass stalls under Robolectric). */
    private static List<String> rows(ListView list) {
        // An 800 px height fits both playlist rows, so getChildAt(1) is the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return TestApp.texts(list);
    }

    @Test
    public void myPlaylistsEditIconOpensTheEditorAndDeleteIconRemovesThatPlaylist() throws Exception {
        TestApp.login(); // a CM session on this test's stub
        // Two playlists are saved locally, "Evening" and then "Rainy"; the list shows them in that
        // order.
        GlobalApplicationData.getSettings().updatePlaylist(0, "Evening", "2002", "Create");
        GlobalApplicationData.getSettings().updatePlaylist(0, "Rainy", "2001", "Create");
        // The item action starts another account screen on My Playlists, and next(20000) returns
        // that new screen rather than the one open(1) built.
        open(1).onItemAction(1, 3); // drawer: My Account -> My Playlists
        VMEMyAccountBaseActivity account = (VMEMyAccountBaseActivity) TestApp.next(20000);
        ListView[] list = new ListView[1];
        TestApp.until(() -> {
            for (Fragment f : account.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEMyPlaylistFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.lv_songs_list);
                }
            }
            // The fragment's view can appear before its adapter is filled, so the wait is for both
            // playlists.
            return list[0] != null && list[0].getAdapter().getCount() == 2;
        });
        assertEquals(Arrays.asList("Evening", "Rainy"), rows(list[0]));

        View rainy = list[0].getChildAt(1);
        rainy.findViewById(R.id.iv_my_playlist_menu_icon).performClick(); // the row's icons slide in
        assertTrue(rainy.findViewById(R.id.iv_delete).isShown());
        rainy.findViewById(R.id.iv_edit).performClick(); // the editor for that playlist
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VMEEditMyPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Rainy", edit.getStringExtra("PLAYLIST_NAME_TO_EDIT"));
        rainy.findViewById(R.id.iv_delete).performClick();
        TestApp.next(20000); // the confirmation
        // Clicks OK on the confirmation dialog and returns the status of the server's reply, which
        // must be 0.
        Object status = TestApp.await(15, 126, () -> TestApp.dialog().findViewById(R.id.ll_btn_ok).performClick());
        assertEquals(0, status); // the server deleted it
        // Deleting the playlist relists it from the database, so the rows are laid out again until
        // only "Evening" remains.
        TestApp.until(() -> rows(list[0]).equals(Arrays.asList("Evening")));
    }
}
