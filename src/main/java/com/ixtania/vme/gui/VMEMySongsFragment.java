/*
 * Shows the user's songs in a list whose adapter, MySongsAdapter, is also the list's click,
 * long-click and scroll listener. Once the view exists, the list is bound to the adapter and a
 * loading panel is shown. Message 1000, sent a second later on the fragment's handler, then asks
 * the adapter to load tracks. The adapter and other callers use the public methods to swap a row's
 * side panels, set row images and switch the empty and loading views. The image, empty-state and
 * loading updates are posted to the UI thread through the stored activity, so they do nothing once
 * the fragment is detached.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.MySongsAdapter;

public class VMEMySongsFragment extends Fragment {

    private static final String TAG = VMEMySongsFragment.class.getSimpleName();
    private View rootView;
    private Activity activity;
    public ListView songList;
    MySongsAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1000 is the only
     * code handled; it is sent from onViewCreated and removed in onDestroy, so a pending load is
     * dropped when the fragment is destroyed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1000:
                    adapter.loadTracks();
                    break;
            }
        }
    };

    /**
     * Called from onViewCreated, after onCreate has built the adapter. If the view or the list id
     * is missing, songList is left as it was, and every method guarded by songList != null then
     * skips its work.
     */
    public void setupListView() {
        View view = getView();
        if (view != null) {
            songList = (ListView) view.findViewById(R.id.lv_songs_list);
            if (songList != null) {
                songList.setAdapter(adapter);
                songList.setOnItemClickListener(adapter);
                songList.setOnItemLongClickListener(adapter);
                songList.setOnScrollListener(adapter);
            }
        }
    }

    /**
     * ListView keeps child views only for rows on screen, so the child index is the position minus
     * the first visible position. For example, with first visible 10, position 12 maps to child 2,
     * while positions before 10 or after the last visible row are ignored.
     */
    public void refreshItem(int position) {
        if (songList != null) {
            int firstVisible = songList.getFirstVisiblePosition();
            int lastVisible = songList.getLastVisiblePosition();
            if (position >= firstVisible && position <= lastVisible) {
                int index = position - firstVisible;
                toggleSideContent(songList.getChildAt(index));
            }
        }
    }

    /**
     * May be called from any thread because the work is posted to the UI thread. The visible range
     * is read when the post runs, so a row that scrolled away in the meantime is skipped. itemId
     * is compared against list positions, not item ids.
     */
    public void setItemImage(final Bitmap bitmap, final int itemId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (songList != null) {
                        int firstVisible = songList.getFirstVisiblePosition();
                        int lastVisible = songList.getLastVisiblePosition();
                        if (itemId >= firstVisible && itemId <= lastVisible) {
                            int index = itemId - firstVisible;
                            View view = songList.getChildAt(index);
                            if (view != null) {
                                ImageView iv = (ImageView) view.findViewById(R.id.iv_song_image);
                                iv.setImageDrawable(new BitmapDrawable(bitmap));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * When the right panel is showing, the left panel is shown and the menu icon is pinned to the
     * parent's right edge; otherwise the right panel is shown and the icon is pinned left. Any
     * exception, such as a null row from getChildAt or a row without these ids, is caught and only
     * printed, which can leave the row unchanged or partly changed.
     */
    public void toggleSideContent(View view) {
        try {
            RelativeLayout mLeft = (RelativeLayout) view.findViewById(R.id.leftside_content);
            RelativeLayout mRight = (RelativeLayout) view.findViewById(R.id.rightside_content);

            if(mRight.getVisibility() == View.VISIBLE) {
                mRight.setVisibility(View.GONE);
                mLeft.setVisibility(View.VISIBLE);

                ImageView iv = (ImageView) view.findViewById(R.id.iv_my_songs_menu_icon);

                // New params replace the icon's whole layout, so any margins or rules from the
                // row's XML are lost; each branch rebuilds them with WRAP_CONTENT and vertical
                // centring.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);

                iv.setLayoutParams(param);

            } else {
                mRight.setVisibility(View.VISIBLE);
                mLeft.setVisibility(View.GONE);

                ImageView iv = (ImageView) view.findViewById(R.id.iv_my_songs_menu_icon);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);

                iv.setLayoutParams(param);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. With isEmpty true the list is hidden; then, if the error layout
     * exists, the no-songs text is hidden and that layout is shown. With false, the text and the
     * error layout are hidden and the list is shown. The list part runs only when songList is set,
     * and the error part only when its layout is found.
     */
    public void updateEmptyState(final boolean isEmpty) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        TextView tv = (TextView) view.findViewById(R.id.tv_msg_no_songs_found);
                        if (songList != null) {
                            if (isEmpty) {
                                songList.setVisibility(View.GONE);
                            } else {
                                tv.setVisibility(View.GONE);
                                songList.setVisibility(View.VISIBLE);
                            }
                        }

                        RelativeLayout liNoInternet = (RelativeLayout) view.findViewById(R.id.rl_layout_my_song_error_msg);//My songs
                        if (liNoInternet != null) {
                            if (isEmpty) {
                                tv.setVisibility(View.GONE);
                                if (liNoInternet != null) {
                                    liNoInternet.setVisibility(View.VISIBLE);
                                }
                            } else {
                                liNoInternet.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * bringToFront moves the panel to the top of its parent's drawing order, so it covers the list
     * before it is made visible.
     */
    public void showLoading(final boolean isToShow) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        LinearLayout loading = (LinearLayout) view.findViewById(R.id.ll_loading);
                        if (loading != null) {
                            if (isToShow) {
                                loading.bringToFront();
                                loading.setVisibility(View.VISIBLE);
                                loading.invalidate();
                            } else {
                                loading.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * getResources needs an attached host, so the grid id is read only while the fragment is
     * added; before attach or after detach the method returns 0.
     */
    public int getGridId() {
        return isAdded() ? (int) getResources().getInteger(R.integer.my_song_grid_id) : 0;
    }

    /**
     * No code in this class assigns rootView except to clear it, so this returns the framework's
     * view, which is null before onCreateView returns and after the view is destroyed.
     */
    @Override
    public View getView() {
        if (rootView != null) {
            return rootView;
        } else {
            return super.getView();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so that the background-callable methods can post to the UI thread; onDetach
        // clears it, which turns those posts into no-ops.
        this.activity = activity;
        Log.d(TAG, "onAttach called on parentActivity = " + this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, before any view exists, and it outlives
        // view re-creation; onDestroy unregisters its listeners.
        adapter = new MySongsAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.songs_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops a load still pending from onViewCreated, so loadTracks is not called after the
        // adapter's listeners are unregistered.
        handler.removeMessages(1000);
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        songList = null;
        // The activity is still attached here because onDetach comes later, so the hide is still
        // posted to the UI thread.
        showLoading(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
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
        if(adapter != null){
            // The adapter's scrolling is locked on every resume, before super.onResume runs.
            adapter.setScrollLocked(true);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView();
        showLoading(true);
        // The load waits 1000 ms after the list is bound and the loading panel is shown.
        handler.sendEmptyMessageDelayed(1000, 1000);
    }
}
