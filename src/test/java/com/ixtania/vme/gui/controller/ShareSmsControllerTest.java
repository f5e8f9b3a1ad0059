/*
 * Checks SMS sharing through ContextMenuController. shareBySms opens the share screen carrying the
 * share type and song id; while that screen exists a second request only shows a toast. Entering a
 * number and pressing OK closes the screen at once, the server's answer arrives later as a toast,
 * and once the screen is destroyed a new share starts again.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEShareSMSActivity;
import com.ixtania.vme.model.MediaItem;

/** Share a song by SMS: the share screen sends share_sms.php and the server's answer is shown; one share at a time. */
@RunWith(RobolectricTestRunner.class)
public class ShareSmsControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        TestApp.startUp(); // the share text names the subscriber
    }

    @Test
    public void songIsSharedByTypedNumberAndOnlyOneShareRunsAtATime() throws Exception {
        Activity songs = Robolectric.buildActivity(Activity.class).setup().get();
        ContextMenuController menu = ContextMenuController.getInstance();
        // The menu controller needs an activity context before it can start the share screen.
        menu.setContext(songs);
        MediaItem song = new MediaItem(2001L, "Barish Ki Dhun");
        // Clears activities started earlier, such as during start-up, so the next one read is the
        // share screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menu.shareBySms(song, 117);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VMEShareSMSActivity.class.getName(), started.getComponent().getClassName());
        // The arguments to shareBySms travel as extras: 117 as SHARE_TYPE and the song id 2001 as
        // SHARE_TYPE_ID.
        assertEquals(117, started.getIntExtra("SHARE_TYPE", 0));
        assertEquals(2001L, started.getLongExtra("SHARE_TYPE_ID", 0));

        // while that screen is open a second share is refused
        menu.shareBySms(song, 117);
        assertEquals("Share SMS in progress", TestApp.toast());
        // The refused request started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The share screen is built from the very intent that was started, so it sees the same
        // extras.
        ActivityController<VMEShareSMSActivity> screen = Robolectric.buildActivity(VMEShareSMSActivity.class, started).setup();
        VMEShareSMSActivity share = screen.get();
        ((EditText) share.findViewById(R.id.et_share_SMS_number)).setText("919812345678");
        share.findViewById(R.id.btn_share_sms_ok).performClick();
        // The screen finishes as soon as OK is pressed; the server's reply comes afterwards and is
        // awaited separately.
        assertTrue(share.isFinishing());
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Shared Barish Ki Dhun with 919812345678"), 20000));

        // once the share screen is gone, sharing is available again
        screen.destroy();
        menu.shareBySms(song, 117);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
