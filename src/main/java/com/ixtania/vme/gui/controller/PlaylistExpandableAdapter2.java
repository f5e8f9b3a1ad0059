/*
 * Feeds an ExpandableListView with playlists as groups and their songs as children, and turns taps
 * and long presses on row widgets into playback, favourite, share, download and add-to-playlist
 * actions. The adapter keeps its own Vector of Playlist references copied from a PlaylistStore,
 * and songs are fetched lazily: getChildrenCount or a playlist button asks a playlist for its
 * songs with an action code (1234, 28, 22 or 25). onEvent handles a playlist-songs event that
 * carries a playlist and one of those codes and runs the matching step: apply the songs and
 * redraw, play all, add to favourites, or add to a playlist. Every bound widget carries its group
 * and child position as view tags, which the click handlers read back to find the playlist or
 * song. release() is the only place that detaches the adapter from the event hub it joins in the
 * constructor.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.model.PlaylistStore;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEPlaylistFragment;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One instance serves as adapter and as every listener, so onClick and onLongClick tell the bound
 * widgets apart only by their resource id.
 */
public class PlaylistExpandableAdapter2 extends BaseExpandableListAdapter
        implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, EventListener {

    /**
     * Kept so that updatePlaylist and onGroupExpanded can scroll the list to a group through
     * selectGroup.
     */
    private ExpandableListView listView;
    /**
     * Replaced wholesale by copyPlaylistData rather than edited in place; volatile makes the new
     * reference visible to the UI thread and to the threads that deliver events.
     */
    private volatile Vector<Playlist> newPlaylists = null;
    /**
     * Together with selectedGroup, marks the one song row whose right side menu is open; -1 in
     * both means none. showRightSideMenu sets both, and the ivMenuRightSong click resets both.
     */
    private int selectedChild = -1;
    private int selectedGroup = -1;
    /**
     * Shared image loader singleton that fills playlist thumbnails in getGroupView.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Read for the currently playing playlist and song ids, the loading and empty-message UI, and
     * the dataLoaded flag shared with onGroupExpanded.
     */
    VMEPlaylistFragment fragment;

    /**
     * Used for inflating rows, for resources, and as the context handed to ContextMenuController.
     */
    Context context;

    public PlaylistExpandableAdapter2(Context context, ExpandableListView listView, PlaylistStore playlists,
                                      VMEPlaylistFragment fragmentCon) {
        this.context = context;
        this.listView = listView;
        // Fills newPlaylists before any list callback can ask for a group count.
        copyPlaylistData(playlists);
        this.fragment = fragmentCon;
        this.listView.setOnGroupCollapseListener(this);
        this.listView.setOnGroupExpandListener(this);
        listView.setOnItemLongClickListener(this);
        // Registration comes last because onEvent dereferences fragment, which is only assigned a
        // few lines earlier.
        registerListeners();
    }

    /**
     * Turns a double into a minutes:seconds style string by swapping the decimal point for a colon
     * and padding a single digit after it. Example: 3.5 becomes "3:5", the part from the colon is
     * ":5" with length 2, so "0" is added to give "3:50"; 3.45 gives "3:45" and stays as is.
     */
    private String formatDuration(double d) {
        String formattedDuration = String.valueOf(d).replace(".", ":");
        if (formattedDuration.substring(formattedDuration.indexOf(":")).length() == 2) {
            formattedDuration += "0";
        }
        return formattedDuration;
    }

    /**
     * Applies freshly loaded songs to the matching playlist and redraws the list; the work is
     * posted to the activity's UI thread because the request may arrive on another thread. With no
     * activity the songs are dropped and only a log line is written.
     */
    private void giveSongsAndInform(Activity activity, final Playlist playlist) {
        if (activity == null) {
            LogHub.logDebug("VM", "PlaylistExpandableAdapter.giveSongsAndInform(): Activity is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlaylist(playlist);
                // Tells the list to drop its current views and rebuild them from the updated
                // songs.
                notifyDataSetInvalidated();
                LogHub.logDebug("VM", "PlaylistExpandableAdapter.giveSongsAndInform(): removeCancelableProgressBar()");
                // Closes the loading dialog that onGroupExpanded opened while the songs were
                // missing.
                fragment.hideLoadingDialog();
            }
        });
    }

    /**
     * Resolves the song from the view's group/child tags and passes its title, thumbnail and media
     * id to the shared ContextMenuController; a stale tag that no longer matches a song does
     * nothing.
     */
    private void setCallerTune(View item) {
        MediaItem song = getSongForView(item);
        if (song == null) {
            return;
        }
        // ContextMenuController is a singleton, so its context is set right before each action
        // here and in the other handlers.
        ContextMenuController.getInstance().setContext(context);
        ContextMenuController.getInstance().setCallerTune2(song.getTitle(), song.getThumbnailUrl(), song.getMediaId());
    }

    /**
     * Binds the playlist-level buttons shown on the first song row of a group. Each gets only the
     * group position as its plain tag, which the playlist cases in onClick read back.
     */
    private void bindPlaylistButtons(View child, int group) {
        bindImageButton(child, R.id.iv_play_plylist, group);
        bindImageButton(child, R.id.iv_facebook_plylist, group);
        bindImageButton(child, R.id.iv_add_to_playlist_plylist, group);
        bindImageButton(child, R.id.iv_shareSMS_plylist, group);
        bindImageButton(child, R.id.iv_share_plylist, group);

        // The favourite button stays bound only while the playlist is not marked loaded; onClick
        // sets that mark after a favourite add, so the button remains inert after the row is
        // redrawn.
        Playlist playlist = getPlaylist(group);
        if (playlist.isLoaded() == false) {
            bindImageButton(child, R.id.iv_add_to_fav_plylist, group);
        } else {
            clearImageClick(child, R.id.iv_add_to_fav_plylist, group);
        }
    }

    /**
     * Song-level widgets carry two keyed tags, group and child, which getSongForView,
     * getPlaylistForView and getChild read back.
     */
    private void setGroupChildTags(View v, int group, int child) {
        v.setTag(R.id.TAG_KEY_GROUP, group);
        v.setTag(R.id.TAG_KEY_CHILD, child);
    }

    /**
     * Used for the song name area, the only song widget that also gets a long click, which opens
     * the song long-press dialog.
     */
    private void bindClickAndLongClick(View child, int controlId, int groupPosition, int childPosition) {
        View clickableLayout = child.findViewById(controlId);
        setGroupChildTags(clickableLayout, groupPosition, childPosition);
        clickableLayout.setOnClickListener(this);
        clickableLayout.setOnLongClickListener(this);
    }

    /**
     * Opens the right side menu of the row containing the tapped menu icon and remembers that row
     * in selectedGroup/selectedChild, so that getChildView reopens it only for that row when views
     * are recycled.
     */
    private void showRightSideMenu(View menu, boolean animate) {
        int group = (Integer) menu.getTag(R.id.TAG_KEY_GROUP);
        int child = (Integer) menu.getTag(R.id.TAG_KEY_CHILD);

        // Climbs two parents from the menu icon to reach the row; this depends on the icon sitting
        // exactly two levels under the row in the child layout.
        View row = (View) menu.getParent().getParent();
        View rightSideControls = row.findViewById(R.id.rightside_content);

        // The menu buttons are bound to the same group/child as the icon, so their clicks reach
        // the same song.
        bindSongRowButtons(rightSideControls, group, child);

        rightSideControls.setVisibility(View.VISIBLE);
        row.findViewById(R.id.ll_song_controls).setVisibility(View.GONE);
        selectedChild = child;
        selectedGroup = group;

        // The animate path is the user tap; getChildView calls with false, since it is already
        // redrawing. Setting dataLoaded lets the next onGroupExpanded skip the loading dialog once
        // and clear the flag.
        if (animate == true) {
            fragment.dataLoaded = true;
            notifyDataSetChanged();
        }
    }

    private void selectGroup(ExpandableListView listView, int groupPosition) {
        listView.setSelectedGroup(groupPosition);
    }

    /**
     * Reacts to a playlist-list refresh: a null payload is ignored. A non-empty store in Core
     * replaces the adapter's playlists on the UI thread; an empty store while the adapter also
     * holds no playlists shows the empty message. An empty store while the adapter still holds
     * playlists changes nothing.
     */
    private void handleRefreshPlaylists(Object obj) {
        if (obj != null) {
            fragment.hideLoading();
            final PlaylistStore vmePlaylistsModel = Core.getInstance().getDataListModel();
            if (vmePlaylistsModel != null && vmePlaylistsModel.getSize() > 0) {
                LogHub.logDebug("VM", "PlaylistExpandableAdapter.handle_EVENT_REFRESH_PLAYLISTLIST) (vmePlaylistsModel != null):"
                        + (vmePlaylistsModel == null ? false : true) + " vmePlaylistsModel.size=:"
                        + vmePlaylistsModel.getSize());
                fragment.showEmptyMessage(false);
                // Without an attached activity the new store is not applied, since there is no UI
                // thread to post to.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setPlaylists(vmePlaylistsModel);
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (newPlaylists != null && newPlaylists.size() < 1) {
                LogHub.logDebug("VM", "PlaylistExpandableAdapter.handle_EVENT_REFRESH_PLAYLISTLIST) (vmePlaylistsModel != null):"
                        + (vmePlaylistsModel != null) + " (vmePlaylistsModel.size( ) > 0):"
                        + (vmePlaylistsModel != null && vmePlaylistsModel.getSize() > 0)
                        + " (_newPlaylists != null):" + (newPlaylists != null)
                        + " (_newPlaylists.size( ) < 1 ):" + (newPlaylists.size() < 1));
                fragment.showEmptyMessage(true);
            }
        }
    }

    /**
     * Null or empty song lists, or a missing fragment, are ignored; otherwise a new
     * AddToPlaylistController is given the whole list.
     */
    private void addSongsToPlaylist(ArrayList<MediaItem> songList) {

        if (songList != null) {

            LogHub.logInfo("AddToPlaylist", "VMEPlaylistController.addSongsToPlaylist() songList.size() = " + songList.size());

            if (songList.size() > 0 && fragment != null) {
                AddToPlaylistController addToPlaylController = new AddToPlaylistController(context);
                addToPlaylController.addSongListToPlaylist(songList);
            }
        }
    }

    /**
     * Joins notifiers 8 and 10 of the event hub, each with the value 1000; onEvent then receives
     * their events until unregisterListeners removes the adapter from the same two notifiers.
     */
    private void registerListeners() {
        LogHub.logDebug("VME", "PlaylistExpandableAdapter.registerListeners():");
        EventHub.getInstance().getNotifier(8).addListener(this, 1000);
        EventHub.getInstance().getNotifier(10).addListener(this, 1000);
    }

    /**
     * Looks up the tapped song and shares it via intent with code 117; the playlist share path
     * uses 113 instead.
     */
    private void shareSong(View child) {
        MediaItem song = getSongForView(child);
        if (song == null) {
            return;
        }
        ContextMenuController.getInstance().setContext(fragment.getActivity());
        ContextMenuController.getInstance().shareViaIntent(song, 117);
    }

    /**
     * Playlist-level binding: stores the bare group position as the view's plain tag, unlike the
     * keyed tags of song widgets, and enables click and long click.
     */
    private void bindImageButton(View child, int btnID, int groupPosition) {
        ImageView img = (ImageView) child.findViewById(btnID);
        img.setTag(groupPosition);
        img.setEnabled(true);
        img.setOnClickListener(this);
        img.setOnLongClickListener(this);
    }

    /**
     * Song widgets that need only a tap; tags are written on every bind because recycled rows may
     * now show a different song.
     */
    private void bindClickOnly(View child, int btnID, int groupPosition, int childPosition) {
        View clickableLayout = child.findViewById(btnID);
        setGroupChildTags(clickableLayout, groupPosition, childPosition);
        clickableLayout.setOnClickListener(this);
    }

    /**
     * Follow-up for action 25: the songs have arrived, so the loading dialog opened in onClick is
     * closed and all songs are added to a playlist.
     */
    private void handleAddToPlaylist(Playlist playlistSongData) {
        Vector songVector = playlistSongData.getSongs();

        LogHub.logDebug("VM", "PlaylistExpandableAdapter.handle_ACTION_ADD_TO_PLAYLIST(): removeCancelableProgressBar()");
        fragment.hideLoadingDialog();
        if (songVector != null) {
            ArrayList<MediaItem> songList = new ArrayList<>(songVector);
            addSongsToPlaylist(new ArrayList<MediaItem>(songVector));
        }
    }

    /**
     * Rebuilds newPlaylists from the store: a fresh Vector is filled with references to the
     * store's playlists in index order. A null or empty store leaves an empty Vector, so
     * getGroupCount returns 0.
     */
    private void copyPlaylistData(PlaylistStore playlists) {
        newPlaylists = new Vector<Playlist>();
        if (playlists != null && playlists.getSize() != 0) {
            LogHub.logDebug("VM", "PlaylistExpandableAdapter.copyPlaylistData(): playlists != null");
            for (int i = 0; i < playlists.getSize(); i++) {
                newPlaylists.add(playlists.getPlaylist(i));
            }
            Thread t = new Thread() {

                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            };
            t.start();

        } else {
            LogHub.logDebug("VM", "PlaylistExpandableAdapter.copyPlaylistData(): playlists == null");

        }
    }

    /**
     * The counterpart of registerListeners, reached only through release().
     */
    private void unregisterListeners() {
        LogHub.logDebug("VME", "PlaylistExpandableAdapter.unRegisterListeners():");
        EventHub.getInstance().getNotifier(8).removeListener(this);
        EventHub.getInstance().getNotifier(10).removeListener(this);
    }

    private void shareSongBySms(View child) {
        MediaItem media = getSongForView(child);
        if (media == null) {
            return;
        }
        ContextMenuController.getInstance().setContext(fragment.getActivity());
        ContextMenuController.getInstance().shareBySms(media, 117);
    }

    /**
     * Keeps the group tag and the long-click listener but removes the tap handler, so the
     * favourite button no longer reacts to taps.
     */
    private void clearImageClick(View child, int btnID, int groupPosition) {
        ImageView img = (ImageView) child.findViewById(btnID);
        img.setTag(groupPosition);
        img.setOnClickListener(null);
    }

    /**
     * Like bindImageButton but with keyed group/child tags, for the buttons of the song right side
     * menu.
     */
    private void bindImageClick(View child, int btnID, int groupPosition, int childPosition) {
        ImageView img = (ImageView) child.findViewById(btnID);
        setGroupChildTags(img, groupPosition, childPosition);
        img.setEnabled(true);
        img.setOnClickListener(this);
    }

    /**
     * Follow-up for action 28 and the same logic as the play-all tap: every song is stamped with
     * the playlist id through setResumePosition before the list goes to playSongs2. getChildView
     * compares that value with fragment.getGroupId() to highlight the playing song.
     */
    private void playAllSongs(Playlist playlist) {
        Vector vec = playlist.getSongs();
        if (vec != null) {
            for (int i = 0; i < vec.size(); i++) {
                ((MediaItem) vec.get(i)).setResumePosition(playlist.getId());
            }
            ArrayList<MediaItem> songList = new ArrayList<>(vec);
            ArrayList<MediaItem> ArrMediaItem = new ArrayList<>(vec);
            ContextMenuController.getInstance().setContext(context);
            if (ArrMediaItem != null) {
                ContextMenuController.getInstance().playSongs2(ArrMediaItem, true);
            }
        }
    }

    /**
     * Wraps the tapped song in a one-item list and reuses the playlist-wide add path.
     */
    private void addSongToPlaylist(View view) {
        MediaItem song = getSongForView(view);
        if (song == null) {
            return;
        }
        ArrayList<MediaItem> songList = new ArrayList<>();
        songList.add(song);
        if (song != null) {
            addSongsToPlaylist(songList);
        }
    }

    /**
     * Binds all seven buttons of a song's right side menu to the same group/child pair.
     */
    private void bindSongRowButtons(View item, int group, int child) {
        bindImageClick(item, R.id.ivMenuRightSong, group, child);
        bindImageClick(item, R.id.ivPlaySong, group, child);
        bindImageClick(item, R.id.ivAddToFavSong, group, child);
        bindImageClick(item, R.id.ivFacebookSong, group, child);
        bindImageClick(item, R.id.ivAddToPlaylistSong, group, child);
        bindImageClick(item, R.id.ivShareSMSSong, group, child);
        bindImageClick(item, R.id.ivShareSong, group, child);
    }

    /**
     * Follow-up for action 22: closes the loading dialog and adds all of the playlist's songs to
     * favourites once they have arrived.
     */
    private void handleRateSongs(Playlist playlistSongData) {

        Vector songVector = playlistSongData.getSongs();

        LogHub.logDebug("VM", "PlaylistExpandableAdapter.handle_ACTION_RATE_VME_SONG(): removeCancelableProgressBar()");
        fragment.hideLoadingDialog();
        if (songVector != null) {
            ArrayList<MediaItem> songList = new ArrayList<>(songVector);
            ArrayList<MediaItem> ArrMediaItem = new ArrayList<>(songVector);
            ContextMenuController.getInstance().setContext(context);
            if (ArrMediaItem != null) {
                ContextMenuController.getInstance().addSongsToFavourites(ArrMediaItem);
            }
        }

    }

    private void shareSongOnFacebook(View child) {
        MediaItem song = getSongForView(child);
        if (song == null) {
            return;
        }
        ContextMenuController.getInstance().setContext(fragment.getActivity());
        ContextMenuController.getInstance().shareOnFacebook(song, 117);
    }

    /**
     * Follow-up for action 1234. If the fragment has no activity yet, the calling thread sleeps
     * 1.5 seconds and tries once more; if there is still no activity, giveSongsAndInform logs and
     * drops the songs.
     */
    private void waitForActivityAndInform(final Playlist playlist) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            giveSongsAndInform(fragment.getActivity(), playlist);
        } else {
            giveSongsAndInform(activity, playlist);
        }
    }

    /**
     * On a successful favourite add the button is disabled and unbound, and the song is marked
     * favourite; on failure it stays active for another try.
     */
    private void addSongToFavourites(View view) {
        MediaItem song = getSongForView(view);
        if (song == null) {
            return;
        }
        ArrayList<MediaItem> ArrMediaItem = new ArrayList<>();
        ArrMediaItem.add(song);
        ContextMenuController.getInstance().setContext(fragment.getActivity());
        boolean isSongSuccessfulyAdded = ContextMenuController.getInstance().addSongsToFavourites(ArrMediaItem);
        if (isSongSuccessfulyAdded) {
            view.setOnClickListener(null);
            view.setEnabled(false);
            song.setFavorite(true);
        }

    }

    /**
     * Takes the row itself, not a child widget, and swaps the right side menu back for the normal
     * song controls.
     */
    private void hideRightSideMenu(View convertView) {
        convertView.findViewById(R.id.rightside_content).setVisibility(View.GONE);
        convertView.findViewById(R.id.ll_song_controls).setVisibility(View.VISIBLE);
    }

    /**
     * Maps a song widget back to its MediaItem through its group/child tags. Returns null when
     * either index lies past the end, for example when the playlists were replaced after the row
     * was bound.
     */
    private MediaItem getSongForView(View child) {
        int group = (Integer) child.getTag(R.id.TAG_KEY_GROUP);
        int childIdx = (Integer) child.getTag(R.id.TAG_KEY_CHILD);

        if (newPlaylists != null && newPlaylists.size() > group) {
            Playlist group2 = newPlaylists.elementAt(group);
            if (group2 != null) {
                Vector songs = group2.getSongs();
                if (songs != null && songs.size() > childIdx) {
                    return (MediaItem) songs.elementAt(childIdx);
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getSongForView but stops at the playlist, using only the group tag.
     */
    private Playlist getPlaylistForView(View child) {
        int group = (Integer) child.getTag(R.id.TAG_KEY_GROUP);
        if (newPlaylists != null && newPlaylists.size() > group) {
            return newPlaylists.elementAt(group);
        }
        return null;
    }

    /**
     * Plays a single song and stamps it with its playlist id first, so getChildView can highlight
     * it in the right group.
     */
    private void playSongInPlaylist(View child) {
        MediaItem song = getSongForView(child);

        if (fragment == null || song == null) {
            return;
        }
        song.setResumePosition(getPlaylistForView(child).getId());
        ArrayList<MediaItem> songList = new ArrayList<>();
        songList.add(song);

        ContextMenuController.getInstance().setContext(fragment.getActivity());
        ContextMenuController.getInstance().playSongs2(songList, true);
    }

    /**
     * Queues the tapped song with the shared DownloadController; does nothing without a fragment,
     * a song or a controller.
     */
    private void downloadSong(View view) {
        MediaItem song = getSongForView(view);

        if (fragment == null || song == null) {
            return;
        }

        DownloadController downloadController = DownloadController.getInstance(this.fragment.getActivity());
        if (downloadController != null) {
            downloadController.queueVmeSong(song);
        }
    }

    /**
     * Dispatches hub events by id. It returns 2 in every case except a thumbnail event for another
     * playlist list, which returns 3. Failures while unpacking event payloads are caught and
     * logged, not thrown.
     */
    @Override
    public int onEvent(int eventId, Object data) {
        switch (eventId) {
            // Playlist-list refresh: after the list is handled, a non-null payload also triggers
            // updateStatus(2).
            case 31:
                handleRefreshPlaylists(data);
                if (data != null) {
                    updateStatus(2);
                }
                break;
            // Playlist-songs event: the payload is a Vector of [Playlist, action]. The action is
            // parsed from its string form, so an Integer or a numeric String both work; an unknown
            // code is ignored.
            case 32:
                try {
                    LogHub.logDebug("VME", "PlaylistExpandableAdapter.eventNotify(): EVENT_REFRESH_PLAYLIST_SONGLIST");
                    Vector eventData = (Vector) data;
                    Playlist playlist = (Playlist) eventData.get(0);
                    int action = Integer.parseInt(eventData.get(1).toString());
                    if (action == 25) {
                        handleAddToPlaylist(playlist);
                    } else if (action == 28) {
                        playAllSongs(playlist);
                    } else if (action == 22) {
                        handleRateSongs(playlist);
                    } else if (action == 1234) {
                        waitForActivityAndInform(playlist);
                    }
                } catch (Exception e) {
                    LogHub.logDebug("VM", "PlaylistExpandableAdapter.eventNotify() Exception:" + e.toString());
                }
                break;
            // Thumbnail event: the payload is an Object[] of {Bitmap, Integer position, Integer
            // list id}; a null bitmap is skipped.
            case 81:
                try {
                    Object[] values = (Object[]) data;
                    Bitmap bitmap = (Bitmap) values[0];
                    int position = (Integer) values[1];
                    // Only thumbnails whose list id matches the fragment's playlist list are
                    // applied; others return 3 at once.
                    if (((Integer) values[2]).intValue() == fragment.getPlaylistListId()) {
                        if (bitmap != null) {
                            fragment.setThumbnail(bitmap, position);
                        }
                    } else {
                        return 3;
                    }
                } catch (Exception e) {
                    LogHub.logDebug("VM", e.toString());
                }
                break;
            default:
                break;
        }
        return 2;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside the list,
     * unlike getSongForView, which checks bounds.
     */
    public Playlist getPlaylist(int groupPosition) {
        return newPlaylists != null ? newPlaylists.elementAt(groupPosition) : null;
    }

    /**
     * Must be called when the adapter is discarded; it is the only way the adapter leaves the
     * event hub.
     */
    public void release() {
        unregisterListeners();
    }

    /**
     * Matches by playlist id rather than position, copies the loaded songs into the adapter's own
     * Playlist at the first match, and scrolls to that group. An id with no match changes nothing.
     */
    public void updatePlaylist(Playlist playlist) {
        for (int i = 0; i < newPlaylists.size(); i++) {
            Playlist current = newPlaylists.elementAt(i);
            if (current.getId() == playlist.getId()) {
                current.setSongs(playlist.getSongs());
                selectGroup(listView, i);
                break;
            }
        }
    }

    public void setPlaylists(PlaylistStore playlists) {
        copyPlaylistData(playlists);
    }

    /**
     * Asks Core's store to navigate with the given status: a true result shows the loading
     * indicator, false hides it together with the empty message. Without a store nothing happens.
     */
    public void updateStatus(int status) {
        PlaylistStore playlists = Core.getInstance().getDataListModel();
        if (playlists != null) {
            if (playlists.navigate(status)) {
                fragment.showLoading();
            } else {
                fragment.hideLoading();
                fragment.showEmptyMessage(false);
            }
        }
    }

    /**
     * Returns null instead of throwing when the songs are not loaded yet or the position is past
     * the end.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Playlist playlist = getPlaylist(groupPosition);
        if (playlist != null) {
            Vector songs = playlist.getSongs();
            if (songs != null && songs.size() > childPosition) {
                return (MediaItem) songs.get(childPosition);
            }
        }
        return null;
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds or recycles a song row. Because rows are reused, every visibility, colour, typeface,
     * tag and listener is set on each call rather than only when the row is inflated.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.playlist_expandable_child, null);
        }
        // Only the first song of each group carries the playlist-wide control strip.
        if (childPosition == 0) {
            convertView.findViewById(R.id.ll_playlist_controls).setVisibility(View.VISIBLE);
            bindPlaylistButtons(convertView, groupPosition);
        } else {
            convertView.findViewById(R.id.ll_playlist_controls).setVisibility(View.GONE);
        }
        MediaItem song = (MediaItem) getChild(groupPosition, childPosition);
        if (song != null) {
            CustomTextView songLength = (CustomTextView) convertView.findViewById(R.id.songLength);
            // The length text comes from the song's rating, formatted as minutes:seconds by
            // formatDuration.
            songLength.setText(formatDuration(song.getRating()));
            CustomTextView songName = (CustomTextView) convertView.findViewById(R.id.songName);
            songName.setText(song.getTitle());
            ImageView playStatus = (ImageView) convertView.findViewById(R.id.ivPlayStatus);
            // A song counts as playing only when both its stamped playlist id and its media id
            // match the fragment's current ids, so the same song in another playlist stays grey.
            if (song.getResumePosition() == fragment.getGroupId()
                    && song.getMediaId() == fragment.getChildId()) {
                songName.setTextColor(Color.WHITE);
                songLength.setTextColor(Color.WHITE);
                playStatus.setImageResource(R.drawable.playlist_pause);
                songName.setTypeface(null, Typeface.BOLD);
                songLength.setTypeface(null, Typeface.BOLD);
            } else {
                playStatus.setImageResource(R.drawable.playlist_play);
                songName.setTextColor(Color.GRAY);
                songLength.setTextColor(Color.GRAY);
                songName.setTypeface(null, Typeface.NORMAL);
                songLength.setTypeface(null, Typeface.NORMAL);
            }
        }
        ImageView callerTuneIcon = (ImageView) convertView.findViewById(R.id.ivCallerTune);
        // A sort order of 0 hides the caller tune icon; any other value shows it and binds its
        // tap.
        if (song.getSortOrder() == 0) {
            callerTuneIcon.setVisibility(View.INVISIBLE);
        } else {
            callerTuneIcon.setVisibility(View.VISIBLE);
            bindClickOnly(convertView, R.id.ivCallerTune, groupPosition, childPosition);
        }
        bindClickOnly(convertView, R.id.ivDownloadIcon, groupPosition, childPosition);
        bindClickOnly(convertView, R.id.ivPlayStatus, groupPosition, childPosition);
        bindClickAndLongClick(convertView, R.id.ll_songName, groupPosition, childPosition);
        bindClickOnly(convertView, R.id.ivMenu, groupPosition, childPosition);
        // The row's own tags and long click are set as well, so long presses that land outside the
        // name area reach onLongClick.
        convertView.setTag(R.id.TAG_KEY_GROUP, groupPosition);
        convertView.setTag(R.id.TAG_KEY_CHILD, childPosition);
        convertView.setOnLongClickListener(this);
        // Only the selected song row keeps its right side menu open
        if (selectedGroup == groupPosition && selectedChild == childPosition) {
            showRightSideMenu(convertView.findViewById(R.id.ivMenu), false);
        } else {
            hideRightSideMenu(convertView);
        }
        ImageView separator = (ImageView) convertView.findViewById(R.id.childSeparator);
        // The last child hides its separator so no line is drawn under the group's final song.
        if (isLastChild) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Reports how many songs a group shows. When its songs are missing it requests them with
     * action 1234 and reports 0; the row appears after onEvent applies the songs. When songs
     * exist, the loading dialog is closed.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        Playlist playlist = getPlaylist(groupPosition);
        if (playlist != null) {
            Vector songs = playlist.getSongs();
            if (songs != null) {
                LogHub.logDebug("VM", "PlaylistExpandableAdapter.getChildrenCount(): removeCancelableProgressBar()");
                fragment.hideLoadingDialog();
                return songs.size();
            }
            LogHub.logDebug("VM", "PlaylistExpandableAdapter.getChildrenCount(): Playlist songs requested:" + playlist.getId());
            // Called on every count query while the songs are absent, so the list may issue
            // several requests before the first answer arrives.
            playlist.getPlaylistSongs(1234);
        }
        LogHub.logDebug("VM", "PlaylistExpandableAdapter.getChildrenCount(): no playlist at index " + groupPosition
                + " is not available.");
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getPlaylist(groupPosition);
    }

    /**
     * A null list counts as zero groups.
     */
    @Override
    public int getGroupCount() {
        return newPlaylists != null ? newPlaylists.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds or recycles a playlist header row: background, name, highlight of the playing
     * playlist, expand icon, play-all button and thumbnail.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.playlist_expandable_row, null);
        }
        // Alternating backgrounds: group 0 dark, group 1 light, group 2 dark, and so on.
        if (groupPosition % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.playlist_bg_dark);
        } else {
            convertView.setBackgroundResource(R.drawable.playlist_bg_light);
        }
        CustomTextView albumName = (CustomTextView) convertView.findViewById(R.id.playlist_album_name);
        Playlist playlist = getPlaylist(groupPosition);
        albumName.setOnClickListener(this);
        albumName.setText(playlist.getName());
        albumName.setTag(groupPosition);
        // The playing playlist is picked out by comparing its id with fragment.getGroupId(), and
        // shown at 23dip in the playing colour instead of 18dip white.
        if (playlist.getId() == fragment.getGroupId()) {
            albumName.setTextColor(context.getResources().getColor(R.color.txt_playlist_playing));
            albumName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0F);
        } else {
            albumName.setTextColor(Color.WHITE);
            albumName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        }
        ImageView menuIcon = (ImageView) convertView.findViewById(R.id.iv_playlist_menu_icon);
        ImageView playAll = (ImageView) convertView.findViewById(R.id.album_detail_img_playAll);
        // The play-all button is shown only while the group is collapsed, since expanded groups
        // show the play button in their first song row.
        if (isExpanded) {
            menuIcon.setImageResource(R.drawable.icon_add_playlist_minus);
            playAll.setVisibility(View.GONE);
        } else {
            menuIcon.setImageResource(R.drawable.icon_add_playlist_plus);
            playAll.setVisibility(View.VISIBLE);
        }
        ImageView albumImage = (ImageView) convertView.findViewById(R.id.playlist_album_img);
        albumImage.setTag(groupPosition);
        albumImage.setOnLongClickListener(this);
        bindImageButton(convertView, R.id.album_detail_img_playAll, groupPosition);
        // The placeholder is shown until the thumbnail loads or if it fails.
        Drawable placeholder = context.getResources().getDrawable(R.drawable.thumbnail_blank_80x80);
        imageLoader.displayImage(playlist.getImageUrl(), albumImage, Core.getInstance().buildDisplayOptions(placeholder));
        return convertView;
    }

    /**
     * Positions are used as ids and change whenever the playlists are replaced.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Routes taps by widget id. The playlist cases read the plain group tag set by bindImageButton
     * or getGroupView; the song cases read the keyed group/child tags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.album_detail_img_playAll:
            case R.id.iv_play_plylist:
            case R.id.playlist_album_name: {
                // Play all: with songs present, each is stamped with the playlist id and played at
                // once; otherwise the songs are requested with action 28 and onEvent plays them on
                // arrival.
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        Vector songs = playlist.getSongs();
                        if (songs != null) {
                            for (int i = 0; i < songs.size(); i++) {
                                ((MediaItem) songs.get(i)).setResumePosition(playlist.getId());
                            }
                            ContextMenuController.getInstance().setContext(context);
                            ArrayList<MediaItem> songList = new ArrayList<>(songs);
                            if (songList != null) {
                                ContextMenuController.getInstance().playSongs2(songList, true);
                            }
                            // Leaves the switch so the request on the next line is only made when
                            // the songs were missing.
                            break;
                        }
                        playlist.getPlaylistSongs(28);
                    }
                }
                break;
            }
            // Favourite a whole playlist: with songs present they are added directly; otherwise
            // they are requested with action 22 and the loading dialog is shown.
            case R.id.iv_add_to_fav_plylist: {
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        Vector songs = playlist.getSongs();
                        boolean added;
                        if (songs != null) {
                            ArrayList<MediaItem> songList = new ArrayList<>(songs);
                            added = ContextMenuController.getInstance().addSongsToFavourites(songList);
                        } else {
                            playlist.getPlaylistSongs(22);
                            LogHub.logDebug("VME",
                                    "PlaylistExpandableAdapter.onClick(): iv_add_to_fav_plylist: showCancelableProgressBar()");
                            fragment.showLoadingDialog();
                            // A pending request counts as success, so the button is disabled at
                            // once rather than after the songs arrive.
                            added = true;
                        }
                        // Marking the playlist loaded keeps bindPlaylistButtons from rebinding the
                        // favourite button later.
                        if (added) {
                            view.setOnClickListener(null);
                            view.setEnabled(false);
                            playlist.setLoaded(true);
                        }
                    }
                }
                break;
            }
            case R.id.iv_facebook_plylist: {
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareOnFacebook(playlist, 113);
                    }
                }
                break;
            }
            // Without songs, the loading dialog is shown and songs are requested with action 25;
            // handleAddToPlaylist finishes the job.
            case R.id.iv_add_to_playlist_plylist: {
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        Vector songs = playlist.getSongs();
                        if (songs != null) {
                            addSongsToPlaylist(new ArrayList<MediaItem>(songs));
                            break;
                        }
                        LogHub.logDebug("VME",
                                "PlaylistExpandableAdapter.onClick(): iv_add_to_playlist_plylist: showCancelableProgressBar()");
                        fragment.showLoadingDialog();
                        playlist.getPlaylistSongs(25);
                    }
                }
                break;
            }
            case R.id.iv_shareSMS_plylist: {
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareBySms(playlist, 113);
                    }
                }
                break;
            }
            case R.id.iv_share_plylist: {
                int position = (Integer) view.getTag();
                if (newPlaylists != null) {
                    Playlist playlist = newPlaylists.elementAt(position);
                    if (playlist != null) {
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareViaIntent(playlist, 113);
                    }
                }
                break;
            }
            // Play taps on a song: when its media id is the fragment's current song, playback is
            // toggled instead of restarted. Only the media id is compared here, not the playlist.
            case R.id.ivPlayStatus:
            case R.id.ll_songName:
            case R.id.ivPlaySong: {
                MediaItem song = (MediaItem) getChild((Integer) view.getTag(R.id.TAG_KEY_GROUP),
                        (Integer) view.getTag(R.id.TAG_KEY_CHILD));
                MiniPlayerController playbackController = MiniPlayerController.getInstance();
                if (song.getMediaId() == fragment.getChildId()) {
                    playbackController.togglePlayback();
                } else {
                    playSongInPlaylist(view);
                }
                break;
            }
            case R.id.ivCallerTune:
                setCallerTune(view);
                break;
            case R.id.ivDownloadIcon:
                downloadSong(view);
                break;
            // Opens the tapped row's menu and triggers a redraw.
            case R.id.ivMenu:
                showRightSideMenu(view, true);
                break;
            // The menu icon sits two levels under the row, so getParent twice yields the row to
            // close; clearing the selection keeps recycled rows from reopening it.
            case R.id.ivMenuRightSong:
                hideRightSideMenu((View) view.getParent().getParent());
                selectedChild = -1;
                selectedGroup = -1;
                break;
            case R.id.ivAddToFavSong:
                addSongToFavourites(view);
                break;
            case R.id.ivFacebookSong:
                shareSongOnFacebook(view);
                break;
            case R.id.ivAddToPlaylistSong:
                addSongToPlaylist(view);
                break;
            case R.id.ivShareSMSSong:
                shareSongBySms(view);
                break;
            case R.id.ivShareSong:
                shareSong(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * Before a group opens, the loading dialog is shown unless showRightSideMenu has just set
     * dataLoaded, in which case the flag is consumed and cleared. The group is then scrolled into
     * view.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        if (!fragment.dataLoaded) {
            LogHub.logDebug("VME", "PlaylistExpandableAdapter.onGroupExpanded((): showCancelableProgressBar()");
            fragment.showLoadingDialog();
        } else {
            fragment.dataLoaded = false;
        }
        super.onGroupExpanded(groupPosition);
        selectGroup(listView, groupPosition);
    }

    /**
     * Long press on any list row: the flat position is converted to a packed position and its
     * group index is used to look up the playlist in Core's store, not in the adapter's copy, so
     * both must list playlists in the same order.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        int group = ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(position));
        Playlist playlist = Core.getInstance().getDataListModel().getPlaylist(group);
        if (playlist != null) {
            new PlaylistLongPressController(fragment.getActivity(), playlist);
        }
        return true;
    }

    /**
     * Playlist header widgets open the playlist long-press controller, again looking up the
     * playlist in Core's store by the plain group tag; the song name opens the song dialog using
     * the keyed tags.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.album_detail_img_playAll:
            case R.id.playlist_album_img:
            case R.id.playlist_album_name: {
                int position = (Integer) view.getTag();
                Playlist playlist = Core.getInstance().getDataListModel().getPlaylist(position);
                if (playlist != null) {
                    new PlaylistLongPressController(fragment.getActivity(), playlist);
                }
                break;
            }
            case R.id.ll_songName: {
                MediaItem song = getSongForView(view);
                if (song != null) {
                    new SongLongPressController(fragment.getActivity(), song).showDialog();
                }
                break;
            }
            default:
                break;
        }
        // Always reports the long press as handled, so no normal click follows it, even for
        // widgets the switch does not know.
        return true;
    }
}
