/*
 * Checks DatabaseManager playlist updates against the stub server after login. With the host
 * unreachable, updatePlaylist returns null, stores the playlist under id -1 and keeps one offline
 * request. Once the host points back at the stub, the next update succeeds and the kept request is
 * sent, emptying the stored requests within 20 seconds.
 */
package com.elveto.playanywhere.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

/** Job C, playlists: a change made offline gets a negative id, is kept, and is sent once the server answers. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaylistTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    private DatabaseManager settings;

    @Before
    public void setUp() throws Exception {
        settings = GlobalApplicationData.getSettings();
        TestApp.login();
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void offlineChangeIsSentLater() throws Exception {
        host("127.0.0.1:1"); // out of reach
        // A null result means no server reply; the playlist still goes into the local store under
        // a negative id.
        assertNull(settings.updatePlaylist(0, "Road", "2001 2002", "Create"));
        assertEquals("Road", settings.queryRecords(new Playlist(), "id = -1", null).get(0).getName());
        assertEquals(1, settings.loadOfflinePlaylistRequests().size());

        host("127.0.0.1:" + stub.server.getPort());
        Map reply = (Map) settings.updatePlaylist(0, "Gym", "2003", "Create");
        assertEquals(200L, reply.get("code"));
        // The kept "Road" request is sent after the "Gym" update, so the test polls until the
        // stored requests are empty.
        assertTrue(TestApp.idleUntil(() -> settings.loadOfflinePlaylistRequests().isEmpty(), 20000));
    }

    private void host(String host) {
        // The static cachedBaseUrl is cleared together with setHost each time the host changes.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        settings.setHost(host);
    }
}
