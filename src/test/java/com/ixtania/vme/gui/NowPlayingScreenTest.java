package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.R;

import stubserver.StubServer;

/** The play queue screen has its own drawer: My Account rows open the matching account tab. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ScrRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queueScreenDrawerOpensTheAccountTabs() throws Exception {
        VMENowPlayingBaseActivity queue = ScrRun.start(VMENowPlayingBaseActivity.class, ScrRun.intent(VMENowPlayingBaseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        assertNotNull(queue.getSupportFragmentManager().findFragmentById(R.id.slideout_placeholder)); // the drawer menu
        int[] tabOfRow = { 0, 2, 3, 4 }; // Subscription, Songs, Playlists, Albums
        for (int row = 0; row < tabOfRow.length; row++) {
            queue.onItemAction(0, row);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(VMEMyAccountBaseActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tabOfRow[row], started.getIntExtra("pos", -1));
        }
    }
}
