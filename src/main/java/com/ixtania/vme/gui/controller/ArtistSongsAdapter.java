/*
 * Shows one artist's songs from Core's playlist model and handles every tap on a song row. The
 * constructor finds the artist by position in the search results or the character filter, asks
 * Core to load that artist's playlist and shows a loading indicator. Event 93 then hides it,
 * refreshes the list on the UI thread and sets scrollPending, which onScroll clears when it
 * requests another page. Each row has a metadata side and an action side, and menuPosition records
 * the one row whose action side is open. onClick finds the row from the position tag that getView
 * puts on the row's containers, and unregisterListeners drops the fragment, so it must come last.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.ArtistList;
import com.ixtania.vme.model.ArtistSongs;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEArtistsSongsFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class ArtistSongsAdapter extends BaseAdapter implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, EventListener {

	/**
	 * Holds totalItemCount from the last bottom page request, or 0 after a top request;
	 * getScrollOffset subtracts the model's start from it.
	 */
	private long scrollOffset = 0;
	/**
	 * True only between a songs-received event and the next page request, so onScroll sends at
	 * most one request per response.
	 */
	boolean scrollPending = false;
	private MediaEntry artist = null;
	/**
	 * Position of the row whose action side is open, or -1 when none is.
	 */
	private int menuPosition = -1;
	protected ImageLoader imageLoader= ImageLoader.getInstance();
	private int listType;
	private int position;
	VMEArtistsSongsFragment fragment;

	public ArtistSongsAdapter(VMEArtistsSongsFragment artistSongFragment,int requestedFrom,int position) {
		this.listType=requestedFrom;
		this.fragment = artistSongFragment;
		this.position = position;
		// 111: opened from the search results
		if(listType == 111){
			artist = Core.getInstance().getSearchQueryModel().getArtist(position);
		}else{
			artist = Core.getInstance().getCharacterFilter().getArtist(position);
		}
		// With no artist at that position, the adapter registers no listeners and starts no load,
		// so this adapter receives no events.
		if (artist != null) {
			registerListeners();
			fragment.showLoading();
			// Registering first means the adapter is already listening when Core is asked to load
			// the playlist for this artist id.
			Core.getInstance().setPlaylistModel(artist.getId());
		}
	}
	
	/**
	 * Adds the single song at this position to the queue through ContextMenuController, after
	 * giving it the fragment's activity; does nothing when the model or the item is missing. Used
	 * by image taps and by row clicks.
	 */
	private void openSong(int position) {
		ArtistSongs artistSongs= Core.getInstance().getPlaylistModel();
		if (artistSongs != null) {
			MediaItem item = (MediaItem) artistSongs.getItem(position);
			if (item != null) {
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				items.add(item);
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().enqueueSongs(items);
			}
		}
	}

	private void registerListeners() {
		EventHub.getInstance().getNotifier(12).addListener(this,1000);
		EventHub.getInstance().getNotifier(10).addListener(this,1000);
	}

    @Override
    public int onEvent(int eventId, Object data) {
    	switch(eventId)
    	{
			// image received: { bitmap, position, list id }
			case 81: {
				// Null data is ignored, and a malformed payload is swallowed by the empty catch;
				// both paths return 2.
				if(data != null) {
					try {
						Object []objects = (Object [])data;
						Bitmap bitmap = (Bitmap)objects[0];
						int position = (Integer)objects[1];
						int id = (Integer)objects[2];
						// Images tagged with another list's id return 3 and leave this list
						// untouched.
						if(id==fragment.getSongsListId()) {
							if(bitmap != null){
								fragment.setSongImage(bitmap,position );
							}
						// image belongs to another list
						} else return 3;
					}
					catch(Exception e){
					}
				}
			}
			break;
			// artist songs received
			case 93: {
				// hideLoading runs on whichever thread delivers the event, before any UI work is
				// posted.
				fragment.hideLoading();
				if (data != null) {		
					if(fragment.getActivity() != null) {
						// The refresh is posted to the UI thread because notifyDataSetChanged must
						// run there.
						fragment.getActivity().runOnUiThread (new Runnable() {
							public void run() {
								try {		
									fragment.setEmptyState(false);
									if(data != null) {
										fragment.refreshList();
								    	ArtistSongsAdapter.this.notifyDataSetChanged();
			                            // Set after the refresh, so the next scroll to an edge may
			                            // request another page.
			                            scrollPending = true;
									}
		                        } catch(Exception ex) {
		                        	LogHub.logInfo("VMEArtistSongsController", "eventNotify() Exception :"+ex);
		                            if(AppConfig.DEBUG) 
		                        	ex.printStackTrace();
		                        }
		                    }
						});
					} else LogHub.logInfo("VMEArtistSongsController", "_artistSongsFragment.getActivity() null");	
				} else {
					// Null data with an empty or missing model shows the empty state; this call is
					// made directly, not posted to the UI thread.
					ArtistSongs songs= Core.getInstance().getPlaylistModel();
					if(songs == null || songs.getSize() == 0) {
						LogHub.logInfo("VMEArtistSongsController", "eventNotify() Empty VMEArtistSong list");
						fragment.setEmptyState(true);
					}
				}
			} 
			break;     	
    	}
    	return 2;
    }

	public void unregisterListeners() {
	    EventHub.getInstance().getNotifier(12).removeListener(this);
	    EventHub.getInstance().getNotifier(10).removeListener(this);
	    // After this the fragment is null, and requestMore, getView, onClick and the event
	    // handling all read it, so this must be the last call.
	    fragment=null;
	}

	/**
	 * Shows loading before navigating, and event 93 hides it again; does nothing when no model
	 * exists.
	 */
	public void requestMore(int amount) {
	    ArtistSongs artistSongs = Core.getInstance().getPlaylistModel();
	    if(artistSongs != null) {
	        fragment.showLoading();
	        artistSongs.navigate(amount);
	    }
	}

    /**
     * Subtracts the songs list's offset. Example: scrollOffset
     * 40 and offset 20 give 20. With no songs list the result is 0.
     */
    public int getScrollOffset() {
        long offset = 0;
        ArtistSongs artistSongs = Core.getInstance().getPlaylistModel();
        if (artistSongs == null) {
            return 0;
        }
        offset = artistSongs.getCurrentStart();
        return (int) (scrollOffset - offset);
    }

    @Override
    public int getCount() {
        int count= 0;
        ArtistSongs artistSongs= Core.getInstance().getPlaylistModel();
        if(artistSongs != null) {
        	// An empty model is asked to navigate(0) on each count query, so the first layout pass
        	// starts loading the first page; the count returned is the size read after that call.
        	if(artistSongs.getSize() == 0) {
        			artistSongs.navigate(0);
        	}
        	count= artistSongs.getSize();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj= null;
        ArtistSongs artistSongs= Core.getInstance().getPlaylistModel();
        if(artistSongs != null) {
            obj = (Object) artistSongs.getItem(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Inflated before the model is checked, so a row view is returned even when the item is
    	// missing.
    	if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (ViewGroup) inflater.inflate(R.layout.song_list_row, null);
		}
    	ArtistSongs artistSongs= Core.getInstance().getPlaylistModel();
		if(artistSongs != null) {
            MediaItem mediaItem = (MediaItem) artistSongs.getItem(position);
            if (mediaItem != null) {
            	ImageView songImage= (ImageView)convertView.findViewById(R.id.iv_song_image);
            	ImageView songMenuIcon= (ImageView)convertView.findViewById(R.id.iv_menu_icon);
            	LinearLayout llSongMetadata=(LinearLayout)convertView.findViewById(R.id.ll_song_metadata);
                TextView title = (TextView)convertView.findViewById(R.id.tv_song_name);
                TextView genreName = (TextView)convertView.findViewById(R.id.tv_song_details_bold);
                TextView duration = (TextView)convertView.findViewById(R.id.tv_song_details_regular);
                TextView tvNowPlayingSlash = (TextView)convertView.findViewById(R.id.tv_now_playing_slash);
                ImageView playNowIcon = (ImageView)convertView.findViewById(R.id.iv_playNow);
                ImageView addToQueueIcon = (ImageView)convertView.findViewById(R.id.iv_addToQueue);
                ImageView downloadSongIcon = (ImageView)convertView.findViewById(R.id.iv_download);
                ImageView playlistSongIcon = (ImageView)convertView	.findViewById(R.id.iv_add_to_np);
                ImageView favSongIcon = (ImageView)convertView.findViewById(R.id.iv_add_to_fav);
                ImageView shareIcon = (ImageView)convertView.findViewById(R.id.iv_share);
                ImageButton shareFbIcon = (ImageButton)convertView.findViewById(R.id.iv_facebook);
                ImageButton shareTwitterIcon = (ImageButton)convertView.findViewById(R.id.iv_twitter);
                ImageButton shareSmsIcon= (ImageButton)convertView.findViewById(R.id.iv_shareSMS);
                ImageButton setCallerTuneIcon= (ImageButton)convertView.findViewById(R.id.iv_callerTune);
                
                title.setText(mediaItem.getTitle());
                genreName.setText(mediaItem.getStreamUrl());
  
                duration.setText(mediaItem.getDescription());
                // The slash separator is shown only when both the stream URL text and the
                // description are non-empty; for example "a" and "b" give the three views "a", " /
                // ", "b", while an empty description clears the slash.
                if(mediaItem.getStreamUrl().equals("") || mediaItem.getDescription().equals("")){
                	if(tvNowPlayingSlash != null) {
                		tvNowPlayingSlash.setText("");
                	}	
                } else {
                	if(tvNowPlayingSlash != null) {
                		tvNowPlayingSlash.setText(" / ");
                	}
                }
				Resources res = fragment.getActivity().getResources();
                // The blank thumbnail is loaded from resources on every bind and passed as the
                // placeholder for the image at the artist-name URI.
                Drawable drawable = res.getDrawable(R.drawable.thumbnail_blank_180x180);
                imageLoader.displayImage(mediaItem.getArtistName(),
                					songImage, Core.getInstance().buildDisplayOptions(drawable));
                songMenuIcon.setImageResource(R.drawable.playlist_cm);
                
                songImage.setOnClickListener(this);
                songMenuIcon.setOnClickListener(this);
                
                playNowIcon.setOnClickListener(this);
                addToQueueIcon.setOnClickListener(this);
                downloadSongIcon.setOnClickListener(this);
                playlistSongIcon.setOnClickListener(this);
                // Both branches set the listener and the enabled state, because a recycled row
                // would otherwise keep the favourite state of the row it last showed.
                if(mediaItem.isFavorite()){
                	favSongIcon.setOnClickListener(null);
                	favSongIcon.setEnabled(false);
                }else {
                	favSongIcon.setOnClickListener(this);
                	favSongIcon.setEnabled(true);
                }
                shareIcon.setOnClickListener(this);
                shareFbIcon.setOnClickListener(this);
                shareTwitterIcon.setOnClickListener(this);
                shareSmsIcon.setOnClickListener(this);
                setCallerTuneIcon.setOnClickListener(this);
                
                RelativeLayout rlLeftSideContent= (RelativeLayout) convertView.findViewById(R.id.leftside_content);
                RelativeLayout rlRightSideContent= (RelativeLayout) convertView.findViewById(R.id.rightside_content);
                
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The open row hides its metadata and shows the action side, with the menu icon
                // moved to the left; other rows are reset only when recycled from an open row,
                // detected by the metadata side being GONE.
                if(menuPosition == position){
                	rlLeftSideContent.setVisibility(View.GONE);
	            	rlRightSideContent.setVisibility(View.VISIBLE);
	            	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            	params.addRule(RelativeLayout.CENTER_VERTICAL);
	            	songMenuIcon.setLayoutParams(params);
                }else {
     	            if(rlLeftSideContent.getVisibility() == View.GONE){
     	            	rlLeftSideContent.setVisibility(View.VISIBLE);	
     	            	rlRightSideContent.setVisibility(View.GONE);
     	            	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
     	            	params.addRule(RelativeLayout.CENTER_VERTICAL);
     	            	songMenuIcon.setLayoutParams(params);
     	            }
                }
                // The same position tag goes on each container whose child views call onClick,
                // because onClick reads the position from the clicked view's parent.
                rlLeftSideContent.setTag(position);
                rlRightSideContent.setTag(position);
                View rlInsideHorizontalScroll= convertView.findViewById(R.id.rl_inside_horizontalScroll);
                rlInsideHorizontalScroll.setTag(position);
                
                convertView.setTag(position);
            }
		}
        return convertView;
    }

	@Override
	public void onClick(View view) {
		// Requires the clicked view's parent to carry an Integer position tag from getView;
		// mediaItem stays null when no model exists.
		int position = (Integer) ((View)view.getParent()).getTag();
		int viewId=view.getId();
		
	    MediaItem mediaItem= null;
		ArtistSongs artistSongs= Core.getInstance().getPlaylistModel();
		if(artistSongs != null){
			mediaItem= (MediaItem) artistSongs.getItem(position);
		}
		
		switch(viewId) {
			case R.id.iv_menu_icon:
				// Example: with row 3 open, tapping row 5's menu redraws row 3 closed and sets
				// menuPosition to 5; tapping row 5 again sets it back to -1.
				if (menuPosition != -1 && menuPosition != position) {
					fragment.refreshItemView(menuPosition);
				}
				if (menuPosition == position) {
					menuPosition = -1;
				} else {
					menuPosition = position;
				}
				fragment.toggleSideMenu(((View)view.getParent()));
			break;
			case R.id.iv_download: {
	            if(fragment.getActivity() != null && mediaItem != null) {
	            	DownloadController dc = DownloadController.getInstance(fragment.getActivity());
	            	if(dc != null) 
	            		dc.queueVmeSong(mediaItem);
	            }
			} 
			break;
			case R.id.iv_song_image:
				openSong(position);
				break;
			case R.id.iv_playNow: {
				ArrayList<MediaItem> items=new ArrayList<MediaItem>();
				items.add(mediaItem);
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().playSongs2(items, true);
			}
			break;	
			case R.id.iv_addToQueue: {
				ArrayList<MediaItem> items=new ArrayList<MediaItem>();
				items.add(mediaItem);
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().enqueueSongs(items); 
			}	
			break;
			case R.id.iv_add_to_fav:
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				items.add(mediaItem);
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				// Only a successful add disables the button and marks the item, so the next
				// getView keeps the button disabled through isFavorite.
				if(ContextMenuController.getInstance().addSongsToFavourites(items)) {
        			view.setOnClickListener(null);
					view.setEnabled(false);
					mediaItem.setFavorite(true);					
				}	
			break;
			case R.id.iv_facebook:
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareOnFacebook(mediaItem, 117);
			break;
			case R.id.iv_callerTune: {
				if(mediaItem != null) {
					ContextMenuController.getInstance().setContext(fragment.getActivity());
		            ContextMenuController.getInstance().setCallerTune2(mediaItem.getTitle(), mediaItem.getThumbnailUrl(),mediaItem.getMediaId());
				}
			} 
			break;
			case R.id.iv_add_to_np: {
				if(mediaItem!=null && fragment!=null) {
					LogHub.logInfo("AddToPlaylist", "VMEArtistSongController.onClick() Artist Song id = "+ mediaItem.getMediaId());
				    AddToPlaylistController playlistController = new AddToPlaylistController(fragment.getActivity());
				    playlistController.addSongToPlaylist(mediaItem);
				}
			}
			break;
			case R.id.iv_shareSMS:
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareBySms(mediaItem,117);
			break;
			case R.id.iv_share:
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareViaIntent(mediaItem,117);
			break;
			case R.id.iv_twitter:
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareOnTwitter(mediaItem,117);
			break;
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// Clicks on the row whose action side is open do not enqueue the song.
		if(position != menuPosition) {
			openSong(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		ArtistSongs artistSongs = Core.getInstance().getPlaylistModel();
		if(artistSongs != null) {
			MediaItem item = (MediaItem) artistSongs.getItem(position);
			if (item != null) {
				SongLongPressController customLongPressController = new SongLongPressController(fragment.getActivity(), item);
		        customLongPressController.showDialog();
			}
		}
		// Returning true consumes the long press, so the list does not also deliver an item click.
		return true;
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int visibleLastIndex = firstVisibleItem + visibleItemCount;
		ArtistSongs artistSongs = Core.getInstance().getPlaylistModel();
		long offset=0;
		if(artistSongs != null){
			offset = artistSongs.getCurrentStart();
		}
		// Example: visible rows 10 to 19 of 20 reach the end, so scrollOffset becomes 20 and the
		// next page is requested; firstVisibleItem 0 with a model start of 20 requests the
		// previous page with scrollOffset 0, while a start of 0 or 1 requests nothing.
		if (visibleItemCount > 0 && visibleLastIndex == totalItemCount && scrollPending) {
			scrollPending = false;
			scrollOffset = totalItemCount;
			requestMore(2);
		} else if (visibleItemCount > 0 && firstVisibleItem == 0 && offset > 1 && scrollPending) {
			scrollPending = false;
			scrollOffset = 0;
			requestMore(1);
		}
	}
}
