/*
 * Drives ContextMenuController's caller tune offer from a plain activity, then checks the dialog's
 * text and the consent page it opens. The offer arrives asynchronously after setCallerTune2, so
 * the test polls for a showing CallerTuneDialog with the expected wording. It then presses OK and
 * reads the started intent from the activity's shadow.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CallerTuneDialog;

/** "Set as caller tune" from a song's menu: crbt.php gives the offer, OK opens the operator's consent page. */
@RunWith(RobolectricTestRunner.class)
public class CallerTuneControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * Returns the first CallerTuneDialog that is still showing, or null. Dismissed dialogs also
     * remain in getShownDialogs.
     */
    private static CallerTuneDialog shownTuneDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CallerTuneDialog && d.isShowing()) {
                return (CallerTuneDialog) d;
            }
        }
        return null;
    }

    @Test
    public void offerIsShownAndOkOpensTheConsentPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextMenuController menu = ContextMenuController.getInstance();
        // The controller is a shared instance, so its context is set first; the intent it starts
        // is then recorded on this activity.
        menu.setContext(activity);
        menu.setCallerTune2("Barish Ki Dhun", null, 2001L);
        assertTrue(TestApp.idleUntil(() -> shownTuneDialog() != null
                && ((TextView) shownTuneDialog().findViewById(R.id.tv_callerTune_setAs)).getText().toString()
                        .equals("Set Barish Ki Dhun as your caller tune. Rs 30"), 20000));
        CallerTuneDialog dialog = shownTuneDialog();

        dialog.findViewById(R.id.btn_ok_callerTune).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(VMEWebView.class.getName(), web.getComponent().getClassName());
        // The consent URL must carry the id 2001 given to setCallerTune2 as its content_id.
        assertEquals(stub.server.getBaseUrl() + "/vme/crbt_consent.html?content_id=2001", web.getStringExtra("url"));
        // Pressing OK must also close the dialog.
        assertFalse(dialog.isShowing());
    }
}
