/*
 * Shows the subcategories of the current category in a grid. onCreate inflates sc_grid below the
 * spinner bar and creates a SubcategoryGridAdapter that serves as the grid's adapter and item
 * click listener. In onResume the same adapter becomes the click listener of both top-bar back
 * buttons. The header text comes from Core's current category each time the screen resumes.
 * clearDrawerSearchText opens SCHomeActivity for a result, and this screen closes itself unless
 * that result is RESULT_OK.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.gui.controller.SubcategoryGridAdapter;

public class VMESubcategoryGridActivity extends VMEBaseClass {

  SubcategoryGridAdapter controller;
  GridView gridView;

  private void setMiniPlayerClickListeners() {
    // Binds only when both exist; onNewIntent calls this again to rebind the same adapter.
    if ((gridView != null) && (controller != null)) {
      gridView.setAdapter(controller);
      gridView.setOnItemClickListener(controller);
    }
  }

  @Override
  public void onItemAction(int actionId, int categoryId) {
    // Finishes this screen before the base class handles the action, so the grid closes whatever
    // that action opens.
    finish();
    super.onItemAction(actionId, categoryId);
  }

  public void updatePanelHeight() {
    onBackPressed();
  }

  public void initSlidingPanel() {
    sDebugMode = true;
  }

  public void clearDrawerSearchText() {
    Intent intent = new Intent(VMESubcategoryGridActivity.this, SCHomeActivity.class);
    // Request code 1; onActivityResult ignores the code and checks only the result code.
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK, including a cancel from pressing back, also closes this
    // screen.
    if (resultCode != RESULT_OK) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Default back handling runs only when onBackPressedCollapse returns false; the flag is set
    // only on that path.
    if (onBackPressedCollapse() == false) {
      super.onBackPressed();
      initSlidingPanel();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {


    super.onCreate(bundle);

    findViewById(R.id.pager).setVisibility(View.GONE);
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View categoryGridLayout = inflater.inflate(R.layout.sc_grid, null);

    RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);      
    rootView.addView(categoryGridLayout);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);            
    params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);            
    categoryGridLayout.setLayoutParams(params);

    gridView = (GridView) findViewById(R.id.gv_sc);
    controller = new SubcategoryGridAdapter(VMESubcategoryGridActivity.this);

    setMiniPlayerClickListeners();

  }


  @Override
  protected void onDestroy() {
    // Detaches the adapter before the activity is torn down.
    controller.detach();
    gridView = null;
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setMiniPlayerClickListeners();
  }


  @Override
  protected void onResume() {
    super.onResume();
    TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
    Category category = Core.getInstance().getCurrentCategoryItem();
    String categoryName = "";
    if (tvCategoryName != null && category != null) {
      // A category named "Jazz" gives "Jazz "; a null or empty name gives an empty header.
      categoryName = category.getName() == null ? "" : category.getName();
      if (!categoryName.isEmpty()) {
        categoryName = new StringBuilder("").append(categoryName).append(" ").toString();

      }
    }
    tvCategoryName.setText(categoryName);

    // Both top-bar back controls, whichever the layout contains, send their clicks to the adapter.
    RelativeLayout backButton = (RelativeLayout) findViewById(R.id.btn_topbarBack);
    if (backButton != null) {
      backButton.setOnClickListener(controller);
    }

    backButton = (RelativeLayout) findViewById(R.id.rl_topbar_back);
    if (backButton != null) {
      backButton.setOnClickListener(controller);
    }
  }


}
