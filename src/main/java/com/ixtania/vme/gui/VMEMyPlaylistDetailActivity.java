/*
 * Shows one saved playlist. onCreate hides the base pager, mounts the detail layout and loads the
 * playlist record whose id arrived in the "Id" extra. It then builds a MyPlaylistDetailAdapter
 * that serves as the list adapter and as the click listener for the action buttons.
 * updatePanelHeight wires those buttons and binds the list, and it runs again when an edit returns
 * without an updated track string. Row images arrive through setItemImage, which posts
 * MyNotificationImageRunnable to the UI thread.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.MyPlaylistDetailAdapter;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * @class VMEMyPlaylistDetailActivity
 * @brief Activity for displaying a my playlist detail on the UI.
 */
public class VMEMyPlaylistDetailActivity extends VMEBaseClass {

	/**
	 * One object is both the list adapter and the click handler for the whole screen; onCreate
	 * always creates it and onDestroy releases it.
	 */
	private MyPlaylistDetailAdapter playlistController;
	private Playlist playlist;
	private long playlistId;
	/**
	 * This field is public so MyNotificationImageRunnable can reach the rows, and it stays null
	 * until updatePanelHeight runs.
	 */
	public ListView playlistListView;

	private Thread backgroundThread = null;
	private boolean isLoading = false;

	/* Wires the playlist detail buttons to the adapter's click listener */
	private void clearDrawerSearchText() {
		ImageButton playAllNowPlayButton = (ImageButton) findViewById(R.id.btn_playlistdetail_play);
		ImageButton addtoplaylistButton = (ImageButton) findViewById(R.id.btn_playlistdetail_addtoplaylist);

		ImageButton feedbackButton = (ImageButton) findViewById(R.id.btn_playlistdetail_share);
		ImageButton playAllNowPlayButtonBottom = (ImageButton) findViewById(R.id.btn_playlistdetail_addtoplaylist);

		ImageButton facbookShareButton = (ImageButton) findViewById(R.id.btn_playlistdetail_facebook);
		ImageButton twitterShareButton = (ImageButton) findViewById(R.id.btn_playlistdetail_twitter);
		ImageButton SMSShareButton = (ImageButton) findViewById(R.id.btn_playlistdetail_sms);

		ImageButton addtofavouriteButton = (ImageButton) findViewById(R.id.btn_playlistdetail_addtofavourite);

		// Each lookup is null-checked, so a layout variant that lacks some buttons still gets the
		// rest wired.
		if (playAllNowPlayButton != null) {
			playAllNowPlayButton.setOnClickListener(playlistController);
		}

		if (addtoplaylistButton != null) {
			addtoplaylistButton.setOnClickListener(playlistController);
		}

		if (feedbackButton != null) {
			feedbackButton.setOnClickListener(playlistController);
		}

		if (playAllNowPlayButtonBottom != null) {
			playAllNowPlayButtonBottom.setOnClickListener(playlistController);
		}

		if (facbookShareButton != null) {
			facbookShareButton.setOnClickListener(playlistController);
		}


		if (twitterShareButton != null) {
			twitterShareButton.setOnClickListener(playlistController);
		}
		if (SMSShareButton != null) {
			SMSShareButton.setOnClickListener(playlistController);
		}
		if (addtofavouriteButton != null) {
			addtofavouriteButton.setOnClickListener(playlistController);
			// The favourite button is enabled again each time this runs, including when
			// updatePanelHeight repeats it after an edit.
			addtofavouriteButton.setEnabled(true);
		}
	}

	/**
	 * Toggles the context menu of the row at the given position if it is visible.
	 * @param position
	 */
	public void setMiniPlayerBottomMargin(int position) {

		if (playlistListView != null) {
			// For example, with first visible 4 and last 9, position 6 maps to child 2, while
			// position 12 has no child view and is ignored.
			int first = playlistListView.getFirstVisiblePosition();
			int last = playlistListView.getLastVisiblePosition();
			if (position >= first && position <= last) {
				slideContextMenu(playlistListView.getChildAt(position - first));
			}
		}
	}

	/**
	 * Sets the image of the list row at the given child position on the UI thread.
	 * @param bmp
	 * @param posId
	 */
	public void setItemImage(Bitmap bmp, int posId) {
		LogHub.logInfo("VMEHomeSongsFragment", "setImgeBitmap started");
		// Posting through runOnUiThread lets callers on any thread use this, and the runnable
		// treats posId as a child index.
		runOnUiThread(new MyNotificationImageRunnable(this, posId, bmp));

	}

	public void updatePanelHeight() {
		clearDrawerSearchText();
		// The list is looked up here rather than in onCreate, so it stays null until the adapter
		// reports tracks or an edit returns.
		playlistListView = (ListView) findViewById(R.id.playlist_detail_lv_playlist_songs_list);
		if (playlistListView != null && playlistController != null) {
			playlistListView.setAdapter(playlistController);
		}
	}

	public int initSlidingPanel() {
		int lID = 9765;
		return lID;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Only request 11 with RESULT_OK is handled: a non-null "updatedList" string goes to
			// setTrackIds, otherwise the list is rewired and rebound.
			case 11:
				if (resultCode == RESULT_OK) {
					String playlistTitle = data.getStringExtra("updatedList");

					if (playlistTitle != null) {
				 		playlistController.setTrackIds(playlistTitle);
					} else {
						updatePanelHeight();
					}
				}
			break;
			default:
		}
	}

	@Override
	public void onBackPressed() {
		if (!onBackPressedCollapse()) {
			// mSearchMode comes from VMEBaseClass, so the first back swaps the search bar for the
			// normal bar and only a later back leaves the screen.
			if (mSearchMode) {
				mSearchMode = false;
				findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
				findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * @override onCreate(Bundle savedInstanceState)
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((View) findViewById(R.id.pager)).setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.my_playlist_detail_fragment, null);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootView);
		rl.addView(v);

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		v.setLayoutParams(mLayoutParams);
		TextView categoryName = (TextView) findViewById(R.id.tv_category_name);
		if (categoryName != null) {
			categoryName.setVisibility(View.GONE);
		}

		// A missing extra gives -1, and the id is concatenated into the selection, so 42 becomes
		// "id=42".
		playlistId = getIntent().getLongExtra("Id", -1);

		ArrayList<InventoryItem> items = GlobalApplicationData.getSettings().queryRecords(new Playlist(), "id=" + playlistId, null);

		if (items != null) {
			// Only the first returned record is used, and the title is selected because a marquee
			// TextView scrolls only while selected.
			playlist = (Playlist) items.get(0);
			if (playlist != null) {
				TextView tvPlaylistTitle = (TextView) findViewById(R.id.playlist_detail_tv_playlist_title);
				if (tvPlaylistTitle != null) {
					tvPlaylistTitle.setText(playlist.getName().toUpperCase());
					tvPlaylistTitle.setSelected(true);
				}
			}
		}

		// The adapter is built even when playlist stayed null, and the list is bound only if the
		// adapter reports tracks.
		playlistController = new MyPlaylistDetailAdapter(this, playlist);
		if (playlistController.getTracks() != null) {
			updatePanelHeight();
		}
		if (playlist != null) {
			Analytics.getInstance().logPlaylistDetail(playlist.getName(), "My Playlist");
		}
	}

	@Override
	protected void onDestroy() {
		playlistController.release();
		super.onDestroy();
	}

	/**
	 * Toggles a row between its left and right content and moves the menu icon to the matching side.
	 * @param currentListView
	 */
	public void slideContextMenu(View currentListView) {

		// The row must contain both content panels and iv_menu_icon, and this version has no
		// exception guard.
		RelativeLayout LeftMenu = (RelativeLayout) currentListView.findViewById(R.id.leftside_content);
		RelativeLayout RightMenu = (RelativeLayout) currentListView.findViewById(R.id.rightside_content);

		// Showing the left panel pins the menu icon to the right edge, and showing the right panel
		// pins it left; fresh LayoutParams each time drop the previous alignment rule.
		if (RightMenu.getVisibility() == View.VISIBLE) {
			RightMenu.setVisibility(View.GONE);
			LeftMenu.setVisibility(View.VISIBLE);

			ImageView image = (ImageView) currentListView.findViewById(R.id.iv_menu_icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(params);

		} else {
			RightMenu.setVisibility(View.VISIBLE);

			LeftMenu.setVisibility(View.GONE);

			ImageView image = (ImageView) currentListView.findViewById(R.id.iv_menu_icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(params);
		}

	}
}
