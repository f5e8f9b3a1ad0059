/*
 * Exercises the drawer's settings rows on the My Account screen by calling onItemAction with group
 * 2 and a row index, then checking the visible effect of each row. Effects are read from the
 * application's shadow, from ShadowDialog and from ServerConfig. The steps share one screen and
 * run in sequence, so each getNextStartedActivity call takes the intent queued by the row that was
 * just pressed.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.data.ServerConfig;

/** The drawer's Settings rows on any screen: banner switch, music quality, help page, app tour, terms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    /**
     * Peeks rather than removes, so the polling below does not consume the intent that the
     * following assertion then takes.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        VMEMyAccountBaseActivity screen = TestApp.start(VMEMyAccountBaseActivity.class,
                TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", 1));

        // Reading the flag before the click lets the test check a flip in either direction,
        // whatever the starting value is.
        boolean banner = ServerConfig.isBannerEnabled();
        screen.onItemAction(2, 0); // banner on/off: flips at once, home reopens a second later
        assertNotEquals(banner, ServerConfig.isBannerEnabled());
        assertTrue(TestApp.idleUntil(() -> started() != null, 3000));
        // getNextStartedActivity removes the intent, so the rows pressed later each find their own
        // intent next in the queue.
        assertEquals(VMENewHomeBaseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        screen.onItemAction(2, 1); // music quality
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        screen.onItemAction(2, 3); // Help / FAQ: the server's help page in the app's browser
        // The started activity itself is taken here, not just its intent, so that its WebView's
        // last loaded URL can be read.
        VMEWebView help = (VMEWebView) TestApp.next(20000);
        // The content base URL must point at the local stub server, and the help screen must load
        // exactly that URL.
        assertTrue(ServerConfig.contentBaseUrl.startsWith("http://127.0.0.1:"));
        assertEquals(ServerConfig.contentBaseUrl, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        screen.onItemAction(2, 4); // app tour, closable
        Intent tour = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VMEHelpScreen.class.getName(), tour.getComponent().getClassName());
        assertTrue(tour.getBooleanExtra("isClose", false));

        screen.onItemAction(2, 6); // terms and conditions
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VMEWebView.class.getName(), terms.getComponent().getClassName());
        assertEquals(ServerConfig.termsUrl, terms.getStringExtra("url"));
    }
}
