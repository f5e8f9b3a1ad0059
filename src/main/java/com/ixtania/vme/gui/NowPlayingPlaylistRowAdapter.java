/*
 * Binds one RowItem into a now-playing playlist row made of a name and a checkbox, reusing the
 * holder kept in a recycled row's tag.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.vme.R;

/**
* Description: row adapter for the playlists shown in now playing
*
*/
public class NowPlayingPlaylistRowAdapter implements RowProvider
{

	private RowItem item;
	private NowPlayingPlaylistViewHolder holder;
	private Context context;

	public NowPlayingPlaylistRowAdapter(RowItem item,Context context){
		this.item=item;
		this.context=context;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public View getView(final int position, View view)
	{
	View nowPlayingView;
	if (view == null)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nowPlayingView = (ViewGroup) inflater.inflate(R.layout.now_playing_my_playlist_row,
				null);
		holder = new NowPlayingPlaylistViewHolder(this,nowPlayingView);
		nowPlayingView.setTag(holder);
	}
	else
	{
		nowPlayingView = view;
		holder = (NowPlayingPlaylistViewHolder) nowPlayingView.getTag();
	}
	holder.playlistNameText.setText(item.getTitle());
	// Each bind also resets the checked state below, so a recycled row never keeps the previous
	// row's check mark.
	holder.checkBox.setOnClickListener(item.getSubscribeClick());
	// checked when the item is enabled
	holder.checkBox.setChecked(item.isEnabled());
	
	Object playlistName [] = {position, 25};
    Object checkBoxSelect  [] = {position, 24};
    // The checkbox carries code 25 and the name text code 24, so a handler reading the tag gets
    // the row position and can tell the two views apart.
    holder.checkBox.setTag(playlistName);
    holder.playlistNameText.setTag(checkBoxSelect);

    return nowPlayingView;
	}

}
