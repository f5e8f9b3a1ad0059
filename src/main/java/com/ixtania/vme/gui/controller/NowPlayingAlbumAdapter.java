/*
 * Backs the album list in the now-playing album fragment, where each row shows an album name and a
 * checkbox. getAlbums starts an AlbumLoadTask2 while the list is null, and that task fills albums
 * and hands the list to the fragment. Ticking or unticking a checkbox, or calling addAlbum or
 * removeAlbum, passes the album's id to the fragment callback's controller through addPlaylistId
 * or removePlaylistId. The fragment keeps the tick state for each position.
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
import com.elveto.playanywhere.data.model.Album;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMENowPlayingMyAlbumFragment;

import java.util.ArrayList;

  public class NowPlayingAlbumAdapter extends BaseAdapter
    implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Stays null until AlbumLoadTask2 assigns it; getCount treats null as zero rows, so the list
   * view asks for no rows before then.
   */
  ArrayList<InventoryItem> albums = null;
  VMENowPlayingMyAlbumFragment fragment;
  
  public NowPlayingAlbumAdapter(VMENowPlayingMyAlbumFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void addAlbum(int position)
  {
    this.fragment.getCallback().getController().addPlaylistId(((InventoryItem)this.albums.get(position)).getId());
  }
  
  public ArrayList<InventoryItem> getAlbums()
  {
    // Loading is asynchronous; the list is null until the task has finished.
    if (this.albums == null) {
      // Each call made while the list is still null starts another task, and this call itself
      // returns null.
      new AlbumLoadTask2(this).execute(new Void[0]);
    }
    return this.albums;
  }
  
  public int getCount()
  {
    if (this.albums != null) {
      return this.albums.size();
    }
    return 0;
  }
  
  /**
   * getItem and getItemId both return the position itself, so callers must look the album up in
   * albums.
   */
  public Object getItem(int position)
  {
    return Integer.valueOf(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int index, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    if (rowView == null) {
      rowView = (ViewGroup)((LayoutInflater)this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.now_playing_my_songs_row, null);
    }
    Album album = (Album)this.albums.get(index);
    if (album != null)
    {
      TextView songNameTextView = (TextView)rowView.findViewById(R.id.now_playing_mySong_song_name);
      TextView albumNameTextView = (TextView)rowView.findViewById(R.id.now_playing_mySong_album_name);
      CheckBox selectedCheckBox = (CheckBox)rowView.findViewById(R.id.now_playing_mySong_checkBox);
      songNameTextView.setText(album.getName());
      albumNameTextView.setVisibility(View.GONE);
      selectedCheckBox.setOnClickListener(this);
      // The tick comes from the fragment's selection state by index, so a recycled row shows the
      // state of its new album, not its old one.
      selectedCheckBox.setChecked(this.fragment.isItemSelected(index));
    }
    // onClick reads this tag through the checkbox's parent, so the checkbox must be a direct child
    // of the inflated row.
    rowView.setTag(Integer.valueOf(index));
    return rowView;
  }
  
  public void onClick(View view)
  {
    int position = ((Integer)((View)view.getParent()).getTag()).intValue();
    switch (view.getId())
    {
    case R.id.now_playing_mySong_checkBox:
      long id = ((InventoryItem)this.albums.get(position)).getId();
      CheckBox checkBox = (CheckBox)view;
      AddMySongsController controller = this.fragment.getCallback().getController();
      if (checkBox.isChecked()) {
        controller.addPlaylistId(id);
      } else {
        controller.removePlaylistId(id);
      }
      this.fragment.setItemSelected(position, checkBox.isChecked());
      break;
    default: 
      break;
    }
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  public void removeAlbum(int position)
  {
    this.fragment.getCallback().getController().removePlaylistId(((InventoryItem)this.albums.get(position)).getId());
  }
}
