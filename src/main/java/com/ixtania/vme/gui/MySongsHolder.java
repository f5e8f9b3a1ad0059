/*
 * Caches the child views of one my_songs_row row, found once when the row is inflated, so
 * MySongsAdapter can rebind recycled rows without repeated findViewById calls.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

/** Holder */
public class MySongsHolder {

	final MySongsAdapter owner;
	final ImageView songImage;
	final ImageView menuIcon;
	final ImageView favoriteIcon;
	final ImageView downloadedIcon;
	final LinearLayout metadataLayout;
	final TextView nameText;
	final TextView detailsText;

	final ImageView downloadIcon;
	final ImageView addToNowPlayingIcon;
	final ImageView addToFavoriteIcon;
	final ImageView shareIcon;

	/**
	 * The layout must hold each id with the cast widget type. A missing id leaves the field null,
	 * and a different type throws ClassCastException. The download, add and share icons use the
	 * same ids as the double-text row.
	 */
	MySongsHolder(MySongsAdapter owner, View view) {
		this.owner = owner;
		songImage = (ImageView) view.findViewById(R.id.iv_song_image);
		menuIcon = (ImageView) view.findViewById(R.id.iv_my_songs_menu_icon);
		favoriteIcon = (ImageView) view.findViewById(R.id.iv_my_songs_favorite);
		downloadedIcon = (ImageView) view
				.findViewById(R.id.iv_my_songs_downloaded);
		metadataLayout = (LinearLayout) view
				.findViewById(R.id.ll_my_song_metadata);
		nameText = (TextView) view.findViewById(R.id.tv_my_songs_name);
		detailsText = (TextView) view.findViewById(R.id.tv_my_songs_details);
		
		downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
		addToNowPlayingIcon = (ImageView) view.findViewById(R.id.iv_add_to_np);
		addToFavoriteIcon = (ImageView) view.findViewById(R.id.iv_add_to_fav);
		shareIcon = (ImageView) view.findViewById(R.id.iv_share);

	}

}
