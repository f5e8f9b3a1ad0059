/*
 * Feeds a list of artists from Core's character-filtered ArtistList, which every method that reads
 * the list looks up afresh instead of keeping a copy. Event 91 redraws the list on the UI thread
 * and sets dataReady, and event 81 passes thumbnails to the activity. onScroll asks the ArtistList
 * for another page at the bottom or near the top only while dataReady is true, and clears it, so
 * one page request is outstanding until event 91 returns. release() resets the list, unregisters
 * both listeners and drops the activity, so it must be the last call.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.ArtistList;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.gui.VMEArtistListActivity;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class ArtistListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener {

    private int scrollPosition = 0;
    boolean dataReady=false;
    private boolean scrollPending = false;
    protected ImageLoader imageLoader= ImageLoader.getInstance();
    private boolean scrolling = false;
    VMEArtistListActivity activity;
	private Drawable blankThumbnail;

    /**
     * Registers for events before touching the activity, then sets Core's alphabet filter to the
     * value that clearDrawerSearchText returns.
     */
    public ArtistListAdapter(VMEArtistListActivity activity) {
        this.activity = activity;
        registerListeners();
        activity.updatePanelHeight();	
        Core.getInstance().setAlphabetFilter(activity.clearDrawerSearchText());
        blankThumbnail = activity.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
    }

    private void registerListeners() {
    	// release() removes the adapter from the same two notifiers.
    	EventHub.getInstance().getNotifier(12).addListener(this,1000);
    	EventHub.getInstance().getNotifier(10).addListener(this,1000);
    }
    
    @Override
	public int onEvent(int eventId, Object data) {
    	switch(eventId){
			// image received: { bitmap, position, list id }
			case 81: {
				try{
					// A payload that is not an Object array of at least three entries with these
					// types throws here and is swallowed by the catch, so the method falls through
					// to return 2.
					Object []objects = (Object [])data;
					Bitmap bitmap = (Bitmap)objects[0];
					int position = (Integer)objects[1];
					int id = (Integer)objects[2];
					// Example: payload {bitmap, 5, id} with id equal to the activity's returned
					// value sets that bitmap on row 5; any other id returns 3 without touching the
					// view.
					if(id== activity.setMiniPlayerClickListeners()) {
						if(bitmap != null && activity != null){
							activity.setArtistImage(bitmap,position);
						}
					} 
					// image belongs to another list
					else return 3;
				}
				catch(Exception e){
					e.getMessage();
				}
			}
			break;
			// artist list received
			case 91: {
				if(activity != null) {
					activity.initSlidingPanel();
					// Non-null data means rows arrived and the list must be redrawn; null data
					// only re-enables paging and checks for an empty list.
					if(data != null) {
						activity.runOnUiThread (new Runnable() {
		                    @Override
		                    public void run() {
		                        try {
		                        	activity.setEmptyState(getCount() == 0);
		                            activity.openHomeBaseActivity();
		                            ArtistListAdapter.this.notifyDataSetChanged();
		                            // dataReady turns true after the refresh succeeds.
		                            // onScroll clears it again whenever it asks for another page.
		                            dataReady = true;
		                        } catch (Exception ex) {
		                            LogHub.logInfo("VMEArtistListController", "eventNotify() Exception :"+ex);
		                        	ex.printStackTrace();
		                        }
		                    }
		                });
					} else {
						 activity.runOnUiThread (new Runnable() {
							 @Override
							 public void run() {
								 // The request is answered, so onScroll may ask for a page again.
								 dataReady = true;
								 // With no data the list may still hold earlier rows, so the empty
								 // state is shown only when the list is missing or has size 0.
								 ArtistList artistList = Core.getInstance().getCharacterFilter();
								 if(activity != null && (artistList == null || artistList.getSize()==0)) {
									 LogHub.logInfo("VMEArtistListController", "eventNotify() Artist list is empty");
									 activity.setEmptyState(true);
								 }
							 }
						 });
					}
				} else {
					 LogHub.logInfo("VMEArtistListController", "_artistListActivity null");
				}
			}
			break;
    	}
		return 2;
	}

	public ArrayList<MediaEntry> getArtists() {
		return null;
	}

	/**
	 * Does nothing when no ArtistList exists; onScroll passes 2 for the next page and 1 for the
	 * previous one.
	 */
	public void requestMore(int amount) {
	    ArtistList artistList = Core.getInstance().getCharacterFilter();
	    if(artistList != null) {
	    	activity.updatePanelHeight();
	        artistList.navigate(amount);
	    }
	}

    public void release() {
	    ArtistList artistList = Core.getInstance().getCharacterFilter();
	    if(artistList != null) {
	        artistList.reset();
	    }
	    EventHub.getInstance().getNotifier(12).removeListener(this);
	    EventHub.getInstance().getNotifier(10).removeListener(this);
	    activity=null;
	}

    public int getScrollPosition() {
    	return scrollPosition;
    }
    
    @Override
    public int getCount() {
	    int count = 0;
	    ArtistList artistList = Core.getInstance().getCharacterFilter();
	    if(artistList != null) {
	        count = artistList.getSize();
	    }
		return count;
    }

    @Override
    public Object getItem(int position) {
	    Object obj = null;
	    ArtistList artistList = Core.getInstance().getCharacterFilter();
	    if(artistList != null) {
	        obj = (Object)artistList.getArtist(position);
	    }
		return obj;
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // When the list or the entry is missing, convertView is returned as given, without
	    // binding.
	    ArtistList artistList = Core.getInstance().getCharacterFilter();
	    if(artistList != null) {
	        MediaEntry mediaEntry = artistList.getArtist(position);
	        if (mediaEntry != null) {
		    	if(convertView == null) {
					 LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					 convertView = inflater.inflate(R.layout.artist_list_row, null);
			 	}
		  	 	ImageView artistImage = (ImageView)convertView.findViewById(R.id.iv_artist_image);  
		  	 	ListView mListView = (ListView) parent;
		  	 	Drawable drawable = blankThumbnail;
				imageLoader.displayImage(mediaEntry.getSubName(),
						artistImage, Core.getInstance().buildDisplayOptions(drawable));
				TextView artistName = (TextView)convertView.findViewById(R.id.tv_artist_name);
				artistName.setText(mediaEntry.getName());
	        }
	    }
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		activity.setMiniPlayerBottomMargin(position);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		ArtistList artistList = Core.getInstance().getCharacterFilter();
		// dataReady starts false and stays false from a page request until event 91, so no request
		// is sent before the first answer or while one is outstanding.
		if (artistList == null || !dataReady) return;
		long offset = artistList.getCurrentStart();
		
		// Example: firstVisibleItem 12, visibleItemCount 8, totalItemCount 20 reaches the last
		// row, so scrollPosition becomes 20 and the next page is requested; with first 3, visible
		// 8, total 40 the second branch requests the previous page instead.
		if (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
			dataReady=false;
			scrollPosition=totalItemCount;
			requestMore(2);
		} else if (visibleItemCount > 0 && firstVisibleItem<8) {
			dataReady=false;
			scrollPosition=0;
			requestMore(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE) {
			scrolling = false;
		} else {
			scrollPending = false;
			scrolling = true;
		}
	}
}
