/*
 * Runs a loopback HTTP proxy that relays a track from its upstream URL to a local player and, on
 * the way, can store an encrypted copy in the cache. The request path carries the upstream URL and
 * its query carries the id of a Track that must first be handed to registerTrack. handleConnection
 * looks that id up, removes it, and passes the request to serveRequest, which subclasses may
 * replace. run() handles one connection at a time on the calling thread, and pendingTracks is
 * guarded by this object's monitor.
 */
package com.elveto.playanywhere.connection;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.scan.MediaIdLookup;
import com.elveto.playanywhere.synchronization.TrackSyncListener;
import com.elveto.playanywhere.util.StreamCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

public class ProxyServer implements Runnable {
    private static final String TAG = ProxyServer.class.getName();
    /**
     * Static, so every instance reports to the cacheStorage of whichever ProxyServer was
     * constructed last.
     */
    private static TrackSyncListener syncManager;

    protected CacheManager cacheStorage;
    protected DatabaseManager cacheIndex;
    public int port;
    private ServerSocket serverSocket;
    /**
     * Tracks registered but not yet requested, keyed by track id; each entry is removed on its
     * first matching request, so one registration serves one request.
     */
    private Map<Long, Track> pendingTracks = new HashMap<Long, Track>();
    protected boolean running = true;

    /**
     * Listens on a free port of 127.0.0.1; run() serves the connections. Tracks cached while
     * relaying are stored in cacheStorage's directories and recorded in cacheIndex.
     */
    public ProxyServer(CacheManager cacheStorage, DatabaseManager cacheIndex) throws IOException {
        this.cacheStorage = cacheStorage;
        this.cacheIndex = cacheIndex;
        syncManager = cacheStorage;
        // Backlog of 50 pending connections; the port chosen by the system is read back into port.
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = serverSocket.getLocalPort();
    }

    public int getPort() {
        return port;
    }

    /**
     * Performs a blocking GET and returns the response with its entity unread, or null after
     * logging a protocol or I/O error.
     */
    protected HttpResponse download(final String url) {

        // use custom connection manager
        final DefaultHttpClient temp = new DefaultHttpClient();
        // Only plain http on port 80 is registered, and the connection manager is built with this
        // proxy instance.
        final SchemeRegistry registry = new SchemeRegistry();
        final Scheme mMediaScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        registry.register(mMediaScheme);
        final ConnectionManager mgr = new ConnectionManager(this, temp.getParams(), registry);
        org.apache.http.client.HttpClient client = new DefaultHttpClient(mgr, temp.getParams());

        HttpGet method = new HttpGet(url);
        HttpResponse returner = null;
        try {
            Logger.debug(TAG, "starting download");
            returner = client.execute(method);
            Logger.debug(TAG, "downloaded");
        } catch (ClientProtocolException e) {
            Logger.error(TAG,
                    "Error downloading: " + e);
        } catch (IOException e) {
            Logger.error(TAG,
                    "Error downloading: " + e);
        }

        return returner;

    }

    /**
     * Must be called before the player requests a URL ending in ?<id>; registering the same id
     * again replaces the earlier track.
     */
    public synchronized void registerTrack(final Track track) {
        pendingTracks.put(
                track.getId(), track);
    }

    protected void handleConnection(Socket socket) {
        String request = null;
        try {
            InputStream is = socket.getInputStream();
            // Only the first request line is read; headers and any body are left unread.
            request = new BufferedReader(new InputStreamReader(is), 8192).readLine();
        }
        catch (IOException e) {
            Logger.error(TAG,
                    "Error parsing request: " + e);
            return;
        }

        if (request == null) {
            Logger.info(TAG,
                    "Proxy client closed connection without a request.");
            return;
        }
        StringTokenizer st = new StringTokenizer(
                request);
        // A request line needs at least a method and a target, e.g. "GET /path?42 HTTP/1.1" gives
        // method "GET" and uri "/path?42".
        if (st.countTokens() < 2) {
            Logger.info(TAG,
                    "Malformed proxy request: " + request);
            return;
        }
        String method = st.nextToken();
        String uri = st.nextToken();

        //extract track from uri
        Track requestedTrack = null;
        // Everything after the last '?' is the track id: "/path?42" gives id "42" and uri "/path".
        // Without '?' the track stays null.
        final int positionSession = uri.lastIndexOf("?");
        if (positionSession >= 0) {
            String trackId = uri.substring(positionSession + 1);
            try {
                synchronized (this) {
                    // A non-numeric id ends the connection without a response; an unknown numeric
                    // id leaves requestedTrack null, which the base serveRequest treats as nothing
                    // to serve.
                    requestedTrack = pendingTracks.get(Long.parseLong(trackId));
                }
            }
            catch (NumberFormatException e) {
                Logger.error(TAG,
                        "Invalid track id: " + trackId);
                return;
            }
            if (requestedTrack != null) {
                synchronized (this) {
                    pendingTracks.remove(requestedTrack.getId());
                }
            }
            uri = uri.substring(
                    0, positionSession);
        }
        Logger.debug(TAG,
                uri);
        BasicHttpRequest msg = null;
        // The leading character, normally '/', is dropped so the rest is the upstream URL: "/path"
        // becomes "path". An empty uri leaves msg null.
        if (uri.length() > 0) {
            String completed = "";
            completed += uri.substring(
                    1);
            Logger.debug(TAG,
                    completed);
            msg = new BasicHttpRequest(
                    method, completed);
        }
        try {
            serveRequest(msg, socket, requestedTrack);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a request and a registered track; otherwise, or when the download fails, it
     * returns without writing anything, and run() closes the socket.
     */
    protected void serveRequest(HttpRequest msg, Socket client, Track requestedTrack) throws IOException {
        if (msg == null || requestedTrack == null) {
            return;
        }
        Logger.debug(TAG,
                "processing");
        HttpResponse response = download(msg.getRequestLine().getUri());
        if (response == null) {
            return;
        }
        Logger.debug(TAG,
                "downloading...");
        InputStream in = null;
        in = response.getEntity().getContent();
        StatusLine sL = response.getStatusLine();
        // The upstream status line and all headers are copied to the client unchanged, each line
        // ended by '\n', followed by an empty line.
        HttpResponse returner = new BasicHttpResponse(
                sL);

        returner.setHeaders(response.getAllHeaders());
        Logger.debug(TAG,
                "reading headers");
        final StringBuilder clientHeader = new StringBuilder();
        clientHeader.append(returner.getStatusLine() + "\n");

        for (final Header very : returner.getAllHeaders()) {
            clientHeader.append(very.getName() + ": " + very.getValue())
                    .append('\n');
        }
        clientHeader.append('\n');
        Logger.debug(TAG,
                "headers done");

        boolean isCached = false;

        // Any of these means no cache file is written: a cached track whose file exists, a
        // non-empty media id lookup, a cache write already in progress for the track, or a track
        // flagged not to be cached.
        if (requestedTrack.isCached() && CacheManager.hasTrackFile(requestedTrack.getId())) {
            isCached = true;
        }
        else if (!MediaIdLookup.findMediaId(String.valueOf(requestedTrack.getId()))
                .equals("")) {
            isCached = true;
        }
        else if (cacheStorage.isTrackCaching(requestedTrack)) {
            isCached = true;
        }
        else if (requestedTrack.isDoNotCache()) {
            isCached = true;
        }

        FileOutputStream cache = null;
        StreamCipher cipherDst = null;
        // The file is named after the track id, e.g. 42 gives "42.mp3"; an existing file is
        // overwritten. If it cannot be opened, the upstream stream is closed and the exception
        // goes to handleConnection.
        if (CacheManager.getCacheDir() != null && !isCached) {
            File cacheFile = new File(CacheManager.getCacheDir(), String.valueOf(requestedTrack.getId()) + ".mp3");
            try {
                cache = new FileOutputStream(cacheFile);
            }
            catch (IOException e) {
                in.close();
                throw e;
            }
            cipherDst = new StreamCipher();
        }
        try {
            final byte[] bufferHeader = clientHeader.toString().getBytes();
            Logger.debug(TAG,
                    " Http Header : " + clientHeader.toString());

            // Write the header
            Logger.debug(TAG,
                    "writing to client");
            final int msgHeaderSize = bufferHeader.length;
            client.getOutputStream().write(
                    bufferHeader,
                    0, msgHeaderSize);

            // Transmit the data
            byte buffer[] = new byte[512000];

            if (cache != null) {
                syncManager.onTrackStarted(requestedTrack);
            }
            //Logging
            Logger.debug(TAG, "Track : " + requestedTrack.getName() + " id : " + requestedTrack.getId());
            long speed = 0L;
            long startLoading = new Date().getTime();
            long loadingTime = startLoading;
            long totalDataLength = 0L;
            long countRead = 0L;
            int n;
            while (running) {
                n = in.read(
                        buffer,
                        0,
                        buffer.length);
                if (n == -1) {
                    break;
                }
                totalDataLength += (long) n;
                long nowTime = new Date().getTime();
                long difTime = nowTime - loadingTime;
                if (difTime > 0) {
                    ++countRead;
                    // speed sums each read's bytes per millisecond (integer division), counting
                    // only reads after a gap of at least 1 ms. E.g. three 4000-byte reads 2 ms
                    // apart add 2000 three times, so the log shows 6000 * 1000 / 3 = 2,000,000
                    // bytes per second; abs speed instead divides total bytes by total elapsed
                    // time.
                    speed += n / difTime;
                }
                // The client is written before encrypt is applied to the same buffer, so its bytes
                // are unaffected by encryption.
                client.getOutputStream().write(buffer, 0, n);
                if (cache != null) {
                    cipherDst.encrypt(buffer, 0, n);
                    cache.write(
                            buffer, 0, n);
                }
                loadingTime = new Date().getTime();
            }
            long stopTime = (new Date().getTime()) - startLoading;
            Logger.debug(TAG, "Track : " + requestedTrack.getName() + " id : " + requestedTrack.getId() + " bitrate (bytes per s): " + (countRead > 0 ? (speed * 1000) / countRead : -1) + " total bytes: " + totalDataLength + "; abs speed = " + (stopTime > 0 ? (totalDataLength * 1000) / stopTime : -1));

        }
        catch (Exception e) {
            // On any failure during the relay the listener is told the track failed, streams and
            // socket are closed, and the track is neither marked cached nor indexed.
            Logger.error("",
                    e.getMessage() + e);
            syncManager.onTrackFailed(requestedTrack);
            if (in != null) {
                in.close();
            }
            if (cache != null) {
                cache.close();
            }
            client.close();
            return;
        }
        if (in != null) {
            in.close();
        }
        client.close();
        // set cache info
        if (cache != null) {
            // write to storage
            cache.close();
            Logger.debug(TAG,
                    "setting cache info");
            // The cache file is closed first, so all its bytes are written before the track is
            // marked cached, its record updated, and it is appended to the shared pending list
            // that cacheIndex then saves.
            requestedTrack.setCached(true);
            cacheIndex.updateRecord(
                    requestedTrack);

            CacheManager.pendingTracks.addLast(requestedTrack);
            cacheIndex.saveLinkedList(CacheManager.pendingTracks);

            cacheStorage.markNotCaching(requestedTrack);
            syncManager.onTrackCompleted(requestedTrack);
        }

    }

    @Override
    public void run() {
        Logger.debug(TAG,
                "running");
        while (running) {
            try {
                // Each connection is handled and closed before the next accept, so a long download
                // delays every other request.
                Socket client = serverSocket.accept();
                if (client != null) {
                    Logger.debug(TAG,
                            "client connected");
                    handleConnection(client);
                    client.close();
                }
            }
            catch (final SocketTimeoutException e) {
                // Do nothing
            }
            catch (final IOException e) {
                Logger.error(TAG,
                        "Error connecting to client: " + e);
            }
        }
        Logger.debug(TAG,
                "Proxy interrupted. Shutting down.");
    }
}
