package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/** Issue 8: the launcher's gates, then Core's start-up against the stub server, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
        assertEquals("Bollywood New Releases", TestApp.texts(home.getWindow().getDecorView()).get(0));
        assertEquals(4, Core.getCurrentInstance().getServiceList().size()); // the catalogue's banners
        assertNull(TestApp.dialog());
    }

    @Test
    public void noSimShowsNotSupportedAndGoesNoFurther() throws Exception {
        TestApp.phone(null);
        VMEActivity splash = Robolectric.buildActivity(VMEActivity.class).setup().get();

        assertTrue(TestApp.idleUntil(() -> TestApp.dialog() != null, 10000));
        Dialog dialog = TestApp.dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_app_not_supported_no_sim),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        TestApp.idleUntil(() -> false, 1500);
        assertNull(splash.controller); // start-up never began
    }
}
