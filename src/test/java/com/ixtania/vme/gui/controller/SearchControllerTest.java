/*
 * Drives the search box of a caller-tune screen: typed text must bring suggestions from the stub,
 * an empty box must clear them, and Enter must open the search screen with the typed text.
 * SearchEventHub is a shared instance whose search-triggered flag stops suggestions once a search
 * has started, so setUp and tearDown reset it to keep one test's search from affecting another.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEBaseClass;
import com.ixtania.vme.gui.VMECallerTuneActivity;
import com.ixtania.vme.gui.VMESearchBaseActivity;

/** The search box in the top bar of every VMEBaseClass screen: suggestions per keystroke, Enter opens the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        SearchEventHub.getInstance().setSearchTriggered(false);
    }

    @After
    public void tearDown() {
        SearchEventHub.getInstance().setSearchTriggered(false);
    }

    /**
     * True when any adapter item equals name exactly; a box with no adapter yet counts as no
     * match.
     */
    private static boolean suggests(AutoCompleteTextView box, String name) {
        ListAdapter a = box.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (name.equals(a.getItem(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void suggestionsFollowTypingAndEnterOpensSearch() throws Exception {
        // Only called for what it sets up; its return value is unused.
        TestApp.player();
        Intent intent = new Intent().putExtra("CONTENT_NAME", "Barish Ki Dhun").putExtra("CONTENT_ID", 2001L);
        ActivityController<VMECallerTuneActivity> host = Robolectric.buildActivity(VMECallerTuneActivity.class, intent).setup();
        VMEBaseClass screen = host.get();
        AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(R.id.et_drawerSearchBar);

        box.setText("bar");
        assertTrue(TestApp.idleUntil(() -> suggests(box, "Barish Ki Dhun"), 20000));
        box.setText(""); // an empty box clears the suggestions without asking the server
        // Waits out 200 ms so a delayed update would land before the count is read; the box's
        // adapter is non-null here because the earlier suggestions set it.
        TestApp.idleUntil(() -> false, 200);
        assertEquals(0, box.getAdapter().getCount());

        box.setText("bar");
        // Calls the key handler directly with an Enter release instead of dispatching the key
        // through the view.
        SearchEventHub.getInstance().onKey(box, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertNotNull(search);
        assertEquals(VMESearchBaseActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bar", search.getStringExtra("Search text"));
        // once a search is under way, late suggestions are no longer shown
        box.setText("bhe");
        // Gives late suggestions up to 3 s to appear; the result is ignored and the next line
        // asserts they never did.
        TestApp.idleUntil(() -> suggests(box, "Bheegi Raat"), 3000);
        assertTrue(!suggests(box, "Bheegi Raat"));
        host.pause().stop().destroy();
    }
}
