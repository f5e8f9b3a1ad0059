/*
 * Shows one album's details and art, backed by an AlbumInfoController. The controller is built
 * either in the two-argument constructor or, when the system recreates the fragment, in onCreate
 * from the stored arguments. onCreate starts controller.loadTracks before any view exists.
 * onViewCreated then stores rootView, fills the views from controller.getAlbum() and shows the
 * loading row. Later updates come through refresh() and sendBitmap(), which post to Handlers bound
 * to the looper of the thread that created the fragment, and through showLoading/hideLoading,
 * which use runOnUiThread; UI work is skipped while parentActivity (set in onAttach, cleared in
 * onDetach) or the view is null.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.gui.controller.AlbumInfoController;
import com.ixtania.vme.log.LogHub;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VMEAlbumInfoFragment extends Fragment {
    private static final String TAG = VMEAlbumInfoFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; populateViews, showLoading and hideLoading do
     * nothing while it is null.
     */
    private Activity parentActivity;
    /**
     * Stays null after the no-argument constructor until onCreate rebuilds it from the arguments;
     * every use checks it for null first.
     */
    private AlbumInfoController controller;
    private int albumType;
    private int albumId;

    /**
     * Held from onViewCreated until onDestroyView, and returned by getView during that span.
     */
    private View rootView;
    /**
     * Assigned in populateViews; until then setAlbumImage ignores incoming bitmaps.
     */
    private ImageView albumImage;
    private TextView albumTitle;

    /**
     * Shared ImageLoader singleton, used to load the album thumbnail into albumImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The system uses this constructor to recreate the fragment; onCreate then builds the
     * controller from the arguments the two-argument constructor stored.
     */
    public VMEAlbumInfoFragment() {
        super();
    }

    /**
     * Also stores the id and type as arguments, so an instance the system recreates gets them
     * back.
     */
    public VMEAlbumInfoFragment(int id, int type) {
        super();
        this.albumId = id;
        this.albumType = type;
        Bundle args = new Bundle();
        args.putInt("albumId", albumId);
        args.putInt("albumType", albumType);
        setArguments(args);
        controller = new AlbumInfoController(this, albumId, albumType);
    }

    /**
     * Created together with the fragment, so it delivers on the looper of the creating thread;
     * each message carries the Bitmap in obj and is always reported as handled.
     */
    Handler bitmapHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            setAlbumImage(bitmap);
            return true;
        }
    });

    /**
     * Needs both albumImage, which exists only after populateViews has run, and a non-null bitmap;
     * the same bitmap then also becomes the background. Any exception, such as getResources
     * throwing while the fragment is detached, is swallowed.
     */
    final void setAlbumImage(Bitmap bitmap) {
        if (albumImage != null && bitmap != null) {
            try {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), bitmap);
                albumImage.setImageDrawable(bitmapdrawable);
                setBackgroundImage(bitmap);
            } catch (Exception e) {
            }
        }
    }

    private void setBackgroundImage(Bitmap bitmap) {

        // isAdded is checked because getResources needs an attached host.
        if(bitmap!=null && isAdded()){

            BitmapDrawable backgroundDrawble = new BitmapDrawable(getResources(), bitmap);
            View parentView = getView();
            if(parentView!=null && backgroundDrawble!= null) {

                // The background is applied only if rl_albuminfo_base_view exists in the current
                // view.
                RelativeLayout rl_albuminfo_base_view = (RelativeLayout)parentView.findViewById(R.id.rl_albuminfo_base_view);

                if(rl_albuminfo_base_view!=null) {
                    rl_albuminfo_base_view.setBackgroundDrawable(backgroundDrawble);
                }

            }

        }

    }

    /**
     * Lets refresh() be called from any thread; populateViews then runs on this handler's looper,
     * whatever the message's what value.
     */
    Handler refreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            populateViews();
            return true;

        }
    });

    /**
     * Reads the album afresh on each call, so a refresh after loading repaints with current data.
     * With no album yet it still looks up the views, which gives setAlbumImage its albumImage
     * target.
     */
    final void populateViews() {
        if (controller != null) {
            Album album = controller.getAlbum();

            View parentView = getView();

            if (parentView != null && parentActivity != null) {

                albumImage = (ImageView) parentView.findViewById(R.id.album_info_img_album);
                albumTitle = (TextView) parentView.findViewById(R.id.album_info_tv_album_title);
                TextView music_dir_label = (TextView) parentView.findViewById(R.id.music_dir_label);
                TextView lang_label = (TextView) parentView.findViewById(R.id.lang_label);
                TextView lyrics_label = (TextView) parentView.findViewById(R.id.lyrics_label);
                TextView releaseYear_label = (TextView) parentView.findViewById(R.id.release_year_label);
                TextView singer_label = (TextView) parentView.findViewById(R.id.singer_label);
                TextView actor_label = (TextView) parentView.findViewById(R.id.actor_label);

                ImageButton albumShuffleAll = (ImageButton) parentView.findViewById(R.id.album_info_img_playAll);

                if (album != null) {

                    albumTitle.setText(album.getAlbumName());
                    albumTitle.setSelected(true);
                    // Each optional row becomes visible only when its getter returns a non-empty
                    // string, and shows a localized prefix, a space, then the value. For example,
                    // label "X" gives "<music director prefix> X", or " X" when the app context is
                    // null. Rows are never hidden again here, so an earlier value stays on screen
                    // if a later refresh finds it empty.
                    String temp = album.getLabel();
                    if (temp != null && !temp.equals("")) {
                        music_dir_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_music_director);
                        }
                        music_dir_label.setText(s + " " + album.getLabel());
                    }
                    temp = album.getDescription();
                    if (temp != null && !temp.equals("")) {
                        lang_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_language);
                        }
                        lang_label.setText(s + " " + album.getDescription());
                    }
                    temp = album.getLanguage();
                    if (temp != null && !temp.equals("")) {
                        lyrics_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_lyrics);
                        }
                        lyrics_label.setText(s + " " + album.getLanguage());
                    }
                    // The release-year row is driven by getTotalCount and shown only when it is
                    // above zero; 0 keeps the row hidden, while 2005 gives the prefix followed by
                    // "2005".
                    int strTotyear = Integer.valueOf(album.getTotalCount());
                    if (strTotyear > 0) {
                        releaseYear_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_year_of_release);
                        }
                        releaseYear_label.setText(s + " " + Integer.toString(album.getTotalCount()));
                    }
                    temp = album.getGenreName();
                    if (temp != null && !temp.equals("")) {
                        singer_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_singers);
                        }
                        singer_label.setText(s + " " + album.getGenreName());
                    }
                    temp = album.getYear();
                    if (temp != null && !temp.equals("")) {
                        actor_label.setVisibility(View.VISIBLE);
                        Context context = GlobalApplicationData.getAppContext();
                        String s = "";
                        if (context != null) {
                            s = context.getString(R.string.album_info_actors);
                        }
                        actor_label.setText(s + " " + album.getYear());
                    }

                    // Placeholder size depends on the screen density
                    Drawable drawable = null;
                    // 120 dpi (DENSITY_LOW) takes the 50x50 blank thumbnail; every other density,
                    // such as 160 or 480, takes the 100x100 one.
                    switch (DeviceInfo.getDensityDpi()) {
                    case 120:
                        drawable = parentActivity.getResources().getDrawable(R.drawable.thumbnail_blank_50x50);
                        break;

                    default:
                        drawable = parentActivity.getResources().getDrawable(R.drawable.thumbnail_blank_100x100);
                        break;
                    }
                    String albumArt = album.getThumbnail();

                    // Loads the thumbnail URI asynchronously into albumImage, with display options
                    // that Core builds from the placeholder.
                    imageLoader.displayImage(albumArt, albumImage, Core.getInstance().buildDisplayOptions(drawable));

                    if (albumShuffleAll != null) {
                        // The controller handles both click and long click on the play-all button;
                        // the listeners are set again on every populate.
                        albumShuffleAll.setOnClickListener(controller);
                        albumShuffleAll.setOnLongClickListener(controller);
                    }

                }

            }
        }

    }

    /**
     * Returns 0 when not attached, because getResources needs a host.
     */
    public int getAlbumInfoId() {
        if (isAdded()) {
            return getResources().getInteger(R.integer.album_info_id);
        }
        return 0;
    }

    /**
     * Hands the bitmap to bitmapHandler, so setAlbumImage runs on that handler's looper rather
     * than on the caller's thread.
     */
    public void sendBitmap(Bitmap bitmap) {
        Message msg = new Message();
        msg.obj = bitmap;
        if (bitmapHandler != null)
            bitmapHandler.sendMessage(msg);
    }

    /**
     * Posts an empty message with what 0; the callback ignores what.
     */
    public void refresh() {
        if (refreshHandler != null){

                refreshHandler.sendEmptyMessage(0);

        }
    }

    /**
     * runOnUiThread runs the work at once when already on the UI thread, otherwise it posts it.
     * The view is re-read inside the runnable, so a view destroyed in between is skipped.
     */
    public void showLoading() {
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View parentView = getView();
                    if (parentView != null) {
                        LinearLayout loading = (LinearLayout) parentView.findViewById(R.id.ll_loading);
                        if (loading != null)
                            loading.setVisibility(View.VISIBLE);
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
     * Once onViewCreated has stored rootView, this returns it instead of the framework's view;
     * onDestroyView clears it.
     */
    @Override
    public View getView() {
        if (rootView != null)
            return rootView;
        return super.getView();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so getView falls back to the framework's value from
        // then on.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for resource lookups and runOnUiThread.
        parentActivity = activity;
        LogHub.logDebug(TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.album_info_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist both after the two-argument constructor and after system recreation; the
        // controller is built here only if none exists yet.
        if (getArguments() != null) {
            albumId = getArguments().getInt("albumId");
            albumType = getArguments().getInt("albumType");
            if (controller == null)
                controller = new AlbumInfoController(this, albumId, albumType);
        }

        // Loading starts before any view exists, because the controller is already built by now.
        if (controller != null)
            controller.loadTracks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored first, so populateViews and showLoading, which both go through getView, find this
        // view.
        rootView = view;
        populateViews();
        // The loading row is shown after populating; within this class only onDestroy calls
        // hideLoading.
        showLoading();
    }

    @Override
    public void onDestroy() {
        // Runs before super and before onDetach clears parentActivity, so the hide can still be
        // posted to the UI thread.
        hideLoading();
        // Skipped when no controller exists, which happens if the fragment was created without
        // arguments.
        if (controller != null)
            controller.registerListeners();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared so that calls arriving after detach skip their UI work.
        parentActivity = null;
        LogHub.logDebug(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }
}
