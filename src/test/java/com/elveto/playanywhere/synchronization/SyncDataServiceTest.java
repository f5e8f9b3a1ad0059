/*
 * Drives inventory sync by calling SyncDataService.onHandleIntent directly. It runs against the
 * stub and against a one-reply server that returns a delta of Add, Mod and Del rows or a 503. It
 * also covers server command 10004, which starts a sync when online and otherwise sets
 * GlobalApplicationData.syncPending until a connectivity broadcast. answerEverything repoints the
 * CM host at that fixed server, and tearDown stops the server and clears the static flag so
 * neither leaks into the next test. broadcasts() strips the package prefix so action lists compare
 * briefly.
 */
package com.elveto.playanywhere.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Rating;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.TestApp;

/** Job D: inventory sync through SyncDataService/SyncManager, its 503 stop, and server command 10004. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCmSettings();

    /**
     * This is set only by answerEverything, and stays null in tests that talk to the stub.
     */
    private HttpServer fixed;
    private DatabaseManager settings;
    private Application app;

    @Before
    public void setUp() throws Exception {
        settings = GlobalApplicationData.getSettings();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // syncPending is static and outlives the test, so it is reset here whatever the test left
        // behind.
        GlobalApplicationData.syncPending = false;
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void syncPullsServerChangesIntoTheInventory() {
        TestApp.login();
        // Rating track 2001 on the stub gives the sync one server change to pull. The code comes
        // back from the parsed JSON as a Long.
        assertEquals(200L, ((Map) settings.updateRating(2001, "track", "4", null)).get("code"));

        sync();

        // A sync sends exactly these two broadcasts, in this order.
        assertEquals(List.of("start_syncing_data", "done_syncing_data"), broadcasts());
        // queryRecords returns null when no row matches, so a non-null result means the rating row
        // arrived.
        assertNotNull(settings.queryRecords(new Rating(), "media_id = 2001", null));
        // The consumer revision is taken from the server reply; one change on the stub leaves it
        // at 1.
        assertEquals(1, settings.getConsumerClientRevision());
    }

    @Test
    public void deltaRowsAreAddedChangedAndDeleted() throws Exception {
        settings.saveRecord(new Track(10, "gone", 1, 1, 1, true, null, null));
        settings.saveRecord(new Track(2001, "Barish", 1001, 501, 1, true, null, "2001"));
        settings.saveRecord(new Playlist(7, "Old", "10"));
        // The reply marks tracks 10 deleted and 2001 modified, adds vme track 3001, and re-adds
        // playlist 7 under a new name. Its consumer revision is 5 and it is complete.
        answerEverything("{\"code\":200,\"data\":{\"consumer_revision\":5,\"household_revision\":5,\"complete\":true,"
                + "\"data\":{\"tracks\":[{\"action\":\"Del\",\"id\":10},{\"action\":\"Mod\",\"id\":2001,"
                + "\"name\":\"Barish Ki Dhun\",\"album_id\":1001,\"artist_id\":501,\"track_number\":1}],"
                + "\"vme_tracks\":[{\"action\":\"Add\",\"id\":3001,\"name\":\"Vme Song\",\"album_id\":1,"
                + "\"artist_id\":1,\"track_number\":2}],"
                + "\"playlists\":[{\"action\":\"Add\",\"id\":7,\"name\":\"Renamed\",\"tracklist\":\"2001\"}]}}}");

        sync();

        // The deleted row is gone, so the query matches nothing and returns null.
        assertNull(settings.queryRecords(new Track(), "id = 10", null));
        Track kept = (Track) settings.queryRecords(new Track(), "id = 2001", null).get(0);
        assertEquals("Barish Ki Dhun", kept.getName());
        assertTrue(kept.isCached()); // a changed row keeps its local cache state
        Track vme = new Track();
        // A Track with source 1 is the query template for rows that came in under vme_tracks.
        vme.setSource(1);
        assertEquals("Vme Song", settings.queryRecords(vme, "id = 3001", null).get(0).getName());
        // An Add for an id that already exists replaces the old row's name.
        assertEquals("Renamed", settings.queryRecords(new Playlist(), "id = 7", null).get(0).getName());
        assertEquals(5, settings.getConsumerClientRevision());
    }

    @Test
    public void busyServerEndsTheSyncAndKeepsTheRevision() throws Exception {
        // Every call gets a 503, whose reply carries revision 7 and is marked incomplete.
        AtomicInteger calls = answerEverything("{\"code\":503,\"data\":{\"consumer_revision\":7,\"complete\":false}}");
        settings.setConsumerClientRevision(3);

        sync();

        // A single call shows the sync stopped at the first 503 instead of asking again.
        assertEquals(1, calls.get());
        // The revision is still 3, not the 7 sent with the 503.
        assertEquals(3, settings.getConsumerClientRevision());
        // Even a stopped sync still broadcasts its start and its done.
        assertEquals(List.of("start_syncing_data", "done_syncing_data"), broadcasts());
    }

    @Test
    public void resyncCommandOfAnyReplyStartsTheSync() throws Exception {
        // The reply's data is a time string for readTime, and it carries command code 10004 as a
        // string.
        answerEverything("{\"code\":200,\"data\":\"2026-01-01T00:00:00\",\"server_commands\":[{\"code\":\"10004\"}]}");
        // readTime is an ordinary CM call. The test checks that a command in any reply starts
        // ServerCommandsService.
        settings.readTime();

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(ServerCommandsService.class.getName(), command.getComponent().getClassName());
        // The code arrives in the service intent as an int extra.
        assertEquals(10004, command.getIntExtra("key_server_command_code", 0));

        // online: the sync starts now; offline: it is flagged for later
        ServerCommandsService service = Robolectric.setupService(ServerCommandsService.class);
        service.onHandleIntent(command);
        assertEquals(SyncDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.onHandleIntent(command);
        assertTrue(GlobalApplicationData.syncPending);
    }

    @Test
    public void pendingResyncStartsTheSyncWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept here so it can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent command = new Intent(app, ServerCommandsService.class).putExtra("key_server_command_code", 10004);
        Robolectric.setupService(ServerCommandsService.class).onHandleIntent(command);
        // While offline, handling the command starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // the system's broadcasts as the network comes back: the sync starts once
        shadowOf(cm).setActiveNetworkInfo(online);
        // Two identical broadcasts are sent, and the checks below expect only one SyncDataService
        // start between them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds, so this just runs the main looper for 500 ms to deliver both
        // broadcasts.
        TestApp.idleUntil(() -> false, 500);
        assertEquals(SyncDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // Starting the sync clears the pending flag.
        assertFalse(GlobalApplicationData.syncPending);
    }

    private void sync() {
        // setupService only creates the service. onHandleIntent then runs the whole sync on the
        // test thread before returning.
        SyncDataService service = Robolectric.setupService(SyncDataService.class);
        service.onHandleIntent(new Intent(app, SyncDataService.class));
    }

    private AtomicInteger answerEverything(String reply) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // replyAlways also points the settings host at the new server. calls counts every request
        // it answers.
        fixed = TestApp.replyAlways(reply, calls);
        return calls;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The shared action prefix is removed, so for example the done-syncing action compares
            // as done_syncing_data.
            actions.add(i.getAction().replace("com.elveto.playanywhere.intent.action.", ""));
        }
        return actions;
    }
}
