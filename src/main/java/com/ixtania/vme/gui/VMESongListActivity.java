/*
 * Shows the songs of one category and subcategory, both named in the launching intent's extras.
 * onCreate inflates the songs_list layout into the base root view below the spinner bar and reads
 * the extras. It then builds a SongListAdapter2 from the row position and item id, binds it to the
 * list and shows the loading overlay. onStart refreshes the adapter each time the screen becomes
 * visible, and onDestroy releases it and hides the overlay. slideContextMenu toggles a row between
 * its two content panes, and showEmptyState swaps the list for a no-songs message whose retry
 * button sends its clicks to the adapter.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.SongListAdapter2;
import com.ixtania.vme.gui.utils.CustomButton;

public class VMESongListActivity extends VMEBaseClass {
  @SuppressWarnings("unused")
  private static final String TAG = VMESongListActivity.class.getSimpleName();

  ListView songListView;
  SongListAdapter2 songListController;
  /**
   * Category and subcategory names from the extras, kept so updatePanelHeight can rebuild the
   * header text later; StringBuilder appends a null String as "null", so "Rock" with a missing
   * subcategory gives "Rock null".
   */
  String categoryName;
  String subcategoryName;

  private void initSlidingPanel() {
    // Hides the base layout's pager so the inflated song list takes its place in the root view.
    findViewById(R.id.pager).setVisibility(View.GONE);
      
      LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View categoryGridLayout = inflater.inflate(R.layout.songs_list, null);
      
      FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);    
      RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);      
      rootView.addView(categoryGridLayout);
      
      // Full width and content height, placed below rl_spinnerParent so the list sits under the
      // spinner bar instead of overlapping it.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);            
      params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);            
      categoryGridLayout.setLayoutParams(params);
        
      RelativeLayout backButton  = (RelativeLayout)findViewById(R.id.rl_topbar_back);
      backButton.setVisibility(View.VISIBLE);
  }

  private void clearDrawerSearchText() {

    // The list view belongs to the songs_list layout, so it can only be found after
    // initSlidingPanel has added that layout, and the adapter must already exist before it is
    // bound here.
    songListView = (ListView) findViewById(R.id.lv_songs_list);
    if (songListView != null) {
      songListView.setAdapter(songListController);
    }
  }


  @Override
  public void showMiniPlayerProgress() {
    // Posted to the UI thread so background work may call it; when called on the UI thread the
    // runnable runs at once.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        LinearLayout pb = (LinearLayout) findViewById(R.id.ll_loading);
        if (pb != null) {
          // Raised above its siblings so the overlay draws over the song list that was added to
          // the root view later.
          pb.bringToFront();
          pb.setVisibility(View.VISIBLE);
          pb.invalidate();
        }
      }
    });
  }

  @Override
  public void hideMiniPlayerProgress() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        LinearLayout pb = (LinearLayout) findViewById(R.id.ll_loading);
        if (pb != null) {
          pb.setVisibility(View.GONE);
        }
      }
    });
  }


  public void setMiniPlayerBottomMargin(int trackPosition) {
    if (songListView != null) {
      int itemCount = songListView.getFirstVisiblePosition();
      int lastItemCount = songListView.getLastVisiblePosition();
      // Converts the adapter position to a child index: with rows 10 to 15 on screen,
      // trackPosition 12 maps to child 2, while 9 or 16 does nothing.
      if (trackPosition >= itemCount && trackPosition <= lastItemCount) {
        // Only rows currently on screen have a child view
        View v = songListView.getChildAt(trackPosition - itemCount);
        slideContextMenu(v);
      }
    }

  }

  
  /**
   * With show true, hides the list and shows the no-songs text and retry button; with false,
   * reverses this, all on the UI thread.
   */
  public void showEmptyState(final boolean show) {
    runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        TextView message = (TextView) findViewById(R.id.tv_msg_no_songs_found);
        CustomButton btnRetryConnection = (CustomButton) findViewById(R.id.btn_song_refresh);
     
        
        if(songListView != null) {
          if(show) {
            songListView.setVisibility(View.GONE);
          } else {
            message.setVisibility(View.GONE);
            songListView.setVisibility(View.VISIBLE);
          }
        }
        
        if(message != null && btnRetryConnection != null) {
          if(show) { 
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.tv_no_songs_msg);
            btnRetryConnection.setVisibility(View.VISIBLE);
            // The adapter receives retry clicks only while the button is visible; the hide branch
            // detaches it again with null.
            btnRetryConnection.setOnClickListener(songListController);  
          } else {
            message.setVisibility(View.GONE);
            btnRetryConnection.setVisibility(View.GONE);
            btnRetryConnection.setOnClickListener(null);
          }
        }
        
      }
    });
  }


  /**
   * Shows the header with "category subcategory". onCreate sets the same text but leaves it
   * hidden, so the header appears only once this runs.
   */
  public void updatePanelHeight() {

    TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
    String text = "";
    if (tvCategoryName != null) {
      text = new StringBuilder("").append(categoryName).append(" ").append(subcategoryName)
          .toString();
    }

    tvCategoryName.setVisibility(View.VISIBLE);
    tvCategoryName.setText(text);

  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initSlidingPanel();
    TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
    Bundle bundle = getIntent().getExtras();
    // Bundle.getLong yields 0 when a key is missing; both values go straight to the adapter's
    // constructor.
    long position = bundle.getLong("row_position");
    long id = bundle.getLong("item_id");
    categoryName = bundle.getString("category_name");
    subcategoryName = bundle.getString("subcategory_name");
    String text = "";
    if (tvCategoryName != null) {
      text = new StringBuilder("").append(categoryName).append(" ").append(subcategoryName)
          .toString();
    }
    tvCategoryName.setText(text);
    tvCategoryName.setVisibility(View.GONE);

    // Created after initSlidingPanel so that clearDrawerSearchText finds both the list view and
    // the adapter to bind.
    songListController = new SongListAdapter2(this, position, id);
    clearDrawerSearchText();

    // onCreate already runs on the UI thread, so this runs at once and the overlay stays visible
    // until hideMiniPlayerProgress is called.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showMiniPlayerProgress();
      }
    });
  }

  
  @Override
  public void onDestroy() {
    // Releases the adapter before dropping the list view reference; the overlay is also hidden so
    // it does not persist during teardown.
    if (songListController != null) {
      songListController.release();
    }
    
    hideMiniPlayerProgress();
    songListView = null;
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, including a return from another activity, and relies on onCreate having
    // created the adapter.
    songListController.refresh();
  }

  /**
   * Toggles a row view: if the right pane is visible, shows the left pane and pins the menu icon
   * to the right edge; otherwise shows the right pane and pins the icon to the left edge,
   * vertically centered in both cases.
   */
  public void slideContextMenu(View view) {
    try {
      RelativeLayout leftSide = (RelativeLayout) view.findViewById(R.id.leftside_content);
      RelativeLayout rightSide = (RelativeLayout) view.findViewById(R.id.rightside_content);

      if (rightSide.getVisibility() == View.VISIBLE) {
        rightSide.setVisibility(View.GONE);
        leftSide.setVisibility(View.VISIBLE);
        /*
         * Move the menu icon to the right and update layout
         */
        ImageView downloadButton = (ImageView) view.findViewById(R.id.iv_menu_icon);
        // New params replace whatever params the icon had, so only these two rules remain in
        // effect.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadButton.setLayoutParams(rlp);

      } else {
        rightSide.setVisibility(View.VISIBLE);
        leftSide.setVisibility(View.GONE);
        /*
         * Move the menu icon to the left and update layout
         */
        ImageView downloadButton = (ImageView) view.findViewById(R.id.iv_menu_icon);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadButton.setLayoutParams(rlp);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
