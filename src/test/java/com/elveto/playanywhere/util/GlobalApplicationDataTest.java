/*
 * With GlobalApplicationData as Robolectric's application, checks that once the app is created its
 * static getters return each SDK part. It also checks that both local proxies accept a TCP
 * connection on 127.0.0.1.
 */
package com.elveto.playanywhere.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Once created, the Application holds the SDK parts nothing else creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationData.class)
public class GlobalApplicationDataTest {

    @Test
    public void applicationHoldsItsParts() throws Exception {
        assertNotNull(GlobalApplicationData.getSettings());
        assertNotNull(GlobalApplicationData.getMusicManager());
        assertNotNull(GlobalApplicationData.getMediaLibrary());
        assertNotNull(GlobalApplicationData.getMediaScanner());
        assertNotNull(GlobalApplicationData.getScanResults());
        assertNotNull(GlobalApplicationData.getPlayerService());
        assertNotNull(GlobalApplicationData.getDownloadService());

        // both local proxies listen on 127.0.0.1
        for (int port : new int[] { GlobalApplicationData.getPlayerService().getPort(),
                GlobalApplicationData.getDownloadService().getPort() }) {
            // A port above zero shows the proxy bound a listening socket.
            assertTrue(port > 0);
            // A plain connect is enough here. Nothing is sent; the test only checks that the proxy
            // accepts.
            Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port);
            assertTrue(socket.isConnected());
            socket.close();
        }
    }
}
