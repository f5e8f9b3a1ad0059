/*
 * Checks the slide-out menu that MenuConfig and DrawerHelper build, inside a DrawerLayout put
 * together like the app's screens and run under Robolectric. Each test calls show with a list
 * type: 2 gives an expandable list, and 3 gives tabbed lists tagged "ListView0" and so on. Every
 * tap reaches the test's ChildClickListener, which appends a (containerId, itemId) pair to
 * selected. Drawer motion and posted work only advance when slide and settle drive the main looper
 * by hand.
 */
package com.lanmeria.tools.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;

/** Job H: the slide-out menu as DrawerManager configures it; the kept order of the first tab. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    /**
     * Pairs in the order the listener was called. JUnit makes a new instance for each test, so the
     * list starts empty in every test.
     */
    private final List<int[]> selected = new ArrayList<int[]>();
    private FragmentActivity activity;
    private DrawerLayout drawer;

    @After
    public void tearDown() {
        // Clears the static activity so the next test does not keep the finished one.
        DrawerHelper.activity = null; // process-wide; the activity is gone
    }

    @Test
    public void menuButtonOpensTheMenuAndATapSelectsAnItem() {
        // Here the button must open the drawer and a tap must close it again, so slide runs after
        // each so the drawer can finish moving.
        show(2);
        Button menuButton = (Button) activity.findViewById(R.id.btn_drawerMenu);
        menuButton.performClick();
        slide();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // group 1, child 1 (flat position: group 0 + 2 children, group 1, its child 0, child 1)
        ExpandableListView list = (ExpandableListView) activity.findViewById(ViewIds.expandable_list_view);
        // The flat position of 5 holds only while groups 0 and 1 are both shown expanded, each
        // with the two rows that show builds.
        list.performItemClick(null, 5, 0);
        slide();
        assertEquals(1, selected.size());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(selected.get(0)[0], selected.get(0)[1]));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void firstTabKeepsTheStoredOrder() {
        // The stored list puts item 1 before item 0, the reverse of the order show builds. The
        // save happens before show, so the first tab must load this order.
        Vector<String> stored = new Vector<String>(Arrays.asList("H0, item 1", "H0, item 0"));
        new StringListStore(org.robolectric.RuntimeEnvironment.getApplication()).saveList("Category List", stored);
        show(3);

        ListView tab0 = (ListView) drawer.findViewWithTag("ListView0");
        assertEquals("H0, item 1", ((CategoryItem) tab0.getAdapter().getItem(0)).getTitle());
        // a tap reports the item's place in the configured order
        tab0.performItemClick(null, 0, 0);
        // Tapping display row 0, which shows "H0, item 1", reports item 1 of header 0: its index
        // in the configured list, not the row's place on screen.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(selected.get(0)[0], selected.get(0)[1]));
    }

    /** Builds the menu as DrawerManager.setupDrawer does, in a drawer layout like the app's screens. */
    private void show(int listType) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        drawer = new DrawerLayout(activity);
        drawer.setId(R.id.drawer_layout);
        FrameLayout content = new FrameLayout(activity);
        Button menuButton = new Button(activity);
        menuButton.setId(R.id.btn_drawerMenu);
        content.addView(menuButton);
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout panel = new FrameLayout(activity);
        panel.setId(R.id.slideout_placeholder);
        // The child with a left gravity is the one DrawerLayout slides in, so the 300-pixel panel
        // is the drawer and the full-size content holds the menu button.
        drawer.addView(panel, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        activity.setContentView(drawer);

        Vector<MenuEntry> headers = new Vector<MenuEntry>();
        for (int h = 0; h < 4; h++) {
            Vector<CategoryItem> items = new Vector<CategoryItem>();
            for (int i = 0; i < 2; i++) {
                items.add(new CategoryItem(-1, "H" + h + ", item " + i, -1, 0, 0)); // a title may hold a comma
            }
            headers.add(new MenuHeader("Header " + h, -1, android.R.drawable.arrow_down_float,
                    android.R.drawable.arrow_up_float, items));
        }
        // Only the container and item ids are kept; the view and row id are ignored.
        ChildClickListener listener = (View view, int containerId, int itemId, long rowId) -> selected
                .add(new int[] { containerId, itemId });
        MenuConfig.getInstance().configure(listType, android.R.drawable.divider_horizontal_bright, android.R.color.black,
                headers, listener, activity, R.id.btn_drawerMenu, android.R.drawable.sym_def_app_icon, "", 
                android.R.drawable.btn_default, android.R.drawable.btn_default, R.id.drawer_layout,
                R.id.slideout_placeholder);
        // setup reads the instance configured just above, so configure must come first.
        DrawerHelper.setup(MenuConfig.getInstance());
        // Runs the work posted while the menu is built, up to two seconds of looper time.
        settle();
    }

    /** Robolectric draws nothing: run the frames that move the drawer (View.computeScroll) by hand. */
    private void slide() {
        // 50 frames of 20 ms give one second of simulated time. Each computeScroll moves the
        // drawer's scroller on by one frame, and the idle lets the callbacks it posts run.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
