/*
 * Backs the track list of an album detail screen. The constructor subscribes to event notifier 10
 * and starts an AlbumTracksTask, which queries the album's tracks on a background thread and then
 * stores them in songs and refreshes the list. getView binds each row to a Track and tags its
 * views with the row position. onClick reads that tag from the clicked view's parent to find the
 * track, then sends album-wide and per-track actions to ContextMenuController, DownloadController
 * or AddToPlaylistController. onEvent updates the album artwork from events 82 and 81, and release
 * unsubscribes and drops the activity.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Album;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.GetAlbumArtsRequest;
import com.ixtania.vme.request.UserSession;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEMyAlbumDetailActivity;
import com.ixtania.vme.gui.utils.RatingsCache;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class AlbumDetailAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener {
    /**
     * Position of the row whose right-side menu is open, or -1 when none is open. getView compares
     * it with each row's position to choose which layout to show, and the iv_menu_icon click
     * toggles it.
     */
    private int menuPosition = -1;
    /**
     * Null until AlbumTracksTask finishes, so until then getCount returns 0 and getView binds no
     * track. It is package-private because the task assigns it directly.
     */
    ArrayList<InventoryItem> songs;
    /**
     * Package-private so AlbumTracksTask can call setupListView and enableButtons on it; release
     * sets it to null.
     */
    VMEMyAlbumDetailActivity activity;
    /**
     * Queried by track id to decide whether a row's favourite view is enabled, and reloaded after
     * a single track is added to favourites.
     */
    private RatingsCache favouriteHelper = new RatingsCache();
    private Album album;

    /**
     * songs is still null here, so getTracks always starts the background query and the
     * constructor returns before any track is loaded.
     */
    public AlbumDetailAdapter(VMEMyAlbumDetailActivity activity, Album album) {
        this.activity = activity;
        this.album = album;
        registerEvents();
        getTracks();
    }

    /**
     * Casts each item to Track, keeping order; an item that is not a Track throws
     * ClassCastException, and an empty input gives an empty list.
     */
    private ArrayList<Track> toAlbumTracks(ArrayList<InventoryItem> tracks) {
        ArrayList<Track> result = new ArrayList<Track>();
        for (int i = 0; i < tracks.size(); i++) {
            result.add((Track) tracks.get(i));
        }
        return result;
    }

    /**
     * A rated track gets a disabled favourite view and an unrated one an enabled view; the same
     * answer is written back to the track through setRated.
     */
    private void updateFavouriteState(ImageView favView, Track track) {
        boolean trackIsFavourite = favouriteHelper.hasRating(track.getId());
        // disable and enable the fav flag in ImageView
        if (trackIsFavourite) {
            favView.setEnabled(false);
        } else {
            favView.setEnabled(true);
        }
        track.setRated(trackIsFavourite);
    }

    /**
     * Runs on the AlbumTracksTask background thread and filters records by album, e.g. album id 42
     * gives the filter "album_id=42". If the query throws, the stack trace is printed and the
     * empty list created first is returned.
     */
    final ArrayList<InventoryItem> queryTracks() {
        ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
        try {
            tracks = GlobalApplicationData.getSettings().queryRecords(new Track(), "album_id=" + album.getId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }

    private void registerEvents() {
        // Paired with removeListener in release; until release runs, this adapter stays registered
        // with notifier 10.
        EventHub.getInstance().getNotifier(10).addListener(this, 500);
    }

    /**
     * Returns 2 after normal handling, and 3 from case 81 when the bitmap's album is 0 or is not
     * the album on screen.
     */
    @Override
    public int onEvent(int eventID, Object object) {
        Object messageBody = object;
        Vector<UserSession> tokens;
        switch (eventID) {
        // thumbnail URLs received
        case 82:
            // Expected message: element 0 an error code as a string, element 1 a session string,
            // element 2 a Vector of UserSession. Only error "0" with at least three elements is
            // processed. Any cast or parse failure is logged and ignored.
            if (object != null) {
                try {
                    Vector msg = (Vector) messageBody;
                    int error = Integer.parseInt((String) msg.get(0));
                    if (error == 0 && msg.size() > 2) {
                        String session = (String) msg.get(1);
                        tokens = (Vector<UserSession>) msg.get(2);

                        for (int i = 0; i < tokens.size(); i++) {
                            UserSession us = (UserSession) tokens.get(i);
                            String token = us.getToken();
                            // The timestamp becomes a string so it can be compared with the
                            // album's third-party id; e.g. timestamp 12345 matches id "12345". A
                            // match stores the token in the album's extra and asks the activity to
                            // load the image.
                            String thumbId = ((us.getTimestamp()) + "");
                            if (album.getThirdPartyId().equals(thumbId)) {
                                album.setExtra(token);
                                activity.loadAlbumImage(token);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHub.logDebug("VM", "VMEMyAlbumDetailController.eventNotify():" + "EVENT_THUMBNAIL_URLS_RECEIVED:" + e.toString());
                }
            }
            break;
        // album image loaded
        case 81:
            // params holds the bitmap at index 0 and the album id of the currently playing song at
            // index 2. The image is shown only when that id is non-zero and equals the album the
            // activity is displaying. A null bitmap is skipped, and cast failures are printed.
            try {
                Object[] params = (Object[]) object;
                Bitmap image = (Bitmap) params[0];
                int pos = (Integer) params[1];
                int currentPlayingSongAlbumId = (Integer) params[2];
                int visibleAlbumId = activity.getMyAlbumDetailId();
                if (currentPlayingSongAlbumId == 0)
                    return 3;
                if (currentPlayingSongAlbumId != visibleAlbumId)
                    return 3;
                if (image != null) {
                    activity.setImageBitmap(image, 0);
                }
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
            break;

        default:
            break;
        }
        return 2;
    }

    /**
     * Starts a load only while songs is null and returns the current value, which stays null until
     * the task completes. Each call made before completion starts another task.
     */
    public ArrayList<InventoryItem> getTracks() {
        if (songs == null)
            new AlbumTracksTask(AlbumDetailAdapter.this).execute(new Void[0]);
        return songs;
    }

    /**
     * Afterwards activity and favouriteHelper are null; getView, the task's completion and several
     * click cases dereference them.
     */
    public void release() {
        EventHub.getInstance().getNotifier(10).removeListener(this);
        activity = null;
        favouriteHelper = null;
    }

    /**
     * The album's third-party id must parse as a long, or NumberFormatException is thrown. The
     * request covers this one album and asks for Core's grid image size.
     */
    public void requestAlbumInfo() {
        long[] albums = new long[1];
        albums[0] = (Long.parseLong(album.getThirdPartyId()));
        GetAlbumArtsRequest gaar = new GetAlbumArtsRequest(albums, Core.getInstance().getGridImageSize());
        gaar.send();
    }

    @Override
    public int getCount() {
        if (songs != null)
            return songs.size();
        else
            return 0;
    }

    /**
     * Returns the position itself, not the track; code that needs the track reads songs by index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows keep their previous content and layout state, so every field below is set
        // again, and the menu layout is restored in the else branch.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (ViewGroup) vi.inflate(R.layout.double_text_two_image, null);
        }

        Track track = null;
        // While songs is non-null, getCount returned its size, so position is within range.
        if (songs != null)
            track = (Track) songs.get(position);

        if (track != null) {
            ImageView albumImage = (ImageView) convertView.findViewById(R.id.iv_song_image);
            ImageView menuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            LinearLayout songMetaData = (LinearLayout) convertView.findViewById(R.id.ll_song_metadata);
            TextView albumName = (TextView) convertView.findViewById(R.id.tv_song_name);
            TextView trackCount = (TextView) convertView.findViewById(R.id.tv_song_details);
            ImageView downloadSong = (ImageView) convertView.findViewById(R.id.iv_download);
            ImageView addToNP = (ImageView) convertView.findViewById(R.id.iv_add_to_np);
            ImageView addtoFav = (ImageView) convertView.findViewById(R.id.iv_add_to_fav);
            ImageView playNow = (ImageView) convertView.findViewById(R.id.iv_playNow);
            ImageView addToQueue = (ImageView) convertView.findViewById(R.id.iv_addToQueue);
            ImageView share = (ImageView) convertView.findViewById(R.id.iv_share);
            ImageButton fb = (ImageButton) convertView.findViewById(R.id.iv_facebook);
            ImageButton twitter = (ImageButton) convertView.findViewById(R.id.iv_twitter);
            ImageButton sms = (ImageButton) convertView.findViewById(R.id.iv_shareSMS);
            ImageButton callerTune = (ImageButton) convertView.findViewById(R.id.iv_callerTune);

            // Shows the track name and artist; the row's song image is always hidden on this
            // screen.
            albumName.setText(track.getName());
            trackCount.setText(track.getArtistName());
            albumImage.setVisibility(View.GONE);

            updateFavouriteState(addtoFav, track);

            downloadSong.setOnClickListener(this);
            addToNP.setOnClickListener(this);
            addtoFav.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            playNow.setOnClickListener(this);
            addToQueue.setOnClickListener(this);
            share.setOnClickListener(this);
            fb.setOnClickListener(this);
            twitter.setOnClickListener(this);
            sms.setOnClickListener(this);
            callerTune.setOnClickListener(this);

            RelativeLayout leftLayout = (RelativeLayout) convertView.findViewById(R.id.leftside_content);
            RelativeLayout rightLayout = (RelativeLayout) convertView.findViewById(R.id.rightside_content);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The row with the open menu shows its right content and pins the menu icon left. Any
            // other row only changes when its recycled view still shows a menu. Example:
            // menuPosition 2 and row 5 reusing row 2's view finds leftLayout GONE, so it shows
            // leftLayout again and moves the icon right.
            if (menuPosition == position) {
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);

                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                menuIcon.setLayoutParams(params);
            } else {
                if (leftLayout.getVisibility() == View.GONE) {
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);

                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    menuIcon.setLayoutParams(params);
                }
            }

            // onClick reads the tag of the clicked view's parent, so each container that directly
            // holds a button must carry the row position.
            songMetaData.setTag(position);
            leftLayout.setTag(position);
            rightLayout.setTag(position);
            convertView.findViewById(R.id.rl_inside_horizontalScroll).setTag(position);

        }
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 when the parent has no Integer tag, because the exception is swallowed. A button
        // outside a tagged row therefore resolves to track 0 when songs is not empty.
        int index = 0;
        try {
            View parent = (View) v.getParent();
            index = (Integer) parent.getTag();
        } catch (Exception e) {
            // do nothing
        }

        int id = v.getId();
        Track track = null;

        // track stays null when songs is null or empty, or when index is past its end; the
        // album-level cases below do not use it.
        if (songs != null && songs.size() > 0 && songs.size() > index)
            track = (Track) songs.get(index);
        switch (id) {
        // Both play-all buttons play the whole album with true, while add-to-queue passes false.
        // An empty or unloaded album shows a toast here, but add-to-queue shows nothing.
        case R.id.btn_albumdetail_play:
        case R.id.album_detail_img_playAll:
            if (songs != null && songs.size() > 0) {
                ContextMenuController.getInstance().setContext(activity);
                ArrayList<Track> albumTracks = toAlbumTracks(songs);
                ContextMenuController.getInstance().playMySongs2(albumTracks, true);
            } else {
                ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
            }
            break;
        case R.id.btn_albumdetail_addtoqueue:
            if (songs != null) {
                ContextMenuController.getInstance().setContext(activity);
                ArrayList<Track> albumTracks = toAlbumTracks(songs);
                ContextMenuController.getInstance().playMySongs2(albumTracks, false);
            }
            break;
        // Opens the playlist chooser only while activity is set, logging how many tracks are
        // passed.
        case R.id.btn_albumdetail_addtoplaylist:
            if (songs != null && songs.size() > 0) {
                ArrayList<Track> albumTracks = toAlbumTracks(songs);
                if (albumTracks != null && albumTracks.size() > 0 && activity != null) {
                    LogHub.logInfo("AddToPlaylist", "VMEMyAlbumDetailController.onClick() track list size = " + albumTracks.size());
                    AddToPlaylistController act = new AddToPlaylistController(activity);
                    act.addTracksToPlaylists(albumTracks);
                }
            } else {
                ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
            }
            break;
        // Album shares pass the album with 118, and the per-track shares below pass the track with
        // 111.
        case R.id.btn_albumdetail_share:
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().shareViaIntent(album, 118);
            break;
        case R.id.btn_albumdetail_sms:
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().shareBySms(album, 118);
            break;
        case R.id.btn_albumdetail_twitter:
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().shareOnTwitter(album, 118);
            break;
        // After adding the whole album, the activity's favourite button is disabled.
        case R.id.btn_albumdetail_addtofavourite:
            if (songs != null && songs.size() > 0) {
                ArrayList<Track> albumTracks = toAlbumTracks(songs);
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().addMySongsToFavourites(albumTracks);
                activity.disableFavoriteButton();
            } else {
                ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
            }
            break;
        case R.id.btn_albumdetail_facebook:
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().shareOnFacebook(album, 118);
            break;
        // If another row's menu is open, the activity slides it first, then this row's state
        // flips. Example: menu open at 3 and row 5 clicked calls slideMenuAt(3) and sets
        // menuPosition to 5; clicking row 5 again sets it back to -1.
        case R.id.iv_menu_icon:
            if (menuPosition != index && menuPosition != -1) {
                activity.slideMenuAt(menuPosition);
            }
            if (menuPosition == index) {
                menuPosition = -1;
            } else {
                menuPosition = index;
            }
            activity.slideContextMenu((View) v.getParent());
            break;

        // Queues the download only when the activity is set and DownloadController returns an
        // instance.
        case R.id.iv_download:
            if (activity != null && track != null) {
                DownloadController controller = DownloadController.getInstance(activity);
                if (controller != null)
                    controller.queueMySong(track);
            }
            break;

        case R.id.iv_playNow:
            ArrayList<Track> myTracks = new ArrayList<Track>();
            myTracks.add(track);
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().playMySongs2(myTracks, true);
            break;

        case R.id.iv_addToQueue:
            ArrayList<Track> myTracks2 = new ArrayList<Track>();
            myTracks2.add(track);
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().enqueueMySongs(myTracks2);
            break;

        // Reloading the cache lets rows bound afterwards see the new rating and disable their
        // favourite view.
        case R.id.iv_add_to_fav:
            ArrayList<Track> myTracks3 = new ArrayList<Track>();
            myTracks3.add(track);
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().addMySongsToFavourites(myTracks3);
            favouriteHelper.reload();
            break;

        case R.id.iv_facebook:
            if (track != null) {
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareOnFacebook(track, 111);
            }
            break;

        // A null or empty third-party id gives song id 0; a non-numeric id throws
        // NumberFormatException.
        case R.id.iv_callerTune:
            if (track != null) {
                long songID = 0;
                String trackID = track.getThirdPartyId();
                if (trackID != null && !trackID.equals("")) {
                    songID = Long.parseLong(trackID);
                }
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().setCallerTune2(track.getName(), track.getLocalPath(), songID);
            }
            break;

        case R.id.iv_add_to_np:
            if (track != null && activity != null) {
                LogHub.logInfo("AddToPlaylist", "VMEMyAlbumDetailController.onClick() my album track id = " + track.getId());
                AddToPlaylistController act = new AddToPlaylistController(activity);
                act.addTrackToPlaylist(track);
            }
            break;

        case R.id.iv_shareSMS:
            if (track != null) {
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareBySms(track, 111);
            }
            break;

        case R.id.iv_share:
            if (track != null) {
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareViaIntent(track, 111);
            }
            break;

        case R.id.iv_twitter:
            if (track != null) {
                ContextMenuController.getInstance().setContext(activity);
                ContextMenuController.getInstance().shareOnTwitter(track, 111);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Tapping a row enqueues that single track rather than playing it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs != null) {
            Track track = (Track) songs.get(position);
            ArrayList<Track> myTracks = new ArrayList<Track>();
            myTracks.add(track);
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().enqueueMySongs(myTracks);
        }
    }

    /**
     * Returning true consumes the long press, so the item click does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs != null) {
            Track track = (Track) songs.get(position);
            if (track != null) {
                SongLongPressController ctrl = new SongLongPressController(activity, track);
                ctrl.showDialog();
            }
        }
        return true;
    }
}
