/*
 * Shows the now-playing songs as a selectable list page, pairing each row with a Boolean selection
 * flag and telling the adapter which songs are added or removed. onCreate creates the adapter that
 * supplies the tracks. onViewCreated binds them once the view exists, and refresh and
 * updateSelection rebind later. The first bind creates one unselected flag per track, and after
 * that only updateSelection appends flags, so setSelected and isSelected work only on rows that
 * already have a flag.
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

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.NowPlayingSongAdapter;

import java.util.ArrayList;

public class VMENowPlayingMySongsFragment extends Fragment {
    private static final String TAG = VMENowPlayingMySongsFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Null until the first bind or selection change. Flag i belongs to row i of the adapter's
     * songs.
     */
    private ArrayList<Boolean> selections = null;
    private NowPlayingSongAdapter adapter;
    private Activity activity;
    /**
     * Set only by the one-argument constructor, so it stays null when the fragment is built with
     * the empty one.
     */
    private NowPlayingPagerAdapter pagerAdapter;
    
    public VMENowPlayingMySongsFragment() {
    }

    public VMENowPlayingMySongsFragment(NowPlayingPagerAdapter adapter) {
        this.pagerAdapter = adapter;    
    }

    /**
     * Returns without binding while there is no view yet or items is null. Each item is cast to
     * Track, so an element of any other type throws ClassCastException.
     */
    private void bindList(ArrayList<com.elveto.playanywhere.cache.InventoryItem> items) {
        View contentView = getView();
        if (items == null || contentView == null) {
            return;
        }
        
        ArrayList<com.elveto.playanywhere.data.model.Track> songs = new ArrayList<com.elveto.playanywhere.data.model.Track>();
        for (int i=0; i < items.size(); i++) {
            com.elveto.playanywhere.data.model.Track track = (com.elveto.playanywhere.data.model.Track) items.get(i);
            songs.add(track);
        }
        
        listView = (ListView) contentView.findViewById(R.id.now_playing_mySongs_lv);
        if (songs != null) {
            // One selection flag per row, created only the first time the list is bound
            if (selections == null) {
                // Later binds keep this list as it is; updateSelection appends flags for added rows.
                selections = new ArrayList<Boolean>(songs.size());
                for (int i = 0; i < songs.size(); i++) {
                    selections.add(false);
                }
            }

            // The copied tracks are used only for their count. Setting the adapter again, also as
            // the click listener, makes the list rebuild its rows.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

    public NowPlayingPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Flags are appended first as needed so that selections holds at least items.size() flags. Any
     * action other than the three below changes nothing, but the list is still rebound.
     */
    public void updateSelection(int pageSelected, String action) {
        ArrayList<com.elveto.playanywhere.cache.InventoryItem> items = adapter.getSongs();
        if (items == null) {
            return;
        }
        
        // Grows flags the same way as the first bind, but also extends an existing list. With 3
        // flags and 5 songs, rows 3 and 4 get false before the loop reads flags 0 to 4.
        if (selections == null) {
            selections = new ArrayList<Boolean>(items.size());
        }
        while (selections.size() < items.size()) {
            selections.add(false);
        }
        
        for (int i = 0; i < items.size(); i++) {
            // select_all and clear_selection call the adapter only for rows whose flag changes,
            // while invert_selection calls it for every row.
            if (action.equals("select_all")) {
                if (!selections.get(i)) {
                    selections.set(i, true);
                    adapter.addSong(i);
                }
            } else if (action.equals("invert_selection")) {
                if (selections.get(i)) {
                    adapter.removeSong(i);
                } else {
                    adapter.addSong(i);
                }
                // Flipped after the adapter call, so the check above read the old state.
                selections.set(i, !selections.get(i));
            } else if (action.equals("clear_selection")) {
                if (selections.get(i)) {
                    selections.set(i, false);
                    adapter.removeSong(i);
                }
            }
        }
        
        // The flags already exist at this point, so rebinding leaves them untouched.
        bindList(items);
    }

    /**
     * position must lie within the flags created so far.
     */
    public void setSelected(int position, boolean selected) {
        selections.set(position, selected);
    }
    
    public void refresh(ArrayList<com.elveto.playanywhere.cache.InventoryItem> tracks) {
        if (tracks == null) {
            return;
        }
        
        bindList(tracks);
    }

    /**
     * Throws NullPointerException before any flags exist and IndexOutOfBoundsException for a
     * position past the last flag.
     */
    public boolean isSelected(int position) {
        return selections.get(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.d(TAG, "onAttach called on parentActivity = " + this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before onViewCreated reads its songs, and it is given this
        // fragment.
        adapter = new NowPlayingSongAdapter(this);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_playing_my_songs_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.activity = null;
        Log.d(TAG, "onDetach called on parentActivity.");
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
        // This is the first bind, and getView() is non-null here. So this call creates the flags
        // unless updateSelection already did; calls made before the view exists return without
        // binding.
        bindList(adapter.getSongs());
    }
}
