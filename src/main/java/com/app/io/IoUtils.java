/*
 * Stream helpers: closing that ignores failures, reading a stream to its end and discarding the
 * bytes, and copying one stream to another while a ProgressPolicy may end the copy early.
 */
package com.app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    /**
     * Any Exception from close is swallowed, including the NullPointerException thrown when
     * closeable is null, so this can run in finally blocks on streams that were never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads and discards every byte with a 32 KB buffer, then closes the stream. An IOException
     * closes it and returns quietly; any other Throwable closes it and is rethrown.
     */
    public static void drain(InputStream input) {
        byte[] buffer = new byte[32768];
        int count;
        do {
            try {
                count = input.read(buffer, 0, 32768);
            } catch (IOException ioe) {
                closeQuietly(input);
                return;
            } catch (Throwable t) {
                closeQuietly(input);
                throw t;
            }
        } while (count != -1);
        closeQuietly(input);
    }

    // Stops when the policy rejects the progress and less than 75% has been copied.
    private static boolean shouldStop(ProgressPolicy listener, int soFar, int total) {
        // Example with total 100: a rejection at soFar 60 gives 60 < 75 and stops, but at soFar 80
        // the copy goes on. When total is 0 or less, any rejection stops.
        return listener != null && !listener.onProgress(soFar, total) && (total <= 0 || ((soFar * 100) / total) < 75);
    }

    /**
     * Returns true after flushing at end of input, false when the policy stops the copy. The total
     * comes from available(), so it is only what can be read without blocking. Neither stream is
     * closed here.
     */
    public static boolean copyWithProgress(InputStream from, OutputStream to, ProgressPolicy listener, int bufferSize) throws IOException {
        int total = from.available();
        byte[] buffer = new byte[bufferSize];
        if (shouldStop(listener, 0, total)) {
            return false;
        }
        int soFar = 0;
        while (true) {
            int count = from.read(buffer, 0, bufferSize);
            if (count == -1) {
                to.flush();
                return true;
            }
            to.write(buffer, 0, count);
            soFar += count;
            if (shouldStop(listener, soFar, total)) {
                return false;
            }
        }
    }
}
