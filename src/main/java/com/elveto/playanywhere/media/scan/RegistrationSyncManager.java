/*
 * Syncs the locally stored scan map with the registration inventory held in the database, then
 * marks uploaded tracks as cached. syncRegistration reads inventory pages until the reported
 * versions match, copies each item's media id, upload and completion flags into the matching
 * AudioMeta found by MD5, optionally starts MediaUploadService per track, and saves the map and
 * client version after each page. finishUploads then marks the Track row whose id equals each
 * stored hash as cached, and isAllComplete checks every entry's flags. status is static and shared
 * with MediaScanManager.
 */
package com.elveto.playanywhere.media.scan;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

import java.util.ArrayList;
import java.util.Map;

public class RegistrationSyncManager {

	/**
	 * Shared scan state, written by both this class and MediaScanManager through setStatus.
	 */
	private static ScanStatus status;
	private static String TAG = "RegistrationInventoryAndUploadMgr";
	private Context context;
	private DatabaseManager database;
	private Map<Object, Object> response;
	private String currentVersion;
	private String serverVersion;
	private ArrayList<Map<String, Object>> inventory;
	private Map<String, AudioMeta> uploadStates;

	public RegistrationSyncManager(Context context, DatabaseManager database) {
		this.context = context;
		this.database = database;
	}

	public static void setStatus(ScanStatus status) {
		RegistrationSyncManager.status = status;
	}

	/**
	 * Runs after syncRegistration has replaced each hash with the server media id, so the "id = "
	 * query finds the Track row by that id; returns early on an empty map.
	 */
	public static void finishUploads() {
		DatabaseManager db;
		Map<String, AudioMeta> audioMetaMap;
		ArrayList<InventoryItem> tracks;
		Track track;

		db = GlobalApplicationData.getSettings();
		audioMetaMap = db.loadAudioMetaScanMap();

		if (audioMetaMap.isEmpty()) {
			return;
		}

		for (Map.Entry<String, AudioMeta> entry : audioMetaMap.entrySet()) {
			// check if the audio is already uploaded(cached in our case) record
			// already computes the hash
			String id = entry.getValue().getHash();
			if (id != null) {
				tracks = (ArrayList<InventoryItem>) db.queryRecords(new Track(), "id = " + id, null);
				if (tracks != null && !tracks.isEmpty()) {
					// the hash exists in the database, so we know the track has
					// been uploaded(cached). set it so
					track = (Track) tracks.get(0);
					track.setCached(true);
					db.updateRecord(track);
				}
			}
		}
	}

	public void syncRegistration(String calling_from, boolean startUploading) {
		Logger.info(TAG, "syncRegistration, Calling Service: " + calling_from);
		RegistrationSyncManager.setStatus(ScanStatus.IN_PROGRESS);
		Track track;
		AudioMeta audioMeta;
		String identifier;
		Long id;
		String uploadable;
		String complete;
		String error;
		ArrayList<InventoryItem> tracksResult;

		// Starting at 0 and 1 makes the loop send at least one request.
		serverVersion = "1";

		currentVersion = "0";

		// Loops until the response reports current_version >= server_version, or until a null
		// or refused (not 200) response ends it. Both values must be integer strings, or
		// Integer.valueOf throws.
		while (Integer.valueOf(currentVersion) < Integer.valueOf(serverVersion)) {
			// Each pass reads one inventory page; the loop ends when the returned current_version
			// reaches server_version.
			response = (Map<Object, Object>) database.readRegistrationInventory("Read");
			if (response == null || !response.get("code").toString().equalsIgnoreCase("200")) {
				break;
			}

			if (response.get("code").toString().equalsIgnoreCase("200")) {
				response = (Map<Object, Object>) response.get("data");
				currentVersion = (String) response.get("current_version");
				serverVersion = (String) response.get("server_version");

				Logger.info(TAG, "currentVersion " + currentVersion);
				Logger.info(TAG, "serverVersion " + serverVersion);

				inventory = (ArrayList<Map<String, Object>>) response.get("inventory");

				uploadStates = database.loadAudioMetaScanMap();

				for (Map<String, Object> temp_object : inventory) {
					id = (Long) temp_object.get("media_id");
					identifier = (String) temp_object.get("md5sum");
					uploadable = (String) temp_object.get("need_upload");
					complete = (String) temp_object.get("complete");
					error = (String) temp_object.get("upload_error");

					// Inventory items with an md5sum not in the local map are ignored.
					if (uploadStates.containsKey(identifier)) {
						audioMeta = uploadStates.get(identifier);
						if (!GlobalApplicationData.getAppContext().getResources()
								.getString(R.dimen.now_playing_mySong_album_name_text_size).equals("true")) {
							Track temp = null;
							try {
								// At this point the hash still holds the old local id, so the
								// lookup uses it before it is overwritten below.
								tracksResult = database.queryRecords(new Track(), "id = " + audioMeta.getHash(), null);
								if (tracksResult != null && !tracksResult.isEmpty()) {
									temp = (Track) tracksResult.get(0);
									// update media id
									track = new Track(id, temp.getName(), temp.getAlbumId(), temp.getArtistId(),
											temp.getTrackNumber(), temp.isCached(), null, null);
									// Rebuilds the track with the server media id and passes the
									// old id as a long, so the hash must be numeric.
									database.countItems(track, Long.parseLong(audioMeta.getHash()));
								}
							} catch (SQLException e) {
								// delete track
								if (temp != null)
									database.deleteRecord(temp);
								if (e != null)
									Logger.info("Error", "" + e);
							}

						}
						// From here on the hash field holds the server media id, which
						// finishUploads relies on.
						audioMeta.setHash(String.valueOf(id));

						audioMeta.setUploadable(uploadable);

						// valid becomes true only when complete equals "true", ignoring case.
						if (complete.equalsIgnoreCase("true"))
							audioMeta.setValid(complete.contains("true"));
						else
							audioMeta.setValid(false);

						if (error.equalsIgnoreCase("true"))
							audioMeta.setFlagged(error.contains("true"));
						else
							audioMeta.setFlagged(error.contains("false"));

						// Start uploading the track
						if (startUploading) {
							// One service start per matched inventory item, each carrying that
							// item's AudioMeta.
							Intent upload = new Intent(context, MediaUploadService.class);
							upload.putExtra("AUDIO_META", audioMeta);
							context.startService(upload);
						} else if (uploadable.equalsIgnoreCase("true")) {
							audioMeta.setValid(true);
						}

					}

				}

				// Saved after every page, so a later failed request keeps earlier pages' updates
				// and the client version reached.
				database.saveAudioMetaScanMap(uploadStates);
				database.setClientVersion(currentVersion);
			}

		}

		RegistrationSyncManager.finishUploads();
	}

	/**
	 * True only if every stored entry is both valid and flagged; stops at the first entry that is
	 * not, and returns true for an empty map.
	 */
	public boolean isAllComplete() {
		boolean isComplete = true;
		for (Map.Entry<String, AudioMeta> entry : database.loadAudioMetaScanMap().entrySet()) {
			boolean valid = entry.getValue().isValid();
			boolean flagged = entry.getValue().isFlagged();
			if (valid && flagged) {
				isComplete = true;
			} else {
				isComplete = false;
				break;
			}

		}
		return isComplete;
	}

}
