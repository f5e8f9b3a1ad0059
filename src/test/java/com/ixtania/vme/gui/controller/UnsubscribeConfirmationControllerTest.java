package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEUnsubscribeConfirmationActivity;

import stubserver.StubServer;

/** Unsubscribe confirmation: the cheaper subscription is offered instead, and confirming ends the plan on the stub.server. */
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

    private String activePlans() throws Exception {
        try (InputStream in = new URL(stub.server.getBaseUrl() + "/vme/get_all_plan.php").openStream()) {
            String all = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return all.substring(all.indexOf("\"subscription_check\""), all.indexOf("\"plan_to_display\""));
        }
    }

    @Test
    public void lowerPlanIsOfferedAndConfirmEndsThePlan() throws Exception {
        Intent intent = new Intent().putExtra("PLAN_ID_TO_UNSUBSCRIBE", 1L);
        ActivityController<VMEUnsubscribeConfirmationActivity> host =
                Robolectric.buildActivity(VMEUnsubscribeConfirmationActivity.class, intent).setup();
        VMEUnsubscribeConfirmationActivity screen = host.get();
        View change = screen.findViewById(R.id.change_plan);
        assertTrue(TestApp.idleUntil(() -> change.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Streaming Weekly", ((TextView) screen.findViewById(R.id.tv_plan_name)).getText().toString());
        assertTrue(activePlans().contains("\"plan_id\":1"));

        screen.findViewById(R.id.confirm_unsubscribe).performClick();
        assertTrue(TestApp.idleUntil(() -> screen.isFinishing(), 20000));
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Unsubscribed from Unlimited Monthly"), 5000));
        assertEquals("\"subscription_check\":[],", activePlans());
        host.pause().stop().destroy();
    }
}
