/*
 * Binds one RowItem into a three-text, two-image song row, reusing the holder stored in a recycled
 * row's tag. It sets the texts and icons, attaches the item's listeners and tags each clickable
 * view with a {position, code} pair, using codes 31 to 34 where the album-song row uses 41 to 44.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class SongRowAdapter implements RowProvider {

	private final RowItem item;
	private SongViewHolder holder;
	private Context context;

	public SongRowAdapter(RowItem item, Context context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(final int position, View convertView) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (ViewGroup) inflater.inflate(R.layout.three_text_two_image, null);
			holder = new SongViewHolder(this, view);
			view.setTag(holder);
		} else {
			view = convertView;
			// A recycled view must come from this class, since its tag is cast to SongViewHolder.
			holder = (SongViewHolder) view.getTag();
		}
		holder.songName.setText(item.getTitle());
		// Padding spaces keep the bold and regular text apart: "Artist" and "Album" show as
		// "Artist " and " Album".
		holder.songDetailsBold.setText(item.getSubtitle() + " ");
		holder.songDetailsRegular.setText(" " + item.getDescription());
		holder.currentlyPlayingIcon.setImageResource(item.getItemId());
		holder.menuIcon.setImageResource(item.getCount());
		holder.menuIcon.setOnClickListener(item.getTertiaryClick());
		holder.metadataLayout.setOnClickListener(item.getPrimaryClick());
		holder.downloadIcon.setOnClickListener(item.getQuaternaryClick());
		holder.addToPlaylistIcon.setOnClickListener(item.getQuinaryClick());
		holder.addToFavIcon.setOnClickListener(item.getSenaryClick());
		holder.shareIcon.setOnClickListener(item.getDenaryClick());

		Object playingIconTag[] = { position, 31 };
		Object menuTag[] = { position, 32 };
		Object metadataTag[] = { position, 33 };
		// One array with code 34 tags all four action icons, so only their listeners tell them
		// apart.
		Object actionTag[] = { position, 34 };

		holder.currentlyPlayingIcon.setTag(playingIconTag);
		holder.menuIcon.setTag(menuTag);
		holder.metadataLayout.setTag(metadataTag);
		holder.downloadIcon.setTag(actionTag);
		holder.addToPlaylistIcon.setTag(actionTag);
		holder.addToFavIcon.setTag(actionTag);
		holder.shareIcon.setTag(actionTag);

		return view;
	}

}
