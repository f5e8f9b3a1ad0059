/*
 * Downloads one track named by an intent into the cache directory, XOR-scrambling each byte, marks
 * it cached and then fetches its lyrics for the device language. Start, completed, progress and
 * failed events (message codes 1 to 4) pass through a static Handler created in onCreate to the
 * media library acting as TrackSyncListener. A failed download is retried after 30 seconds. A
 * track for which the cache manager already has a path is not downloaded again.
 */
package com.elveto.playanywhere.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.app.io.IoUtils;
import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SyncTrackService extends IntentService {

	private CacheManager cacheManager;
	private DatabaseManager trackDatabase;
	/**
	 * Public and static, so it can be reached without a service instance; each onCreate replaces
	 * it.
	 */
	public static Handler syncHandler;
	Track currentTrack;
	private static long currentTrackId = 0;
	static TrackSyncListener trackListener;

	public SyncTrackService() {
		super("SyncTrackService");
	}

	private void fetchLyrics(Track currentTrack) {
		Locale locale = Locale.getDefault();
		// Example: track 42 with a German default locale gives the file name "lyrics_42_de".
		String lyricsFileName = "lyrics_" + currentTrack.getId() + "_" + locale.getLanguage();
		String cacheDir = CacheManager.getCacheDir();
		trackDatabase = GlobalApplicationData.getSettings();
		@SuppressWarnings("unchecked")
		Map<String, Object> result = (Map<String, Object>) trackDatabase.fetchLyrics(String.valueOf(currentTrack.getId()), "track", locale.getLanguage(), "0");
		String code = "";
		if (result != null) {
			code = result.get("code").toString();
			if (code.equalsIgnoreCase("200")) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					if (data != null && !data.isEmpty()) {
						ArrayList<Map> lyrics = (ArrayList<Map>) data.get("lyrics");
						if (lyrics != null) {
							trackDatabase.savePath(extractLyrics(lyrics), cacheDir, lyricsFileName);
						}
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initHandler() {
		// A Handler built without a Looper binds to the thread that calls onCreate, so listener
		// callbacks run there and not on the worker thread.
		syncHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					trackListener.onTrackStarted((Track) msg.obj);
					break;
				case 2:
					trackListener.onTrackCompleted((Track) msg.obj);
					break;
				case 3:
					if (trackListener != null) {
						Track t = (Track) msg.obj;
						trackListener.onTrackProgress(t, 0);
					}
					break;
				case 4:
					trackListener.onTrackFailed((Track) msg.obj);
					break;

				}
			}
		};
	}

	/**
	 * Tries to download a track up to two times, unless it is already cached
	 * 
	 * @param track
	 *            the track to download
	 * @return true if the track is cached, otherwise false
	 */
	private boolean processTrack(Track track) {
		boolean downloaded = false;
		SyncTrackService.currentTrackId = track.getId();
		// The start message is posted before the cache check, so listeners see a start even for a
		// track that is already cached.
		syncHandler.obtainMessage(1, track).sendToTarget();
		cacheManager = GlobalApplicationData.getMediaLibrary();
		trackDatabase = GlobalApplicationData.getSettings();
		int attempt = 1;
		String path = cacheManager.getTrackPath(SyncTrackService.currentTrackId);
		if (path == null) {
			// With attempt starting at 1, a failed first download raises it to 2, sleeps 30
			// seconds and tries again; a second failure raises it to 3, sleeps again and ends the
			// loop.
			do {
				downloaded = downloadTrackFile(track);
				if (downloaded) {
					break;
				}
				attempt++;
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (attempt <= 2);
		} else {
			downloaded = true;
		}
		if (downloaded) {
			track.setCached(true);
			trackDatabase.updateRecord(track);
			// Each cached track is appended to the shared pending list, and the whole list is
			// persisted right away so the stored copy matches the list in memory.
			CacheManager.pendingTracks.addLast(track);
			trackDatabase.saveLinkedList(CacheManager.pendingTracks);
			cacheManager.markNotCaching(track);
			if (syncHandler != null)
				syncHandler.obtainMessage(2, track).sendToTarget();
		} else {
			cacheManager.markNotCaching(track);
			if (syncHandler != null)
				syncHandler.obtainMessage(4, track).sendToTarget();
		}
		return downloaded;
	}

	/**
	 * Download the audio file of a track
	 * 
	 * @param track
	 *            the track to download
	 * @return true if downloaded successfully, otherwise false
	 */
	private boolean downloadTrackFile(Track track) {
		boolean downloaded = false;
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		File fileOutput = null;
		String urlStr = track.getStreamUrl2();
		if (urlStr == null) {
			return false;
		}
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			String cacheDir = CacheManager.getCacheDir();
			fileOutput = new File(cacheDir, track.getId() + ".mp3");
			output = new FileOutputStream(fileOutput);
			input = conn.getInputStream();
			byte data[] = new byte[1024 * 100];
			int count;
			int len = 0;
			// the stored file is XORed with a keystream seeded from the device id
			String key = trackDatabase.getStoredDeviceId();
			// A device id that is not a decimal int throws NumberFormatException, which is caught
			// below, so the download fails and the already created file is deleted.
			int inkey = Integer.parseInt(key);
			// Folds all four bytes of the id into one byte, which becomes the starting keystream
			// value.
			inkey = inkey ^ (inkey >> 24) ^ (inkey >> 16) ^ (inkey >> 8);
			inkey = inkey & 0xFF;
			Logger.info("SyncTrackService", "START ENCRYPT " + track.getName());
			// getContentLength returns -1 when the server sends no length, and then the size check
			// below always passes.
			int len1 = conn.getContentLength();
			while ((count = input.read(data)) != -1) {
				for (int i = 0; i < count; i++) {
					data[i] = (byte) (data[i] ^ inkey);
					// For each byte the state shifts right by one and takes a new top bit, the XOR
					// of bits 7, 2, 1 and 0 of the old state, and is kept to 8 bits. Example:
					// state 0x01 gives top bit 1 and shifted value 0, so the next state is 0x80.
					inkey = ((inkey >> 1) | ((inkey & 0x80) ^ ((inkey & 4) << 5) ^ ((inkey & 2) << 6) ^ ((inkey & 1) << 7))) & 0xFF;
					if (i >= 1024 * 100) {
						i += 100;
					}
				}
				output.write(data, 0, count);
				len += count;
			}
			Logger.info("SyncTrackService", "END ENCRYPT " + track.getName());
			output.close();
			input.close();
			// Receiving fewer bytes than the announced length counts as an I/O failure, so the
			// catch block deletes the incomplete file.
			if (len < len1) {
				throw new IOException("Track " + track.getName() + " " + track.getId() + " is not completely downloaded");
			}
			downloaded = true;
			track.setCached(true);
			trackDatabase.updateRecord(track);
			Logger.info("SyncTrackService", "setCached(true) on Track:  " + track.getName() + " ID: " + track.getId());

		} catch (IOException | NumberFormatException e) {
			Logger.info("SyncTrackService", "IOException: " + e.getMessage());
			e.printStackTrace();
			if (fileOutput != null) {
				fileOutput.delete();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			IoUtils.closeQuietly(output);
			IoUtils.closeQuietly(input);
		}
		return downloaded;
	}

	public List<String> extractLyrics(List<Map> list) {
		ArrayList<String> lyrics = new ArrayList<String>();
		for (Map map : list) {
			lyrics.add((String) map.get("line"));
		}
		return lyrics;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		trackListener = GlobalApplicationData.getMediaLibrary();
		initHandler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info("SyncTrackService", "Stop");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The "download_type" extra is required; any value other than "single_track" does nothing.
		String content = (String) intent.getSerializableExtra("download_type");
		currentTrack = null;
		if (content.equalsIgnoreCase("single_track")) {
			currentTrack = (Track) intent.getSerializableExtra("track_key");
			processTrack(currentTrack);
			// Lyrics are fetched after processTrack whether or not the download succeeded.
			fetchLyrics(currentTrack);
		}
	}

}
