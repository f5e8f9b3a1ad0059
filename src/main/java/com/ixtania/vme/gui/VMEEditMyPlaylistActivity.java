/*
 * Lets the user edit a playlist's songs inside the base layout. onCreate adds the edit_my_playlist
 * panel below the spinner bar and swaps the normal content for a top bar showing the playlist
 * name. It then creates an EditPlaylistController for the playlist id and hands it the Cancel, Add
 * my songs and Done clicks. updatePanelHeight rebuilds the list from the controller's selected
 * songs. initSlidingPanel opens VMEAddMySongs with request 11, and onActivityResult passes its
 * result to the controller. openWebView returns a result string to this activity's caller and
 * finishes.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.EditPlaylistController;
import com.ixtania.vme.gui.controller.MultiTypeAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class VMEEditMyPlaylistActivity extends VMEBaseClass {

	private EditPlaylistController controller;
	private ListView listView;
	String playlistName = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the add-songs screen started with request code 11 is handled, and only when it
		// returns RESULT_OK along with its updatedListAfterAdd string.
		if ((requestCode == 11) && (resultCode == RESULT_OK)) {
			String updatedList = data.getStringExtra("updatedListAfterAdd");
			controller.setSongFilter(updatedList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addPlaylistLayout = vi.inflate(R.layout.edit_my_playlist, null);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		rootView.addView(addPlaylistLayout);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		addPlaylistLayout.setLayoutParams(rlParams);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		if (indicator != null) {
			indicator.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// A missing id extra gives -1, which is passed to the controller unchanged.
		long playlistId = intent.getLongExtra("PLAYLIST_ID_TO_EDIT", -1);
		playlistName = intent.getStringExtra("PLAYLIST_NAME_TO_EDIT");

		RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.rl_inner_nodes);
		if (mainContent != null) {
			mainContent.setVisibility(View.GONE);
		}
		vi.inflate(R.layout.edit_my_playlist_top_bar, (ViewGroup) findViewById(R.id.rl_spinnerParent));

		TextView plsbarName = (TextView) findViewById(R.id.tv_playlist_name);
		plsbarName.setText(playlistName);
		// The controller must exist before the buttons get it as their listener and before
		// updatePanelHeight asks it for songs.
		controller = new EditPlaylistController(this);
		controller.setPlaylistId(playlistId);

		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(controller);
		Button addMySongs = (Button) findViewById(R.id.btn_add_my_songs);
		addMySongs.setOnClickListener(controller);
		Button done = (Button) findViewById(R.id.btn_done);
		done.setOnClickListener(controller);

		updatePanelHeight();
		
	}

	@Override
	public void onBackPressed() {
		if (!onBackPressedCollapse()) {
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
	 * Puts the result under updatedList and finishes, so the activity that started this one
	 * receives it with RESULT_OK.
	 */
	public void openWebView(String result) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("updatedList", result);
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	public void updatePanelHeight() {

		listView = (ListView) findViewById(R.id.lv_songs_list);
		ArrayList<InventoryItem> titles = controller.getSelectedSongs();
		// When the controller returns null, the list keeps its current adapter.
		if (titles != null) {

			ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
			for (int i = 0; i < titles.size(); i++) {

				// Each selected item must be a Track, otherwise the cast throws.
				Track profileItem = (Track) titles.get(i);
				// The row data is, in order: the delete icon, the song name, the album name and
				// the controller that handles the row.
				Object[] items = new Object[4];
				items[0] = R.drawable.ic_delete_normal;
				items[1] = profileItem.getName();
				items[2] = profileItem.getAlbumName();
				items[3] = controller;

				RowItem item = new RowItem(9, items);
				rowItems.add(item);
			}
			if (listView != null) {
				MultiTypeAdapter adapter = new MultiTypeAdapter(rowItems, VMEEditMyPlaylistActivity.this);
				listView.setAdapter(adapter);
			}
		}

	}

	public void initSlidingPanel() {
		Intent listIntent = new Intent(VMEEditMyPlaylistActivity.this, VMEAddMySongs.class);
		listIntent.putExtra("PLAYLIST_NAME_TO_EDIT", playlistName);
		listIntent.putExtra("Calling Activity", "Edit Playlist Activity");
		startActivityForResult(listIntent, 11);
	}

	/**
	 * The handler is created with the activity, so it is bound to the main thread's looper.
	 * clearDrawerSearchText can therefore rebuild the list from any thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			updatePanelHeight();
			return true;
		}
	});

	public void clearDrawerSearchText() {
		handler.sendEmptyMessage(0);
	}

	public void toggleEditImage(View view) {

		Button deleteBut = (Button) view.findViewById(R.id.btn_delete_button);
		ImageView deleteLogo = (ImageView) view.findViewById(R.id.iv_delete_normal);

		// Flips one row between showing its delete button with the ic_delete_normal_90 icon and
		// hiding it with the ic_delete_normal icon.
		if (deleteBut.getVisibility() == View.VISIBLE) {
			deleteBut.setVisibility(View.GONE);
			deleteLogo.setImageResource(R.drawable.ic_delete_normal);
		} else {
			deleteBut.setVisibility(View.VISIBLE);
			deleteLogo.setImageResource(R.drawable.ic_delete_normal_90);
		}
	}
}
