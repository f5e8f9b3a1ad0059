/*
 * Looks up the playlist name text and the checkbox of a now-playing playlist row once, so each
 * rebind of a recycled row reuses them instead of searching the layout.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtania.vme.R;

/**
* Description: Now playing playlist holder the information
*
*/
public class NowPlayingPlaylistViewHolder
{
	final TextView playlistNameText;
	final CheckBox checkBox;
	final NowPlayingPlaylistRowAdapter adapter;

	NowPlayingPlaylistViewHolder(NowPlayingPlaylistRowAdapter adapter, View itemView)
	{
		this.adapter = adapter;
		// init views
		playlistNameText = (TextView) itemView.findViewById(R.id.now_playing_myPlaylist_playlist_name);
		checkBox = (CheckBox) itemView.findViewById(R.id.now_playing_myPlaylist_checkbox);
	}
}
