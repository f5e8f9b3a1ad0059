/*
 * Caches the child views of a four-text, two-image song row so that binding a recycled row needs
 * no further findViewById calls. The constructor looks each view up once from the inflated row;
 * each cast requires the layout to declare that id with a matching widget type, and a missing id
 * leaves the field null.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

public class AlbumSongViewHolder {
	final ImageView currentlyPlayingIcon;
	final ImageView menuIcon;
	final LinearLayout metadataLayout;
	final TextView songName;
	final TextView songDetailsBold;
	final TextView songDetailsRegular;
	final TextView songTime;
	final ImageView downloadIcon;
	final ImageView addToNowPlayingIcon;
	final ImageView addToFavIcon;
	final ImageView shareIcon;
	final AlbumSongRowAdapter adapter;
	
	AlbumSongViewHolder(AlbumSongRowAdapter adapter,View itemView){
		this.adapter=adapter;
		//init views
		currentlyPlayingIcon=(ImageView) itemView.findViewById(R.id.iv_album_detail_currently_playing);
		menuIcon=(ImageView) itemView.findViewById(R.id.iv_menu_icon);
		metadataLayout=(LinearLayout) itemView.findViewById(R.id.ll_album_detail_song_metadata);
		songName=(TextView) itemView.findViewById(R.id.tv_album_detail_song_name);
		songDetailsBold=(TextView) itemView.findViewById(R.id.tv_album_detail_song_details_bold);
		songDetailsRegular=(TextView) itemView.findViewById(R.id.tv_album_detail_song_details_regular);
		songTime=(TextView) itemView.findViewById(R.id.tv_album_detail_song_time);
		// Marquee ellipsizing in a TextView only scrolls while the view is selected or focused, so
		// selecting the four text views lets any marquee set in the layout run.
		songName.setSelected(true);
		songDetailsBold.setSelected(true);
		songDetailsRegular.setSelected(true);
		songTime.setSelected(true);
		downloadIcon=(ImageView) itemView.findViewById(R.id.iv_album_detail_download);
		addToNowPlayingIcon=(ImageView) itemView.findViewById(R.id.iv_album_detail_add_to_np);
		addToFavIcon=(ImageView) itemView.findViewById(R.id.iv_album_detail_add_to_fav);
		shareIcon=(ImageView) itemView.findViewById(R.id.iv_album_detail_share);
	}
}
