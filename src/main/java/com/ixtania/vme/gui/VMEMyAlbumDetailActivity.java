/*
 * Shows one stored album: its cover, its title, its song list and a row of action buttons.
 * onCreate adds the album layout below the spinner, disables the main action buttons, and loads
 * the album whose id came in the "Id" extra. If no album is found, it finishes the activity.
 * onResume then calls initViews and setupListView, which make the AlbumDetailAdapter the listener
 * for every button and list row, and start loading the cover. Cover bitmaps from other threads go
 * through setImageBitmap and the handler, so setAlbumImage always runs on the UI thread.
 * slideMenuAt and slideContextMenu switch a visible row between its left and right content.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.AlbumDetailAdapter;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class VMEMyAlbumDetailActivity extends VMEBaseClass {
	/**
	 * Set in onCreate from the stored records; when it stays null the activity finishes before the
	 * adapter is made.
	 */
	Album album;
	private AlbumDetailAdapter songsController;
	private ListView songsListView;
	/**
	 * Stays -1 when the launching Intent has no "Id" extra.
	 */
	private long albumId;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Chosen by screen density in initViews and passed into the image loader's display options as
	 * the placeholder.
	 */
	Drawable placeholderDrawable;
	ImageView albumImageView;
	/**
	 * Looked up again by disableButtons, enableButtons and initViews, so disableFavoriteButton
	 * acts on the most recent lookup.
	 */
	ImageButton addToFavouriteButton;

	// Use this handler to pass callback message from another thread.
	Handler handler = new Handler(new Handler.Callback() {
		// msg.obj must hold a Bitmap or null; any other object makes the cast throw. Returning
		// true marks the message as handled.
		@Override
		public boolean handleMessage(Message msg) {
			// The message object carries the album image.
			Bitmap bitmap = (Bitmap) msg.obj;
			// calling function to set image on image view
			setAlbumImage(bitmap);
			return true;
		}
	});

	/**
	 * Sets the bitmap used as album cover as the background of the album
	 * base view.
	 * 
	 * @param bitmap
	 */
	private void setAlbumBackground(Bitmap bitmap) {
		// Does nothing when the bitmap is null or the layout has no rl_album_base_view.
		if (bitmap != null) {
			Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			if (bitmapDrawable != null) {
				RelativeLayout rl_album_base_view = (RelativeLayout) findViewById(R.id.rl_album_base_view);
				if (rl_album_base_view != null) {
					// set background
					rl_album_base_view.setBackgroundDrawable(bitmapDrawable);
				}
			}
		}
	}

	/**
	 * This method sets the bitmap to Image view
	 * 
	 * @param bitmap
	 */
	private void setAlbumImage(Bitmap bitmap) {
		// A bitmap that arrives before initViews has found the image view is dropped, not queued.
		if (albumImageView != null && bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			// set drawable from bitmap image
			albumImageView.setImageDrawable(drawable);
			// set background
			setAlbumBackground(bitmap);
		}
	}

	/**
	 * Only the playlist, favourite, share and play-all buttons are affected. The queue, SMS,
	 * Facebook, Twitter and play buttons stay enabled.
	 */
	private void disableButtons() {
		ImageButton addToPlaylistButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtoplaylist);
		addToFavouriteButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtofavourite);
		ImageButton shareButton = (ImageButton) findViewById(R.id.btn_albumdetail_share);
		ImageButton playAllButton = (ImageButton) findViewById(R.id.album_detail_img_playAll);
		if (addToPlaylistButton != null) {
			addToPlaylistButton.setEnabled(false);
		}
		if (addToFavouriteButton != null) {
			addToFavouriteButton.setEnabled(false);
		}
		if (shareButton != null) {
			shareButton.setEnabled(false);
		}
		if (playAllButton != null) {
			playAllButton.setEnabled(false);
		}
	}

	@Override
	public void disableFavoriteButton() {
		// Posted to the UI thread so worker threads may call it. Clearing the listener means that
		// a later enableButtons alone does not make the button work again; the listener comes back
		// only when initViews runs on the next onResume.
		runOnUiThread(new Runnable() {
			public void run() {
				if (addToFavouriteButton != null) {
					addToFavouriteButton.setEnabled(false);
					addToFavouriteButton.setOnClickListener(null);
				}

			}
		});
	}

	/**
	 * Call the slide context menu for the view based on the position We get
	 * position and we check first visible position and last visible position
	 * from list view We allow user to call that animation only if the item
	 * position is between first visible position and last visible position.
	 * 
	 * @param position
	 */
	public void slideMenuAt(int position) {
		if (songsListView != null) {
			int firstVisiblePosition = songsListView.getFirstVisiblePosition();
			int lastVisiblePosition = songsListView.getLastVisiblePosition();
			// if the position is not in range between first visible position and
			// last visible position. Means the views are not visible so no need
			// to call any animation on views.
			if (position < firstVisiblePosition
					|| position > lastVisiblePosition) {
				return;
			}

			// getChildAt counts only the rows on screen. For example, with first = 5 and last =
			// 12, position 7 maps to child 2.
			View clickedView = songsListView.getChildAt(position
					- firstVisiblePosition);
			slideContextMenu(clickedView);
		}
	}

	/**
	 * pos is not used: every bitmap passed here becomes the album cover. It goes through the
	 * handler so the views are only touched on the UI thread.
	 */
	public void setImageBitmap(Bitmap bitmap, int pos) {
		LogHub.logInfo("VMEHomeSongsFragment", "setImgeBitmap started");
		// Assign bitmap to message object.
		Message message = new Message();
		message.obj = bitmap;
		handler.sendMessage(message);
	}

	public void loadAlbumImage(final String url) {

		// With no URL, or before initViews has found the image view, the adapter's
		// requestAlbumInfo is called instead of loading an image.
		if (url == null || url.equals("") || albumImageView == null) {
			// this album is having null cover art or url is null.
			songsController.requestAlbumInfo();
			return;
		}

		// Storing the URL on the album means the next initViews, which calls
		// loadAlbumImage(album.getExtra()), loads it directly.
		album.setExtra(url);

		runOnUiThread(new Runnable() {
			public void run() {
				// The placeholder shows while the loader fetches the image into albumImageView.
				imageLoader.displayImage(album.getExtra(), albumImageView,
						Core.getInstance().buildDisplayOptions(placeholderDrawable));
			}
		});

	}

	/**
	 * Undoes disableButtons for the same four buttons; it does not restore a listener that
	 * disableFavoriteButton removed.
	 */
	public void enableButtons() {
		ImageButton addToPlaylistButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtoplaylist);
		addToFavouriteButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtofavourite);
		ImageButton shareButton = (ImageButton) findViewById(R.id.btn_albumdetail_share);
		ImageButton playAllButton = (ImageButton) findViewById(R.id.album_detail_img_playAll);
		if (addToPlaylistButton != null) {
			addToPlaylistButton.setEnabled(true);
		}
		if (addToFavouriteButton != null) {
			addToFavouriteButton.setEnabled(true);
		}
		if (shareButton != null) {
			shareButton.setEnabled(true);
		}
		if (playAllButton != null) {
			playAllButton.setEnabled(true);
		}
	}

	/**
	 * Runs on every onResume, so listeners are set again and the cover is requested again each
	 * time. songsController must already exist, which onCreate makes sure of before it returns.
	 */
	public void initViews() {
		ImageView showMenuOnActivity = (ImageView) findViewById(R.id.iv_menu_icon);
		if (showMenuOnActivity != null) {
			showMenuOnActivity.setOnClickListener(songsController);
		}

		ImageButton addToPlaylistButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtoplaylist);
		addToFavouriteButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtofavourite);
		ImageButton shareButton = (ImageButton) findViewById(R.id.btn_albumdetail_share);
		ImageButton playAllButton = (ImageButton) findViewById(R.id.album_detail_img_playAll);
		ImageButton addToQueueButton = (ImageButton) findViewById(R.id.btn_albumdetail_addtoqueue);
		ImageButton smsButton = (ImageButton) findViewById(R.id.btn_albumdetail_sms);
		ImageButton facebookButton = (ImageButton) findViewById(R.id.btn_albumdetail_facebook);
		ImageButton playButton = (ImageButton) findViewById(R.id.btn_albumdetail_play);
		ImageButton twitterButton = (ImageButton) findViewById(R.id.btn_albumdetail_twitter);

		if (addToPlaylistButton != null) {
			addToPlaylistButton.setOnClickListener(songsController);
		}
		if (addToFavouriteButton != null) {
			addToFavouriteButton.setOnClickListener(songsController);
		}
		if (shareButton != null) {
			shareButton.setOnClickListener(songsController);
		}
		if (playAllButton != null) {
			playAllButton.setOnClickListener(songsController);
		}
		if (smsButton != null) {
			smsButton.setOnClickListener(songsController);
		}
		if (facebookButton != null) {
			facebookButton.setOnClickListener(songsController);
		}
		if (twitterButton != null) {
			twitterButton.setOnClickListener(songsController);
		}
		if (playButton != null) {
			playButton.setOnClickListener(songsController);
		}
		if (addToQueueButton != null) {
			addToQueueButton.setOnClickListener(songsController);
		}

		albumImageView = (ImageView) findViewById(R.id.album_detail_img_album);
		placeholderDrawable = null;

		// Low density uses the 50x50 blank, medium uses 100x100, and every other density uses
		// 180x180.
		switch (DeviceInfo.getDensityDpi()) {
		case DisplayMetrics.DENSITY_LOW:
			placeholderDrawable = getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			placeholderDrawable = getResources().getDrawable(R.drawable.thumbnail_blank_100x100);
			break;

		default:
			placeholderDrawable = getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
			break;
		}

		// Must come after the placeholder is chosen, because the display options are built from
		// placeholderDrawable.
		loadAlbumImage(album.getExtra());
		TextView albumTitle = (TextView) findViewById(R.id.album_detail_tv_album_title);
		if (album != null) {
			albumTitle.setText(album.getName());
			albumTitle.setSelected(true);
		}
	}

	public void setupListView() {
		songsListView = (ListView) findViewById(R.id.lv_album_songs_list);
		if (songsListView != null) {
			// The same adapter supplies the rows and handles taps and long taps on them.
			songsListView.setAdapter(songsController);
			songsListView.setOnItemClickListener(songsController);
			songsListView.setOnItemLongClickListener(songsController);
		}
	}

	/**
	 * Gives 0 if reading the integer resource throws.
	 */
	public int getMyAlbumDetailId() {
		int myAlbumDetailId = 0;
		try {
			myAlbumDetailId = this.getResources().getInteger(
					R.integer.my_album_detail_id);
		} catch (Exception e) {
			// fall back to 0 when the resource can't be read
		}
		return myAlbumDetailId;
	}

	@Override
	public void onBackPressed() {
		// Default back handling, which closes the activity, happens only when
		// onBackPressedCollapse returns false.
		if (!onBackPressedCollapse()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Depends on super.onCreate having set a content view that contains pager, rootView and
		// rl_spinnerParent.
		findViewById(R.id.pager).setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View allSongsView = inflater.inflate(R.layout.album_fragment, null);

		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		rootView.addView(allSongsView);

		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the album layout directly below the spinner row in rootView.
		layoutParms.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);

		allSongsView.setLayoutParams(layoutParms);

		// The buttons stay disabled until enableButtons is called.
		disableButtons();

		Intent intent = getIntent();
		albumId = intent.getLongExtra("Id", -1);
		ArrayList<InventoryItem> inventoryItems = null;

		// The filter is built as the text "id=" followed by the id, so a missing extra searches
		// for id=-1.
		inventoryItems = GlobalApplicationData.getSettings().queryRecords(new Album(),
				"id=" + albumId, null);

		if (inventoryItems != null) {
			// Only the first matching record is used.
			album = (Album) inventoryItems.get(0);
		}
		if (album == null) {
			// No stored album has this id (it was removed, or the extra is missing), so there is
			// nothing to show.
			finish();
			return;
		}
		// Made only after an album is found. On the finish path it stays null, which is why
		// onDestroy checks it.
		songsController = new AlbumDetailAdapter(this, album);
		Analytics.getInstance().logAlbumDetail(album.getName(),
				"My Album");
	}

	@Override
	protected void onDestroy() {
		if (songsController != null) {

			songsController.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		TextView showTitleOfSelectedOption = (TextView) findViewById(R.id.tv_category_name);
		// The category title is shown only when the album name is not empty.
		if (showTitleOfSelectedOption != null
				&& !"".equals(album.getName())) {
			showTitleOfSelectedOption.setVisibility(View.VISIBLE);
			showTitleOfSelectedOption.setText(album.getName());
		}

		initViews();
		setupListView();
	}

	/**
	 * When the right side is showing, it shows the left side, moves the menu icon to the right
	 * edge and restores row taps. Otherwise it shows the right side, moves the icon left and turns
	 * row taps off while that menu is open. Any exception, such as a view without these ids, is
	 * printed and ignored.
	 */
	public void slideContextMenu(View view) {
		try {
			RelativeLayout leftSideContent = (RelativeLayout) view
					.findViewById(R.id.leftside_content);
			RelativeLayout rightSideContent = (RelativeLayout) view
					.findViewById(R.id.rightside_content);
			if (rightSideContent.getVisibility() == View.VISIBLE) {
				rightSideContent.setVisibility(View.GONE);
				leftSideContent.setVisibility(View.VISIBLE);

				ImageView showMenuOption = (ImageView) view
						.findViewById(R.id.iv_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				showMenuOption.setLayoutParams(params);

				if (songsListView != null) {
					songsListView.setOnItemClickListener(songsController);
				}
			} else {
				rightSideContent.setVisibility(View.VISIBLE);
				leftSideContent.setVisibility(View.GONE);
				ImageView showMenuOption = (ImageView) view
						.findViewById(R.id.iv_menu_icon);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				showMenuOption.setLayoutParams(params);

				if (songsListView != null) {
					songsListView.setOnItemClickListener(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
