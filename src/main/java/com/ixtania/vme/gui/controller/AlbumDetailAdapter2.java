/*
 * Backs an album detail list in which each row shows one song of the album and the first row also
 * shows the album header with its artwork. The constructor picks the Album from one of several
 * Core sources according to type and subscribes to EventHub notifiers. onEvent takes in loaded
 * albums, song lists and bitmaps, and hands list changes to the UI thread before calling
 * notifyDataSetChanged. getView binds every button in a row back to this adapter and stores the
 * row position in tags, and onClick, onLongClick and onItemClick read those tags to find the song.
 * The shared state is the songs list, the album, the expanded row index and the download flag, and
 * unregisterObservers detaches the listeners and drops the fragment reference.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.download.ThumbnailLoader;
import com.ixtania.vme.gui.VMEAlbumDetailFragment;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class AlbumDetailAdapter2 extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, EventListener {

    /**
     * Null until an album load delivers songs through event 53 or refreshSongs; getCount reports 0
     * while it is null.
     */
    private ArrayList<MediaItem> songs;
    /**
     * Chosen in the constructor by type; it stays null when the chosen source has nothing, and
     * event 52 can replace it with a copy that carries a thumbnail.
     */
    private Album album;
    /**
     * Used only by the constructor, as the lookup key for types 13 and 14.
     */
    private int albumId;
    private int type;
    /**
     * Index of the row whose right-side menu is open, or -1 when none is; the menu icon toggles
     * it, and getView and onItemClick read it.
     */
    private int expandedPosition = -1;

    /**
     * progressBar and shadowView hold the views of whichever row getView bound last, since each
     * call overwrites them.
     */
    private ProgressBar progressBar;
    private ImageView shadowView;

    VMEAlbumDetailFragment fragment;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set true by either download click and reset nowhere in this class; once it is true, getView
     * shows the progress bar instead of the download-all shadow while the download queue is
     * non-empty.
     */
    private boolean downloadStarted = false;

    /**
     * Types 11, 12 and 16 take Core's current item model, 13 looks albumId up in the search query
     * model, 14 passes albumId to getItem on the search results, and 15 takes the album held by
     * the notification controller. Any other type leaves album null. Observers are registered
     * last, after album is set.
     */
    public AlbumDetailAdapter2(VMEAlbumDetailFragment fragment, int albumId, int type) {
        this.fragment = fragment;

        this.albumId = albumId;
        this.type = type;

        if (type == 12 || type == 11 || type == 16) {
            this.album = Core.getInstance().getCurrentItemModel();
        } else if (type == 13) {
            this.album = Core.getInstance().getSearchQueryModel().getAlbum(albumId);
        } else if (type == 14) {
            ArtistAlbums albums = Core.getInstance().getSearchResults();
            if (albums != null) {
                this.album = (Album) albums.getItem(albumId);
            }
        } else if (type == 15) {
            Album notAlbum = NotificationHandlingController.getInstance((Context) null).getAlbum();
            if (notAlbum != null)
                this.album = notAlbum;
        }
        registerObservers();
    }//End of constructor...

    /**
     * Integer percentage of downloaded items; the division truncates, so 3 of 8 gives 300 / 8 =
     * 37, and 0 downloaded returns 0 without dividing.
     */
    private int calculatePercent(int totalItems, int downloadedItemSize) {
        int percent = 0;
        LogHub.logInfo("calculateinPercentage", "maxCount ->" + totalItems + "downloadCount ->" + downloadedItemSize);
        if (downloadedItemSize > 0) {
            percent = (downloadedItemSize * 100) / totalItems;
        }
        return percent;
    }

    // Formats the value as "m:ss", padding a single digit after the separator with a trailing zero
    private String formatDecimal(double _time) {
        // Works on Java's decimal text of the double: 3.5 gives "3.5", then "3:5"; the part from
        // the colon on is ":5", of length 2, so a zero is appended to make "3:50", while 3.25
        // stays "3:25".
        String temp = String.valueOf(_time).replace(".", ":");
        if (temp.substring(temp.indexOf(":")).length() == 2) {
            temp = temp + "0";
        }
        return temp;

    }

    /**
     * Enqueues the single song at index through ContextMenuController, setting the fragment's
     * activity as its context first; does nothing while songs is null.
     */
    private void queueSong(int index) {
        if (songs != null) {
            MediaItem song = songs.get(index);
            ArrayList<MediaItem> slist = new ArrayList<MediaItem>();
            slist.add(song);
            ContextMenuController.getInstance().setContext(fragment.getActivity());
            ContextMenuController.getInstance().enqueueSongs(slist);
        }
    }

    /**
     * Skips null or empty lists and does nothing once the fragment is gone; otherwise hands the
     * whole list to a new AddToPlaylistController bound to the activity.
     */
    private void addSongsToPlaylist(ArrayList<MediaItem> songList) {
        if (songList != null) {
            LogHub.logInfo("AddToPlaylist", "VMEAlbumDetailController.addSongsToPlaylist() songList.size() = " + songList.size());
            if (songList.size() > 0) {
                if (fragment != null) {
                    AddToPlaylistController playlistCon = new AddToPlaylistController(fragment.getActivity());
                    playlistCon.addSongListToPlaylist(songList);
                }
            }
        }
    }

    /**
     * Subscribes to notifiers 5 and 10 with the value 500; the download clicks add notifier 36
     * later, and unregisterObservers removes all three.
     */
    private void registerObservers() {
        EventHub.getInstance().getNotifier(5).addListener(this, 500);
        EventHub.getInstance().getNotifier(10).addListener(this, 500);
    }

    /**
     * Dispatches on eventType and returns 2 in every case except an event 81 whose album id does
     * not match the fragment's, which returns 3.
     */
    @Override
    public int onEvent(int eventType, Object data) {
        switch (eventType) {
            case 3: {
                // The fragment field is checked again inside the runnable because it runs later on
                // the UI thread, by which time unregisterObservers may have set it to null.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (fragment != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }

            //onalbum detail album loaded
            case 52: {
                if (data != null) {
                    Album tempAlbum = (Album) data;
                    if (album != null && tempAlbum != null) {
                        // The incoming album replaces the current one only when the ids match and
                        // the current one still has no thumbnail, so an album that already has
                        // artwork is left alone.
                        if (tempAlbum.getAlbumId() == album.getAlbumId() && album.getThumbnail() == null) {

                            album = tempAlbum;
                            String thumbUrl = album.getThumbnail();

                            // Only a URL containing "htt" is fetched; requestBitmap is called
                            // directly here, and the bitmap reaches the fragment with occurrence 0
                            // only if the load returns one.
                            if (thumbUrl != null && thumbUrl.contains("htt")) {
                                final int albumId = fragment.getAlbumId();
                                final int occurence = 0;
                                ThumbnailLoader loader = new ThumbnailLoader(
                                        1, album.getAlbumId(), thumbUrl, -1,
                                        albumId, Core.getInstance().getDetailImageSize());

                                Bitmap imageBitmap = loader.requestBitmap();
                                if (imageBitmap != null) {
                                    fragment.postBitmap(imageBitmap, occurence);
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 53: {
                if (data != null) {
                    // Event 53 data is a Vector with the loaded Album at index 0 and the load type
                    // at index 1; parsing through toString accepts both an Integer and a numeric
                    // String.
                    Vector dataVector = (Vector) data;
                    Album currentAlbum = (Album) dataVector.get(0);

                    if (album != null && currentAlbum != null) {
                        // Events for an album other than the one shown are ignored.
                        if (currentAlbum.getAlbumId() == album.getAlbumId()) {
                            int loadType = Integer.parseInt(dataVector.get(1).toString());
                            //this is to show songs , when album loaded according to condition
                            Vector mSongs = currentAlbum.getVideoList();
                            if (mSongs != null && mSongs.size() > 0) {
                                // songs is replaced on the UI thread, and all three branches act
                                // on the new list.
                                final ArrayList<MediaItem> loadedSongs = new ArrayList<MediaItem>(mSongs);
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        songs = loadedSongs;
                                        notifyDataSetChanged();
                                    }
                                });
                                // The numbers 21, 22 and 25 are the same ones that refreshSongs
                                // and the favourite and playlist clicks pass to album.loadVideos.
                                // Here 21 asks the fragment to refresh, 22 adds the loaded songs
                                // to favourites and 25 adds them to a playlist, while any other
                                // value only updates the list.
                                if (loadType == 21) {
                                    fragment.getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Skipped while the activity is finishing, so no
                                            // refresh is requested on a screen that is closing.
                                            if (fragment != null && !fragment.getActivity().isFinishing()) {
                                                fragment.requestSongsRefresh();
                                            }
                                        }
                                    });
                                } else if (loadType == 22) {
                                    ContextMenuController.getInstance().addSongsToFavourites(loadedSongs);
                                } else if (loadType == 25) {
                                    addSongsToPlaylist(loadedSongs);
                                }
                            } else {
                                // A loaded album with a null or empty video list shows the empty
                                // message and leaves songs as it was.
                                fragment.showNoSongsMessage();
                            }
                        }
                    }
                }
                break;
            }

            case 81: {
                try {
                    // Event 81 data is an Object array of bitmap, occurrence and album id; a wrong
                    // shape throws a cast or index exception, the catch below prints it, and the
                    // method then returns 2.
                    Object dataFound[] = (Object[]) data;
                    Bitmap imageBitmap = (Bitmap) dataFound[0];
                    int occurence = ((Integer) dataFound[1]).intValue();
                    int albumId = ((Integer) dataFound[2]).intValue();
                    int curAlbumId = fragment.getAlbumId();
                    // An album id of 0 returns 3 like any mismatch; for example, id 7 with the
                    // fragment showing album 7 posts the bitmap, while id 9 returns 3.
                    if (albumId != 0 && albumId == curAlbumId) {
                        if (imageBitmap != null) {
                            fragment.postBitmap(imageBitmap, occurence);
                        }
                    } else {
                        return 3;
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                }
                break;
            }

            default:
                break;

        }
        return 2;
    }

    /**
     * Uses the vector that loadVideos(21) returns, replaces songs with a copy of it and asks the
     * fragment to refresh; a null album or a null result leaves everything unchanged.
     */
    public void refreshSongs() {
        if (album != null) {
            Vector videos = album.loadVideos(21);
            if (videos != null) {

                songs = new ArrayList<MediaItem>(videos);
                fragment.requestSongsRefresh();
            }
        }
    }

    public Album getAlbum() {
        return album;
    }

    /**
     * Detaches from all three notifiers this class can join and drops the fragment reference;
     * getView, onClick and most event cases call methods on fragment.
     */
    public void unregisterObservers() {
        EventHub.getInstance().getNotifier(5).removeListener(this);
        EventHub.getInstance().getNotifier(10).removeListener(this);
        fragment = null;
        EventHub.getInstance().getNotifier(36).removeListener(this);
    }

    public ArrayList<MediaItem> getSongs() {
        return songs;
    }

    @Override
    public int getCount() {
        return (songs != null) ? songs.size() : 0;
    }

    /**
     * Returns the position itself, boxed, not the MediaItem at that position.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        MediaItem item = null;
        View row = convertView;
        Drawable drawable = null;
        ViewGroup vwGroup_temp = null;
        // A recycled row arrives still showing the previous song, so every listener, visibility
        // and tag below is set again on each call, not only after inflating.
        if (row == null) {

            LayoutInflater include_inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vwGroup_temp = (ViewGroup) include_inflater.inflate(R.layout.album_detail_item, null);

            row = vwGroup_temp;
        }

        ImageButton playAllButton = (ImageButton) row.findViewById(R.id.album_detail_img_playAll);
        playAllButton.setOnClickListener(this);
        playAllButton.setOnLongClickListener(this);

        ImageButton playAlbumButton = (ImageButton) row.findViewById(R.id.btn_albumdetail_play);
        playAlbumButton.setOnClickListener(this);

        ImageButton addToFavouriteButton = (ImageButton) row.findViewById(R.id.btn_albumdetail_addtofavourite);
        // The favourite button is disabled once album.isLoaded() is true; onClick sets that after
        // adding the album's songs to favourites, so later binds keep the button off.
        if (addToFavouriteButton != null && album != null) {
            if (album.isLoaded()) {
                addToFavouriteButton.setOnClickListener(null);
                addToFavouriteButton.setEnabled(false);
            } else {
                addToFavouriteButton.setOnClickListener(this);
                addToFavouriteButton.setEnabled(true);
            }
        }

        ImageButton facebook = (ImageButton) row.findViewById(R.id.btn_albumdetail_facebook);
        facebook.setOnClickListener(this);

        ImageButton addToPlaylist = (ImageButton) row.findViewById(R.id.btn_albumdetail_addtoplaylist);
        addToPlaylist.setOnClickListener(this);

        ImageButton sms = (ImageButton) row.findViewById(R.id.btn_albumdetail_sms);
        sms.setOnClickListener(this);

        ImageButton share = (ImageButton) row.findViewById(R.id.btn_albumdetail_share);
        share.setOnClickListener(this);

        ImageButton twitter = (ImageButton) row.findViewById(R.id.btn_albumdetail_twitter);
        twitter.setOnClickListener(this);

        ImageButton addToQueue = (ImageButton) row.findViewById(R.id.btn_albumdetail_addtoqueue);
        addToQueue.setOnClickListener(this);

        //load album info
        if (position == 0) {
            // Only the first row shows the album header and every other row hides it, which
            // matters because a recycled row may come from position 0.
            Album album = getAlbum();
            RelativeLayout rlAlbumInfo = (RelativeLayout) row.findViewById(R.id.rlAlbumInfo);
            rlAlbumInfo.setVisibility(View.VISIBLE);

            ImageView imgAlbum = (ImageView) row.findViewById(R.id.album_detail_img_album);
            imgAlbum.setOnLongClickListener(this);

            // The placeholder shown while the artwork loads depends on screen density: 120 dpi
            // uses the 50x50 blank, 160 uses the 100x100 one, and any other value uses the 180x180
            // one.
            switch (DeviceInfo.getDensityDpi()) {
                case 120:
                    drawable = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
                    break;
                case 160:
                    drawable = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_100x100);
                    break;
                default:
                    drawable = fragment.getActivity().getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
                    break;
            }
            imageLoader.displayImage(album.getThumbnail(), imgAlbum, Core.getInstance().buildDisplayOptions(drawable));
        } else {
            RelativeLayout rlAlbumInfo = (RelativeLayout) row.findViewById(R.id.rlAlbumInfo);
            rlAlbumInfo.setVisibility(View.GONE);
        }//End of else

        //load all video details
        if (songs != null && position < songs.size()) {
            // A missing songs list leaves item null, so the row keeps only the header setup and
            // its tag.
            item = songs.get(position);
        }//End of outer if

        if (item != null) {
            ImageView currentlyPlaying = (ImageView) row.findViewById(R.id.iv_album_detail_currently_playing);
            currentlyPlaying.setVisibility(View.INVISIBLE);

            ImageView ivMenuIcon = (ImageView) row.findViewById(R.id.iv_menu_icon);

            //Left side menu RelativeLayout
            RelativeLayout leftsideContent = (RelativeLayout) row.findViewById(R.id.leftside_content);

            //Layout containing Time & Menu Icon
            RelativeLayout rl_time_plus_menu_icon = (RelativeLayout) row.findViewById(R.id.rl_time_plus_menu_icon);

            //Right side menu RelativeLayout
            RelativeLayout rightSideContent = (RelativeLayout) row.findViewById(R.id.rightside_content);

            TextView lblTitle = (TextView) row.findViewById(R.id.tv_album_detail_song_name);
            TextView tvSongDetailsBold = (TextView) row.findViewById(R.id.tv_album_detail_song_details_bold);
            TextView tvSongDetailsRegular = (TextView) row.findViewById(R.id.tv_album_detail_song_details_regular);
            TextView lblDuration = (TextView) row.findViewById(R.id.tv_album_detail_song_time);
            TextView tv_album_detail_slash = (TextView) row.findViewById(R.id.tv_album_detail_slash);

            ImageView ivPlayNow = (ImageView) row.findViewById(R.id.iv_album_detail_playNow);
            ImageView addToTray = (ImageView) row.findViewById(R.id.iv_album_detail_addToQueue);
            ImageView download = (ImageView) row.findViewById(R.id.iv_album_detail_download);
            ImageView ivAddToNP = (ImageView) row.findViewById(R.id.iv_album_detail_add_to_np);
            ImageView ivAddToFav = (ImageView) row.findViewById(R.id.iv_album_detail_add_to_fav);
            ImageView ivShare = (ImageView) row.findViewById(R.id.iv_album_detail_share);
            ImageButton ibFacebook = (ImageButton) row.findViewById(R.id.iv_album_detail_facebook);
            ImageButton ibTwitter = (ImageButton) row.findViewById(R.id.iv_album_detail_twitter);
            ImageButton ibShareSms = (ImageButton) row.findViewById(R.id.iv_album_detail_ShareSms);
            ImageButton ibset_callertune = (ImageButton) row.findViewById(R.id.iv_album_detail_callerTune);

            shadowView = (ImageView) row.findViewById(R.id.album_detail_img_shadow_down);

            progressBar = (ProgressBar) row.findViewById(R.id.ProgressBar);
            TextView maxDowCnt = (TextView) row.findViewById(R.id.maxDownloadCount);
            LinearLayout dowPrgrs = (LinearLayout) row.findViewById(R.id.llProgressBar);

            // Before any download click, the download-all shadow shows when Core's current index
            // is 1 and hides when it is 0; any other index leaves the recycled view as it was.
            if (!downloadStarted) {
                dowPrgrs.setVisibility(View.GONE);
                if (Core.getCurrentInstance().getCurrentIndex() == 1) {
                    shadowView.setVisibility(View.VISIBLE);
                    shadowView.setOnClickListener(this);
                } else if (Core.getCurrentInstance().getCurrentIndex() == 0) {
                    shadowView.setVisibility(View.GONE);
                    shadowView.setOnClickListener(null);
                }
            } else {
                // With a download started, an emptied queue brings back the shadow; otherwise the
                // shadow hides and the bar shows the completed share, so 2 completed names against
                // a queue count of 8 show 25%.
                if (DownloadController.getDownloadQueue() != null) {
                    if (DownloadController.getDownloadQueue().isEmpty()) {
                        dowPrgrs.setVisibility(View.GONE);
                        if (Core.getCurrentInstance().getCurrentIndex() == 1) {
                            shadowView.setVisibility(View.VISIBLE);
                            shadowView.setOnClickListener(this);
                        } else if (Core.getCurrentInstance().getCurrentIndex() == 0) {
                            shadowView.setVisibility(View.GONE);
                            shadowView.setOnClickListener(null);
                        }
                    } else {
                        shadowView.setVisibility(View.GONE);
                        dowPrgrs.setVisibility(View.VISIBLE);
                        int totalCount = DownloadController.peekInstance().getQueueCount();
                        progressBar.setMax(100);
                        if (DownloadController.peekInstance().getCompletedNames() != null && DownloadController.peekInstance().getCompletedNames().size() > 0) {
                            int percent = calculatePercent(totalCount, DownloadController.peekInstance().getCompletedNames().size());
                            progressBar.setProgress(percent);
                            maxDowCnt.setText(String.valueOf(percent) + "%");
                        } else {
                            // With no completed names yet, the bar and the label show 1% instead
                            // of 0.
                            progressBar.setProgress(1);
                            maxDowCnt.setText("1%");
                        }
                    }
                }
            }

            LinearLayout detailLayout = (LinearLayout) row.findViewById(R.id.ll_album_detail_song_metadata);
            detailLayout.setOnLongClickListener(this);
            detailLayout.setOnClickListener(this);

            lblTitle.setText(item.getTitle());
            tvSongDetailsBold.setText(item.getStreamUrl());
            tvSongDetailsRegular.setText(item.getDescription());
            //If any of Bold or Regular text is empty then "/" shouldn't appear
            if (item.getStreamUrl().equals("") || item.getDescription().equals("")) {
                if (tv_album_detail_slash != null)
                    tv_album_detail_slash.setText("");
            } else
                //Both Bold and Regular text are not empty then display slash b/w them
                if (tv_album_detail_slash != null)
                    tv_album_detail_slash.setText(" / ");

            // The time label is built from the item's rating through formatDecimal.
            lblDuration.setText(formatDecimal(item.getRating()));

            ivMenuIcon.setOnClickListener(this);
            ivPlayNow.setOnClickListener(this);
            addToTray.setOnClickListener(this);
            download.setOnClickListener(this);
            ivAddToNP.setOnClickListener(this);

            // An already-favourite song gets a disabled button with no listener; onClick marks the
            // song favourite after a successful add, so a rebind keeps the button disabled.
            if (item.isFavorite()) {
                ivAddToFav.setOnClickListener(null);
                ivAddToFav.setEnabled(false);
            } else {
                ivAddToFav.setOnClickListener(this);
                ivAddToFav.setEnabled(true);
            }
            ivShare.setOnClickListener(this);
            ibFacebook.setOnClickListener(this);
            ibTwitter.setOnClickListener(this);
            ibShareSms.setOnClickListener(this);

            //Make Callertune invisible if sort order is zero
            if (item.getSortOrder() == 0)
                ibset_callertune.setVisibility(View.INVISIBLE);
            else {
                ibset_callertune.setVisibility(View.VISIBLE);
                ibset_callertune.setOnClickListener(this);
            }

            //Putting position of current item in Tag
            rl_time_plus_menu_icon.setTag(Integer.valueOf(position));
            rightSideContent.setTag(Integer.valueOf(position));

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The expanded row hides its left side and pins the time and menu block to the left. A
            // collapsed row is reset only when the recycled view was left expanded, which shows as
            // its left side being gone, so layout params are not rebuilt for rows that are already
            // collapsed.
            if (expandedPosition == position) {
                leftsideContent.setVisibility(View.GONE);
                rightSideContent.setVisibility(View.VISIBLE);
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.addRule(RelativeLayout.CENTER_VERTICAL);
                rl_time_plus_menu_icon.setLayoutParams(rl);
            } else {
                if (leftsideContent.getVisibility() == View.GONE) {
                    leftsideContent.setVisibility(View.VISIBLE);
                    rightSideContent.setVisibility(View.GONE);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rl.addRule(RelativeLayout.CENTER_VERTICAL);
                    rl_time_plus_menu_icon.setLayoutParams(rl);
                }
            }
            // onClick and onLongClick read the tag of the clicked view's parent to find the song,
            // so each container holding clickable children carries the position.
            leftsideContent.setTag(Integer.valueOf(position));
            rightSideContent.setTag(Integer.valueOf(position));

            View rl_inside_hs_sv = row.findViewById(R.id.rl_inside_horizontalScroll);
            rl_inside_hs_sv.setTag(Integer.valueOf(position));
            row.setTag(Integer.valueOf(position));
        }//End of outer if
        // Set again outside the item branch so that rows without an item also carry their
        // position.
        row.setTag(Integer.valueOf(position));
        return row;
    }//End of getView

    @Override
    public void onClick(View v) {
        // Stays 0 when the parent has no Integer tag, since the empty catch swallows the failed
        // cast.
        int position = 0;

        try {
            position = (Integer) ((View) v.getParent()).getTag();
        } catch (Exception e) {
        }
        final int id = v.getId();
        MediaItem song = null;
        ArrayList<MediaItem> songList;
        // The song is looked up on every click, including album-level buttons that never use it.
        if (songs != null && songs.size() > 0)
            song = songs.get(position);
        switch (id) {
            case R.id.album_detail_img_playAll:
            // Play and the play-all icon call playSongs2 with true; the add-to-queue button below
            // makes the same call with false.
            case R.id.btn_albumdetail_play: {
                if (songs != null && songs.size() > 0) {
                    ContextMenuController.getInstance().setContext(fragment.getActivity());
                    ContextMenuController.getInstance().playSongs2(songs, true);
                } else {
                    ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
                }
                break;
            }
            case R.id.btn_albumdetail_addtoqueue: {
                if (songs != null && songs.size() > 0) {
                    ContextMenuController.getInstance().setContext(fragment.getActivity());
                    ContextMenuController.getInstance().playSongs2(songs, false);
                } else {
                    ToastHelper.showToastResource(R.string.lbl_no_songs_in_album);
                }
                break;
            }
            case R.id.btn_albumdetail_addtofavourite: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                boolean songAdded = false;
                // Loaded songs are used as they are; before they arrive, the album's videos are
                // fetched with type 22, and a null result leaves songAdded false.
                if (songs != null) {
                    songAdded = ContextMenuController.getInstance().addSongsToFavourites(songs);
                } else if (album != null) {
                    Vector songsFromAlbums = album.loadVideos(22);
                    if (songsFromAlbums != null) {
                        songList = new ArrayList<MediaItem>(songsFromAlbums);
                        songAdded = ContextMenuController.getInstance().addSongsToFavourites(songList);
                    }
                }

                // A successful add disables this button, and marking the album loaded makes
                // getView keep it disabled on later binds.
                if (songAdded) {
                    v.setOnClickListener(null);
                    v.setEnabled(false);
                    album.setLoaded(true);
                    fragment.disableActions();
                }
                break;
            }
            case R.id.btn_albumdetail_facebook: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                // Album-level shares pass 112 and song-level shares pass 117 to the same
                // ContextMenuController methods.
                ContextMenuController.getInstance().shareOnFacebook(album, 112);
                break;
            }
            case R.id.btn_albumdetail_addtoplaylist: {
                if (songs != null) {
                    addSongsToPlaylist(songs);
                } else if (album != null) {
                    Vector songsFromAlbums = album.loadVideos(25);
                    if (songsFromAlbums != null) {
                        ArrayList<MediaItem> songs = new ArrayList<MediaItem>(songsFromAlbums);
                        addSongsToPlaylist(songs);
                    }
                }
                break;
            }
            case R.id.btn_albumdetail_twitter: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnTwitter(album, 112);
                break;
            }
            case R.id.btn_albumdetail_sms: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareBySms(album, 112);
                break;
            }
            case R.id.btn_albumdetail_share: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareViaIntent(album, 112);
                break;
            }
            case R.id.album_detail_img_shadow_down: {
                // Subscribes to notifier 36 and sets downloadStarted, so getView shows the
                // progress bar on its next bind; each non-null song is collected and the list is
                // queued under the flow name "downloadAllFlow".
                Analytics.getInstance().logDownloadAll();
                ToastHelper.showLongToastResource(R.string.str_download_initiating);
                songList = new ArrayList<MediaItem>();
                MediaItem curSong;
                EventHub.getInstance().getNotifier(36).addListener(this, 500);
                downloadStarted = true;
                DownloadController downloadController = DownloadController.getInstance(fragment.getActivity());
                for (int i = 0; i < songs.size(); i++) {
                    curSong = songs.get(i);
                    if (fragment != null && curSong != null && downloadController != null) {
                        songList.add(curSong);
                    }// end of if ...
                }// end of for
                downloadController.queueSongsFromFlow(songList, "downloadAllFlow");
                break;
            }// ENd OF Download all
            case R.id.ll_album_detail_song_metadata:
            // Tapping the metadata area or the add-to-queue icon enqueues only this row's song.
            case R.id.iv_album_detail_addToQueue: {
                songList = new ArrayList<MediaItem>();
                songList.add(song);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().enqueueSongs(songList);

                break;
            }
            case R.id.iv_album_detail_callerTune: {
                // With no songs loaded there is no song, and the caller-tune action does nothing.
                if (song == null) {
                    break;
                } else {
                    ContextMenuController.getInstance().setContext(fragment.getActivity());
                    ContextMenuController.getInstance().setCallerTune2(song.getTitle(), album.getThumbnail(), song.getMediaId());
                    break;
                }
            }

            case R.id.iv_album_detail_download: {
                // Same subscription and flag as download-all, but it queues only this row's song
                // and only while the fragment and the song exist.
                EventHub.getInstance().getNotifier(36).addListener(this, 500);
                downloadStarted = true;
                if (fragment != null && song != null) {
                    DownloadController downloadController = DownloadController.getInstance(fragment.getActivity());
                    if (downloadController != null)
                        downloadController.queueVmeSong(song);
                }
                break;
            }
            //Responsible to add menu in Right Layout
            case R.id.iv_menu_icon: {
                //Call update on previous positions
                if (expandedPosition != position && expandedPosition != -1)
                    fragment.updateItemView(expandedPosition);

                // Tapping the open row's icon again closes it; tapping another row's icon first
                // refreshes the old row. With row 2 open, a tap on row 5 updates row 2 and sets 5,
                // and a second tap on row 5 sets -1.
                if (expandedPosition == position) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                //Get parent of RelativeLayout
                View parent = (View) v.getParent().getParent();
                fragment.switchSideLayout(parent);
                break;

            }
            //Responsible to add "Play Now" option in Right Layout
            case R.id.iv_album_detail_playNow: {
                songList = new ArrayList<MediaItem>();
                songList.add(song);
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().playSongs2(songList, true);
                break;
            }

            //Responsible to add "Add to Favourite" option in Right Layout
            case R.id.iv_album_detail_add_to_fav: {
                songList = new ArrayList<MediaItem>();
                songList.add(song);
                boolean success = false;
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                // On success the button is disabled and the song marked favourite, which getView
                // reads to keep it disabled on rebind.
                success = ContextMenuController.getInstance().addSongsToFavourites(songList);
                if (success) {
                    v.setOnClickListener(null);
                    v.setEnabled(false);
                    song.setFavorite(true);
                }
                break;
            }

            //Responsible to share song on facebook
            case R.id.iv_album_detail_facebook: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnFacebook(song, 117);
                break;
            }
            //Responsible to add song in playlist
            case R.id.iv_album_detail_add_to_np: {
                // Acts only when both the song and the fragment exist.
                if (song != null && fragment != null) {
                    LogHub.logInfo("AddToPlaylist", "VMEAlbumDetailController.onClick() Album Song id = " + song.getMediaId());
                    AddToPlaylistController playlistCon = new AddToPlaylistController(fragment.getActivity());
                    playlistCon.addSongToPlaylist(song);
                }
                break;
            }
            //Responsible to share Song on twitter
            case R.id.iv_album_detail_twitter: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareOnTwitter(song, 117);
                break;
            }
            //Responsible to share song via SMS
            case R.id.iv_album_detail_ShareSms: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareBySms(song, 117);
                break;
            }
            case R.id.iv_album_detail_share: {
                ContextMenuController.getInstance().setContext(fragment.getActivity());
                ContextMenuController.getInstance().shareViaIntent(song, 117);
                break;
            }

        }//End of Switch
    }////End of OnClick

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the row whose menu is open does nothing; a tap on any other row enqueues its
        // song.
        if (position != expandedPosition)
            queueSong(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for every view, which tells Android the long press was consumed, so no
        // click follows it.
        if (v.getId() == R.id.album_detail_img_playAll) {
            if (album != null) {
                new AlbumLongPressController(fragment.getActivity(), album, true);
            }
        } else if (v.getId() == R.id.ll_album_detail_song_metadata && songs != null) {
            MediaItem song;
            int position = 0;

            try {
                // The position comes from the parent's tag as in onClick; without an Integer tag
                // it stays 0.
                position = (Integer) ((View) v.getParent()).getTag();
            } catch (Exception e) {
            }
            song = songs.get(position);
            new SongLongPressController(fragment.getActivity(), song).showDialog();
        }
        return true;
    }

}//End of AlbumAdopter......
