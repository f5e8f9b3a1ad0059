/*
 * Feeds a grid of album search results and reacts to the events that refill it. The constructor
 * takes the search model from Core and registers on notifiers 17 and 10. onEvent handles
 * image-loaded events (81) and album refresh events (142), and posts the grid update to the UI
 * thread. onScroll and onItemAction call loadPage, which marks a fetch and asks the model for an
 * album page, while row data is read from Core's current model on each getCount, getItem and
 * getView call. close must be the last call, since it unregisters, resets the model and drops the
 * fragment most methods use.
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
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.SearchModel;
import com.ixtania.vme.gui.VMESearchAlbumsFragment;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class SearchAlbumsAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener, ItemActionListener
{
	String query;
	/**
	 * Set by loadPage for page fetches 1 and 2 and cleared after every 142 event; while set, a
	 * null 142 event shows no empty state and onScroll skips the previous-page fetch.
	 */
	private boolean fetchInProgress = false;
	private int scrollOffset = 0;
	boolean hasResults = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	VMESearchAlbumsFragment fragment;
	SearchModel results;

	public SearchAlbumsAdapter(VMESearchAlbumsFragment f, String q)
	{
		
		query = q;
		fragment = f;
		
		// Kept so loadPage, onItemAction and close all work on one model; row data itself is
		// re-read from Core each time.
		results = (SearchModel)Core.getInstance().getSearchQueryModel();
		// Both registrations pass 1000 and are undone in close; the value onEvent returns goes
		// back to the notifier.
		EventHub.getInstance().getNotifier(17).addListener(this, 1000);	
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);	
	}

	@Override
	public int onEvent(int aEventID, final Object data) 
	{
		switch(aEventID)
		{
			case 81: // album image loaded: bitmap, position, request id
				try
				{
					// Example: {bmp, 5, 12} with grid id 12 sets the bitmap of cell 5; request id
					// 0 or any other id returns 3 at once instead of 2. A malformed payload is
					// swallowed by the catch.
					Object[] parts = (Object[]) data;
					Bitmap bmp = (Bitmap) parts[0];
					int position = (Integer)parts[1];
					int requestId = (Integer)parts[2];
					
					int requestIdCheck = fragment.getSearchAlbumGridId();
					if(requestId == 0 || requestId != requestIdCheck)
						return 3;
					
					if(bmp != null)
					{
						fragment.setAlbumBitmap(bmp, position);
					}
				}
				catch (Exception e)
				{
					e.getMessage();
				}
				break;
				
			case 142: // album search results refreshed
				// hideLoading runs on the dispatching thread; only the result handling below is
				// posted to the UI thread.
				fragment.hideLoading();
				if (data != null)
				{
					if(fragment.getActivity() != null)
					{
						fragment.getActivity().runOnUiThread(new Runnable()
						{
								public void run()
								{
									try 
									{
										// The payload holds the query at index 0 and the album
										// list at index 1; a reply for a query other than the
										// current one, or for an empty one, changes nothing.
										Vector input = (Vector)data;
										String searchQuery = (String)input.get(0);
										if (searchQuery!=null && searchQuery.equals(query) && !searchQuery.equals(""))
										{
											Vector albums = (Vector)input.get(1);
											if (albums != null && albums.size()!=0)
											{
												fragment.showResults();
												fragment.refreshGrid();
												SearchAlbumsAdapter.this.notifyDataSetChanged();
												hasResults = true;
												LogHub.logInfo("VMESearch", "Search Album : not empty");
											}
											else
											{
												// An empty album list shows the empty state only
												// when the model's song total is zero or less, so
												// this screen depends on the song count.
												if (results != null && results.getSongTotal() <= 0){
													fragment.showNoResults();
												}
												LogHub.logInfo("VMESearch", "Search Album : null empty size zero");
											}
										}
										
									} catch (Exception ex) 
									{
										ex.printStackTrace();
									}
								}
						});
					}
					else{
						LogHub.logInfo("VMESearchAlbumsController", "_searchAlbumsFragment.getActivity() null");
					}
				}
				else
				{
					// A null payload is sent by SearchController2 when the counts event has no
					// data; with a page fetch pending the empty state is held back.
					LogHub.logInfo("SEARCH", "event object is null");
					if (!fetchInProgress)
					{
						if (results != null && results.getSongTotal() <= 0){
							fragment.showNoResults();
						}
					}
				}
				// Cleared here on the dispatching thread, so it can already be false before the
				// posted runnable has run.
				fetchInProgress = false;
				break;
			default:
				break;
		}
		
		return 2;
	}

	/**
	 * Must be the last call: afterwards fragment is null, and every event, scroll or click that
	 * reaches it would fail.
	 */
	public void close()
	{
		EventHub.getInstance().getNotifier(17).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		
		if (results != null)
		{
			results.reset();
		}
		SearchEventHub.getInstance().removeListener(this);
		fragment = null;
	}

	/**
	 * Offsets 2 (next page) and 1 (previous page) set fetchInProgress and show the loader; any
	 * other value, such as 0 for a new query, clears the flag with no loader. The model is asked
	 * hasAlbumAt(offset) in every case.
	 */
	public void loadPage(int offset)
	{
		if (offset == 2 || offset == 1)
		{
			fetchInProgress = true;
			fragment.showLoading();
		}
		else
		{
			fetchInProgress = false;
		}
		if (results != null)
		{
			results.hasAlbumAt(offset);
		}
	}

	@Override
	public void onItemAction(String searchUserKey, int pos, int source)
	{
		// An empty key, or one equal to the current query ignoring case, is ignored, e.g. ROCK
		// after rock does nothing. Otherwise the old model is reset and closed before a fresh one
		// is taken from Core, and page 0 is requested.
		if (!searchUserKey.equals("")&&!searchUserKey.equalsIgnoreCase(query))
		{
			query = searchUserKey;
			if(fragment != null)
				fragment.showSearching();
			results.reset();
			results.close();
			results = Core.getInstance().getSearchQueryModel();
			loadPage(0);
			
		}
	}

	@Override
	public int getCount()
	{
		// Reads Core's current model rather than the results field, so the count follows a model
		// swap at once.
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		return (searchResultModel != null) ? searchResultModel.getAlbumCount() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		return (searchResultModel != null) ? searchResultModel.getAlbum(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// Inflates only when the grid offers no view to recycle.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(com.ixtania.vme.R.layout.vme_new_album_item, parent, false);
		}

		
		ImageView thumb = (ImageView) view.findViewById(com.ixtania.vme.R.id.ivAlbumArt);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

		TextView text = (TextView) view.findViewById(com.ixtania.vme.R.id.tvAlbumName);
		RelativeLayout albumname = (RelativeLayout) view.findViewById(com.ixtania.vme.R.id.rlAlbumName);
		Album entry=null;
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		if(searchResultModel != null){
			entry = ((SearchModel)searchResultModel).getAlbum(position);
		}
		
		if (entry != null)
		{
					Drawable thumbnailBlank = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
					imageLoader.displayImage(entry.getArtistName() , thumb ,Core.getInstance().buildDisplayOptions(thumbnailBlank));
			thumb.setTag(position);

			text.setText(entry.getAlbumName());
			
		}
		

		// Position tags on both name views let onClick find the album without keeping a row
		// reference.
		text.setTag(position);
		text.setOnClickListener(this);
		albumname.setTag(position);
		albumname.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		LogHub.logInfo("", "" + view.getTag());
		int familyId = view.getId();
		switch (familyId)
		{
			case com.ixtania.vme.R.id.ivAlbumArt:
				break;
				
			case com.ixtania.vme.R.id.rlAlbumName:
			case com.ixtania.vme.R.id.tvAlbumName:
				// The tag is the Integer position set in getView; the album is looked up in Core's
				// current model at that index.
				int index = (Integer) view.getTag();
				Album album = Core.getInstance().getSearchQueryModel().getAlbum(index);
				if (album != null)
				{
					new AlbumLongPressController(fragment.getActivity(), album, false);
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
		fragment.openAlbum(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id)
	{
		SearchModel searchResultModel = Core.getInstance().getSearchQueryModel();
		if (searchResultModel != null)
		{
			Album album = searchResultModel.getAlbum(position);
			if (album != null)
			{
				new AlbumLongPressController(fragment.getActivity(), album, false);
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
	{
		// The last row is visible when lastInScreen equals totalCount, e.g. first 40 + visible 12
		// = total 52. "Near the top" means the first visible row is below 2 * 4 = 8. The bottom
		// check runs on every scroll callback; the top one needs a start above 1 and no pending fetch.
		int lastInScreen = firstVisible + visibleCount;
		// Stays 0 without a model, so the near-top branch cannot fire then.
		long start = 0;
		if (results != null)
		{
			start = results.getAlbumsStart();
		}

		// bottom reached: next page; near the top: previous page
		if ((visibleCount > 0) && (lastInScreen == totalCount))
		{
			LogHub.logInfo("VMEAlbumGridController", "getNewList");
			hasResults = false;
			// scrollOffset keeps the total at the time of a bottom fetch and 0 after a top fetch.
			scrollOffset = totalCount;
			loadPage(2);
		}
		else if (visibleCount > 0 && firstVisible < (2 * 4) && start > 1 && !fetchInProgress)
		{
			LogHub.logInfo("VMEAlbumGridController", "getNewList");
			hasResults = false;
			scrollOffset = 0;
			loadPage(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}
}
