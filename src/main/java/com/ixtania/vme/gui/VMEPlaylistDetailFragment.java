/*
 * Shows the detail screen for one playlist, as an activity built on VMEPlaylistDetailFragment's
 * base class. onCreate reads the "pos" extra and inflates the detail layout into the base root
 * view, below the spinner bar. It then builds a PlaylistDetailAdapter for that position and
 * attaches it as the click listener of the header buttons and as the adapter, item-click and
 * long-click listener of the song list. The playlist is looked up by position each time it is
 * needed, from either the notification controller or the core data list model. Callers post
 * thumbnails, toggle the loading overlay and slide row menus through the public methods, and
 * onDestroy undoes the wiring before the base class tears down.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.NotificationHandlingController;
import com.ixtania.vme.gui.controller.PlaylistDetailAdapter;
import com.ixtania.vme.log.LogHub;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * This Class show the Paylist Album Detail with Songs in List
 * 
 * 
 */
public class VMEPlaylistDetailFragment extends VMEBaseClass {

    private static final String TAG = VMEPlaylistDetailFragment.class.getSimpleName();

    /**
     * These views are filled by openHelpScreen and setupSongsList and set to null in onDestroy, so
     * later callbacks that check songsList return early.
     */
    TextView titleView;
    ImageView albumImage;
    ListView songsList;

    private PlaylistDetailAdapter adapter;
    private ImageButton favouriteButton;

    /**
     * Holds the index read from the "pos" extra in onCreate; openHomeBaseActivity turns it into a
     * Playlist and treats one negative value as a special case.
     */
    private int position;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The Handler binds to the looper of the thread that builds this object; each message must
     * carry a Bitmap in obj, which goes to setAlbumBitmap, and returning true marks it handled.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Bitmap bm = (Bitmap) msg.obj;
            setAlbumBitmap(bm);
            return true;
        }

    });

    /**
     * Removes the adapter as click listener from the header buttons; onDestroy calls it so the
     * buttons stop referring to the adapter, and a button missing from the layout is skipped.
     */
    private void showBitRateDialog() {

        ImageButton btn_playDialogPlayBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_play);
        ImageButton btn_playlistdetail_addToPlaylistBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_addtoplaylist);
        ImageButton btn_playDialogNowPlayingBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_share);
        ImageButton btn_playlistdetail_saveyourplaylist = (ImageButton) findViewById(R.id.btn_playlistdetail_addtofavourite);
        ImageButton btn_playlistdetail_facebook = (ImageButton) findViewById(R.id.btn_playlistdetail_facebook);
        ImageButton btn_playlistdetail_twitter = (ImageButton) findViewById(R.id.btn_playlistdetail_twitter);
        ImageButton btn_playlistdetail_sms = (ImageButton) findViewById(R.id.btn_playlistdetail_sms);

        if (btn_playDialogPlayBtn != null) {
            btn_playDialogPlayBtn.setOnClickListener(null);
        }
        if (btn_playlistdetail_addToPlaylistBtn != null) {
            btn_playlistdetail_addToPlaylistBtn.setOnClickListener(null);
        }
        if (btn_playDialogNowPlayingBtn != null) {
            btn_playDialogNowPlayingBtn.setOnClickListener(null);
        }
        if (btn_playlistdetail_saveyourplaylist != null) {
            btn_playlistdetail_saveyourplaylist.setOnClickListener(null);
        }
        if (btn_playlistdetail_facebook != null) {
            btn_playlistdetail_facebook.setOnClickListener(null);
        }
        if (btn_playlistdetail_twitter != null) {
            btn_playlistdetail_twitter.setOnClickListener(null);
        }
        if (btn_playlistdetail_sms != null) {
            btn_playlistdetail_sms.setOnClickListener(null);
        }
    }

    /**
     * Binds the header: it fetches the playlist, attaches the adapter to every button found, then
     * sets title and album art only when a playlist exists.
     */
    private void openHelpScreen() {
        Playlist para = openHomeBaseActivity();
        albumImage = (ImageView) findViewById(R.id.playlist_detail_img_album);
        titleView = (TextView) findViewById(R.id.playlist_detail_tv_playlist_title);
        titleView.setSelected(true);
        ImageButton btn_playDialogPlayBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_play);
        ImageButton btn_playlistdetail_addToPlaylistBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_addtoplaylist);
        ImageButton btn_playlistdetail_downloadBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_share);
        ImageButton btn_playlistdetail_addToFavouritBtn = (ImageButton) findViewById(R.id.btn_playlistdetail_addtoplaylist);
        ImageButton btn_playlistdetail_facebook = (ImageButton) findViewById(R.id.btn_playlistdetail_facebook);
        ImageButton btn_playlistdetail_twitter = (ImageButton) findViewById(R.id.btn_playlistdetail_twitter);
        ImageButton btn_playlistdetail_sms = (ImageButton) findViewById(R.id.btn_playlistdetail_sms);

        favouriteButton = (ImageButton) findViewById(R.id.btn_playlistdetail_addtofavourite);

        if (btn_playDialogPlayBtn != null) {
            btn_playDialogPlayBtn.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_addToPlaylistBtn != null) {
            btn_playlistdetail_addToPlaylistBtn.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_downloadBtn != null) {
            btn_playlistdetail_downloadBtn.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_addToFavouritBtn != null) {
            btn_playlistdetail_addToFavouritBtn.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_facebook != null) {
            btn_playlistdetail_facebook.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_twitter != null) {
            btn_playlistdetail_twitter.setOnClickListener(adapter);
        }
        if (btn_playlistdetail_sms != null) {
            btn_playlistdetail_sms.setOnClickListener(adapter);
        }
        // The favourite button is disabled with no listener when the playlist reports isLoaded(),
        // and enabled with the adapter otherwise, including when no playlist was found.
        if (favouriteButton != null) {
            if (para != null && para.isLoaded()) {
                favouriteButton.setOnClickListener(null);
                favouriteButton.setEnabled(false);
            }
            else {
                favouriteButton.setOnClickListener(adapter);
                favouriteButton.setEnabled(true);
            }
        }

        // Returning only here leaves the buttons wired even when the position matches no playlist;
        // only the title and the image are skipped.
        if (para == null)
            return;

        if (titleView != null) {
            String title = para.getName();
            if (title != null)
                titleView.setText(title.toUpperCase());
        }
        String url = para.getSubtitle();
        // The subtitle is used as the image address only when it contains "htt", as an http or
        // https address does; otherwise the layout's own image stays and the placeholder is not
        // shown.
        if (url != null && url.contains("htt")) {
            Drawable placeHolder = getResources().getDrawable(R.drawable.bestlist_icon);
            imageLoader.displayImage(url, albumImage, Core.getInstance().buildDisplayOptions(placeHolder));
        }
    }

    /**
     * Must run after the adapter is created in onCreate, since the adapter serves here as the data
     * source and as the item-click and long-click listener.
     */
    private void setupSongsList() {
        songsList = (ListView) findViewById(R.id.playlist_detail_lv_playlist_songs_list);
        if (songsList != null) {
            songsList.setAdapter(adapter);
            songsList.setOnItemClickListener(adapter);
            songsList.setOnItemLongClickListener(adapter);
        }
    }

    /**
     * This Method set the Album Image on Playlist Detail Page
     * 
     * @param bm
     *            Bitmap.
     */
    private void setAlbumBitmap(Bitmap bm) {
        // The view is looked up again rather than read from albumImage, so this does not depend on
        // that field; a missing view or a null bitmap changes nothing.
        ImageView img = (ImageView) this.findViewById(R.id.playlist_detail_img_album);
        if (img != null && bm != null) {
            img.setImageBitmap(bm);
        }
    }

    /**
     * Each call reads the current model state rather than a cached Playlist, so onCreate and
     * openHelpScreen may each see a different object if the model changes between them.
     */
    private Playlist openHomeBaseActivity() {
        if (position == -963) {
            // -963 selects the playlist held by the notification controller
            NotificationHandlingController manager = NotificationHandlingController.getInstance((Context) null);
            return manager.getPlaylist();
        }
        else
            return Core.getInstance().getDataListModel().getPlaylist(position);
    }

    /**
     * Precondition: openHelpScreen must already have found the favourite button, because
     * favouriteButton is used here without a null check.
     */
    @Override
    public void disableFavoriteButton() {
        favouriteButton.setOnClickListener(null);
        favouriteButton.setEnabled(false);
    }

    /**
     * Maps an adapter position to a child of the ListView, which has children only for visible
     * rows: with first visible 10 and position 12, child 2 is toggled, and off-screen positions
     * are ignored.
     */
    public void setMiniPlayerBottomMargin(int position) {
        if (songsList == null)
            return;
        int start = songsList.getFirstVisiblePosition();
        int end = songsList.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = songsList.getChildAt(position - start);
            slideContextMenu(view);
        }
    }

    /**
     * Can be called from any thread because the view work is posted to the UI thread; with first
     * visible 3 and index 5, child 2's song image is set, and rows outside the visible range are
     * left alone.
     */
    public void setThumbnail(final Bitmap bmp, final int index) {
        LogHub.logVerbose("Thumbnail", "setImgeBitmap started" + index);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (songsList != null) {
                    int start = songsList.getFirstVisiblePosition();
                    int end = songsList.getLastVisiblePosition();
                    if (index >= start && index <= end) {
                        View view = songsList.getChildAt(index - start);
                        if (view != null) {
                            ImageView img = (ImageView) view.findViewById(R.id.iv_song_image);
                            img.setImageBitmap(bmp);
                        }
                    }
                }
            }
        });

    }

    /**
     * The screen id comes from an integer resource, not from a constant in this class.
     */
    public int getScreenId() {
        return getResources().getInteger(R.integer.playlist_detail_id);
    }

    /**
     * bringToFront puts the overlay above the song list, and invalidate asks for a redraw so it
     * appears at once.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_loading);
                if (ll != null) {
                    ll.bringToFront();
                    ll.setVisibility(View.VISIBLE);
                    ll.invalidate();
                }
            }
        });

    }

    /**
     * This is posted to the UI thread like showLoading, so a hide issued after a show runs after
     * it.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_loading);
                if (ll != null) {
                    ll.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Any exception is swallowed here, including the one raised when songsList is null after
     * onDestroy.
     */
    public void bringListToFront() {
        try {
            songsList.bringToFront();
            songsList.invalidate();
        }
        catch (Exception e) {

        }

    }

    /**
     * Back first gives the base class a chance to collapse; if not consumed, it leaves search mode
     * by swapping the two menu bars, and only outside search mode does it close the screen.
     */
    @Override
    public void onBackPressed() {
        boolean isConsumed = onBackPressedCollapse();
        if (!isConsumed) {
            if (mSearchMode) {
                mSearchMode = false;
                findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
                findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
            }
            else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Requires an intent carrying extras, since getExtras is read without a null check; position
     * must be set before the adapter is built, and the adapter before openHelpScreen and
     * setupSongsList attach it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        position = extras.getInt("pos");
        // The base layout's pager is hidden so the inflated detail layout takes its place inside
        // rootView.
        findViewById(R.id.pager).setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.playlist_detail_fragment, null);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
        rootView.addView(layout);
        // The detail layout spans the full width and sits directly below rl_spinnerParent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
        layout.setLayoutParams(params);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_topbar_back);
        rl.setVisibility(View.VISIBLE);

        TextView tvname = (TextView) findViewById(R.id.tv_category_name);
        tvname.setVisibility(View.GONE);
        adapter = new PlaylistDetailAdapter(this, position);

        openHelpScreen();
        setupSongsList();

        Playlist playlist = openHomeBaseActivity();
        // A detail view is logged with source "Home" only when the position resolved to a
        // playlist.
        if (playlist != null)
            Analytics.getInstance().logPlaylistDetail(playlist.getName(), "Home");

    }

    /**
     * Detaching and clearing the list first makes thumbnail and menu callbacks that arrive later
     * return early; the adapter then drops its listeners, the header buttons lose theirs, and the
     * overlay is hidden before super runs.
     */
    @Override
    protected void onDestroy() {
        if (songsList != null) {
            songsList.setAdapter(null);
            songsList.setOnItemClickListener(null);
            songsList.setOnItemLongClickListener(null);
            songsList.setOnScrollListener(null);
            songsList = null;
        }
        albumImage = null;
        titleView = null;
        if (adapter != null) {
            adapter.unregisterListeners();
        }

        showBitRateDialog();
        hideLoading();
        super.onDestroy();

    }

    /**
     * Toggles a row between its right and left content and moves the menu icon to the opposite
     * edge: showing the left side pins it right, showing the right side pins it left. A null row
     * or missing child view throws inside the try and is only printed.
     */
    public void slideContextMenu(View view) {
        try {
            RelativeLayout leftSide = (RelativeLayout) view.findViewById(R.id.leftside_content);
            RelativeLayout rightSide = (RelativeLayout) view.findViewById(R.id.rightside_content);
            if (rightSide.getVisibility() == View.VISIBLE) {
                rightSide.setVisibility(View.GONE);
                leftSide.setVisibility(View.VISIBLE);
                ImageView ivPlaylistMenu = (ImageView) view.findViewById(R.id.iv_menu_icon);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.addRule(RelativeLayout.CENTER_VERTICAL);
                ivPlaylistMenu.setLayoutParams(rl);
            }
            else {
                rightSide.setVisibility(View.VISIBLE);
                leftSide.setVisibility(View.GONE);
                ImageView ivPlaylistMenu = (ImageView) view.findViewById(R.id.iv_menu_icon);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.addRule(RelativeLayout.CENTER_VERTICAL);
                ivPlaylistMenu.setLayoutParams(rl);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
