/*
 * Tests the buddy list fragment, hosted in a bare FragmentActivity, against a stub server. Both
 * tests attach VMEMyBuddyFragment with commitNow so that its view exists at once, then wait for
 * the progress dialog to clear before touching the adapter. The first test adds a buddy and
 * deletes it through the fragment's own views and its confirmation dialog. The second calls the
 * adapter's onEvent from another thread and closes the adapter before the main looper is drained;
 * that test passes as long as nothing throws.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEMyBuddyFragment;
import com.ixtania.vme.model.Buddy;

/** My Account's buddy list: add a buddy, then remove it through the confirmation dialog (buddy.php). */
@RunWith(RobolectricTestRunner.class)
public class BuddyListAdapterTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void addThenRemoveBuddy() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VMEMyBuddyFragment fragment = new VMEMyBuddyFragment();
        // commitNow runs the transaction synchronously, so getView below already returns the
        // fragment's view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ListView list = (ListView) root.findViewById(R.id.lv_buddy_list);
        BuddyListAdapter adapter = (BuddyListAdapter) list.getAdapter();
        // A null progress dialog is taken as the end of loading, and the list must then be empty
        // before anything is added.
        assertTrue(TestApp.idleUntil(() -> fragment.getProgressDialog() == null, 20000));
        assertEquals(0, adapter.getCount());

        root.findViewById(R.id.btn_add_Buddylist).performClick();
        ((EditText) root.findViewById(R.id.et_buddy_name)).setText("Asha");
        ((EditText) root.findViewById(R.id.et_buddy_number)).setText("919812345678");
        root.findViewById(R.id.btn_add_AddBuddy).performClick();
        assertTrue(TestApp.idleUntil(() -> adapter.getCount() == 1, 20000));
        Buddy buddy = (Buddy) adapter.getItem(0);
        assertEquals("Asha", buddy.getName());
        // The number is read back as a long; 919812345678 is beyond the int range, hence the L
        // suffix.
        assertEquals(919812345678L, buddy.getMsisdn());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_buddy_list).getVisibility());

        // Measuring and laying out the list at 480 by 800 makes it create row views. Without this
        // layout, getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.imgBtn_buddy_delete).performClick(); // the row as the list shows it
        // The delete confirmation is identified by dialog type 17.
        assertEquals(17, fragment.getCurrentDialog().getDialogType());
        fragment.getCurrentDialog().findViewById(R.id.ll_btn_ok).performClick();
        assertTrue(TestApp.idleUntil(() -> adapter.getCount() == 0, 20000));
    }

    @Test
    public void editReplyAfterLeavingTheScreenIsDropped() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VMEMyBuddyFragment fragment = new VMEMyBuddyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BuddyListAdapter adapter = (BuddyListAdapter) ((ListView) fragment.getView().findViewById(R.id.lv_buddy_list)).getAdapter();
        assertTrue(TestApp.idleUntil(() -> fragment.getProgressDialog() == null, 20000));

        Vector<String> reply = new Vector<>();
        reply.add("1");
        reply.add("Number already in use");
        Thread network = new Thread(() -> adapter.onEvent(204, reply)); // the reply comes off the UI thread
        network.start();
        // join makes sure onEvent has returned before close, so anything it posted is already
        // queued on the main looper.
        network.join();
        adapter.close(); // the user has left the screen before the reply is shown
        // Draining the main looper runs whatever onEvent posted, now after the adapter is closed.
        // The test fails only if that throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
