package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

/** My Account: the drawer's "pos" opens that tab; the subscription tab lists the plans on offer. */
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
    public void subscriptionTabListsThePlansOnOffer() throws Exception {
        ListView plans = open(0).findViewById(R.id.lv_supscription_plan);
        assertTrue(TestApp.idleUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0, 20000));
    }
}
