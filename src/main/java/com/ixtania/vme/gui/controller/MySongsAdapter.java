/*
 * Backs the My Songs list: it holds the track and rating lists, builds each row, and handles row
 * taps, long presses and the per-row action buttons. Loading goes through MySongsLoadTask, which
 * fills tracks and ratings and then calls notifyDataSetChanged. The adapter also listens on event
 * hub notifiers 15 and 10 and patches each track's local path as file handles or thumbnail URLs
 * arrive, redrawing the affected rows on the UI thread. Row positions travel as view tags set in
 * getView and read back in onClick. unregisterListeners should be called when the fragment goes
 * away, because it detaches from both notifiers and drops the fragment reference.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Rating;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.UserSession;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEMySongsFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class MySongsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener{

	/**
	 * Written only by MySongsLoadTask when a load finishes, so it is null until then and getCount
	 * reports 0. Entries are cast to Track wherever they are read.
	 */
	ArrayList<InventoryItem> tracks;
	/**
	 * Ratings with a value above 0, reloaded with every track load; getView treats a track as a
	 * favourite when one of these shares its id.
	 */
	ArrayList<InventoryItem> ratings = null;
	VMEMySongsFragment fragment;
	Drawable blankThumbnail;
	/**
	 * Position of the single row whose side actions are showing, or -1 when no row is expanded.
	 */
	private int expandedPosition = -1;
	private boolean scrollLocked = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isScrolling = false;
	
	public MySongsAdapter(VMEMySongsFragment fragment) {
		this.fragment = fragment;
		// Default image handed to buildDisplayOptions, so rows show it while a thumbnail loads or
		// when none can be loaded.
		this.blankThumbnail = this.fragment.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
		this.registerListeners();
	}

	private void showPlaceholder(Track poTrack){
	}
	
	/**
	 * Both notifiers deliver to onEvent; unregisterListeners removes the same two ids.
	 */
	private void registerListeners(){
		
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
	}
	
	/**
	 * Runs on the worker thread of MySongsLoadTask. Any exception from the query is logged and
	 * null is returned, which the task then shows as an empty list.
	 */
	final ArrayList<InventoryItem> getTracksFromDatabase(){

		ArrayList<InventoryItem> loTracks = null;
		try {
            loTracks = GlobalApplicationData.getSettings().queryRecords(new Track(), null, "name");
		} catch (Exception loException) {
			LogHub.logInfo("MySongs", "VMEMySongsController._getTracksFromDatabase() Exception");
			loException.printStackTrace();
		}
		return loTracks;
	}

	/**
	 * Called from the task's onPostExecute, so this query runs on the UI thread; a failure also
	 * yields null, which leaves every row without a favourite mark.
	 */
	final ArrayList<InventoryItem> getRatingsFromDatabase(){

		ArrayList<InventoryItem> loRatings = null;
		try {
            loRatings = GlobalApplicationData.getSettings().queryRecords(new Rating(), "value > 0", null);
		} catch (Exception loException) {
			LogHub.logInfo("MySongs", "VMEMySongsController._getRatingsFromDatabase() Exception");
			loException.printStackTrace();
		}
		return loRatings;
	}
	
	@Override
	public int onEvent(int type, Object data) {
	
			switch (type)
			{
				// CM data sync complete
				case 129:
					
					LogHub.logInfo("CM_DATA_SYNC", "VMEMySongsController.eventNotify() EVENT_CM_DATA_SYNC_COMPLETE received");
					
					// loadTracks starts an asynchronous reload and hands back the list held before
					// it, so this emptiness check sees the previous result; the task sets the
					// empty state again once it finishes.
					final ArrayList<InventoryItem> loTracks = loadTracks();
					
					if ( !(loTracks != null && loTracks.size() > 0))
					{
						LogHub.logInfo("VMEMySongsController", "Song List is null");	
						fragment.updateEmptyState(true);
					}
					break;
					
				// file handles received as maps of media_id and file_handle
				case 1301:
					
					// Each map pairs an album id with a file handle, and every track of that album
					// receives the handle as its local path; for example one entry with media_id
					// 42 updates both rows of a two-track album 42.
					final ArrayList<Map<String, Object>> locFileHandles = (data != null ) ? (ArrayList<Map<String, Object>>) data : null;

					if (locFileHandles != null && locFileHandles.size() > 0) {

						for (Map<String, Object> objects : locFileHandles) {
							
							// These casts sit outside any try, so a map lacking "media_id" throws
							// on unboxing and leaves onEvent without refreshing the list.
							final long albumID = (Long) objects.get("media_id");
							final String filehandle = (String) objects.get("file_handle");
							
							if (tracks != null) {

								for (int i = 0; i < tracks.size(); i++) {
									
									Track currentTrack = (Track) tracks.get(i);
									
									if (currentTrack.getAlbumId() == albumID) {
										currentTrack.setLocalPath(filehandle);
									}
								}
							}
						}
						// The refresh is posted to the UI thread and skipped when the fragment has
						// no activity; the new paths still appear the next time getView runs.
						Activity loActivity = fragment.getActivity();

						if( null != loActivity){
							
							loActivity.runOnUiThread(new Runnable()
							  {
							       @Override
							       public void run()
							       {
							           notifyDataSetChanged();
							       }
							  });
						}
					}
					break;
					
				// thumbnail bitmap ready for an item of a grid
				case 81:
				try{
						// Payload layout is bitmap, list position, grid id; a payload of another
						// shape is caught below and only printed.
						Object[] poData = (Object[]) data;
				        final Bitmap loArt = (Bitmap)poData[0];
				       final int  loPosition = (Integer) poData[1];
				       
						int loGridId = (Integer)poData[2];
						
						if (fragment != null && loGridId == fragment.getGridId()){
							
							if(loArt !=null)
							fragment.setItemImage(loArt,loPosition);
							
						}
						else
						{
							return 3;
						}
					
						
					} catch (Exception loException){
						loException.printStackTrace();
					}
					break;
				
				// thumbnail URLs received
				case 82:

				if (data != null && tracks != null) {

					try {

						// Payload layout is an error code as a string, a request id and a vector
						// of sessions; it is only handled when the code parses to 0 and all three
						// elements are present.
						final Vector<Object> loResult = (Vector<Object>) data;
						int loErrorCode = Integer.parseInt((String) loResult.get(0));
						if (loErrorCode == 0 && loResult.size() > 2) {

							String requestId = (String) loResult.get(1);
							Vector<UserSession> sessions = (Vector<UserSession>) loResult.get(2);
							
							Activity activity = (fragment != null)?fragment.getActivity():null;
							
							// Match each received thumbnail URL to its track
							// by third-party id
							for (int i = 0; i < sessions.size(); i++) {

								UserSession session = sessions.get(i);
								String trackSessionToken = session.getToken();
								// Copied into a final local so the UI runnable below can use it.
								final String fireRunnableAgainstToken = trackSessionToken;
								long trackSessionId = session.getTimestamp();
								
								
								for (int j = 0; j < tracks.size(); j++) {

									Track track = (Track) tracks.get(j);
									// The session timestamp is compared with the track's
									// third-party id read as a number. A track with a missing or
									// non-numeric id is skipped.
									long trackThirdPartyId;
									try {
										trackThirdPartyId = Long.parseLong(track.getThirdPartyId());
									} catch (NumberFormatException loParseException) {
										continue;
									}
									if (trackThirdPartyId != trackSessionId) {
										continue;
									}

									// The session token is stored as the local path, so getView
									// later loads it as the row thumbnail through imageLoader.
									track.setLocalPath(trackSessionToken);
									if(null != activity ) 
									{
										// Only rows currently on screen are redrawn here; for
										// example with the first visible position 10, track 12
										// maps to child 2. Rows off screen pick up the new path
										// when getView next builds them.
										final int adapterItem = j;
										activity.runOnUiThread(new Runnable()
										{
										       @Override
										       public void run()
										       {
										    	   try{

										    		   if( fragment != null && fragment.songList != null ){
															
										    			   int loFirstVisibleItem = fragment.songList.getFirstVisiblePosition();
										    			   int loLastVisibleItem = fragment.songList.getLastVisiblePosition();
															  
															if(adapterItem >= loFirstVisibleItem && adapterItem <= loLastVisibleItem){

																View loListView = null;

																ImageView loImageView = null;
												
												
																loListView = fragment.songList.getChildAt(adapterItem - loFirstVisibleItem);
																loImageView = loListView != null ? (ImageView)loListView.findViewById(R.id.iv_song_image) : null;

																if(null != loListView && null != loImageView ) {

																	blankThumbnail = fragment
																			.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
																	imageLoader.displayImage(fireRunnableAgainstToken, loImageView, Core.getInstance().buildDisplayOptions(blankThumbnail));
																}
															}
										    		   }
										    	   } catch (Exception loException) {
										 			LogHub.logDebug("VM", "VMEMySongsController.eventNotify( ):EVENT_THUMBNAIL_URLS_RECEIVED: runOnUiThread()" + loException.toString());
										 		  }
										       }
										  });
									}
									// Stops at the first track matching this session, so any later
									// track with the same id keeps its old path.
									break;
								}
							}
							
							// Leaves the switch once every session has been matched.
							break;
						}
					} catch (Exception loException) {
						LogHub.logDebug("VM", "VMEMySongsController.eventNotify( ):EVENT_THUMBNAIL_URLS_RECEIVED:" + loException.toString());
					}
					
				} 
					break;
			}
		return 2;
	}
	
	/**
	 * Clears the fragment after detaching; MySongsLoadTask checks the fragment for null, so a load
	 * that finishes later skips its fragment calls.
	 */
	public void unregisterListeners(){
		
		EventHub.getInstance().getNotifier(15).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		fragment = null;
	}
	
	public void setScrollLocked(boolean scrollLocked) {

		this.scrollLocked = scrollLocked;
	}
	
	/**
	 * Returns at once with the current list; the fresh list lands in tracks when the task's
	 * onPostExecute runs.
	 */
	public ArrayList<InventoryItem> loadTracks(){

		new MySongsLoadTask(this).execute();
		return tracks;
	}
	
	@Override
	public int getCount() {
		
		return tracks != null ? tracks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than the track; click handlers read the track from
		// tracks instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Reuses convertView when given and inflates my_songs_row otherwise; tracks must cover
	 * position, since it is read without a bounds check.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View loViewGroup = convertView;
		if (convertView == null) {
	
			LayoutInflater loInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loViewGroup = (ViewGroup) loInflater.inflate(R.layout.my_songs_row, null);

	    } else {

	    	loViewGroup = convertView;
	    }
		
		Track loTrack = null;
		if(tracks != null) {
			 loTrack = (Track)tracks.get(position);
		}
		
		if(loTrack != null){
			
	   		ImageView loImageView = (ImageView)loViewGroup.findViewById(R.id.iv_song_image);
	   		ImageView loEllipsisImageView = (ImageView)loViewGroup.findViewById(R.id.iv_my_songs_menu_icon);
	   		
	   		ImageView loFavoriteImageView = (ImageView)loViewGroup.findViewById(R.id.iv_my_songs_favorite);
	   		ImageView loDownloadedImageView = (ImageView)loViewGroup.findViewById(R.id.iv_my_songs_downloaded);

	   		RelativeLayout leftContent = (RelativeLayout) loViewGroup.findViewById(R.id.leftside_content);
	   		TextView loTextView = (TextView)loViewGroup.findViewById(R.id.tv_my_songs_name);
			TextView loArtistView = (TextView)loViewGroup.findViewById(R.id.tv_my_songs_details);
			ImageView ivMenuIcon = (ImageView)loViewGroup.findViewById(R.id.iv_my_songs_menu_icon);

			ImageView ivPlay = (ImageView)loViewGroup.findViewById(R.id.iv_playNow);
			ImageView ivEnQueue = (ImageView)loViewGroup.findViewById(R.id.iv_addToQueue);
			ImageView ivDownload = (ImageView)loViewGroup.findViewById(R.id.iv_download);
			ImageView ivNp = (ImageView)loViewGroup.findViewById(R.id.iv_add_to_np);
			ImageView ivFav = (ImageView)loViewGroup.findViewById(R.id.iv_add_to_fav);
			ImageView ivShare = (ImageView)loViewGroup.findViewById(R.id.iv_share);
			ImageButton ibFb = (ImageButton)loViewGroup.findViewById(R.id.iv_facebook);
			ImageButton ibTw = (ImageButton)loViewGroup.findViewById(R.id.iv_twitter);
			ImageButton ibSms = (ImageButton)loViewGroup.findViewById(R.id.iv_shareSMS);
			ImageButton ibCallerTune = (ImageButton)loViewGroup.findViewById(R.id.iv_callerTune);

			if(loTrack != null) {
				int lisFav = View.INVISIBLE;
	
				// Linear scan of ratings for each row; a match also marks the track rated, which
				// disables the favourite button below and is checked again in onClick.
				if (ratings != null) {
					for (int i = 0; i < ratings.size(); i++) {
						
						Rating lRating = (Rating) ratings.get(i);
						
						if(lRating != null) {
					
							if(loTrack.getId() == lRating.getId()) {
								lisFav = View.VISIBLE;
								loTrack.setRated(true);
								break;
							}
						}
					}
				}
				
				int loIsPurchased = ((loTrack.isPurchase()) ? View.VISIBLE:View.INVISIBLE);
				
				String loThumbnail = loTrack.getLocalPath();
				
				int sdkVersion = Build.VERSION.SDK_INT;
				
				// A track without a local path on Ice Cream Sandwich or later goes to
				// showPlaceholder; otherwise imageLoader fetches the path with the blank thumbnail
				// as default.
				if( null == loThumbnail &&  sdkVersion >=Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
					
					//Show place holder
					showPlaceholder(loTrack);

				} else{
				
					imageLoader.displayImage(loTrack.getLocalPath(), loImageView, Core.getInstance().buildDisplayOptions(blankThumbnail));
				}
			
				loTextView.setText(loTrack.getName());
				loArtistView.setText(loTrack.getAlbumName());
				loFavoriteImageView.setVisibility(lisFav);
				loDownloadedImageView.setVisibility(loIsPurchased);
				
				ivMenuIcon.setOnClickListener(this);

				ivPlay.setOnClickListener(this);
				ivEnQueue.setOnClickListener(this);
				ivDownload.setOnClickListener(this);
				ivNp.setOnClickListener(this);
				// An already-rated track gets a disabled favourite button with no listener, so it
				// cannot be added twice from this row.
				if (loTrack.isRated()) {
					
					ivFav.setOnClickListener(null);
					ivFav.setEnabled(false);
				} else  {

					ivFav.setOnClickListener(this);
					ivFav.setEnabled(true);
				}
				ivShare.setOnClickListener(this);
				ibFb.setOnClickListener(this);
				ibTw.setOnClickListener(this);
				ibSms.setOnClickListener(this);
				ibCallerTune.setOnClickListener(this);
				
				RelativeLayout rightContent = (RelativeLayout) loViewGroup.findViewById(R.id.rightside_content);
				// The position tags on both containers and the row are what onClick reads back
				// from a button's parent to find its track.
				leftContent.setTag(position);
				rightContent.setTag(position);
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The expanded row shows its right-hand actions with the menu icon moved to the
				// left. A recycled view left in the expanded state is switched back to the left
				// content with the icon on the right, while a view already collapsed is left
				// untouched.
				if (expandedPosition == position){
					leftContent.setVisibility(View.GONE);
					rightContent.setVisibility(View.VISIBLE);
					relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					relParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					ivMenuIcon.setLayoutParams(relParams);
				}else if (leftContent.getVisibility() == View.GONE){
					leftContent.setVisibility(View.VISIBLE);
					rightContent.setVisibility(View.GONE);
					relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					relParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					ivMenuIcon.setLayoutParams(relParams);
				}
			}
		}
		loViewGroup.setTag(position);
		
		View loSideView = loViewGroup.findViewById(R.id.rl_inside_horizontalScroll );
		
		if( loSideView != null){
			
			loSideView.setTag(position);
		}
		
		return loViewGroup;
	}


	@Override
	public void onClick(View v) {
		
		// The position comes from the tag that getView put on the clicked view's parent, and the
		// track is looked up before the switch.
		View vm = (View) v.getParent();
		int position = (Integer)vm.getTag();
		int resId = v.getId();
		Track loTrack = (Track) tracks.get(position);
		switch (resId) {
		
		case R.id.iv_download:
			if (fragment.getActivity() != null && loTrack != null) {

				DownloadController controller = DownloadController.getInstance(fragment.getActivity());
				if (controller != null) {
					controller.queueMySong(loTrack);
				}
			}
			break;
		case R.id.iv_playNow:
			ArrayList<Track> enqueueList1 = new ArrayList<Track>();
			enqueueList1.add(loTrack);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().playMySongs2(enqueueList1, true);	
			break;
		case R.id.iv_addToQueue:
			ArrayList<Track> enqueueList = new ArrayList<Track>();
			enqueueList.add(loTrack);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().enqueueMySongs(enqueueList);
			break;
		case R.id.iv_add_to_fav:
			ArrayList<Track> enqueueList2 = new ArrayList<Track>();
			enqueueList2.add(loTrack);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			// The button is disabled and the track marked rated only when the add succeeds,
			// matching the rated check in getView.
			if (ContextMenuController.getInstance().addMySongsToFavourites(enqueueList2)) {
				v.setOnClickListener(null);
				v.setEnabled(false);
				loTrack.setRated(true);
			}
			break;
		case R.id.iv_facebook:
			if (loTrack != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareOnFacebook(loTrack, 111);
			}
			break;
		case R.id.iv_callerTune:
			if (loTrack != null) {
				// A null or empty third-party id sends 0, while a non-numeric one makes parseLong
				// throw NumberFormatException.
				String lsThirdPartyId = loTrack.getThirdPartyId();
				long lnID = 0;
				if (lsThirdPartyId != null && !lsThirdPartyId.equals("")) {
					lnID = Long.parseLong(lsThirdPartyId);
				}
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().setCallerTune2(loTrack.getName(),loTrack.getLocalPath(), lnID);
			}
			break;
		case R.id.iv_add_to_np:
			
			if(loTrack != null && fragment != null){
				
				LogHub.logInfo("AddToPlaylist",  "VMEMySongsController.onClick() track id = " + loTrack.getId());
				(new AddToPlaylistController(fragment.getActivity())).addTrackToPlaylist(loTrack);
			}
			break;
		case R.id.iv_shareSMS:
			
			if(loTrack != null){
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareBySms(loTrack, 111);
			}
			break;
		case R.id.iv_share:
			if(loTrack != null){
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareViaIntent(loTrack, 111 );
			}
			break;
		case R.id.iv_twitter:
			if (loTrack != null){
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().shareOnTwitter(loTrack, 111);
			}
			break;
			
		case R.id.iv_my_songs_menu_icon:
			
			// Example: with row 3 expanded, tapping the menu on row 5 refreshes row 3 to collapse
			// it and sets expandedPosition to 5; tapping row 5 again sets it back to -1.
			if (expandedPosition != position && expandedPosition != -1){
				fragment.refreshItem(expandedPosition);
			}
			if(expandedPosition==position)
			{
				expandedPosition=-1;
				
			}else
				expandedPosition =position;
		
			// vm is the tagged container that holds the tapped menu icon.
			fragment.toggleSideContent(vm);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Track loTrack = (Track)tracks.get(position);
		
		// A tap on the expanded row does not enqueue, leaving that row to its visible action
		// buttons.
		if(loTrack != null && position!=expandedPosition){
	
			ArrayList<Track> myList = new ArrayList<Track>();
			myList.add(loTrack);
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().enqueueMySongs(myList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		if(tracks != null ) 
		{
			Track loTrack = (Track)tracks.get(position);
		
			if(loTrack != null) 
			{
				SongLongPressController p = new SongLongPressController(fragment.getActivity(), loTrack);
				p.showDialog();
			}
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// 0 is AbsListView's SCROLL_STATE_IDLE; any other state also clears scrollLocked.
		if (scrollState == 0)
        {
            isScrolling = false;
        } else
        {
            scrollLocked = false;
            isScrolling = true;
        }
	}
}
