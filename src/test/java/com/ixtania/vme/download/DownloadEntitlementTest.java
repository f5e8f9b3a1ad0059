package com.ixtania.vme.download;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.dialog.DownloadDialog;
import com.ixtania.vme.model.Video;

/**
 * The download entitlement check: without a plan, a download is checked (plans, offer, circle), offered à la
 * carte, billed, refused with the server's message, and never fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEntitlementTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void unpaidDownloadIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DownloadController2 controller = new DownloadController2(activity);
        final Vector<Integer> fetched = new Vector<Integer>();
        EventListener fetch = new EventListener() {
            public int onEvent(int id, Object data) {
                fetched.add(id);
                return 2;
            }
        };
        EventHub.getInstance().getNotifier(30).addListener(fetch, 0);   // 281: media URL
        EventHub.getInstance().getNotifier(15).addListener(fetch, 0);   // 122: media ownership

        await(40, 1112, () -> controller.downloadContent(new Video(3001L, "Barish Ki Dhun (Video)", 0, "", "")));
        TestApp.until(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        final Dialog alaCarte = ShadowDialog.getLatestDialog();
        assertTrue(alaCarte.isShowing());
        // the user buys the single download: billing answers unpaid and the download stops
        Vector bill = (Vector) await(13, 109, () -> alaCarte.findViewById(R.id.btn_buy).performClick());
        assertEquals("1", bill.elementAt(0));
        assertEquals(3001L, bill.elementAt(2));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(fetched.isEmpty());
        // the user is told why (the server's message), not left waiting
        Dialog told = ShadowDialog.getLatestDialog();
        assertNotSame(alaCarte, told);
        assertTrue(told.isShowing());
        EventHub.getInstance().getNotifier(30).removeListener(fetch);
        EventHub.getInstance().getNotifier(15).removeListener(fetch);
    }
}
