/*
 * Shows one album's song list and cover art in a fragment, and updates both from messages sent by
 * its adapter. onCreate reads the album id and type from the arguments, builds an
 * AlbumDetailAdapter2 and asks it to refresh its songs. onViewCreated then caches the root view,
 * binds the list through loadSongs and shows the loading overlay while the adapter has no songs.
 * Later refreshes arrive through requestSongsRefresh and cover images through postBitmap; each
 * posts to a Handler so that loadSongs or setCoverBitmap runs on the Looper of the thread that
 * constructed the fragment. Loading-overlay and action-button changes go through the attached
 * activity's runOnUiThread and are skipped once onDetach clears parentActivity.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.R;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.controller.AlbumDetailAdapter2;

import java.util.ArrayList;

/**
 * Shows one album's songs with a cover image. Album id and type are kept in the fragment's
 * arguments, so an instance the system recreates through the no-argument constructor gets them
 * back.
 */
public class VMEAlbumDetailFragment extends Fragment {

    private static final String LOG_TAG = VMEAlbumDetailFragment.class.getSimpleName();

    /**
     * Nothing in this class assigns these three views; onDestroy clears two of them, and
     * setCoverBitmap and disableActions do nothing while their view is null.
     */
    TextView titleView;
    ImageView coverImage;
    ImageButton actionButton;

    private ListView songsList;

    private View rootView;
    /**
     * loadSongs calls fetchDetails on this only when it is non-null.
     */
    private Album songLoader = null;
    /**
     * Written by the two-argument constructor and again from the arguments in onCreate, where the
     * adapter is built from them.
     */
    private int albumId = 0;
    /**
     * Has the same lifecycle as albumId; both are passed to the AlbumDetailAdapter2 constructor in
     * onCreate.
     */
    private int albumType = 0;

    /**
     * Set in onAttach and cleared in onDetach. The loading and action helpers copy it to a local
     * and skip their work while it is null, so calls made after detach do nothing.
     */
    private Activity parentActivity;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate. loadSongs and onViewCreated call it directly, so they depend on onCreate
     * having run first.
     */
    public AlbumDetailAdapter2 adapter;

    /**
     * A Handler created without an explicit Looper binds to the constructing thread. Any message
     * sent here runs loadSongs on that thread, whichever thread sent it.
     */
    Handler refreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            loadSongs();
            return true;
        }
    });

    /**
     * Takes the Bitmap that postBitmap puts in message.obj and applies it as both cover and
     * background on this handler's thread.
     */
    Handler imageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            Bitmap mainBitmap = (Bitmap) message.obj;
            setCoverBitmap(mainBitmap);
            return true;
        }
    });

    /**
     * The adapter is built in onCreate from the album id and type in the arguments.
     */
    public VMEAlbumDetailFragment() {
        if (adapter == null) {
        } else {
            adapter = new AlbumDetailAdapter2(VMEAlbumDetailFragment.this, albumId, albumType);
        }
    }

    /**
     * Also stores the id and type as arguments, so an instance the system recreates gets them back.
     */
    public VMEAlbumDetailFragment(int startAlbumId, int startAlbumType) {
        albumId = startAlbumId;
        albumType = startAlbumType;
        // The arguments survive recreation by the system. onCreate reads these two keys back, so
        // the key strings here and there must match.
        Bundle args = new Bundle();
        args.putInt("albumId", albumId);
        args.putInt("albumType", albumType);
        setArguments(args);
    }

    /**
     * getResources needs an attached fragment, hence the isAdded check. Any null (bitmap, view or
     * the rl_album_base_view layout) makes this a silent no-op.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null && isAdded()) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            View view = getView();
            if (view != null && drawable != null) {
                RelativeLayout rlAlbum = (RelativeLayout) view.findViewById(R.id.rl_album_base_view);
                if (rlAlbum != null) {
                    rlAlbum.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    /**
     * Ignores a null bitmap and does nothing until coverImage is set. Otherwise it shows the
     * bitmap as the cover and then reuses it for the background.
     */
    final void setCoverBitmap(Bitmap bitmap) {
        if (coverImage != null && bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            coverImage.setImageDrawable(drawable);

            setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Hides the loading indicator and binds the songs list to the adapter.
     */
    final void loadSongs() {
        // hideLoading goes through runOnUiThread, so it runs at once when called on the main
        // thread and is queued otherwise.
        hideLoading();

        View v = getView();
        if (v != null) {
            // The list is looked up again on each call, so songsList always refers to the current
            // view.
            songsList = (ListView) v.findViewById(R.id.lv_album_songs_list);
            songsList.setVisibility(View.VISIBLE);

            songsList.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);

            songsList.setItemsCanFocus(false);

            ArrayList<MediaItem> items = adapter.getSongs();

            if (songLoader != null) {
                songLoader.fetchDetails();
            }

            // The adapter is attached only once getSongs returns a list; a null list leaves the
            // ListView unbound until the next refresh message calls this again.
            if (items == null || songsList == null) {

            } else {
                songsList.setAdapter(adapter);
                // The adapter also acts as the scroll listener, so it sees scroll state for the
                // rows it serves.
                songsList.setOnScrollListener(adapter);
            }
        }
    }

    /**
     * Returns a fixed integer resource, not the albumId field. It returns 0 when the fragment is
     * not added, because getResources needs an attached fragment.
     */
    public int getAlbumId() {

        int retval = 0;
        if (isAdded()) {
            retval = getResources().getInteger(R.integer.album_detail_id);
        }
        return retval;
    }

    /**
     * Maps an adapter position to a visible child: with first visible 10 and last 15, position 12
     * gives child index 2. Positions outside that window have no child view and are skipped.
     */
    public void updateItemView(int position) {

        if (songsList != null) {

            int startPosition = songsList.getFirstVisiblePosition();
            int endPosition = songsList.getLastVisiblePosition();

            if (position >= startPosition && position <= endPosition) {

                View childView = songsList.getChildAt(position - startPosition);
                switchSideLayout(childView);
            }
        }
    }

    /**
     * Hands the bitmap to imageHandler in a new Message, so the cover change happens on the
     * handler's thread, not the caller's.
     */
    public void postBitmap(final Bitmap bitmap, final int position) {
        LogHub.logInfo("VMEHomeSongsFragment", "setImgeBitmap started");
        Message m = new Message();
        m.obj = bitmap;
        imageHandler.sendMessage(m);
    }

    /**
     * Toggles one row between its two sides. If the right side is showing, it shows the left side,
     * shows the download, caller-tune and time views, and pins the time-and-menu layout to the
     * parent's right; otherwise it does the reverse and pins that layout left. Exceptions, such as
     * a missing view in the row, are printed rather than thrown.
     */
    public void switchSideLayout(View v) {
        try {
            RelativeLayout leftLayout = (RelativeLayout) v.findViewById(R.id.leftside_content);
            RelativeLayout rightLayout = (RelativeLayout) v.findViewById(R.id.rightside_content);
            if (rightLayout.getVisibility() == View.VISIBLE) {
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                RelativeLayout overLayout = (RelativeLayout) v.findViewById(R.id.rl_time_plus_menu_icon);
                // Building new LayoutParams drops any rule set by the other branch, so
                // ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT never both apply.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView imgDownload = (ImageView) v.findViewById(R.id.iv_album_detail_download);
                if (imgDownload != null) {
                    imgDownload.setVisibility(View.VISIBLE);
                }
                ImageButton imgCT = (ImageButton) v.findViewById(R.id.iv_album_detail_callerTune);
                if (imgCT != null) {
                    imgCT.setVisibility(View.VISIBLE);
                }
                TextView txtTime = (TextView) v.findViewById(R.id.tv_album_detail_song_time);
                txtTime.setVisibility(View.VISIBLE);

                overLayout.setLayoutParams(params);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                RelativeLayout overLayout = (RelativeLayout) v.findViewById(R.id.rl_time_plus_menu_icon);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView imgDownload = (ImageView) v.findViewById(R.id.iv_album_detail_download);
                TextView txtTime = (TextView) v.findViewById(R.id.tv_album_detail_song_time);
                txtTime.setVisibility(View.GONE);
                if (imgDownload != null) {
                    imgDownload.setVisibility(View.GONE);
                }
                ImageButton imgCT = (ImageButton) v.findViewById(R.id.iv_album_detail_callerTune);
                if (imgCT != null) {
                    imgCT.setVisibility(View.GONE);
                }
                overLayout.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from a worker thread; loadSongs runs later on refreshHandler's thread.
     */
    public void requestSongsRefresh() {
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * The button is disabled and its listener removed on the UI thread. Nothing happens when the
     * fragment is not added or has no activity.
     */
    public void disableActions() {
        if (isAdded()) {
            Activity parentActivity = this.parentActivity;
            if (parentActivity != null) {
                parentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (actionButton != null) {
                            actionButton.setEnabled(false);
                            actionButton.setOnClickListener(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * getView is read inside the runnable, so a view that is destroyed before the runnable runs is
     * skipped. bringToFront puts the overlay above the list among its siblings.
     */
    public void showLoading() {
        Activity parentActivity = this.parentActivity;
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        LinearLayout llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
                        if (llLoading != null) {
                            llLoading.bringToFront();
                            llLoading.setVisibility(View.VISIBLE);
                            llLoading.invalidate();
                        }
                    }
                }
            });
        }
    }

    public void hideLoading() {
        Activity parentActivity = this.parentActivity;
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        LinearLayout llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
                        if (llLoading != null) {
                            llLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Touches views directly, so it must be called on the UI thread after the view exists.
     */
    public void showNoSongsMessage() {
        View v = getView();
        View noSongsTv = v.findViewById(R.id.tv_msg_no_songs_found);
        noSongsTv.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        // rootView is set in onViewCreated and cleared in onDestroyView.
        if (rootView != null) {
            return rootView;
        } else {
            return super.getView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that helpers called from other threads can reach runOnUiThread.
        parentActivity = activity;
        LogHub.logDebug(LOG_TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getInt("albumId");
            albumType = getArguments().getInt("albumType");
        }
        // The adapter is created before any view, so onViewCreated can already read its songs.
        adapter = new AlbumDetailAdapter2(VMEAlbumDetailFragment.this, albumId, albumType);
        adapter.refreshSongs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.album_detail_fragment, container, false);

        return viewRoot;
    }

    @Override
    public void onDestroy() {
        // The list is unbound from the adapter and listeners before the reference is dropped, and
        // the adapter's observers are then unregistered.
        if (songsList != null) {
            songsList.setAdapter(null);
            songsList.setOnItemClickListener(null);
            songsList.setOnScrollListener(null);

            songsList = null;
        }
        coverImage = null;
        titleView = null;
        if (adapter != null) {
            adapter.unregisterObservers();
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that getView falls back to the base class once the view is gone.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        parentActivity = null;
        LogHub.logDebug(LOG_TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // rootView must be set first, because loadSongs finds the list through getView. Because
        // both run through runOnUiThread on the main thread, the hide in loadSongs happens before
        // this show; a null or empty song list therefore leaves the overlay up until a later
        // refresh.
        loadSongs();
        ArrayList<MediaItem> items = adapter.getSongs();
        if (items == null || items.size() == 0) {
            showLoading();
        }
    }
}
