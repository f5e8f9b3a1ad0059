/*
 * Shows the subcategories of the current category as a list, using the same flow as the grid
 * screen. onCreate inflates sc_list below the spinner bar and creates a SubcategoryListAdapter
 * that serves as adapter, item click listener and, from onResume, back-button listener. The header
 * shows Core's current category name with a trailing space. clearDrawerSearchText opens
 * SCHomeActivity for a result, and this screen finishes on any result other than RESULT_OK.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.Core;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.gui.controller.SubcategoryListAdapter;

public class VMESubcategoryListActivity extends VMEBaseClass {

  private SubcategoryListAdapter controller;
  private ListView              listView;

  private void setMiniPlayerClickListeners() {
    // The adapter is bound as both data source and item click handler; onCreate calls this after
    // the list view is found.
    if (listView != null) {
      listView.setAdapter(controller);
      listView.setOnItemClickListener(controller);
    }
  }

  @Override
  public void onItemAction(int actionId, int categoryId) {
    // Finishes before the base class handles the action, so this list does not stay behind it.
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
    Intent intent = new Intent(VMESubcategoryListActivity.this, SCHomeActivity.class);
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancel or any other result other than RESULT_OK closes this screen as well.
    if (resultCode != RESULT_OK) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Default back handling and the flag change happen only when onBackPressedCollapse returns
    // false.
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
    View categoryGridLayout = inflater.inflate(R.layout.sc_list, null);

    RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);

    rootView.addView(categoryGridLayout);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
    categoryGridLayout.setLayoutParams(params);

    listView = (ListView) findViewById(R.id.lv_sc_list);
    controller = new SubcategoryListAdapter(VMESubcategoryListActivity.this);

    setMiniPlayerClickListeners();


  }


  @Override
  protected void onResume() {
    super.onResume();
    TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
    Category category = Core.getInstance().getCurrentCategoryItem();
    String categoryName = "";
    if (tvCategoryName != null && category != null) {
      String name = category.getName();
      // "Pop" gives "Pop "; a null or empty name leaves the header empty.
      if (name != null && !name.isEmpty()) {
        categoryName = new StringBuilder("").append(name).append(" ").toString();

      }
    }
    tvCategoryName.setText(categoryName);

    // Both top-bar back controls route their clicks to the adapter.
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
