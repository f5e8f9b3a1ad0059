package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

/** The play queue screen has its own drawer: My Account rows open the matching account tab. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    @Test
    public void queueScreenDrawerOpensTheAccountTabs() throws Exception {
        VMENowPlayingBaseActivity queue = TestApp.start(VMENowPlayingBaseActivity.class, TestApp.intent(VMENowPlayingBaseActivity.class)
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
