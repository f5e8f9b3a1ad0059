/*
 * Keeps the album image, menu icon, left-side layout, album name and three action icons of a
 * playlist row, found once when the row is inflated, so rebinding skips findViewById. The left
 * side must be a RelativeLayout in the layout for the cast to hold, and each icon id must name an
 * ImageView.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

public class PlaylistViewHolder {
	final ImageView albumImage;
	final ImageView menuIcon;
	final RelativeLayout leftSideContent;
	final TextView albumName;
	final ImageView playIcon;
	final ImageView addToPlaylistIcon;
	final ImageView shareIcon;
	final PlaylistRowAdapter adapter;

	
	PlaylistViewHolder(PlaylistRowAdapter adapter, View itemView) {
		this.adapter = adapter;
		// init views
		albumImage = (ImageView) itemView.findViewById(R.id.playlist_album_img);
		menuIcon = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
		leftSideContent = (RelativeLayout) itemView
				.findViewById(R.id.leftside_content);
		albumName = (TextView) itemView.findViewById(R.id.playlist_album_name);
		playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
		addToPlaylistIcon = (ImageView) itemView
				.findViewById(R.id.iv_add_to_playlist);
		shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
	}
}
