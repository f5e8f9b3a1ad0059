/*
 * Binds one RowItem to a row built from the double_text_two_image layout, reusing a recycled row
 * through the DoubleTextHolder stored in its tag. Each control gets its click listener from the
 * data source and a tag of {id, code}, so a listener shared across rows can tell which row and
 * which control fired.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

/** Implements a row competent item adapter. */
public class DoubleTextAdapter implements RowProvider {

	private final RowItem dataSource;
	private DoubleTextHolder holder;
	private Context context;

	public DoubleTextAdapter(final RowItem dataSource, Context context) {
		this.dataSource = dataSource;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public View getView(int id, View convertView) {

		View v = convertView;
		// Inflating and tagging happen only for a new row, so a recycled row skips the view
		// lookups. A recycled row must carry a DoubleTextHolder tag, or the cast fails.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (ViewGroup) vi.inflate(R.layout.double_text_two_image, null);
			holder = new DoubleTextHolder(this, v);
			v.setTag(holder);
		} else {
			holder = (DoubleTextHolder) convertView.getTag();
		}

		holder.nameText.setText(dataSource.getTitle());
		holder.detailsText.setText(dataSource.getSubtitle());
		holder.songImage.setImageResource(dataSource.getItemId());
		holder.menuIcon.setImageResource(dataSource.getCount());

		holder.songImage.setOnClickListener(dataSource.getSecondaryClick());

		holder.menuIcon.setOnClickListener(dataSource.getTertiaryClick());

		holder.metadataLayout.setOnClickListener(dataSource.getPrimaryClick());

		holder.downloadIcon.setOnClickListener(dataSource.getQuaternaryClick());

		holder.addToNowPlayingIcon.setOnClickListener(dataSource.getQuinaryClick());

		holder.addToFavoriteIcon.setOnClickListener(dataSource.getSenaryClick());

		holder.shareIcon.setOnClickListener(dataSource.getDenaryClick());

		// Codes are 11 for the song image, 12 for the menu icon, 13 for the metadata area and 14
		// for the download icon. The next three icons reuse the same {id, 14} array.
		Object[] data = { id, 11 };
		Object[] data1 = { id, 12 };
		Object[] data2 = { id, 13 };
		Object[] data3 = { id, 14 };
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
