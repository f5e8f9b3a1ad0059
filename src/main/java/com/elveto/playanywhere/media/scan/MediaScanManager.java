/*
 * Finds mp3 and m4a files through the MediaStore, fingerprints each one by MD5 and records new
 * ones in the database in batches. scanLocation must run first: it creates pendingTracks, loads
 * the stored scan map into scannedTracks, adds each new eligible file keyed by its hash and
 * persists the map. saveNewTracks then registers the hashes in scannedTracks that are absent from
 * knownTracks, in chunks of batchSize. knownTracks is reloaded only when scanning index 0, so it
 * holds the stored map as it was before that scan.
 */
package com.elveto.playanywhere.media.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.app.io.IoUtils;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.media.detection.DetectionClient;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MediaScanManager {

	private Context context;
	private boolean hasNewTracks = false;
	/**
	 * Snapshot of the stored scan map, keyed by MD5; saveNewTracks skips any key found here.
	 */
	public Map<String, AudioMeta> knownTracks;
	/**
	 * Stored scan map plus files added during the current scan, keyed by MD5 hex string.
	 */
	private Map<String, AudioMeta> scannedTracks;
	/**
	 * Created by scanLocation, so saveNewTracks throws a NullPointerException if called before any
	 * scan; it is emptied after each batch is registered.
	 */
	private Map<String, AudioMeta> pendingTracks;
	private DatabaseManager database;
	private DetectionClient mediaHelper;
	/**
	 * Number of new tracks handed to registerMediaGroups per call.
	 */
	private int batchSize;
	private static String TAG = "ScanAndPreregistrationMgr";


	public MediaScanManager(Context context) {
		this.context = context;
		scannedTracks = new HashMap<String, AudioMeta>();
		knownTracks = new HashMap<String, AudioMeta>();
		database = GlobalApplicationData.getSettings();

		mediaHelper = new DetectionClient(this.context);

		// batch size for preregistration, read from resources
		String value = this.context.getResources().getString(R.dimen.now_playing_mySong_checkBox_margin_right);
		// Only a non-empty, all-digit string is parsed, so a value such as 12dp falls back to 100.
		if (value != null && !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
			batchSize = Integer.valueOf(value);
		} else {
			batchSize = 100; // default value
		}
	}

	/**
	 * @return the ID3 title in UTF8 format.
	 */
	private String readId3Title(String path) {
		File file = null;
		InputStream input = null;
		int length = 0;
		String charset = "UTF8";
		file = new File(path);

		byte b[] = new byte[128];

		String title = null;
		String tag = null;

		try {
			input = new BufferedInputStream(new FileInputStream(file));
			// Positions the stream at the final 128-byte block; if fewer bytes were skipped, b
			// stays unread and null is returned.
			long skip = input.skip(file.length() - 128);
			if (skip == (file.length() - 128)) {
				input.read(b);

				byte tagBytes[] = new byte[3];
				for (int i = 0; i < 3; i++) {
					tagBytes[i] = b[i];
				}
				tag = new String(tagBytes, charset);
				if (tag.equalsIgnoreCase("TAG")) {

					// get title i.e. song title
					// 25. Title 30
					// no length identifier before nor (\0) at the end
					int index = 3 + 60;
					int i = 0;
					int len = 30;
					// Counts bytes from offset 63 up to the first zero byte, capped at 30; for
					// example "Abc" followed by zeros gives length 3.
					while (i < len && index < len + 60 + 3 && b[index] != (byte) 0) {
						index++;
						i++;
						length++;
					}
					byte titleBytes[] = new byte[length];
					index = 3 + 60;
					for (int j = 0; j < length; j++) {
						titleBytes[j] = b[index];
						index++;

					}
					title = new String(titleBytes, charset);

					// if title was not set, this is the value
					if (title == null || title.isEmpty()) {
						title = "<unknown>";
					}
				} else {
					title = "<unknown>";
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return title;
	}

	/**
	 * @return the md5sum of a file, or null on failure
	 */
	private String computeMd5(String path) {

		MessageDigest digest;
		FileInputStream is = null;

		try {
			digest = MessageDigest.getInstance("MD5");
			is = new FileInputStream(path);

			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = is.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			byte[] digested = digest.digest();
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < digested.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// byte 0x0A becomes "10a" and then "0a", keeping two digits per byte.
				str.append(Integer.toString((digested[i] & 0xFF) + 0x100, 16).substring(1));
			}
			return str.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}

		return null;
	}

	/**
	 * Example: with batchSize 100 and 250 unknown keys, registerMediaGroups is called with 100,
	 * 100, then the remaining 50.
	 */
	public void saveNewTracks() {

		int counter = 0;
		for (String key : scannedTracks.keySet()) {
			if (!knownTracks.containsKey(key)) {
				counter++;
				pendingTracks.put(key, scannedTracks.get(key));

				if (counter == batchSize) { // every batchSize items, we preregister in one go the batch items
					database.registerMediaGroups("track", pendingTracks);
					pendingTracks.clear();
					counter = 0;
				}
			}
		}
		// check if any chunk is left unregistered
		if (!pendingTracks.isEmpty()) {
			database.registerMediaGroups("track", pendingTracks);
			pendingTracks.clear();
		}
	}

	/**
	 * Index 0 is external storage and index 1 internal storage; scanLocation picks one by its
	 * argument.
	 */
	Uri[] scanUris = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.INTERNAL_CONTENT_URI };

	/**
	 * which must be 0 or 1, otherwise the array lookup throws.
	 */
	public void scanLocation(int which) {
		// set scan status to IN PROGRESS
		RegistrationSyncManager.setStatus(ScanStatus.IN_PROGRESS);

		hasNewTracks = false;
		pendingTracks = new HashMap<String, AudioMeta>();

		String[] columns = {
				MediaStore.Audio.Media.ALBUM, // 0
				MediaStore.Audio.Media.ARTIST, // 1
				MediaStore.Audio.Media.TITLE, // 2
				MediaStore.Audio.Media.DATA, // 3
				MediaStore.Audio.Media.MIME_TYPE, // 4
				MediaStore.Audio.Media.IS_ALARM, // 5
				MediaStore.Audio.Media.IS_NOTIFICATION, // 6
				MediaStore.Audio.Media.IS_RINGTONE, // 7
				MediaStore.Audio.Media.DISPLAY_NAME, // 8
				MediaStore.Audio.Media.TRACK // 9
		};
		Uri mainUri = scanUris[which];

		Logger.info(TAG, "Selected Scan Locaiton: " + mainUri);
		// Matches DATA paths ending in mp3 or m4a through the two like patterns.
		String selection = MediaStore.Audio.Media.DATA + " like ? OR " + MediaStore.Audio.Media.DATA + " like ? ";
		String[] selectionArgs = { "%mp3", "%m4a" };

		Cursor cur = context.getContentResolver().query(mainUri, columns, selection, selectionArgs, null);

		scannedTracks = database.loadAudioMetaScanMap();
		if (which == 0) {
			// Taken only for the external scan, so a following internal scan compares against the
			// map as it was before the external one.
			knownTracks = database.loadAudioMetaScanMap();
		}

		Logger.info(TAG, TAG + ":" + "Current AudioMetaMap " + scannedTracks.size());

		if (cur != null && cur.moveToFirst()) {

			Logger.info(TAG, "Cursor Count " + cur.getCount());
			do {

				String album = cur.getString(0);
				String artist = cur.getString(1);
				String track = cur.getString(2);
				String data = cur.getString(3);
				String mimetype = cur.getString(4);
				String displayname = cur.getString(8);
				Integer number = cur.getInt(9);

				Logger.info("MediaTest", "Found track:");
				Logger.info("MediaTest", "Album: " + album);
				Logger.info("MediaTest", "Artist: " + artist);
				Logger.info("MediaTest", "Track: " + track);
				Logger.info("MediaTest", "Data: " + data);
				Logger.info("MediaTest", "Mime Type: " + mimetype);
				Logger.info("MediaTest", "Display Name: " + displayname);
				Logger.info("MediaTest", "Track Number: " + number);

				boolean isAlarm = false;
				boolean isNotification = false;
				boolean isRingtone = false;

				String alarm = cur.getString(5);
				String notification = cur.getString(6);
				String ringtone = cur.getString(7);

				// MediaStore flag columns are read as strings; only "1" sets the flag, and null
				// leaves it false.
				if (alarm != null) {
					isAlarm = cur.getString(5).equalsIgnoreCase("1");
				}
				if (notification != null) {
					isNotification = cur.getString(6).equalsIgnoreCase("1");
				}
				if (ringtone != null) {
					isRingtone = cur.getString(7).equalsIgnoreCase("1");
				}

				// Skips files under /system, two excluded album names, and anything marked as
				// alarm, notification or ringtone.
				if (!data.startsWith("/system") && !album.equals("ui") && !album.equals("Samsung") && !isAlarm && !isNotification && !isRingtone) {

					if (data.contains(".mp3")) {
						// For mp3 files, album is replaced by readId3Title's result, which may be
						// null or "<unknown>".
						String id3Title = readId3Title(data);
						album = id3Title;
					}

					DeviceId id3Id = new DeviceId(track, artist, album, number);
					String md5Sum = computeMd5(data);
					Logger.info(track, md5Sum);

					// The map is keyed by content hash, so a second file with identical bytes is
					// skipped, as is a file already stored from an earlier scan.
					if (!scannedTracks.containsKey(md5Sum)) {
						if (!GlobalApplicationData.getAppContext().getResources().getString(R.dimen.now_playing_mySong_album_name_text_size)
								.equalsIgnoreCase("true")) {
							// addLocalTrack runs before getLastTrackId, so the AudioMeta gets the
							// id of the row just added when this resource check passes.
							database.addLocalTrack(artist, album, track, number);
						}
						hasNewTracks = true;
						AudioMeta audioMeta = new AudioMeta(id3Id, md5Sum, database.getLastTrackId(), data, "track", "", "", "false");

						scannedTracks.put(md5Sum, audioMeta);
						if (!GlobalApplicationData.getAppContext().getResources().getString(R.dimen.now_playing_mySong_album_name_text_size)
								.equalsIgnoreCase("true")) {

							if (scannedTracks != null) {
								// Saving after every new track keeps the stored map current even
								// if the scan stops partway.
								database.saveAudioMetaScanMap(scannedTracks);
							}
						}

					}
				}

			} while (cur.moveToNext());

			if (hasNewTracks) {
				// Final save for all tracks added during this scan, covering the case where the
				// per-track save was skipped.
				database.saveAudioMetaScanMap(scannedTracks);
				hasNewTracks = false;
			}
		}
		if (cur != null) {
			// Closed on both paths, including an empty result where moveToFirst is false.
			cur.close();
		}
	}
}
