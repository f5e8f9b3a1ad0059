/*
 * Lists the user's streams with a MyStreamAdapter that is both the list adapter and its item-click
 * listener. After the view is created, the list is bound, and message 1000, sent a second later,
 * asks the adapter to request streams. On each resume, an empty adapter causes the loading panel
 * to be shown. Callers use the public methods to swap a row's side panels and to switch the
 * no-streams and loading views, which are posted to the UI thread through the stored activity.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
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

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.MyStreamAdapter;

public class VMEMyStreamFragment extends Fragment {

    /**
     * Being an inner class, the handler reads the fragment's adapter field when the message
     * arrives. Only code 1000 triggers a stream request; any other code is ignored.
     */
    private class MyStreamFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    adapter.requestStreams();
                    break;
                default:
                    break;
            }
        }
    }

    private Activity activity;
    private static final String TAG = VMEMyStreamFragment.class.getSimpleName();
    private ListView listView;
    MyStreamAdapter adapter;
    /**
     * Bound to the looper of the constructing thread; onDestroy removes a pending message 1000.
     */
    Handler handler = new MyStreamFragmentHandler();

    /**
     * Called from onViewCreated. If the list id is absent, listView stays null and refreshItem
     * does nothing.
     */
    private void setupListView() {
        View view = getView();
        if (view != null) {
            listView = (ListView) view.findViewById(R.id.lv_my_streams);
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
            }
        }
    }

    /**
     * A count of zero or less shows the loading panel, while a non-empty adapter leaves the panel
     * as it is. Needs a non-null adapter, which onCreate builds only when an activity was already
     * attached.
     */
    public void refreshIfEmpty() {
        int count = adapter.getCount();
        if (count <= 0) {
            showLoading();
        }
    }

    /**
     * The child index is taken relative to the first visible row. For example, first visible 4 and
     * position 6 give child 2; off-screen positions are skipped because ListView holds no view for
     * them.
     */
    public void refreshItem(int position) {
        if (listView != null) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            if (position >= firstVisible && position <= lastVisible) {
                int index = position - firstVisible;
                toggleSideContent(listView.getChildAt(index));
            }
        }
    }

    /**
     * A visible right panel is swapped for the left one with the menu icon pinned right; otherwise
     * the right panel is shown and the icon is pinned left. Exceptions, including a null itemView,
     * are caught and printed.
     */
    public void toggleSideContent(View itemView) {
        try {
            RelativeLayout mLeft = (RelativeLayout) itemView.findViewById(R.id.leftside_content);
            RelativeLayout mRight = (RelativeLayout) itemView.findViewById(R.id.rightside_content);

            if(mRight.getVisibility() == View.VISIBLE) {
                mRight.setVisibility(View.GONE);
                mLeft.setVisibility(View.VISIBLE);

                ImageView iv = (ImageView) itemView.findViewById(R.id.iv_my_songs_menu_icon);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
                param.addRule(RelativeLayout.CENTER_VERTICAL);

                iv.setLayoutParams(param);

            } else {
                mRight.setVisibility(View.VISIBLE);
                mLeft.setVisibility(View.GONE);

                ImageView iv = (ImageView) itemView.findViewById(R.id.iv_my_songs_menu_icon);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
                param.addRule(RelativeLayout.CENTER_VERTICAL);

                iv.setLayoutParams(param);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the no-streams text is switched; the list's own visibility is left unchanged. Must be
     * called while the fragment is attached and its view exists, because activity and getView()
     * are used directly.
     */
    public void updateEmptyState(final boolean isEmptyList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                if (isEmptyList) {
                    rootView.findViewById(R.id.tv_no_streams).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.tv_no_streams).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same precondition as updateEmptyState; hideLoading is its counterpart and clears the same
     * panel.
     */
    public void showLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                LinearLayout loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
                if(loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                LinearLayout loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
                if(loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.d(TAG, "onAttach called on parentActivity = " + this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            // The adapter gets both the fragment and the activity. With no attached activity the
            // adapter stays null, which onDestroy checks for.
            adapter = new MyStreamAdapter(this, activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_stream_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes the delayed stream request before the adapter is released.
        handler.removeMessages(1000);
        if (adapter != null) {
            adapter.release();
        }
        listView = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.activity = null;
        Log.d(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the loading panel is shown again whenever the fragment
        // returns with no streams.
        refreshIfEmpty();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView();
        // Streams are requested 1000 ms after the list is bound.
        handler.sendEmptyMessageDelayed(1000, 1000);
    }
}
