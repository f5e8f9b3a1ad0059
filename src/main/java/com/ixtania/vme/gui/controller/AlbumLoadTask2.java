/*
 * Queries Album records sorted by "name" on a background thread for a NowPlayingAlbumAdapter and
 * stores the list in the adapter's albums field from that thread. It then passes the same list to
 * the adapter's fragment through setSongList on the UI thread in onPostExecute.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;

  class AlbumLoadTask2
  extends AsyncTask
{
  final NowPlayingAlbumAdapter owner;
  
  AlbumLoadTask2(NowPlayingAlbumAdapter adapter)
  {
    owner = adapter;
  }
  
  protected ArrayList<InventoryItem> loadAlbums(Void... params)
  {
    ArrayList result = new ArrayList();
    try
    {
		// If the query throws, result stays the empty list created above, so the adapter gets zero
		// rows instead of staying null and starting the task again.
		result = GlobalApplicationData.getSettings().queryRecords(new Album(), null, "name");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.owner.albums = result;
    return result;
  }
  
  protected void deliverAlbums(ArrayList<InventoryItem> items)
  {
    owner.fragment.setSongList(items);
  }
  
  protected Object doInBackground(Object... params)
  {
    return loadAlbums((Void[])params);
  }
  
  protected void onPostExecute(Object result)
  {
    deliverAlbums((ArrayList)result);
  }
}
