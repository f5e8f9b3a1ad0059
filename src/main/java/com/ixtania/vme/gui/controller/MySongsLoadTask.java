/*
 * Loads the My Songs track list off the UI thread and installs it in MySongsAdapter on the UI
 * thread. doInBackground reads the tracks and requests their art. onPostExecute stores the list,
 * reloads ratings, updates the loading and empty states and refreshes the list.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.InventoryItem;
import com.ixtania.vme.Core;
import com.ixtania.vme.gui.utils.UIUtils;

import java.util.ArrayList;

class MySongsLoadTask extends AsyncTask<Void, Void, ArrayList<InventoryItem> >
{

	final MySongsAdapter adapter;
	
	MySongsLoadTask(MySongsAdapter newAdapter){
		
		adapter = newAdapter;	
	}
	
	protected ArrayList<InventoryItem> loadTracksInBackground(Void... params){
		
		ArrayList<InventoryItem> mTracks = adapter.getTracksFromDatabase();
		// Art requests are issued here on the worker thread; the resulting thumbnails arrive later
		// through the adapter's event handler.
		UIUtils.requestTrackArts(mTracks, Core.getInstance().getGridImageSize());
		return mTracks;
	}
	
	protected void onTracksLoaded(ArrayList<InventoryItem> loTracks) {
		
		// Both branches below notify the adapter; a null or empty result shows the empty state.
		adapter.tracks = loTracks;
		
		adapter.ratings = adapter.getRatingsFromDatabase();
		
		if(adapter.fragment != null)
			adapter.fragment.showLoading(false);
		
		if(adapter.tracks != null && adapter.tracks.size() > 0 && adapter.fragment !=null)
		{
			if (adapter.fragment != null)
			{
				adapter.fragment.updateEmptyState(false);
			}
			adapter.notifyDataSetChanged();
		}
		else
		{
			if(adapter.fragment != null)
				adapter.fragment.updateEmptyState(true);
			adapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * Invoked on the UI thread with the result computed by doInBackground
	 */
	@Override
	protected void onPostExecute(ArrayList<InventoryItem> result)
	{
		onTracksLoaded(result);
	}
	
	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params)
	{
		//Run in background thread
		return loadTracksInBackground(params);
	}
	
}
