/*
 * Singleton that context menus call to share an item (system chooser, Twitter, Facebook or SMS),
 * mark items as favourites, queue songs on the now-playing service, delete playlists and start
 * caller-tune setup. It also listens on EventHub notifiers and turns the results of the background
 * tasks into toasts or follow-up tasks. Favourites go through shared fields: an add method stores
 * the list, a batch task is started, event 1302 starts the rating batch, and event 123 or 1303
 * picks the toast from whichever list is still set and clears it. Most methods read the shared
 * context, so setContext must run first.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elveto.playanywhere.data.model.IdValuePair;
import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.MediaOwnershipCreateBatch;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.cmservices.PlaylistOperation;
import com.ixtania.vme.cmservices.RatingUpdateBatchTask;
import com.ixtania.vme.cmservices.RatingUpdateTask;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.SCTFragmentActivity;
import com.ixtania.vme.gui.VMEBaseClass;
import com.ixtania.vme.gui.VMEShareSMSActivity;
import com.ixtania.vme.gui.dialog.CallerTuneDialog;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Every caller shares one instance, so the context and the pending favourite lists always belong
 * to the most recent caller.
 */
public class ContextMenuController implements EventListener {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ContextMenuController instance = null;
	/**
	 * Set once the SMS share activity has started and cleared only by resetSharing; while it is
	 * true, shareBySms shows a toast and starts nothing.
	 */
	private static boolean smsSharePending = false;
	/**
	 * Used for strings and to start activities; when it is an Activity it is also used to post
	 * toasts and mini-player refreshes to the UI thread. It stays null until setContext is called.
	 */
	Context context;
	File tempFile = null;
	FileOutputStream fileOutput = null;
	InputStream inputStream = null;
	HttpURLConnection connection = null;
	CustomDialogBox progressDialog = null;
	/**
	 * Pending favourite lists. An add method stores the caller's list here by reference, and the
	 * success handler for events 123 and 1303 reads the lists to pick a toast and then sets them
	 * back to null.
	 */
	ArrayList<MediaItem> trackFavourites = null;
	ArrayList<Video> videoFavourites = null;
	ArrayList<Track> myTrackFavourites = null;
	ArrayList<MusicVideo> myVideoFavourites = null;
	/**
	 * Kept in a field so facebookCallback can build the feed dialog from the last parameters once
	 * a Facebook session has opened.
	 */
	Bundle feedParams;

	/**
	 * Runs only once because the constructor is private and getInstance creates a single instance,
	 * so the listener is registered on notifier 15 a single time.
	 */
	private ContextMenuController() {
		// Register for Events
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
	}

	/**
	 * Creates the instance lazily on the first call and returns the same object on every later
	 * call.
	 */
	public static ContextMenuController getInstance() {
		if (instance == null)
			instance = new ContextMenuController();
		return instance;
	}

	/**
	 * Builds the share message. The item name is read with the getter that matches shareType.
	 * Caller tunes (119) use their own string, and every other type uses share_text_no_msisdn or
	 * share_text_with_msisdn together with ServerConfig.contactUrl. For example, type 115 with
	 * smsNoStatus 120 gives share_text_no_msisdn filled with the video title and the contact URL.
	 * If the type is unknown, the object is null, context is null or contactUrl is null, the text
	 * stays "Nothing to share". An object of the wrong class throws ClassCastException.
	 */
	private String getShareText2(Object shareObj, int shareType, int smsNoStatus) {
		String extras = ""; // contains the msisdn
		String shareText = "Nothing to share";
		String name = null; // contains the object name
		switch (shareType) {
		case 111: // track
			Track pTrack = (Track) shareObj;
			if (pTrack != null) {
				name = pTrack.getName();
			}
			break;
		case 112: // album
			Album pAlbum = (Album) shareObj;
			if (pAlbum != null) {
				name = pAlbum.getAlbumName();
			}
			break;
		case 113: // playlist
			Playlist pPlaylist = (Playlist) shareObj;
			if (pPlaylist != null) {
				name = pPlaylist.getName();
			}
			break;
		case 114: // my playlist
			com.elveto.playanywhere.data.model.Playlist playlistMyMusic = (com.elveto.playanywhere.data.model.Playlist) shareObj;
			if (playlistMyMusic != null) {
				name = playlistMyMusic.getName();
			}
			break;
		case 115: // video
			Video videoObj = (Video) shareObj;
			if (videoObj != null) {
				name = videoObj.getTitle();
			}
			break;
		case 116: // my video
			MusicVideo videoMyMusic = (MusicVideo) shareObj;
			if (videoMyMusic != null) {
				name = videoMyMusic.getName();
			}
			break;
		case 117: // song
			MediaItem trackObj = (MediaItem) shareObj;
			if (trackObj != null) {
				name = trackObj.getTitle();
			}
			break;
		case 118: // my album
			com.elveto.playanywhere.data.model.Album albumMyMusic = (com.elveto.playanywhere.data.model.Album) shareObj;
			if (albumMyMusic != null) {
				name = albumMyMusic.getName();
			}
			break;
		case 119: // caller tune
			String callerTuneName = (String) shareObj;
			if (callerTuneName != null && context != null)
				shareText = context.getString(
						R.string.share_text_callertune, callerTuneName);
			break;
		}

		// A caller-tune text is already final here and takes no URL.
		if (shareType != 119) {
			// Share url for Non-caller tune
			if (context != null && name != null) {
				String contactUrl = ServerConfig.contactUrl;
				if (contactUrl != null) {
					// Facebook (120) and Twitter (121) shares leave out the msisdn
					if ((smsNoStatus == 120) || (smsNoStatus == 121)) {
						shareText = context.getString(
								R.string.share_text_no_msisdn, name, contactUrl);
					} else {
						// Concatenating with "" turns the msisdn into a String whatever type
						// getMsisdn returns.
						extras = "" + Core.getInstance().getVmeUser().getMsisdn();
						shareText = context.getString(
								R.string.share_text_with_msisdn, extras, name,
								contactUrl);
					}
				}
			}
		}

		LogHub.logInfo("ContextMenuController", "getShareText() share text = "
				+ shareText);
		return shareText;
	}

	/**
	 * Category 32 sends videoFavourites tagged "video". Any other category sends trackFavourites
	 * tagged "track", so the matching list must have been stored first or the loop throws
	 * NullPointerException. The event 1302 handler reads a category back from its params and
	 * continues only for 22 or 32, the two values the add methods pass here.
	 */
	private void submitFavourites(int trackCategory) {
		List<IdValuePair> items = new ArrayList<IdValuePair>();
		if (trackCategory == 32) {
			for (Video favourite : videoFavourites) {
				items.add(new IdValuePair(favourite.getMediaId(), "video"));
			}
		} else {
			for (MediaItem favourite : trackFavourites) {
				items.add(new IdValuePair(favourite.getMediaId(), "track"));
			}
		}

		new MediaOwnershipCreateBatch(items, trackCategory).execute();
	}

	/**
	 * Dispatches the events this instance is registered for. Events that match no case fall
	 * through, and every event returns 2.
	 */
	@Override
	public int onEvent(int eventId, Object params) {
		switch (eventId) {
		case 1302: {
			LogHub.logInfo("ContextMenuController",
					"eventNotify() EVENT_MEDIAOWNERSHIP_CREATEBATCH_COMPLETE received");

			if (params != null) {
				Object[] ratingParams = (Object[]) params;
				// Status and category are parsed from toString(), so either a boxed number or its
				// string form works here.
				int status = Integer.parseInt(ratingParams[0].toString());
				int category = Integer.parseInt(ratingParams[1].toString());
				List items = (List) ratingParams[2];
				// Only a successful, non-empty batch moves on. The same items are then rated "5"
				// in one RatingUpdateBatchTask.
				if (status == 0 && items != null && items.size() > 0) {
					// Successfully posted media ownerships
					if (category == 22 || category == 32) {
						new RatingUpdateBatchTask(items, "5", "ixtania").execute();
					}
				}
			}

			break;
		}
		// Single-item variant: params holds status, track type and one MediaItem, and only type 22
		// leads on to a rating update.
		case 122: {
			LogHub.logInfo("ContextMenuController",
					"eventNotify() EVENT_MEDIAOWNERSHIP_COMPLETE received");

			Object[] params1 = (Object[]) params;

			int status = Integer.parseInt(params1[0].toString());
			int trackType = Integer.parseInt(params1[1].toString());
			MediaItem item = (MediaItem) params1[2];
			if (status == 0 && item != null) {

				LogHub.logInfo("ContextMenuController",
						"eventNotify() EVENT_MEDIAOWNERSHIP_COMPLETE : media id = "
								+ item.getMediaId());

				if (trackType == 22) {

					// Successfully posted media ownership
					new RatingUpdateTask(item.getMediaId(), "track", "5",
							"ixtania").execute();
				}
			}

			break;
		}
		// Result of a rating update. params must be a boxed Integer, and 0 means success. The
		// toast comes from the pending lists. For example, if trackFavourites holds 3 items the
		// plural song toast is shown, and with 1 item the singular one. Track lists are checked
		// before video lists, so when both are pending only the track lists are cleared by this
		// event.
		case 123:
		case 1303: {
			int status = ((Integer) params).intValue();
			if (status == 0) {
				Activity activity = null;
				try {
					// A context that is not an Activity throws ClassCastException, which is caught
					// here, so activity stays null and the else branch below is taken.
					activity = (Activity) context;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if ((trackFavourites != null && !trackFavourites
									.isEmpty())
									|| (myTrackFavourites != null && !myTrackFavourites
											.isEmpty())) {
								if ((trackFavourites != null && trackFavourites
										.size() == 1)
										|| (myTrackFavourites != null && myTrackFavourites
												.size() == 1)) {
									ToastHelper
											.showToastResource(R.string.lbl_album_song_added_to_favorite);
								} else {
									ToastHelper
											.showToastResource(R.string.lbl_album_songs_added_to_favorite);
								}
								// Clearing the lists means a later result with no new request
								// shows no toast.
								trackFavourites = null;
								myTrackFavourites = null;
							} else if ((videoFavourites != null && !videoFavourites
									.isEmpty())
									|| (myVideoFavourites != null && !myVideoFavourites
											.isEmpty())) {

								ToastHelper
										.showToastResource(R.string.lbl_video_added_to_favorite);
								videoFavourites = null;
								myVideoFavourites = null;
							}
						}
					});
				} else {

					// Same choice of toast as above, but without an Activity the helper is asked
					// to post it to the main thread.
					if ((trackFavourites != null && !trackFavourites.isEmpty())
							|| (myTrackFavourites != null && !myTrackFavourites
									.isEmpty())) {
						if ((trackFavourites != null && trackFavourites.size() == 1)
								|| (myTrackFavourites != null && myTrackFavourites
										.size() == 1)) {
							ToastHelper
									.showToastOnMainThread(context
											.getString(R.string.lbl_album_song_added_to_favorite));
						} else {
							ToastHelper
									.showToastOnMainThread(context
											.getString(R.string.lbl_album_songs_added_to_favorite));
						}
						trackFavourites = null;
						myTrackFavourites = null;
					} else if ((videoFavourites != null && !videoFavourites
							.isEmpty())
							|| (myVideoFavourites != null && !myVideoFavourites
									.isEmpty())) {
						ToastHelper
								.showToastOnMainThread(context
										.getString(R.string.lbl_video_added_to_favorite));
						videoFavourites = null;
						myVideoFavourites = null;
					}
				}

			} else {
				// Any non-zero status shows the generic failure toast and leaves the pending lists
				// as they are.
				LogHub.logInfo("ContextMenuController",
						"eventNotify() media rating failed");
				showFavouriteFailure();
			}

			break;
		}
		// Playlist deletion result: -1 shows the failure toast and 0 the success toast, and any
		// other status is ignored. The context must be an Activity here.
		case 126: {
			if (params != null) {
				int status = ((Integer) params).intValue();
				if (status == -1) {
					((Activity) context).runOnUiThread(new Runnable() {

						public void run() {
							ToastHelper
									.showToastResource(R.string.lbl_playlist_deletion_unsuccessful);
						}
					});
				} else if (status == 0) {
					((Activity) context).runOnUiThread(new Runnable() {

						public void run() {
							ToastHelper
									.showToastResource(R.string.lbl_playlist_deletion_successful);
						}
					});
				}
			}
			break;
		}
		// params is a Vector whose slot 1 holds the message. A toast appears only for a non-empty
		// message. The listener is removed whether or not params is present.
		case 211: {
			// outgoing SMS result, stop listening for it
			EventHub.getInstance().getNotifier(24).removeListener(this);

			if (params != null) {
				Vector params1 = (Vector) params;
				String objName = (String) params1.get(0);
				final String msg = (String) params1.get(1);
				String title = (String) params1.get(2);
				// Without an Activity the toast goes through the main-thread helper instead of
				// runOnUiThread.
				if (context != null && msg != null && !msg.equals("")) {
					Activity activity = context instanceof Activity ? (Activity) context : null;
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastHelper.showToast(msg, (Activity) context);
							}
						});
					} else {
						ToastHelper.showToastOnMainThread(msg);
					}
				}
			}
			break;
		}
		// The listener on notifier 26 was added by setCallerTune2, and removing it here keeps one
		// registration per caller-tune request.
		case 232: {
			// caller tune result, stop listening for it
			EventHub.getInstance().getNotifier(26).removeListener(this);
			break;
		}
		case 32: // playlist songs for addPlaylist: {Playlist, caller id}
		case 53: { // album songs for addAlbum: {Album, caller id}
			if (params != null) {
				// reply[0] is the loaded container and reply[1] the caller id passed to the
				// request. A reply whose caller id does not match the container type is ignored,
				// and the listener is kept for it.
				Vector reply = (Vector) params;
				int caller = Integer.parseInt(reply.get(1).toString());
				if (eventId == 32 && caller == 113) {
					// The listener is removed before queuing, so later replies for other playlists
					// are not queued again.
					EventHub.getInstance().getNotifier(8).removeListener(this);
					Vector songs = ((Playlist) reply.get(0)).getSongs();
					if (songs != null) {
						// Playlist songs are enqueued, which loads them as a new track list
						// starting at index 0.
						enqueueSongs(new ArrayList<MediaItem>(songs));
					}
				} else if (eventId == 53 && caller == 112) {
					EventHub.getInstance().getNotifier(5).removeListener(this);
					Vector songs = ((Album) reply.get(0)).getVideoList();
					if (songs != null) {
						// Album songs are passed with keepPlaying true, so they go through
						// updateTrackList instead of replacing the list.
						playSongs2(new ArrayList<MediaItem>(songs), true);
					}
				}
			}
			break;
		}
		}

		return 2;
	}

	/**
	 * Must be called before any share, play or favourite method that uses context. The singleton
	 * keeps this reference until the next call.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * A null playlist does nothing. Otherwise the playlist id is sent to a PlaylistOperation with
	 * the "Delete" operation.
	 */
	public void deletePlaylist(com.elveto.playanywhere.data.model.Playlist playlist) {
		if (playlist != null)
			new PlaylistOperation(playlist.getId(), null, null, "Delete")
					.execute();
	}

	/**
	 * Uses status 123, so the text carries the msisdn. Analytics is logged even when context is
	 * null, but the chooser is started only when a context is set.
	 */
	public void shareViaIntent(Object shareObj, int shareType) {
		String sharedText = getShareText2(shareObj, shareType, 123);
		String[] shareLabels = getShareLabels(shareObj, shareType, 123);

		Analytics.getInstance().logShare("", shareLabels[0],
				shareLabels[1], "SHARE_GENERIC");

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// This flag makes Android drop the chosen share activity from the task when the task is
		// next reset from the launcher.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		if (context != null) {
			share.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.app_name));
			share.putExtra(Intent.EXTRA_TEXT, sharedText);

			context.startActivity(Intent.createChooser(share,
					"How do you want to share?"));
		}
	}

	/**
	 * The listener on notifier 26 is added before the dialog so that event 232 can remove it when
	 * the result arrives. If building or showing the dialog throws, it is removed here instead.
	 */
	public void setCallerTune2(String songId, String songName, long albumId) {
		try {
			// Monitor Caller Tune setup event
			EventHub.getInstance().getNotifier(26).addListener(this, 1000);

			CallerTuneDialog optionDialog = new CallerTuneDialog(context, new Object[] {
					songId, songName, albumId });
			optionDialog.showProgress();
		} catch (Exception e) {

			LogHub.logInfo("ContextMenuController", "setCallerTune() Exception : "
					+ e);
			e.printStackTrace();
			// remove listener in case of failure
			EventHub.getInstance().getNotifier(26).removeListener(this);
		}
	}

	/**
	 * Stores each non-null item in the settings database, then either loads the ids as a new track
	 * list from index 0 (keepPlaying false) or passes them to updateTrackList (keepPlaying true).
	 * It then shows the mini player, a matching toast and refreshes the widget list. Nothing
	 * happens except a toast while Core startup is incomplete.
	 */
	public void playSongs2(final ArrayList<MediaItem> tracks,
			final boolean keepPlaying) {

		LogHub.logInfo("ContextMenuController", "playSongs() called");
		if (!Core.getInstance().isStartupComplete()) {

			ToastHelper
					.showToastOnMainThread("Authentication is in progress.\nPlease try after some time.");
		} else {
			try {

				long[] trackIds = new long[tracks.size()];
				boolean[] isExternal = new boolean[tracks.size()];

				for (int i = 0; i < tracks.size(); i++) {

					MediaItem track = tracks.get(i);
					if (track != null) {
						// create track data for save into db
						Track trackData = new Track(track.getMediaId(),
								track.getTitle(), track.getPublished(), 1,
								track.getStreamUrl(), track.getDescription());
						trackData.setPlaylistId(track.getResumePosition());

						try {
							// updateRecord returns the number of rows changed. When it is 0 the
							// track is not stored yet, so it is inserted with saveRecord.
							int row = GlobalApplicationData.getSettings()
									.updateRecord(trackData);

							if (row == 0) {
								// save song into database.
								GlobalApplicationData.getSettings().saveRecord(
										trackData);
							} else {
								LogHub.logInfo("ContextMenuController",
										"playSongs() song updated into database : name = "
												+ track.getTitle()
												+ " updated count:" + row);
							}

							LogHub.logInfo(
									"ContextMenuController",
									"playSongs() song inserted into database : id = "
											+ track.getMediaId());
						} catch (Exception e) {
							// unable to insert into database
						}

						// A null entry leaves 0 and false in its slots, so both arrays keep the
						// length of the input list.
						trackIds[i] = track.getMediaId();
						isExternal[i] = false;
					}
				}

				// play first song
				NowPlayingService nps = NowPlayingConnection.getInstance(
						context).getNowPlayingService();
				// When the service is not bound, nothing is queued, but the toasts below are still
				// shown.
				if (nps != null) {
					if (keepPlaying == false)
						nps.loadTrackList(trackIds, isExternal, 0, 1);
					else {
						nps.updateTrackList(trackIds, isExternal, 1);
						// The cast chooses the String overload of setSongId for the null argument.
						MiniPlayerController.getInstance().setSongId((String) null);
					}
				}

				Activity activity = null;

				try {
					activity = (Activity) context;

				} catch (Exception e) {

					LogHub.logInfo("ContextMenuController", "playSongs() Exception 1 : "
							+ e);
					e.printStackTrace();
				}

				if (activity != null) {
					final Activity context1 = activity;
					// The mini-player refresh and the toast touch views, so they run on the UI
					// thread.
					context1.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							refreshBaseActivity(context1);

							if (keepPlaying)
								ToastHelper
										.showToast(
												context.getString(R.string.msg_songs_added_to_the_top_of_the_queue),
												(Activity) context);
							else
								ToastHelper
										.showToast(
												context.getString(R.string.msg_songs_added_to_queue),
												(Activity) context);

						}
					});
				} else {

					if (context instanceof VMEBaseClass) {
						refreshBaseActivity((Activity) context);
					}

					if (keepPlaying)
						ToastHelper
								.showToastOnMainThread(context
										.getString(R.string.msg_songs_added_to_the_top_of_the_queue));
					else
						ToastHelper
								.showToastOnMainThread(context
										.getString(R.string.msg_songs_added_to_queue));
				}

				// Runs on the calling thread after either branch, so the widget list reflects the
				// new queue.
				refreshPlayerState();
			} catch (Exception e) {
				// failed to play
				LogHub.logInfo("ContextMenuController", "playSongs() Exception 2 : "
						+ e);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns false and stores nothing when neither mobile data nor Wi-Fi is connected. Otherwise
	 * it keeps the caller's list, logs one analytics entry per non-null item and sends category
	 * 22. True means only that the request was started; the result arrives later as events.
	 */
	public boolean addSongsToFavourites(ArrayList<MediaItem> tracks) {
		boolean result = false;
		if (!HttpCommunication.isMobileDataConnected()
				&& !HttpCommunication.isWifiConnected()) {
			ToastHelper.showToastResource(R.string.lbl_error_to_favorite);
		} else {
			trackFavourites = tracks;

			Analytics flurry = Analytics.getInstance();

			for (MediaItem item : tracks) {
				if (item != null)
					flurry.logFavourite(item.getTitle(), "", "Song");
			}

			submitFavourites(22);
			result = true;
		}

		return result;
	}

	/**
	 * Lets shareBySms start another SMS share.
	 */
	public void resetSharing() {
		smsSharePending = false;
	}

	/**
	 * Does nothing until setContext has supplied a context.
	 */
	public void shareOnFacebook(Object shareObj, int shareType) {

		if (context != null) {
			sendFacebookShare(shareObj, shareType);
		}
	}

	/**
	 * Same flow as playSongs2 for tracks already in the local model, but with no startup check and
	 * no null check per track. A database failure on any track reaches the outer catch, so nothing
	 * is queued. The last argument to the service is 2 instead of 1.
	 */
	public void playMySongs2(final ArrayList<Track> tracks,
			final boolean keepPlaying) {
		try {

			long[] trackIds = new long[tracks.size()];
			boolean[] isExternal = new boolean[tracks.size()];

			for (int i = 0; i < tracks.size(); i++) {

				Track track = tracks.get(i);

				int row = GlobalApplicationData.getSettings().updateRecord(track);

				if (row == 0) {
					// save song into database.
					GlobalApplicationData.getSettings().saveRecord(track);
				} else {
					LogHub.logInfo("ContextMenuController",
							"playSongs() song updated into database : name = "
									+ track.getName()
									+ " updated count:"
									+ row);
				}
				LogHub.logInfo("ContextMenuController",
						"playMySongs() track inserted into database : id = "
								+ track.getId());

				// The track's own id is queued directly, with no conversion.
				trackIds[i] = track.getId();
				isExternal[i] = false;
			}

			// play first song
			NowPlayingService nps = NowPlayingConnection.getInstance(context)
					.getNowPlayingService();
			if (nps != null) {

				if (keepPlaying == false)
					nps.loadTrackList(trackIds, isExternal, 0, 2);
				else {
					nps.updateTrackList(trackIds, isExternal, 2);
					MiniPlayerController.getInstance().setSongId((String) null);
				}
			}
			Activity activity = null;

			try {
				activity = (Activity) context;

			} catch (Exception e) {

				LogHub.logInfo("ContextMenuController", "playMySongs() Exception 1 : "
						+ e);
				e.printStackTrace();
			}

			if (activity != null) {
				final Activity context1 = activity;
				context1.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						refreshBaseActivity(context1);

						if (keepPlaying)
							ToastHelper
									.showToast(
											context.getString(R.string.msg_songs_added_to_the_top_of_the_queue),
											(Activity) context);
						else
							ToastHelper
									.showToast(
											context.getString(R.string.msg_songs_added_to_queue),
											(Activity) context);

					}
				});
			} else {

				if (context instanceof VMEBaseClass) {

					refreshBaseActivity((Activity) context);
				}

				if (keepPlaying)
					ToastHelper
							.showToastOnMainThread(context
									.getString(R.string.msg_songs_added_to_the_top_of_the_queue));
				else
					ToastHelper.showToastOnMainThread(context
							.getString(R.string.msg_songs_added_to_queue));
			}

			refreshPlayerState();
		} catch (Exception e) {

			LogHub.logInfo("ContextMenuController", "playMySongs() Exception 2 : "
					+ e);
			e.printStackTrace();
		}
	}

	/**
	 * Video counterpart of addSongsToFavourites: the list is stored in videoFavourites and sent
	 * with category 32, which the event 1302 handler also accepts.
	 */
	public boolean addVideosToFavourites(ArrayList<Video> videos) {

		boolean result = false;
		if (!HttpCommunication.isMobileDataConnected()
				&& !HttpCommunication.isWifiConnected()) {
			ToastHelper.showToastResource(R.string.lbl_error_to_favorite);

		} else {
			videoFavourites = videos;

			Analytics flurry = Analytics.getInstance();

			for (Video item : videos) {
				if (item != null)
					flurry.logFavourite(item.getTitle(), "", "Video");
			}

			submitFavourites(32);
			result = true;
		}

		return result;

	}

	/**
	 * Status 121 leaves out the msisdn. The text is appended to the twitter_share_url resource
	 * with Uri.encode, so, for example, a space becomes %20. The context must be set, because it
	 * is read without a null check.
	 */
	public void shareOnTwitter(Object shareObj, int shareType) {
		String sharedText = getShareText2(shareObj, shareType, 121);
		String[] shareLabels = getShareLabels(shareObj, shareType, 121);

		Analytics.getInstance().logShare("", shareLabels[0],
				shareLabels[1], "SHARE_TWITTER");

		String url = context.getResources().getString(
				R.string.twitter_share_url)
				+ "?source=webclient&text=" + Uri.encode(sharedText);
		Intent share = new Intent(Intent.ACTION_VIEW);
		share.setData(Uri.parse(url));

		context.startActivity(share);
	}

	/**
	 * Stores the list and sends the ratings directly with submitMyTracks, skipping the ownership
	 * batch used for catalogue songs.
	 */
	public boolean addMySongsToFavourites(ArrayList<Track> tracks) {
		boolean retValue = false;
		if (!HttpCommunication.isMobileDataConnected()
				&& !HttpCommunication.isWifiConnected()) {
			ToastHelper.showToastResource(R.string.lbl_error_to_favorite);
			retValue = false;
		} else {
			myTrackFavourites = tracks;
			submitMyTracks();
			retValue = true;
		}

		return retValue;

	}

	/**
	 * Only one SMS share can be pending at a time. The notifier 24 listener is added before the
	 * share activity starts, and event 211 or the catch below removes it. Status 122 puts the
	 * msisdn in the text.
	 */
	public void shareBySms(Object shareObj, int shareType) {
		try {
			if (smsSharePending) {
				ToastHelper.showToastResource(R.string.share_sms_in_progress);
			} else {
				// listener removes itself once the outgoing SMS event is
				// received
				EventHub.getInstance().getNotifier(24).addListener(this, 500);

				String sharedText = getShareText2(shareObj, shareType, 122);
				String[] shareLabels = getShareLabels(shareObj, shareType, 122);
				Analytics.getInstance().logShare("", shareLabels[0],
						shareLabels[1], "SHARE_SMS");

				// name, album name and id of the shared object
				Object[] typeData = getShareSmsExtras(shareObj, shareType);
				String shareTypeName = (String) typeData[0];
				String shareTypeNameAlb = (String) typeData[1];
				// Types outside 111 to 119 leave every slot of typeData null. The unboxing then
				// throws and the catch below ends the share before the activity starts and
				// removes the listener added above.
				long shareTypeId = (Long) typeData[2];

				Intent sendIntent = new Intent(context.getApplicationContext(),
						VMEShareSMSActivity.class);
				sendIntent.putExtra("SHARE_TEXT", sharedText);
				sendIntent.putExtra("SHARE_TYPE", shareType);
				sendIntent.putExtra("SHARE_TYPE_NAME", shareTypeName);
				sendIntent.putExtra("SHARE_TYPE_ALB_NAME", shareTypeNameAlb);
				sendIntent.putExtra("SHARE_TYPE_ID", shareTypeId);
				context.startActivity(sendIntent);
				// Set only after startActivity returns, so a failure earlier leaves further shares
				// allowed.
				smsSharePending = true; // cleared by resetSharing()
			}
		} catch (Exception e) {

			LogHub.logInfo("ContextMenuController", "shareSMS() Excpetion : " + e);
			e.printStackTrace();
			// remove listener in case of failure
			EventHub.getInstance().getNotifier(24).removeListener(this);
		}
	}

	/**
	 * Video counterpart of addMySongsToFavourites: the list goes to myVideoFavourites and is rated
	 * directly.
	 */
	public boolean addMyVideosToFavourites(ArrayList<MusicVideo> videos) {
		boolean retValue = false;
		if (!HttpCommunication.isMobileDataConnected()
				&& !HttpCommunication.isWifiConnected()) {
			ToastHelper.showToastResource(R.string.lbl_error_to_favorite);

			retValue = false;
		} else {
			myVideoFavourites = videos;

			submitMyVideos();
			retValue = true;

		}

		return retValue;

	}

	/**
	 * Builds one "track" pair per stored track and rates them all "5" in a single batch.
	 * myTrackFavourites must have been set first.
	 */
	private void submitMyTracks() {
		List<IdValuePair> items = new ArrayList<IdValuePair>();
		Analytics flurry = Analytics.getInstance();

		for (Track favourite : myTrackFavourites) {
			items.add(new IdValuePair(favourite.getId(), "track"));

			flurry.logFavourite(favourite.getName(), "", "MEDIA_TRACK");
		}

		new RatingUpdateBatchTask(items, "5", "ixtania").execute();
	}

	/**
	 * Same as submitMyTracks, but for myVideoFavourites tagged "video".
	 */
	private void submitMyVideos() {
		List<IdValuePair> items = new ArrayList<IdValuePair>();
		Analytics flurry = Analytics.getInstance();

		for (MusicVideo favourite : myVideoFavourites) {
			items.add(new IdValuePair(favourite.getId(), "video"));

			flurry.logFavourite(favourite.getName(), "", "MEDIA_VIDEO");
		}

		new RatingUpdateBatchTask(items, "5", "ixtania").execute();
	}

	/**
	 * Queues the songs as a new track list through playSongs2 with keepPlaying false.
	 */
	public void enqueueSongs(final ArrayList<MediaItem> tracks) {
		playSongs2(tracks, false);
	}

	/**
	 * Local-track version of enqueueSongs.
	 */
	public void enqueueMySongs(final ArrayList<Track> tracks) {
		playMySongs2(tracks, false);
	}

	/**
	 * Items opened from a notification; callerId is the item's type (112 album, 113 playlist,
	 * 115 video, 117 song). A song or video is queued at once. A playlist's songs are requested
	 * and queued when event 32 brings them; an album's songs are played (featured album) when
	 * event 53 brings them.
	 */
	public void addTrack(MediaItem track, int callerId) {
		// Wraps the single item in a list so it goes through the same database and queue path as a
		// batch.
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		list.add(track);
		enqueueSongs(list);
	}

	public void addVideo(Video video, int callerId) {
		// A Video is a MediaItem, so it is queued exactly like a song.
		addTrack(video, callerId);
	}

	public void addPlaylist(Playlist playlist, int callerId) {
		// The listener is registered before the request so that the reply (event 32) is not
		// missed; the handler removes it once the matching reply arrives.
		EventHub.getInstance().getNotifier(8).addListener(this, 1000);
		playlist.getPlaylistSongs(callerId);
	}

	public void addAlbum(Album album, int callerId) {
		EventHub.getInstance().getNotifier(5).addListener(this, 1000);
		// When loadVideos already returns songs, they are played at once and the listener is
		// removed. Otherwise the songs arrive later with event 53.
		Vector songs = album.loadVideos(callerId);
		if (songs != null) {
			EventHub.getInstance().getNotifier(5).removeListener(this);
			playSongs2(new ArrayList<MediaItem>(songs), true);
		}
	}

	/**
	 * Shows the failure toast on the UI thread when context is an Activity, or through the
	 * main-thread helper when it is not.
	 */
	private void showFavouriteFailure() {
		Activity activity = null;
		try {
			activity = (Activity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				public void run() {

					ToastHelper
							.showToastResource(R.string.lbl_addToFavourite_operation_failed);

				}
			});
		} else {

			ToastHelper
					.showToastOnMainThread(context
							.getString(R.string.lbl_addToFavourite_operation_failed));
		}
	}

	/**
	 * Fills feedParams and shows the feed dialog when the active session is open. Otherwise it
	 * opens a session and lets facebookCallback show the dialog from the same feedParams. Any
	 * exception, including one from a missing session, is only logged.
	 */
	private void postToFacebookFeed(String objName, String title, String msg,
			String thumbnail) {
		try {
			feedParams = new Bundle();
			feedParams.putString("name", objName);
			feedParams.putString("caption", title);
			feedParams.putString("description", msg);
			feedParams.putString("link", ServerConfig.contactUrl);
			feedParams.putString("picture", thumbnail);

			if (Session.getActiveSession().isOpened()) {
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
						context, Session.getActiveSession(), feedParams))
						.setOnCompleteListener(
								new WebDialog.OnCompleteListener() {

									@Override
									public void onComplete(Bundle values,
											FacebookException error) {
										if (error == null) {
											values.getString("post_id");
										}
									}
								}).build();

				feedDialog.show();

			} else {
				// Opening a session needs an Activity, so context must be one here.
				Session.openActiveSession((Activity) context, true,
						facebookCallback);
			}
		} catch (Exception e) {
			LogHub.logInfo("ContextMenuController", e.toString());
		}
	}

	/**
	 * Reacts only to a state change that leaves the session opened. It reuses feedParams from the
	 * last postToFacebookFeed call.
	 */
	private Session.StatusCallback facebookCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
						context, session, feedParams)).build();

				feedDialog.show();
			}
		}
	};

	/**
	 * Returns {name, type} for analytics logging. An unknown type or a null object gives {"Nothing
	 * to share", ""}. The name is read with the same getters as getShareText2.
	 */
	private String[] getShareLabels(Object shareObj, int shareType,
			int smsNoStatus) {
		String name = "Nothing to share";
		String type = "";
		switch (shareType) {
		case 111: // track
			Track pTrack = (Track) shareObj;
			if (pTrack != null) {
				name = pTrack.getName();
				type = "Track";
			}
			break;
		case 112: // album
			Album pAlbum = (Album) shareObj;
			if (pAlbum != null) {
				name = pAlbum.getAlbumName();
				type = "Album";
			}
			break;
		case 113: // playlist
			Playlist pPlaylist = (Playlist) shareObj;
			if (pPlaylist != null) {
				name = pPlaylist.getName();
				type = "Playlist";
			}
			break;
		case 114: // my playlist
			com.elveto.playanywhere.data.model.Playlist myPlaylistObj = (com.elveto.playanywhere.data.model.Playlist) shareObj;
			if (myPlaylistObj != null) {
				name = myPlaylistObj.getName();
				type = "Playlist";
			}
			break;
		case 115: // video
			Video videoObj = (Video) shareObj;
			if (videoObj != null) {
				name = videoObj.getTitle();
				type = "Video";
			}
			break;
		case 116: // my video
			MusicVideo myVideoObj = (MusicVideo) shareObj;
			if (myVideoObj != null) {
				name = myVideoObj.getName();
				type = "My Video";
			}
			break;
		case 117: // song
			MediaItem trackObj = (MediaItem) shareObj;
			if (trackObj != null) {
				name = trackObj.getTitle();
				type = "Song";
			}
			break;
		case 118: // my album
			com.elveto.playanywhere.data.model.Album myAlbumObj = (com.elveto.playanywhere.data.model.Album) shareObj;
			if (myAlbumObj != null) {
				name = myAlbumObj.getName();
				type = "My Album";
			}
			break;
		case 119: // caller tune
			String callerTuneName = (String) shareObj;
			if (callerTuneName != null && context != null) {
				name = context.getString(R.string.share_text_callertune,
						callerTuneName);
				type = "Callertune";
			}
			break;
		}
		return new String[] { name, type };
	}

	/**
	 * Returns the string passed to Facebook as the picture for each type. Types 114 and 119,
	 * unknown types and a null object return "".
	 */
	private String getSharePicture(Object shareObj, int shareType,
			int smsNoStatus) {
		String alter_image = "";
		switch (shareType) {
		case 111: // track
			Track pTrack = (Track) shareObj;
			if (pTrack != null) {
				alter_image = pTrack.getLocalPath();
			}
			break;
		case 112: // album
			Album pAlbum = (Album) shareObj;
			if (pAlbum != null) {
				alter_image = pAlbum.getArtistRef();
			}
			break;
		case 113: // playlist
			Playlist pPlaylist = (Playlist) shareObj;
			if (pPlaylist != null) {
				alter_image = pPlaylist.getImageUrl();
			}
			break;
		case 115: // video
			Video videoObj = (Video) shareObj;
			if (videoObj != null) {
				alter_image = videoObj.getDescription();
			}
			break;
		case 116: // my video
			MusicVideo myVideoObj = (MusicVideo) shareObj;
			if (myVideoObj != null) {
				alter_image = myVideoObj.getNote();
			}
			break;
		case 117: // song
			MediaItem trackObj = (MediaItem) shareObj;
			if (trackObj != null) {
				alter_image = trackObj.getArtistName();
			}
			break;
		case 118: // my album
			com.elveto.playanywhere.data.model.Album myAlbumObj = (com.elveto.playanywhere.data.model.Album) shareObj;
			if (myAlbumObj != null) {
				alter_image = myAlbumObj.getExtra();
			}
			break;
		}
		return alter_image;
	}

	/**
	 * Uses the native share dialog when Facebook can present it, and the web feed dialog
	 * otherwise. Status 120 leaves the msisdn out of the text.
	 */
	private void sendFacebookShare(Object shareObj, int shareType) {
		String sharedText = getShareText2(shareObj, shareType, 120);
		String sharedimage = getSharePicture(shareObj, shareType, 120);

		String[] shareLabels = getShareLabels(shareObj, shareType, 120);

		Analytics.getInstance().logShare("", shareLabels[0],
				shareLabels[1], "SHARE_FACEBOOK");

		String appName = context.getString(R.string.app_name);

		// In this branch the context must be an SCTFragmentActivity, because its UI helper tracks
		// the pending dialog call so that the result can be delivered back to that activity.
		if (FacebookDialog.canPresentShareDialog(context.getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			// Publish the post using the Share Dialog
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
					(Activity) context).setApplicationName(appName)
					.setName(appName).setLink(ServerConfig.contactUrl)
					.setCaption(appName).setPicture(sharedimage)
					.setDescription(sharedText).build();
			((SCTFragmentActivity) context).getUiHelper().trackPendingDialogCall(
					shareDialog.present());

		} else {

			postToFacebookFeed(appName, appName, sharedText, sharedimage);
		}
	}

	/**
	 * Shows the mini player only for VMEBaseClass activities; any other activity and null are
	 * ignored.
	 */
	private void refreshBaseActivity(Activity activity) {
		if (activity != null && activity instanceof VMEBaseClass) {
			((VMEBaseClass) activity).showMiniPlayer();
		}

	}

	/**
	 * Asks the mini-player controller to refresh its widget list, skipping the call when
	 * getInstance returns null.
	 */
	private void refreshPlayerState() {

		MiniPlayerController mPlayer = MiniPlayerController.getInstance();
		if (mPlayer != null)
			mPlayer.refreshWidgetList();

	}

	private Object[] getShareSmsExtras(Object shareObj, int shareType) {
		// Slots are [name, album or container name, id]. Albums and playlists put "" in slot 0,
		// a caller tune has id 0, and types without a case leave all three null.
		Object retObj[] = new Object[3];

		switch (shareType) {
		case 111: // track
			Track pTrack = (Track) shareObj;
			if (pTrack != null) {
				String pTrackName = pTrack.getName();
				String pTrackRef = pTrack.getAlbumName();
				// For a track whose source is 2, the third-party id is parsed as a long. A
				// non-numeric id throws NumberFormatException, which shareBySms catches, ending
				// the share.
				long pTrackId = pTrack.getSource() == 2 ? Long
						.parseLong(pTrack.getThirdPartyId()) : pTrack.getId();

				retObj[0] = pTrackName;
				retObj[1] = pTrackRef;
				retObj[2] = pTrackId;
			}
			break;
		case 112: // album
			Album pAlbum = (Album) shareObj;
			if (pAlbum != null) {
				String pAlbumName = pAlbum.getAlbumName();
				long pAlbumId = pAlbum.getAlbumId();

				retObj[0] = "";
				retObj[1] = pAlbumName;
				retObj[2] = pAlbumId;
			}
			break;
		case 113: // playlist
			Playlist pPlaylist = (Playlist) shareObj;
			if (pPlaylist != null) {
				String pPlaylistName = pPlaylist.getName();
				long pPlaylistId = pPlaylist.getId();

				retObj[0] = "";
				retObj[1] = pPlaylistName;
				retObj[2] = pPlaylistId;

			}
			break;
		case 114: // my playlist
			com.elveto.playanywhere.data.model.Playlist myPlaylistObj = (com.elveto.playanywhere.data.model.Playlist) shareObj;
			if (myPlaylistObj != null) {
				String myPlaylistName = myPlaylistObj.getName();
				long myPlaylistId = myPlaylistObj.getId();

				retObj[0] = "";
				retObj[1] = myPlaylistName;
				retObj[2] = myPlaylistId;
			}
			break;
		case 115: // video
			Video videoObj = (Video) shareObj;
			if (videoObj != null) {

				String vObjName = videoObj.getTitle();
				long vId = videoObj.getMediaId();

				retObj[0] = vObjName;
				retObj[1] = videoObj.getArtistName();
				retObj[2] = vId;
			}
			break;
		case 116: // my video
			MusicVideo myVideoObj = (MusicVideo) shareObj;
			if (myVideoObj != null) {
				String myVideoName = myVideoObj.getName();
				// Parsed the same way as a source-2 track, so it fails in the same way on a
				// non-numeric id.
				long myVideoId = Long.parseLong(myVideoObj.getThirdPartyId());

				retObj[0] = myVideoName;
				// The album name is looked up in the settings database by the video's album id.
				retObj[1] = GlobalApplicationData.getSettings()
						.getAlbumName(myVideoObj.getAlbumId());
				retObj[2] = myVideoId;
			}
			break;
		case 117: // song
			MediaItem trackObj = (MediaItem) shareObj;
			if (trackObj != null) {
				String trackName = trackObj.getTitle();
				String trackAlb = trackObj.getStreamUrl();
				long trackId = trackObj.getMediaId();

				retObj[0] = trackName;
				retObj[1] = trackAlb;
				retObj[2] = trackId;
			}
			break;
		case 118: // my album
			com.elveto.playanywhere.data.model.Album myAlbumObj = (com.elveto.playanywhere.data.model.Album) shareObj;
			if (myAlbumObj != null) {
				String myAlbumName = myAlbumObj.getName();
				// Uses the third-party id, not the local id, parsed as a long.
				long myAlbumId = Long.parseLong(myAlbumObj.getThirdPartyId());

				retObj[0] = "";
				retObj[1] = myAlbumName;
				retObj[2] = myAlbumId;
			}
			break;
		case 119: // caller tune: only its name is known
			retObj[0] = shareObj;
			retObj[1] = "";
			retObj[2] = 0L;
			break;
		}
		return retObj;

	}

}
