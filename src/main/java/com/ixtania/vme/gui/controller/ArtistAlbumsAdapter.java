/*
 * Feeds an artist's album grid from the shared search results held by Core and reacts to events
 * from the event hub. The constructor picks the artist record from the search query model or the
 * character filter, subscribes to notifiers 12 and 10, shows the loading state and points Core's
 * search results at that artist. A non-null type 92 event refreshes the grid and arms loadPending,
 * and onScroll spends that flag on one loadMore page request, so each arrival allows at most one
 * further request from scrolling. Type 81 events place album bitmaps into the fragment. Every data
 * method rereads Core.getInstance().getSearchResults() instead of keeping its own list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.gui.VMEArtistsAlbumsFragment;
import com.ixtania.vme.log.LogHub;

/**
 * Adapter class which handles artist album list
 *
 */

public class ArtistAlbumsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener
{
	/**
	 * Owning fragment; every UI call goes through it, and unregisterEvents sets it to null, so no
	 * method that touches it may run after that.
	 */
	VMEArtistsAlbumsFragment fragment;
	
	// Data source for VMEArtistsAdapter controller
	private MediaEntry dataSource;
	/**
	 * 111 selects the search query model as the artist source; any other value uses the character
	 * filter.
	 */
	private int listType;
	private int lastRequestedIndex = 0;
	private int artistId;

	/**
	 * Set on the UI thread after a non-empty type 92 event and cleared by onScroll when it
	 * requests a page.
	 */
	boolean loadPending = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ArtistAlbumsAdapter(VMEArtistsAlbumsFragment fragment, 
			int listType, int artistId) {
		this.listType = listType;
		this.fragment = fragment;
		this.artistId = artistId;
		
		if(this.listType == 111)
			dataSource = Core.getInstance().getSearchQueryModel().getArtist(artistId);
		else
			dataSource = Core.getInstance().getCharacterFilter().getArtist(artistId);

		// With no matching artist nothing is subscribed and the search results are not repointed,
		// so the grid shows whatever Core already holds.
		if (dataSource != null) {
			registerEvents();
			this.fragment.showLoading();
			Core.getInstance().setSearchResults(dataSource.getId());
		}
	}

	private void registerEvents()
	{
	    // unregisterEvents removes both subscriptions using the same two notifier numbers, so the
	    // two lists must stay in step.
	    EventHub.getInstance().getNotifier(12).addListener(this, 1000);
	    //To loadImage for artist album
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
		
	}
	
	@Override
    public int onEvent(int aMessageType, Object aMessage) 
	{
		// Returns 3 only for a type 81 image whose artist id differs from the fragment's; every
		// other path returns 2.
		switch( aMessageType )
		{
			case 81:
			{
				if (aMessage != null) {		
					try {
						// Expects an array of bitmap, list index and artist id; a wrong shape
						// throws and is swallowed below, leaving the grid unchanged.
						Object[] params = (Object[]) aMessage;
					    Bitmap bmp = (Bitmap) params[0];
						int albumListItemIndex = (Integer) params[1];
						int artistId = (Integer) params[2];
						if (artistId == fragment.getAlbumsId()) {
							if (bmp != null){
								fragment.setAlbumImage(bmp, albumListItemIndex);
							}
						} else {
							return 3;
						}
					} catch (Exception e) {
						e.getMessage();
						//do nothing if there is some issue
					}
				}
				break;
			}
	
			case 92:
			{
				// If no data received, set emptyState
				fragment.hideLoading();

				// A non-null payload means data arrived; the grid refresh and adapter notification
				// run through runOnUiThread so they happen on the UI thread.
				if( aMessage != null )
				{
					// A detached fragment has no activity, so the refresh is dropped and only
					// logged.
					if(fragment.getActivity()!=null){
						fragment.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try { 
									fragment.setEmptyState(false);
									if (aMessage != null) {
										fragment.refreshGrid();
										// getCount and getView reread Core's search results, so
										// this notification is what makes the grid show the new
										// data.
										notifyDataSetChanged();
										// Armed only after the refresh, so onScroll cannot request
										// a page before the current one is shown.
										loadPending = true;
									}
			
								} catch (Exception e) {
									LogHub.logInfo("VMEArtistAlbumsController", "eventNotify() Exception :" + e);
									if (AppConfig.debug == true)
										e.printStackTrace();
								}
							}
						});
					}else{
						LogHub.logInfo("VMEArtistAlbumsController", "eventNotify() _artistAlbumsFragment.getActivity() null");
					}
				} else {
					// A null payload with a missing or empty result set shows the empty state; a
					// null payload with existing items leaves the grid as it is.
					ArtistAlbums vmeModel = Core.getInstance().getSearchResults();	
					if(vmeModel == null || vmeModel.getSize() == 0)
					{
						LogHub.logInfo("VMEArtistAlbumsController", "eventNotify() Empty VMEArtistAlbum list");
						fragment.setEmptyState(true);
						
					}
				}
				break;
			}
					
		}
			
	    return 2; 
	}
	
	public void unregisterEvents() 
	{
		EventHub.getInstance().getNotifier(12).removeListener( this );
		//To unregister loadImage for artist album
		EventHub.getInstance().getNotifier(10).removeListener( this );
		fragment = null;
	}
	
	public void loadMore(int sort) 
	{
		ArtistAlbums vmeModel = Core.getInstance().getSearchResults();	
		
		if(dataSource != null)
		{
			fragment.showLoading();
			// The sort code comes from onScroll: 2 when the end of the list was reached, 1 when
			// the top was reached.
			vmeModel.navigate(sort);
		}
	}
	
	/**
	 * get total items
	 * @return 
	 */
	@Override
	public int getCount() 
	{
		ArtistAlbums vmeModel = Core.getInstance().getSearchResults();	
		int count = 0;
		if(vmeModel != null)
		{
			// An empty result set starts a load with navigate(0); the count returned is still the
			// current size, so it may be 0 until a type 92 event refreshes the grid.
			if(vmeModel.getSize() == 0)
			{
				vmeModel.navigate(0);
			}
				
			count = vmeModel.getSize();
		}
		
		return count;
	}
	
	@Override
	public Object getItem(int index) 
	{
		ArtistAlbums artistSongsModel = Core.getInstance().getSearchResults();
		if(artistSongsModel != null)
			return artistSongsModel.getItem(index);
		
		return null;
	}
	
	/**
	 * Get item id
	 * @param index
	 * @return
	 */
	public long getItemId(int index) 
	{
		// Positions double as ids.
		return index;
	}
	
	/**
	 * Builds the grid cell for an album
	 * @param 
	 */
	public View getView(int index, View convertView, ViewGroup parent) 
	{
		ArtistAlbums vmeModel = Core.getInstance().getSearchResults();
		
		if(vmeModel != null)
		{
			Album vmeArtistAlbum = (Album) vmeModel.getItem(index);
			if(vmeArtistAlbum != null)
			{
				// Inflates only when there is no recycled cell to reuse; the fragment must still
				// have an activity here.
				if (convertView == null) {
					LayoutInflater li = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
					convertView = li.inflate(R.layout.vme_new_album_item, parent, false);				
				}
				
				ImageView albumArt = (ImageView) convertView.findViewById(R.id.ivAlbumArt);
				albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);

				TextView tvAlbumName = (TextView) convertView.findViewById(R.id.tvAlbumName);
				RelativeLayout rlAlbumName = (RelativeLayout) convertView.findViewById(R.id.rlAlbumName);

				Drawable drawableLoadingImage = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
				// The album's getArtistName() value is passed as the image URI, with the blank
				// 180x180 drawable given to Core's display options.
				imageLoader.displayImage(vmeArtistAlbum.getArtistName(), albumArt, Core.getInstance().buildDisplayOptions(drawableLoadingImage));
				
				tvAlbumName.setText(vmeArtistAlbum.getAlbumName());
				// Each clickable view carries its list position as an Integer tag, which onClick
				// reads back to find the album; recycled cells get their tags overwritten with the
				// current position.
				tvAlbumName.setTag(Integer.valueOf(index));
				tvAlbumName.setOnClickListener(this);
				
				rlAlbumName.setTag(Integer.valueOf(index));
				rlAlbumName.setOnClickListener(this);
				
				albumArt.setTag(Integer.valueOf(index));
			}
		}
		
		return convertView;
	}

    /**********************************************************************
	* Event handler for the album name views
	*/
	public void onClick(View clickedView) 
	{
		int index = 0;
		
		switch(clickedView.getId()) 
		{
		
			// Both the name text and its container open the same album options controller that a
			// long press opens.
			case R.id.rlAlbumName :
			case R.id.tvAlbumName :
			{
				index = ((Integer)clickedView.getTag()).intValue();
				
				ArtistAlbums vmeModel = Core.getInstance().getSearchResults();
				
				if(vmeModel != null)
				{
					Album vmeArtistAlbum = (Album)vmeModel.getItem(index);
					
					if(vmeArtistAlbum != null)
					{
						new AlbumLongPressController(fragment.getActivity(), vmeArtistAlbum, false);
					}
				}			
			}
			break;
		}
	}

	/*******************************************************************************************
	 * Handles when an album is selected
	 * @param adapter
	 * @param view
	 * @param index
	 * @param id
	 */
	public void onItemClick(AdapterView<?> adapter, View view,int index, long id)
	{
		// The fragment receives the raw grid position and does the opening.
		fragment.openAlbum(index);
	}

	public boolean onItemLongClick(AdapterView<?> adapter, View view,	int index, long id) 
	{
		ArtistAlbums vmeModel = Core.getInstance().getSearchResults();		
		
		if(vmeModel != null)
		{
			Album vmeArtistAlbum = (Album) vmeModel.getItem(index);			

			if(vmeArtistAlbum != null) 
			{
				new AlbumLongPressController(fragment.getActivity(), vmeArtistAlbum, false);
			}
		}
		
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	public void onScrollStateChanged(AbsListView absListView, int state) 
	{
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		int currentTotalItems = 0;
		// For example firstVisibleItem 10 and visibleItemCount 6 give 16; with totalItemCount 16
		// the end of the list has been reached.
		int currentLastPosition = firstVisibleItem + visibleItemCount;
		
		int sort = 1;
		
		ArtistAlbums vmeModel = Core.getInstance().getSearchResults();
		
		if (vmeModel != null) {
			// The model's current start serves as an offset, so a start of 40 with totalItemCount
			// 16 yields lastRequestedIndex 56 below.
			currentTotalItems = vmeModel.getCurrentStart(); 
		} 
		
		if(visibleItemCount > 0 && currentLastPosition == totalItemCount && loadPending)
		{
			// The flag is cleared before the request so the many onScroll calls of one fling send
			// a single loadMore.
			loadPending = false;
			lastRequestedIndex = currentTotalItems + totalItemCount;
			sort = 2;
			loadMore(sort);
		}
		
		else if(visibleItemCount > 0 && firstVisibleItem == 0 && currentTotalItems > 1 && loadPending)
		{
			loadPending = false;
			lastRequestedIndex = currentTotalItems;
			loadMore(sort);
		}
	}
}
