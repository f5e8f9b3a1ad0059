/*
 * Tests that two ThumbnailLoaders for one cache file both end with a thumbnail event, where the
 * second starts while the first has written only part of the file. A local HttpServer sends the
 * first 20 bytes of a PNG, then blocks on a latch until the test releases the rest. This lets the
 * test start the second loader at a known point of the download. Events numbered 81 on notifier 10
 * are collected into a list.
 */
package com.ixtania.vme.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.sun.net.httpserver.HttpServer;

/** Grid thumbnails: two loaders of one file while its download is under way (as AlbumGridAdapter makes them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLoaderTest {

    @Test
    public void secondLoaderWaitsForTheDownloadInProgress() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64x64 bitmap compressed to PNG gives real image bytes longer than the 20 sent first,
        // so a part is always left to send.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        CountDownLatch firstPartSent = new CountDownLatch(1);
        CountDownLatch sendRest = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            // The full length is declared up front, so the client keeps reading across the pause
            // instead of ending at 20 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes, 0, 20); // the signature and part of the header
            out.flush();
            firstPartSent.countDown();
            try {
                sendRest.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(bytes, 20, bytes.length - 20);
            out.close();
        });
        server.start();
        // The list is synchronized because listeners may add from other threads while the test
        // thread polls its size.
        List<Object[]> loaded = Collections.synchronizedList(new ArrayList<>());
        EventListener listener = (event, data) -> {
            if (event == 81) {
                loaded.add((Object[]) data);
            }
            return 2;
        };
        EventHub.getInstance().getNotifier(10).addListener(listener, 1000);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
            // Both loaders get 2, 555 and 180, and the test expects them to share this one cache
            // file.
            File cached = new File(GlobalApplicationData.appContext.getCacheDir(), "2_555180.jpg");
            new ThumbnailLoader(2, 555, url, 0, 7, 180).requestBitmap();
            firstPartSent.await();
            // One ten-second deadline covers both polling loops, so a stalled download ends them
            // and the assertions report what arrived.
            long end = System.currentTimeMillis() + 10000;
            // Waiting for at least 20 bytes on disk means the second loader finds a partly written
            // file rather than none.
            while (cached.length() < 20 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            new ThumbnailLoader(2, 555, url, 1, 7, 180).requestBitmap(); // the grid binds the same album again
            sendRest.countDown();
            while (loaded.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // The file must hold every PNG byte.
            assertEquals("cached file length", bytes.length, cached.length());
            assertEquals("thumbnail events", 2, loaded.size());
            assertNotNull(loaded.get(0)[0]);
            assertNotNull(loaded.get(1)[0]);
        } finally {
            // The listener is removed even on failure, so it does not stay on the shared EventHub
            // for later tests.
            EventHub.getInstance().getNotifier(10).removeListener(listener);
            server.stop(0);
        }
    }
}
