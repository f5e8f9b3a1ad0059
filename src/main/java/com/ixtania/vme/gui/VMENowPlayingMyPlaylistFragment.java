/*
 * Shows the now-playing playlists as a selectable list page, pairing each row with a Boolean
 * selection flag and telling the adapter which rows are added or removed. onCreate creates the
 * adapter, which supplies the items. onViewCreated binds them once the view exists, and refresh
 * and updateSelection rebind later. Flags are created lazily through ensureSelectionCount, so
 * bindList, updateSelection and setSelected each leave at least one flag for every row they touch.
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
import com.ixtania.vme.gui.controller.NowPlayingPlaylistAdapter;

import java.util.ArrayList;

public class VMENowPlayingMyPlaylistFragment extends Fragment {
    private static final String TAG = VMENowPlayingMyPlaylistFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Null until first needed. Flag i belongs to row i of the adapter's items, and flags are only
     * appended, never removed.
     */
    private ArrayList<Boolean> selections = null;
    private NowPlayingPlaylistAdapter adapter;
    private Activity activity;
    /**
     * Set only by the one-argument constructor, so it stays null when the fragment is built with
     * the empty one.
     */
    private NowPlayingPagerAdapter pagerAdapter;
    
    public VMENowPlayingMyPlaylistFragment() {
    }

    public VMENowPlayingMyPlaylistFragment(NowPlayingPagerAdapter adapter) {
        this.pagerAdapter = adapter;
    }

    /**
     * Returns without binding while there is no view yet or items is null. Each item is cast to
     * Playlist, so an element of any other type throws ClassCastException.
     */
    private void bindList(ArrayList<com.elveto.playanywhere.cache.InventoryItem> items) {
        View contentView = getView();
        if (items == null || contentView == null) {
            return;
        }
        
        ArrayList<com.elveto.playanywhere.data.model.Playlist> playlists = new ArrayList<com.elveto.playanywhere.data.model.Playlist>();
        for (int i=0; i < items.size(); i++) {
            com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist) items.get(i);
            playlists.add(playlist);
        }
        
        listView = (ListView) contentView.findViewById(R.id.now_playing_myPlaylist_lv);
        if (playlists != null) {
            // One selection flag per row; rows added since the last bind get a new unselected flag.
            ensureSelectionCount(playlists.size());

            // The copied playlists are used only for their count. Setting the adapter again, also
            // as the click listener, makes the list rebuild its rows.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

    /**
     * Creates the list on first use and appends false until it holds count flags, leaving existing
     * flags and any beyond count as they are. With 3 flags and count 5, rows 3 and 4 get new
     * unselected flags.
     */
    private void ensureSelectionCount(int count) {
        if (selections == null) {
            selections = new ArrayList<Boolean>(count);
        }
        while (selections.size() < count) {
            selections.add(false);
        }
    }

    public NowPlayingPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * selections is first padded so that it holds at least items.size() flags. Any
     * action other than the three below changes nothing, but the list is still rebound.
     */
    public void updateSelection(int pageSelected, String action) {
        ArrayList<com.elveto.playanywhere.cache.InventoryItem> items = adapter.getPlaylists();
        if (items == null) {
            return;
        }
        ensureSelectionCount(items.size());
        
        for (int i = 0; i < items.size(); i++) {
            // select_all and clear_selection call the adapter only for rows whose flag actually
            // changes, while invert_selection calls it for every row.
            if (action.equals("select_all")) {
                if (!selections.get(i)) {
                    selections.set(i, true);
                    adapter.addPlaylist(i);
                }
            } else if (action.equals("invert_selection")) {
                if (selections.get(i)) {
                    adapter.removePlaylist(i);
                } else {
                    adapter.addPlaylist(i);
                }
                // The flag is flipped after the adapter call, so the check above read the old
                // state.
                selections.set(i, !selections.get(i));
            } else if (action.equals("clear_selection")) {
                if (selections.get(i)) {
                    selections.set(i, false);
                    adapter.removePlaylist(i);
                }
            }
        }
        
        bindList(items);
    }

    /**
     * Flags for rows up to position are added as unselected when missing.
     */
    public void setSelected(int position, boolean selected) {
        // With 2 flags and position 4, flags 2, 3 and 4 are added before flag 4 is set.
        ensureSelectionCount(position + 1);
        selections.set(position, selected);
    }
    
    public void refresh(ArrayList<com.elveto.playanywhere.cache.InventoryItem> albums) {
        if (albums == null) {
            return;
        }
        
        bindList(albums);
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
        // The adapter must exist before onViewCreated reads its playlists, and it is given this
        // fragment.
        adapter = new NowPlayingPlaylistAdapter(this);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_playing_my_playlist, container, false);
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
        // This is the first bind. getView() is already non-null here, whereas calls made before
        // the view exists return without binding.
        bindList(adapter.getPlaylists());
    }
}
