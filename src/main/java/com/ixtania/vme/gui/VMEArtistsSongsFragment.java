package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.ArtistSongsAdapter;
import com.ixtania.vme.log.LogHub;

/**
 * This Fragment used to populate Song list of Artist Category.
 */
public class VMEArtistsSongsFragment extends Fragment {
	/**
	 * When the framework recreates the fragment through this constructor, onCreate takes artistId
	 * and sectionId from the arguments the two-argument constructor stored and builds the adapter.
	 * Without arguments they stay 0 and adapter stays null; onCreate then requests nothing, and
	 * setupListView leaves the list without an adapter.
	 */
	public VMEArtistsSongsFragment() {
		// Empty constructor required for the fragment manager to properly recreate your fragment when required
	}

	// Constructor
	public VMEArtistsSongsFragment(int id, int sectionId) {
		this.artistId = id;
		this.sectionId = sectionId;
		Bundle args = new Bundle();
		args.putInt("artistId", artistId);
		args.putInt("sectionId", sectionId);
		setArguments(args);

		// The adapter is built here, before onAttach, and holds this fragment so it can call back
		// into it.
		adapter = new ArtistSongsAdapter(VMEArtistsSongsFragment.this, artistId, sectionId);
	}

	private static final String TAG = VMEArtistsSongsFragment.class.getSimpleName();
	int artistId;
	int sectionId;
	ListView listView;
	ArtistSongsAdapter adapter;
	private Activity activity;
	
	/**
	 * Setting the adapter to the listview and listen for user interactions like Scroll,Click,longClick the listitem.
	 */
	private void setupListView() {
		// getView() is null before onCreateView has returned and after the view is destroyed.
		View view = getView();
		if (view != null) {
			listView = (ListView) view.findViewById(R.id.artists_songs_lv);
			if (listView != null) {
				if (adapter != null) {
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(adapter);
					listView.setOnScrollListener(adapter);
					listView.setOnItemLongClickListener(adapter);
					// Jumps back to the row the adapter last recorded, so returning to this
					// fragment keeps the scroll position.
					listView.setSelection(adapter.getScrollOffset());
				}
			}
		}
	}
	
	/**
	 * Show Progressbar while loading any activity.
	 */
	public void showLoading() {
		if (activity != null) {
			// Posted to the UI thread so it can be called from any thread. It is dropped once
			// onDetach has cleared activity.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					View view = getView();
					if (view != null) {
						LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if (layout != null) {
							layout.bringToFront();
							layout.setVisibility(View.VISIBLE);							
							layout.invalidate();
						}
					}
				}
			});
		}
	}

	/**
	 * Bring the list view to the front and redraw it.
	 */
	public void refreshList() {
		// listView is null until onViewCreated has run. The resulting exception is swallowed, so
		// an early call does nothing.
		try {
			listView.bringToFront();
			listView.invalidate();
		} catch (Exception e) {
			// ignore
		}
	}
	
	
	/**
	 * Finding the visible song item and refresh its view.
	 * @param position
	 */
	public void refreshItemView(int position) {
		if (listView != null) {
			int firstPosition = listView.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;
			// Say, first visible position is 8, you want position 10, wantedChild = 2
			int lastPosition = listView.getLastVisiblePosition();

			// getChildAt only indexes the rows currently on screen, so rows outside this range
			// have no view to toggle.
			if (position >= firstPosition && position <= lastPosition) {
				//Other Menu - Find the View
				View menu = listView.getChildAt(wantedChild);
				toggleSideMenu(menu);
			}
		}
	}
	
	/**
	 * Set the Downloaded Song Images or Bitmap Image.
	 * @param bitmap
	 * @param position
	 */
	public void setSongImage(final Bitmap bitmap, final int position) {
		LogHub.logInfo("VMEHomeSongsFragment", "setImgeBitmap started");
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (listView != null) {
						int firstPosition = listView.getFirstVisiblePosition();
						int lastPosition = listView.getLastVisiblePosition();

						// The row may have scrolled off screen while the image loaded. In that
						// case the bitmap is not applied.
						if (position >= firstPosition && position <= lastPosition) {

							int wantedChild = position - firstPosition;
							// Say, first visible position is 8, you want position 10, wantedChild = 2

							View albumView = listView.getChildAt(wantedChild);
							if (albumView != null) {
								ImageView songImage = (ImageView) albumView.findViewById(R.id.iv_song_image);
								songImage.setImageBitmap(bitmap);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * This Method used to create effects on ListView item i.e Expand-Collapse listView item.
	 * @param view
	 */
	public void toggleSideMenu(View view) {
		
			
			// The view can be null, or lack one of these ids, when getChildAt finds nothing. The
			// catch turns that into a printed stack trace.
			try{
				RelativeLayout leftside_view = (RelativeLayout) view.findViewById(R.id.leftside_content);		
				RelativeLayout rightside_view = (RelativeLayout) view.findViewById(R.id.rightside_content);
					
				// Switches between the two panes. The arrow sits on the right edge while the left
				// pane shows and on the left edge while the right pane shows.
				if (rightside_view.getVisibility() == View.VISIBLE) {
					rightside_view.setVisibility(View.GONE);
					leftside_view.setVisibility(View.VISIBLE);
	
					ImageView menuArrow = (ImageView) view.findViewById(R.id.iv_menu_icon);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					menuArrow.setLayoutParams(params);
	
				} else {
					rightside_view.setVisibility(View.VISIBLE);
					leftside_view.setVisibility(View.GONE);
	
					ImageView menuArrow = (ImageView) view.findViewById(R.id.iv_menu_icon);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					menuArrow.setLayoutParams(params);
	
	
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
		
	}
	
	/**
	 * This method used to make Textview Visible in case if no songs available to show.
	 * @param status
	 */
	public void setEmptyState(final boolean status) {
		if(activity!=null)
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = getView();
				TextView noSongsT = view != null ? (TextView) view.findViewById(R.id.tv_msg_no_songs_found) : null;
				// true hides the list and shows the no-songs message; false shows the list and
				// hides the message.
				if (listView != null) {
					if (status) {
						listView.setVisibility(View.GONE);
						
					} else {
						if (noSongsT != null) {
							noSongsT.setVisibility(View.GONE);
						}
						listView.setVisibility(View.VISIBLE);
					}
				}
				
				if (view != null) {
			
		
					if (noSongsT != null) {
						if (status) {
							noSongsT.setText(R.string.tv_no_songs_msg);
							noSongsT.setVisibility(View.VISIBLE);	
						} else {
							noSongsT.setVisibility(View.GONE);

						}
					}
				}
	
			}
		});
	}

	/**
	 * Method to hide the loading icon.
	 */
	public void hideLoading() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					View view = getView();
					if (view != null) {
						LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if (layout != null) {
							layout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}



	/**
	 * Returns Artist Songs List ID.
	 */
	public int getSongsListId() {
		// Returns 0 while the fragment is not added, because getResources() needs an attached
		// fragment.
		int songsListID = 0;
		if (isAdded()) {
			songsListID = getResources().getInteger(R.integer.artist_songs_id);
		}
		return songsListID;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = " + this.activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			artistId = getArguments().getInt("artistId");
			sectionId = getArguments().getInt("sectionId");
			if (adapter == null) {
				adapter = new ArtistSongsAdapter(VMEArtistsSongsFragment.this, artistId, sectionId);
			}
		}

		if (adapter != null) {
			// Loading starts as soon as the fragment is created, before any view exists. The UI
			// callbacks above therefore guard against a null view and list.
			adapter.requestMore(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.artists_songs, container, false);
		
	}
	/**
	 *	Method to unregister the event listener on destroy the activity. 
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.unregisterListeners();
		}
		// activity is still set here because onDetach runs after onDestroy, so the hide is still
		// posted.
		hideLoading();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// From now on showLoading, hideLoading, setSongImage and setEmptyState do nothing.
		activity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run here and not in onCreateView, because getView() only returns the inflated
		// layout after onCreateView has returned.
		setupListView();
		showLoading();// Show Loading Icon
	}

}
