/*
 * Lists albums inside a now-playing pager and keeps a selection flag for each one. Albums come
 * from the adapter in onViewCreated or from setSongList; each is cast to Album and bound to the
 * list view, with the adapter as click listener. selectionStates is indexed like the adapter's
 * album list. applySelectionCommand updates the flags, adds or removes the affected albums in the
 * adapter, then rebinds the list.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.NowPlayingAlbumAdapter;

import java.util.ArrayList;

public class VMENowPlayingMyAlbumFragment extends Fragment {
   private static final String LOG_TAG = VMENowPlayingMyAlbumFragment.class.getSimpleName();
   private NowPlayingAlbumAdapter songListAdapter;
   private Activity parentActivity;
   /**
    * Created by the first non-null list and grown with unselected flags when a later list is longer.
    */
   private ArrayList<Boolean> selectionStates = null;
   /**
    * Pager adapter passed to the one-argument constructor; it is null when the no-argument
    * constructor is used.
    */
   private NowPlayingPagerAdapter callback;
   private ListView listView;
   
   public VMENowPlayingMyAlbumFragment()
   {
	   
   }
   public VMENowPlayingMyAlbumFragment(NowPlayingPagerAdapter nowPlayingPagerAdapter)
   {
	   callback = nowPlayingPagerAdapter;
   }
   /**
    * Does nothing before the view exists or for a null list. Each item must be an Album, or the
    * cast throws ClassCastException. Flags are only appended, never removed, so a shorter later
    * list keeps the older entries.
    */
   private void updateListView(ArrayList<InventoryItem> songList) {
      View view = getView();
      if(songList == null || view == null)
         return;
      ArrayList<Album> albums = new ArrayList<Album>();
      for (int i =0; i < songList.size(); i++)
    	  albums.add((Album)songList.get(i));
      listView = (ListView) view.findViewById(R.id.now_playing_mySongs_lv);
      if (albums != null) {
         // every item starts unselected
         if (selectionStates == null)
            selectionStates = new ArrayList<Boolean>(albums.size());
         while (selectionStates.size() < albums.size())
            selectionStates.add(Boolean.valueOf(false));
         listView.setAdapter(songListAdapter);
         listView.setOnItemClickListener(songListAdapter);
      }
   }

   public NowPlayingPagerAdapter getCallback() {
	   return callback;
   }
   public void setSongList(ArrayList<InventoryItem> list) {
      if (list != null)
         updateListView(list);
   }
   /**
    * Throws if idx is past the last flag, or if no list has been bound yet and selectionStates is
    * still null.
    */
   public boolean isItemSelected(int idx) {
      return selectionStates.get(idx).booleanValue();
   }
   /**
    * select_all sets every unset flag and adds that album; invert_selection toggles every flag,
    * adding or removing the album to match; clear_selection unsets and removes each selected
    * album. Any other command changes nothing but still rebinds the list. Example: flags [true,
    * false] with invert_selection end as [false, true], with album 0 removed and album 1 added.
    */
   public void applySelectionCommand(int idx, String command) {
      ArrayList<InventoryItem> albums = songListAdapter.getAlbums();
      if (albums != null) {
         for (int i = 0; i < albums.size(); i++) {
            if (command.equals("select_all")) {
               if (selectionStates.get(i).booleanValue() == false) {
                  selectionStates.set(i, true);
                  songListAdapter.addAlbum(i);
               }
            } 
            else if (command.equals("invert_selection")) {
               if (selectionStates.get(i).booleanValue() == true)
                  songListAdapter.removeAlbum(i);
               else
                  songListAdapter.addAlbum(i);
               selectionStates.set(i, !selectionStates.get(i).booleanValue());
            }
            else if (command.equals("clear_selection")) {
               if (selectionStates.get(i).booleanValue() == true) {
                  selectionStates.set(i, false);
                  songListAdapter.removeAlbum(i);
               }
            }
         }
         this.updateListView(albums);
      }
   }
   public void setItemSelected(int idx, boolean val) {
      selectionStates.set(idx, val);
   }


   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.parentActivity = activity;
      Log.d(LOG_TAG, "onAttach called on parentActivity = " + parentActivity);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The adapter is created here so onViewCreated can read its albums.
      songListAdapter = new NowPlayingAlbumAdapter(this);
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   View rootView = inflater.inflate(R.layout.now_playing_my_songs_fragment, container, false);
	   return rootView;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onDetach() {
      this.parentActivity = null;
      Log.d(LOG_TAG, "onDetach called on parentActivity.");
      super.onDetach();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Binds whatever albums the adapter already holds as soon as the view exists.
      updateListView(songListAdapter.getAlbums());
   }
}
