/*
 * Backs the now-playing edit list: each row shows a track's name and album, with a delete icon
 * that reveals a delete button. getView tags the icon and the button with the row position and an
 * action code, and onClick reads those tags. Code 11 opens or closes that row's delete button,
 * with expandedPosition tracking the one open row. Code 12 removes the song: the local list is
 * edited, the now-playing service is called, and the activity reloads its songs on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.gui.VmeNowPlayingEditListActivity;

import java.util.ArrayList;

public class NowPlayingEditAdapter extends BaseAdapter implements OnClickListener {

	VmeNowPlayingEditListActivity activity;
	private ArrayList<InventoryItem> songs = new ArrayList<InventoryItem>();
	/**
	 * -1 means no row shows its delete button.
	 */
	private int expandedPosition = -1;

	public NowPlayingEditAdapter(VmeNowPlayingEditListActivity activity, ArrayList<InventoryItem> songs) {
		this.activity = activity;
		// The caller's list is kept by reference, so removals here also change it.
		this.songs = songs;
	}

	/**
	 * The service's selectTrack receives the same position as the removed entry. When no
	 * connection instance is returned, only the local list changes before the reload.
	 */
	private void removeSong(int position) {
		if (songs != null) {
			songs.remove(position);
		}

		NowPlayingConnection cnx = NowPlayingConnection.getInstance(activity);
		if (cnx != null) {
			cnx.getNowPlayingService().selectTrack(position);
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.loadNowPlayingSongs();
			}
		});
	}

	/**
	 * Only rows on screen have a child view. The position becomes a child index by subtracting the
	 * first visible position: row 12 with rows 10 to 15 visible is child 2. Rows off screen are
	 * skipped, and getView sets their state again from expandedPosition.
	 */
	public void refreshRow(int first) {
		if (activity.songsListView != null) {

			int firstVisibleRow = activity.songsListView.getFirstVisiblePosition();
			int lastVisibleRow = activity.songsListView.getLastVisiblePosition();
			if (first >= firstVisibleRow && first <= lastVisibleRow) {
				int viewIndex = first - firstVisibleRow;
				View view = activity.songsListView.getChildAt(viewIndex);
				toggleDeleteButton(view);
			}
		}
	}

	/**
	 * This flips the button rather than setting it, swapping the icon to match, so callers depend
	 * on the row currently showing the opposite of the wanted state.
	 */
	public void toggleDeleteButton(View rootView) {
		Button deleteButton = (Button) rootView.findViewById(R.id.btn_delete_button);
		ImageView deleteIcon = (ImageView) rootView.findViewById(R.id.iv_delete_normal);
		if (deleteButton.getVisibility() == View.VISIBLE) {
			deleteButton.setVisibility(View.GONE);
			deleteIcon.setImageResource(R.drawable.ic_delete_normal);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			deleteIcon.setImageResource(R.drawable.ic_delete_normal_90);
		}
	}

	@Override
	public int getCount() {
		return (songs != null && songs.size() > 0) ? songs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View newView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = (ViewGroup) inflater.inflate(R.layout.edit_my_playlist_row, null);
		} else {
			newView = view;
		}

		if (songs.size() >= position) {
			// Each item is cast to Track, so the list may hold only Track instances.
			Track mediaItem = (Track) songs.get(position);
			if (mediaItem != null) {

				ImageView menu = (ImageView) newView.findViewById(R.id.iv_delete_normal);
				Button deleteButton = (Button) newView.findViewById(R.id.btn_delete_button);
				TextView txtViewTitle = (TextView) newView.findViewById(R.id.tv_song_name);
				TextView txtViewDuration = (TextView) newView.findViewById(R.id.tv_song_details);

				if (txtViewTitle != null) {
					txtViewTitle.setText(mediaItem.getName());
				}
				if (txtViewDuration != null) {
					txtViewDuration.setText(mediaItem.getAlbumName());

				}

				menu.setImageResource(R.drawable.ic_delete_normal);
				menu.setOnClickListener(this);

				// A recycled row takes its button visibility from expandedPosition, not from what
				// the reused view showed before.
				if (expandedPosition == position) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}

				deleteButton.setOnClickListener(this);

				// tag: row position and action (11 = toggle menu, 12 = delete)
				Object[] menuData = { position, 11 };
				Object[] menuButtonData = { position, 12 };

				menu.setTag(menuData);
				deleteButton.setTag(menuButtonData);
			}
		}

		return newView;
	}

	@Override
	public void onClick(View v) {
		Object[] tags = (Object[]) v.getTag();
		if (tags != null) {
			int position = (Integer) tags[0];
			int viewId = (Integer) tags[1];

			switch (viewId) {
			case 11:

				if (expandedPosition != position && expandedPosition != -1) {
					refreshRow(expandedPosition);
				}
				if (expandedPosition == position) {
					expandedPosition = -1;
				} else {
					expandedPosition = position;
				}
				// The icon's grandparent is taken as the row root that holds both the button and
				// the icon.
				toggleDeleteButton((View) v.getParent().getParent());

				break;

			case 12:

				// Clearing this first means the reloaded list shows no open delete button.
				expandedPosition = -1;
				removeSong(position);
				break;
			}

		}

	}

}
