/*
 * Binds one RowItem to a now_playing_my_songs_row row that has a song name, an album name and a
 * selection check box. Recycled rows are reused through the NowPlayingMySongsHolder in their tag.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

/** Implements a row competent item adapter. */
public class NowPlayingMySongsAdapter implements RowProvider {

	private RowItem dataSource;
	private NowPlayingMySongsHolder holder;
	private Context context;

	public NowPlayingMySongsAdapter(final RowItem dataSource, Context context) {
		this.dataSource = dataSource;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int id, View convertView) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (ViewGroup) vi.inflate(R.layout.now_playing_my_songs_row, null);

			holder = new NowPlayingMySongsHolder(this, v);
			v.setTag(holder);
		} else {
			holder = (NowPlayingMySongsHolder) convertView.getTag();
		}

		holder.songName.setText(dataSource.getTitle());
		holder.albumName.setText(dataSource.getSubtitle());
		// setChecked on a CheckBox does not fire its OnClickListener, so restoring the checked
		// state here does not trigger a click.
		holder.selectBox.setOnClickListener(dataSource.getSubscribeClick());
		holder.selectBox.setChecked(dataSource.isEnabled());

		// Tags are {id, 23} for the check box, {id, 21} for the song name and {id, 22} for the
		// album name.
		Object[] data = new Object[2];
		data[0] = id;
		data[1] = 23;
		Object[] data1 = new Object[2];
		data1[0] = id;
		data1[1] = 21;
		Object[] data2 = new Object[2];
		data2[0] = id;
		data2[1] = 22;
		holder.songName.setTag(data1);
		holder.albumName.setTag(data2);
		holder.selectBox.setTag(data);
		return v;
	}
}
