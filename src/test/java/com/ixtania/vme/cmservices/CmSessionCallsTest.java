package com.ixtania.vme.cmservices;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.Core;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.dialog.ScrNonUiDialog;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.InitRequest;

import stubserver.StubServer;

/** CM calls made once the app holds a CM session: a user playlist, and a video stream the plan must allow. */
@RunWith(RobolectricTestRunner.class)
public class CmSessionCallsTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        // Core's start-up against the stub (init, subscriber check, registration, CM device bootstrap) ends in
        // event 162 true; an earlier failed start-up may still report false
        await(19, 162, Boolean.TRUE::equals, () -> new InitRequest().send());
        assertTrue(Core.getInstance().isStartupComplete());
    }

    @Test
    public void playlistCreated() throws Exception {
        assertEquals(0, await(15, 124, () -> new PlaylistOperation(0, "My Mix", "2001 2004", "Create").execute()));
    }

    @Test
    public void videoStreamNeedsAPlan() throws Exception {
        final Video video = new Video(3001L);
        Object[] refused = (Object[]) await(15, 127, () -> new MediaHandleCreate(video, 30, "examplemedia").execute());
        assertEquals(-1, refused[0]);
        // the plan-rights refusal reaches the user as ScrNonUiDialog type 11
        TestApp.until(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && ScrNonUiDialog.class.getName().equals(i.getComponent().getClassName())
                    && i.getIntExtra("dialogType", 0) == 11;
        });

        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 2);   // streaming plan
        Object[] allowed = (Object[]) await(15, 127, () -> new MediaHandleCreate(video, 30, "examplemedia").execute());
        assertEquals(0, allowed[0]);
        assertTrue(video.getLyrics().startsWith(stub.server.getBaseUrl()));
    }
}
