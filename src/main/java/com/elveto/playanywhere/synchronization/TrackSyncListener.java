/*
 * Callbacks for one track's download lifecycle, each called from the SyncTrackService Handler with
 * the track being processed.
 */
package com.elveto.playanywhere.synchronization;

import com.elveto.playanywhere.data.model.Track;

public interface TrackSyncListener {

	public void onTrackStarted(Track track);
	
	public void onTrackProgress(Track track, int progress);
	
	public void onTrackFailed(Track track);
	
	public void onTrackCompleted(Track track);
	
}
