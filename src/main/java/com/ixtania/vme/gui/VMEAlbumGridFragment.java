/*
 * Shows album thumbnails in a grid whose adapter and listeners are an AlbumGridController, and
 * opens a selected album in VMEAlbumBaseActivity. The id and type given to the two-argument
 * constructor are kept in static fields and passed to the controller in onCreate. onViewCreated
 * binds the grid and shows the loading overlay, then hides it again at once if Core's categories
 * model already holds albums. Thumbnail, empty-state and loading updates go through the attached
 * activity's runOnUiThread and are dropped while no activity is attached, and any message to
 * gridHandler rebinds the grid.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.gui.controller.AlbumGridController;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.model.AlbumList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class VMEAlbumGridFragment extends Fragment {

    static final String LOG_TAG = VMEAlbumGridFragment.class.getSimpleName();

    /**
     * These fields are static, so every instance shares them, and an instance created through the
     * no-argument constructor in the same process sees the values from the last two-argument call.
     */
    private static int albumGridId = 0;
    private static int albumGridType = 0;
    private Activity parentActivity;
    /**
     * Created in onCreate. It serves as the grid's adapter, its click, long-click and scroll
     * listener, and the refresh button's click handler.
     */
    AlbumGridController gridController;
    GridView albumGrid;

    private CustomDialogBox dialog = null;

    /**
     * Whatever the payload, a message here only calls setupGrid, on the Looper of the thread that
     * constructed the fragment.
     */
    Handler gridHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            ArrayList items = (ArrayList) message.obj;
            setupGrid();
            return true;
        }
    });

    public VMEAlbumGridFragment() {

    }

    public VMEAlbumGridFragment(int startAlbumGridId, int startAlbumGridType) {
        albumGridId = startAlbumGridId;
        albumGridType = startAlbumGridType;
    }

    /**
     * Needs both an attached activity and a view, so it does nothing before onViewCreated or after
     * detach. The focused child is captured before the adapter is replaced and asked to take focus
     * again afterwards.
     */
    public void setupGrid() {

        Activity activity = parentActivity;
        View v = getView();
        if (activity != null && v != null) {

            albumGrid = (GridView) v.findViewById(R.id.gv_album_thumbnail);

            if (albumGrid != null) {
                if (gridController != null) {

                    View focussedChild = albumGrid.getFocusedChild();

                    Display disp = activity.getWindowManager().getDefaultDisplay();
                    int width;
                    // Reads the screen width in pixels, using the older getWidth on releases
                    // before Honeycomb.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        width = disp.getWidth(); // deprecated
                    } else {
                        Point size = new Point();
                        disp.getSize(size);
                        width = size.x;
                    }

                    // Only a display exactly 540 pixels wide gets this side padding; any other
                    // width keeps the layout's padding.
                    if (width == 540) {
                        albumGrid.setPadding(61, 0, 61, 0);
                    }
                    albumGrid.setAdapter(gridController);
                    albumGrid.setOnItemClickListener(gridController);
                    albumGrid.setOnScrollListener(gridController);
                    albumGrid.setOnItemLongClickListener(gridController);

                    if (focussedChild != null) {
                        focussedChild.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * The grid position is sent as the id with the fixed type 11, both in the Intent and to
     * Core.setCurrentItem, so the started activity and Core see the same selection. Nothing
     * happens while the fragment is detached.
     */
    public void openAlbum(int position) {

        Activity activity = parentActivity;

        if (activity != null) {
            Intent i = new Intent(activity.getBaseContext(), VMEAlbumBaseActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("id", position);
            i.putExtra("type", 11);
            Core.getInstance().setCurrentItem(position, 11);
            startActivity(i);

        }
    }

    /**
     * On the UI thread, re-encodes the thumbnail as JPEG at quality 100 and decodes it into a new
     * Bitmap before showing it. The child index is the position minus the first visible position:
     * position 7 with first visible 4 gives child 3. Off-screen positions give a null child and
     * are skipped, and exceptions are printed rather than thrown.
     */
    public void setThumbnail(final Bitmap thumbnail, final int position) {
        Activity parentActivity = this.parentActivity;

        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (albumGrid != null) {
                        try {
                            View child = albumGrid.getChildAt(position - albumGrid.getFirstVisiblePosition());

                            if (child != null) {
                                ImageView iv = (ImageView) child;
                                Bitmap bitmap = null;

                                ByteArrayOutputStream out = new ByteArrayOutputStream();

                                if (thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                    LogHub.logDebug(LOG_TAG, "Image compressed.");
                                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
                                }

                                iv.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                iv.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * When flag is true, it hides the grid and shows the no-albums text and refresh button, with
     * the controller as the click handler. When false, it hides the loading overlay and the
     * message and shows the grid. Grid changes wait for setupGrid to set albumGrid, and text and
     * button changes need both views present.
     */
    public void setNoAlbumsVisible(final boolean flag) {

        Activity parentActivity = this.parentActivity;
        if (parentActivity != null) {

            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    View v = getView();
                    if (v != null) {
                        TextView noAlbumsTextView = (TextView) v.findViewById(R.id.tv_msg_no_albums_found);
                        Button refreshButton = (Button) v.findViewById(R.id.btn_album_refresh);
                        if (albumGrid != null) {
                            if (flag) {
                                albumGrid.setVisibility(View.GONE);
                            } else {
                                hideLoading();
                                if (noAlbumsTextView != null) {
                                    noAlbumsTextView.setVisibility(View.GONE);
                                }
                                albumGrid.setVisibility(View.VISIBLE);
                            }
                        }

                        if (noAlbumsTextView != null && refreshButton != null) {

                            if (flag) {
                                noAlbumsTextView.setText(R.string.tv_no_albums_msg);
                                noAlbumsTextView.setVisibility(View.VISIBLE);
                                refreshButton.setVisibility(View.VISIBLE);
                                refreshButton.setOnClickListener(gridController);

                            } else {
                                noAlbumsTextView.setVisibility(View.GONE);
                                refreshButton.setVisibility(View.GONE);
                                refreshButton.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a fixed integer resource, or 0 when the fragment is not added, because getResources
     * needs an attached fragment.
     */
    public int getAlbumGridId() {
        int retval = 0;

        if (isAdded()) {
            retval = getResources().getInteger(R.integer.album_grid_id);
        }

        return retval;
    }

    public void showLoading() {

        Activity parentActivity = this.parentActivity;
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    View v = getView();
                    if (v != null) {
                        LinearLayout llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
                        if (llLoading != null) {
                            llLoading.bringToFront();
                            llLoading.setVisibility(View.VISIBLE);
                            llLoading.invalidate();
                        }
                    }
                }
            });
        }
    }

    public void hideLoading() {

        Activity parentActivity = this.parentActivity;
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    View v = getView();
                    if (v != null) {

                        LinearLayout llLoading = (LinearLayout) v.findViewById(R.id.ll_loading);
                        if (llLoading != null) {
                            llLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Any exception is swallowed, including the one raised when albumGrid is still null before
     * setupGrid.
     */
    public void refreshGrid() {
        try {
            albumGrid.bringToFront();
            albumGrid.invalidate();
        } catch (Exception e) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        parentActivity = activity;
        LogHub.logDebug(LOG_TAG, "onAttach called on parentActivity = " + parentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result unused; the call is kept for its side effects.
        Core.getInstance().getCategoriesModel();
        // Uses the static id and type, so a recreated instance gets the last values set in this
        // process.
        gridController = new AlbumGridController(VMEAlbumGridFragment.this, albumGridId, albumGridType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.album_grid_fragment, container, false);
    }

    @Override
    public void onDestroy() {

        if (gridController != null)
            gridController.release();

        hideLoading();

        // Dropping the reference makes setThumbnail and setNoAlbumsVisible skip grid work if their
        // runnables arrive later.
        if (albumGrid != null) {
            albumGrid = null;
            LogHub.logInfo("VMEAlbumGridFragment", "_gvAlbumThumbNail set to null.");
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        parentActivity = null;
        LogHub.logDebug(LOG_TAG, "onDetach called on parentActivity.");
        super.onDetach();
    }

    @Override
    public void onResume() {
        if (gridController != null) {
            gridController.setLoading(true);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupGrid runs first so that the grid is bound before the overlay appears. The overlay
        // stays when the categories model is null or empty, until something calls hideLoading,
        // such as setNoAlbumsVisible(false).
        setupGrid();
        showLoading();

        AlbumList categories = Core.getInstance().getCategoriesModel();

        if (categories != null && categories.getSize() > 0) {
            hideLoading();
        }

    }
}
