/*
 * Hosts the playlist list in a support Fragment. After the view is created it shows the loading
 * overlay, binds an ExpandableListView to a PlaylistExpandableAdapter2 over the core playlist
 * store, and makes that adapter the observer of the VMEPlaylistController built in onCreate.
 * Controller and adapter call back through the public methods to post thumbnails, toggle the
 * overlay, empty message and progress dialog, slide row menus and open VMEPlaylistDetailFragment
 * by position. The activity kept between onAttach and onDetach carries all UI-thread work, and
 * those methods do nothing while it is null.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.PlaylistStore;
import com.ixtania.vme.gui.controller.PlaylistExpandableAdapter2;
import com.ixtania.vme.gui.controller.VMEPlaylistController;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.log.LogHub;

/**
 * This Class show the Playlist data view
 * 
 * 
 */
public class VMEPlaylistFragment extends Fragment {

    private static final String TAG = VMEPlaylistFragment.class.getSimpleName();

    VMEPlaylistController controller;

    /**
     * playlistList and expandableList refer to the same view once createListView runs;
     * playlistList is the one used for visible-position math.
     */
    ListView playlistList;
    public ExpandableListView expandableList;
    private PlaylistExpandableAdapter2 expandableAdapter;
    private Activity activity;
    /**
     * -1 marks no group or child selected; the values are only stored and returned here.
     */
    private long groupId = -1, childId = -1;
    ProgressBarDialog loadingDialog;

    /**
     * volatile makes a write from one thread visible to reads on another.
     */
    public volatile boolean dataLoaded = false;

    /**
     * This Method creates the list of Playlist
     */
    private void createListView() {
        // Needs getView to be non-null, so it must run after onCreateView; onViewCreated is where
        // it is called.
        playlistList = expandableList = (ExpandableListView) getView().findViewById(R.id.expListView);
        PlaylistStore para = Core.getInstance().getDataListModel();
        expandableAdapter = new PlaylistExpandableAdapter2(this.getActivity(), expandableList, para, this);
        expandableList.setAdapter(expandableAdapter);
        // The controller reports data changes to the adapter through this observer link.
        controller.setObserver(expandableAdapter);

        // If the store already holds playlists the overlay goes away at once; otherwise it stays
        // until showEmptyMessage(false) or hideLoading is called.
        if (para != null && para.getSize() > 0) {
            hideLoading();
        }
        else {
            LogHub.logDebug("VM", "VMEPlaylistFragment._createListView(): expand group 0 not called");
        }

    }

    /**
     * This Method Start a loading Indicator
     */
    public void showLoading() {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
                        if (ll != null) {
                            ll.bringToFront();
                            ll.setVisibility(View.VISIBLE);
                            ll.invalidate();
                        }
                    }
                }
            });
    }

    /**
     * Positions are flat list positions, counting group and child rows alike: with first visible 4
     * and position 6, child 2 is toggled; rows off screen are ignored.
     */
    public void slideItemMenu(int position) {
        if (playlistList == null)
            return;
        int start = playlistList.getFirstVisiblePosition();
        int end = playlistList.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = playlistList.getChildAt(position - start);
            slideContextMenu(view);
        }
    }

    public void setGroupId(long id) {
        groupId = id;
    }

    /**
     * Posts to the UI thread and sets the album image only for visible rows, wrapping the bitmap
     * in a BitmapDrawable; a position outside the visible range is dropped.
     */
    public void setThumbnail(final Bitmap bmp, final int position) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playlistList == null)
                        return;
                    int start = playlistList.getFirstVisiblePosition();
                    int end = playlistList.getLastVisiblePosition();
                    if (position >= start && position <= end) {
                        View view = playlistList.getChildAt(position - start);
                        ImageView img = (ImageView) view.findViewById(R.id.playlist_album_img);
                        BitmapDrawable drawable = new BitmapDrawable(bmp);
                        img.setImageDrawable(drawable);
                    }
                }
            });
    }

    /**
     * Works like the detail screen's version but moves iv_playlist_menu_icon; any failure, such as
     * a null row, is caught and printed.
     */
    public void slideContextMenu(View view) {
        try {
            RelativeLayout leftSide = (RelativeLayout) view.findViewById(R.id.leftside_content);
            RelativeLayout rightSide = (RelativeLayout) view.findViewById(R.id.rightside_content);
            if (rightSide.getVisibility() == View.VISIBLE) {
                rightSide.setVisibility(View.GONE);
                leftSide.setVisibility(View.VISIBLE);
                ImageView ivPlaylistMenu = (ImageView) view.findViewById(R.id.iv_playlist_menu_icon);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.addRule(RelativeLayout.CENTER_VERTICAL);
                ivPlaylistMenu.setLayoutParams(rl);
            }
            else {
                rightSide.setVisibility(View.VISIBLE);
                leftSide.setVisibility(View.GONE);
                ImageView ivPlaylistMenu = (ImageView) view.findViewById(R.id.iv_playlist_menu_icon);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.addRule(RelativeLayout.CENTER_VERTICAL);
                ivPlaylistMenu.setLayoutParams(rl);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With show true the list is hidden and the no-playlists text and a refresh button wired to
     * the controller appear; with show false the overlay, text and button go away and the list
     * returns. The list is switched only when playlistList exists, the text and button only when
     * both are found.
     */
    public void showEmptyMessage(final boolean show) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view == null)
                        return;
                    TextView msgView = (TextView) view.findViewById(R.id.tv_msg_no_playlist_found);
                    if (playlistList != null) {
                        if (show) {
                            playlistList.setVisibility(View.GONE);
                        }
                        else {
                            hideLoading();
                            msgView.setVisibility(View.GONE);
                            playlistList.setVisibility(View.VISIBLE);
                        }
                    }
                    CustomButton refreshAll = (CustomButton) view.findViewById(R.id.btn_playlist_refresh);
                    if (msgView != null && refreshAll != null) {
                        if (show) {
                            msgView.setVisibility(View.VISIBLE);
                            msgView.setText(R.string.tv_no_playlists_msg);
                            refreshAll.setVisibility(View.VISIBLE);
                            refreshAll.setOnClickListener(controller);
                        }
                        else {
                            refreshAll.setVisibility(View.GONE);
                            refreshAll.setOnClickListener(null);
                        }
                    }
                }
            });
    }

    /**
     * The position travels as the "pos" extra, which the detail screen's onCreate reads as its
     * playlist index.
     */
    public void openPlaylistDetail(int pos) {
        if (activity != null) {
            Intent intent = new Intent(activity.getBaseContext(), VMEPlaylistDetailFragment.class);
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }

    public void setChildId(long id) {
        childId = id;
    }

    /**
     * Returns 0 when the fragment is not added, since its resources are then unavailable.
     */
    public int getPlaylistListId() {
        if (this.isAdded()) {
            return getResources().getInteger(R.integer.playlist_list_id);
        }
        return 0;
    }

    /**
     * Only one dialog exists at a time; calling again while one is shown does nothing.
     */
    public void showLoadingDialog() {
        if (activity != null && loadingDialog == null) {
            loadingDialog = new ProgressBarDialog(activity);
            if (loadingDialog != null)
                loadingDialog.showCancelable();
        }
    }

    /**
     * Clearing the reference lets the next showLoadingDialog create a fresh dialog, but only while
     * an activity is attached.
     */
    public void hideLoadingDialog() {
        if (activity != null) {
            if (loadingDialog != null)
                loadingDialog.hideDialog();
            loadingDialog = null;
        }
    }

    public long getGroupId() {
        return groupId;
    }

    public long getChildId() {
        return childId;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        LogHub.logDebug(TAG, "onAttach called on parentActivity = " + activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller is built before super.onCreate so it exists before the view callbacks
        // need it.
        controller = new VMEPlaylistController(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.playlist, container, false);
    }

    /**
     * Listeners are unregistered and the adapter released before playlistList is cleared, so
     * runnables posted earlier find a null list and return.
     */
    @Override
    public void onDestroy() {
        if (controller != null)
            controller.unregisterListeners();
        if (expandableAdapter != null) {
            expandableAdapter.release();
        }
        hideLoading();
        playlistList = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // After detach, every method that posts UI work skips it because activity is null.
        activity = null;
        LogHub.logDebug(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
        createListView();
    }

    /**
     * The view is looked up inside the runnable because it may be gone by the time the post runs.
     */
    public void hideLoading() {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view == null)
                        return;
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
                    if (ll != null) {
                        ll.setVisibility(View.GONE);
                    }
                }
            });
    }
}
