/*
 * Runs the controller's song query off the UI thread, then on the UI thread stores the result and
 * clears the drawer's search text.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;

import java.util.ArrayList;

class TrackLoadTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>>
{
  final EditPlaylistController controller;

  TrackLoadTask(EditPlaylistController controller)
  {
    this.controller = controller;
  }

  @Override
  protected ArrayList<InventoryItem> doInBackground(Void... params)
  {
    return this.controller.querySongs();
  }

  @Override
  protected void onPostExecute(ArrayList<InventoryItem> songs)
  {
    super.onPostExecute(songs);
    this.controller.availableSongs = songs;
    // Both fields now refer to the same list, so changes to its contents show through either
    // field.
    this.controller.selectedSongs = songs;
    this.controller.activity.clearDrawerSearchText();
  }
}
