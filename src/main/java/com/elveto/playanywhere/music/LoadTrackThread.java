/*
 * Loads the service's current playlist item on a worker thread and hands it to the service's
 * player. It first calls loadTrackFromDatabase() and sends message 1, then reads the item at the
 * playlist's current position through copy(). A non-cached item gets a new stream URL when its old
 * one is stale. The item is then given to prepare() or prepareAsync() and stored in service.track.
 * The thread checks for interrupts between steps; an interrupt stops and resets the player and
 * sends message 6.
 */
package com.elveto.playanywhere.music;

import android.text.TextUtils;

import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;

class LoadTrackThread extends Thread {

	final	 NowPlayingService service;

	LoadTrackThread(NowPlayingService service){
		super();
		this.service = service;
	}
    @Override
    public void run() {
    	try {
			Logger.info("NowPlayingService","loading track to play");
			// fetch the track from database and prepare it
			service.loadTrackFromDatabase();

			// load complete
			if (service.internalHandler != null) {
				service.internalHandler.sendEmptyMessage(1);
			}
			Track currentTrack;

			// Thread.interrupted() is static and clears the flag, so each check uses up a pending
			// interrupt; throwing jumps to the catch block.
			if (Thread.currentThread().interrupted()) {
				Logger.info("NowPlayingService","Loading track was interrupted.");
				throw new InterruptedException();
			}

			currentTrack = service.playlist
					.getTrackItem(service.playlist.getCurrentPosition()).copy();
			Logger.info("VME",
					"after mCurrentTrack.getNewInstance() set namespace is "
							+ currentTrack.getSource());
			Logger.info("NowPlayingService", "loadTrackToPlay() - "
							+ currentTrack.getName() + " - "
							+ Long.toString(currentTrack.getId()));
			if (Thread.currentThread().interrupted()) {
				Logger.info("NowPlayingService","Loading track was interrupted.");
				throw new InterruptedException();
			}

			// check if track is cached
			boolean isCached = currentTrack.isCached();

			// A URL fetched 300 s ago gives 300000 <= 330000 and is reused; one fetched 400 s ago
			// is refreshed.
			if (!isCached) {
				// reuse a stream url fetched no more than 330 seconds ago
				if (currentTrack.getStreamUrl2() != null
						&& System.currentTimeMillis()
								- currentTrack.getStreamFetchTime() <= 330000) {
					Logger.info("NowPlayingService",
									"prefetch:using prefetched media handle for "
											+ currentTrack.getName());
				} else {

					Logger.info(
									"NowPlayingService",
									"prefetch:Loading media handle for track: "
											+ currentTrack.getName() + " - "
											+ currentTrack.getId());
					String mediaHandle =currentTrack.refreshStreamUrl();

					Logger.info("NowPlayingService",
									"prefetch:Received media handle successfully. "
											+ currentTrack.getStreamUrl2());
					// show that not connected to cloud
					if (!TextUtils.isEmpty(mediaHandle)) {
						if (service.internalHandler != null) {
							service.internalHandler.sendEmptyMessage(8);
						}
					}
				}

			}

			if (Thread.currentThread().interrupted()) {
				Logger.info("NowPlayingService","Loading track was interrupted.");
				throw new InterruptedException();
			}

			// With no player, nothing is prepared and service.track keeps its old value.
			if(service.player!=null) {
			Logger.info("NowPlayingService", "Setting data source and preparing track: "+currentTrack.getName()+ " - "+ currentTrack.getId());
			AppUtils.recordTimestamp(1);

			// The debug flag picks a blocking prepare on this thread; otherwise prepareAsync
			// returns at once and readiness arrives later as message 2.
			if(GlobalApplicationData.debugEnabled){
				service.player.prepare(currentTrack);
			} else {
				service.player.prepareAsync(currentTrack);
			}
			service.track = currentTrack;

			} else {
				Logger.info("NowPlayingService","Player object is NULL!!!");
			}

			// This last check only logs; the track already handed to the player stays in place.
			if (Thread.currentThread().interrupted())
				Logger.info("NowPlayingService","Loading track was interrupted.");
		} catch (InterruptedException e) {
			e.printStackTrace();

			// Stop comes before reset so the player's state moves to STOPPED and then IDLE.
			if (service.player != null) {
				service.player.stop();
				service.player.reset();
				if (service.internalHandler != null) {
					service.internalHandler
							.sendEmptyMessage(6);
				}

			}

		}
	}
}
