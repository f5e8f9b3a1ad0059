/*
 * Serves a track from the local cache instead of the network, reusing the proxy's accept loop and
 * request parsing. serveRequest ignores the parsed request and uses only the track: it opens the
 * track's file through cacheStorage, writes a fixed 200 response header whose Content-Length is
 * the file's size, then streams the file through StreamCipher.decrypt to the client socket.
 */
package com.elveto.playanywhere.connection;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.StreamCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.apache.http.HttpRequest;

public class CachedRequestHandler extends ProxyServer {
    private static final String TAG2 = CachedRequestHandler.class.getName();

    public CachedRequestHandler(CacheManager cacheStorage, DatabaseManager cacheIndex) throws IOException {
        super(cacheStorage, cacheIndex);
    }

    /**
     * Any exception, including a track with no file or a null track, is caught and logged rather
     * than thrown to handleConnection, and the finally block closes the client socket in every
     * case.
     */
    @Override
    protected void serveRequest(HttpRequest request, Socket client, Track requestedTrack) throws IOException {
        Logger.debug(TAG2, "processing");
        StreamCipher cipherSrc = new StreamCipher();
        Logger.debug(TAG2, "Reading...");
        try {
            File cacheFile = new File(cacheStorage.getTrackPath(requestedTrack.getId()));
            InputStream stream = new FileInputStream(cacheFile);
            try {
                // Content-Length is the stored file's size, which matches the bytes sent because
                // each chunk is decrypted and written with the same length it was read with.
                String serverHeader =
                        "HTTP/1.1 200 OK" + '\n' + "Keep-Alive: timeout=15, max=100" + '\n' + "Connection: Keep-Alive" + '\n' + "Content-Type: audio/mpeg" + '\n'
                                + "Content-Length: " + cacheFile.length()
                                + '\n' + '\n';
                final byte[] bufferHeader = serverHeader.getBytes();
                final int msgHeaderSize = bufferHeader.length;
                client.getOutputStream().write(
                        bufferHeader,
                        0,
                        msgHeaderSize);
                // At most 512000 bytes are read per call, so a 3,000,000-byte file takes at least
                // six reads: five full ones and 440000 bytes left over.
                byte cipherBuffer[] = new byte[512000];

                int bytesTotal = 0;
                // Clearing running stops the copy early, so the client can receive fewer bytes
                // than the header announced.
                while (running) {
                    int read = stream.read(cipherBuffer, 0, cipherBuffer.length);
                    if (read == -1) {
                        break;
                    }
                    cipherSrc.decrypt(cipherBuffer, 0, read);
                    client.getOutputStream().write(cipherBuffer, 0, read);
                    bytesTotal += read;
                    Logger.debug(TAG2, "Written..." + bytesTotal);
                }
            }
            finally {
                try {
                    stream.close();
                }
                catch (Throwable ignored) {
                }
            }
        }
        catch (Exception e) {
            Logger.error("",
                    e.getMessage() + e);
        }
        finally {
            client.close();
        }

    }
}
