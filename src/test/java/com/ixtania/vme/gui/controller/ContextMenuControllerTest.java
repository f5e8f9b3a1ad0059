/*
 * Tests ContextMenuController's favourite, share and SMS-result paths on a stub server with an
 * active plan. setUp makes a plain activity the controller's context, so intents the controller
 * starts are read from that activity's shadow. One test swaps in the application context instead.
 * song() builds a fresh one-item list holding id 2001 on each call.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.TestApp;
import com.ixtania.vme.model.MediaItem;

import stubserver.StubServer;

/** A song's context menu: add to favourites (ownership, then rating, on the CM server) and share through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * The activity set as the controller's context; the tests use it for the connectivity service
     * and to read started intents.
     */
    private Activity songs;

    @Before
    public void setUp() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        TestApp.startUp();
        songs = Robolectric.buildActivity(Activity.class).setup().get();
        ContextMenuController.getInstance().setContext(songs);
    }

    private static ArrayList<MediaItem> song() {
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(new MediaItem(2001L, "Barish Ki Dhun"));
        return list;
    }

    @Test
    public void favouriteNeedsANetworkThenIsConfirmed() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both the mobile and Wi-Fi entries cleared, addSongsToFavourites must return false
        // and show the failure toast at once.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(ContextMenuController.getInstance().addSongsToFavourites(song()));
        assertEquals("Could not add to favourites", TestApp.toast());

        // The active network info is read back and registered again as the mobile network, so that
        // a connection is seen once more.
        shadowOf(cm).setActiveNetworkInfo(cm.getActiveNetworkInfo()); // back on mobile data
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
        assertTrue(ContextMenuController.getInstance().addSongsToFavourites(song()));
        // The confirmation toast arrives asynchronously, so it is polled for after the call
        // returns true.
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Album song added to favorite"), 20000));
    }

    @Test
    public void shareOffersTheChooserWithTheSongAndLink() throws Exception {
        ContextMenuController.getInstance().shareViaIntent(song().get(0), 117);
        // The share goes through a chooser, so the SEND intent has to be read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The message text is given to assertTrue so that a failure shows what was actually sent.
        assertTrue(text, text.contains("Barish Ki Dhun") && text.contains(stub.server.getBaseUrl() + "/app.html"));
    }

    @Test
    public void smsResultIsShownWhenTheContextIsNoActivity() throws Exception {
        // With the application as context there is no activity to show the result on, and the test
        // expects a toast instead.
        ContextMenuController.getInstance().setContext(RuntimeEnvironment.getApplication());
        Vector<String> result = new Vector<>();
        result.add("Barish Ki Dhun");
        result.add("Message sent");
        result.add("Share by SMS");
        // Event 211 receives a vector whose second value is the text the toast must show.
        ContextMenuController.getInstance().onEvent(211, result);
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Message sent"), 5000));
    }
}
