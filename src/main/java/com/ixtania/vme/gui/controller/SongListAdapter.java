/*
 * Feeds the songs list from the shared SongsListModel held by Core and reacts to list and image
 * events from EventHub. Scrolling to either end asks the model to navigate a page, with codes 2
 * and 1. The canLoadMore flag then blocks further page requests until event 11 reports the load
 * done. Row clicks find the song through the position stored as a tag on the row's views. They
 * then hand the song to ContextMenuController, the download controller, the playlist controller or
 * the long-press dialog. menuRow records the one row whose action menu is open and getView lays
 * out every recycled row from it. The constructor and release() must be paired because they add
 * and remove the same three listeners.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.SongsListModel;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEHomeSongsFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * Serves as the list's adapter and as the listener for clicks, long clicks, scrolling and hub
 * events, so all of its state lives in one instance tied to one fragment.
 */
public class SongListAdapter
    extends BaseAdapter
    implements
        View.OnClickListener,
        View.OnLongClickListener,
        AbsListView.OnScrollListener,
        EventListener
{

    /**
     * Gate for page loads. It starts false, is set true by event 11 and is cleared by onScroll as
     * soon as it requests a page, so only one page request is in flight at a time.
     */
    private boolean canLoadMore = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    VMEHomeSongsFragment fragment;
    /**
     * Absolute index of the song to keep focused across a page load. getFocusIndex turns it into a
     * row index relative to the model's current start.
     */
    int focusOffset = 0;
    /**
     * Position of the row whose action menu is open, or -1 when none is. At most one row is open
     * at a time.
     */
    private int menuRow = -1;
    private boolean scrolling = false;

    private boolean scrollActive = false;
    /**
     * Placeholder image passed to the image loader's display options while a thumbnail loads or
     * when it fails.
     */
    private Drawable thumbnailDrawable;


    public SongListAdapter(VMEHomeSongsFragment f) {
        fragment = f;

        // Subscribes to notifiers 7, 10 and 19. release() removes the same three, so adding one
        // here means adding it there too.
        EventHub.getInstance().getNotifier(7).addListener(this, 1000);
        EventHub.getInstance().getNotifier(10).addListener(this, 1000);
        EventHub.getInstance().getNotifier(19).addListener(this, 1000);

        thumbnailDrawable = fragment.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
    }

    /**
     * Enqueues the single song at the given model position. The context is set first because
     * ContextMenuController is a shared singleton used by other screens.
     */
    private void queueSong(int position) {
        final MediaItem mediaItem = Core.getInstance().getDataModel().getSong(position);
        final ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

        mediaItems.add(mediaItem);

        ContextMenuController.getInstance().setContext(fragment.getActivity());
        ContextMenuController.getInstance().enqueueSongs(mediaItems);
    }

    @Override
    public int onEvent(int eventType, final Object o) {
        switch (eventType) {
            // Load finished. hideLoading runs on the calling thread. The list refresh is posted to
            // the UI thread. canLoadMore is reopened in both the filled and empty branches.
            case 11: {
                fragment.hideLoading();
                final SongsListModel dataModel = Core.getInstance().getDataModel();
                if (dataModel != null && dataModel.getSize() > 0) {
                    final Activity activity = fragment.getActivity();
                    if (activity != null) {
                        // Outer post to the UI thread. The inner post below runs only when the
                        // event carries a non-null message, so a message-less event just hides the
                        // no-songs view.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (fragment != null) {
                                        fragment.setNoSongsVisible(false);

                                        if (o != null) {
                                            final Activity a = fragment.getActivity();
                                            if (a != null) {
                                                // Brings the list to the front, refreshes rows, then
                                                // scrolls, in that order, so the scroll sees the new
                                                // row count.
                                                a.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        fragment.bringListToFront();
                                                        notifyDataSetChanged();
                                                        fragment.scrollToSelectedSong();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        LogHub.logInfo("VMESongsController", "_songsFragment.getActivity() null");
                    }
                } else {
                    // Empty or missing model: the adapter is still refreshed so stale rows
                    // disappear, and the no-songs view is shown.
                    LogHub.logInfo("VMESongsController", "eventNotify() Empty VMESong list");

                    final Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }

                    fragment.setNoSongsVisible(true);
                }

                canLoadMore = true;
                break;
            }
            // Image arrived. The payload is an Object array of bitmap, row position and list id.
            // Wrong types or a short array throw, and the error is printed and swallowed.
            case 81: {
                try {
                    final Object data[] = (Object[]) o;
                    final Bitmap songBitmap = (Bitmap) data[0];
                    final int position = (Integer) data[1];
                    final int id = (Integer) data[2];

                    // Drops images fetched for a different list than the fragment now shows.
                    // Returning 3 instead of 2 reports that to the hub.
                    if (id == fragment.getSongsListId()) {
                        if (songBitmap != null) {
                            fragment.setSongImage(songBitmap, position);
                        }
                    } else {
                        return 3;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Resets focus to the top and refreshes on the UI thread. The loading indicator
            // appears only if a model exists.
            case 161: {
                final Activity activity = fragment.getActivity();
                if (activity == null) {
                    break;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        focusOffset = 0;
                        if (Core.getInstance().getDataModel() != null) {
                            fragment.showLoading();
                        }
                        notifyDataSetChanged();
                    }
                });

                break;
            }
        }

        return 2;
    }

    /**
     * Detaches from all three notifiers and drops the fragment reference. Call it when the
     * fragment is torn down.
     */
    public void release() {
        EventHub.getInstance().getNotifier(7).removeListener(this);
        EventHub.getInstance().getNotifier(10).removeListener(this);
        EventHub.getInstance().getNotifier(19).removeListener(this);

        fragment = null;
    }

    /**
     * Asks the model to navigate with the given code: 0 from getCount and the refresh button, 2
     * for the next page and 1 for the previous one in onScroll. A true result means a load
     * started, so loading is shown. Otherwise the indicator and the no-songs view are hidden.
     */
    public void refreshRowMenu(int id) {
        final SongsListModel dataModel = Core.getInstance().getDataModel();
        if (dataModel != null) {
            if (dataModel.navigate(id)) {
                fragment.showLoading();
            } else {
                fragment.hideLoading();
                fragment.setNoSongsVisible(false);
            }
        }
    }

    public void setScrolling(boolean isScrolling) {
        scrolling = isScrolling;
    }

    /**
     * For example, with focusOffset 58 and a model current start of 50 the result is 8. A missing
     * model makes the subtraction throw, which is logged, and 0 is returned.
     */
    public int getFocusIndex() {
        int topOffset = 0;

        try {
            final SongsListModel dataModel = Core.getInstance().getDataModel();
            topOffset = focusOffset - dataModel.getCurrentStart();
        } catch (Exception e) {
            LogHub.logInfo("VMESongsController", "VMESongsController.getFocusIndex()" + e.toString());
        }

        return topOffset;
    }

    @Override
    public int getCount() {
        int count = 0;
        final SongsListModel dataModel = Core.getInstance().getDataModel();
        if (dataModel != null) {
            if (dataModel.getSize() == 0) {
                dataModel.navigate(0);
            }

            count = dataModel.getSize();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        final SongsListModel dataModel = Core.getInstance().getDataModel();

        // Returns null when no model is set, instead of failing.
        return dataModel != null ? dataModel.getSong(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.song_list_row, null);
        }

        MediaItem song = null;
        final SongsListModel dataModel = Core.getInstance().getDataModel();
        if (dataModel != null) {
            song = dataModel.getSong(position);
        }

        if (song != null) {
            final ImageView songImage = (ImageView) convertView.findViewById(R.id.iv_song_image);
            final ImageView iv_menu_icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);

            final LinearLayout llSongMetadata = (LinearLayout) convertView
                    .findViewById(R.id.ll_song_metadata);
            final TextView tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            final TextView tvSongDetailsBold = (TextView) convertView
                    .findViewById(R.id.tv_song_details_bold);
            final TextView tvSongDetailsRegular = (TextView) convertView
                    .findViewById(R.id.tv_song_details_regular);
            final TextView tvNowPlayingSeparator = (TextView) convertView
                    .findViewById(R.id.tv_now_playing_slash);

            final ImageView ivPlayNow = (ImageView) convertView.findViewById(R.id.iv_playNow);
            final ImageView ivAddtoQueue = (ImageView) convertView.findViewById(R.id.iv_addToQueue);
            final ImageView ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
            final ImageView ivAddToPlaylist = (ImageView) convertView.findViewById(R.id.iv_add_to_np);
            final ImageView ivAddToFav = (ImageView) convertView.findViewById(R.id.iv_add_to_fav);
            final ImageView ivShare = (ImageView) convertView.findViewById(R.id.iv_share);
            final ImageButton ivFacebook = (ImageButton) convertView.findViewById(R.id.iv_facebook);
            final ImageButton ivTwitter = (ImageButton) convertView.findViewById(R.id.iv_twitter);
            final ImageButton ivShareSms = (ImageButton) convertView.findViewById(R.id.iv_shareSMS);
            final ImageButton ivCallerTune = (ImageButton) convertView.findViewById(R.id.iv_callerTune);

            tvSongName.setText(song.getTitle());
            tvSongDetailsBold.setText(song.getStreamUrl());
            tvSongDetailsRegular.setText(song.getDescription());
            // The " / " separator appears only when both the stream URL and the description are
            // non-empty. Otherwise it is cleared so a recycled row does not keep an old one.
            if (song.getStreamUrl().equals("") == false && song.getDescription().equals("") == false) {
                if (tvNowPlayingSeparator != null) {
                    tvNowPlayingSeparator.setText(" / ");
                }
            } else {
                if (tvNowPlayingSeparator != null) {
                    tvNowPlayingSeparator.setText("");
                }
            }
            final ListView list = (ListView) parent;
            // The string from getArtistName is the image source handed to the loader, with the
            // blank thumbnail as placeholder.
            imageLoader.displayImage(song.getArtistName(), songImage, Core.getInstance()
                    .buildDisplayOptions(thumbnailDrawable));
            final RelativeLayout rightSideContent = (RelativeLayout) convertView.findViewById(R.id.leftside_content);
            final RelativeLayout leftSideContent = (RelativeLayout) convertView.findViewById(R.id.rightside_content);
            final ImageView iv = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            final RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // On the open menu row, the view found as leftside_content is hidden and the one found
            // as rightside_content is shown, with the menu icon anchored to the left.
            if (menuRow == position) {
                rightSideContent.setVisibility(View.GONE);
                leftSideContent.setVisibility(View.VISIBLE);

                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iv.setLayoutParams(relativeLayoutParams);
            } else if (rightSideContent.getVisibility() == View.GONE) {
                rightSideContent.setVisibility(View.VISIBLE);
                leftSideContent.setVisibility(View.GONE);

                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iv.setLayoutParams(relativeLayoutParams);

            }
            songImage.setOnClickListener(this);
            iv_menu_icon.setOnClickListener(this);

            ivPlayNow.setOnClickListener(this);
            llSongMetadata.setOnClickListener(this);
            llSongMetadata.setOnLongClickListener(this);
            ivAddtoQueue.setOnClickListener(this);

            ivDownload.setOnClickListener(this);
            ivAddToPlaylist.setOnClickListener(this);

            // An existing favourite gets a disabled button with no listener. This matches what
            // onClick sets after a successful add.
            if (song.isFavorite()) {
                ivAddToFav.setOnClickListener(null);
                ivAddToFav.setEnabled(false);
            } else {
                ivAddToFav.setOnClickListener(this);
                ivAddToFav.setEnabled(true);
            }

            ivShare.setOnClickListener(this);
            ivFacebook.setOnClickListener(this);
            ivTwitter.setOnClickListener(this);
            ivShareSms.setOnClickListener(this);
            // The caller-tune button keeps its space but is hidden when the sort order is 0. It is
            // only clickable otherwise.
            if (song.getSortOrder() == 0) {
                ivCallerTune.setVisibility(View.INVISIBLE);
            } else {
                ivCallerTune.setVisibility(View.VISIBLE);
                ivCallerTune.setOnClickListener(this);
            }
            // onClick and onLongClick read the position from the clicked view's parent. Each
            // container that holds clickable children is tagged so any button can find its row.
            convertView.findViewById(R.id.leftside_content).setTag(position);
            convertView.findViewById(R.id.rightside_content).setTag(position);
            convertView.findViewById(R.id.rl_inside_horizontalScroll).setTag(position);
            llSongMetadata.setTag(position);
            convertView.setTag(position);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        final View parent = (View) v.getParent();
        int rPos = -1;
        try {
            rPos = (Integer) parent.getTag();
        } catch (final Exception e) {
        }
        final int mPos = rPos;
        final int viewId = v.getId();

        MediaItem media = null;
        final SongsListModel dataModel = Core.getInstance().getDataModel();
        media = dataModel.getSong(mPos);
        switch (viewId) {
            case R.id.iv_menu_icon: {
                // Opening a new row first refreshes the previously open one so its menu closes.
                // For example, with row 3 open, a click on row 5 refreshes row 3 and sets menuRow
                // to 5. A second click on row 5 sets it back to -1.
                if (menuRow != mPos && menuRow != -1) {
                    fragment.refreshSongItem(menuRow);
                }

                if (menuRow == mPos) {
                    menuRow = -1;
                } else {
                    menuRow = mPos;
                }

                fragment.toggleMenuLayout((View) v.getParent());

                break;
            }
            case R.id.ll_song_metadata:
            case R.id.iv_song_image: {
                // A tap on the metadata or the thumbnail enqueues the song rather than playing it
                // now.
                queueSong(mPos);

                break;
            }
            case R.id.iv_download: {
                if (fragment.getActivity() != null && media != null) {
                    final DownloadController download = DownloadController.getInstance(fragment.getActivity());
                    if (download != null) {
                        download.queueVmeSong(media);
                    }
                }
                break;
            }
            case R.id.iv_callerTune: {
                if (media != null) {
                    ContextMenuController.getInstance().setContext(
                            fragment.getActivity());
                    ContextMenuController.getInstance().setCallerTune2(media.getTitle(),
                            media.getThumbnailUrl(), media.getMediaId());
                }
                break;
            }
            case R.id.iv_playNow: {
                final ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                mediaItems.add(media);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().playSongs2(mediaItems, true);
                break;
            }
            case R.id.iv_addToQueue: {
                final ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                mediaItems.add(media);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().enqueueSongs(mediaItems);
                break;
            }
            case R.id.iv_add_to_np: {
                if (media != null && fragment != null) {
                    LogHub.logInfo("AddToPlaylist", "VMESongsController.onClick() Song id = "
                            + media.getMediaId());
                    new AddToPlaylistController(fragment.getActivity())
                    .addSongToPlaylist( media );
                }
                break;
            }
            case R.id.iv_add_to_fav: {
                final ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                mediaItems.add(media);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                // Only on success is the button disabled and the song marked favourite, so later
                // getView calls keep it disabled.
                if (ContextMenuController.getInstance().addSongsToFavourites(mediaItems)) {
                    v.setOnClickListener(null);
                    v.setEnabled(false);
                    media.setFavorite(true);
                }
                break;
            }
            case R.id.iv_share: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareViaIntent(media, 117);
                break;
            }
            case R.id.iv_facebook: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnFacebook(media, 117);
                break;
            }
            case R.id.iv_twitter: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnTwitter(media, 117);
                break;
            }
            case R.id.iv_shareSMS: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareBySms(media, 117);
                break;
            }
            // Hides the no-songs view and reloads through navigation code 0.
            case R.id.btn_song_refresh: {
                fragment.setNoSongsVisible(false);
                refreshRowMenu(0);
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final View parent = (View) v.getParent();
        int rPos = -1;
        try {
            rPos = (Integer) parent.getTag();
        } catch (final Exception e) {
        }
        final int mPos = rPos;

        final SongsListModel dataModel = Core.getInstance().getDataModel();
        final MediaItem media = dataModel.getSong(mPos);
        if (media != null) {
            new SongLongPressController(fragment.getActivity(), media).showDialog();
        }

        return true;
    }

    @Override
    public void onScroll(AbsListView view, int start, int num, int total) {
        final int end = start + num;
        int extra = 0;

        final SongsListModel dataModel = Core.getInstance().getDataModel();
        if (dataModel != null) {
            extra = dataModel.getCurrentStart();
        }

        // Load the next page at the bottom, the previous one at the top
        if (num > 0 && end == total && canLoadMore) {
            canLoadMore = false;
            focusOffset = total + extra;
            refreshRowMenu(2);
        } else if (num > 0 && start == 0 && extra > 1 && canLoadMore) {
            canLoadMore = false;
            focusOffset = extra;
            refreshRowMenu(1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollActive = false;
        } else {
            scrolling = false;
            scrollActive = true;
        }
    }
}
