/*
 * Binds one RowItem to a row from the my_songs_row layout, reusing a recycled row through the
 * MySongsHolder kept in its tag. Besides texts and image resources, it sets the visibility of the
 * favorite and downloaded icons from the data source. It also gives each control its click
 * listener and a tag of {id, code}.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

/** Implements a row competent item adapter. */
public class MySongsAdapter implements RowProvider {

	private final RowItem dataSource;
	private MySongsHolder holder;
	private Context context;

	public MySongsAdapter(final RowItem dataSource, Context context) {
		this.dataSource = dataSource;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int id, View convertView) {

		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (ViewGroup) vi.inflate(R.layout.my_songs_row, null);
			holder = new MySongsHolder(this, v);
			v.setTag(holder);
		} else {
			// A recycled row must have been created by the branch above, or the cast of its tag
			// fails.
			holder = (MySongsHolder) convertView.getTag();
		}
		holder.songImage.setImageResource(dataSource.getItemId());
		holder.nameText.setText(dataSource.getTitle());
		holder.detailsText.setText(dataSource.getSubtitle());
		holder.menuIcon.setImageResource(dataSource.getCount());
		holder.favoriteIcon.setImageResource(dataSource.getExtraCount());
		holder.downloadedIcon.setImageResource(dataSource.getExtraFlags());

		// setVisibility takes View.VISIBLE, INVISIBLE or GONE, so getIconResId and getBadgeResId
		// must return one of those constants here.
		holder.favoriteIcon.setVisibility(dataSource.getIconResId());
		holder.downloadedIcon.setVisibility(dataSource.getBadgeResId());

		holder.songImage.setOnClickListener(dataSource.getSecondaryClick());

		holder.menuIcon.setOnClickListener(dataSource.getTertiaryClick());

		holder.metadataLayout.setOnClickListener(dataSource.getPrimaryClick());

		holder.downloadIcon.setOnClickListener(dataSource.getQuaternaryClick());

		holder.addToNowPlayingIcon.setOnClickListener(dataSource
				.getQuinaryClick());

		holder.addToFavoriteIcon.setOnClickListener(dataSource.getSenaryClick());
		
		holder.shareIcon.setOnClickListener(dataSource.getDenaryClick());

		// Codes are 41 for the song image, 42 for the menu icon, 43 for the metadata area and 44
		// for the download icon. The add to now playing, favorite and share icons reuse the same
		// {id, 44} array.
		Object[] data = { id, 41 };
		Object[] data1 = { id, 42 };
		Object[] data2 = { id, 43 };
		Object[] data3 = { id, 44 };
		holder.songImage.setTag(data);
		holder.menuIcon.setTag(data1);
		holder.metadataLayout.setTag(data2);
		holder.downloadIcon.setTag(data3);
		holder.addToNowPlayingIcon.setTag(data3);
		holder.addToFavoriteIcon.setTag(data3);
		holder.shareIcon.setTag(data3);

		return v;
	}

}
