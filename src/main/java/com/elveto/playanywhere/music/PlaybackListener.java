/*
 * Callback set for playback changes and for a track starting, being prepared or changing.
 */
package com.elveto.playanywhere.music;

import com.elveto.playanywhere.data.model.Track;

public interface PlaybackListener {

    void onPlaybackChanged();

    void onTrackStarted2(Track track);

    void onTrackPrepared(Track track);

    void onTrackChanged(Track track);

}
