/*
 * On a background thread, turns the now playing service's parallel arrays of track ids and source
 * indexes into Track objects, reading each source's track table from the database once. On the UI
 * thread it then stores the list in VMEWidgetUpdaterService.playlist and asks the service to
 * redraw. Any exception ends the work early with the tracks gathered so far.
 */
package com.ixtania.vme.services;

import android.os.AsyncTask;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the tracks of the now playing queue for the list widget, then has the service redraw the
 * list (VMEWidgetUpdaterService.playlist).
 */
class UpdaterTrackLoadTask extends AsyncTask<Void, Void, ArrayList<InventoryItem>> {

	private final VMEWidgetUpdaterService service;

	UpdaterTrackLoadTask(VMEWidgetUpdaterService service) {
		super();
		this.service = service;
	}

	@Override
	protected ArrayList<InventoryItem> doInBackground(Void... params) {
		ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
		try {
			DatabaseManager dbManager = GlobalApplicationData.getSettings();
			NowPlayingService nps = service.nowPlayingService;
			// With no service or no database the empty list is still handed to onPostExecute.
			if (nps != null && dbManager != null) {
				long[] playingIds = nps.getPlayingIds();
				int[] trackIndexes = nps.getTrackIndexes();
				if (playingIds != null && trackIndexes != null) {
					// The track table depends on the source, so each source table is read once.
					HashMap<Integer, HashMap<Long, Track>> tables = new HashMap<Integer, HashMap<Long, Track>>();
					// Index i walks both arrays in step; if either is shorter than
					// getPlaylistSize, the out-of-range access is caught below and the tracks
					// found up to there are returned.
					for (int i = 0; i < nps.getPlaylistSize(); i++) {
						HashMap<Long, Track> table = tables.get(trackIndexes[i]);
						if (table == null) {
							table = new HashMap<Long, Track>();
							Track prototype = new Track();
							prototype.setSource(trackIndexes[i]);
							ArrayList<InventoryItem> records = dbManager.queryRecords(prototype, null, null);
							if (records != null) {
								for (InventoryItem record : records) {
									table.put(((Track) record).getId(), (Track) record);
								}
							}
							tables.put(trackIndexes[i], table);
						}
						// Ids missing from their source table are skipped, so the list can be
						// shorter than the queue: queue ids [5, 9] with only 5 stored give one
						// track.
						Track track = table.get(playingIds[i]);
						if (track != null) {
							track.setSource(trackIndexes[i]);
							tracks.add(track);
						}
					}
				}
			}
		} catch (Exception e) {
			LogHub.logInfo("UpdaterTrackLoadTask", "doInBackground() Exception : " + e.getMessage());
		}
		return tracks;
	}

	@Override
	protected void onPostExecute(ArrayList<InventoryItem> tracks) {
		// Runs on the UI thread, so the static list is replaced before updateList is called.
		VMEWidgetUpdaterService.playlist = tracks;
		service.updateList();
	}
}
