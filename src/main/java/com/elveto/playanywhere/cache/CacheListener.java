/*
 * Callbacks fired as a track's caching starts, progresses, finishes or fails, and when its cached
 * file is removed.
 */
package com.elveto.playanywhere.cache;

import com.elveto.playanywhere.data.model.Track;

public interface CacheListener {

public abstract void onTrackStart(Track track);
public abstract void onTrackProgress(Track track, int percentage);
public abstract void onTrackFinish(Track track);
public abstract void onTrackFail(Track track);
public abstract void onTrackRemove(Track track);
}
