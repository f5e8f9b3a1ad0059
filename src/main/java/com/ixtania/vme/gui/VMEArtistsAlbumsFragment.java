/*
 * Shows one artist's albums in a grid, with an ArtistAlbumsAdapter as its data source and as its
 * click, scroll and long-click listener. The lifecycle sets the order: onAttach stores the host
 * activity, onCreate rebuilds the adapter from the arguments, and onViewCreated wires the grid and
 * shows the loading panel. setAlbumImage, setEmptyState, showLoading and hideLoading post their
 * work through the stored activity's runOnUiThread, so they can be called from other threads. Once
 * onDetach clears the stored activity, these four post nothing. openAlbum records the album in
 * Core and starts VMEAlbumBaseActivity.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.ArtistAlbumsAdapter;

/**
 * Shows an artist's albums in a grid. The two-argument constructor creates the adapter and stores
 * artistId and artistType as arguments; an instance the system recreates through the no-argument
 * constructor gets them back and its adapter in onCreate. Without arguments, artistId and
 * artistType stay 0 and albumsController null.
 */
public class VMEArtistsAlbumsFragment extends Fragment {
    private static final String TAG = VMEArtistsAlbumsFragment.class
            .getSimpleName();

    int artistId;
    private int artistType;

    GridView albumsGrid;
    ArtistAlbumsAdapter albumsController;
    /**
     * Set in onAttach and cleared in onDetach; every UI method that posts work checks it first.
     */
    private Activity parentActivity;

    public VMEArtistsAlbumsFragment() {
    }

    public VMEArtistsAlbumsFragment(int inArtistId, int inType) {
        artistId = inArtistId;
        artistType = inType;
        Bundle args = new Bundle();
        args.putInt("artistId", artistId);
        args.putInt("artistType", artistType);
        setArguments(args);
        albumsController = new ArtistAlbumsAdapter(this, artistId, artistType);
    }

    /**
     * Setup the grid item click listeners, scroll listeners and add adapters
     *
     */
    private void setupGrid() {

        // Needs both the host activity and the fragment's view, and does nothing if either is
        // missing.
        Activity activity = parentActivity;
        View theView = getView();
        if (activity != null && theView != null) {
            albumsGrid = (GridView) theView.findViewById(R.id.artists_gv_albums);
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenWidth=0;
            // Before Honeycomb the width comes from the older getWidth; later versions read it
            // through getSize. Both give the display width in pixels.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                screenWidth = display.getWidth();
            }else{
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            }
            
            // Only a display exactly 540 pixels wide gets the 61-pixel side padding; every other
            // width keeps the layout's own padding.
            if (screenWidth==540) {
                albumsGrid.setPadding(61, 0, 61, 0);
            }
            
            if (albumsGrid != null) {
                albumsGrid.setAdapter(albumsController);
                albumsGrid.setOnItemClickListener(albumsController);
                albumsGrid.setOnScrollListener(albumsController);
                albumsGrid.setOnItemLongClickListener(albumsController);
            }
        }
    }

    /**
     * Method for getting the id of this screen.
     * 
     * @return The id
     */
    public int getAlbumsId() {
        // getResources needs the fragment attached to an activity, so 0 is returned when it is not
        // added.
        if (this.isAdded()) {
            return getResources().getInteger(R.integer.artist_albums_id);
        }
        return 0;
    }

    /**
     * Method for opening the selected artist's album
     * 
     * @param itemId
     *            Row id in the database table
     */
    public void openAlbum(final int itemId) {
        // Uses getActivity rather than parentActivity; no album opens when the fragment has no
        // activity.
        Activity parent = getActivity();

        if (parent != null) {
            Intent info = new Intent(parent.getBaseContext(),
                    VMEAlbumBaseActivity.class);
            info.putExtra("id", itemId);
            // The same type value 14 goes into the intent and into Core's current item, so the two
            // must change together.
            info.putExtra("type", 14);
            Core.getInstance().setCurrentItem(itemId, 14);
            startActivity(info);
        }
    }

    /**
     * Set the album art
     * 
     * @param image
     *            Bitmap of the album art
     * @param position
     *            Position of the item in the grid
     */
    public void setAlbumImage(final Bitmap image,
            final int position) {
        Activity parent = parentActivity;
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked inside the runnable because onDestroy may clear the grid before the
                    // posted work runs.
                    if (albumsGrid != null) {
                        // Grid children exist only for visible cells: position 8 with cell 6 first
                        // visible updates child 2. An off-screen position gives null, and the
                        // image is dropped.
                        View albumsView = albumsGrid.getChildAt(position
                                - albumsGrid.getFirstVisiblePosition());
                        if (albumsView != null) {
                            // The cell view itself is cast, so every cell the adapter returns must
                            // be an ImageView.
                            ImageView albumImage = (ImageView) albumsView;
                            albumImage.setImageBitmap(image);
                        }
                    }
                }
            });
        }
    }

    /**
     * If the given value of empty is true, show a message indicating that no
     * albums were found.
     * 
     * @param empty
     *            Boolean value
     */
    public void setEmptyState(final boolean empty) {
        Activity parent = parentActivity;
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    View theView = getView();
                    TextView emptyMsg = theView != null ? (TextView) theView
                            .findViewById(R.id.tv_msg_no_albums_found) : null;
                    // When empty, the grid is hidden and tv_msg_no_albums_found gets
                    // tv_no_albums_msg and is shown. Otherwise the message is hidden and the grid
                    // shown. Each step is skipped when its view is missing.
                    if (albumsGrid != null) {
                        if (empty) {
                            albumsGrid.setVisibility(View.GONE);
                        } else {
                            if (emptyMsg != null) {
                                emptyMsg.setVisibility(View.GONE);
                            }
                            albumsGrid.setVisibility(View.VISIBLE);
                        }
                    }
                    if (theView != null && emptyMsg != null) {
                        if (empty) {
                            emptyMsg.setText(R.string.tv_no_albums_msg);
                            emptyMsg.setVisibility(View.VISIBLE);
                        } else {
                            emptyMsg.setVisibility(View.GONE);
                        }
                    }
                }
            });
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
                            // bringToFront lifts the panel above the grid, so it covers the grid
                            // while visible.
                            loadingPanel.bringToFront();
                            loadingPanel.setVisibility(View.VISIBLE);
                            loadingPanel.invalidate();
                        }
                    }
                }
            });
        }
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
     * Brings the albums grid to the front and redraws it.
     * 
     */
    public void refreshGrid() {
        try {
            // Exceptions are ignored, so a call before setupGrid or after onDestroy has cleared
            // the grid has no effect.
            albumsGrid.bringToFront();
            albumsGrid.invalidate();
        } catch (Exception e) {
        }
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
            // A controller built by the two-argument constructor is kept; only an instance without
            // one builds it here.
            if (albumsController == null) {
                albumsController = new ArtistAlbumsAdapter(this, artistId, artistType);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters and the inflated
        // view is returned unattached.
        return inflater.inflate(R.layout.artists_albums, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the no-argument constructor was used without arguments.
        if (albumsController != null) {
            albumsController.unregisterEvents();
        }
        // This runs before onDetach, so parentActivity is still set and the hide is posted.
        hideLoading();
        if (albumsGrid != null) {
            // With the grid cleared, image and empty-state runnables that run later skip the grid.
            albumsGrid = null;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that calls arriving after detach post nothing to the former activity.
        parentActivity = null;
        Log.d(TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid is wired before the loading panel is shown; the panel stays until hideLoading
        // is called.
        setupGrid();

        showLoading();
    }
}
