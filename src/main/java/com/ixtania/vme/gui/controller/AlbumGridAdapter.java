/*
 * Backs a grid of albums: it holds the album list, binds each cell's name and artwork, and turns
 * clicks and long presses into album detail or the long-press options. An AlbumLoadTask fills the
 * list, writing items and calling notifyDataSetChanged once its background query returns. Event
 * hub callbacks then set each album's extra value, which is what the image loader is given as the
 * image address, and push thumbnails into visible cells, switching to the UI thread before
 * touching views. The constructor registers for events, so release must be called to unregister
 * and drop the fragment.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.UserSession;
import com.ixtania.vme.download.ThumbnailLoader;
import com.ixtania.vme.gui.VMEMyAlbumGridFragment;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class AlbumGridAdapter extends BaseAdapter implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, EventListener {

	VMEMyAlbumGridFragment fragment;
	/**
	 * Shared with AlbumLoadTask, which replaces the whole list on the UI thread; null until the
	 * first load finishes, and getCount reports zero meanwhile.
	 */
	ArrayList<InventoryItem> items;
	private Album selectedItem = null;
	private CustomDialogBox optionsDialog = null;
	private String fileHandle = null;
	/**
	 * Set from outside and cleared by onScrollStateChanged as soon as the grid leaves the idle
	 * state.
	 */
	private boolean refreshing = false; // if refreshing
	protected ImageLoader imageLoader = ImageLoader
			.getInstance();

	Drawable placeholderDrawable;
	private boolean scrolling = false;

	public AlbumGridAdapter(VMEMyAlbumGridFragment fragment) {
		this.fragment = fragment;
		placeholderDrawable = fragment.getResources().getDrawable(R.drawable.thumbnail_blank_180x180);

		registerEvents();
	}

	/**
	 * Returns null while the album has no extra value; otherwise builds a loader from the
	 * third-party id, which must parse as a long or a NumberFormatException is thrown, and either
	 * requests the bitmap (loadedFromServer false) or takes the one the loader already has (true).
	 */
	private Bitmap loadThumbnail(Album album, int position,
			boolean loadedFromServer) {
		Bitmap thumbnailBitmap = null;
		if (album.getExtra() != null) {
			final ThumbnailLoader loader = new ThumbnailLoader(
					2,
					Long.parseLong(album.getThirdPartyId()), album.getExtra(),
					position, fragment.getMyAlbumGridId(), Core
							.getInstance().getGridImageSize());

			if (loadedFromServer == false) {
				thumbnailBitmap = loader.requestBitmap();
			} else {
				thumbnailBitmap = loader.getBitmap();
			}

		}
		return thumbnailBitmap;

	}

	private void prepareItem(final Album album) {
	}

	private void registerEvents() {
		// Both notifiers get the same listener and the same 1000 argument; release removes the
		// listener from exactly these two.
		EventHub.getInstance().getNotifier(15)
				.addListener(this, 1000);

		EventHub.getInstance().getNotifier(10)
				.addListener(this, 1000);
	}

	@Override
	public int onEvent(int event, Object data) {
		// Returns 3 only when a thumbnail event belongs to another grid; every other path returns
		// 2.
		switch (event) {
		// data sync finished: reload the album list
		case 129:
			LogHub.logInfo("CM_DATA_SYNC",
					"VMEMyAlbumGridController.eventNotify() "
							+ "EVENT_CM_DATA_SYNC_COMPLETE received");

			// The list returned here is the one held before the new load started, so the error
			// message reflects the previous contents.
			ArrayList<InventoryItem> albums = loadAlbums();

			if (albums == null || albums.size() <= 0) {
				LogHub.logInfo("AMEMyAlbumGridController", "Album list is null");
				fragment.showErrorMessage(true);
			}
			break;
		// a thumbnail bitmap for a grid position
		case 81: {
			try {
				// Args holds the bitmap, its grid position and the grid id; a wrong type or short
				// array lands in the catch below.
				Object[] Args = (Object[]) data;
				Bitmap bitmap = (Bitmap) Args[0];
				int position = ((Integer) Args[1]).intValue();
				int albumGridId = ((Integer) Args[2]).intValue();
				// A bitmap is applied only when its grid id matches this fragment's, so thumbnails
				// meant for another grid are ignored.
				if (fragment != null
						&& albumGridId == fragment.getMyAlbumGridId()) {
					if (bitmap != null) {
						fragment.setThumbnail(bitmap, position);
					}

				} else
					return 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		// thumbnail URLs received for albums
		case 82:
			if (data != null) {
				// Without a loaded list there is nothing to match, so the event is dropped.
				if (items == null)
					break;
				try {
					// Expected layout: a numeric code string, a type string and a Vector of
					// UserSession entries; only code 0 with at least three elements is processed.
					Vector Args = (Vector) data;
					int iCode = Integer.parseInt((String) Args.get(0));

					if (iCode == 0) {
						if (Args.size() > 2) {
							String thirdPartyType = (String) Args.get(1);
							Vector tempVector = (Vector) Args.get(2);

							Activity act = null;
							if (fragment != null) {
								act = fragment.getActivity();
							}
							for (int i = 0; i < tempVector.size(); i++) {
								final UserSession item = (UserSession) tempVector
										.get(i);
								String album_file_handle = item.getToken();
								// The session timestamp, as decimal text, is compared with each
								// album's third-party id, and the session token becomes that
								// album's extra value.
								String album_key = ""+item.getTimestamp();

								for (int index = 0; index < items.size(); index++) {
									Album album = (Album) items.get(index);
									if (album_key.equals(album.getThirdPartyId())) {
										album.setExtra(album_file_handle);

										// Passing false makes loadThumbnail call requestBitmap; a
										// null result leaves the cell untouched.
										Bitmap bitmap = loadThumbnail(album,
												index, false);
										if (bitmap != null) {
											final int position = index;
											final String url = album_file_handle;
											if (act != null) {
												act.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														try {
															if (fragment != null
																	&& fragment.gridView != null) {
																View child = null;
																ImageView img = null;
																// Only visible cells have child views; the child
																// index is the position minus the first visible one,
																// e.g. first 12 and position 15 give child 3.
																int first = fragment.gridView
																		.getFirstVisiblePosition();
																int last = fragment.gridView
																		.getLastVisiblePosition();
																if (position >= first
																		&& position <= last) {
																	child = fragment.gridView
																			.getChildAt(position
																					- first);
																	img = child != null ? (ImageView) child.findViewById(R.id.ivAlbumArt) : null;

																	if (child != null
																			&& img != null) {
																		placeholderDrawable = fragment.getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
																		imageLoader.displayImage(url,
																				img,Core.getInstance().buildDisplayOptions(placeholderDrawable));
																	}

																}

															}
														} catch (Exception e) {
															LogHub.logDebug(
																	"VM",
																	"VMEMyAlbumGridController.eventNotify( ):EVENT_THUMBNAIL_URLS_RECEIVED: "
																			+ "runOnUiThread():"
																			+ e.toString());
														}
													}
												});
											}
										}
										// Stops at the first album with this id, so each session
										// updates at most one album.
										break;
									}

								}
							}
						}

					}
				} catch (Exception e) {
					LogHub.logDebug(
							"VM",
							"VMEMyAlbumGridController.eventNotify( ):EVENT_THUMBNAIL_URLS_RECEIVED:"
									+ e.toString());
				}
			}

			break;
		
		// file handles received for a batch of media ids
		case 1301: {

			ArrayList<Map<String, Object>> results = null;
			if (data!=null) {
				// Each map carries a Long media_id and a String file_handle; a missing or
				// differently typed value throws, since this case has no catch.
				results = (ArrayList<Map<String, Object>>) data;
			}

			if (results != null && results.size() > 0) {
				for (Map<String, Object> item : results) {
					long id = ((Long) item.get("media_id")).longValue();
					String file_handle = (String) item.get("file_handle");
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							Album album = (Album) items.get(i);
							// No break here: every album with the matching id receives the handle.
							if (album.getId() == id) {
								album.setExtra(file_handle);
							}
						}
					}

				}

				Activity act = fragment.getActivity();

				if (act != null) {
					// The change is announced on the UI thread, after which getView hands the new
					// extra values to the image loader.
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}

			break;
		}
		}
		return 2;
	}

	/**
	 * Unregisters from the same two notifiers used in registerEvents and drops the fragment
	 * reference.
	 */
	public void release() {
		EventHub.getInstance().getNotifier(15)
				.removeListener(this);
		EventHub.getInstance().getNotifier(10)
				.removeListener(this);
		fragment = null;
	}

	public void setRefreshing(boolean refresh) {
		refreshing = refresh;
	}

	/**
	 * Returns at once while the load runs in the background; the returned value is whatever items
	 * held before, and the task swaps in the new list later.
	 */
	public ArrayList<InventoryItem> loadAlbums() {
		AlbumLoadTask task = new AlbumLoadTask(this);
		task.execute();
		return items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0; clicks are resolved by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated only when no recycled view is offered; recycled cells are fully
		// rebound below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vme_new_album_item, parent,
					false);
		}

		ImageView img = (ImageView) convertView.findViewById(R.id.ivAlbumArt);
		TextView lbAlbumName = (TextView) convertView
				.findViewById(R.id.tvAlbumName);
		RelativeLayout rlAlbumName = (RelativeLayout) convertView
				.findViewById(R.id.rlAlbumName);

		Album album = (Album) items.get(position);
		String extra = album.getExtra();
		int version = Build.VERSION.SDK_INT;
		if (extra == null && version >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			prepareItem(album);
		}

		lbAlbumName.setText(album.getName());
		// Artwork is loaded from the album's extra value with display options built around the
		// blank thumbnail drawable.
		imageLoader.displayImage(album.getExtra(), img,Core.getInstance().buildDisplayOptions(placeholderDrawable));

		// The name bar's position tag is read back by onClick to find the album.
		rlAlbumName.setTag(position);
		rlAlbumName.setOnClickListener(this);
		img.setTag(position);
		return convertView;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAlbumName:
			int position = ((Integer) v.getTag()).intValue();
			if (items != null) {
				selectedItem = (Album) items.get(position);
				if (selectedItem != null) {
					// Same handling as a long press on the cell.
					AlbumLongPressController controller = new AlbumLongPressController(fragment.getActivity(),selectedItem,false);
				}
			}
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogHub.logInfo("", view.getTag() + "pos: " + position);
		// The detail screen is opened by album id, not by grid position.
		Album album = (Album) items.get(position);
		long albumId = album.getId();
		fragment.openAlbumDetail(albumId);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (items != null) {
			selectedItem = (Album) items.get(position);
			if (selectedItem != null) {
				AlbumLongPressController controller = new AlbumLongPressController(fragment.getActivity(),selectedItem,false);
			}
		}
		// Returning true consumes the long press, so a normal item click is not also delivered.
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only flags change here; leaving the idle state also ends the refreshing state.
		if (scrollState == SCROLL_STATE_IDLE) {
			scrolling = false;
		} else {
			scrolling = true;
			refreshing = false;
		}

	}
}
