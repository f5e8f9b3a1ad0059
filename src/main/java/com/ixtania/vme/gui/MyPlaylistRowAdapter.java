/*
 * Binds one RowItem into a my-playlist row with a name, a menu icon and play, share, edit and
 * delete icons, reusing the holder from a recycled row's tag. Each clickable icon gets its own
 * listener from the item and a {position, code} tag.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

public class MyPlaylistRowAdapter implements RowProvider {

	private final RowItem item;
	private MyPlaylistViewHolder holder;
	private Context context;

	public MyPlaylistRowAdapter(RowItem item, Context context) {
		this.item = item;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(final int position, View view) {
		View myPlaylistView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myPlaylistView = (ViewGroup) inflater.inflate(R.layout.my_playlist_row, null);
			holder = new MyPlaylistViewHolder(this, myPlaylistView);
			myPlaylistView.setTag(holder);
		} else {
			myPlaylistView = view;
			// A recycled view must come from this class, since its tag is cast to
			// MyPlaylistViewHolder.
			holder = (MyPlaylistViewHolder) myPlaylistView.getTag();
		}
		holder.nameText.setText(item.getTitle());
		holder.menuIcon.setOnClickListener(item.getSecondaryClick());
		holder.playIcon.setOnClickListener(item.getSeptenaryClick());
		holder.shareIcon.setOnClickListener(item.getDenaryClick());
		holder.editIcon.setOnClickListener(item.getOctonaryClick());
		holder.deleteIcon.setOnClickListener(item.getNonaryClick());
		holder.menuIcon.setImageResource(item.getItemId());

		Object menuTag[] = { position, 22 };
		// All four action icons share code 23, so only their listeners tell them apart; the menu
		// icon alone carries 22.
		Object actionTag[] = { position, 23 };
		holder.menuIcon.setTag(menuTag);
		holder.playIcon.setTag(actionTag);
		holder.shareIcon.setTag(actionTag);
		holder.editIcon.setTag(actionTag);
		holder.deleteIcon.setTag(actionTag);

		return myPlaylistView;
	}

}
