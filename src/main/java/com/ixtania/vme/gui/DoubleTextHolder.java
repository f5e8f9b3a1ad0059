/*
 * Caches the child views of one double_text_two_image row, found once when the row is inflated, so
 * DoubleTextAdapter can rebind the row without searching the view tree again.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

public class DoubleTextHolder {

	final DoubleTextAdapter owner;
	final ImageView songImage;
	final ImageView menuIcon;
	final LinearLayout metadataLayout;
	final TextView nameText;
	final TextView detailsText;

	final ImageView downloadIcon;
	final ImageView addToNowPlayingIcon;
	final ImageView addToFavoriteIcon;
	final ImageView shareIcon;

	/**
	 * The layout must hold each id with the cast widget type. A missing id leaves that field null,
	 * and a different widget type throws ClassCastException here.
	 */
	DoubleTextHolder(DoubleTextAdapter owner, View view) {
		this.owner = owner;
		songImage = (ImageView) view.findViewById(R.id.iv_song_image);
		menuIcon = (ImageView) view.findViewById(R.id.iv_menu_icon);
		metadataLayout = (LinearLayout) view.findViewById(R.id.ll_song_metadata);
		nameText = (TextView) view.findViewById(R.id.tv_song_name);
		detailsText = (TextView) view.findViewById(R.id.tv_song_details);

		downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
		addToNowPlayingIcon = (ImageView) view.findViewById(R.id.iv_add_to_np);
		addToFavoriteIcon = (ImageView) view.findViewById(R.id.iv_add_to_fav);
		shareIcon = (ImageView) view.findViewById(R.id.iv_share);

	}
}
