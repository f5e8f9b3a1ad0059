/*
 * Backs the list in the now-playing songs fragment, where each row shows a track name, its album
 * and artist, and a checkbox. getSongs starts a SongLoadTask while songs is null, and that task
 * fills the list and calls the fragment's refresh. Checkbox taps, addSong and removeSong pass the
 * track's id to the pager adapter's controller through addSongId or removeSongId, and the fragment
 * keeps the tick state for each position.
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
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMENowPlayingMySongsFragment;

import java.util.ArrayList;

  public class NowPlayingSongAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener
{
  VMENowPlayingMySongsFragment fragment;
  /**
   * Null until SongLoadTask assigns it; getCount returns 0 meanwhile, so the list view asks for no
   * rows before then.
   */
  ArrayList<InventoryItem> songs = null;
  
  public NowPlayingSongAdapter(VMENowPlayingMySongsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void addSong(int position)
  {
    this.fragment.getPagerAdapter().getController().addSongId(((InventoryItem)this.songs.get(position)).getId());
  }
  
  public int getCount()
  {
    if (this.songs != null) {
      return this.songs.size();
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
  
  public ArrayList<InventoryItem> getSongs()
  {
    // Loading is asynchronous; the list is null until the task has finished.
    if (this.songs == null) {
      // A call made while the list is null starts another task and returns null; the rows appear
      // once that task calls refresh.
      new SongLoadTask(this).execute(new Void[0]);
    }
    return this.songs;
  }
  
  public View getView(int index, View convertView, ViewGroup parent)
  {
    View viewGroup = convertView;
    if (viewGroup == null) {
      viewGroup = (ViewGroup)((LayoutInflater)this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.now_playing_my_songs_row, null);
    }
    Track track = (Track)this.songs.get(index);
    if (track != null)
    {
      TextView songNameTextView = (TextView)viewGroup.findViewById(R.id.now_playing_mySong_song_name);
      TextView albumNameTextView = (TextView)viewGroup.findViewById(R.id.now_playing_mySong_album_name);
      CheckBox selectedCheckBox = (CheckBox)viewGroup.findViewById(R.id.now_playing_mySong_checkBox);
      songNameTextView.setText(track.getName());
      // The second line joins album and artist with a slash, so album "Live" and artist "Band"
      // show as "Live/Band"; a null name prints as the text null through string concatenation.
      albumNameTextView.setText(track.getAlbumName() + "/" + track.getArtistName());
      selectedCheckBox.setOnClickListener(this);
      // Tick state is taken from the fragment by index, so recycled views show the state of their
      // new row.
      selectedCheckBox.setChecked(this.fragment.isSelected(index));
    }
    viewGroup.setTag(Integer.valueOf(index));
    return viewGroup;
  }
  
  public void onClick(View view)
  {
    // The position comes from the tag set on the row in getView, read through the checkbox's
    // parent.
    int position = ((Integer)((View)view.getParent()).getTag()).intValue();
    switch (view.getId())
    {
    case R.id.now_playing_mySong_checkBox:
      long id = ((InventoryItem)this.songs.get(position)).getId();
      CheckBox checkBox = (CheckBox)view;
      AddMySongsController controller = this.fragment.getPagerAdapter().getController();
      if (checkBox.isChecked()) {
        controller.addSongId(id);
      } else {
        controller.removeSongId(id);
      }
      this.fragment.setSelected(position, checkBox.isChecked());
      break;
    default: 
      break;
    }
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  public void removeSong(int position)
  {
    this.fragment.getPagerAdapter().getController().removeSongId(((InventoryItem)this.songs.get(position)).getId());
  }
}
