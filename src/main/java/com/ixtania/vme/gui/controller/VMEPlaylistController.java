/*
 * Feeds the playlist list of VMEPlaylistFragment from the PlaylistStore held by Core, and handles
 * clicks, long presses and scrolling on it. getCount and getView read the store on each call.
 * getView binds row views through PlaylistRowHolder and routes their buttons to onClick, which
 * turns each button into a share, play, favourite or add-to-playlist call on ContextMenuController
 * or AddToPlaylistController. selectedPosition, shared by getView and onClick, marks the one row
 * showing its action strip instead of its normal content. Scrolling to either end drives paging
 * through updateRowState, and events on notifiers 10, 19 and 32 update the fragment's playing ids
 * and the observer.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.model.PlaylistStore;
import com.ixtania.vme.gui.VMEPlaylistFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class used to show playlist's.
 * 
 */
public class VMEPlaylistController extends
        BaseAdapter
        implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        EventListener {

    /**
     * The player events invalidate this on the UI thread without a null check, so setObserver must
     * be called before those events arrive.
     */
    PlaylistExpandableAdapter2 observer;
    /**
     * Both onScroll branches require this to be true and reset it to false before requesting a
     * page, so at most one request goes out each time it becomes true.
     */
    private boolean loadingMore = false;
    /** scrollOffset holds the list size at the time more rows were requested */
    int scrollOffset = 0;
    /** selectedPosition holds the position of the selected item */
    private int selectedPosition = -1;
    /** imageLoader loads the row thumbnails */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /** fragment holds a instance of VMEPlayListFragment */
    private VMEPlaylistFragment fragment;
    /** placeholderDrawable holds instance of default drawable */
    private Drawable placeholderDrawable;

    /**
     * Instantiates a new VME playlist controller.
     * 
     * @param fragment
     *             a VMEPlaylistFragment
     */
    @SuppressWarnings("deprecation")
    public VMEPlaylistController(VMEPlaylistFragment fragment) {
        // Assigned before anything else because the drawable lookup and updateRowState(0) both use
        // the fragment.
        this.fragment = fragment;
        /* Load default thumbnail drawable */
        this.placeholderDrawable = this.fragment.getResources().getDrawable(
                R.drawable.playlist_icon);
        // Registered before the first navigate call, so events sent during that first load can
        // already reach onEvent.
        registerListeners();

        // Direction 0 asks the store for its initial rows and shows or hides the loading indicator
        // to match.
        updateRowState(0);

    }

    /**
     * this method will be called when action is triggered from the long press
     * menu. opens dialog box
     * 
     * @param songList
     *             ArrayList<MediaItem>
     */
    private void addSongsToPlaylist(ArrayList<MediaItem> songList) {
        // A null list, an empty list or a missing fragment opens nothing.
        if (null != songList) {
            LogHub
                    .logInfo("AddToPlaylist",
                            "VMEPlaylistController.addSongsToPlaylist() songList.size() = "
                                    + songList.size());
            if (songList.size() > 0 && null != fragment) {
                new AddToPlaylistController(fragment.getActivity())
                        .addSongListToPlaylist(songList);
            }
        }
    }

    /**
     * Makes the controller to listen to other class events
     */
    private void registerListeners() {
        // Each notifier added here is removed in unregisterListeners, so the same three numbers
        // must be kept in both places.
        EventHub.getInstance().getNotifier(10).addListener(this, 1000);
        EventHub.getInstance().getNotifier(19).addListener(this, 1000);
        EventHub.getInstance().getNotifier(32).addListener(this, 1000);
    }

    /*
     * (non-Javadoc)
     * @see EventListener#onEvent(int, java.lang.Object)
     */
    public int onEvent(int what, Object obj) {

        // Returns 3 only when a thumbnail event belongs to another list; all other paths,
        // including caught exceptions, return 2.
        switch (what) {

            /* a row thumbnail was loaded */
            case 81:
                try {
                    Bitmap bitmap = null;
                    // obj is read as {Bitmap, Integer row position, Integer list view id}; a wrong
                    // shape throws inside the try, and the event is caught and ignored.
                    Object[] ob = (Object[]) obj;
                    bitmap = (Bitmap) ob[0];
                    int position = ((Integer) ob[1]).intValue();
                    int listViewId = ((Integer) ob[2]).intValue();
                    // Only thumbnails for this fragment's playlist list are applied. For example,
                    // an event for list id 7 while getPlaylistListId returns 9 returns 3 and
                    // changes nothing.
                    if (listViewId == fragment.getPlaylistListId()) {

                        if (null != bitmap) {
                            // A null bitmap is not applied, but the event still counts as handled.
                            fragment.setThumbnail(bitmap, position);
                        }

                    } else {
                        /* request ignored */
                        return 3;
                    }
                } catch (final Exception e) {
                    String error = e.getMessage();
                }
                break;

            /* category changed */
            case 161:
                final Activity activity1 = fragment.getActivity();
                if (activity1 != null) {
                    // Paging is reset and the list redrawn on the UI thread, because adapter
                    // change notifications must run there.
                    activity1.runOnUiThread(new Runnable() {

                        public void run() {
                            LogHub
                                    .logInfo(
                                            "PlaylistController",
                                            "eventNotify() EVENT_CATEGORY_CHANGED received");
                            // Zero matches the value onScroll leaves after a request at the top.
                            scrollOffset = 0;
                            notifyDataSetChanged();

                        }

                    });
                }
                break;

            /* player playing */
            case 174:
            case 312:
                // obj is read as {Long group id, Long child id}; a null array skips the update,
                // and a cast failure is caught and logged.
                Object[] objArray = (Object[]) obj;
                if (null != objArray) {
                    try {
                        fragment.setGroupId((Long) objArray[0]);
                        fragment.setChildId((Long) objArray[1]);

                        final Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    // This runs later on the UI thread, outside the surrounding
                                    // try, so an exception here is not caught by it.
                                    observer
                                            .notifyDataSetInvalidated();
                                    LogHub
                                            .logInfo(
                                                    "VM",
                                                    "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING activity is not null");
                                }

                            });
                        } else {
                            LogHub
                                    .logInfo(
                                            "VM",
                                            "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING activity is null");
                        }
                    } catch (Exception e) {
                        LogHub
                                .logInfo(
                                        "VM",
                                        "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING"
                                                + e
                                                .toString());
                    }
                }
                break;
            /* player stopped */
            case 313:
            case 314:
                try {
                    MiniPlayerController miniPlayer = MiniPlayerController.getInstance();
                    Object[] objArray_stopped = (Object[]) obj;
                    // While the service is still playing, the ids from the event replace the old
                    // ones when an array is given, and are kept when it is not. When it is not
                    // playing, both ids are reset to -1.
                    if (miniPlayer.isServicePlaying()) {
                        if (null != objArray_stopped) {
                            fragment.setGroupId((Long) objArray_stopped[0]);
                            fragment.setChildId((Long) objArray_stopped[1]);
                        }
                    } else {

                        fragment.setChildId(-1L);
                        fragment.setGroupId(-1L);
                    }

                    final Activity activity2 = fragment.getActivity();
                    if (activity2 != null) {
                        activity2.runOnUiThread(new Runnable() {

                            public void run() {

                                observer.notifyDataSetInvalidated();
                                LogHub
                                        .logInfo(
                                                "VM",
                                                "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED Activity is not null");
                            }

                        });
                    } else {
                        LogHub
                                .logInfo(
                                        "VM",
                                        "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED Activity is null");
                    }
                } catch (Exception e) {
                    LogHub
                            .logInfo(
                                    "VM",
                                    "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED"
                                            + e.toString());

                }
                break;

            default:
                break;
        }

        /* request processed */
        return 2;
    }

    /**
     * Remove all the regulations
     */
    public void unregisterListeners() {
        // Removes the same three notifiers added in registerListeners.
        EventHub.getInstance().getNotifier(10).removeListener(this);
        EventHub.getInstance().getNotifier(19).removeListener(this);
        EventHub.getInstance().getNotifier(32).removeListener(this);
        // After this, fragment is null, and getView, onClick, updateRowState and the event
        // handlers use it without a null check, so this must be the last call on the controller.
        fragment = null;
    }

    /**
     * Update the requested row state.
     * 
     * @param direction
     *             the direction
     */
    public void updateRowState(int direction) {

        // navigate(direction) returning true shows the loading indicator. Returning false hides
        // it and the empty message. A null store changes nothing. Directions used in this class
        // are 0, 1 (top) and 2 (bottom).
        PlaylistStore playlistStore = Core.getInstance().getDataListModel();
        if (playlistStore != null) {
            boolean shouldLoad = playlistStore.navigate(direction);
            if (shouldLoad) {
                /* we load the more rows */
                fragment.showLoading();
            } else {
                fragment.hideLoading();
                fragment.showEmptyMessage(false);
            }

        }
    }

    /**
     * Sets the observer.
     * 
     * @param observer
     *             the new observer
     */
    public void setObserver(PlaylistExpandableAdapter2 observer) {
        this.observer = observer;
    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    public int getCount() {

        // A null store counts as 0 rows. An empty store is first asked navigate(0), with its
        // result ignored, and the size is read only after that call.
        int size = 0;

        PlaylistStore playlistStore = Core.getInstance().getDataListModel();

        if (playlistStore != null) {
            if (playlistStore.getSize() == 0) {
                playlistStore.navigate(0);
            }
            size = playlistStore.getSize();
        }
        return size;

    }

    /**
     * Gets the item.
     * 
     * @param position
     *             the position
     * @return the item
     */
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not a Playlist; this class looks playlists up
        // through PlaylistStore.getPlaylist instead.
        return position;
    }

    /**
     * Gets the item id.
     * 
     * @param position
     *             the position
     * @return the item id
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled. A holder is created only when a new view is inflated and is stored as
        // a keyed tag on that view.
        PlaylistRowHolder holder = null;
        if (convertView == null) {
            holder = new PlaylistRowHolder(this);
            LayoutInflater vi = (LayoutInflater) fragment.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup viewGroup = (ViewGroup) vi.inflate(
                    R.layout.playlist_row, null);

            holder.albumImage = (ImageView) viewGroup
                    .findViewById(R.id.playlist_album_img);
            holder.menuIcon = (ImageView) viewGroup
                    .findViewById(R.id.iv_playlist_menu_icon);
            holder.rightSideContent = (RelativeLayout) viewGroup
                    .findViewById(R.id.rightside_content);
            holder.leftSideContent = (RelativeLayout) viewGroup
                    .findViewById(R.id.leftside_content);
            holder.albumName = (TextView) viewGroup
                    .findViewById(R.id.playlist_album_name);

            /* Play Button */
            holder.playButton = (ImageView) viewGroup
                    .findViewById(R.id.iv_play);
            holder.favButton = (ImageView) viewGroup
                    .findViewById(R.id.iv_add_to_fav);
            holder.addToPlaylistButton = (ImageView) viewGroup
                    .findViewById(R.id.iv_add_to_playlist);
            holder.shareButton = (ImageView) viewGroup
                    .findViewById(R.id.iv_share);
            holder.facebookButton = (ImageButton) viewGroup
                    .findViewById(R.id.iv_facebook);
            holder.twitterButton = (ImageButton) viewGroup
                    .findViewById(R.id.iv_twitter);
            holder.shareSmsButton = (ImageButton) viewGroup
                    .findViewById(R.id.iv_shareSMS);
            // Stored under a key because this view's plain tag is overwritten with the row
            // position further down; the keyed tag keeps the holder reachable when the view is
            // recycled.
            viewGroup.setTag(R.id.playlist_album_img, holder);
            convertView = viewGroup;

        } else {
            holder = (PlaylistRowHolder) convertView.getTag(R.id.playlist_album_img);
        }

        // Updated on every bind, because a recycled view's holder still carries the position it
        // last showed.
        holder.position = position;

        PlaylistStore playlistStore = Core.getInstance().getDataListModel();
        if (playlistStore != null) {

            /* Load the current playlist row data */
            Playlist currentPlaylist = playlistStore.getPlaylist(position);

            if (currentPlaylist != null) {
                /* Set playlist name */
                holder.albumName.setText(currentPlaylist.getName());
                /* Set playlist album's thumbnail */
                imageLoader.displayImage(currentPlaylist
                        .getImageUrl(), holder.albumImage, Core.getInstance()
                        .buildDisplayOptions(placeholderDrawable));

                holder.menuIcon
                        .setImageResource(R.drawable.playlist_cm);
                // Listeners are set on every bind, and every button shares this controller, which
                // works out the row again in onClick.
                holder.playButton.setOnClickListener(this);
                holder.addToPlaylistButton
                        .setOnClickListener(this);

                holder.shareButton.setOnClickListener(this);
                holder.facebookButton.setOnClickListener(this);
                holder.twitterButton.setOnClickListener(this);
                holder.shareSmsButton.setOnClickListener(this);
                holder.favButton.setOnClickListener(this);
                holder.menuIcon.setOnClickListener(this);

                // Both content areas carry the row position as their plain tag.
                holder.rightSideContent.setTag(Integer
                        .valueOf(position));
                holder.leftSideContent.setTag(Integer
                        .valueOf(position));

                // A new LayoutParams is built on each bind but applied only when the row switches
                // between the selected and unselected layouts.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // Example: with selectedPosition 4, row 4 shows the action strip with the menu
                // icon on the left. A recycled view that showed the strip for row 4 and is now
                // bound to row 6 is switched back, with the icon on the right. A view already
                // showing its normal content is left as it is.
                if (selectedPosition == position) {
                    holder.leftSideContent.setVisibility(View.GONE);
                    holder.rightSideContent.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.menuIcon.setLayoutParams(layoutParams);
                } else if (holder.leftSideContent.getVisibility() == View.GONE) {
                    holder.leftSideContent.setVisibility(View.VISIBLE);
                    holder.rightSideContent.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.menuIcon.setLayoutParams(layoutParams);
                }

                // The row's horizontal-scroll child and the row view itself both carry the
                // position as their plain tag.
                convertView.findViewById(
                        R.id.rl_inside_horizontalScroll)
                        .setTag(Integer.valueOf(position));
                convertView.setTag(Integer.valueOf(position));
            }
        }
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {

        /*
         * The position of the current list item that was clicked. The position
         * holds the row index
         */
        int currentRowIndex = -1;

        // The row index is taken from the clicked view's parent tag, read as a PlaylistRowHolder.
        View parent = (View) v.getParent();

        try {
            PlaylistRowHolder holder = (PlaylistRowHolder) parent
                    .getTag();
            currentRowIndex = holder.position;
        } catch (Exception e) {
            /* No row holder on the parent; the position stays -1 */
        }

        int viewId = v.getId();
        Playlist currentPlaylist = null;
        ArrayList<MediaItem> tracks;
        PlaylistStore playlistStore = Core.getInstance().getDataListModel();
        if (null != playlistStore) {
            // currentPlaylist stays null when the store is null, and every playlist action below
            // then does nothing.
            currentPlaylist = playlistStore
                    .getPlaylist(currentRowIndex);

        }

        switch (viewId) {

            // Refresh hides the empty message and asks for the first rows again with direction 0.
            case R.id.btn_playlist_refresh:
                fragment.showEmptyMessage(false);
                updateRowState(0);
                break;
            case R.id.iv_playlist_menu_icon:
                // Example: with selectedPosition 2, a click on the icon in row 5 first calls
                // slideItemMenu(2) for the old row and then sets selectedPosition to 5; a second
                // click on row 5's icon sets it back to -1. With no earlier selection (-1),
                // slideItemMenu is skipped.
                if ((selectedPosition != currentRowIndex)
                        && (selectedPosition != -1)) {
                    fragment.slideItemMenu(selectedPosition);
                }
                if (selectedPosition == currentRowIndex) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = currentRowIndex;
                }
                // slideContextMenu always receives the icon's parent, whether the row was just
                // selected or just deselected.
                fragment.slideContextMenu((View) v.getParent());
                break;
            case R.id.iv_share:
                if (currentPlaylist != null) {
                    // Each share case sets the ContextMenuController's context first and passes
                    // the playlist with the same value 113.
                    ContextMenuController.getInstance()
                            .setContext(fragment.getActivity());
                    ContextMenuController.getInstance()
                            .shareViaIntent(currentPlaylist, 113);
                }
                break;
            case R.id.iv_shareSMS:
                if (currentPlaylist != null) {
                    ContextMenuController.getInstance()
                            .setContext(fragment.getActivity());
                    ContextMenuController.getInstance()
                            .shareBySms(currentPlaylist, 113);
                }
                break;
            case R.id.iv_twitter:
                if (currentPlaylist != null) {
                    ContextMenuController.getInstance()
                            .setContext(fragment.getActivity());
                    ContextMenuController.getInstance()
                            .shareOnTwitter(currentPlaylist, 113);
                }
                break;
            case R.id.iv_facebook:
                if (currentPlaylist != null) {

                    ContextMenuController.getInstance()
                            .setContext(fragment.getActivity());
                    ContextMenuController.getInstance()
                            .shareOnFacebook(currentPlaylist, 113);

                }
                break;
            case R.id.iv_add_to_playlist:

                if (currentPlaylist != null) {
                    // Songs the playlist already holds are used at once. Otherwise the loading
                    // dialog is shown and getPlaylistSongs is called, and its return value is not
                    // used here.
                    Vector<MediaItem> vectorTrack = currentPlaylist
                            .getSongs();
                    if (vectorTrack != null) {
                        tracks = new ArrayList<MediaItem>(
                                vectorTrack);
                        addSongsToPlaylist(tracks);
                    } else {
                        LogHub
                                .logDebug(
                                        "VME",
                                        "VMEPlaylistController.onClick(): iv_add_to_playlist: showCancelableProgressBar()");
                        fragment.showLoadingDialog();

                        currentPlaylist
                                .getPlaylistSongs(25);
                    }
                }
                break;
            case R.id.iv_play:
                if (currentPlaylist != null) {
                    // Unlike add-to-playlist, play uses the return value of getPlaylistSongs
                    // directly; a null return plays nothing and shows no dialog.
                    Vector<MediaItem> vectorPlaylist = (Vector<MediaItem>) currentPlaylist
                            .getPlaylistSongs(28);
                    if (null != vectorPlaylist) {
                        ContextMenuController.getInstance()
                                .setContext(fragment.getActivity());
                        tracks = new ArrayList<MediaItem>(
                                vectorPlaylist);
                        if (tracks != null) {
                            ContextMenuController
                                    .getInstance()
                                    .playSongs2(tracks, true);
                        }
                    }
                }

                break;
            case R.id.iv_add_to_fav:
                if (currentPlaylist != null) {
                    Vector<MediaItem> vectorFavouritePlaylist = currentPlaylist
                            .getSongs();
                    if (vectorFavouritePlaylist != null) {
                        ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(
                                vectorFavouritePlaylist);
                        ContextMenuController.getInstance()
                                .addSongsToFavourites(arrayList);

                    } else {
                        currentPlaylist.getPlaylistSongs(22);
                        LogHub
                                .logDebug(
                                        "VME",
                                        "VMEPlaylistController.onClick(): iv_add_to_fav: showCancelableProgressBar()");
                        fragment.showLoadingDialog();
                    }
                    // The playlist is marked loaded and the button disabled whether the songs were
                    // added now or only requested, so a second tap on this view does nothing.
                    currentPlaylist.setLoaded(true);
                    v.setOnClickListener(null);
                    v.setEnabled(false);
                }
                break;

            case R.id.leftside_content:
                // Tapping a row's normal content opens the detail for the index read from the
                // parent's holder.
                fragment.openPlaylistDetail(currentRowIndex);
                break;
            default:
                break;
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {

        // A tap on the row whose action strip is open does not open its detail; a tap on any other
        // row does.
        if (position != selectedPosition) {
            fragment.openPlaylistDetail(position);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        Playlist playlist;
        PlaylistStore playlistStore = Core.getInstance().getDataListModel();

        playlist = playlistStore.getPlaylist(position);

        // A long press on a row with no playlist does nothing, but it still returns true.
        if (null != playlist) {
            new PlaylistLongPressController(fragment.getActivity(), playlist);
        }
        // Returning true consumes the long press, so onItemClick is not also delivered for it.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
     * , int, int, int)
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        PlaylistStore playlistStore = Core.getInstance().getDataListModel();
        // Example: firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 give lastItem 15,
        // the bottom, so scrollOffset becomes 15 and direction 2 is requested.
        int lastItem = firstVisibleItem + visibleItemCount;
        long totalCount = 0l;
        if (playlistStore != null) {
            // getCurrentStart is used only for the top case: a value above 1 allows an upward
            // request when the first row is visible.
            totalCount = playlistStore.getCurrentStart();
        }
        // The bottom is checked first, so when a short list shows both ends at once, only the
        // bottom request is made.
        if (visibleItemCount > 0 && lastItem == totalItemCount && loadingMore) {
            loadingMore = false;
            // store the current list size before more rows are requested
            scrollOffset = totalItemCount;
            updateRowState(2);
        } else if (visibleItemCount > 0 && firstVisibleItem == 0
                && totalCount > 1 && loadingMore) {
            // A request at the top resets scrollOffset to 0.
            loadingMore = false;
            scrollOffset = 0;
            updateRowState(1);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView, int)
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
