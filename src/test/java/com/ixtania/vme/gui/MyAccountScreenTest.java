package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;

import stubserver.StubServer;

/** My Account: the drawer's "pos" opens that tab; the subscription tab lists the plans on offer. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ScrRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static VMEMyAccountBaseActivity open(int pos) {
        return ScrRun.start(VMEMyAccountBaseActivity.class, ScrRun.intent(VMEMyAccountBaseActivity.class).putExtra("pos", pos));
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
        assertTrue(ScrRun.idleUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0, 20000));
    }
}
