/*
 * Backs a song list for one playlist and serves each song as a row that can expand into a menu of
 * actions. refresh() gets the songs: if the playlist has none yet it asks the playlist to load
 * them, and an event of type 32 carrying a matching playlist makes refresh() run again, which
 * publishes the songs on the UI thread. getView() fills each row and tags its containers with the
 * row position. onClick() and onLongClick() read that tag back to find the song. expandedPosition
 * is shared between getView() and onClick(), so only the row it names is drawn expanded. release()
 * must be called to drop both event subscriptions and the activity.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMESongListActivity;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;

import java.util.ArrayList;
import java.util.Vector;

public class SongListAdapter2 extends BaseAdapter implements OnClickListener, OnLongClickListener, EventListener {
	/**
	 * Stays -1 while no row is expanded.
	 */
	private int expandedPosition = -1;	// position of expanded item in list
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	VMESongListActivity activity;
	private Vector<MediaItem> songs;
	
	private Drawable placeholderDrawable;
	private Playlist playlist;
	private long playlistId;
	

	/**
	 * Subscribes this adapter to notifier 7 here and to notifier 8 in registerListeners(). No
	 * songs are loaded until refresh() is called.
	 */
	public SongListAdapter2(VMESongListActivity activity, long categoryId, long playlistId) {
	    this.activity = activity;
        EventHub.getInstance().getNotifier(7).addListener(this, 1000);
        
        placeholderDrawable = activity.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
        this.playlistId = playlistId;
        registerListeners();
	}

	/**
	 * Wraps the single song in a list, because the enqueue call takes a list. The context is set
	 * before enqueueing so the controller acts on this activity.
	 */
	private void addSongToQueue( int songPosition )
	{
		// get selected song
		final MediaItem song = songs.get(songPosition);		
		final ArrayList<MediaItem> orderedSongs = new ArrayList<MediaItem>();
		orderedSongs.add(song);
		
		// refresh base activity
		ContextMenuController.getInstance().setContext(activity);
		
		// add to queue
		ContextMenuController.getInstance().enqueueSongs( orderedSongs );
	}
	
	/**
	 * Registers needed event types.
	 */
	private void registerListeners()
	{
		LogHub.logDebug("VME", "PlaylistExpandableAdapter.registerListeners():");
		EventHub.getInstance().getNotifier(8).addListener(	this, 1000);
	}
	
	/**
	 * Unregisters events.
	 */
	private void unregisterListeners()
	{
		LogHub.logDebug("VME", "PlaylistExpandableAdapter.unRegisterListeners():");			
		EventHub.getInstance().getNotifier(8).removeListener(	this );
		EventHub.getInstance().getNotifier(7).removeListener(this);
	}
	
	/**
	 * Only type 32 is handled, and 2 is returned for every event, handled or not.
	 */
	@Override
	public int onEvent(int eventType, Object data) {
		int result = 2;

		switch (eventType) {
		case 32:
			if (data != null) {				
				try {
					activity.runOnUiThread(new Runnable()
	            	{
						public void run()
						{
							activity.updatePanelHeight();	
						}
	            	});
	                // The event data is taken to be a Vector of playlists, and only its first
	                // element is compared with this adapter's playlist by id. A wrong type or an
	                // empty vector throws, and the catch below only logs it.
	                Vector<Playlist> playlists = (Vector<Playlist>)data;
	                Playlist pl = (Playlist)playlists.get(0);
					// Songs still missing after the reply mean the load failed: the retry view
					// is shown instead of asking again at once.
					if (pl.getId() == playlist.getId() && pl.getSongs() == null)
						activity.showEmptyState(true);
					else if (pl.getId() == playlist.getId())
						refresh();
				} catch (Exception ex) {
					LogHub.logDebug("VM", "PlaylistExpandableAdapter.eventNotify() Exception:" + ex.toString());
				}

			}
			break;
		}

		return result;
	}

	/**
	 * On the first call, builds a Playlist from the stored id with an empty name.
	 */
	public void refresh() {
		if (playlist == null) {
			playlist = new Playlist(playlistId, "");
		}
		// With no songs loaded, this only starts a load and returns. The songs arrive later
		// through onEvent(), which calls refresh() again.
		if (playlist != null && playlist.getSongs() == null) {
			playlist.getPlaylistSongs(1234);
		} else if (playlist != null && playlist.getSongs() != null) {    			
			final Vector<MediaItem> loadedSongs = playlist.getSongs();
			// The songs field is swapped and notifyDataSetChanged() is called in the same
			// UI-thread task, so the list never sees a new count without being told of the change.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					songs = loadedSongs;
					notifyDataSetChanged();
			}
			});
		}
	}
	
	/**
	 * Removes the listeners from both notifiers 7 and 8, then drops the activity so the hubs hold
	 * no path to it.
	 */
	public void release() {
		unregisterListeners();
		activity = null;
	}
	
	@Override
	public int getCount() {
		// Before the first load, the list shows no rows.
		return songs != null ? songs.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return songs != null ? songs.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so ids are not stable when the song list is replaced.
		return index;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, so every field and listener below is set again for the
		// new position.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (ViewGroup) inflater.inflate(R.layout.song_list_row, null);						
		}
		
		final MediaItem song = songs.get(position);	
		if (song != null) {
			
			// find all song tab bar elements
			final ImageView iVSongSmallImage = (ImageView)view.findViewById(R.id.iv_song_image);
            final ImageView iVMenuIcon = (ImageView)view.findViewById(R.id.iv_menu_icon); 
            final LinearLayout llSongMetadata = (LinearLayout)view.findViewById(R.id.ll_song_metadata);            
            final TextView artistName = (TextView)view.findViewById(R.id.tv_song_name);
            final TextView album = (TextView)view.findViewById(R.id.tv_song_details_bold);
            final TextView duration = (TextView)view.findViewById(R.id.tv_song_details_regular);
            final TextView nowPlayingSlash = (TextView)view.findViewById(R.id.tv_now_playing_slash);
            
            // find all song context menu elements
            final ImageView iVPlayNow = (ImageView)view.findViewById(R.id.iv_playNow);
            final ImageView iVAddToQueue = (ImageView)view.findViewById(R.id.iv_addToQueue);
            final ImageView iVDownload = (ImageView)view.findViewById(R.id.iv_download);
            final ImageView iVAddToNowPlaying = (ImageView)view.findViewById(R.id.iv_add_to_np);
            final ImageView iVAddToFavourites = (ImageView)view.findViewById(R.id.iv_add_to_fav);
            final ImageView iVShare = (ImageView)view.findViewById(R.id.iv_share);
            final ImageButton iVFacebook = (ImageButton)view.findViewById(R.id.iv_facebook);
            final ImageButton iVTwitter = (ImageButton)view.findViewById(R.id.iv_twitter);
            final ImageButton iVShareSms = (ImageButton)view.findViewById(R.id.iv_shareSMS);	
            final ImageButton iVSetTone = (ImageButton)view.findViewById(R.id.iv_callerTune);
            
            // set song metadata            
            artistName.setText(song.getTitle());
            // The bold detail line shows the stream URL and the regular line shows the
            // description.
            album.setText(song.getStreamUrl());
            duration.setText(song.getDescription());
            
            // The " / " separator appears only when both detail strings are non-empty. For
            // example, a blank description leaves the separator empty.
            if( !song.getStreamUrl().equals("") && !song.getDescription().equals(""))
            {
            	if(nowPlayingSlash != null)
            		nowPlayingSlash.setText(" / ");
            }
            else
            {
            	if(nowPlayingSlash != null)
            		nowPlayingSlash.setText("");
            }
            
            // The image loader is given getArtistName() as the image source, and the placeholder
            // is used until it loads.
            imageLoader.displayImage(song.getArtistName(), iVSongSmallImage, Core.getInstance().buildDisplayOptions(placeholderDrawable));
            
            RelativeLayout leftSideContent = (RelativeLayout)view.findViewById(R.id.leftside_content);
            RelativeLayout rightSideContent = (RelativeLayout)view.findViewById(R.id.rightside_content);
            
            ImageView menu = (ImageView)view.findViewById(R.id.iv_menu_icon);
            // The row at expandedPosition hides the left content, shows the action panel and moves
            // the menu icon to the left. A recycled row still showing an expanded layout is
            // switched back, with the icon on the right. Rows already in the collapsed layout are
            // left untouched.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            // expand and shrink
            if(expandedPosition == position) {
            	leftSideContent.setVisibility(View.GONE);
            	rightSideContent.setVisibility(View.VISIBLE);            	
            	p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	p.addRule(RelativeLayout.CENTER_VERTICAL);
            	menu.setLayoutParams(p);
            } else if(leftSideContent.getVisibility() == View.GONE) {
            	leftSideContent.setVisibility(View.VISIBLE);
            	rightSideContent.setVisibility(View.GONE);
            	p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	p.addRule(RelativeLayout.CENTER_VERTICAL);
            	menu.setLayoutParams(p);
            }            
            
            // hook all the elements to callbacks in this class
            iVSongSmallImage.setOnClickListener(this);
            llSongMetadata.setOnClickListener(this);
            llSongMetadata.setOnLongClickListener(this);
            iVMenuIcon.setOnClickListener(this);
            iVPlayNow.setOnClickListener(this);
            iVAddToQueue.setOnClickListener(this);
            iVDownload.setOnClickListener(this);
            iVAddToNowPlaying.setOnClickListener(this);
            
            // add to favourites callback is only set when song is not already in favourites
            if( song.isFavorite() == true )
            {
            	iVAddToFavourites.setOnClickListener(null);
            	iVAddToFavourites.setEnabled(false);
            }
            // callback it when song is not in favourites
            else
            {
            	iVAddToFavourites.setOnClickListener(this);
                iVAddToFavourites.setEnabled(true);  
            }
           
            iVShare.setOnClickListener(this);
            iVFacebook.setOnClickListener(this);
            iVTwitter.setOnClickListener(this);
            iVShareSms.setOnClickListener(this);
            
            // set tone button is only visible when sortOrder of song > 0
            if( song.getSortOrder() > 0 )
            {
            	iVSetTone.setVisibility(View.VISIBLE);
                iVSetTone.setOnClickListener(this);  
            }
            else
            {
            	iVSetTone.setVisibility(View.INVISIBLE);
            }
            
            // The listener is attached whether or not the button is visible.
            iVSetTone.setOnClickListener(this);
            
            // set unique tags for each element that will be used to get song in callback
            view.findViewById(R.id.leftside_content).setTag(position);
            view.findViewById(R.id.rightside_content).setTag(position);
            view.findViewById(R.id.rl_inside_horizontalScroll).setTag(position);
            // onClick() reads the position from the tag of the clicked view's parent. That is why
            // the containers carry it as well as the row.
            view.setTag(position);
		}
		return view;
	}
    			
	/**
	 * If the parent has no Integer tag, the cast fails, position stays -1 and song is null for the
	 * cases below.
	 */
	@Override
	public void onClick(View v) 
	{
		// find click place through hierarchy
		final View	tabBar = (View)v.getParent();
		int position = -1;
		try {
			position = (Integer)tabBar.getTag(); 
		}catch(Exception e){}
		// get clicked song
		final int pos = position;
		// The bounds check keeps a stale or missing tag from indexing past the list, giving a null
		// song instead.
		final MediaItem song = (songs != null && pos >= 0 && pos < songs.size()) ? songs.get(pos) : null;
		
		switch (v.getId()) {
		case R.id.iv_menu_icon:
			// Toggles expansion. For example, with row 3 expanded, tapping row 5 first passes 3 to
			// setMiniPlayerBottomMargin and then sets 5. Tapping row 5 again sets -1.
			if(expandedPosition != position && expandedPosition != -1) 
            	activity.setMiniPlayerBottomMargin(expandedPosition);
            
            if(expandedPosition == position) {
            	expandedPosition = -1;
            } else{
            	expandedPosition = position;
            }
			activity.slideContextMenu((View)v.getParent());
			break;	
		case R.id.iv_playNow:
		{
			// The song is wrapped in a one-element list and handed to playSongs2 with true, after
			// the context is set.
			final ArrayList<MediaItem> orderedSongs = new ArrayList<MediaItem>();
			orderedSongs.add(song);
			
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			
			// add to queue and play it
			ContextMenuController.getInstance().playSongs2( orderedSongs, true );
		}
			break;
		case R.id.iv_addToQueue:
		{
			final ArrayList<MediaItem> orderedSongs = new ArrayList<MediaItem>();
			orderedSongs.add(song);
			
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			
			// add to queue
			ContextMenuController.getInstance().enqueueSongs( orderedSongs );
		}
		break;	
		case R.id.iv_download:
		
			// Only this case and the add-to-playlist case check song and activity for null before
			// use.
			if (activity != null && song != null) {
				// add to download queue
				final DownloadController dmi = DownloadController.getInstance(activity);
				if (dmi != null) {
					dmi.queueVmeSong(song);
				}
			}
			break;
		case R.id.iv_add_to_np:
			if(song != null && activity != null) {
				LogHub.logInfo("AddToPlaylist", "VMESongsController.onClick() Song id = " + song.getMediaId());			    
				final AddToPlaylistController addToPlaylistController = new AddToPlaylistController(activity);
				addToPlaylistController.addSongToPlaylist(song);
			}
			break;
		case R.id.iv_share:
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			// Each share case sets the context first and passes the fixed code 117 with the song.
			ContextMenuController.getInstance().shareViaIntent(song,117);
			break;
		case R.id.iv_facebook:
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			ContextMenuController.getInstance().shareOnFacebook(song,117);
			break;
		case R.id.iv_twitter:
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			ContextMenuController.getInstance().shareOnTwitter(song,117);
			break;
		case R.id.iv_shareSMS:
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			ContextMenuController.getInstance().shareBySms(song,117);
			break;
		case R.id.iv_callerTune:
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			ContextMenuController.getInstance().setCallerTune2(song.getTitle(), song.getThumbnailUrl(), song.getMediaId());
			break;
		case R.id.iv_add_to_fav:
			final ArrayList<MediaItem> favSongs = new ArrayList<MediaItem>();
			favSongs.add(song);
			
			// refresh base activity
			ContextMenuController.getInstance().setContext(activity);
			
			// add to favourites
			if( ContextMenuController.getInstance().addSongsToFavourites( favSongs ) == true )
			{
				// On success, the button is disabled and the song is flagged, so getView() keeps
				// it disabled when the row is redrawn.
				v.setOnClickListener(null);
				v.setEnabled(false);
				
				// mark song as favourite
				song.setFavorite(true);
			}			
			break;
		case R.id.iv_song_image:
		case R.id.ll_song_metadata:				
			// A tap on the thumbnail or the metadata enqueues the song without playing it.
			addSongToQueue( position );
			break;
		case R.id.btn_song_refresh:
			// The retry button hides the empty state and runs the same load as the first
			// refresh().
			activity.showEmptyState(false);
			refresh();
			break;
		}		
	}

	/**
	 * Reads the position the same way as onClick() and opens a long-press dialog for that song. It
	 * returns true so the long press is consumed.
	 */
	@Override
	public boolean onLongClick(View v) 
	{		
		// find click place through hierarchy
		final View	tabBar = (View)v.getParent();
		int position = -1;
		try {
			position = (Integer)tabBar.getTag(); 
		}catch(Exception e){}
		// get clicked song
		final MediaItem song = songs.get(position);
		
		if( song != null )
		{
			final SongLongPressController songLongPressController = new SongLongPressController( activity, song );
			songLongPressController.showDialog();
		}
		
		return true;
	}
	
}
