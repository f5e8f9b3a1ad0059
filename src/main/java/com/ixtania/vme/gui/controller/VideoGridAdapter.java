/*
 * Feeds a grid of videos from the subscription model held by Core, with grid positions indexing
 * straight into that model. Scrolling drives paging: reaching the bottom or top asks the model to
 * navigate, and the hasMore flag blocks further requests until event 192 reports the page has
 * arrived and a RefreshRunnable rebuilds the grid on the UI thread. Thumbnails arrive as event 81
 * and are applied only when they belong to this fragment's list. release unregisters the three
 * listeners and drops the fragment.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.RelatedVideoList;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.VMEVideoGridFragment;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class VideoGridAdapter extends BaseAdapter implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        EventListener {
    /**
     * Package-visible for RefreshRunnable; set to null by release.
     */
    VMEVideoGridFragment fragment;
    private Drawable placeholder;
    /**
     * Item count set by onScroll before each page load and reset to 0 by ResetCountRunnable;
     * getRemainingCount reads it.
     */
    int loadedCount = 0;
    private int mode;
    /**
     * Latch for scroll paging: cleared when a page is requested and set by event 192, so at most
     * one scroll-triggered request is outstanding. Starts false, so no scroll paging happens
     * before the first page arrives.
     */
    private boolean hasMore = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Static, so each new adapter overwrites the value for all instances.
     */
    private static int gridColumns = 0;

    /**
     * Registers for notifiers 22, 10 and 19 at once; release removes the same three.
     */
    public VideoGridAdapter(VMEVideoGridFragment fragment, int gridColumns,
                            int mode) {
        this.fragment = fragment;
        VideoGridAdapter.gridColumns = gridColumns;
        this.mode = mode;

        EventHub.getInstance().getNotifier(22)
                .addListener(this, 1000);
        EventHub.getInstance().getNotifier(10)
                .addListener(this, 1000);
        EventHub.getInstance().getNotifier(19)
                .addListener(this, 1000);
        placeholder = this.fragment.getResources().getDrawable(
                R.drawable.default_video);
    }

    /**
     * Logs the title to analytics when the model has a video at that index, then always asks the
     * fragment to open that index, even with no model.
     */
    private void openVideo(int index) {
        RelatedVideoList category = Core.getInstance().getSubscriptionModel();
        if (category != null) {
            Video video = category.getVideo(index);
            if (video != null) {
                Analytics.getInstance().logRelatedVideo(video.getTitle());
            }
        }
        fragment.openVideo(index);
    }

    /**
     * Null when the model is missing; position passes straight to the model's getVideo.
     */
    private Video getVideoAt(int position) {
        RelatedVideoList category = Core.getInstance().getSubscriptionModel();
        if (category != null) {
            return category.getVideo(position);
        }
        return null;
    }

    /**
     * Returns 3 only for a thumbnail of another list, 2 otherwise.
     */
    @Override
    public int onEvent(int type, Object data) {
        switch (type) {
            // Page loaded: data is a Vector of results. A non-empty one refreshes the grid on the
            // UI thread, or is only logged if the fragment is detached; a null or empty one shows
            // the empty view. hasMore is re-armed in every case.
            case 192:
                fragment.hideLoading();
                if (data != null && ((Vector<?>) data).size() > 0) {
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
                    } else {
                        LogHub.logInfo("VMEVideosController",
                                "_songsFragment.getActivity() null");
                    }
                } else {
                    LogHub.logInfo("VMEVideoGridController",
                            "eventNotify() Empty VMEVideo list");
                    fragment.updateEmptyView(true);
                }
                this.hasMore = true;
                break;
            case 161:
                // Only runs while the fragment is attached to an activity.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new ResetCountRunnable(this));
                }
                break;
            // Thumbnail: an array of Bitmap, row index and list id. A bad cast or short array is
            // caught and printed, so a malformed event is ignored.
            case 81:
                try {
                    Object[] resultArr = (Object[]) data;
                    Bitmap thumbnail = (Bitmap) (resultArr[0]);
                    int index = (Integer) (resultArr[1]);
                    int id = (Integer) resultArr[2];
                    int listId = fragment.getListId();
                    // Thumbnails for another list are not handled here
                    if (id == listId) {
                        // A null bitmap leaves the row's current image in place.
                        if (thumbnail != null) {
                            fragment.setThumbnail(thumbnail, index);
                        }

                    } else {
                        return 3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return 2;
    }

    /**
     * Leaves fragment null, so the adapter cannot serve the grid after this.
     */
    public void release() {
        EventHub.getInstance().getNotifier(22)
                .removeListener(this);
        EventHub.getInstance().getNotifier(
                10)
                .removeListener(this);
        EventHub.getInstance().getNotifier(19)
                .removeListener(this);
        fragment = null;
    }

    /**
     * The model's navigate reports whether a load started: true shows the spinner and waits for
     * event 192, false hides it and clears the empty view. Context 0 comes from refresh and
     * getCount, 2 from the bottom of the list and 1 from the top. With no model nothing happens.
     */
    public void loadPage(int context) {
        RelatedVideoList category = Core.getInstance().getSubscriptionModel();
        if (category != null) {
            boolean loading = category.navigate(context);
            if (loading) {
                fragment.showLoading();
            } else {
                fragment.hideLoading();
                fragment.updateEmptyView(false);
            }
        }
    }

    /**
     * loadedCount minus the model's current start. Example: with current start 40 and 20 rows
     * shown, reaching the bottom sets loadedCount to 60, so this returns 20 while the start is
     * still 40.
     */
    public int getRemainingCount() {
        int total = 0;
        RelatedVideoList category = Core.getInstance().getSubscriptionModel();
        if (category != null) {
            total = (int) category.getCurrentStart();
        }
        return loadedCount - total;
    }

    /**
     * An empty model is asked to navigate(0) from inside getCount, so merely measuring the grid
     * can start the first load; the count returned is the size right after that call.
     */
    @Override
    public int getCount() {
        int count = 0;

        RelatedVideoList category = Core.getInstance().getSubscriptionModel();

        if (category != null) {
            if (category.getSize() == 0) {
                category.navigate(0);
            }
            count = (int) (category.getSize());
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getVideoAt(position);
    }

    /**
     * Ids are positions, so they are not stable across pages.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row or inflates a new one; a row with no video keeps its old content.
     * The position tag set here is what onClick reads back.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) fragment.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (ViewGroup) vi.inflate(R.layout.video_list_grid_row,
                    null);
        }
        Video video = getVideoAt(position);
        if (video != null) {
            ImageView ivImage = (ImageView) view
                    .findViewById(R.id.iv_video_image);
            LinearLayout llVideoMetaData = (LinearLayout) view
                    .findViewById(R.id.ll_video_metadata);
            TextView videoTitle = (TextView) view
                    .findViewById(R.id.tv_song_name);
            TextView videoInfo = (TextView) view
                    .findViewById(R.id.tv_song_details_bold);
            videoTitle.setText(video.getTitle());
            videoInfo.setText(video.getStreamUrl());
            // The placeholder is reloaded on every bind and passed through Core's display options;
            // the image URI handed to the loader is getArtistName().
            placeholder = fragment.getActivity().getResources().getDrawable(
                    R.drawable.thumbnail_blank_180x180);
            imageLoader.displayImage(video.getArtistName(), ivImage,
                    Core.getInstance().buildDisplayOptions(placeholder));
            view.setTag(position);
        }
        return view;
    }

    /**
     * Expects the clicked image's direct parent to be the row root tagged in getView; the refresh
     * button reloads with context 0.
     */
    @Override
    public void onClick(View clicked) {
        View row = (View) clicked.getParent();
        switch (clicked.getId()) {
            case R.id.iv_video_image:
                openVideo((Integer) row.getTag());
                break;
            case R.id.btn_video_refresh:
                loadPage(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        openVideo(position);
    }

    /**
     * Returns true so the long press is consumed and onItemClick does not also fire; the menu
     * opens only when a video exists there.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Video video = getVideoAt(position);
        if (video != null) {
            VideoContextMenu menu = new VideoContextMenu(fragment, video,
                    position);
            menu.showMenu();
        }
        return true;
    }

    /**
     * Example: first visible 15, 5 visible and 20 in total give last index 20 == 20, so with
     * hasMore set loadedCount becomes current start + 20 and the next page loads. At the top, the
     * previous page loads only when the current start is above 1.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int itemsLastIndex = firstVisibleItem + visibleItemCount;
        long total = 0L;
        RelatedVideoList category = Core.getInstance().getSubscriptionModel();
        if (category != null) {
            total = category.getCurrentStart();
        }
        // Load the next page at the bottom, the previous one at the top
        if ((visibleItemCount > 0) && (itemsLastIndex == totalItemCount)
                && this.hasMore) {
            // Cleared before loadPage so later scroll callbacks cannot queue a second request.
            this.hasMore = false;
            loadedCount = (int) (total + totalItemCount);
            loadPage(2);

        } else if ((visibleItemCount > 0) && (firstVisibleItem == 0)
                && (total > 1) && this.hasMore) {
            this.hasMore = false;
            loadedCount = (int) total;
            loadPage(1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
