/*
 * Checks both ways of ending a plan; setUp gives the default subscriber plan 1 before start-up.
 * The first test opens the confirmation screen for that plan, waits for the cheaper offer,
 * confirms and expects the stub's active list to be empty. The second goes through My Account's
 * subscription list, its unsubscribe dialog and OK, then expects the user to turn inactive.
 * activePlans reads the stub's plan JSON directly, and shown picks a row whether or not the list
 * was laid out.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEMyAccountBaseActivity;
import com.ixtania.vme.gui.VMEUnsubscribeConfirmationActivity;

import stubserver.StubServer;

/**
 * Unsubscribing: from My Account's My Subscription (the active plan's "Tap to Unsubscribe"), and on the
 * confirmation screen, where the cheaper subscription is offered instead; either ends the plan on the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsubscribeConfirmationControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        TestApp.startUp();
        TestApp.player();
    }

    /**
     * Cuts the plan JSON from the subscription_check key up to, but not including, the
     * plan_to_display key, so the first must come before the second; with no active plan the slice
     * is the empty array followed by its comma.
     */
    private String activePlans() throws Exception {
        try (InputStream in = new URL(stub.server.getBaseUrl() + "/vme/get_all_plan.php").openStream()) {
            String all = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return all.substring(all.indexOf("\"subscription_check\""), all.indexOf("\"plan_to_display\""));
        }
    }

    @Test
    public void lowerPlanIsOfferedAndConfirmEndsThePlan() throws Exception {
        // Id 1 matches the plan activated in setUp.
        Intent intent = new Intent().putExtra("PLAN_ID_TO_UNSUBSCRIBE", 1L);
        ActivityController<VMEUnsubscribeConfirmationActivity> host =
                Robolectric.buildActivity(VMEUnsubscribeConfirmationActivity.class, intent).setup();
        VMEUnsubscribeConfirmationActivity screen = host.get();
        View change = screen.findViewById(R.id.change_plan);
        // The change-plan area turns visible once the cheaper plan has loaded, and only then is
        // its name checked.
        assertTrue(TestApp.idleUntil(() -> change.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Streaming Weekly", ((TextView) screen.findViewById(R.id.tv_plan_name)).getText().toString());
        // Before confirming, plan 1 is still active on the stub.
        assertTrue(activePlans().contains("\"plan_id\":1"));

        screen.findViewById(R.id.confirm_unsubscribe).performClick();
        // The screen finishes first; the result toast may follow a little later, so it gets its
        // own wait.
        assertTrue(TestApp.idleUntil(() -> screen.isFinishing(), 20000));
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Unsubscribed from Unlimited Monthly"), 5000));
        assertEquals("\"subscription_check\":[],", activePlans());
        host.pause().stop().destroy();
    }

    @Test
    public void unsubscribingFromMySubscriptionEndsThePlanAndTheAppCarriesOn() throws Exception {
        // With pos 0, the account screen shows the subscription list looked up on the next line.
        VMEMyAccountBaseActivity account = TestApp.start(VMEMyAccountBaseActivity.class,
                TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", 0));
        ListView plans = account.findViewById(R.id.lv_supscription_plan);
        TestApp.until(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0);
        View active = shown(plans, 0);
        // The first row is the active plan, so it offers unsubscribing instead of choosing.
        assertEquals("Tap to Unsubscribe", ((TextView) active.findViewById(R.id.tvChoosePlan)).getText().toString());
        shown((GridView) active.findViewById(R.id.gvPlan), 0).findViewById(R.id.llPlan).performClick();

        // Clicking the active plan's cell raises a confirmation dialog instead of opening a
        // purchase page.
        Dialog confirm = TestApp.dialog();
        List<String> texts = TestApp.texts(confirm.getWindow().getDecorView());
        // The dialog's texts come in order: the title, then a message whose date is matched as two
        // digits, two digits and four digits.
        assertEquals("Unsubscribe", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).matches("Your plan is valid till \\d\\d-\\d\\d-\\d{4}\\. Unsubscribe from it\\?"));
        confirm.findViewById(R.id.ll_btn_ok).performClick();
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Unsubscribe request sent successfully"), 20000));
        assertEquals("\"subscription_check\":[],", activePlans());
        // the plan check that follows finds no plan left: the subscriber is taken as inactive
        assertTrue(TestApp.idleUntil(() -> !Core.getInstance().getVmeUser().isActive(), 20000));
    }

    /**
     * The row a list shows at that position; the adapter's row when the list was not laid out (My Account's
     * lists are notified off the main thread, which stops the screen's layout passes under Robolectric).
     */
    private static View shown(AdapterView<?> list, int position) {
        // A laid-out list has at least position + 1 children; with fewer, for example none at all
        // for position 0, the adapter's freshly built row is used.
        return list.getChildCount() > position ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
    }
}
