package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.lanmeria.tools.drawer.CategoryItem;
import com.lanmeria.tools.drawer.ViewIds;

/**
 * My Account: the drawer's "pos" opens that tab; the subscription tab lists the plans on offer; the drawer's My
 * Notifications row opens the inbox page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    private static VMEMyAccountBaseActivity open(int pos) {
        return TestApp.start(VMEMyAccountBaseActivity.class, TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", pos));
    }

    @Test
    public void eachTabOpensAtItsPos() {
        String[] titles = { "Subscription", "Streams", "Songs", "Playlist", "Album", "Buddy List", "Videos" };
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
        assertEquals("My Notifications", ((CategoryItem) drawer.getExpandableListAdapter().getChild(1, 7)).getTitle());
        // the drawer's My Account / My Notifications row
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 7)), 0);
        VMEMyAccountBaseActivity account = (VMEMyAccountBaseActivity) TestApp.next(5000);
        ViewPager pager = account.findViewById(R.id.pager);
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Notifications", pager.getAdapter().getPageTitle(7).toString());
        ListView list = account.findViewById(R.id.lv_my_notification);
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(list).stream().anyMatch(t -> t.startsWith("New album: Monsoon Nights")), 20000));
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
}
