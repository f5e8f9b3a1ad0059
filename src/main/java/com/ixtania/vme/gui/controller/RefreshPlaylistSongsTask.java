/*
 * Runs querySelectedSongs in the background and merges the found tracks into the controller's
 * selectedSongs on the UI thread. They are appended when the list exists and become the list
 * otherwise. The drawer search text is cleared afterwards, even when the result is null.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class RefreshPlaylistSongsTask
extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
    final EditPlaylistController controller;

    RefreshPlaylistSongsTask(EditPlaylistController editPlaylistController) {
        this.controller = editPlaylistController;
    }

    protected ArrayList<InventoryItem> doInBackground(Void ... arrvoid) {
        return this.controller.querySelectedSongs();
    }

    protected void onPostExecute(ArrayList<InventoryItem> arrayList) {
        if (arrayList != null) {
            if (this.controller.selectedSongs != null) {
                for (int i = 0; i < arrayList.size(); ++i) {
                    this.controller.selectedSongs.add(arrayList.get(i));
                }
            } else {
                this.controller.selectedSongs = arrayList;
            }
        }
        this.controller.activity.clearDrawerSearchText();
    }
}
