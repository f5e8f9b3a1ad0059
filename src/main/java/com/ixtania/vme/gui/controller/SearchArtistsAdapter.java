/*
 * Feeds a list of artist search results from Core's search model and refreshes it when artist
 * refresh events (318) arrive on notifier 17. Scrolling to either end and a new search key both go
 * through loadPage, which flags a fetch and asks the model for an artist page. The 318 handler
 * clears that flag once a reply for the current query has been processed on the UI thread. Each
 * row shows the artist name and an image from the shared ImageLoader. close resets the character
 * filter and the model and unregisters, but keeps the fragment reference.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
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
import com.ixtania.vme.model.SearchModel;
import com.ixtania.vme.gui.VMESearchArtistFragment;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class SearchArtistsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener, EventListener, ItemActionListener
{
	private Drawable blankDrawable;
	/**
	 * Cleared only inside the posted 318 handler for a matching query, or by loadPage with an
	 * offset other than 1 or 2; while true, onScroll returns before any fetch.
	 */
	private boolean fetchInProgress;
	private boolean scrolling;
	private int scrollOffset = 0;
	boolean hasResults = false;
	private boolean scrollFlag = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String query;
	
	VMESearchArtistFragment fragment;
	SearchModel results;

	public SearchArtistsAdapter(VMESearchArtistFragment f, String query)
	{
	
		this.query = query;
		fragment = f;
		
		results = (SearchModel)Core.getInstance().getSearchQueryModel();
		
		registerListener();
	}

	private void registerListener()
	{
		EventHub.getInstance().getNotifier(17).addListener(this, 1000);
	}

	@Override
	public int onEvent(int aEventID, final Object data) 
	{
		switch(aEventID)
		{
			case 318: // artist search results refreshed
			{
				fragment.hideLoading();
				
				if (data != null)
				{
					if(fragment.getActivity() != null)
					{
							fragment.getActivity().runOnUiThread(new Runnable(){
								public void run(){
									try
									{
										// Index 0 is the query and index 1 the artist list; a
										// reply for another query or an empty one is ignored and
										// leaves fetchInProgress set.
										Vector input = (Vector)data;
										
										String searchQuery = (String)input.get(0);
										if (searchQuery!=null && searchQuery.equals(query) && !searchQuery.equals(""))
										{
										fetchInProgress = false;
										Vector videos = (Vector)input.get(1);
										if (videos != null && videos.size()!=0)
										{
											fragment.showResults();
											fragment.refreshList();
											SearchArtistsAdapter.this.notifyDataSetChanged();
											hasResults = true;
											LogHub.logInfo("VMESearch", "Search artist : not empty");
										}
										else
										{
											// The list is redrawn even when empty so old rows
											// disappear; the empty state waits for an artist total
											// of zero or less.
											SearchArtistsAdapter.this.notifyDataSetChanged();
											if (results != null && results.getArtistTotal() <= 0){
												fragment.showNoResults();
											}

											LogHub.logInfo("VMESearch", "Search Artist: null empty size zero");
										}
									}
									}catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
					}
					else
					{
						LogHub.logInfo("VMESearchVideosController", "_searchAlbumsFragment.getActivity() null");
					}
				}
				else
				{
					LogHub.logInfo("SEARCH", "event object is null");
					// A null payload, sent by SearchController2 when counts are missing, shows the
					// empty state only with no fetch pending and no artists counted.
					if (!fetchInProgress && results != null && results.getArtistTotal() <= 0){
						fragment.showNoResults();
					}
					
				}	
				break;
			}
			default:
				break;
		}
		
		return 2;
	}

	public void close()
	{
		// The character filter from Core is reset along with the model; only notifier 17 was
		// registered, so only it is undone.
		ArtistList filter = Core.getInstance().getCharacterFilter();
		if(filter != null)
			filter.reset();
		if (results!=null)
		{
			results.reset();
		}
		EventHub.getInstance().getNotifier(17).removeListener(this);
	}
	
	/**
	 * Offsets 1 and 2 flag a fetch and show the loader; other values clear the flag.
	 * hasArtistAt(offset) is then asked whenever a model exists.
	 */
	public void loadPage(int offset){
		if (offset == 2 || offset == 1)
		{
			fetchInProgress = true;
			fragment.showLoading();
		}
		else
		{
			fetchInProgress = false;
		}
		if (results!=null)
		{
			results.hasArtistAt(offset);
		}
	}

	@Override
	public void onItemAction(String key, int pos, int source)
	{
		// A non-empty key differing from the query ignoring case replaces the query, shows the
		// fragment's video error view, resets and closes the old model, takes a fresh one from
		// Core and requests page 0.
		if (!key.equals("")&&!key.equalsIgnoreCase(query))
		{
			query = key;
			if(fragment != null)
				fragment.showVideoError();
			results.reset();
			results.close();
			results = Core.getInstance().getSearchQueryModel();
			
			loadPage(0);
		}
	}
	
	/**
	 * Returns the total count seen at the last bottom fetch, or 0 after a top fetch.
	 */
	public int getScrollOffset()
	{
		return scrollOffset;
	}

	@Override
	public int getCount()
	{
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		return (searchResultModel != null)? searchResultModel.getArtistCount() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		return (searchResultModel != null)? searchResultModel.getArtist(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup viewgroup)
	{
		MediaEntry entry = null ;
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		if(searchResultModel != null)
			entry = ((SearchModel) searchResultModel).getArtist(position);
		
		if (entry != null)
		{
			// A new row is inflated only when an entry exists and no view is offered for
			// recycling.
			if(cv==null)
			{
				LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cv = inflater.inflate(R.layout.artist_list_row, null);
			}
			
			ImageView thumbNail = (ImageView)cv.findViewById(R.id.iv_artist_image);
			ListView listView = (ListView)viewgroup;
			
			blankDrawable = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
			// The image is loaded from the entry's sub name, with a 50x50 blank shown until it
			// arrives.
			imageLoader.displayImage(entry.getSubName() , thumbNail  ,Core.getInstance().buildDisplayOptions(blankDrawable));
			TextView name = (TextView)cv.findViewById(R.id.tv_artist_name);
			name.setText(entry.getName());
		}
		return cv;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long l)
	{
		fragment.openArtist(position);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
	{
		int lastInScreen = firstVisible + visibleCount;
		if (results != null)
		{
			results.getSongsStart();
		}

		// bottom reached: next page; near the top: previous page
		if (fetchInProgress)
			return;
		if ((visibleCount > 0) && (lastInScreen == totalCount))
		{
			hasResults = false;
			scrollOffset = totalCount;
			loadPage(2);
		}
		else if (visibleCount > 0 && firstVisible < (2 * 4))
		{
			hasResults = false;
			scrollOffset = 0;
			loadPage(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Only the scrolling and scrollFlag fields change here; scrollFlag is reset on every
		// non-idle state.
		if (scrollState == SCROLL_STATE_IDLE)
		{
			scrolling = false;
		}
		else
		{
			scrollFlag = false;
			scrolling = true;
		}
		
	}
}
