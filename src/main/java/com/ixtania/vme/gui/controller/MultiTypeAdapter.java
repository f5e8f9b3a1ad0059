/*
 * Shows a mixed list in which each RowItem is wrapped, according to its type code, in a
 * RowProvider that builds that row's view. The wrapping happens once, in the constructor. After
 * that the adapter only forwards count and getView calls, by position, to the stored providers.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtania.vme.gui.AlbumSongRowAdapter;
import com.ixtania.vme.gui.DoubleTextAdapter;
import com.ixtania.vme.gui.EditPlaylistRowAdapter;
import com.ixtania.vme.gui.MyPlaylistRowAdapter;
import com.ixtania.vme.gui.MySongsAdapter;
import com.ixtania.vme.gui.NowPlayingMySongsAdapter;
import com.ixtania.vme.gui.NowPlayingPlaylistRowAdapter;
import com.ixtania.vme.gui.PlaylistRowAdapter;
import com.ixtania.vme.gui.RowItem;
import com.ixtania.vme.gui.RowProvider;
import com.ixtania.vme.gui.SongRowAdapter;
import com.ixtania.vme.gui.SubscriptionListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends BaseAdapter {

	final List<RowProvider> rows = new ArrayList<RowProvider>();
	private Context context;

	public MultiTypeAdapter(List<RowItem> rows, Context context) {
		this.context = context;
		// Type codes 0 to 9 each map to one row adapter. An item with any other type gets no
		// provider, so the row count can be smaller than the input list.
		for (RowItem item : rows) {
			switch (item.getType()) {
			case 0:
				this.rows.add(new DoubleTextAdapter(item, this.context));
				break;
			case 1:
				this.rows.add(new PlaylistRowAdapter(item, this.context));
				break;
			case 2:
				this.rows.add(new NowPlayingMySongsAdapter(item, this.context));
				break;

			case 3:
				this.rows.add(new NowPlayingPlaylistRowAdapter(item, this.context));
				break;
			case 4:
				this.rows.add(new MyPlaylistRowAdapter(item, this.context));
				break;
			case 5:
				this.rows.add(new MySongsAdapter(item, this.context));
				break;
			case 6:
				this.rows.add(new AlbumSongRowAdapter(item, this.context));
				break;
			case 7:
				this.rows.add(new SongRowAdapter(item, this.context));
				break;
			case 8:
				this.rows.add(new SubscriptionListAdapter(item, this.context));
				break;
			case 9:
				this.rows.add(new EditPlaylistRowAdapter(item, this.context));
				break;
			}

		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Both the item and the id are the position itself; the row data lives in the providers
		// held in rows.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Ten matches the ten type codes handled in the constructor. Android expects each value
		// from getItemViewType to lie between 0 and this count minus one.
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position).getView(position, convertView);
	}

}
