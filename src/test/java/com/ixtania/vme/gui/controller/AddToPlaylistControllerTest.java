/*
 * Tests adding an album song to a playlist through the song row's menu and the playlist dialogs,
 * against a stub CM server. Each test opens home's first album with albumSongs. addFirstSong then
 * presses the row's add button, fills in the name in the dialog of the given type and confirms.
 * Outcomes are read from the latest toast and from the Playlist records in the app's settings
 * store. Type 2 is the dialog when no playlist exists yet and type 3 the one used after that.
 * tearDown starts a new process so that no playlists carry over to the next test.
 */
package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEAlbumBaseActivity;
import com.ixtania.vme.gui.VMENewHomeBaseActivity;
import com.ixtania.vme.gui.dialog.CustomDialogBox;

import stubserver.StubServer;

/**
 * "Add to playlist" from an album's song row menu: the song is owned first (CM), then a new playlist is created
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        // JUnit rules wrap @Before, so the stub server is already in place when services and
        // start-up run.
        TestApp.services();
        TestApp.startUp();
    }

    @After
    public void tearDown() {
        TestApp.newProcess(); // the next test's playlists in a database of its own
    }

    /**
     * Returns the first shown CustomDialogBox of the given type that is still showing, or null.
     * Dismissed dialogs stay in getShownDialogs, which is why isShowing is checked.
     */
    private static CustomDialogBox dialog(int type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialogBox && d.isShowing() && ((CustomDialogBox) d).getDialogType() == type) {
                return (CustomDialogBox) d;
            }
        }
        return null;
    }

    /** Home's first album, "Monsoon Nights", with its songs listed. */
    private static ListView albumSongs() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        ListView songs = album.findViewById(R.id.lv_album_songs_list);
        // The wait needs laid-out child rows, not only an adapter with three songs, because
        // addFirstSong reads the first row's view.
        TestApp.until(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3 && songs.getChildCount() > 0);
        return songs;
    }

    /** The first song row's menu, its "add to playlist", then in the dialog of the given type the name and OK. */
    private static void addFirstSong(ListView songs, int dialogType, String name) throws Exception {
        View row = songs.getChildAt(0);
        View add = row.findViewById(R.id.iv_album_detail_add_to_np);
        // The menu icon is clicked only while the add button is hidden, so a second call on the
        // same list leaves an already open menu as it is.
        if (!add.isShown()) {
            row.findViewById(R.id.iv_menu_icon).performClick(); // the row's menu slides in
        }
        assertTrue(add.isShown());
        add.performClick();
        // The dialog appears asynchronously, so it is polled for before its fields are used.
        TestApp.until(() -> dialog(dialogType) != null);
        CustomDialogBox box = dialog(dialogType);
        ((EditText) box.findViewById(R.id.et_playlist_name)).setText(name);
        box.findViewById(R.id.ll_btn_ok).performClick();
    }

    private static ArrayList<InventoryItem> playlists() {
        // "name" is passed as the last argument. The tests rely on the resulting order, with
        // "Evening" returned before "Rainy".
        return GlobalApplicationData.getSettings().queryRecords(new Playlist(), null, "name");
    }

    private static int playlistCount() {
        // A null result counts as zero playlists. Note that playlists() is queried twice here.
        return playlists() == null ? 0 : playlists().size();
    }

    @Test
    public void songGoesIntoANewPlaylist() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        addFirstSong(albumSongs(), 2, "Rainy"); // no playlist yet: "create playlist"
        TestApp.until(() -> TestApp.toast().equals("Song added to playlist"));

        ArrayList<InventoryItem> lists = playlists();
        assertEquals(1, lists.size());
        Playlist rainy = (Playlist) lists.get(0);
        assertEquals("Rainy", rainy.getName());
        // trim allows padding around the track list, which must hold exactly the one song id,
        // 2001.
        assertEquals("2001", rainy.getTracklist().trim());
    }

    @Test
    public void unpaidAddFailsAndALaterCreateMakesOnePlaylist() throws Exception {
        ListView songs = albumSongs();
        addFirstSong(songs, 2, "Rainy"); // no plan: the server refuses the ownership
        TestApp.until(() -> TestApp.toast().equals("Saving the playlist failed"));
        // The refused ownership must leave no playlist behind.
        assertEquals(0, playlistCount());

        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        addFirstSong(songs, 2, "Rainy");
        TestApp.until(() -> TestApp.toast().equals("Song added to playlist"));
        // A false result after 3 seconds shows that no second playlist turns up late, for example
        // from the earlier refused attempt.
        assertFalse(TestApp.idleUntil(() -> playlistCount() > 1, 3000));
        assertEquals(1, playlistCount());
    }

    @Test
    public void aDuplicateNameIsRefusedAndLeavesNothingBehind() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        ListView songs = albumSongs();
        addFirstSong(songs, 2, "Rainy");
        TestApp.until(() -> TestApp.toast().equals("Song added to playlist"));
        // The test expects lower-case "rainy" to be refused as the same name as "Rainy".
        addFirstSong(songs, 3, "rainy"); // "add to playlist" with a new name that exists
        TestApp.until(() -> TestApp.toast().equals("Playlist already exists"));

        addFirstSong(songs, 3, "Evening");
        // "Evening" creates the second playlist. Waiting for two and then seeing no third shows
        // that the refused "rainy" left nothing queued.
        TestApp.until(() -> playlistCount() == 2);
        assertFalse(TestApp.idleUntil(() -> playlistCount() > 2, 3000));
        assertEquals("Evening", ((Playlist) playlists().get(0)).getName());
        assertEquals("Rainy", ((Playlist) playlists().get(1)).getName());
    }

    @Test
    public void aDuplicateNameWithATrailingSpaceIsRefused() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        ListView songs = albumSongs();
        addFirstSong(songs, 2, "Rainy");
        TestApp.until(() -> TestApp.toast().equals("Song added to playlist"));
        // A trailing space must count as the same name too, and the count must stay at one.
        addFirstSong(songs, 3, "Rainy ");
        TestApp.until(() -> TestApp.toast().equals("Playlist already exists"));
        assertEquals(1, playlistCount());
    }
}
