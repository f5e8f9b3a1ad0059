package com.elveto.playanywhere.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/** Job B: a track cached encrypted by SyncTrackService, served decrypted by the local proxy; the cache limit. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    /**
     * Before each test this rule starts the stub and points the SDK settings at it, with a fresh
     * inventory database. After the test, stopAndReset stops the stub and clears the process-wide
     * statics.
     */
    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    private DatabaseManager settings;

    @Before
    public void setUp() throws Exception {
        // This is the app-wide DatabaseManager. Every test saves its tracks through it and reads
        // back their cached flag from it.
        settings = GlobalApplicationData.getSettings();
        // External storage is reported as mounted, and storage() gives it a size. With 60 MB free
        // on the data directory and 110 MB total outside, the eviction test gets its 1.7 MB limit.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage(60L << 20, 110L << 20);
    }

    @Test
    public void cachedTrackIsStoredEncryptedAndServedDecrypted() throws Exception {
        // This registers and activates a device on the stub, so the calls the download makes carry
        // a session.
        TestApp.login();
        // The stub's default subscriber gets plan 1 before any download is asked for.
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        // The sixth argument is the cached flag, so track 2001 starts out uncached.
        Track track = new Track(2001, "Barish Ki Dhun", 1001, 501, 1, false, null, "2001");
        settings.saveRecord(track);

        // the end of a sync starts caching the uncached tracks
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric delivers a broadcast only when the main looper runs, which is why the idle()
        // call follows.
        app.sendBroadcast(new Intent("com.elveto.playanywhere.intent.action.done_syncing_data"));
        shadowOf(Looper.getMainLooper()).idle();
        // This pops the service intent the receiver started. The same intent is then handed to the
        // service.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(SyncTrackService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run started services on its own. The service is created here, and
        // onHandleIntent runs on the test thread until the download finishes.
        SyncTrackService service = Robolectric.setupService(SyncTrackService.class);
        service.onHandleIntent(download);
        // Work the download posted to the main looper runs here, before the file and the record
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        CacheManager cache = GlobalApplicationData.getMediaLibrary();
        // This reads the whole stored file. Its length is compared later with the decrypted reply.
        byte[] stored = read(new FileInputStream(cache.getTrackPath(2001)));
        // The stored copy must not start with the four-byte RIFF tag, while the proxy's reply
        // further down must start with it.
        assertFalse(new String(stored, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"));
        // queryRecords returns a list of matching rows, and its first row is track 2001 with the
        // cached flag now set.
        assertTrue(((Track) settings.queryRecords(new Track(), "id = 2001", null).get(0)).isCached());
        // the lyrics are kept beside it
        ObjectInputStream lyrics = new ObjectInputStream(new FileInputStream(
                new File(CacheManager.getCacheDir(), "lyrics_2001_" + java.util.Locale.getDefault().getLanguage())));
        // The lyrics file is named after the track id and the device language. It holds a
        // serialized List whose first item is the first lyric line.
        assertEquals("Clouds are gathering over the city", ((List<?>) lyrics.readObject()).get(0));

        // the player's cached-track proxy gives back the plain audio
        GlobalApplicationData.getDownloadService().registerTrack(track);
        // The track must be registered before the request. The path /?2001 names the track only
        // through its query.
        byte[] reply = get(GlobalApplicationData.getDownloadService().getPort(), "/?2001");
        String text = new String(reply, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. The body starts
        // after the first pair of bare newlines.
        byte[] audio = Arrays.copyOfRange(reply, text.indexOf("\n\n") + 2, reply.length);
        assertTrue(text.startsWith("HTTP/1.1 200 OK"));
        // Decryption keeps the size: the body is exactly as long as the encrypted file.
        assertEquals(stored.length, audio.length);
        assertEquals("RIFF", new String(audio, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void aDeviceIdThatIsNoNumberFailsTheDownloadOnly() throws Exception {
        TestApp.login();
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        // The id 3f9a1c is not a decimal number. The test expects only the download to fail: no
        // cached flag and no file.
        settings.setDeviceId("3f9a1c");
        settings.saveRecord(new Track(2001, "Barish Ki Dhun", 1001, 501, 1, false, null, "2001"));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.elveto.playanywhere.intent.action.done_syncing_data"));
        shadowOf(Looper.getMainLooper()).idle();
        // This runs whatever service the broadcast started, without checking its class first.
        Robolectric.setupService(SyncTrackService.class).onHandleIntent(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Track) settings.queryRecords(new Track(), "id = 2001", null).get(0)).isCached());
        assertFalse(CacheManager.hasTrackFile(2001));
    }

    @Test
    public void cachingATrackThatIsNotListedSyncsNothing() throws Exception {
        TestApp.login();
        settings.saveRecord(new Track(2001, "Barish Ki Dhun", 1001, 501, 1, false, null, "2001"));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.elveto.playanywhere.intent.action.done_syncing_data"));
        shadowOf(Looper.getMainLooper()).idle();
        // Popping the SyncTrackService intent here empties the queue, so the null check after
        // cacheNext sees only what cacheNext started.
        assertEquals(SyncTrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Track 2999 was never saved. cacheNext must start no service and must end with a
        // playlist_cached broadcast.
        GlobalApplicationData.getMediaLibrary().cacheNext(app, new Track(2999, "x", 1001, 501, 9, false, null, "2999"));
        assertNull(shadowOf(app).getNextStartedService());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.elveto.playanywhere.intent.action.playlist_cached", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void streamRelayedByTheProxyIsCachedOnTheWay() throws Exception {
        TestApp.login();
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        Track track = new Track(2002, "Bheegi Raat", 1001, 501, 2, false, null, "2002");
        settings.saveRecord(track);

        // as MultiPlayer.prepare plays an uncached track: through the relaying proxy
        GlobalApplicationData.getPlayerService().registerTrack(track);
        // The player proxy path is the track's stream URL followed by ?2002. This is the request
        // the player makes for an uncached track.
        byte[] reply = get(GlobalApplicationData.getPlayerService().getPort(), "/" + track.getStreamUrl2() + "?2002");
        String text = new String(reply, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("HTTP/1.1 200"));
        byte[] audio = Arrays.copyOfRange(reply, text.indexOf("\n\n") + 2, reply.length);
        assertEquals("RIFF", new String(audio, 0, 4, StandardCharsets.US_ASCII));

        // the proxy closes the player's connection first, then records the cached copy
        assertTrue(TestApp.idleUntil(() -> ((Track) settings.queryRecords(new Track(), "id = 2002", null).get(0)).isCached(), 20000));
        GlobalApplicationData.getDownloadService().registerTrack(track);
        byte[] cached = get(GlobalApplicationData.getDownloadService().getPort(), "/?2002");
        String cachedText = new String(cached, StandardCharsets.ISO_8859_1);
        // The copy served back by the download proxy must equal, byte for byte, the audio relayed
        // to the player.
        assertArrayEquals(audio, Arrays.copyOfRange(cached, cachedText.indexOf("\n\n") + 2, cached.length));
    }

    @Test
    public void oldestCachedTracksAreEvictedAboveTheLimit() throws Exception {
        // The cache limit is a percentage kept in the TEXT preferences. commit() writes it at
        // once, before any file is added.
        settings.getContext().getSharedPreferences("TEXT", Context.MODE_PRIVATE).edit().putInt("cache_limit", 1).commit();
        // 1% of 60 MB free inside + 110 MB outside is 1.7 MB: three 700 KB tracks are too many
        String dir = CacheManager.getCacheDir();
        // Trace of the limit: three files of 700 KB make 2100 KB, above 1.7 MB. Two files make
        // 1400 KB and fit, so exactly one track has to go.
        for (long id = 1; id <= 3; id++) {
            Track track = new Track(id, "t" + id, 1, 1, (int) id, true, null, null);
            settings.saveRecord(track);
            FileOutputStream out = new FileOutputStream(new File(dir, id + ".mp3"));
            out.write(new byte[700 * 1024]);
            out.close();
            // No eviction call follows. The checks below expect that by the next getCacheDir call
            // the first-added track 1 has been removed from disk, from the database flag and from
            // the deque.
            CacheManager.pendingTracks.addLast(track);
        }

        assertEquals(dir, CacheManager.getCacheDir());
        assertFalse(CacheManager.hasTrackFile(1));
        assertTrue(CacheManager.hasTrackFile(2) && CacheManager.hasTrackFile(3));
        assertFalse(((Track) settings.queryRecords(new Track(), "id = 1", null).get(0)).isCached());
        // Track 2 is now the oldest entry left, at the head of pendingTracks.
        assertEquals(2, CacheManager.pendingTracks.getFirst().getId());
    }

    @Test
    public void requestForAnUnregisteredTrackLeavesTheProxyServing() throws Exception {
        TestApp.login();
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        Track track = new Track(2002, "Bheegi Raat", 1001, 501, 2, false, null, "2002");
        settings.saveRecord(track);
        int port = GlobalApplicationData.getPlayerService().getPort();
        String path = "/" + track.getStreamUrl2() + "?2002";

        // not registered: nothing to relay, the connection is closed
        Socket socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(10000);
        socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        // An empty read means the proxy closed the connection without sending a single byte.
        assertEquals(0, read(socket.getInputStream()).length);

        GlobalApplicationData.getPlayerService().registerTrack(track);
        // The same port still answers once the track is registered, so the refused request did not
        // stop the proxy.
        assertTrue(new String(get(port, path), StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1 200"));
    }

    /** Free space inside and total (95% free) outside, in bytes. */
    private static void storage(long dataFree, long externalTotal) {
        // The registered stats are block count, free blocks and available blocks, in 4096-byte
        // blocks. Example: 60 MB gives 15360 free blocks out of 30720. 110 MB gives 28160 blocks,
        // and 95% of that is 26752 free.
        int block = 4096;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (dataFree * 2 / block),
                (int) (dataFree / block), (int) (dataFree / block));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (externalTotal / block),
                (int) (externalTotal * 95 / 100 / block), (int) (externalTotal * 95 / 100 / block));
    }

    /** One request to a local proxy, as the MediaPlayer sends it; the whole reply. */
    private static byte[] get(int port, String path) throws Exception {
        // The request has no headers, only the blank line that ends it. The reply is read until
        // the proxy closes the socket.
        Socket socket = new Socket("127.0.0.1", port);
        socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        return read(socket.getInputStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // This loop returns only at end of stream, so it blocks until the peer closes the
        // connection or the socket timeout fires.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Closing a socket's input stream also closes the socket.
        in.close();
        return out.toByteArray();
    }
}
