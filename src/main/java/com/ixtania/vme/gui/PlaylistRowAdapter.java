/*
 * Binds one RowItem into a playlist row with an album image, a name, a menu icon, a clickable
 * left-side area and play, add-to-playlist and share icons, reusing the holder from a recycled
 * row's tag. Each clickable view gets a listener from the item and a {position, code} tag.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class PlaylistRowAdapter implements RowProvider {

	private final RowItem item;
	private PlaylistViewHolder holder;
	private Context context;

	
	public PlaylistRowAdapter(RowItem item, Context context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 1, the smallest value among the row adapters here.
		return 1;
	}

	@Override
	public View getView(final int position, View convertView) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (ViewGroup) inflater.inflate(R.layout.playlist_row, null);
			holder = new PlaylistViewHolder(this, view);
			view.setTag(holder);
		} else {
			view = convertView;
			// A recycled view must come from this class, since its tag is cast to
			// PlaylistViewHolder.
			holder = (PlaylistViewHolder) view.getTag();
		}

		holder.albumName.setText(item.getTitle());
		// The item's id is used as the album image resource and its count as the menu icon
		// resource.
		holder.albumImage.setImageResource(item.getItemId());
		holder.menuIcon.setImageResource(item.getCount());
		holder.menuIcon.setOnClickListener(item.getTertiaryClick());
		holder.leftSideContent.setOnClickListener(item.getThirdClick());
		holder.playIcon.setOnClickListener(item.getSeptenaryClick());
		holder.addToPlaylistIcon.setOnClickListener(item.getQuinaryClick());
		holder.shareIcon.setOnClickListener(item.getDenaryClick());

		// One code tags the left content, one the menu and one the three action icons. Codes 22 and
		// 23 are also used by MyPlaylistRowAdapter.
		Object leftContentTag[] = { position, 21 };
		Object menuTag[] = { position, 22 };
		Object actionTag[] = { position, 23 };
		holder.menuIcon.setTag(menuTag);
		holder.leftSideContent.setTag(leftContentTag);
		holder.playIcon.setTag(actionTag);
		holder.addToPlaylistIcon.setTag(actionTag);
		holder.shareIcon.setTag(actionTag);

		return view;
	}

}
