/*
 * Checks the notification inbox both on screen and on the stub server. The fragment is hosted in a
 * bare activity, the fetch is started through Core, and once the adapter has entries the list is
 * laid out to prove rows are drawn. Tapping the first entry through the adapter's click handler
 * must open the detail screen, mark the item read locally, change its row background and finally
 * set the read flag on the server, which inbox reads straight over HTTP.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEMyNotificationDetail;
import com.ixtania.vme.gui.VMEMyNotificationFragment;
import com.ixtania.vme.model.NotificationItem;

/** My Account's notification inbox: the list arrives from the server, tapping an entry opens it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListAdapterTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * Returns the stub's raw inbox JSON for entries 1 to 200, bypassing the app so the server's
     * own state can be checked.
     */
    private String inbox() throws Exception {
        try (InputStream in = new URL(stub.server.getBaseUrl() + "/vme/get_notification.php?start=1&end=200").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void listArrivesAndTapMarksRead() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VMEMyNotificationFragment fragment = new VMEMyNotificationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getListView();
        // The adapter is taken before any fetch, so this same instance must later receive the
        // entries.
        NotificationListAdapter adapter = (NotificationListAdapter) list.getAdapter();
        Core.getInstance().initDataModels(); // the home screen starts the inbox fetch; the open list follows it
        assertTrue(TestApp.idleUntil(() -> adapter.getCount() > 0, 20000));
        // Measuring and laying out at exactly 480 by 800 pixels makes the ListView create child
        // rows; a child count above zero shows it was told of the new data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800); // the list was told of the new entries and shows them
        assertTrue(list.getChildCount() > 0);

        NotificationItem first = (NotificationItem) adapter.getItem(0);
        assertFalse(first.isRead());
        int unread = activity.getResources().getColor(R.color.bg_unread_notification);
        assertEquals(unread, ((ColorDrawable) adapter.getView(0, null, list).getBackground()).getColor());
        // Before the tap, no entry on the server carries a read flag of 1.
        assertFalse(inbox().contains("\"notification_read_flag\":1"));

        // Calls the adapter's click handler directly for position 0, with no row view.
        adapter.onItemClick(list, null, 0, 0);
        assertEquals(VMEMyNotificationDetail.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isRead());
        // A fresh row is built so its background reflects the item's new read state.
        View row = adapter.getView(0, null, list);
        assertTrue(((ColorDrawable) row.getBackground()).getColor() != unread);
        // Polls the server until it reports the read flag; a failed fetch counts as not yet, and
        // polling goes on.
        assertTrue(TestApp.idleUntil(() -> {
            try {
                return inbox().contains("\"notification_id\":" + first.getId() + ",") && inbox().contains("\"notification_read_flag\":1");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
    }
}
