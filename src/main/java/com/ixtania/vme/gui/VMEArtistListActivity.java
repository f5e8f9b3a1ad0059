/*
 * Shows the artists for one letter in a list inside the screen built by VMEBaseClass. The letter
 * comes from the "Alphabet selected" char extra that VMEArtistsGridFragment sends. onCreate
 * inflates artists_list into the base rootView and creates an ArtistListAdapter that serves as the
 * list's adapter and as its click and scroll listener. The public methods post their view changes
 * through runOnUiThread, so other threads can call them: they set row images, switch between the
 * list and the no-artists message, show or hide ll_loading, and start VMEArtistBaseActivity for a
 * position.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.model.MediaEntry;
import com.ixtania.vme.gui.controller.ArtistListAdapter;

import java.util.ArrayList;

/**
 * Class for displaying the artist list for a selected alphabet.
 * 
 * Activity launched from {@link VMEArtistsGridFragment}.
 */
public class VMEArtistListActivity extends VMEBaseClass {

    private ArtistListAdapter artistController;
    private char alphabet;

    ListView artistList;

    /**
     * Looks the list up again, wires it to the adapter and restores the adapter's saved scroll
     * position. The argument is not read, and nothing happens if the list or the adapter is
     * missing.
     */
    private void setupList(ArrayList<MediaEntry> inArtists) {
        artistList = (ListView) findViewById(R.id.lv_artist_list);

        if (artistList != null && artistController != null) {
            artistList.setAdapter(artistController);
            artistList.setOnItemClickListener(artistController);
            artistList.setOnScrollListener(artistController);
            artistList.setSelection(artistController.getScrollPosition());
        }
    }

    /**
     * Launch the base activity for the selected artist.
     * 
     * @param position
     *            The index of the artist clicked
     */
    public void setMiniPlayerBottomMargin(int position) {
        // The started activity gets the index under the "ARTIST_POSITION" extra.
        Intent info = new Intent(this, VMEArtistBaseActivity.class);
        info.putExtra("ARTIST_POSITION", position);
        startActivity(info);
    }

    /**
     * Method for setting the artist image
     * 
     * @param image
     *            The image bitmap
     * @param position
     *            The index of the artist in the list
     */
    public void setArtistImage(final Bitmap image,
            final int position) {

        runOnUiThread(new Runnable() {
            public void run() {
                // Only on-screen rows exist as children, so the child index is the position minus
                // the first visible one: position 12 with row 10 at the top gives child 2. A row
                // scrolled off screen gives an out-of-range index, getChildAt returns null and the
                // image is dropped.
                View artistView = artistList
                        .getChildAt(position
                                - artistList.getFirstVisiblePosition());
                if (artistView != null) {
                    ImageView artistImage = (ImageView) artistView
                            .findViewById(R.id.iv_artist_image);
                    artistImage.setImageBitmap(image);
                }
            }
        });
    }

    /**
     * If the given value of empty is true, show a message indicating that no
     * artists were found.
     * 
     * @param empty
     *            Boolean value
     */
    public void setEmptyState(final boolean empty) {
        runOnUiThread(new Runnable() {
            public void run() {
                // When empty is true the list is hidden and rl_msg_no_artists_found is shown; when
                // false it is the reverse. Each view is skipped if it is missing.
                if (artistList != null) {
                    if (empty) {
                        artistList.setVisibility(View.GONE);
                    } else {
                        artistList.setVisibility(View.VISIBLE);
                    }
                }
                RelativeLayout emptyMsgLayout = (RelativeLayout) findViewById(R.id.rl_msg_no_artists_found);
                if (emptyMsgLayout != null) {
                    if (empty) {
                        emptyMsgLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyMsgLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Shows the loading layout in front of the content.
     */
    public void updatePanelHeight() {
        runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout loadinfPanel = (LinearLayout) findViewById(R.id.ll_loading);
                if (loadinfPanel != null) {
                    loadinfPanel.bringToFront();
                    loadinfPanel.setVisibility(View.VISIBLE);
                    loadinfPanel.invalidate();
                }
            }
        });
    }

    /**
     * Hides the loading layout.
     */
    public void initSlidingPanel() {
        runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout loadinfPanel = (LinearLayout) findViewById(R.id.ll_loading);
                if (loadinfPanel != null) {
                    loadinfPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Method for getting the selected alphabet.
     * 
     * @return The alphabet
     */
    public char clearDrawerSearchText() {
        // This is the letter read in onCreate, or '#' when the intent carried none.
        return alphabet;
    }

    /**
     * Method for getting the id of this screen.
     * 
     * @return The screen id
     */
    public int setMiniPlayerClickListeners() {
        return getResources().getInteger(R.integer.artist_list_id);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to onBackPressedCollapse. Only when that returns false does it leave
        // search mode, swapping the search bar for the normal bar, or, outside search mode, do the
        // default back action.
        if (!onBackPressedCollapse()) {
            if (mSearchMode) {
                mSearchMode = false;
                findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);

                findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // '#' is used when the extra is absent; the key matches the one VMEArtistsGridFragment
        // puts.
        alphabet = getIntent().getCharExtra("Alphabet selected", '#');

        // This class sets no layout itself, so pager, rootView and the other ids must already be
        // in the content that super.onCreate set up.
        findViewById(R.id.pager).setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, the view gets no layout parameters from its XML root; the ones
        // built below make it full width, below rl_spinnerParent.
        View view = inflater.inflate(R.layout.artists_list, null);

        RelativeLayout mRoot = (RelativeLayout) findViewById(R.id.rootView);
        mRoot.addView(view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
        view.setLayoutParams(params);

        artistList = (ListView) findViewById(R.id.lv_artist_list);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(String.valueOf(alphabet));

        // setupList has to run after this line, since it skips all wiring while artistController
        // is null.
        artistController = new ArtistListAdapter(this);
        setupList(artistController.getArtists());

        TextView categoryName = (TextView) findViewById(R.id.tv_category_name);
        if (categoryName != null) {
            categoryName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter, then hides the loading panel so it does not stay shown.
        artistController.release();
        initSlidingPanel();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        artistList = (ListView) findViewById(R.id.lv_artist_list);

        if (artistList != null) {
            artistList.setOnItemClickListener(artistController);
        }

        // On resume in search mode the normal bar is shown again and the search bar hidden;
        // mSearchMode itself keeps its value.
        if (mSearchMode) {
            findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);

            findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
        }
    }

    /**
     * Brings the artist list to the front and redraws it.
     */
    public void openHomeBaseActivity() {
        // Any exception is ignored, so a call made while artistList is null has no effect.
        try {
            artistList.bringToFront();
            artistList.invalidate();
        } catch (Exception e) {
        }
    }
}
