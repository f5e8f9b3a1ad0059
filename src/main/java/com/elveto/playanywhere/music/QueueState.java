/*
 * A serializable record of the playing queue's arrays, positions and play modes. The constructor
 * keeps the given arrays themselves rather than copies, so later changes the caller makes to them
 * show in the record.
 */
package com.elveto.playanywhere.music;

import java.io.Serializable;

/**
 * The now-playing queue as PlayingQueue stores it in the NowPlayingQueue file. currentIndex is a
 * playlist position, not a shuffled step.
 */
class QueueState implements Serializable {

    long[] trackIds;
    boolean[] cachedFlags;
    int[] sourceIds;
    int currentIndex;
    int lastIndex;
    int firstIndex;
    int capacity;
    boolean shuffleEnabled;
    boolean repeatAllEnabled;
    boolean repeatOneEnabled;

    QueueState(long[] trackIds, boolean[] cachedFlags, int[] sourceIds, int currentIndex, int lastIndex, int firstIndex,
            int capacity, boolean shuffleEnabled, boolean repeatAllEnabled, boolean repeatOneEnabled) {
        this.trackIds = trackIds;
        this.cachedFlags = cachedFlags;
        this.sourceIds = sourceIds;
        this.currentIndex = currentIndex;
        this.lastIndex = lastIndex;
        this.firstIndex = firstIndex;
        this.capacity = capacity;
        // The three mode flags are stored independently, and nothing here stops repeat-all and
        // repeat-one from both being true.
        this.shuffleEnabled = shuffleEnabled;
        this.repeatAllEnabled = repeatAllEnabled;
        this.repeatOneEnabled = repeatOneEnabled;
    }
}
