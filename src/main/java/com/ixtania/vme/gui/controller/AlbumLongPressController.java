/*
 * Shows a long-press menu for one album, either a web album (sourceType 1) or a local database
 * album (sourceType 2), and carries out the chosen action. Each constructor registers for events
 * on notifier 5, stores its album and calls showMenu, which builds a CustomDialogBox from the
 * album name and a flag. A web album's actions need its song list: the constructor tries
 * loadVideosPaged, and if that gives nothing, onEvent fills songs when event 53 brings this album
 * back and enables the buttons. onClick sends each menu row and icon to ContextMenuController or
 * AddToPlaylistController, or to AlbumTracksTask2 for local albums, and closing the dialog in any
 * way unregisters the listener.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class handles long press on album
 * 
 */
public class AlbumLongPressController
        implements View.OnClickListener,
        EventListener {

    /** album holds album Object */
    private Album album = null;
    /** localAlbum holds local album object */
    private com.elveto.playanywhere.data.model.Album localAlbum = null;
    /** songs holds selected album's song list */
    private Vector<MediaItem> songs = null;
    /** dialog object */
    CustomDialogBox dialog = null;
    /** menuView object */
    ErrorDialog menuView = null;
    /**
     * Stays -1 until Play Now on a web album finds a running NowPlayingService; it then holds that
     * service's playlist size at the moment of the click.
     */
    int queueIndex = -1;
    /**
     * Only local albums set this, to a label naming the chosen action, just before
     * AlbumTracksTask2 is started with this controller; it is null until then.
     */
    String pendingAction = null;
    /**
     * Cast to Activity in showMenu and onEvent, so it must be an Activity for the dialog check and
     * the UI-thread step to work.
     */
    Context context;
    /** sourceType holds album type, it can be local (2) or web (1) */
    private int sourceType;
    /**
     * Chooses the value passed to CustomDialogBox: 24 when true, 16 when false.
     */
    private boolean largeLayout;

    /**
     * Constructor for album long press for local
     * 
     * @param context
     *             Context
     * @param localAlbum
     *             local album
     * @param largeLayout
     *             boolean value to set layout
     */
    @SuppressWarnings("unchecked")
    public AlbumLongPressController(Context context,
            com.elveto.playanywhere.data.model.Album localAlbum, boolean largeLayout) {
        // Registered before showMenu, so the listener is in place while the dialog is built; for a
        // local album this.album stays null, so event 53 never matches and the listener stays
        // until the menu closes.
        registerEvents();
        this.context = context;
        this.localAlbum = localAlbum;
        // Fixed at 2 here; showMenu and onClick read it together with localAlbum to choose the
        // local branch.
        this.sourceType = 2;
        this.largeLayout = largeLayout;
        // For a local album showMenu enables the buttons at once, since local actions fetch their
        // tracks only after a click.
        this.showMenu();

    }

    /**
     * Constructor for album long press for webservice
     * 
     * @param context
     *             Context
     * @param album
     *             album
     * @param largeLayout
     *             boolean value to set layout
     */
    @SuppressWarnings("unchecked")
    public AlbumLongPressController(Context context, Album album, boolean largeLayout) {
        // Registered first so that onEvent can still deliver this album's songs if the direct load
        // below returns null.
        registerEvents();
        this.context = context;
        this.album = album;
        this.sourceType = 1;
        this.largeLayout = largeLayout;
        // The dialog is shown before songs are loaded, and its buttons stay disabled here because
        // showMenu enables them only for local albums.
        this.showMenu();
        // A non-null result enables the buttons straight away; a null one leaves them disabled and
        // waits for event 53 in onEvent to supply the list.
        songs = (Vector) this.album.loadVideosPaged(1234, false);
        if (songs != null && dialog != null) {
            dialog.setButtonsEnabled(true);
        }

    }

    /**
     * @param tracks
     *             ArrayList<InventoryItem>
     * @return ArrayList<Track> local tracks
     */
    final ArrayList<Track> convertSongs(ArrayList<InventoryItem> tracks) {
        // Casts each InventoryItem to Track in order; an element of another type throws
        // ClassCastException, so no partial list is returned.
        ArrayList<Track> converted = new ArrayList<Track>();
        for (int i = 0; i < tracks.size(); i++) {
            converted.add((Track) tracks.get(i));
        }
        return converted;
    }

    /**
     * Register required listeners.
     */

    private void registerEvents() {
        // The listener stays registered until closeMenu runs unregisterEvents, through the
        // dialog's dismiss listener, dismissMenu or a matching event 53.
        EventHub.getInstance().getNotifier(5).addListener(this, 1000);

    }

    /**
     * this method will load album's songs list from database
     * 
     * @return ArrayList<InventoryItem>
     */
    final ArrayList<InventoryItem> loadAlbumSongs() {
        // Starts as an empty list, so an exception in the query returns an empty list rather than
        // null; the query selects rows whose album_id equals localAlbum's id, so localAlbum must
        // be set.
        ArrayList<InventoryItem> songs = new ArrayList<InventoryItem>();
        try {
            songs = GlobalApplicationData.getSettings().queryRecords(new Track(),
                    "album_id=" + localAlbum.getId(), null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * Unregisters all currently registered event listeners.
     */
    private void unregisterEvents() {
        EventHub.getInstance().getNotifier(5).removeListener(this);
    }

    /**
     * Callback executed by the EventHub once an event has been received.
     * 
     * @param what
     *             the unique event identifier given to the event once been registered
     *             for receiving.
     * @param data
     *             the object containing the data relevant for this event (can be
     *             null).
     * @return int The event request processing result.
     * @see EventListener#onEvent(int, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public int onEvent(int what, Object data) {
        // Only the songs of this controller's album end in closeMenu. Other events leave the
        // controller listening.
        switch (what) {
        /* album's songs returned */
            case 53:
                // The event data holds the album and a task id; only the
                // album shown by this controller is used.
                LogHub.logInfo("AlbumLongpressController",
                        "eventNotify() EVENT_ALBUMSONGS_RECEIVED received");
                // data is read as a Vector with the Album at index 0 and a value at index 1 whose
                // toString must parse as an int, or parseInt throws NumberFormatException.
                if (data != null) {
                    Vector v = (Vector) data;
                    Album album = (Album) v.get(0);
                    int taskId =
                            Integer.parseInt(v.get(1).toString());
                    if (album != null) {
                        // Albums are matched by getAlbumId, not by reference, so a different Album
                        // object with the same id still counts as this controller's album.
                        if (this.album != null
                                && album.getAlbumId() == this.album.getAlbumId()) {
                            songs = album.getVideoList();
                            if (songs != null) {
                                // Stores the list on this controller's own Album as well, so later
                                // reads of this.album see the loaded songs.
                                this.album.setVideoList(songs);
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The button state changes through runOnUiThread, so it
                                        // happens on the UI thread whatever thread delivered the
                                        // event; dismissMenu may have set dialog to null before
                                        // this runs, hence the check.
                                        if (dialog != null) {
                                            dialog.setButtonsEnabled(true);
                                        }
                                    }
                                });
                                // Unregisters events.
                                this.closeMenu();
                            }

                        }

                    }
                }
                break;

            default:
                break;
        }
        // Every event gets 2 back, whether it matched this album or not.
        return 2;
    }

    /**
     * Shows the album long press menu.
     */
    public void showMenu() {
        /* album's menu toolbar */
        Object[] items = null;

        // Needs both the album and the matching sourceType; otherwise items stays null, no dialog
        // is built and the dialog field is left as it was.
        if (album != null && sourceType == 1) {
            // The second entry is the album's loaded flag, which the favourites action sets to
            // true after a successful add.
            items = new Object[] {
                    album.getAlbumName(), album.isLoaded()
            };
        }
        if (localAlbum != null && sourceType == 2) {
            // Local albums always pass false as the flag.
            items = new Object[] {
                    localAlbum.getName(), false
            };
        }
        if (items != null) {
            // However the menu closes, by a choice, its close icon or back, events are unregistered.
            DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface di) {
                    closeMenu();
                }
            };
            if (largeLayout) {
                dialog = new CustomDialogBox(context, items,
                        24, this, onDismiss);
            } else {
                dialog = new CustomDialogBox(context, items,
                        16, this, onDismiss);
            }
            // The dialog is shown only while the Activity is not finishing, but it is still
            // assigned to the field when it is not shown.
            if (dialog != null && context != null && !((Activity)context).isFinishing()) {
                dialog.show();
            }
        }
        // Only local albums get enabled buttons here; web albums wait for their song list in the
        // constructor or in onEvent.
        if (localAlbum != null && dialog != null) {
            dialog.setButtonsEnabled(true);
        }

    }

    /**
     * Dismisses the menu dialog.
     */
    public void dismissMenu() {
        // Setting dialog to null makes a repeated call do nothing more, as happens in the
        // favourites branch, which calls this twice in one click.
        if (dialog != null) {
            dialog.cancelDialog();
            dialog = null;
            this.closeMenu();
        }
    }

    /**
     * Removes registered event listeners for data events.
     */
    public void closeMenu() {
        // Both dismissMenu and the dialog's dismiss listener can reach this, so it can run more
        // than once for one menu.
        this.unregisterEvents();

    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        // Each action has a row id and an icon id that share one case. Local albums hand the work
        // to AlbumTracksTask2, with pendingAction naming the action, while web albums act on songs
        // directly and do nothing while songs is still null.
        switch (view.getId()) {

            case R.id.rl_context_menu_play_now:
            case R.id.img_context_menu_play:

                if (sourceType == 1) {
                    NowPlayingService nowPlayingService =
                            NowPlayingConnection.getInstance(context).getNowPlayingService();
                    if (nowPlayingService != null) {
                        // Read before playSongs2 is called, so it holds the queue size as it was
                        // before this album was added.
                        queueIndex = nowPlayingService.getPlaylistSize();
                    }

                    if (album != null) {
                        if (songs != null) {
                            // The Vector is copied into a new ArrayList because the
                            // ContextMenuController calls here take ArrayList<MediaItem>.
                            ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(songs);
                            // setContext is called before each ContextMenuController action, so
                            // the shared instance acts for this menu's context.
                            ContextMenuController.getInstance().setContext(context);
                            ContextMenuController.getInstance().playSongs2(arrayList, true);
                        }
                    }
                } else if (sourceType == 2) {
                    pendingAction = "MENU PLAY NOW";
                    new AlbumTracksTask2(this).execute();
                }

                // Both source types dismiss the menu after the action, which also unregisters
                // events.
                dismissMenu();
                break;

            case R.id.rl_context_menu_add_to_queue:
            case R.id.img_context_menu_add_to_queue:

                if (sourceType == 1) {
                    if (album != null) {
                        if (songs != null) {
                            ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(songs);
                            ContextMenuController.getInstance().setContext(context);
                            ContextMenuController.getInstance().enqueueSongs(arrayList);
                        }
                    }
                } else if (sourceType == 2) {
                    pendingAction = "MENU ADD TO QUEUE";
                    new AlbumTracksTask2(this).execute();
                }

                dismissMenu();
                break;

            case R.id.rl_context_menu_add_to_favourites:
            case R.id.img_context_menu_add_to_favourites:

                if (sourceType == 1) {
                    if (album != null) {
                        if (songs != null) {
                            // Closed before adding; the later dismissMenu below then finds dialog
                            // null and does nothing.
                            dismissMenu();
                            ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(songs);
                            ContextMenuController.getInstance().setContext(context);
                            if (ContextMenuController.getInstance().addSongsToFavourites(arrayList)) {
                                // Only a successful add marks the album as loaded, and that is the
                                // flag showMenu passes the next time the menu opens.
                                album.setLoaded(true);
                            }
                        }
                    }
                } else if (sourceType == 2) {
                    pendingAction = "MENU ADD TO favourites";
                    new AlbumTracksTask2(this).execute();
                }

                dismissMenu();
                break;

            case R.id.rl_context_menu_add_to_playlist:
            case R.id.img_context_menu_add_to_playlist:
                // Here the menu closes before the action, unlike Play Now and Add to Queue.
                dismissMenu();
                if (sourceType == 1) {
                    if (null != album) {
                        if (null != songs) {
                            ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(songs);
                            LogHub.logInfo("AddToPlaylist",
                                    "AlbumLongPressController.onClick() album song list size = "
                                            + arrayList.size());
                            // An empty list or a null context skips the playlist dialog.
                            if (arrayList.size() > 0 && null != context) {
                                new AddToPlaylistController(context).addSongListToPlaylist(arrayList);
                            }
                        }
                    }
                } else if (sourceType == 2) {
                    pendingAction = "MENU ADD TO PLAYLIST";
                    new AlbumTracksTask2(this).execute();
                }

                break;
            case R.id.rl_context_menu_facebook:
            case R.id.img_context_menu_facebook:
                if (sourceType == 1) {
                    if (null != album) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        // Share actions close the menu only when an album of the matching source
                        // type exists; otherwise the menu stays open.
                        ContextMenuController.getInstance().shareOnFacebook(album, 112);
                    }
                } else if (sourceType == 2) {
                    if (null != localAlbum) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareOnFacebook(localAlbum, 118);
                    }
                }
                break;
            case R.id.rl_context_menu_twitter:
            case R.id.img_context_menu_twitter:
                if (sourceType == 1) {
                    if (null != album) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareOnTwitter(album, 112);

                    }
                } else if (sourceType == 2) {
                    if (null != localAlbum) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareOnTwitter(localAlbum, 118);
                    }
                }
                break;
            case R.id.rl_context_menu_shareSMS:
            case R.id.img_context_menu_shareSMS:
                if (sourceType == 1) {
                    if (null != album) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareBySms(album, 112);

                    }
                } else if (sourceType == 2) {
                    if (null != localAlbum) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareBySms(localAlbum, 118);
                    }
                }
                break;
            case R.id.rl_context_menu_share:
            case R.id.img_context_menu_share:
                if (sourceType == 1) {
                    if (null != album) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareViaIntent(album, 112);

                    }
                } else if (sourceType == 2) {
                    if (null != localAlbum) {
                        dismissMenu();
                        ContextMenuController.getInstance().setContext(context);
                        ContextMenuController.getInstance().shareViaIntent(localAlbum, 118);
                    }
                }
                break;
            default:
                break;
        }
    }
}
