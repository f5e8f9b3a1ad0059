/*
 * First of three chained tasks: updates the owner's album and playlist id texts in the background,
 * then starts SongLoadTask2 once that finishes.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

class InitTask extends AsyncTask<Void, Void, Boolean> {

    final AddMySongsController owner;

    InitTask(AddMySongsController owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        owner.updateAlbumIdsText();
        owner.updatePlaylistIdsText();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        new SongLoadTask2(owner).execute();
    }
}
