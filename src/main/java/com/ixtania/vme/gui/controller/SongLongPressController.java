/*
 * Drives the long-press menu for one song, chosen by the constructor: an app catalogue MediaItem
 * (sourceType 1) or a user's own Track (sourceType 2). The constructors only store state;
 * showDialog must be called to build and show the CustomDialogBox, whose buttons call onClick.
 * onClick branches on the tapped view and on sourceType and hands the work to
 * ContextMenuController, DownloadController, MiniPlayerController or AddToPlaylistController. It
 * also closes the dialog. A playlist index given to a constructor turns play now into a seek on
 * the mini player.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class SongLongPressController implements OnClickListener{
	
	private Context context;
	private MediaItem song;
	private Track playlistSong;
	/**
	 * Null until showDialog creates a dialog, and null again after dismissDialog.
	 */
	CustomDialogBox menuDialog = null;
	// 1: VME song, 2: user's own track
	private int sourceType;
	/**
	 * -1 means no index was given.
	 */
	private int playlistIndex = -1;
	
	public SongLongPressController(Context context, Track playlistSong) {
		this.context = context;
		this.playlistSong = playlistSong;
		sourceType = 2;
	}
	
	public SongLongPressController(Context context, Track playlistSong, int index) {
		this.context = context;
		this.playlistSong = playlistSong;
		sourceType = 2;
		this.playlistIndex = index;
	}	
	public SongLongPressController(Context context, MediaItem song) {
		this.context = context;
		this.song = song;
		sourceType = 1;
	}
	
	public SongLongPressController(Context context, MediaItem song, int index) {
		this.context = context;
		this.song = song;
		sourceType = 1;
		this.playlistIndex = index;
	}
	
	/**
	 * Empty hook that onClick calls after every tap, matched or not.
	 */
	public void onMenuDone(){
	}

	/**
	 * Both sources use dialog type 15. MediaItems pass their title, favourite flag and sort order,
	 * while Tracks pass their name and rated flag. Any other sourceType leaves dialogData null, so
	 * nothing is shown.
	 */
	public void showDialog() {
		Object[] dialogData = null;
		if(sourceType == 1) {
			dialogData = new Object[] {song.getTitle() , song.isFavorite(), song.getSortOrder()};
		} else if(sourceType == 2) {
			dialogData = new Object[] {playlistSong.getName() , playlistSong.isRated()};
		}
		
		// If the activity is finishing, no dialog is created, so menuDialog stays null and
		// dismissDialog does nothing.
		if(dialogData != null && context != null && !((Activity)context).isFinishing()) {
			menuDialog = new CustomDialogBox(context, dialogData, 15, this, null);
			menuDialog.show();
		}
	}
	
	/**
	 * Calls after the first do nothing, because the field is cleared.
	 */
	public void dismissDialog() {
		if(menuDialog != null) {
			menuDialog.cancelDialog();
			menuDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_context_menu_download:case R.id.img_context_menu_download:
			// The dialog closes only when the item exists; the download is queued through
			// DownloadController's instance for this context.
			if( sourceType == 1 ) {
				if( song != null) {
					dismissDialog();
					if ( context != null ) {
						DownloadController dlcontroller = DownloadController.getInstance(context);
						if(dlcontroller != null) {
							dlcontroller.queueVmeSong( song );
						}
					}
				}
				
			} else if( sourceType == 2 ) {
				if( playlistSong != null) {
					dismissDialog();
					if ( context != null ) {
						DownloadController dlcontroller = DownloadController.getInstance(context);
						if(dlcontroller != null) {
							dlcontroller.queueMySong(playlistSong);
						}
					}
				}
			}
			break;
		case R.id.rl_context_menu_play_now:case R.id.img_context_menu_play:
			// With an index, play now only seeks the mini player to that position, whatever the
			// sourceType.
			if( playlistIndex != -1) {
				MiniPlayerController.getInstance().seekTo(playlistIndex);
			} else if( sourceType == 1) {
				// Catalogue songs play only while the now-playing service is connected; otherwise
				// the tap just closes the dialog.
				if(NowPlayingConnection.getInstance(context).getNowPlayingService() != null){
					ArrayList<MediaItem> songs_ = new ArrayList<MediaItem>();
					songs_.add(song);
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().playSongs2(songs_,true);
				}
			}else if( sourceType == 2) {
				final ArrayList<Track> songs_ = new ArrayList<Track>();
				songs_.add(playlistSong);
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().playMySongs2(songs_,true);
			}
			// Play now and add to queue close the dialog after the action, not before.
			dismissDialog();
			
			break;
		case R.id.rl_context_menu_add_to_queue:case R.id.img_context_menu_add_to_queue:
			if( sourceType == 1 ) {
				if( song != null) {
					ArrayList<MediaItem> songs_ = new ArrayList<MediaItem>();
					songs_.add(song);
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().enqueueSongs(songs_);
				}
			} else if( sourceType == 2 ) {
				final ArrayList<Track> songs_ = new ArrayList<Track>();
				songs_.add(playlistSong);
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().enqueueMySongs(songs_);
			}
			dismissDialog();
			break;
		case R.id.rl_context_menu_setAsCallerTune:case R.id.img_context_menu_setAsCallerTune:
			// The try covers the whole action. A failure, such as a thirdPartyId that
			// Long.parseLong cannot read, is logged, and the tap ends after the dialog has already
			// closed.
			try {
				dismissDialog();
				if( sourceType == 1) {
					if( song != null) {
						final String title = song.getTitle();
						final String thumbUrl = song.getThumbnailUrl();
						final long mediaId = song.getMediaId();
						
						ContextMenuController.getInstance().setContext(context);
						// Catalogue songs pass their thumbnail URL and media ID, while own tracks
						// pass their local path and parsed third-party ID in the same positions.
						ContextMenuController.getInstance().setCallerTune2(title, thumbUrl, mediaId);
					}
					
				} else if( sourceType == 2) {
					if( playlistSong != null) {
						final String title = playlistSong.getName();
						final String localPath = playlistSong.getLocalPath();
						final long trackId = Long.parseLong(playlistSong.getThirdPartyId());
						
						ContextMenuController.getInstance().setContext(context);
						ContextMenuController.getInstance().setCallerTune2(title, localPath, trackId);
					}
				}
			} catch(Exception e) {
				LogHub.logError("SongLongPressController", "SongLongPressController.onClick():"+e.toString());
			}
			break;
		case R.id.rl_context_menu_add_to_favourites:case R.id.img_context_menu_add_to_favourites:
			if( sourceType == 1) {
				if( song != null) {
					dismissDialog();
					ArrayList<MediaItem> songs_ = new ArrayList<MediaItem>();
					songs_.add(song);
					ContextMenuController.getInstance().setContext(context);
					// The in-memory flag changes only when the add reports success, so the next
					// showDialog reflects it; Tracks do the same with their rated flag.
					if(ContextMenuController.getInstance().addSongsToFavourites(songs_)){
						song.setFavorite(true);
					}
				}
			} else if( sourceType == 2 )  {
				if( playlistSong != null) {
					dismissDialog();
					final ArrayList<Track> songs_ = new ArrayList<Track>();
					songs_.add(playlistSong);
					ContextMenuController.getInstance().setContext(context);
					if(ContextMenuController.getInstance().addMySongsToFavourites(songs_)){
						playlistSong.setRated(true);
					}
				}
			}
			break;
			
		case R.id.rl_context_menu_add_to_playlist:case R.id.img_context_menu_add_to_playlist:
			// The dialog closes first, even when there is no item or context to add.
			dismissDialog();
			if( sourceType == 1) {
				if( song != null && context != null ){
					LogHub.logInfo("AddToPlaylist", "SongLongPressController.onClick() VME Song name = "+song.getTitle());
					new AddToPlaylistController( context ).addSongToPlaylist(song);
				}
			} else if( sourceType == 2 ) {
				if( playlistSong != null && context != null ){
					LogHub.logInfo("AddToPlaylist", "SongLongPressController.onClick() CM Track name = "+playlistSong.getName());
					new AddToPlaylistController( context ).addTrackToPlaylist(playlistSong);
				}
			}
			break;
			
		case R.id.rl_context_menu_facebook:case R.id.img_context_menu_facebook:
			// Every share action uses code 117 for catalogue songs and 111 for own tracks.
			if( sourceType == 1) {
				if( song != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareOnFacebook( song, 117);
				}
			} else if( sourceType == 2 ) {
				if( playlistSong != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareOnFacebook( playlistSong, 111);
				}
			}
			break;
			
		case R.id.rl_context_menu_twitter:case R.id.img_context_menu_twitter:
			if( sourceType == 1) {
				if( song != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareOnTwitter(song, 117);
				}
			} else if( sourceType == 2 ) {
				if( playlistSong != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareOnTwitter(playlistSong, 111);
				}
			}
			break;
		
		case R.id.rl_context_menu_shareSMS:case R.id.img_context_menu_shareSMS:
			if( sourceType == 1) {
				if( song != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareBySms( song, 117);
				}
			} else if( sourceType == 2 ) {
				if( playlistSong != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareBySms( playlistSong, 111);
				}
			}
			break;
		
		case R.id.rl_context_menu_share:case R.id.img_context_menu_share:
			if( sourceType == 1) {
				if( song != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareViaIntent( song, 117);
				}
			} else if( sourceType == 2 ) {
				if( playlistSong != null) {
					dismissDialog();
					ContextMenuController.getInstance().setContext(context);
					ContextMenuController.getInstance().shareViaIntent( playlistSong, 111);
				}
			}
			break;
		
		default:
			break;
		}
		
		// Runs after every branch, including taps that match no case.
		onMenuDone();
	}
}
