/*
 * Tests registration of scanned tracks and the local track store in DatabaseManager against the
 * stub server. Scanned AudioMeta entries keyed by md5 are saved and registered, then the media
 * scanner's syncRegistration matches them to server track ids. A refused inventory read must end
 * the sync. Local tracks added with no server get their own artist, album and track ids, even
 * after the static id counters are reset.
 */
package com.elveto.playanywhere.media.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

/** Job E (the reachable part): scanned tracks registered in a batch, then matched through the registration inventory. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationSyncTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    private DatabaseManager settings;

    @Before
    public void setUp() throws Exception {
        settings = GlobalApplicationData.getSettings();
    }

    @Test
    public void registeredTracksGetTheirServerIds() {
        // A session is needed here; the refused-read test below runs without one and gets 401.
        TestApp.login();
        // as MediaScanManager keeps them: keyed and sent by md5, hash = local track id
        Map<String, AudioMeta> scanned = new HashMap<String, AudioMeta>();
        // "md5-known" has a matching server track, saved below as 2004 with the same title.
        // "md5-new" has none, so the sync has nothing to match it to.
        scanned.put("md5-known", new AudioMeta(new DeviceId("Roshni", "A", "City Lights", 1), "md5-known", "1", "/sdcard/a.mp3", "track", "", "", "false"));
        scanned.put("md5-new", new AudioMeta(new DeviceId("Home Demo", "Me", "Tapes", 1), "md5-new", "2", "/sdcard/b.mp3", "track", "", "", "false"));
        settings.saveAudioMetaScanMap(scanned);
        assertEquals(200L, ((Map) settings.registerMediaGroups("track", scanned)).get("code"));
        settings.saveRecord(new Track(2004, "Roshni", 1002, 503, 1, false, null, "2004"));

        GlobalApplicationData.getMediaScanner().syncRegistration("test", false);

        Map<String, AudioMeta> synced = settings.loadAudioMetaScanMap();
        // After the sync, the matched entry's hash becomes the server id "2004" and it is marked
        // not uploadable, while the unmatched entry becomes uploadable.
        assertEquals("2004", synced.get("md5-known").getHash());
        assertEquals("false", synced.get("md5-known").getUploadable());
        assertEquals("true", synced.get("md5-new").getUploadable());
        // The client version moves from "0", the value a failed sync leaves, to "2".
        assertEquals("2", settings.getClientVersion());
        // the matched track counts as held
        assertTrue(((Track) settings.queryRecords(new Track(), "id = 2004", null).get(0)).isCached());
    }

    @Test
    public void refusedInventoryReadEndsTheSync() throws Exception {
        // no session: RegistrationInventory.py answers 401
        Thread sync = new Thread(() -> GlobalApplicationData.getMediaScanner().syncRegistration("test", false));
        sync.start();
        sync.join(5000);
        assertFalse(sync.isAlive());
        // A refused read leaves the client version at "0".
        assertEquals("0", settings.getClientVersion());
    }

    @Test
    public void sameAlbumTitleOfTwoArtistsMakesTwoAlbums() {
        settings.addLocalTrack("Artist One", "Greatest Hits", "Song One", 1);
        settings.addLocalTrack("Artist Two", "Greatest Hits", "Song Two", 1);
        Track one = (Track) settings.queryRecords(new Track(), "name = 'Song One'", null).get(0);
        Track two = (Track) settings.queryRecords(new Track(), "name = 'Song Two'", null).get(0);
        // Both tracks use the album title "Greatest Hits"; different artists must still give
        // different album ids.
        assertNotEquals(one.getAlbumId(), two.getAlbumId());
    }

    @Test
    public void localTrackAddedAfterARestartGetsIdsOfItsOwn() {
        // Resetting the counters before each add mimics a fresh start while the stored rows
        // remain.
        newProcess();
        settings.addLocalTrack("Artist One", "First Album", "Song One", 1);
        // the app started again: the stored rows stay
        newProcess();
        settings.addLocalTrack("Artist Two", "Second Album", "Song Two", 1);
        // The second track's new id must find exactly one row, Song Two, with its own artist and
        // album names. This shows the reset counters did not hand out ids already stored for the
        // first track.
        ArrayList<InventoryItem> added = settings.queryRecords(new Track(), "id = " + settings.getLastTrackId(), null);
        assertEquals(1, added.size());
        Track two = (Track) added.get(0);
        assertEquals("Song Two", two.getName());
        assertEquals("Artist Two", settings.getArtistName(two.getArtistId()));
        assertEquals("Second Album", settings.getAlbumName(two.getAlbumId()));
    }

    /** The id counters of DatabaseManager as a newly started process has them. */
    private static void newProcess() {
        for (String counter : new String[] { "nextArtistId", "nextAlbumId", "nextTrackId" }) {
            ReflectionHelpers.setStaticField(DatabaseManager.class, counter, 0L);
        }
    }
}
