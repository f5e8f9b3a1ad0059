package com.ixtania.vme.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.gui.controller.ArtistsInfoController;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Class that corresponds to the fragment that displays the image, name and
 * information of an artist.
 */
public class VMEArtistsInfoFragment extends Fragment {
    private static final String TAG = VMEArtistsInfoFragment.class
            .getSimpleName();

    ImageView artistImage;

    int artistId;
    int artistType;

    ArtistsInfoController infoController;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private Activity parentActivity;

    /**
     * Each Handler is bound to the looper of the thread that constructs the fragment. Messages
     * sent from other threads therefore run updateView and setArtistImage on that thread.
     */
    Handler viewHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            updateView();
            return true;
        }
    });

    Handler imageHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            // Every message sent to this handler must carry a Bitmap in obj.
            Bitmap image = (Bitmap) msg.obj;
            setArtistImage(image);
            return true;
        }
    });

    /**
     * Used by the system to recreate the fragment; onCreate then builds infoController from the
     * arguments the two-argument constructor stored. Without arguments it stays null; onCreate,
     * updateView and onDestroy all check for that.
     */
    public VMEArtistsInfoFragment() {
    }

    public VMEArtistsInfoFragment(int inArtistId, int inType) {
        artistId = inArtistId;
        artistType = inType;
        Bundle args = new Bundle();
        args.putInt("artistId", artistId);
        args.putInt("artistType", artistType);
        setArguments(args);
        infoController = new ArtistsInfoController(this, artistId, artistType);
    }

    /**
     * Internal method for setting the artist image
     * 
     * @param image
     *            Bitmap of the image
     */
    final void setArtistImage(Bitmap image) {
        // The image is ignored until updateView has found the ImageView, and whenever the bitmap
        // is null.
        if (artistImage != null && image != null) {
            artistImage.setImageBitmap(image);
        }
    }

    /**
     * Update the dynamic content of the basic view.
     * 
     */
    final void updateView() {
        if (infoController != null) {
            
            MediaEntry thisArtistInfo = infoController.getArtistInfo();
            
            View theView = getView();
            if(theView != null) {
                // Assigned here, so setArtistImage has a target only after the first updateView.
                artistImage = (ImageView) theView.findViewById(R.id.artists_info_image);
                TextView artistName = (TextView) theView.findViewById(R.id.artists_info_tv_artist_name);
                TextView artistInfo = (TextView) theView.findViewById(R.id.artists_info_tv_information);
                
                // Selection is what lets a marquee-ellipsized TextView scroll.
                artistName.setSelected(true);

                if (thisArtistInfo != null) {
                    artistName.setText(thisArtistInfo.getName().toUpperCase());
                    artistInfo.setText(thisArtistInfo.getInfo());
                    // The blank thumbnail is shown while the image loads and if it fails. The
                    // extra-info field is what holds the image path.
                    Drawable defaDrawable = parentActivity.getResources().getDrawable(R.drawable.thumbnail_blank_180x180);
                    String imagePath = thisArtistInfo.getExtraInfo();
                    imageLoader.displayImage(imagePath, artistImage, Core.getInstance().buildDisplayOptions(defaDrawable));
                }
            }
        }
    }

    /**
     * Shows a loading layout and blocks user from clicking.
     * 
     */
    public void showLoading() {
        Activity parent = parentActivity;
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    View theView = getView();
                    if (theView != null) {
                        LinearLayout loadingPanel = (LinearLayout) theView
                                .findViewById(R.id.ll_loading);
                        if (loadingPanel != null) {
                            loadingPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Internal method for forwarding the image to the UI thread.
     * 
     * @param image
     *            The image
     */
    public void sendImage(Bitmap image) {
        Message msg = new Message();
        msg.obj = image;
        imageHandler.sendMessage(msg);
    }

    /**
     * Hide the loading layout and enable click actions.
     * 
     */
    public void hideLoading() {
        Activity parent = parentActivity;
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    View theView = getView();
                    if (theView != null) {
                        LinearLayout loadingPanel = (LinearLayout) theView
                                .findViewById(R.id.ll_loading);
                        if (loadingPanel != null) {
                            loadingPanel.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Method for requesting a view update from a different thread
     */
    public void requestUpdate() {
        // The handler ignores the message contents; any message triggers updateView.
        viewHandler.sendEmptyMessage(0);
    }

    /**
     * Get the screen id for this fragment
     * 
     * @return The id, or 0 if the fragment is not added
     */
    public int getInfoId() {
        // 0 when not added, because getResources needs an attached fragment.
        if (this.isAdded()) {
            return getResources().getInteger(R.integer.artist_info_id);
        }
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Save the activity that contains this fragment.
        parentActivity = activity;
        Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getInt("artistId");
            artistType = getArguments().getInt("artistType");
            if (infoController == null) {
                infoController = new ArtistsInfoController(this, artistId, artistType);
            }
        }

        // Loading starts before the view exists. Results arrive via requestUpdate, and
        // onViewCreated also calls updateView for info that is already loaded.
        if (infoController != null) {
            infoController.loadArtistInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.artists_detail_fragment, container,
                false);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before teardown so the controller stops calling back into this
        // fragment.
        if (infoController != null) {
            infoController.unregisterListeners();
        }
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        parentActivity = null;
        Log.d(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is filled with whatever info is already loaded. The loading panel stays visible
        // until hideLoading is called.
        updateView();
        showLoading();
    }
}
