/*
 * Backs the edit-playlist activity. The constructor starts LoadPlaylistSongsTask, which looks up
 * the playlist by playlistId off the UI thread, stores the result in playlistEntries and then
 * starts TrackLoadTask. setSongFilter takes space-separated track ids and starts
 * RefreshPlaylistSongsTask, which queries those tracks and merges them into selectedSongs. The
 * done button joins the selected track ids, sends an "Update" PlaylistOperation for the first
 * playlist entry and hands the id string to the activity's web view. Other buttons carry an
 * Object[] tag of row position and action.
 */
package com.ixtania.vme.gui.controller;

import android.view.View;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.PlaylistOperation;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.VMEEditMyPlaylistActivity;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class EditPlaylistController implements View.OnClickListener, EventListener {
    ArrayList<InventoryItem> availableSongs = null;
    /**
     * Null until a refresh task supplies tracks; removeSong and saveSongs work on this list.
     */
    ArrayList<InventoryItem> selectedSongs = null;
    private long playlistId;
    /**
     * Space-separated track ids; the empty default turns into "id IN ()" in querySelectedSongs.
     */
    private String songIdFilter = "";
    /**
     * Filled by LoadPlaylistSongsTask; element 0 is treated as the playlist being edited.
     */
    ArrayList<InventoryItem> playlistEntries = null;
    VMEEditMyPlaylistActivity activity;
    private String songIdsText;

    public EditPlaylistController(VMEEditMyPlaylistActivity activity) {
        this.activity = activity;

        new LoadPlaylistSongsTask(this).execute();
    }

    /**
     * Removes by position, taken from the row tag, then clears the drawer search text.
     */
    private void removeSong(int index) {
        LogHub.logInfo("Test", "test");
        selectedSongs.remove(index);
        activity.clearDrawerSearchText();
    }

    /**
     * Tracks with ids 5, 9 and 12 give "5 9 12", because a space is appended after every id except
     * the last; a null or empty list gives "".
     */
    private void saveSongs() {
        String songIds = "";
        if (selectedSongs != null) {
            for (int i = 0; i < selectedSongs.size(); i++) {
                // Each selected item is cast to Track, so the list must hold only Track records.
                Track track = (Track) selectedSongs.get(i);
                songIds += track.getId();
                if (i < selectedSongs.size() - 1) {
                    songIds += " ";
                }
            }
        }

        songIdsText = songIds;

        // The update is sent only once playlistEntries has loaded, and then needs at least one
        // entry; songIdsText is set either way.
        if (playlistEntries != null) {
            Playlist playList = (Playlist) playlistEntries.get(0);
            PlaylistOperation playlistOp = new PlaylistOperation(playList.getId(), playList.getName(), songIds, "Update");
            playlistOp.execute();
        }
    }

    @Override
    public int onEvent(int eventType, Object object) {
        // Returns 0 for every event without acting on it.
        return 0;
    }

    public ArrayList<InventoryItem> getSelectedSongs() {
        return selectedSongs;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setSongFilter(String songFilter) {
        this.songIdFilter = songFilter;
        // Each call starts a new refresh task, whose results are added to selectedSongs rather
        // than replacing them.
        new RefreshPlaylistSongsTask(this).execute();
    }

    /**
     * Turns space-separated ids into a comma list for SQL: "12  7 " becomes "12, 7", since empty
     * tokens from repeated spaces are skipped. parseLong throws on anything that is not a number,
     * so only numeric ids reach the query text.
     */
    private static String toIdList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String token : ids.split(" ")) {
            String value = token.trim();
            if (value.length() == 0) {
                continue;
            }
            if (list.length() > 0) {
                list.append(", ");
            }
            list.append(Long.parseLong(value));
        }
        return list.toString();
    }

    public ArrayList<InventoryItem> queryPlaylist() {
        ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();
        try {
            // playlistId is read when the background task runs; on any failure the method returns
            // an empty list.
            result = GlobalApplicationData.getSettings().queryRecords(new Playlist(), "id = " + playlistId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<InventoryItem> querySongs() {
        ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();
        try {
            result = GlobalApplicationData.getSettings().queryRecords(new Track(),
                    "id IN (" + toIdList(((Playlist) playlistEntries.get(0)).getTracklist()) + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public ArrayList<InventoryItem> querySelectedSongs() {
        ArrayList<InventoryItem> result = new ArrayList<InventoryItem>();
        try {
            DatabaseManager database = GlobalApplicationData.getSettings();
            Track track = new Track();
            Playlist playlist = (Playlist) playlistEntries.get(0);
            // Ids come from the filter set by setSongFilter, not from the playlist.
            result = database.queryRecords(track,
                    "id IN (" + toIdList(this.songIdFilter) + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                activity.openWebView(null);
                break;
            case R.id.btn_done:
                saveSongs();
                activity.openWebView(songIdsText);
                break;

            case R.id.btn_add_my_songs:
                activity.initSlidingPanel();
                break;

            default:
                // Any other view must carry an Object[] tag of {position, action}. Action 11
                // toggles the edit image on the button's parent's parent, and 12 removes the song
                // at that position.
                Object[] tag = (Object[]) v.getTag();
                View parent = (View) v.getParent();
                Object parentTag = parent.getTag();
                int tagValue = (Integer) tag[0];
                switch ((Integer) tag[1]) {
                    case 11:
                        
                        activity.toggleEditImage((View) v.getParent().getParent());
                        break;
                    case 12:
                        removeSong(tagValue);
                        break;
                    default:
                        break;
                }
                break;
        }

    }
}
