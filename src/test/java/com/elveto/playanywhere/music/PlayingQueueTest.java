/*
 * Unit tests of PlayingQueue, built from track ids, per-track cached flags, start index 0 and a
 * last argument of 2. The stepping methods return the id of the track moved to, or -1 when there
 * is none. The tests cover the repeat modes, steps limited to cached tracks, removal while
 * shuffled or not, overfilling, and an empty shuffled queue.
 */
package com.elveto.playanywhere.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queue rules NowPlayingService steps by: next/previous with the repeat modes, cached-only steps, removal. */
@RunWith(RobolectricTestRunner.class)
public class PlayingQueueTest {

    @Test
    public void stepsFollowTheRepeatModes() {
        PlayingQueue queue = new PlayingQueue(new long[] { 1, 2, 3 }, new boolean[3], 0, 2);
        assertEquals(2, queue.next2(false));
        assertEquals(3, queue.next2(false));
        // Past the end, next2 returns -1 and the queue stays on track 3.
        assertEquals(-1, queue.next2(false)); // the end
        assertEquals(3, queue.getCurrentTrackId());
        queue.setRepeatAll(true);
        assertEquals(1, queue.next2(false));
        // With repeat all, 3 wraps forward to 1, and stepping back from 1 wraps to 3. With repeat
        // one, next2 returns the current id, 3, again.
        assertEquals(3, queue.previous2()); // back from the first wraps
        queue.setRepeatOne(true);
        assertEquals(3, queue.next2(false));
    }

    @Test
    public void offlineStepsSkipUncachedTracks() {
        PlayingQueue queue = new PlayingQueue(new long[] { 1, 2, 3, 4 }, new boolean[] { false, true, false, true }, 0, 2);
        // Only tracks 2 and 4 are cached, so from track 1 the steps go 2, 4, then -1. Going back
        // from 4 gives 2, then -1 because track 1 is uncached. With repeat all, stepping back from
        // 2 wraps to 4.
        assertEquals(2, queue.nextCached());
        assertEquals(4, queue.nextCached());
        assertEquals(-1, queue.nextCached());
        assertEquals(2, queue.previousCached());
        assertEquals(-1, queue.previousCached());
        queue.setRepeatAll(true);
        assertEquals(4, queue.previousCached());
    }

    @Test
    public void removingAnotherTrackKeepsTheCurrentOne() {
        for (boolean shuffle : new boolean[] { false, true }) {
            PlayingQueue queue = new PlayingQueue(new long[] { 1, 2, 3, 4, 5 }, new boolean[5], 0, 2);
            queue.setShuffle(shuffle);
            queue.setCurrentPosition(3);
            // The current position is track 4. Removing another entry leaves 4 current and 4
            // tracks in the queue, in both plain and shuffled order.
            queue.remove(1);
            assertEquals(4, queue.getCurrentTrackId());
            assertEquals(4, queue.size());
        }
    }

    @Test
    public void addingTracksBeyondTheCapacityKeepsTheCurrentTrack() {
        PlayingQueue queue = new PlayingQueue(new long[] { 1, 2, 3 }, new boolean[3], 0, 2);
        queue.setCurrentPosition(2);
        // The 100 added entries exceed what the queue holds, yet track 3 stays current.
        queue.addTracks(new long[100], new boolean[100], 2);
        assertEquals(3, queue.getCurrentTrackId());
    }

    @Test
    public void anEmptyShuffledQueueHasNoNext() {
        PlayingQueue queue = new PlayingQueue();
        queue.setShuffle(true);
        // The default constructor gives an empty queue; turning shuffle on must still leave it
        // without a next track.
        assertFalse(queue.hasNext());
    }
}
