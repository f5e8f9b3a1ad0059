package com.ixtania.vme.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.model.MediaItem;

import stubserver.StubServer;

/** "Add to playlist" on a catalogue song: the song is owned first (CM), then a new playlist is created with it. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistControllerTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        TestApp.startUp();
    }

    private static CustomDialogBox dialog(int type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialogBox && d.isShowing() && ((CustomDialogBox) d).getDialogType() == type) {
                return (CustomDialogBox) d;
            }
        }
        return null;
    }

    @Test
    public void songGoesIntoANewPlaylist() throws Exception {
        Activity songs = Robolectric.buildActivity(Activity.class).setup().get();
        new AddToPlaylistController(songs).addSongToPlaylist(new MediaItem(2001L, "Barish Ki Dhun"));
        assertTrue(TestApp.idleUntil(() -> dialog(2) != null, 20000)); // no playlist yet: "create playlist"
        CustomDialogBox create = dialog(2);
        ((EditText) create.findViewById(R.id.et_playlist_name)).setText("Rainy");
        create.findViewById(R.id.ll_btn_ok).performClick();
        assertTrue(TestApp.idleUntil(() -> TestApp.toast().equals("Song added to playlist"), 20000));

        ArrayList<InventoryItem> lists = GlobalApplicationData.getSettings().queryRecords(new Playlist(), null, "name");
        assertEquals(1, lists.size());
        Playlist rainy = (Playlist) lists.get(0);
        assertEquals("Rainy", rainy.getName());
        assertEquals("2001", rainy.getTracklist().trim());
    }
}
