/*
 * Runs queryTracks off the UI thread, then on the UI thread stores the result in the adapter, sets
 * up the activity's list, refreshes it and enables the activity's buttons.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class AlbumTracksTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {
    final AlbumDetailAdapter adapter;

    AlbumTracksTask(AlbumDetailAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected ArrayList<InventoryItem> doInBackground(Void... params) {
        return adapter.queryTracks();
    }

    @Override
    protected void onPostExecute(ArrayList<InventoryItem> tracks) {
        super.onPostExecute(tracks);
        // songs is set before notifyDataSetChanged so getCount and getView see the loaded list.
        adapter.songs = tracks;
        adapter.activity.setupListView();
        adapter.notifyDataSetChanged();
        adapter.activity.enableButtons();
    }
}
