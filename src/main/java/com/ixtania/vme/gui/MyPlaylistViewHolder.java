/*
 * Finds the menu icon, name text and four action icons of a my-playlist row once, so rebinding a
 * recycled row skips findViewById. A cast fails if the layout gives one of these ids a different
 * widget type, and a missing id leaves its field null.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.vme.R;

public class MyPlaylistViewHolder {
	final ImageView menuIcon;
	final TextView nameText;
	final ImageView playIcon;
	final ImageView shareIcon;
	final ImageView editIcon;
	final ImageView deleteIcon;
	final MyPlaylistRowAdapter adapter;

	MyPlaylistViewHolder(MyPlaylistRowAdapter adapter, View itemView) {
		this.adapter = adapter;
		// init views
		menuIcon = (ImageView) itemView
				.findViewById(R.id.iv_my_playlist_menu_icon);
		nameText = (TextView) itemView.findViewById(R.id.tv_my_playlist_name);
		playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
		shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
		editIcon = (ImageView) itemView.findViewById(R.id.iv_edit);
		deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
	}
}
