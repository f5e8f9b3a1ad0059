/*
 * Queries Playlist records sorted by "name" on a background thread for a NowPlayingPlaylistAdapter
 * and assigns the result to the adapter's playlists from that thread. It then gives the list to
 * the adapter's fragment through refresh on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;

  class PlaylistLoadTask
  extends AsyncTask
{
  final NowPlayingPlaylistAdapter owner;
  
  PlaylistLoadTask(NowPlayingPlaylistAdapter adapter)
  {
    owner = adapter;
  }
  
  protected ArrayList<InventoryItem> loadPlaylists(Void... params)
  {
    ArrayList result = new ArrayList();
    try
    {
      // If the query throws, the empty list from above is kept, so the adapter shows zero rows
      // instead of staying null and starting the task again.
      result = GlobalApplicationData.getSettings().queryRecords(new Playlist(), null, "name");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.owner.playlists = result;
    return result;
  }
  
  protected void deliverPlaylists(ArrayList<InventoryItem> items)
  {
    owner.fragment.refresh(items);
  }
  
  protected Object doInBackground(Object... params)
  {
    return loadPlaylists((Void[])params);
  }
  
  protected void onPostExecute(Object result)
  {
    deliverPlaylists((ArrayList)result);
  }
}
