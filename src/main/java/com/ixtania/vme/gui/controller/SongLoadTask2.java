/*
 * Second chained task: loads the owner's album songs in the background, then on the UI thread
 * stores them in owner.songList and starts UrlLoadTask.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class SongLoadTask2 extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
    final AddMySongsController owner;

    SongLoadTask2(AddMySongsController owner) {
        this.owner = owner;
    }

    @Override
    protected ArrayList<InventoryItem> doInBackground(Void... params) {
        return owner.loadAlbumSongs();
    }

    @Override
    protected void onPostExecute(ArrayList<InventoryItem> result) {
        super.onPostExecute(result);
        // The result is stored even when it is null.
        owner.songList = result;
        new UrlLoadTask(owner).execute();
    }
}
