/*
 * Keeps a play queue in parallel arrays indexed by playlist position (track id, cached flag,
 * source id, Track object) plus shuffledOrder, which maps each play step to a position;
 * currentIndex is a step, not a position. Adding, removing, inserting and toggling shuffle call
 * rebuildOrder, which resets or reshuffles the order while keeping the current track, and most
 * changes then call saveState. saveState serializes a QueueState snapshot to a file under the
 * cache path, and loadState reads it back and rebuilds the order. The next, previous and cached
 * variants move currentIndex according to the repeat-one and repeat-all flags.
 */
package com.elveto.playanywhere.music;

import com.app.io.IoUtils;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.data.model.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

public class PlayingQueue  implements Serializable{

	private boolean shuffleEnabled = false;
	private boolean repeatAllEnabled = false;
	private boolean repeatOneEnabled = false;

	/**
	 * A step in shuffledOrder; getCurrentPosition turns it into a playlist position.
	 */
	private int currentIndex = 0;
	/**
	 * Last used slot, so size() is lastIndex + 1 and -1 means empty.
	 */
	private int lastIndex = -1;//end of list
	/**
	 * Lower step bound for the previous methods; only loadState changes it from 0.
	 */
	private int firstIndex = 0;
	private int capacity = 0;   // the amount of allocated elements in the arrays

	/**
	 * Slot i of these arrays describes the track at playlist position i; shuffledOrder[step] gives
	 * that position.
	 */
	private long[] trackIds = new long[100];
	private boolean[] cachedFlags = new boolean[100];
	private int[] sourceIds = new int[100];
	private int[] shuffledOrder = new int[100];
	private Track[] trackItems=new Track[100];

	public PlayingQueue(){
		capacity = 100;
        lastIndex = -1;
	}

	// creates a playlist from the given tracks, starting at the first one
	public PlayingQueue(long[] tracks, boolean[] cached, int initPosition, int sourceId) {
		this();
		addTracks(tracks, cached, sourceId);
		// The queue starts at step 0.
		currentIndex = 0;
	}
	
	/**
	 * Linear scan for the step holding position val; when no step matches, the loop ends and
	 * lastIndex + 1 is returned.
	 */
	private int indexOfShuffled(int val) {
		int i;
		for (i = 0; i <= lastIndex; i++) {
			if (shuffledOrder[i] == val) {
				break;
			}
		}
		return i;
	}

	/**
	 * Remembers the current position first, since resetting shuffledOrder loses the
	 * step-to-position link.
	 */
	private void rebuildOrder(){
		if (size() == 0)
			return;

		int tempCurrentIndex;

        // A step of -1 is treated as position 0.
        if (currentIndex ==-1)
            tempCurrentIndex =0;
        else
            tempCurrentIndex = shuffledOrder[currentIndex];

		for (int i = 0; i <= lastIndex; i++) {
			shuffledOrder[i] = i;
		}

		if (shuffleEnabled && size() > 1) {
			Random rand = new Random();

			// Walks down from the last step, picking j in 0..i each time.
			for (int i = lastIndex; i >= 0; i--) {
				//get a random index in the range 0 to i
				int j = rand.nextInt(i + 1);

				// swap elements at indices i and j
				if(j < lastIndex) {
					int swap = shuffledOrder[j];
					shuffledOrder[j] = shuffledOrder[i];
					shuffledOrder[i] = swap;
				}
			}

			//search in shuffledOrder for the current track and move it to index 0
			currentIndex = indexOfShuffled(tempCurrentIndex);

			if (currentIndex != 0) {
				int swap = shuffledOrder[currentIndex];
				shuffledOrder[currentIndex] = shuffledOrder[0];
				shuffledOrder[0] = swap;
				currentIndex = 0;
			}
			Logger.info("PlayingList", "ShuffledIndices");
			for (int i = 0;i <= lastIndex; i++){
				Logger.info("PlayingList", shuffledOrder[i] + "");
			}
		}else{
			//return to normal order, keeping the current track
			currentIndex = tempCurrentIndex;
		}
	}

	public void remove(int index) {
		Logger.info("PlayingList", "delete(int) Position to delete = " + index);
		// Out-of-range indexes are ignored and nothing is saved.
		if(index < 0 || index > lastIndex)
			return;

		//remove the track data from the arrays
		for(int i= index; i<lastIndex; i++){
			trackIds[i] = trackIds[i+1];
			cachedFlags[i]  =  cachedFlags[i+1];
			sourceIds[i] = sourceIds[i+1];
			trackItems[i]=trackItems[i+1];
		}
		lastIndex--;

		// Keeps the same track current. For example, removing position 2 while playing 5 leaves
		// that track at 4; in shuffle order its step is kept and the position it holds moves down.
		if(!shuffleEnabled && index <= currentIndex){
			currentIndex--;
		} else if (shuffleEnabled && currentIndex >= 0 && index < shuffledOrder[currentIndex]) {
			shuffledOrder[currentIndex]--;
		}
		// Regenerates the order for the shorter queue; under shuffle the kept track ends at step
		// 0.
		rebuildOrder();
		saveState();
	}

	/**
	 * Does not save; trackItems is not part of the saved snapshot.
	 */
	public void setTrackItem(int index, Track trackItem) {
        if(index < 0 || index > lastIndex)
            return;
		trackItems[index]=trackItem;
	}

	/**
	 * Fresh 100-slot arrays replace the old ones; the file is rewritten only when eraseRam is
	 * true.
	 */
	public void clear(boolean eraseRam) {
        trackIds = null;
        shuffledOrder = null;
        trackItems = null;
        resetFields();
		if (eraseRam) {
			saveState();
		}
	}

    private void resetFields() {
        trackIds = new long[100];
        shuffledOrder = new int[100];
        trackItems = new Track[100];
        capacity = 100;
        lastIndex = -1;
        currentIndex = 0;
    }


    /**
     * cached must have at least tracks.length entries, since cached[i] is read for each track.
     */
    public void addTracks(long[] tracks, boolean[] cached, int sourceId) {

        String plString = "";
        for(int i=0; i<tracks.length; i++){
            plString = plString +" "+tracks[i];
        }
        Logger.info("punit", "addToPlaylist" + plString);


		// Example: 98 tracks stored, capacity 100, adding 250 needs 348 slots, so capacity grows
		// 200, 300, then 400.
		if (lastIndex + 1 + tracks.length > capacity){
			// grow in steps of 100 until all tracks fit
			int newCapacity = capacity + 100;
			while (lastIndex + 1 + tracks.length > newCapacity) {
				newCapacity += 100;
			}
			long[] newArray = new long[newCapacity];
			boolean[] newCachedFlag = new boolean[newCapacity];
			int[] newSourceId = new int[newCapacity];
			int[] newShuffled = new int[newCapacity];
			Track[] newTrackItem = new Track[newCapacity];
			// Copies only the used slots 0..lastIndex.
			for (int j = 0; j  <= lastIndex; j++){
				newArray[j] = trackIds[j];
				newCachedFlag[j] = cachedFlags[j];
				newSourceId[j] = sourceIds[j];
				newTrackItem[j] = trackItems[j];
				newShuffled[j] = shuffledOrder[j];
			}
			trackIds = newArray;
			cachedFlags = newCachedFlag;
			sourceIds = newSourceId;
			trackItems = newTrackItem;
			shuffledOrder = newShuffled;
			capacity = newCapacity;
		}

        // New tracks go right after the last used slot, with no Track object yet.
        int lastIndexSum = lastIndex + 1;
		for (int i = 0; i < tracks.length; i++) {
			trackIds[lastIndexSum] = tracks[i];
			cachedFlags[lastIndexSum] = cached[i];
			sourceIds[lastIndexSum] = sourceId;
			trackItems[lastIndexSum] = null;
            lastIndexSum=lastIndexSum+1;
		}
        lastIndex = lastIndex + tracks.length;
		// Keeps the current track; under shuffle the whole queue is reshuffled.
		rebuildOrder();
		saveState();
	}

	public int[] getSourceIds() {
		return sourceIds;
	}

	/**
	 * Maps the current step to its position before reading the id.
	 */
	public long getCurrentTrackId() {
		return trackIds[shuffledOrder[currentIndex]];
	}

	public long getTrackId(int position) {
		// Returns -1 for a position outside 0..lastIndex.
		if(position < 0 || position > lastIndex)
			return -1;
		return trackIds[position];
	}

	//Not cached next
	public long next2(boolean manual) {
		long nextSongId = -1;

		// Repeat-one returns the current track without moving.
		if(repeatOneEnabled){
			Logger.debug("PlayingList","next() if repeatOneEnabled ");
			nextSongId = trackIds[shuffledOrder[currentIndex]];
		}else if (!repeatAllEnabled && !manual
				&& !shuffleEnabled && currentIndex == lastIndex){
			Logger.debug("PlayingList", "next() if 1 ");
		}else if ((!repeatAllEnabled && !manual) || currentIndex != lastIndex){
			if (lastIndex >= currentIndex+1) {
				Logger.debug("PlayingList", "next() if 3 ");
				currentIndex++;
				nextSongId = trackIds[shuffledOrder[currentIndex]];
			}else{
				Logger.debug("PlayingList", "next() if 4 "+"MAX_INDEX:"+lastIndex+" mCurrentPosition:"+ currentIndex);
			}
		}else{
			// Reached at the last step with repeat-all on or a manual call, so a manual next at
			// the end wraps to step 0 even without repeat-all.
			Logger.debug("PlayingList", "next() if 2 ");
			currentIndex = 0;
			nextSongId = trackIds[shuffledOrder[currentIndex]];	//start again from the beginning
		}
		saveState();
		Logger.info("PlayingList", "next() current position at end next() "+shuffledOrder[currentIndex]);
		return nextSongId;
	}

	/**
	 * Builds new arrays where positions 0..n-1 hold the new tracks and old tracks shift up by n;
	 * every Track object is reset to null.
	 */
	public void insertFirst(long[] nextIds, boolean[] cachedFlag, int sourceId) { //inserts the tracks at the start of the queue

		long[] newArray;
		boolean[] newCachedFlag;
		int[] newSourceId;
		int[] newShuffled;
		Track[] newTrackItem;
		if (lastIndex + 1 + nextIds.length > capacity){
			// grow in steps of 100 until all tracks fit
			int newCapacity = capacity + 100;
			while (lastIndex + 1 + nextIds.length > newCapacity) {
				newCapacity += 100;
			}
			newArray = new long[newCapacity];
			newCachedFlag = new boolean[newCapacity];
			newSourceId = new int[newCapacity];
			newShuffled = new int[newCapacity];
			newTrackItem = new Track[newCapacity];
			capacity = newCapacity;
		} else {
			// Fresh arrays of the same capacity are used even when everything fits.
			newArray = new long[capacity];
			newCachedFlag = new boolean[capacity];
			newSourceId = new int[capacity];
			newShuffled = new int[capacity];
			newTrackItem = new Track[capacity];
		}

		int j = 0;
		int k = 0;
		for (k = 0; k < nextIds.length; k++){
			newArray[k] = nextIds[k];
			newCachedFlag[k] = cachedFlag[k];
			newSourceId[k] = sourceId;
			newTrackItem[k] = null;
		}
		for (j = 0; j <= lastIndex; j++){
			newArray[k] = trackIds[j];
			newCachedFlag[k] = cachedFlags[j];
			newSourceId[k] = sourceIds[j];
			newTrackItem[k] = null;
			k = k+1;
		}

		trackIds = newArray;
		cachedFlags = newCachedFlag;
		sourceIds = newSourceId;
		trackItems = newTrackItem;
		shuffledOrder = newShuffled;

		// newShuffled is all zeros, so rebuildOrder reads position 0 as current and the first
		// inserted track becomes current.
		currentIndex = 0;

		lastIndex = lastIndex + nextIds.length;
		rebuildOrder();
		saveState();
	}

	public int getCurrentSourceId() {
		Logger.info("VME", "getCurrentPlayingTrackNS set: "+sourceIds[shuffledOrder[currentIndex]]);
		return sourceIds[shuffledOrder[currentIndex]];
	}

	public int getSourceId(int position) {
		// Returns 1, not -1, for a position outside 0..lastIndex.
		if(position < 0 || position > lastIndex)
			return 1;
		return sourceIds[position];
	}

	/**
	 * Turning shuffle on reshuffles and puts the current track at step 0; turning it off restores
	 * identity order at the current track's position.
	 */
	public void setShuffle(boolean val) {
		shuffleEnabled = val;
		rebuildOrder();
		saveState();
	}

	/**
	 * val is a playlist position, converted to its step.
	 */
	public void setCurrentPosition(int val) {//method used to select a song from a list directly

		currentIndex = indexOfShuffled(val);
		saveState();
	}

	public boolean hasNext() {
		Logger.info("PlayingList","PlayingList.hasNext():"+repeatOneEnabled);
		
			// True under repeat-one or repeat-all, when a later step exists, or under shuffle when
			// the last step's position is greater than the current step's.
			return ((repeatOneEnabled)				
							||
							(shuffleEnabled && currentIndex >= 0 && lastIndex >= 0 && shuffledOrder[lastIndex] > shuffledOrder[currentIndex])
							||
							repeatAllEnabled
							||
							lastIndex > currentIndex
			);
	}

	public void setRepeatAll(boolean val) {
		repeatAllEnabled = val;
		saveState();
	}

	/**
	 * At firstIndex this wraps to the last step whatever the repeat flags; otherwise it steps back
	 * one. Example: with steps 0..4 and currentIndex 0, it moves to step 4 and returns that
	 * track's id.
	 */
	public long previous2() {
		long previousSongId = -1;
		if(currentIndex == firstIndex){
			currentIndex = lastIndex;
			previousSongId = trackIds[shuffledOrder[currentIndex]];
		} else if (firstIndex <= currentIndex -1){
			currentIndex--;
			previousSongId = trackIds[shuffledOrder[currentIndex]];
		}
			
		 saveState();
		 Logger.info("PlayingList", "current position in previous() "+shuffledOrder[currentIndex]);
		 return previousSongId;
	}
	
		public Track getTrackItem(int position) {
			if(position < 0 || position > lastIndex)
				return null;
			return trackItems[position];
		}

		public void setRepeatOne(boolean val) {
			repeatOneEnabled = val;
			Logger.info("PlayingList","PlayingList.setRepeatOne():"+repeatOneEnabled);
			saveState();
		}

		public int size() {
			return lastIndex + 1;
		}

		/**
		 * Returns the backing array itself, whose length is the capacity, so slots past lastIndex
		 * are included.
		 */
		public long[] getTrackIds() {
			return trackIds;
		}

		public int getCurrentPosition() {
			// Maps the step to a position; a step of -1 gives -1.
			return currentIndex != -1 ? shuffledOrder[currentIndex] : -1;
		}

		public boolean isShuffle() {
			return shuffleEnabled;
		}

		public boolean isRepeatAll() {
			return repeatAllEnabled;
		}

		public boolean isRepeatOne() {
			Logger.info("PlayingList","PlayingList.setRepeatOne():"+repeatOneEnabled);
			return repeatOneEnabled;
		}
	
		/**
		 * Under repeat-one returns the current track id. Otherwise moves to the nearest cached track
		 * before the current one (wrapping to the end under repeat-all) and returns its id, or -1
		 * when there is none.
		 */
		public long previousCached() {
			long previousCachedId = -1;
			
			// Under repeat-one nothing moves and the state is not saved.
			if(repeatOneEnabled){
				previousCachedId = trackIds[shuffledOrder[currentIndex]];
			}else{
				if(firstIndex <= currentIndex-1){
					// Scans back step by step, stopping at the first track flagged as cached.
					for (int i = currentIndex-1; i >= firstIndex; i--){
						if (cachedFlags[shuffledOrder[i]]){
							currentIndex = i;
							previousCachedId = trackIds[shuffledOrder[currentIndex]];
							break;
						}
					}
				}
			
				if (repeatAllEnabled && previousCachedId == -1){
					// The wrap scans from the last step down and can land on the current step
					// itself if it is the only cached one.
					for (int i = lastIndex; i >= firstIndex; i--){
						if (cachedFlags[shuffledOrder[i]]){
							currentIndex = i;
							previousCachedId = trackIds[shuffledOrder[currentIndex]];
							break;
						}
					}
				}

				saveState();
			}
		return previousCachedId;
	}

	/**
	 * Moves to the nearest cached track after the current one (wrapping to the start under
	 * repeat-all) and returns its id, or -1 when there is none.
	 */
	public long nextCached() {
		Logger.info("PlayingList","PlayingList.nextCachedId():"+repeatOneEnabled);
		long nextCachedId = -1;
			
			// Repeat-one has no effect here, unlike previousCached.
			if(lastIndex >= currentIndex+1){
				for (int i = currentIndex+1; i <= lastIndex; i++){
					if (cachedFlags[shuffledOrder[i]]){
						currentIndex = i;
						nextCachedId = trackIds[shuffledOrder[currentIndex]];
						break;
					}
				}
			}
		
			if (repeatAllEnabled && nextCachedId == -1){
				// The wrap scans from step 0 and can land on the current step if no other is
				// cached.
				for (int i = 0; i <= lastIndex; i++){
					if (cachedFlags[shuffledOrder[i]]){
						currentIndex = i;
						nextCachedId = trackIds[shuffledOrder[currentIndex]];
						break;
					}
				}
			}

		saveState();
		return nextCachedId;
	}
	
	
	 /**
	  * Overwrites the NowPlayingQueue file in the cache directory; synchronized on this queue so
	  * concurrent saves do not interleave.
	  */
	 private synchronized void saveState() {
	        String cacheDir =CacheDirectory.getCachePath()+"/"+"NowPlayingQueue";
	        File f = new File(cacheDir);

	        FileOutputStream fileOut = null;
	        try {
	            fileOut = new FileOutputStream(f);
	            ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// store the playlist position, not the shuffled index
				int currentPos;
				// The position, not the step, is stored because loadState rebuilds the order; a
				// step of -1 is stored as position 0.
				if (currentIndex < 0 )
					currentPos =0;
				else
					currentPos = shuffledOrder[currentIndex];

	            // shuffledOrder and trackItems are not passed, so both are rebuilt on load.
	            QueueState obj = new QueueState(trackIds, cachedFlags, sourceIds, currentPos, lastIndex, firstIndex, capacity, shuffleEnabled, repeatAllEnabled, repeatOneEnabled);
	            
	            // Logs every slot up to capacity, unused ones included.
	            String plString = "";
	            for(int i=0; i<trackIds.length; i++){
	            	plString = plString +" "+trackIds[i];  
	            }
	            Logger.info("punit", "tofile" + plString);
	            
	            
	            out.writeObject(obj);
	            out.close();
	            fileOut.close();

	        } catch (IOException e) {
	        } finally {
	            IoUtils.closeQuietly(fileOut);
	        }
	    }
	
	/**
	 * When the file does not exist, the queue is left as it is; any exception while reading is
	 * caught and ignored.
	 */
	public  void loadState(){
		 File cacheFile = null;
	        FileInputStream fileIn = null;
	        ObjectInputStream in;
	        try {
	        	String cacheDir =CacheDirectory.getCachePath()+"/"+"NowPlayingQueue";
	        	cacheFile = new File(cacheDir);

	            if (cacheFile.exists()) {
	                // Read from disk using FileInputStream
	                fileIn = new FileInputStream(cacheFile);
	                // Read object using ObjectInputStream
	                in = new ObjectInputStream(fileIn);

	                QueueState obj = (QueueState)in.readObject();
	                
	                    in.close();  
	                    
	                  if (obj !=null){

	                	  	trackIds = obj.trackIds;
	                        cachedFlags = obj.cachedFlags;
	                        sourceIds = obj.sourceIds;
	                        lastIndex = obj.lastIndex;
	                        firstIndex = obj.firstIndex;
	                        capacity = obj.capacity;
	                        // The order and Track arrays are sized to the loaded id array, so
	                        // capacity and array lengths agree.
	                        shuffledOrder = new int[(trackIds.length)];
	                        trackItems = new Track[(trackIds.length)];
	                        // Runs under the shuffle flag held before loading; when that flag is
	                        // off it gives identity order, so the saved position can serve as a
	                        // step on the next line.
	                        rebuildOrder();
	                        currentIndex = obj.currentIndex;
	                     
	                        shuffleEnabled = obj.shuffleEnabled;
							repeatAllEnabled = obj.repeatAllEnabled;
							repeatOneEnabled = obj.repeatOneEnabled;
							// With shuffle restored, this reshuffles and moves the saved track to
							// step 0.
							if (shuffleEnabled) {
								rebuildOrder();
							}
							
							String plString = "";
				            for(int i=0; i<trackIds.length; i++){
				            	plString = plString +" "+trackIds[i];  
				            }
				            Logger.info("punit", "fromfile" + plString);
	                        return;
	                  }

	             }
	        } catch (Exception e) {
	        } finally {
	            IoUtils.closeQuietly(fileIn);
	        }
	}

	/**
	 * Reports the position the queue would move to next, without moving.
	 */
	public int getNextPosition() {
		Logger.info("PlayingList","PlayingList.getNextPosition():"+repeatOneEnabled);
		int nextPosition = -1;

		// Repeat-all at the last step wraps to step 0; otherwise the next step is used if one
		// exists.
		if (repeatAllEnabled && currentIndex == lastIndex) {
			nextPosition = 0;
		} else {
			if (lastIndex >= (currentIndex + 1))
				nextPosition = currentIndex + 1;
		}

		// Repeat-one overrides both cases with the current step.
		if (repeatOneEnabled) {
			nextPosition = currentIndex;
		}

		// Example: with order [2,0,1], currentIndex 0 and no repeat, step 1 is chosen and position
		// 0 is returned.
		return nextPosition != -1 ? shuffledOrder[nextPosition] : -1;
	}
}
