/*
 * Supplies the cells of the widget's album grid. The factory snapshots
 * VMEWidgetUpdaterService.relatedAlbums whenever the host reports a data change, and builds each
 * cell from the platform's activity_list_item layout, with the album name as text and its art
 * loaded synchronously as the icon. Every cell carries a fill-in intent with its position.
 */
package com.ixtania.vme.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixtania.vme.Core;
import com.ixtania.vme.model.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Cells of the list widget's related albums grid (R.id.widget_albumgrid), read from
 * VMEWidgetUpdaterService.relatedAlbums. A tap sends the cell position as "clickPostion".
 */
@SuppressLint("NewApi")
public class VMEGridViewAdapterService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new AlbumGridFactory(getApplicationContext());
	}

	static class AlbumGridFactory implements RemoteViewsFactory {

		private final Context context;
		private ArrayList<Album> albums = new ArrayList<Album>();

		AlbumGridFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			ArrayList<Album> related = VMEWidgetUpdaterService.relatedAlbums;
			// A copy is taken so later changes to the shared static list do not alter the cells
			// until the next onDataSetChanged; a null list gives zero cells.
			albums = (related != null) ? new ArrayList<Album>(related) : new ArrayList<Album>();
		}

		@Override
		public void onDestroy() {
			albums.clear();
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews cell = new RemoteViews(context.getPackageName(), android.R.layout.activity_list_item);
			// A position past the snapshot gets a blank cell but still gets the click intent
			// below.
			if (position < albums.size()) {
				Album album = albums.get(position);
				cell.setTextViewText(android.R.id.text1, album.getAlbumName());
				// Related albums carry their art URL in the artist name field.
				String artUrl = album.getArtistName();
				if (artUrl != null && artUrl.length() > 0) {
					try {
						// The image loader may not yet be set up in this process, so it is
						// initialised on first use.
						if (!ImageLoader.getInstance().isInited()) {
							Core.initImageLoader(context);
						}
						// A blocking load is allowed here because the framework calls getViewAt
						// off the main thread; a null result leaves the icon unset.
						Bitmap art = ImageLoader.getInstance().loadImageSync(artUrl);
						if (art != null) {
							cell.setImageViewBitmap(android.R.id.icon, art);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Intent fillIn = new Intent();
			fillIn.putExtra("clickPostion", position);
			cell.setOnClickFillInIntent(android.R.id.icon, fillIn);
			cell.setOnClickFillInIntent(android.R.id.text1, fillIn);
			return cell;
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
