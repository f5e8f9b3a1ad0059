/*
 * Supplies the rows of the widget's now playing list. The factory copies
 * VMEWidgetUpdaterService.playlist on each data change and renders each entry as a one-line row
 * showing the track name, with a fill-in intent carrying the row position.
 */
package com.ixtania.vme.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;

import java.util.ArrayList;

/**
 * Rows of the list widget's now playing list (R.id.widget_songlist), read from
 * VMEWidgetUpdaterService.playlist. A tap sends the row position as "clickPostion".
 */
@SuppressLint("NewApi")
public class VMEWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new SongListFactory(getApplicationContext());
	}

	static class SongListFactory implements RemoteViewsFactory {

		private final Context context;
		private ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();

		SongListFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			ArrayList<InventoryItem> playlist = VMEWidgetUpdaterService.playlist;
			// The copy keeps later changes to the shared list out of the rows until the next
			// onDataSetChanged; a null list gives no rows.
			tracks = (playlist != null) ? new ArrayList<InventoryItem>(playlist) : new ArrayList<InventoryItem>();
		}

		@Override
		public void onDestroy() {
			tracks.clear();
		}

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews row = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
			if (position < tracks.size()) {
				// Every entry is cast to Track, so the shared list must hold only Track items, as
				// UpdaterTrackLoadTask builds it.
				Track track = (Track) tracks.get(position);
				row.setTextViewText(android.R.id.text1, track.getName());
			}
			// Only the text view is clickable; an out-of-range position still gets the intent on a
			// blank row.
			Intent fillIn = new Intent();
			fillIn.putExtra("clickPostion", position);
			row.setOnClickFillInIntent(android.R.id.text1, fillIn);
			return row;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
}
