/*
 * Loads the playlist record for EditPlaylistController off the UI thread. It stores the record on
 * the controller in onPostExecute and only then starts TrackLoadTask, so playlistEntries is set
 * before track loading begins.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class LoadPlaylistSongsTask
extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
    final EditPlaylistController controller;

    LoadPlaylistSongsTask(EditPlaylistController editPlaylistController) {
        this.controller = editPlaylistController;
    }

    protected ArrayList<InventoryItem> doInBackground(Void ... arrvoid) {
        return this.controller.queryPlaylist();
    }

    protected void onPostExecute(ArrayList<InventoryItem> arrayList) {
        super.onPostExecute(arrayList);
        this.controller.playlistEntries = arrayList;
        new com.ixtania.vme.gui.controller.TrackLoadTask(this.controller).execute(new Void[0]);
    }
}
