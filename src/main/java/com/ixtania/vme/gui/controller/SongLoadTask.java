/*
 * Queries Track records sorted by "name" on a background thread for a NowPlayingSongAdapter and
 * assigns the result to the adapter's songs from that thread. It then hands the list to the
 * adapter's fragment through refresh on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;

  class SongLoadTask
  extends AsyncTask
{
  final NowPlayingSongAdapter owner;
  
  SongLoadTask(NowPlayingSongAdapter adapter)
  {
    owner = adapter;
  }
  
  protected ArrayList<InventoryItem> loadSongs(Void... params)
  {
    ArrayList result = new ArrayList();
    try
    {
		// A failed query leaves result as the empty list, so the adapter shows zero rows rather
		// than staying null and starting the task again.
		result = GlobalApplicationData.getSettings().queryRecords(new Track(), null, "name");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.owner.songs = result;
    return result;
  }
  
  protected void deliverSongs(ArrayList<InventoryItem> items)
  {
    owner.fragment.refresh(items);
  }
  
  protected Object doInBackground(Object... params)
  {
    return loadSongs((Void[])params);
  }
  
  protected void onPostExecute(Object result)
  {
    deliverSongs((ArrayList)result);
  }
}
