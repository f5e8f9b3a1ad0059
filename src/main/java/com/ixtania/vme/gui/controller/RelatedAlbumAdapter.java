/*
 * Feeds a grid of related albums read from Core's current RelatedAlbumList on every call, so the
 * adapter keeps no copy of the albums. The constructor registers on notifiers 9 and 10 and calls
 * loadPageAt(0). A type 22 event then refreshes the grid and sets canLoadMore, which onScroll
 * clears each time it triggers a page load, allowing one scroll-triggered load per refresh. Type
 * 53 events hand an album's songs to playlist, queue or playback, and taps on the album name row
 * open AlbumLongPressController.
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
import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.RelatedAlbumList;
import com.ixtania.vme.gui.VMERelatedAlbumGridFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class RelatedAlbumAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener {

	/**
	 * Set from the list's getCurrentStart() and getCurrentEnd() when onScroll triggers a load; the
	 * onScroll parameter of the same name shadows totalItems, hence this.totalItems there.
	 */
	private int totalItems;
	private int totalPages;
	Thread loadThread = null;
	private int loadTriggerPosition = 0;
	/**
	 * False until the first type 22 event with non-null data on a non-empty list.
	 */
	boolean canLoadMore = false;
	private int loadMode = 0;
	private Album selectedAlbum = null;

	//ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private int itemType;
	private int itemLimit;

	VMERelatedAlbumGridFragment fragment;

	public RelatedAlbumAdapter(VMERelatedAlbumGridFragment albumGridFragement, int type, int limit) {

		itemType = type;
		itemLimit = limit;
		fragment = albumGridFragement;
		EventHub.getInstance().getNotifier(9).addListener(this,500);
		EventHub.getInstance().getNotifier(10).addListener(this,500);

		loadPageAt(0);
	}


	@SuppressWarnings("unchecked")
	@Override
	public int onEvent(int type, final Object data) {

		switch (type) {
		case 81: { // thumbnail loaded
			try {
				Object arr[] = (Object[]) data;
				Bitmap bmp = (Bitmap) arr[0];
				int thumbIdx = (Integer) arr[1];
				int fragmentId=(Integer)arr[2];

				// Thumbnails are accepted only for a non-zero id matching this grid; a matching id
				// with a null bitmap returns 2 without drawing, and any other id returns 3.
				int thisRelatedGridId=((VMERelatedAlbumGridFragment)fragment).getRelatedAlbumGridId();

				if (fragmentId!=0 && fragmentId==thisRelatedGridId) {
					if(bmp!=null){
						((VMERelatedAlbumGridFragment)fragment).setAlbumBitmap(bmp,thumbIdx);

					}else{
						return 2; // handled
					}
				} else
					return 3; // refused


			} catch (Exception e) {
				e.getMessage();
			}
		}
			break;

		// An absent or empty list shows the no-albums state directly; otherwise the refresh runs
		// on the UI thread, and only non-null data refreshes the grid and re-enables paging.
		// Without an attached activity the event is only logged.
		case 22: { // related album list refreshed

			fragment.hideLoading();
			fragment.resetNoAlbumsMessage();
			RelatedAlbumList list = Core.getInstance().getCurrentItem();
			if (list == null || list.getSize() <= 0) {

				LogHub.logInfo("VM", "VMERelatedAlbumGridController.eventNotify(): EVENT_REFRESH_RELATEDALBUMLIST calling showNoAlbumsFoundMsg( true )");
				((VMERelatedAlbumGridFragment)fragment).setNoAlbumsState(true);
			} else {
				if (fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								((VMERelatedAlbumGridFragment)fragment).setNoAlbumsState(false);
								if (data != null) {
									((VMERelatedAlbumGridFragment)fragment).refreshGrid();

									notifyDataSetChanged();
									canLoadMore = true;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					LogHub.logInfo("VMERelatedAlbumGridController","_albumGridFragment.getActivity() null");
				}
			}

		}
			break;

		// data is a Vector of [Album, usecase], with the usecase parsed from its string form.
		case 53: { // songs of an album loaded

			if (data != null) {

				Vector eventData = (Vector) data;
				Album album = (Album) eventData.get(0);
				int usecase = Integer.parseInt(eventData.get(1).toString());
				Vector songs = album.getVideoList();

				if (songs != null) {

					ArrayList<MediaItem> albumSongs = new ArrayList<MediaItem>(songs);

					if(usecase == 35) { // add to playlist
						
						if(albumSongs != null) {

							LogHub.logInfo("AddToPlaylist", "VMERelatedAlbumGridController.eventNotify() _songList.size() = " + albumSongs.size());

							if(albumSongs.size() > 0 && fragment != null) {
								new AddToPlaylistController(fragment.getActivity()).addSongListToPlaylist(albumSongs);
							}
						}
					}
					else if (usecase == 33)  { // add to queue
						
						ContextMenuController.getInstance().enqueueSongs(albumSongs);
					} else if(usecase == 34) { // quick play
						
						ContextMenuController.getInstance().playSongs2(albumSongs, true);
					}
				}
			}

			// The adapter is removed from notifier 5 even when data or the song list is null, and
			// this case returns 1 instead of the 2 returned after other events.
			EventHub.getInstance().getNotifier(5).removeListener(this);

			return 1;
		}
		}

		return 2; // handled
	}

	/**
	 * Undoes the constructor's two registrations and clears the fragment reference.
	 */
	public void unregisterListeners(){
		EventHub.getInstance().getNotifier(9).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		fragment = null;
	}


	/**
	 * The parameter shadows the loadMode field. With a current list, showLoading is called when
	 * list.hasItem(mode) is true, otherwise loading is hidden and the no-albums state cleared;
	 * with no current list nothing happens.
	 */
	public void loadPageAt(int loadMode) {

		RelatedAlbumList list = Core.getInstance().getCurrentItem();
		if (list != null) {

			if (list.hasItem( loadMode )) {
				fragment.showLoading();
			}
			else {
				fragment.hideLoading();
				fragment.setNoAlbumsState(false);

			}
		}

	}

	/**
	 * Counts from the current list on each call, so a replaced list shows its own size after the
	 * next notifyDataSetChanged.
	 */
	@Override
	public int getCount() {
		RelatedAlbumList list = Core.getInstance().getCurrentItem();
		return (list != null) ? list.getSize() : 0;
	}

	@Override
	public Object getItem(int pos) {
		RelatedAlbumList list = Core.getInstance().getCurrentItem();
		// Returns the Boolean result of navigating the list to pos rather than an Album, or null
		// without a list; every item id is 0.
		return (list != null) ? Boolean.valueOf(list.navigate(pos)) : null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Inflates against parent without attaching to it. Both the name text and the name row are
	 * tagged with the position so onClick can look the album up.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate( R.layout.vme_new_album_item, parent, false);

		}

		ImageView albumImage = (ImageView) convertView.findViewById(R.id.ivAlbumArt);
		albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


		TextView albumName = (TextView) convertView.findViewById(R.id.tvAlbumName);
		RelativeLayout addtoplaylist = (RelativeLayout) convertView.findViewById(R.id.rlAlbumName);
		RelatedAlbumList list = Core.getInstance().getCurrentItem();
		if (list != null) {

			Album album = list.getAlbum(position);

			if (album != null) {

				Drawable drawable = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
				imageLoader.displayImage(album.getArtistName(),albumImage, Core.getInstance().buildDisplayOptions(drawable));

				albumName.setText(album.getAlbumName());
			}
		}

		albumName.setTag( Integer.valueOf( position ) );
		albumName.setOnClickListener(this);

		addtoplaylist.setTag(Integer.valueOf( position ));
		addtoplaylist.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		switch (vId) {
		case R.id.btn_album_refresh:
			fragment.setNoAlbumsState(false);
			loadPageAt(0);
			break;

		case R.id.rlAlbumName:
		case R.id.tvAlbumName:

			// The position comes from the tag set in getView and indexes the current list.
			int pos = ((Integer)v.getTag());
			Album album = Core.getInstance().getCurrentItem().getAlbum(pos);
			if(album!=null)
				new AlbumLongPressController(fragment.getActivity(),album, false);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		LogHub.logInfo("", v.getTag() + "pos: "+pos);
		fragment.openAlbum(pos);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {

		// Stores the album in selectedAlbum and opens the same controller as a name tap; returning
		// true consumes the press.
		selectedAlbum = Core.getInstance().getCurrentItem().getAlbum(pos);
		if(selectedAlbum != null)
		{
			new AlbumLongPressController( fragment.getActivity(), selectedAlbum, false);
		}

		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItems) {

		// pos is the index just past the last visible item. Example: first 10, 6 visible, 16 total
		// gives pos 16, so a bottom load (mode 2) starts if canLoadMore is set.
		int pos = firstVisibleItem + visibleItemCount;
		long start = 0L;
		RelatedAlbumList list = Core.getInstance().getCurrentItem();
		if (list != null) {
			start = list.getCurrentStart(); // when moving backward this is the first item starting point
		}

		if (visibleItemCount > 0 && pos == totalItems && canLoadMore) {
			//Load more from bottom
			canLoadMore = false;
			loadTriggerPosition = totalItems;
			loadMode = 2;

			if (list != null) {
				this.totalItems = list.getCurrentStart();
				this.totalPages = list.getCurrentEnd();
			}

			loadPageAt(2);

		}
		//moving back
		else if (visibleItemCount > 0 && firstVisibleItem == 0 && start > 1L && canLoadMore) {

			// Moving back requires the first item at index 0 and a list start above 1; it loads in
			// mode 1 with trigger position 0.
			canLoadMore = false;
			loadTriggerPosition = 0;
			loadMode = 1;
			if (list != null) {
				this.totalItems = list.getCurrentStart();
				this.totalPages = list.getCurrentEnd();
			}

			loadPageAt(1);

		}
	}
}
