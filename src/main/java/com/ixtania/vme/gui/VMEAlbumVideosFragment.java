/*
 * Shows the videos of one category and source in a grid. An AlbumVideosController, built by
 * onCreate from the categoryId and sourceId arguments, serves as the grid's adapter, its item
 * click and long-click listener, and the refresh button's click listener. onViewCreated stores
 * rootView, shows the loading row when the controller has no videos yet, and binds the grid.
 * setThumbnail, setEmptyState, showLoading and hideLoading can be called from any thread: each
 * moves its work onto the UI thread with runOnUiThread and does nothing once onDetach has cleared
 * parentActivity. openVideo records the chosen video in Core and starts VMEVideoBaseActivity.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.controller.AlbumVideosController;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class VMEAlbumVideosFragment extends Fragment {
    private static final String TAG = VMEAlbumVideosFragment.class.getSimpleName();

    private Activity parentActivity;
    private View rootView;
    /**
     * Assigned in bindGrid and dropped in onDestroy; setThumbnail and setEmptyState skip grid work
     * while it is null.
     */
    GridView gridView;
    /**
     * Built in onCreate; also used as the grid's adapter and as its listeners.
     */
    AlbumVideosController controller;
    private int sourceId;
    private int categoryId;
    /**
     * Used by the system to recreate the fragment; onCreate then takes categoryId and sourceId from
     * the arguments the two-argument constructor stored.
     */
    public VMEAlbumVideosFragment() {
        super();

    }
    
    /**
     * Only stores the ids and puts them into the arguments; onCreate builds the controller from
     * those arguments later.
     */
    public VMEAlbumVideosFragment(int id,int source) {
        super();
        categoryId=id;
        sourceId=source;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putInt("sourceId", sourceId);
        setArguments(args);
    }
    
    /**
     * Requires both an attached activity and a view. The focused child is captured before
     * setAdapter and asked for focus again afterwards, so focus can return once the adapter is
     * swapped.
     */
    private void bindGrid() {

        Activity parentActivity = this.parentActivity;
        View view = getView();

        if (parentActivity != null && view != null) {
            gridView = (GridView) view.findViewById(R.id.gv_album_list);

            if (gridView != null && controller != null) {

                gridView.setVisibility(View.VISIBLE);
                View focusedView = gridView.getFocusedChild();

                gridView.setAdapter(controller);
                gridView.setOnItemClickListener(controller);
                gridView.setOnItemLongClickListener(controller);

                if (focusedView != null)
                    focusedView.requestFocus();
            }
        }
    }

    /**
     * Returns 0 when not attached, because getResources needs a host.
     */
    public int getGridId() {
        if (isAdded()) {
            return getResources().getInteger(R.integer.search_video_grid_id);
        }
        return 0;
    }

    /**
     * position indexes controller.getVideos() and must be in range. Type 55 is passed both as the
     * "type" extra and to Core.setCurrentCategoryItem. Core gets the pending video before
     * startActivity is called.
     */
    public void openVideo(int position) {

        if (parentActivity != null) {
            Intent intent = new Intent(parentActivity.getBaseContext(), VMEVideoBaseActivity.class);
            intent.putExtra("pos", position);
            intent.putExtra("type", 55);
            Video tempVideo = controller.getVideos().get(position);
            Core.getInstance().setPendingCategory(tempVideo);
            Core.getInstance().setCurrentCategoryItem(position, 55);

            startActivity(intent);
            }

    }

    /**
     * Only a cell that is currently on screen is updated. Its child index is position minus the
     * first visible position; for example, first visible 12 and position 15 give child 3. Bitmaps
     * for positions outside the visible range are dropped here.
     */
    public void setThumbnail(final Bitmap bitmap, final int position) {

        LogHub.logInfo("VMEAlbumGridFragment", "setImgeBitmap started");
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (gridView != null) {
                        int firstVesiblePosition = gridView.getFirstVisiblePosition();
                        int lastVesiblePosition = gridView.getLastVisiblePosition();

                        if (position >= firstVesiblePosition && position <= lastVesiblePosition) {

                             View viewObj = gridView.getChildAt(position - firstVesiblePosition);

                            ImageView thumb = viewObj != null ? (ImageView)viewObj.findViewById(R.id.iv_video_image) : null;

                             if(viewObj!=null && thumb!= null) {

                                  BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmap);
                                  if(bitmapdrawable!=null) {
                                      thumb.setImageDrawable(bitmapdrawable);
                                  }
                             }

                        }
                    }
                }
            });

        }

    }

    /**
     * Empty state hides the grid and shows the no-videos message with a refresh button that the
     * controller handles; non-empty state reverses this and removes the button's listener. The
     * loading row is hidden either way, and any exception inside the runnable is caught and
     * ignored.
     */
    public void setEmptyState(final boolean emptyState) {

        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        View parentView = getView();

                        if (gridView != null) {
                            if (emptyState)
                                gridView.setVisibility(View.GONE);
                            else
                                gridView.setVisibility(View.VISIBLE);
                        }

                        LinearLayout loading = (LinearLayout) parentView.findViewById(R.id.ll_loading);
                        if (loading != null)
                            loading.setVisibility(View.GONE);

                        if (parentView != null) {
                            TextView tvMessage = (TextView) parentView.findViewById(R.id.tv_msg_no_videos_found);
                            CustomButton btnRefresh = (CustomButton) parentView.findViewById(R.id.btn_video_refresh);

                            if (tvMessage != null && btnRefresh != null) {
                                if (emptyState) {
                                    tvMessage.setVisibility(View.VISIBLE);
                                    tvMessage.setText(R.string.tv_no_videos_msg);
                                    btnRefresh.setVisibility(View.VISIBLE);
                                    btnRefresh.setOnClickListener(controller);
                                } else {
                                    tvMessage.setVisibility(View.GONE);
                                    btnRefresh.setVisibility(View.GONE);
                                    btnRefresh.setOnClickListener(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * bringToFront raises the loading row above its siblings, such as the grid, before it is shown
     * and redrawn.
     */
    public void showLoading() {
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View parentView = getView();
                    if (parentView != null) {
                        LinearLayout layoutObj = (LinearLayout) parentView.findViewById(R.id.ll_loading);

                        if (layoutObj != null) {
                            layoutObj.bringToFront();
                            layoutObj.setVisibility(View.VISIBLE);
                            layoutObj.invalidate();
                        }
                    }
                }
            });
        }
    }

    public void hideLoading() {
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View parentView = getView();
                    if (parentView != null) {
                        LinearLayout loading = (LinearLayout) parentView.findViewById(R.id.ll_loading);
                        if (loading != null)
                            loading.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Returns rootView between onViewCreated and onDestroyView, and the framework's view
     * otherwise.
     */
    @Override
    public View getView() {
        if (rootView != null)
            return rootView;
        return super.getView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        parentActivity = activity;
        LogHub.logDebug(TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            sourceId = getArguments().getInt("sourceId");
        }
        // A new controller is built on every create; without arguments the ids keep their field
        // values, which are 0 after the no-argument constructor.
        controller = new AlbumVideosController(this,categoryId,sourceId);
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        // The loading row appears only when the list is null or empty; a view recreated after the
        // videos have loaded skips it and binds the grid straight away.
        ArrayList<Video> videos = controller.getVideos();

        if (videos == null || videos.size() <= 0) {

            showLoading();

        }

        bindGrid();

    }

    @Override
    public void onDestroy() {

        // The grid reference is dropped and the controller released before hideLoading, which
        // still has parentActivity because onDetach comes later.
        if (gridView != null) {

            gridView = null;
        }

        if (controller != null)
            controller.release();

        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that getView falls back to the framework's view after destruction.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so that later thumbnail, empty-state and loading calls skip their UI work.
        parentActivity = null;
        LogHub.logDebug(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }
}
