/*
 * Downloads a track's stream with an HTTP GET into the cache directory as "<id>.mp3", scrambling
 * each byte with a one-byte keystream seeded from the stored device id, and reports progress to a
 * listener. onHandleIntent runs once per intent on the IntentService worker thread. It skips
 * tracks that MediaIdLookup already resolves, tracks marked do-not-cache or already cached, and
 * any call made when there is no cache directory; otherwise it runs downloadTrack and, on success,
 * marks the track cached and updates the store. The listener is the static queue field, which each
 * constructor call overwrites with the media library object.
 */
package com.elveto.playanywhere.music;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.app.io.IoUtils;
import com.elveto.playanywhere.data.cache.CacheItem;
import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.scan.MediaIdLookup;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadingManagerService extends IntentService {
	private boolean paused;
	private boolean cancelled;
	private DatabaseManager downloadStore;
	private CacheManager cacheQueue;
        
	private static List<CacheItem> pendingDownloads = Collections.synchronizedList(new ArrayList<CacheItem>());
	private static int downloadCount = 0;

        public static String DOWNLOAD_TYPE_KEY = "download_type";
        public static int TYPE_ONE = 1;
        public static int TYPE_TWO = 2;
        public static int TYPE_THREE = 3;
        public static int TYPE_FOUR = 4;
        
        /**
         * Static and shared by every instance; the constructor assigns it, so it is null until the
         * service has been created once.
         */
        public static PlaybackListener queue;

	public DownloadingManagerService() {
            super("DownloadingManagerService");
            this.paused = false;
            this.cancelled = false;
            // downloadStore supplies the device id that seeds the scrambling and persists the
            // cached flag.
            downloadStore = GlobalApplicationData.getSettings();
            this.cacheQueue = GlobalApplicationData.getMediaLibrary();
            queue = this.cacheQueue;
            Logger.info("DownloadingManagerService", "start");
	}

	/**
	 * Returns true only after the whole stream is written and closed; returns false for
	 * do-not-cache, a null URL or an IOException, and in that last case the partial file is
	 * deleted.
	 */
	private boolean downloadTrack(Track track) {
		String url = track.getStreamUrl2();
		if (track.isDoNotCache()) {
			Toast.makeText(this, this.getResources().getString(com.ixtania.vme.R.dimen.album_grid_height), Toast.LENGTH_SHORT).show();
			return false;
		} else if (url == null) {
			return false;
		} else {
			InputStream is = null;
			FileOutputStream fos = null;
			File file = null;
			HttpURLConnection httpURLConnection = null;
			try {
				URL u = new URL(url);
				httpURLConnection = (HttpURLConnection) u.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.connect();

				String dir = CacheManager.getCacheDir();
				String filename = track.getId() + ".mp3";
				file = new File(dir, filename);
				fos = new FileOutputStream(file);
				is = httpURLConnection.getInputStream();
				byte[] buffer = new byte[100 * 1024];
				// The stored device id must parse as an int; a NumberFormatException is not an
				// IOException, so it propagates out of this method.
				int initValue = Integer.parseInt(downloadStore.getStoredDeviceId());
				// After the mask, n is the XOR of the four bytes of initValue, e.g. 0x01020304
				// gives 0x01^0x02^0x03^0x04 = 0x04.
				int n = initValue ^ (initValue >> 24 ^ initValue >> 16 ^ initValue >> 8);
				n &= 0xFF;
				int len = 0;
				Logger.info("DownloadingManagerService", "START ENCRYPT " + track.getName());
				while ((len = is.read(buffer)) != -1) {
					// encrypt
					for (int i = 0; i < len; i++) {
						// n is never reset between reads, so each output byte depends only on its
						// position in the file and not on how read() splits the stream; applying
						// the same XOR with the same device id restores the data.
						buffer[i] ^= n;
						// Shifts n right one bit and sets bit 7 to b7^b2^b1^b0, e.g. 0x04 becomes
						// 0x02 with feedback 1, giving 0x82.
						n = (n >> 1 | n & 0x80 ^ (n & 4) << 5 ^ (n & 2) << 6 ^ (n & 1) << 7);
						n &= 0xFF;
						if (i < 100 * 1024)
							continue;
						i += 100;
					}
					fos.write(buffer, 0, len);
				}
				Logger.info("DownloadingManagerService", "END ENCRYPT " + track.getName());
				// Closing here lets a failed final write raise IOException, which deletes the
				// file, before true is returned.
				fos.close();
				is.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				if (file != null) {
					file.delete();
				}
			} finally {
				if (httpURLConnection != null)
					httpURLConnection.disconnect();
				IoUtils.closeQuietly(fos);
				IoUtils.closeQuietly(is);
			}
		}
		return false;

	}

	@Override
	public void onDestroy() {
            Logger.info("DownloadingManagerService", "stop");
            super.onDestroy();
	}

	// Executes in the IntentService's thread.
	@Override
	protected void onHandleIntent(Intent intent) {
            // The intent must carry a Serializable Track under "download_itemable".
            Track track = (Track) intent.getSerializableExtra("download_itemable");

            String trackId = track.getName() + " " + track.getId();
            // An empty result means the track has no known media id yet; any other id means it is
            // already present, so only onPlaybackChanged is sent.
            if(MediaIdLookup.findMediaId("" + track.getId()).equalsIgnoreCase("")){
                if (!track.isDoNotCache() && !track.isCached() && CacheManager.getCacheDir() != null) {
                    Logger.info("DownloadingManagerService", "start save tracksListToSave: " + trackId);
                    // The listener gets onTrackStarted2 before the download, then onTrackPrepared
                    // on success or onTrackChanged on failure.
                    queue.onTrackStarted2(track);
                    boolean success = downloadTrack(track);
                    if (success) {
                        track.setCached(true);
                        // Persisting the flag makes later intents for this track take the
                        // already-cached branch.
                        downloadStore.updateRecord(track);
                        queue.onTrackPrepared(track);
                        Logger.info("DownloadingManagerService", "done save tracksListToSave: " + trackId);
                    } else {
                        queue.onTrackChanged(track);
                    }
                } else {
                    if (track.isDoNotCache()) {
                        Toast.makeText(this, this.getResources().getString(com.ixtania.vme.R.dimen.album_grid_height), Toast.LENGTH_SHORT).show();
                    }
                    queue.onPlaybackChanged();
                }
            }else{
                queue.onPlaybackChanged();
            }
        }
}
