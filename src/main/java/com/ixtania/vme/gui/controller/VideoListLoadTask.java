/*
 * Loads the video and rating lists for MyVideosAdapter off the UI thread. It then installs them,
 * requests artwork for every video and updates the fragment's loading and empty states.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

import com.ixtania.vme.Core;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.request.GetAlbumArtsRequest;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.MusicVideo;

import java.util.ArrayList;

/**
 * The lists are loaded on the background thread and assigned to the adapter in onPostExecute, on
 * the UI thread, before the artwork request goes out. The fragment is only touched in
 * onPostExecute, on the UI thread.
 */
class VideoListLoadTask  extends AsyncTask<Void, Void, Void> {
	final MyVideosAdapter adapter;
	private ArrayList<InventoryItem> loadedVideos;
	private ArrayList<InventoryItem> loadedRatings;
	
	VideoListLoadTask(MyVideosAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Runs on the background thread through doInBackground. The adapter's lists are only read or
	 * replaced later, in onPostExecute.
	 */
	protected Void loadInBackground(Void... params) {
		this.loadedVideos = this.adapter.loadVideos();
		this.loadedRatings = this.adapter.loadRatings();
		return null;
	}

	/**
	 * A null or empty list shows the empty state through showVideoList(true). Either way the
	 * loading indicator is hidden first.
	 */
	protected void updateUi(Void result) {
		if (adapter.fragment != null) {
			adapter.fragment.setLoadingVisible(false);
			if (this.adapter.videos != null && this.adapter.videos.size() > 0) {
				adapter.fragment.showVideoList(false);
			} else {
				LogHub.logInfo("VMEMyVideoController", "Video List is empty");
				adapter.fragment.showVideoList(true);
			}
			adapter.fragment.refreshView();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return loadInBackground(arg0);
	}

	@Override
	protected void onPostExecute(Void result) {
		this.adapter.videos = this.loadedVideos;
		this.adapter.ratedVideos = this.loadedRatings;
		if (this.adapter.videos != null && this.adapter.videos.size() > 0) {
			// Slots for null entries stay 0. Every other entry's third-party id must parse as a
			// number.
			long allVideoList[] = new long[this.adapter.videos.size()];
			for (int i = 0; i < this.adapter.videos.size(); i++) {
				MusicVideo video = (MusicVideo) this.adapter.videos.get(i);
				if (video != null) {
					allVideoList[i] = Long.parseLong(video.getThirdPartyId());
				}
			}
			GetAlbumArtsRequest request = new GetAlbumArtsRequest(allVideoList, Core.getInstance().getVideoArtWidth());
			request.send();
		}
		updateUi(result);
	}
}
