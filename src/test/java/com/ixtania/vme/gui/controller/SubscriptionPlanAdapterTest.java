/*
 * Checks the plan list for a subscriber who has none: start-up runs without an active plan, the
 * subscription fragment loads the plans, and clicking a plan cell opens a web view on the stub's
 * consent page. That page is fetched directly to check its text. Then the plan request is sent
 * again, and the first plan group must still show no tick and no unsubscribe label.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEMySubscriptionFragment;
import com.ixtania.vme.gui.VMEWebView;

/**
 * My Account → subscription: plans from get_all_plan.php; tapping one opens its consent page, which tells the
 * unpaid subscriber the payment was not completed; no plan becomes active.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlanAdapterTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        // No plan is set on the stub here, unlike the streaming tests, so the subscriber starts
        // with none.
        TestApp.startUp();
    }

    /**
     * Returns the fragment's plan adapter once it has entries; the wait's result is not checked,
     * so after 20 s it returns whatever the list holds, and the caller asserts it is non-null and
     * non-empty.
     */
    private static SubscriptionPlanAdapter shownPlans(VMEMySubscriptionFragment fragment) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the screen asks for the plans a second after it opens
        TestApp.idleUntil(() -> fragment.planList != null && fragment.planList.getAdapter() != null
                && fragment.planList.getAdapter().getCount() > 0, 20000);
        return (SubscriptionPlanAdapter) fragment.planList.getAdapter();
    }

    @Test
    public void planPurchaseOpensItsPageAndLeavesNoPlanActive() throws Exception {
        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VMEMySubscriptionFragment fragment = new VMEMySubscriptionFragment();
        account.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SubscriptionPlanAdapter plans = shownPlans(fragment);
        assertTrue(plans != null && plans.getCount() > 0);
        // The first plan group's row is built straight from the adapter, without any layout pass.
        View group = plans.getView(0, null, fragment.planList);
        assertEquals(View.GONE, group.findViewById(R.id.ivTick).getVisibility()); // nothing subscribed yet

        // Each group row holds a grid of plans; its first cell is built and its llPlan area
        // clicked to start the purchase.
        GridView grid = (GridView) group.findViewById(R.id.gvPlan);
        View plan = grid.getAdapter().getView(0, null, grid);
        plan.findViewById(R.id.llPlan).performClick();
        Intent purchase = shadowOf(account).getNextStartedActivity();
        assertEquals(VMEWebView.class.getName(), purchase.getComponent().getClassName());
        String url = purchase.getStringExtra("url");
        // The url is passed as the assertion message so a failure shows the actual address.
        assertTrue(url, url.startsWith(stub.server.getBaseUrl() + "/vme/subscription_consent.html?lang=en&plan_id="));
        try (InputStream page = new URL(url).openStream()) { // the consent page the web view shows
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Unlimited Monthly: payment not completed"));
        }

        // the purchase page was left unpaid: asked again, the server still reports no active plan
        plans.sendSubscriptionRequest();
        // Two seconds let the repeated request finish and the adapter update before the row is
        // rebuilt.
        TestApp.idleUntil(() -> false, 2000);
        View again = plans.getView(0, null, fragment.planList);
        assertEquals(View.GONE, again.findViewById(R.id.ivTick).getVisibility());
        // An active plan's label reads "Tap to Unsubscribe", so its absence shows the first group
        // did not become active.
        assertTrue(!"Tap to Unsubscribe".equals(((TextView) again.findViewById(R.id.tvChoosePlan)).getText().toString()));
    }
}
