/*
 * Drives the launcher screen, VMEActivity, under Robolectric against a local stub server and
 * checks where each start-up path ends. A first run goes to help and then home. A phone without a
 * SIM gets the not-supported dialog. The always-finish-activities option gets a developer-settings
 * prompt. A refused stored session gets the authentication-error screen. The drawer opens the
 * terms page. Each test sets the subscriber number through TestApp.phone before building the
 * activity; the no-SIM case passes null. setUp starts the server before resetting the process
 * state, and tearDown resets the process state before stopping the server.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.dialog.ScrNonUiDialog;
import com.lanmeria.tools.drawer.ViewIds;

import stubserver.StubServer;

/** The launcher's gates, then Core's start-up against the stub server, to the home screen. The
 * developer-option gate, a refused stored session, the terms page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A fresh stub per test; tests read its base URL and count the CM calls it received.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT); // the port of the string resource init_ws_url
        TestApp.newProcess();
        TestApp.services();
    }

    @After
    public void tearDown() {
        TestApp.newProcess();
        server.stop();
    }

    /**
     * No first-run flag is set here, so the launcher goes to the help screen before home.
     */
    @Test
    public void firstRunGoesThroughHelpToHomeWithCatalogueRows() throws Exception {
        TestApp.phone("404450000000001");
        Robolectric.buildActivity(VMEActivity.class).setup();

        Activity help = TestApp.next(20000);
        assertTrue(help instanceof VMEHelpScreen);
        // the CM session chain (Device, PartnerInfo, PartnerConsumerProxy, DeviceActivationLogin) completes
        assertTrue(TestApp.idleUntil(() -> Core.getCurrentInstance().isStartupComplete(), 20000));

        help.findViewById(R.id.close).performClick();
        Activity home = TestApp.next(20000);
        assertTrue(home instanceof VMENewHomeBaseActivity);
        // the first row of the home screen is the catalogue's first category group, with its albums
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(home.getWindow().getDecorView()).contains("Monsoon Nights"), 10000));
        // Waiting for an album name first means the rows are filled before the order of texts is
        // checked; the first text in home's view tree is the first row's title.
        assertEquals("Bollywood New Releases", TestApp.texts(home.getWindow().getDecorView()).get(0));
        assertEquals(4, Core.getCurrentInstance().getServiceList().size()); // the catalogue's banners
        // A successful start leaves no dialog showing.
        assertNull(TestApp.dialog());
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void screenDenserThanTheListedOnesAsksForTheLargestArt() throws Exception {
        TestApp.phone("404450000000001");
        // Marking the first run done skips the help screen, so the next activity started is home.
        GlobalApplicationData.getSettings().markFirstRunDone();
        Robolectric.buildActivity(VMEActivity.class).setup();
        assertTrue(TestApp.next(20000) instanceof VMENewHomeBaseActivity);
        assertTrue(TestApp.idleUntil(() -> Core.getCurrentInstance().getServiceList() != null, 10000));
        // the banners are asked for at the screen width of the densest listed bucket, not at -1
        assertTrue(Core.getCurrentInstance().getServiceList().get(0).getImageUrl().endsWith("?size=960"));
    }

    @Test
    public void noSimShowsNotSupportedAndGoesNoFurther() throws Exception {
        TestApp.phone(null);
        VMEActivity splash = Robolectric.buildActivity(VMEActivity.class).setup().get();

        assertTrue(TestApp.idleUntil(() -> TestApp.dialog() != null, 10000));
        Dialog dialog = TestApp.dialog();
        // The dialog's message view must hold exactly the no-SIM string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_app_not_supported_no_sim),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // A condition that never holds makes this a plain 1500 ms idle, giving start-up time to
        // begin if it were going to before controller is checked.
        TestApp.idleUntil(() -> false, 1500);
        assertNull(splash.controller); // start-up never began
    }

    @Test
    public void alwaysFinishActivitiesAsksForTheDeveloperSettingsFirst() throws Exception {
        TestApp.phone("404450000000001");
        // With the option set to 1, the launcher must prompt before doing anything else.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 1);
        ActivityController<VMEActivity> launch = Robolectric.buildActivity(VMEActivity.class).setup();

        assertTrue(TestApp.idleUntil(() -> TestApp.dialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) TestApp.dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_dev_setting), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand out the intent it polled;
        // getNextStartedActivity removes the intent it returns, so the result of that single call
        // must be kept.
        Intent[] settings = new Intent[1];
        assertTrue(TestApp.idleUntil(() -> (settings[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings[0].getAction());
        assertNull(launch.get().controller);

        // back from the developer settings with the option off: the start-up goes on
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        // Pause, stop, restart and resume is the lifecycle of coming back from the settings
        // screen; on this path the launcher is expected to look at the option again and now build
        // its controller.
        launch.pause().stop().restart().resume();
        assertNotNull(launch.get().controller);
        // Core.getCurrentInstance can still be null when polling begins, hence the null check
        // before isStartupComplete.
        assertTrue(TestApp.idleUntil(() -> Core.getCurrentInstance() != null && Core.getCurrentInstance().isStartupComplete(), 20000));
    }

    @Test
    public void refusedStoredSessionIsValidatedOnceThenAuthenticationError() throws Exception {
        TestApp.phone("404450000000001");
        // A stored session id makes start-up validate it with the server instead of starting a new
        // session.
        GlobalApplicationData.getSettings().setSessionId("expired-session");
        Robolectric.buildActivity(VMEActivity.class).setup();

        Activity error = TestApp.next(20000);
        assertTrue(error instanceof ScrNonUiDialog);
        assertTrue(TestApp.texts(TestApp.dialog().getWindow().getDecorView()).contains("Authentication Error"));
        // A 3000 ms idle leaves time for any repeat, so the count below proves
        // SessionValidation.py was called exactly once and that no other activity followed.
        TestApp.idleUntil(() -> false, 3000);
        assertEquals(1, server.cmCalls("SessionValidation.py"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void termsEntryOfTheDrawerOpensThePageOfThisMachine() throws Exception {
        TestApp.phone("404450000000001");
        GlobalApplicationData.getSettings().markFirstRunDone();
        Robolectric.buildActivity(VMEActivity.class).setup();
        VMENewHomeBaseActivity home = (VMENewHomeBaseActivity) TestApp.next(20000);

        ExpandableListView drawer = home.findViewById(ViewIds.expandable_list_view);
        // The drawer's adapter is waited for before any flat position is computed from it.
        TestApp.until(() -> drawer.getExpandableListAdapter() != null);
        // the drawer's Settings / Terms & Conditions row
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 6)), 0);
        VMEWebView terms = (VMEWebView) TestApp.next(20000);
        String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL must be the stub's terms.html, and fetching that URL must return the page
        // whose title is checked below.
        assertEquals(server.getBaseUrl() + "/terms.html", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Terms and Conditions</title>"));
        }
    }
}
