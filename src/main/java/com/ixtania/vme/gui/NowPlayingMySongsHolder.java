/*
 * Caches the song name, album name and check box views of one now playing row, found once at
 * inflation, so the adapter can rebind a recycled row.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtania.vme.R;

/** Holder */
public class NowPlayingMySongsHolder {

	final NowPlayingMySongsAdapter owner;
	final TextView songName;
	final TextView albumName;
	final CheckBox selectBox;

	NowPlayingMySongsHolder(NowPlayingMySongsAdapter owner, View view) {
		this.owner = owner;
		songName = (TextView) view
				.findViewById(R.id.now_playing_mySong_song_name);
		albumName = (TextView) view
				.findViewById(R.id.now_playing_mySong_album_name);
		selectBox = (CheckBox) view
				.findViewById(R.id.now_playing_mySong_checkBox);
	}

}
