/*
 * Decides where downloaded track files go, frees space by deleting the oldest cached tracks, and
 * drives pre-caching one track at a time. loadUncachedTracks fills uncachedTracks from the
 * database and calls cacheNext, which starts SyncTrackService for one track. The TrackSyncListener
 * callbacks update activeCaching and drop the track from the list. onTrackCompleted then calls
 * cacheNext again, so the list is worked through head first. The directories, appContext,
 * repository, pendingTracks and caching are static fields set by the constructor and used by the
 * static helpers, so an instance must be built before any static method runs. cancelSave and
 * resumeSave gate pollDownload, which passes queued tracks to DownloadingManagerService one per
 * call.
 */
package com.elveto.playanywhere.cache;

import android.content.Context;
import android.content.Intent;

import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.scan.MediaIdLookup;
import com.elveto.playanywhere.music.DownloadingManagerService;
import com.elveto.playanywhere.music.PlaybackListener;
import com.elveto.playanywhere.synchronization.SyncTrackService;
import com.elveto.playanywhere.synchronization.TrackSyncListener;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.util.StorageInfo;
import com.ixtania.vme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class CacheManager implements PlaybackListener, TrackSyncListener  {
	
	
	/**
	 * Receives caching events; every notification checks it for null first, and onTrackStarted2
	 * and onTrackPrepared also skip their bookkeeping when it is null.
	 */
	private CacheListener listener;
	
	/**
	 * Set by each constructor call and read by the static helpers; a static call made before the
	 * first instance exists finds it null.
	 */
	private static Context appContext;
	
	/**
	 * Tracks still to be cached, head first; cacheNext with no request takes element 0, and
	 * removeFromList drops finished or failed entries, so the head advances.
	 */
	private List<InventoryItem> uncachedTracks;
	
	private static DatabaseManager repository;
	
	/**
	 * Ids of tracks being cached; a ConcurrentHashMap, so isTrackCaching can read it without the
	 * instance lock that markCaching and markNotCaching hold.
	 */
	private Map<Long, Track> activeCaching;

	private static String rootDir;
	/**
	 * Counts completed caches across all instances; onTrackCompleted runs its playlist recount
	 * each time this reaches a multiple of 10.
	 */
	public static int cachedCount = 0;
	/**
	 * Playlist count from the last recount; it starts at 0, so the first recount broadcasts unless
	 * it also finds 0.
	 */
	public int lastUncachedCount;

	/**
	 * Tracks waiting for DownloadingManagerService; pollDownload takes at most one per call.
	 */
	private BlockingQueue<Track> downloadQueue;
	
	public static LinkedList<Track> pendingTracks;
	
	private static String internalDir;
	
	private static String externalDir;
	
	private static String sharedDir;
	
	/**
	 * Read by isCaching; onTrackStarted sets it, and onTrackCompleted and onTrackFailed clear it.
	 */
	private static Boolean caching = false;
	
	/**
	 * Private and not reassigned in this class, so the continue branches in the completion and
	 * failure handlers run whenever they are reached.
	 */
	private static Boolean continuePreCaching = true;
	
	/**
	 * Resource string read in the constructor; onTrackFailed compares it with a fixed app name to
	 * decide whether to drop the failed track and move on.
	 */
	private String flavor;
	
	/**
	 * While true, onPlaybackChanged, onTrackPrepared and onTrackChanged skip pollDownload;
	 * cancelSave sets it when a track starts caching and resumeSave clears it.
	 */
	private boolean saveCancelled;

	/**
	 * Track files go to "tracks" under the external cache directory (as createCacheDir makes it)
	 * or, when external storage is low, under the internal files directory. rootDir (the internal
	 * cache root, holding the queue and lyrics files) and sharedDir (the external files root)
	 * count toward the used size. pendingTracks is the saved list of cached tracks, oldest first.
	 */
	public CacheManager(Context context, DatabaseManager settings) {
		appContext = context;
		repository = settings;
		rootDir = context.getCacheDir().getAbsolutePath();
		internalDir = context.getFilesDir().getAbsolutePath() + "/tracks";
		externalDir = context.getExternalCacheDir() + "/tracks";
		sharedDir = String.valueOf(context.getExternalFilesDir(null));
		// mkdirs also creates missing parents and returns false when the folder already exists, a
		// result ignored here.
		new File(internalDir).mkdirs();
		new File(externalDir).mkdirs();
		// Restores the list that onTrackPrepared stores with saveLinkedList, so eviction keeps its
		// oldest-first order across instances.
		pendingTracks = settings.loadLinkedList();
		uncachedTracks = new ArrayList<InventoryItem>();
		activeCaching = new ConcurrentHashMap<Long, Track>();
		downloadQueue = new LinkedBlockingQueue<Track>();
		// Read as plain text, not as a dimension value, because onTrackFailed compares it as a
		// string.
		flavor = context.getResources().getString(R.dimen.artist_list_listview_margin_right);
	}
	
	/**
	 * Sums file sizes under a directory by a depth-first walk with an explicit stack, so a deep
	 * tree cannot overflow the call stack. Sub-folders are pushed and files add their length. A
	 * missing or unreadable path adds 0.
	 */
	private static long directorySize(File aDirectory){
		// Size of the directory
        long length = 0;

        Stack<File> toBeProcessed = new Stack<File>();

        toBeProcessed.clear();
        toBeProcessed.push(aDirectory);
        File currentNode = null;
        File[] children = null;
        while (!toBeProcessed.isEmpty()) {
	        currentNode = toBeProcessed.pop();
	        children = currentNode.listFiles();
	        if (children == null) {
	        	// Missing or unreadable directory
	        	continue;
	        }
	        for (int i = 0; i < children.length; i++) {
	            if (children[i].isDirectory()) {
	                // Process all sub-directories in the architecture
	                toBeProcessed.push(children[i]);
	            } else {
	                // Add size of this element to the total length
	                length += children[i].length();
	            }
	        }
        }
        return length;
	}
	
	/**
	 * True when <id>.mp3 exists in either the external or the internal tracks folder; for id 42 it
	 * checks tracks/42.mp3 in both.
	 */
	public static boolean hasTrackFile(long id){
		File local = new File(internalDir,  Long.toString(id)+".mp3");
		File external = new File(externalDir, Long.toString(id)+".mp3");
		if(external.exists() || local.exists()){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Deletes cached tracks, oldest first from pendingTracks, until used size fits the limit, and
	 * reports whether it does. getCacheLimit is a percentage. With a limit of 20, 10 GB of free
	 * internal space and 40 GB of total external space, the external branch starts evicting at 0.2
	 * × 50 GB = 10 GB used. Returns true when usage is already under the limit, and false when
	 * pendingTracks is null or the loop runs out while still over it.
	 */
	public static boolean evictTracks(boolean useInternal) {
		if (!useInternal) {
			if (CacheManager.getUsedSize() >= GlobalApplicationData
					.getSettings().getCacheLimit()
					* 0.01
					* (StorageInfo.getAvailableDataBytes() + StorageInfo
							.getTotalExternalBytes())) {
				try {
					if (pendingTracks != null) {
						for (Track track : pendingTracks) {
							if (GlobalApplicationData.getMediaLibrary().uncacheTrack(
									track, useInternal)) {
								// Removing from the list inside its own for-each makes the next
								// step throw ConcurrentModificationException, which the catch
								// below handles.
								pendingTracks.remove(track);
							}
							// The stop check scales the limit by total external bytes alone: with
							// the numbers above, eviction continues until used size is at most 0.2
							// × 40 GB = 8 GB.
							if (CacheManager.getUsedSize() <= GlobalApplicationData.getSettings().getCacheLimit() * 0.01 * StorageInfo.getTotalExternalBytes()) {
								return true;
							}
						}

					} else {
						return false;
					}
				} catch (ConcurrentModificationException e) {
					e.printStackTrace();
					// Restarts the whole pass on the shortened list; the restart first rechecks
					// the used size against the limit.
					return evictTracks(useInternal);
				}
			} else {
				return true;
			}
		} else {
			// The internal branch uses the external-only base for both its start check and its
			// stop check.
			if (CacheManager.getUsedSize() >= GlobalApplicationData
					.getSettings().getCacheLimit()
					* 0.01
					* StorageInfo.getTotalExternalBytes()) {
				try {
					if (pendingTracks != null) {
						for (Track track : pendingTracks) {
							if (GlobalApplicationData.getMediaLibrary().uncacheTrack(
									track, useInternal)) {
								pendingTracks.remove(track);
							}
							if (CacheManager.getUsedSize() <= GlobalApplicationData
									.getSettings().getCacheLimit()
									* 0.01
									* StorageInfo.getTotalExternalBytes()) {
								return true;
							}
						}

					} else {
						return false;
					}
				} catch (ConcurrentModificationException e) {
					e.printStackTrace();
					return evictTracks(useInternal);
				}
			} else {
				return true;
			}
			
		}
		
		// Reached only when every pending track has been tried and usage is still over the limit.
		return false;
	}
	
	/**
	 * Prefers the external tracks folder, then the internal one. A folder is chosen only if its
	 * free space is above its low threshold and eviction brought usage under the limit. The &&
	 * short-circuits, so eviction for a folder runs only when that folder is not low. Null means
	 * neither folder qualifies.
	 */
	public static String getCacheDir(){
		
		if(!CacheManager.isExternalLow() && CacheManager.evictTracks(false)){
			return externalDir;
		
		} else if(!CacheManager.isInternalLow() && CacheManager.evictTracks(true)) {
			return internalDir;
		
		} else {
			return null;
		}
		
	}
	
	/**
	 * Deletes <id>.mp3 from the internal folder; returns false when the file was absent or could
	 * not be deleted.
	 */
	public static boolean deleteInternalTrack(long id) {
		File local = new File(internalDir,  Long.toString(id)+".mp3");
		Logger.info("deleteInternalTrackFile", internalDir+ Long.toString(id)+".mp3"+" : path - exists: "+local.exists());
		return local.delete();
	}
	
	/**
	 * Repairs records marked cached whose file is gone. Each is_cached = 1 track with no file in
	 * either folder and no media id is set uncached and written back, so the next uncached query
	 * includes it.
	 */
	public static void resetUncachedTracks() {
		Track tt = new Track();
		List<InventoryItem> tt2 = repository.queryRecords(tt, "is_cached = 1","track_number");
		if (tt2 != null && tt2.size() > 0) {
			for (InventoryItem i : tt2) {
				Track temp = (Track) i;
				if(!CacheManager.hasTrackFile(temp.getId())){
					
					// Only reset tracks that are not found in the media library either
					if(MediaIdLookup.findMediaId(String.valueOf(temp.getId())).equals("")) {
						temp.setCached(false);
						repository.updateRecord(temp);
						Logger.info("CacheManager", "setCached(false) on Track: " + temp.getName()+ " ID: " + temp.getId());	
					}
				}
			}
		}
	}
	
	public static boolean deleteExternalTrack(long id) {
		File external = new File(externalDir, Long.toString(id)+".mp3");
		Logger.info("deleteExternalTrackFile", externalDir+ Long.toString(id)+".mp3"+" : path - exists: "+external.exists());
		return external.delete();
	}
	
	/**
	 * Adds the internal cache root, the internal tracks folder and the external files root, plus
	 * the external tracks folder only while external storage is mounted. On any exception it
	 * returns -1, which is below any non-negative limit, so evictTracks then reports success
	 * without deleting anything.
	 */
	public static Long getUsedSize() {
		try {
			Long size = CacheManager.directorySize(new File(rootDir))
					+ CacheManager.directorySize(new File(internalDir))+CacheManager.directorySize(new File(sharedDir));
			if(StorageInfo.isExternalStorageMounted()) {
				size += CacheManager.directorySize(new File(externalDir));
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return Long.valueOf(-1);
		}
	}
	
	/**
	 * The byte threshold comes from a string resource parsed as a long, which throws
	 * NumberFormatException if the text is not numeric; free space equal to the threshold counts
	 * as low.
	 */
	public static Boolean isInternalLow() {
		Long threshold = Long.parseLong(appContext.getResources().getString(R.dimen.song_list_row_height));
		if(StorageInfo.getAvailableDataBytes() <= threshold) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}
	
	/**
	 * Works like isInternalLow, using free external bytes and its own threshold resource.
	 */
	public static Boolean isExternalLow() {
		Long threshold = Long.parseLong(appContext.getResources().getString(R.dimen.iv_song_image_margin_top));
		if(StorageInfo.getAvailableExternalBytes() <= threshold) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}
	
	/**
	 * mkdir creates only the last folder, so nothing is made when the external cache directory
	 * itself is missing.
	 */
	public static void createCacheDir() {
		String ixtaniaPath = appContext.getApplicationContext().getExternalCacheDir()+"/"+"tracks";
		File tracks = new File(ixtaniaPath);
		if(!tracks.exists()) {
			tracks.mkdir();
		}
	}
	
	public static Boolean isCaching() {
		return caching;
	}
	
	/**
	 * Removes the first entry with the same id, comparing ids so any Track object with that id
	 * matches, and returns whether one was found. It locks the instance, as findInList and
	 * cacheNext do.
	 */
	private synchronized boolean removeFromList(Track track) {
		boolean idMatched = false;
		Iterator<InventoryItem> list_itr = uncachedTracks.iterator();
		while (list_itr.hasNext()) {
			Track tempTrack = (Track) list_itr.next();
			if (track.getId() == tempTrack.getId()) {
				idMatched = true;
				list_itr.remove();
				Logger.info("CacheManager", "Remove Track: " + track.getName());
				break;
			}
		}
		return idMatched;
	}
	
	/**
	 * Without a match the result is null, so cacheNext ends in the playlist_cached broadcast.
	 */
	private synchronized Track findInList(Track track) {
		// Returns the listed instance rather than the argument, so cacheNext works with the list's
		// own object.
		Track cacheTrack = null;
		for(InventoryItem i : uncachedTracks) {
			if (track.getId() == ((Track) i).getId()) {
				cacheTrack = (Track) i;
				break;
			}
		}
		return cacheTrack;
	}
	
	/**
	 * Joins names with ", " and then trims the trailing separator: tracks A and B give "A, B". A
	 * null or empty list gives an empty string.
	 */
	private String uncachedTrackNames(){
		StringBuilder sb = new StringBuilder();
		if ( uncachedTracks != null && uncachedTracks.size() > 0 ) {
			for ( InventoryItem i : uncachedTracks ) {
				Track tracks = ( Track )i;
				sb.append( tracks.getName()+", ");
			}
			sb.delete(sb.length()-2, sb.length());
		}
		return sb.toString();
	}
	
	
	/**
	 * Peeks first so an empty queue starts nothing; otherwise it passes one polled track to the
	 * service under the download_itemable extra.
	 */
	private void pollDownload() {
		if(this.downloadQueue.peek()!=null) {
			Intent serviceIntent = new Intent(appContext, DownloadingManagerService.class);
			serviceIntent.putExtra("download_itemable", this.downloadQueue.poll());
			appContext.startService(serviceIntent);
		}
	}
	
	@Override
	public void onPlaybackChanged() {
		// Each playback change releases one queued download unless a track is being cached.
		if (!saveCancelled){
			pollDownload();
		}
	}
	
	/**
	 * Asks SyncTrackService to fetch this single track; the Track travels as a Serializable extra
	 * under track_key.
	 */
	public void startSyncTrack(Context context, Track track){
		Intent serviceIntent = new Intent(context, SyncTrackService.class);
		serviceIntent.putExtra("download_type", "single_track");
	    serviceIntent.putExtra("track_key", track);
		context.startService(serviceIntent);
	}
	
	/**
	 * When the network is available, it rebuilds the uncached list and resumes caching. In both
	 * cases it logs the remaining names, which still reflect the old list when offline.
	 */
	public void onConnectivityChanged(Intent intent) {
		if (AppUtils.isNetworkAvailable()) {
			loadUncachedTracks();
			Logger.info(
					"CacheManager",
					"Connected");
		} else {
			Logger.info(
					"CacheManager",
					"Not connected");
		}
		Logger.info(
				"CachemanagerBroadcastReceiver: Connectivity Change",
				uncachedTrackNames());
	}
	
	@Override
	public void onTrackStarted2(Track track) {
		// The track is recorded as active only when a listener exists.
		if(this.listener!=null) {
			listener.onTrackStart(track);
			activeCaching.put(track.getId(),track);
		}
	}
	
	@Override
	public void onTrackProgress(Track track, int percentage) {
		if(this.listener!=null) {
			listener.onTrackProgress(track, percentage);
		}
	}
	
	
	
	/**
	 * Deletes the file from the chosen folder. Only when the delete succeeds does it mark the
	 * record uncached, save it and notify the listener. False means nothing changed, including
	 * when the file was already gone.
	 */
	public boolean uncacheTrack(Track track, boolean isInternal) {
		if (isInternal) {
			if (deleteInternalTrack(track.getId())) {
				track.setCached(false);
				repository.updateRecord(track);
				if(this.listener!=null) {
					listener.onTrackRemove(track);
				}
					Logger.info("CacheManager", "setCached(false) on Internal Track: "
							+ track.getName()+ " ID: " + track.getId());
				
			} else {
				return false;
			}
		} else {
			if (deleteExternalTrack(track.getId())) {
				track.setCached(false);
				repository.updateRecord(track);
				if(this.listener!=null) {
					listener.onTrackRemove(track);
				}
				Logger.info("CacheManager", "setCached(false) on External Track: "
						+ track.getName()+ " ID: " + track.getId());
				
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Starts caching cacheTrack if it is still in the uncached list, or the list head when
	 * cacheTrack is null. When nothing is picked, because the list is empty or the track is not
	 * listed, it broadcasts playlist_cached instead; that ends the pre-caching chain.
	 */
	public synchronized void cacheNext(Context context, Track cacheTrack) {
		Track track = null;
		// These storage figures are only logged; the folder choice happens in getCacheDir.
		String internalAvailable = StorageInfo.getAvailableDataSpace();
		String internalTotal = StorageInfo.getTotalDataSpace();
		String externalAvailable = StorageInfo.getAvailableExternalSpace();
		String externalTotal = StorageInfo.getTotalExternalSpace();
		
		Logger.info("CacheManager", "AVAILABLE INTERNAL MEMORY: "
				+ internalAvailable);
		Logger.info("CacheManager", "TOTAL INTERNAL MEMORY: "
				+ internalTotal);
		Logger.info("CacheManager", "AVAILABLE EXTERNAL MEMORY: "
				+ externalAvailable);
		Logger.info("CacheManager", "TOTAL EXTERNAL MEMORY: "
				+ externalTotal);
		if (cacheTrack == null) {
			if ((uncachedTracks != null)
					&& (uncachedTracks.size() > 0)) {
				track = (Track) uncachedTracks.get(0);
			}
		} else {
			track = findInList( cacheTrack);
		}
		if (track != null) {
			
			startSyncTrack(context, track);
			
			Logger.info("CacheManager", "Uncached Track List: "
					+ uncachedTrackNames());
			Logger.info("CacheManager", "Cache Track: "
					+ track.getName());
		} else {
				
				Intent ii = new Intent("com.elveto.playanywhere.intent.action.playlist_cached");
				
				Logger.info("SyncDataService"," SENDING BROADCAST PLAYLIST_CACHED");
				
				GlobalApplicationData.getAppContext().sendBroadcast(ii);
		}
	}

	@Override
	public void onTrackPrepared(Track track) {
		if (!saveCancelled) {
			pollDownload();
		}
		// Appending and saving here makes the newest finished track the last one evictTracks
		// removes.
		pendingTracks.addLast(track);
		repository.saveLinkedList(pendingTracks);
		// Cleanup of activeCaching and the uncached list happens only when a listener is set.
		if(this.listener!=null) {
			listener.onTrackFinish(track);
			activeCaching.remove(track.getId());
			removeFromList(track);
			
		}
	}

	/**
	 * Treated as a failure, so the listener hears onTrackFail. resumeSave clears saveCancelled and
	 * polls one download, so the check after it passes and a second queued track is polled.
	 */
	@Override
	public void onTrackChanged(Track track) {
		if(this.listener!=null) {
			listener.onTrackFail(track);
		}
		activeCaching.remove(track.getId());	
		
		resumeSave();
		if (!saveCancelled) {
			pollDownload();
		}
	}
	
	
	/**
	 * The external copy wins when both files exist; returns null when neither does.
	 */
	public String getTrackPath(long trackId) {
		File internal= new File(internalDir, Long.toString(trackId)+".mp3");
		File external = new File(externalDir, Long.toString(trackId)+".mp3");
		if(external.exists()) {
			return external.toString();
		} else if(internal.exists()) {
			return internal.toString();
		}
		return null;
	}
	
	/**
	 * Marks the track active and sets caching. cancelSave holds back queued downloads until
	 * resumeSave runs from onTrackCompleted or onTrackChanged.
	 */
	@Override
	public void onTrackStarted(Track track) {
		Logger.info("CacheManager", "Start Caching Track "
				+ track.getName() + " " + track.getId());
		markCaching(track);
		caching = true;
		cancelSave();
		if (this.listener != null){
			listener.onTrackStart(track);
		}
	}
	
	@Override
	public void onTrackCompleted(Track track) {
		Logger.info("CacheManager", "Finish Caching Track "
				+ track.getName() + " " + track.getId());
		// Counts the track and drops it from the active map and the uncached list before
		// cacheNext. That way the next list head is a different track.
		cachedCount++;
		markNotCaching(track);
		removeFromList(track);
		if (continuePreCaching) {
			Logger.info("CacheManager", continuePreCaching + " Continue Pre-Caching");
			cacheNext(GlobalApplicationData.getAppContext(), null);
		} else {
			Logger.info("CacheManager", continuePreCaching + " Stop Pre-Caching");
		}
		caching = false;
		resumeSave();
		// On every 10th completion (10, 20, …), and only for a fixed app name, this recounts
		// playlists. Each playlist whose tracklist query returns a non-null result is removed from
		// ii2. playlist_cached is then broadcast when the remaining count differs from the last
		// one.
		if (repository.getAppName().equals("Insense") && (cachedCount % 10 == 0)){
			Intent ii = null;
			Playlist temp = new Playlist();
			Track tt = new Track();
			List<InventoryItem> ii2 = repository.queryRecords(temp,null,"name");
			if (ii2 != null ){
				// Iterates a copy so that removing from ii2 inside the loop does not disturb the
				// iteration.
				List<InventoryItem> ii3 = new ArrayList<InventoryItem>();
				ii3.addAll(ii2);
				for( InventoryItem i : ii3){
					List<InventoryItem> ii4 = null;
					String pids = ((Playlist)i).getTracklist();
					if ( pids == null ) continue;
					// Reduces the tracklist to a comma-separated list of numbers before it goes
					// into the IN clause.
					pids = toIdList(pids);
					ii4 = repository.queryRecords(tt,"id IN ("+ pids+") AND is_cached = 0",null);
					if ( ii4 != null ) ii2.remove(i);
				}
				if ( ii2.size() != lastUncachedCount ){
					lastUncachedCount = ii2.size();
					ii = new Intent("com.elveto.playanywhere.intent.action.playlist_cached");
					Logger.info("SyncDataService"," SENDING BROADCAST PLAYLIST_CACHED");
					GlobalApplicationData.getAppContext().sendBroadcast(ii);
				}
			}
		}
	
		if (this.listener!=null) {
			this.listener.onTrackFinish(track);
		}
	}
	
	/**
	 * Only for the matching flavor is the failed track dropped from the list and the next one
	 * started. Otherwise the track keeps its place and no further caching starts here. Unlike
	 * onTrackCompleted, this handler leaves saveCancelled set.
	 */
	@Override
	public void onTrackFailed(Track track) {
		Logger.info("CacheManager", "Fail Caching Track "
				+ track.getName() + " " + track.getId());
		markNotCaching(track);
		
		if (flavor.equals("Insense")){
			removeFromList(track);
			// Rechecks the same resource string, ignoring case.
			if (GlobalApplicationData.getAppContext().getResources().getString(R.dimen.artist_list_listview_margin_right).equalsIgnoreCase("Insense")) {
				if (continuePreCaching) {
						Logger.info("CacheManager", continuePreCaching + " Continue Pre-Caching");
						cacheNext(GlobalApplicationData.getAppContext(), null);
					} else {
						Logger.info("CacheManager", continuePreCaching + " Stop Pre-Caching");
					}
			}
			
		}
		caching = false;
		if (this.listener != null){
			listener.onTrackFail(track);
		}
	}


	
	/**
	 * Splits on runs of commas and whitespace, keeps the parts that parse as longs and rejoins
	 * them with commas: " 12, 7 x 3" gives "12,7,3". If no part parses, the result is empty.
	 */
	private static String toIdList(String pids) {
		StringBuilder sb = new StringBuilder();
		for (String part : pids.trim().split("[\\s,]+")) {
			if (part.length() == 0) continue;
			try {
				long id = Long.parseLong(part);
				if (sb.length() > 0) sb.append(',');
				sb.append(id);
			} catch (NumberFormatException e) {
				Logger.info("CacheManager", "Skipping non-numeric track id in tracklist");
			}
		}
		return sb.toString();
	}

	public void loadUncachedTracks() {
		// Resetting stale cached flags first lets tracks whose files vanished appear in the
		// is_cached = 0 query, which is ordered by track_number.
		resetUncachedTracks();
		Track temp = new Track();
		uncachedTracks = repository.queryRecords(temp,
				"is_cached = 0",
				"track_number");
		
		// Copy list
		List<Track> allTracks = new ArrayList<Track>();
		if (uncachedTracks != null) {
			for(InventoryItem item : uncachedTracks) {
				allTracks.add((Track)item);
			}
			uncachedTracks.clear();
			// Rebuilding as a new ArrayList gives the manager its own list, so removeFromList's
			// iterator removal works whatever list type queryRecords returned.
			uncachedTracks = new ArrayList<InventoryItem>(allTracks);
		}

		if ( uncachedTracks != null && uncachedTracks.size() > 0) {
			cacheNext( appContext, null );
		}
	}
	
	public boolean isTrackCaching(Track track){
		// Reads activeCaching without the instance lock; the map is concurrent.
		return activeCaching.containsKey(track.getId());
	}
	
	public synchronized void markNotCaching(Track track){
		activeCaching.remove(track.getId());
	}
	public synchronized void markCaching(Track track) {
		activeCaching.put(track.getId(), track);
	}
	
	public void cancelSave() {
		// Polling stays blocked until resumeSave runs.
		saveCancelled = true;
		Logger.info("CacheManager", "cancelSave");
	}

	public void resumeSave() {
		Logger.info("CacheManager", "resumeSave");
		saveCancelled = false;
		// After clearing the block, one queued download is released at once.
		pollDownload();
	}
}
