/*
 * Backs the list in the now-playing playlist fragment, where each row shows a playlist name and a
 * checkbox. getPlaylists starts a PlaylistLoadTask while the list is null, and that task fills
 * playlists and calls the fragment's refresh. Checkbox taps, addPlaylist and removePlaylist pass
 * the playlist's id to the pager adapter's controller through addAlbumId or removeAlbumId, and the
 * fragment records the tick state for each position.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMENowPlayingMyPlaylistFragment;

import java.util.ArrayList;

public class NowPlayingPlaylistAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener
{
  VMENowPlayingMyPlaylistFragment fragment;
  /**
   * Null until PlaylistLoadTask assigns it; getCount reports zero rows meanwhile, so getView is
   * not asked for rows before then.
   */
  ArrayList<InventoryItem> playlists = null;
  
  public NowPlayingPlaylistAdapter(VMENowPlayingMyPlaylistFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void addPlaylist(int position)
  {
    this.fragment.getPagerAdapter().getController().addAlbumId(((InventoryItem)this.playlists.get(position)).getId());
  }
  
  public int getCount()
  {
    if (this.playlists != null) {
      return this.playlists.size();
    }
    return 0;
  }
  
  public Object getItem(int position)
  {
    return Integer.valueOf(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public ArrayList<InventoryItem> getPlaylists()
  {
    // Loading is asynchronous; the list is null until the task has finished.
    if (this.playlists == null) {
      // Every call made while the list is null starts a new task, and this call returns null.
      new PlaylistLoadTask(this).execute(new Void[0]);
    }
    return this.playlists;
  }
  
  public View getView(int index, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    if (rowView == null) {
      rowView = (ViewGroup)((LayoutInflater)this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.now_playing_my_playlist_row, null);
    }
    Playlist playlist = (Playlist)this.playlists.get(index);
    if (playlist != null)
    {
      TextView playlistNameTextView = (TextView)rowView.findViewById(R.id.now_playing_myPlaylist_playlist_name);
      CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.now_playing_myPlaylist_checkbox);
      playlistNameTextView.setText(playlist.getName());
      checkBox.setOnClickListener(this);
      // Read from the fragment by index, so a recycled row does not keep the previous row's tick.
      checkBox.setChecked(this.fragment.isSelected(index));
    }
    rowView.setTag(Integer.valueOf(index));
    return rowView;
  }
  
  public void onClick(View view)
  {
    // The tag set on the row in getView gives the position, which requires the checkbox to be a
    // direct child of the row.
    int position = ((Integer)((View)view.getParent()).getTag()).intValue();
    switch (view.getId())
    {
    case R.id.now_playing_myPlaylist_checkbox:
      long id = ((InventoryItem)this.playlists.get(position)).getId();
      CheckBox checkBox = (CheckBox)view;
      AddMySongsController controller = this.fragment.getPagerAdapter().getController();
      if (checkBox.isChecked()) {
        controller.addAlbumId(id);
      } else {
        controller.removeAlbumId(id);
      }
      // Without this, scrolling the row away and back would rebind it from stale fragment state.
      this.fragment.setSelected(position, checkBox.isChecked());
      break;
    default: 
      break;
    }
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  public void removePlaylist(int position)
  {
    this.fragment.getPagerAdapter().getController().removeAlbumId(((InventoryItem)this.playlists.get(position)).getId());
  }
}
