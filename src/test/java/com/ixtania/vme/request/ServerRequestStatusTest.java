/*
 * Checks how a request reacts to each reply status, using a local HTTP server whose answers the
 * test queues in advance. Setup builds a fresh Core without the stub server and points
 * ServerConfig at the local server. Each incoming request, whatever its path, takes the next
 * queued body in order. The status-4 cases run inside await, so the request's dialog can be found
 * among the started activities and answered with its Cancel or Retry event before the reply event
 * is checked.
 */
package com.ixtania.vme.request;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtania.vme.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;

/**
 * ServerRequest's status rules, with a server that answers chosen statuses: 2 and 3 report null; 4 shows the
 * server's message, and the dialog's Cancel reports null while Retry sends the request again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestStatusTest {

    private HttpServer http;
    private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<String>();

    @Before
    public void setUp() throws Exception {
        TestApp.newCore();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL, so no fixed port is needed.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Each request consumes exactly one queued body, so a test must queue one reply for
            // every request it expects to be sent.
            byte[] body = replies.remove().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
        ServerConfig.setServerUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/vme/");
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges, so that the next test binds its own
        // server.
        http.stop(0);
    }

    @Test
    public void failureStatusesReportNull() throws Exception {
        for (String status : new String[] { "2", "3" }) {
            replies.add("{\"status\":" + status + ",\"message\":\"No data\"}");
            assertNull(await(13, 101, () -> new GetAllPlan(1).send()));
        }
    }

    @Test
    public void unlistedStatusReportsNull() throws Exception {
        replies.add("{\"status\":5,\"message\":\"No data\"}");
        assertNull(await(13, 101, () -> new GetAllPlan(1).send()));
    }

    @Test
    public void status4ShowsMessageThenCancelOrRetry() throws Exception {
        replies.add("{\"status\":4,\"message\":\"Service busy\"}");
        assertNull(await(13, 101, () -> {
            new GetAllPlan(1).send();
            Intent dialog = waitForDialog();
            assertEquals("Service busy", dialog.getStringExtra("dialogMessage"));
            EventHub.getInstance().getNotifier(18).dispatchEvent(152, null);   // Cancel
        }));

        replies.add("{\"status\":4,\"message\":\"Service busy\"}");
        // Two bodies are queued: the first answers the send with status 4, and the second answers
        // the resend that Retry triggers.
        replies.add("{\"status\":0,\"message\":\"OK\",\"response\":{}}");
        Vector plans = (Vector) await(13, 101, () -> {
            new GetAllPlan(1).send();
            waitForDialog();
            EventHub.getInstance().getNotifier(18).dispatchEvent(151, null);   // Retry
        });
        assertNotNull(plans);
        assertEquals("1", plans.elementAt(0));
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), for an activity start recorded by
     * Robolectric, and fails the test if none appears.
     */
    private static Intent waitForDialog() {
        try {
            for (int i = 0; i < 500; i++) {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    Thread.sleep(300);   // the request takes hold of its dialog when the constructor returns
                    return started;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no dialog");
    }
}
