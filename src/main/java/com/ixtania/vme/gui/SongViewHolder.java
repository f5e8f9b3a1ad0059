/*
 * Holds the views of a three-text, two-image song row, looked up once when the row is inflated so
 * that rebinding a recycled row skips findViewById. Unlike the album-song holder, its metadata
 * area is a RelativeLayout, it has no time text and it does not mark its text views selected. Each
 * cast requires the layout id to carry that widget type.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

public class SongViewHolder {
	final ImageView currentlyPlayingIcon;
	final ImageView menuIcon;
	final RelativeLayout metadataLayout;
	final TextView songName;
	final TextView songDetailsBold;
	final TextView songDetailsRegular;
	final ImageView downloadIcon;
	final ImageView addToPlaylistIcon;
	final ImageView addToFavIcon;
	final ImageView shareIcon;
	final SongRowAdapter adapter;

	SongViewHolder(SongRowAdapter adapter, View itemView) {
		this.adapter = adapter;
		// init views
		currentlyPlayingIcon = (ImageView) itemView
				.findViewById(R.id.iv_currently_playing);
		menuIcon = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
		metadataLayout = (RelativeLayout) itemView
				.findViewById(R.id.rl_song_metadata);
		songName = (TextView) itemView.findViewById(R.id.tv_song_name);
		songDetailsBold = (TextView) itemView
				.findViewById(R.id.tv_song_details_bold);
		songDetailsRegular = (TextView) itemView
				.findViewById(R.id.tv_song_details_regular);
		downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
		addToPlaylistIcon = (ImageView) itemView
				.findViewById(R.id.iv_add_to_playlist);
		addToFavIcon = (ImageView) itemView.findViewById(R.id.iv_add_to_fav);
		shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
	}
}
