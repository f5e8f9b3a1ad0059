/*
 * Turns notification actions into content requests and reacts when each answer arrives. A load,
 * queue or play method records the requested album, artist, playlist, track or video, registers
 * this singleton on the matching EventHub notifier, and starts the request. onEvent matches the
 * reply against the recorded item by id, unregisters, and then either opens a detail screen or
 * hands the item to ContextMenuController or DownloadController. A small number stored on the
 * request object (song count, sort order or sequence) carries which of these outcomes the caller
 * wanted. All of this uses the one static context from getInstance, and most outcomes happen only
 * when that context is an Activity.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.GetVideoSongDetail;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEAlbumBaseActivity;
import com.ixtania.vme.gui.VMEArtistBaseActivity;
import com.ixtania.vme.gui.VMEPlaylistDetailFragment;
import com.ixtania.vme.gui.VMEVideoBaseActivity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Single shared instance. The four item fields hold only the latest request of each kind, so a new
 * load replaces the one in flight, and the id checks in onEvent ignore a late reply for an older
 * id.
 */
public class NotificationHandlingController implements EventListener {
	private Album album;
	private MediaEntry artist;
	private Playlist playlist;
	private static NotificationHandlingController instance;
	/**
	 * Static and shared by every call: any later getInstance with a non-null context replaces it,
	 * and a null argument keeps the previous one.
	 */
	static Context context;
	Video video;
	
	private NotificationHandlingController() {
		
	}

	public static NotificationHandlingController getInstance(Context mContext) {
		if(mContext != null)
		{
			context = mContext;
		}

		// Creates the instance on the first call; later calls return the same object.
		if(instance == null)
			instance = new NotificationHandlingController();
		return instance;
	}

	public void loadPlaylist(long id,String name) {
		// A null or empty name skips the request entirely, so no listener is registered.
		if( name != null && name.length() > 0)
		{
			playlist = new Playlist(id, name);
			// The song count carries the caller's intent: 2 opens the playlist screen and 3 queues
			// it when the reply arrives.
			playlist.setSongCount(2);
			// Registering first means the listener is already on notifier 3 when loadDetails sends
			// its request.
			requestPlaylistWithTimeout();
			playlist.loadDetails();
		}
	}

	public void queuePlaylist(long id,String name) {
		if( name != null && name.length() > 0)
		{
			playlist = new Playlist(id, name);
			// A count of 3 makes the reply queue the playlist rather than open it.
			playlist.setSongCount(3);
			requestPlaylistWithTimeout();
			playlist.loadDetails();
		}
	}


	public void loadAlbum(long key) {
		requestAlbumWithTimeout();

		album = new Album(key);
		// Sort order 4 makes the reply open the album screen; loadFeaturedAlbum uses 3, which
		// instead adds the album through ContextMenuController.
		album.setSortOrder(4);
		album.fetchDetails();
	}

	public void loadFeaturedAlbum(long key) {
		requestAlbumWithTimeout();

		album = new Album(key);
		album.setSortOrder(3);
		album.fetchDetails();
	}

	public void loadTrack(long key) {
		requestTrackWithTimeout();
		
		MediaItem track = new MediaItem(key);
		// The downloaded flag is what lets the reply handler pick this track out; sequence 2 falls
		// into its play-at-once branch.
		track.setDownloaded(true);
		track.setSequence(2);
		track.submit();
		
	}

	public void queueTrack(
			com.ixtania.vme.notification.MediaItem mediaItem) {
		
		requestTrackWithTimeout();
		
		MediaItem track = new MediaItem(mediaItem.getActionId());
		track.setDownloaded(true);
		track.setSequence(3);
		track.submit();
	}
	
	public void playTrack(
			com.ixtania.vme.notification.MediaItem mediaItem) {
		
		requestTrackWithTimeout();
		
		MediaItem track = new MediaItem(mediaItem.getActionId());
		track.setDownloaded(true);
		// Sequence 1 sends the reply to DownloadController.queueVmeSong rather than to direct
		// playback.
		track.setSequence(1);
		track.submit();
	}

	public void loadVideo(long key) {
		requestVideoWithTimeout();
		
		video  = new Video(key);
		GetVideoSongDetail getVideoSongDetail = new GetVideoSongDetail(video);
		// Tune id 2 here, while queueVideo and playVideo send 3 and 1.
		getVideoSongDetail.setTuneId(2);
		getVideoSongDetail.send();
	}

	public void queueVideo(
			com.ixtania.vme.notification.MediaItem mediaItem) {
		requestVideoWithTimeout();
		
		video  = new Video(mediaItem.getActionId());
		
		GetVideoSongDetail getVideoSongDetail = new GetVideoSongDetail(video);
		getVideoSongDetail.setTuneId(3);
		getVideoSongDetail.send();
	}
	
	public void playVideo(
			com.ixtania.vme.notification.MediaItem mediaItem) {
		requestVideoWithTimeout();
		
		video  = new Video(mediaItem.getActionId());
		
		GetVideoSongDetail getVideoSongDetail = new GetVideoSongDetail(video);
		getVideoSongDetail.setTuneId(1);
		getVideoSongDetail.send();
	}
	public void loadPlaylistByKey(String strKey) {
		requestPlaylistWithTimeout();
		long catid = 0;
		String catName = "";
		if(strKey != null)
		{
			try {
				// key has the form "<id>/<name>"
				int playIndexOf = strKey.indexOf("/");
				catid = Long.valueOf(strKey.substring(0, playIndexOf));

				catName = strKey.substring(playIndexOf + 1,strKey.length());
			} catch (Exception e) {
				System.out.println("VMENotificationHandlingController.startCategoryLocation()");
				cancelPlaylistRequest();
				return;
			}

			// No song count is set here, so the branch onEvent takes depends on whatever count a
			// new Playlist starts with.
			playlist = new Playlist(catid, catName);
			playlist.loadDetails();
		}else
		{
			// A null key has already registered the listener above, so it is removed here.
			cancelPlaylistRequest();
		}
	}
	public void loadAlbumTracks(long key) {
		
		album = new Album(key);
		album.setSortOrder(2);
		// A non-null vector is played straight away; otherwise the listener is registered, and
		// event 53 plays the tracks once a reply carrying caller 29 arrives.
		Vector list = album.loadVideos(29);
		if(list != null)
		{
			playList(list);
			
		}
		else
		{
			requestAlbumWithTimeout();
		}
	}

	public void loadArtist(long key) {
		requestArtistWithTimeout();
		artist = new MediaEntry(key);
		artist.fetchDetails();
	}

	@Override
	public int onEvent(int eventId, Object source) {


		switch (eventId) {
		// Only a playlist with the same id as the last requested one is handled, and the UI work
		// runs only when the context is an Activity.
		case 42 : {
			if(source != null){
				final Playlist _pl = (Playlist) source;
				if(_pl != null && playlist != null)
				{
					if(_pl.getId() == playlist.getId())
					{
						cancelPlaylistRequest();
						
						// A count of 3 comes from queuePlaylist; any other count opens the
						// playlist screen.
						if(_pl.getSongCount() == 3)
						{
							if(_pl != null && context instanceof Activity)
							{
								((Activity)context).runOnUiThread(new Runnable() {
									
									public void run() {
										ContextMenuController.getInstance().setContext(context);
										ContextMenuController.getInstance().addPlaylist(_pl, 113);
									}
								});
								
								
							}
						}
						else if(context instanceof Activity)
						{
							((Activity)context).runOnUiThread(new Runnable() {
								
								public void run() {
									startPlaylistActivity();
								}
							});
						}
					}

				}
			}
			break;
		}
		case 62 : {
			if(source != null)
			{
				MediaEntry entry = (MediaEntry) source;
				if(entry != null && artist != null)
				{
					// Opens the artist screen only for the id from the last loadArtist call; other
					// ids leave the listener registered.
					if(entry.getId() == artist.getId())
					{
						cancelArtistRequest();
						startArtistActivity();
					}
				}
			}
			break;
		}
		// The downloaded flag marks tracks submitted from here and is cleared before dispatch, so
		// the same item is handled only once. Sequence 1 goes to the download queue, 3 is queued,
		// and any other value plays the track at once.
		case 2 : {
			if(source != null) {
				final MediaItem mtrack = (MediaItem) source;
				if( mtrack != null && mtrack.isDownloaded()) {
					// Any track with the flag set ends the wait here, whatever its key.
					cancelTrackRequest();
					mtrack.setDownloaded(false);
					if(mtrack.getSequence() == 1)
					{
						final DownloadController downloadController = DownloadController.getInstance(context);
						
						if(downloadController != null)
						{
							if(context != null && context instanceof Activity)
							{
								
								((Activity)context).runOnUiThread(new Runnable() {
									
									public void run() {
										downloadController.queueVmeSong(mtrack);
									}
								});
								
							}
						}
					}
					else if(mtrack.getSequence() == 3)
					{
						// Unlike sequence 1, the queue and play branches call
						// ContextMenuController on the event's own thread, not through
						// runOnUiThread.
						ContextMenuController.getInstance().setContext(context);
						ContextMenuController.getInstance().addTrack(mtrack, 117);
					}
					else
					{
						ArrayList<MediaItem> list = new ArrayList<MediaItem>();
						list.add(mtrack);
						
						ContextMenuController.getInstance().setContext(context);
						ContextMenuController.getInstance().playSongs2(list, true);
					}
				}

			}
			break;
		}
		
		case 52 : {
			if(source != null)
			{
				Album _album = (Album) source;
				if(album != null && _album != null)
				{
					if(_album.getAlbumId() == album.getAlbumId())
					{
						cancelAlbumRequest();
						// The stored album is replaced by the reply, so getAlbum and the album
						// screen see the loaded details.
						album = _album;
						if(album.getSortOrder() == 3) //featured album
						{
							playAlbum(album);
						}
						else
						{
							startAlbumActivity();
						}
					}
				}
				
			}
			break;

		}
		case 53 :
		{
			
			if(source != null)
			{
				// Unregistration happens for any non-null source, before the id check, so a reply
				// for another album also ends the wait.
				cancelAlbumRequest();
				
				Vector value = (Vector) source;
				Album _album = (Album) value.get(0);

				if(album != null && _album != null)
				{
					if(_album.getAlbumId() == album.getAlbumId())
					{
						// Element 0 of the vector is the album, and element 1 is a value parsed as
						// an int; only 29, the value loadAlbumTracks passes to loadVideos, plays
						// the tracks.
						int caller = Integer.parseInt(value.get(1).toString());

						Vector tracks = _album.getVideoList();
						if(tracks != null && caller == 29) {
							
								playList(tracks);
						}

						
					}
				}
				

		}
			break;
		}
		case 182 :
		{
			if(source != null)
			{
				Video _video = (Video) source;
				if(video != null && _video != null)
				{
					if(_video.getMediaId() == video.getMediaId())
					{
						cancelVideoRequest();
						// The reply replaces the stored video, so startVideoActivity and getVideo
						// use it, and its sequence picks the branch below.
						video = (Video) source;
						int caller = video.getSequence();
						// A caller of 1 queues a download, 3 queues the video,
						// and any other value opens the video screen.
						if(caller == 1) //play video
						{
							if(context instanceof Activity)
							{
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										DownloadController downloadController= DownloadController.getInstance(context);
										if(downloadController != null)
										{
											downloadController.queueVmeVideo(video);
										}
									}
								});
							}
						}
						else if(caller == 3) //queue video
						{
							ContextMenuController.getInstance().setContext(context);
							ContextMenuController.getInstance().addVideo(video, 115);
						}
						else
						{

							startVideoActivity();
						}
					}
				}
				
			}
			break;
		}
		}
		// The same value is returned for every event id, whether handled or not.
		return 2;
		
		
	}

	
	private void playAlbum(
			final Album album) {

		// Nothing happens without an Activity context, since addAlbum is posted to its UI thread.
		if(context != null && context instanceof Activity)
		{
			((Activity)context).runOnUiThread(new Runnable() {
				
				public void run() {
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().addAlbum(album, 112);
				}
			});
		}

	}

	private void playList(Vector tracks) {
		if(tracks != null)
		{
			// The Vector is copied into an ArrayList, the same kind of list the single-track play
			// branch passes to playSongs2.
			ArrayList list = new ArrayList(tracks);
			
			ContextMenuController.getInstance().setContext(context);
			
			ContextMenuController.getInstance().playSongs2(list, true);
		}
	}

	private void startAlbumActivity() {

		if( context != null && album != null)
		{
			Intent newActivity = new Intent(context, VMEAlbumBaseActivity.class);
			newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newActivity.putExtra("id", 0);
			newActivity.putExtra("type", 15);
			// The extras id 0 and type 15 are mirrored into Core's current item before the screen
			// starts.
			Core.getInstance().setCurrentItem(0, 15);
			context.startActivity(newActivity);
		}
	}

	private void startVideoActivity()
	{
		if( context != null && video != null)
		{
			Intent newActivity = new Intent(context, VMEVideoBaseActivity.class);
			newActivity.putExtra("pos", 0);
			newActivity.putExtra("type", 56);
			// Core's current category item is set to (0, 51) while the extra type is 56.
			Core.getInstance().setCurrentCategoryItem(0, 51);
			context.startActivity(newActivity);
		}
	}

	private void startArtistActivity() {


		// Does nothing until an artist has been requested, because artist is null before that.
		if( context != null && artist != null)
		{
			Intent newActivity = new Intent(context, VMEArtistBaseActivity.class);
			newActivity.putExtra("ARTIST_POSITION", 100);
			context.startActivity(newActivity);
		}
	}

	final void startPlaylistActivity() {
		if(context != null && playlist != null)
		{
			Intent intent = new Intent(context, VMEPlaylistDetailFragment.class);
			intent.putExtra("pos", -963);
			context.startActivity(intent);
		}
	}


	/**
	 * These getters return the latest requested item of each kind, or the loaded reply where
	 * onEvent stored it; each returns null before any request of that kind.
	 */
	public Album getAlbum(){
		return album;
	}

	public MediaEntry getArtist(){
		return artist;
	}

	public Playlist getPlaylist(){
		return playlist;
	}

	public Video getVideo(){
		return video;
	}
	
	// each request registers this listener on its notifier with a timeout; the answer unregisters it
	private void requestAlbumWithTimeout()
	{
		// The second argument is 500 for album and video requests and 1000 for track, artist and
		// playlist requests.
		EventHub.getInstance().getNotifier(5).addListener(NotificationHandlingController.this, 500);
	}
	
	private void cancelAlbumRequest()
	{
		// Each cancel removes this listener from the same notifier its request method used: 5 for
		// album, 21 for video, 2 for track, 11 for artist and 3 for playlist.
		EventHub.getInstance().getNotifier(5).removeListener(NotificationHandlingController.this);
	}
	
	private void requestVideoWithTimeout()
	{
		EventHub.getInstance().getNotifier(21).addListener(NotificationHandlingController.this, 500);
	}
	
	private void cancelVideoRequest()
	{
		EventHub.getInstance().getNotifier(21).removeListener(NotificationHandlingController.this);
	}
	
	private void requestTrackWithTimeout()
	{
		EventHub.getInstance().getNotifier(2).addListener(NotificationHandlingController.this, 1000);
	}
	
	private void cancelTrackRequest()
	{
		EventHub.getInstance().getNotifier(2).removeListener(NotificationHandlingController.this);
	}
	
	private void requestArtistWithTimeout()
	{
		EventHub.getInstance().getNotifier(11).addListener(NotificationHandlingController.this, 1000);
	}
	
	private void cancelArtistRequest()
	{
		EventHub.getInstance().getNotifier(11).removeListener(NotificationHandlingController.this);
	}
	
	private void requestPlaylistWithTimeout()
	{
		EventHub.getInstance().getNotifier(3).addListener(NotificationHandlingController.this, 1000);
	}

	private void cancelPlaylistRequest()
	{
		EventHub.getInstance().getNotifier(3).removeListener(NotificationHandlingController.this);
	}
}
