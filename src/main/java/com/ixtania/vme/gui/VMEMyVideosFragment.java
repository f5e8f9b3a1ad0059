/*
 * Shows the user's videos in a grid whose adapter, click listener and long-click listener are all
 * one MyVideosAdapter created in onCreate. Once the view exists, onViewCreated binds the grid,
 * shows the loading overlay and posts a delayed message that asks the adapter to refresh its
 * videos and load rated ones. The public view-updating methods post their work through the
 * attached activity's runOnUiThread, so they can be called from any thread and do nothing while no
 * activity is attached. The activity is held from onAttach to onDetach, and the root view from
 * onViewCreated to onDestroyView.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.MyVideosAdapter;
import com.ixtania.vme.log.LogHub;

public class VMEMyVideosFragment extends Fragment {
  private final static String TAG = VMEMyVideosFragment.class.getSimpleName();

  /**
   * Set in onAttach and cleared in onDetach; while it is null, no UI work is posted and no video
   * can be opened.
   */
  private Activity activity;
  private View rootView;

  /**
   * Created once per fragment instance in onCreate, which runs before onViewCreated, so
   * setupGridView always finds it.
   */
  MyVideosAdapter controller;
  public GridView gridView;

  /**
   * A Handler built with no Looper argument uses the looper of the thread that constructs the
   * fragment, so handleMessage runs there.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Sent one second after the view is created, and removed in onDestroy so a late message
        // cannot reach a torn-down adapter.
        case 1000:
          controller.refreshVideos();
          controller.getRatedVideos();
          break;
      }
    };
  };

  public int getGridId() {
    // Fragment.getResources throws IllegalStateException when the fragment is not attached, so 0
    // is returned in that case.
    if (!isAdded()) {
      return 0;
    }
    return getResources().getInteger(R.integer.my_video_grid_id);
  }

  /**
   * opens the video
   *
   * @param id the video id to open
   */
  public void openVideo(long id) {
    if (activity != null) {

      Intent _indentObj = new Intent(activity.getBaseContext(), VMEMyVideoBaseActivity.class);
      // If a VMEMyVideoBaseActivity is already in the task, the activities above it are finished
      // and it is reused rather than stacked again.
      _indentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      _indentObj.putExtra("id", id);
      startActivity(_indentObj);
    }
  }

  /**
   * position is an adapter position, and the bitmap is applied only if that item currently has a
   * child view in the grid.
   */
  public void setThumbnail(final Bitmap bitmap, final int position) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (gridView != null) {
            int first = gridView.getFirstVisiblePosition();
            int last  = gridView.getLastVisiblePosition();
            // Grid children exist only for visible rows and are indexed from the first visible
            // position: with first=10 and last=17, position 12 maps to child 2, while position 20
            // is ignored.
            if ((position < first) || (position > last)) {
              return;
            }
            View coverView = gridView.getChildAt(position - first);
            if (coverView != null) {
              ImageView imageView = (ImageView) coverView.findViewById(R.id.iv_video_image);
              if (imageView != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                if (drawable != null) {
                  imageView.setImageDrawable(drawable);
                }
              }
            }
          }
        }
      });
    } else {
      LogHub.logInfo("VMEHomeSongsFragment", "getActivity is null");
    }
  }


  /**
   * switches between the video list and the no-videos message
  * @param isVisible true to hide the list and show the message, false to show the list
   */
  public void showVideoList(final boolean isVisible) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          View v = getView();
          if (v != null) {
            TextView tv = (TextView) v.findViewById(R.id.tv_msg_no_videos_found);
            if (gridView != null) {
              // With true the grid is hidden; the tv_msg_no_videos_found text is hidden in both
              // branches, so the visible message is the rl_layout_my_video_error_msg layout.
              if (isVisible) {
              gridView.setVisibility(View.GONE);
              } else {
                tv.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
              }
            }
            RelativeLayout empty_view = (RelativeLayout) v.findViewById(R.id.rl_layout_my_video_error_msg);
            if (empty_view != null) {
              if (isVisible) {
                if (empty_view != null) {
                  tv.setVisibility(View.GONE);
                }
                empty_view.setVisibility(View.VISIBLE);
              } else {
                empty_view.setVisibility(View.GONE);
              }
            }
          }
        }
      });
    }
  }
  
  /**
   * Works only once getView returns a view, so before onViewCreated it leaves gridView unset; it
   * also scrolls to the adapter's focus index.
   */
  private void setupGridView() {
    View v = getView();
    if (v != null) {
      gridView = (GridView) v.findViewById(R.id.gv_album_list);
      if (gridView != null) {
        gridView.setAdapter(controller);
        gridView.setOnItemClickListener(controller);
        gridView.setOnItemLongClickListener(controller);
        gridView.setSelection(controller.getFocusIndex());
      }
    }
  }

  /**
   * Rebinding the adapter also restores the selection to the adapter's current focus index.
   */
  public void refreshView() {
	setupGridView();
  }

  public void setLoadingVisible(final boolean isVisible) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
		public void run() {
          View v = getView();
          if (v != null) {
            LinearLayout llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
            if (llLoading != null) {
              if (isVisible) {
                // bringToFront raises the overlay above its siblings, such as the grid, in the
                // parent's drawing order.
                llLoading.bringToFront();
                llLoading.setVisibility(View.VISIBLE);
                llLoading.invalidate();
              } else {
                llLoading.setVisibility(View.GONE);
              }
            }
          }
        }
      });
    }
  }

  
  /**
   * rootView is set in onViewCreated and cleared in onDestroyView. Until then the framework's view
   * is returned.
   */
  @Override
  public View getView() {
    return rootView != null ? rootView : super.getView();
  }

  @Override
  public void onDestroyView() {
    // After this, getView falls back to the framework's view.
    rootView = null;
    super.onDestroyView();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    LogHub.logDebug(TAG, "onAttach called on parentActivity = " + this.activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    controller = new MyVideosAdapter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.video_list, container, false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Pending refresh messages are dropped before the adapter's listeners are unregistered, so no
    // refresh runs after teardown.
    handler.removeMessages(1000);
    if (controller != null) {
      controller.unregisterListeners();
    }
    gridView = null;
    
    setLoadingVisible(false);
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    this.activity = null;
    LogHub.logDebug(TAG, "onDetach called on parentActivity.");
    super.onDetach();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    // The adapter is put back into its loading state each time the fragment resumes.
    controller.setLoading(true);
    super.onResume();
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // Stored before setupGridView, which finds the grid through getView.
    rootView = v;
    setupGridView();
    setLoadingVisible(true);
    handler.sendEmptyMessageDelayed(1000, 1000L);
  }

  
}
