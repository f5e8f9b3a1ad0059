package com.ixtania.vme.cmservices;

import static com.ixtania.vme.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.ServerFixture;

/** A user playlist is created on the CM server once the app holds a CM session. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistCreateTest {

    private ServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = ServerFixture.start();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    @Test
    public void createAfterSessionIsSetUp() throws Exception {
        // the CM device bootstrap Core runs after register_plan ends in event 162 true (an earlier failed
        // start-up may still report false)
        await(19, 162, Boolean.TRUE::equals, () -> new CreateDevice().execute());
        assertTrue(Core.getInstance().isStartupComplete());
        assertEquals(0, await(15, 124, () -> new PlaylistOperation(0, "My Mix", "2001 2004", "Create").execute()));
    }
}
