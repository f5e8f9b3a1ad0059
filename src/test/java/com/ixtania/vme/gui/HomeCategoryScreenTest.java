package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;

import stubserver.StubServer;

/** The drawer's category opens the category screen with its tabs, filled from that category of the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoryScreenTest {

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
    public void drawerCategoryShowsItsTabsAndItsVideos() throws Exception {
        VMENewHomeBaseActivity home = ScrRun.start(VMENewHomeBaseActivity.class, ScrRun.intent(VMENewHomeBaseActivity.class));
        home.onItemAction(0, 2); // drawer: Categories, the second category
        assertTrue(ScrRun.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        VMEHomeBaseActivity category = (VMEHomeBaseActivity) ScrRun.next();
        assertEquals("International", Core.getInstance().getCurrentCategoryItem().getName());
        ViewPager pager = category.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        assertEquals("Playlist|Album|Videos|Songs|", titles.toString());

        pager.setCurrentItem(2);
        GridView[] grid = new GridView[1];
        assertTrue(ScrRun.idleUntil(() -> {
            for (Fragment f : category.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEHomeVideosFragment && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.gv_album_list);
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 1;
        }, 20000)); // the default subcategory's video: "Sunshine Drive (Video)"
    }
}
