/*
 * Drives the album grid: as an adapter it reads albums straight from the shared categories model
 * in Core, and as a listener it handles hub events from notifiers 9, 10 and 19, clicks and
 * scrolling. Data and empty-state refreshes go to AlbumGridUpdater and AlbumGridEmptyCheck, which
 * run on the UI thread. Scrolling to either end calls loadPage and clears canLoadMore, which only
 * AlbumGridUpdater sets again, so scrolling requests one page at a time. release must be the last
 * call, since it detaches the listeners and drops the fragment.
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
import com.ixtania.vme.model.AlbumList;
import com.ixtania.vme.gui.VMEAlbumGridFragment;
import com.ixtania.vme.log.LogHub;

public class AlbumGridController extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener, EventListener
{
	private static final String TAG=AlbumGridController.class.getSimpleName();
	
	/**
	 * Absolute position to return to after a page load: the end of the current page when paging
	 * forward, or the page's start index when paging back.
	 */
	private int lastScrollPosition = 0;
	/**
	 * Scroll paging gate, package-visible so AlbumGridUpdater can reopen it; it starts false, so
	 * scrolling loads nothing before the first non-null data event.
	 */
	boolean canLoadMore= false;
	private Album selectedAlbum=null;
	int position=-1; 

	private boolean isLoading = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean isScrolling = false;


	VMEAlbumGridFragment fragment;
	private Drawable placeholder;
	
	
	public AlbumGridController(VMEAlbumGridFragment fragment, int loadId,int backEnabled)
	{	
		this.fragment = fragment;
		EventHub.getInstance().getNotifier(9).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
		EventHub.getInstance().getNotifier(19).addListener(this, 1000);
	
		placeholder = fragment.getResources().getDrawable(R.drawable.thumbnail_blank_180x180);

	}



	/**
	 * Returns 2 for every event except a thumbnail whose transaction id does not match this grid's
	 * load, which returns 3. Cases 21 and 161 hand adapter refreshes to runnables posted to the UI
	 * thread, where notifyDataSetChanged has to run.
	 */
	@Override
	public int onEvent(int type, Object object) {

		int retVal = 2;

		switch (type)
		{

		case 21:
			fragment.hideLoading();

			if (object != null)
			{
				if(fragment.getActivity() != null)
				{
					Runnable run= new AlbumGridUpdater(this, object);
					fragment.getActivity().runOnUiThread( run );
				}
				else 
				{
					LogHub.logInfo("VMEAlbumGridController", "_albumGridFragment.getActivity() null");
				}
			}
			else
			{
			
				// A null payload with an empty model shows the no-albums view; getCount may also
				// ask the model for page 0 as a side effect.
				if (getCount() == 0)
				{
					LogHub.logInfo("VMEAlbumFridController", "eventNotify() Empty VMEAlbum");
					fragment.setNoAlbumsVisible(true);
				}

			}

			break;
		case 24:

			fragment.hideLoading();
			fragment.setupGrid();
			
			break;

		case 81:
			try {
				// Payload layout is Bitmap, Integer grid position, Integer transaction id; a
				// different layout throws, is printed, and still returns 2.
				Object[] objArr = (Object[])object;
				Bitmap bmp=(Bitmap)objArr[0];
				int position=(Integer)objArr[1];
				int TransactionId=(Integer)objArr[2];
				int currTId=fragment.getAlbumGridId();
				// Id 0 never matches, so only thumbnails tagged with the fragment's current load
				// id are drawn: id 7 against a current id 7 sets the bitmap at its position, while
				// id 6 returns 3.
				if(TransactionId!=0 && TransactionId==currTId)
				{
					if (bmp != null)
					{
						fragment.setThumbnail(bmp,position);
					}
				}
				else
				{
					// Thumbnail belongs to another grid load
					return 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 161:
			if(fragment != null){
			if(fragment.getActivity() != null)
				fragment.getActivity().runOnUiThread( new AlbumGridEmptyCheck(this) );		
			}
			break;
		default:
			break;
		
		}
		return retVal;
	}
	
	/**
	 * Undoes the constructor's three registrations and nulls the fragment, so no method that
	 * touches the fragment may run afterwards.
	 */
	public void release()
	{
		EventHub.getInstance().getNotifier(9).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		EventHub.getInstance().getNotifier(19).removeListener(this);
		fragment = null;
	}

	/**
	 * Asks the model whether a page exists for the operation code (0 from the refresh button, 2 at
	 * the bottom, 1 at the top) and shows the spinner if so; otherwise hides both the spinner and
	 * the no-albums view. Does nothing without a model.
	 */
	public void loadPage(int operation)
	{
		AlbumList list = Core.getInstance().getCategoriesModel();
		if(list  != null)
		{
			boolean canFetch = list.hasAlbum(operation);
	
			if (canFetch)
			{
				fragment.showLoading();
			}
			else
			{
				fragment.hideLoading();
				fragment.setNoAlbumsVisible( false );
			}
		}
		
	}
	
	public void setLoading(boolean bool)
	{
		isLoading=bool;
	}

	@Override
	public int getCount()
	{
		int cnt = 0;
		AlbumList list = Core.getInstance().getCategoriesModel();
		if(list != null)
		{
			// An empty model is asked for page 0 before its size is read again, so a count query
			// can start a load.
			if(list.getSize() == 0)
			{
				list.hasAlbum(0);
			}

			cnt = list.getSize();
		}
		return cnt;
	}

	@Override
	public Object getItem(int position)
	{
		AlbumList list = Core.getInstance().getCategoriesModel();
		if(list != null)
			return list.getAlbum(position);
		return null;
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
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vme_new_album_item, parent, false);
		}

		ImageView iv = (ImageView) view.findViewById(R.id.ivAlbumArt);
		TextView tvAlbumName = (TextView) view.findViewById(R.id.tvAlbumName);

		RelativeLayout albumContainer = (RelativeLayout) view.findViewById(R.id.rlAlbumName);
		// Only the name area gets the click listener; the position tag set below lets onClick find
		// the album.
		albumContainer.setOnClickListener( this );
		AlbumList list = Core.getInstance().getCategoriesModel();
		Album album = list.getAlbum( position );

		tvAlbumName.setText(album.getAlbumName());
		imageLoader.displayImage(album.getArtistName(), iv, Core.getInstance().buildDisplayOptions(placeholder));

		albumContainer.setTag( Integer.valueOf(position) );

		return view;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_album_refresh:
		{
			fragment.setNoAlbumsVisible( false );
			loadPage( 0 );
		}break; 

		case R.id.rlAlbumName:
		{
			int position=(Integer)view.getTag();
			AlbumList list=Core.getInstance().getCategoriesModel();
			selectedAlbum=list.getAlbum(position);
			if(selectedAlbum != null)
				new AlbumLongPressController(fragment.getActivity(), selectedAlbum,false);

		}break; 

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View album, int position, long id) 
	{
		fragment.openAlbum(position);		
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,int position, long id) {
		selectedAlbum=Core.getInstance().getCategoriesModel().getAlbum(position);
		if(selectedAlbum != null)
			new AlbumLongPressController(fragment.getActivity(), selectedAlbum,false);
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		AlbumList albumList = Core.getInstance().getCategoriesModel();
		int loadLP = 0;
		// One past the last visible index: firstVisibleItem 12 with 8 visible gives 20, which
		// equals a total of 20 and counts as the bottom.
		int visibleIndex =  firstVisibleItem + visibleItemCount;
		if(albumList != null)
			loadLP = albumList.getCurrentStart();

		   if(visibleItemCount> 0)
		    {
			   /*Call at lower most index*/ 
		        if(visibleIndex == totalItemCount) {
		      	    if(canLoadMore == true)
		      	    {
		      	    		canLoadMore = false;
				        	// E.g. 20 items and a start index of 41 give 61.
				        	lastScrollPosition = totalItemCount + loadLP;
				        	loadPage( 2 );
		      	    }
		        }
		        /*Call at top most index*/
		        else if(firstVisibleItem == 0 && loadLP > 1) { 
		      	    if(canLoadMore == true)
		      	    {
		      	    		canLoadMore = false;
				        	lastScrollPosition = loadLP;
				        	loadPage( 1 ); 
		      	    } 
		        }

		    }


	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		 if (scrollState == SCROLL_STATE_IDLE) {
			 isScrolling = false;
		 } else {
		        isScrolling = true;
		        isLoading = false;
		    }

	}


}
