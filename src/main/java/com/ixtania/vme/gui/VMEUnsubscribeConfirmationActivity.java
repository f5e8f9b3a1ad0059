/*
 * Asks the user to confirm unsubscribing from the plan whose id arrives in the
 * PLAN_ID_TO_UNSUBSCRIBE extra, or -1 when that extra is absent. onCreate inflates
 * unsubscription_temp below the spinner bar, hides the pager title strip and header, and hands the
 * id to an UnsubscribeConfirmationController. The controller then handles clicks on the
 * change-my-mind button, the confirm area and the content area. initSlidingPanel forwards the same
 * id to VMELowerPlansActivity and closes this screen. clearDrawerSearchText fills the change_plan
 * panel from the controller's list of PlanItem objects.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTitleStrip;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.model.PlanItem;
import com.ixtania.vme.gui.controller.UnsubscribeConfirmationController;

import java.util.ArrayList;

public class VMEUnsubscribeConfirmationActivity extends VMEBaseClass {

  UnsubscribeConfirmationController controller;
  
  public void updatePanelHeight() { }
  
  /**
   * Passes the plan id under the same extra key this screen reads, then finishes so the
   * confirmation is removed from the back stack.
   */
  public void initSlidingPanel() {
    Intent i = new Intent(this, VMELowerPlansActivity.class);
    i.putExtra("PLAN_ID_TO_UNSUBSCRIBE", controller.getProductId());
    startActivity(i);
    finish();
  }

  public void clearDrawerSearchText() {

    // Runs on the UI thread so the controller may call it from background work once its data is
    // ready.
    runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.change_plan);
        ArrayList<PlanItem> mData = controller.getSongs();
        
        // A null or empty list hides the change_plan panel entirely.
        if (mData != null && !mData.isEmpty()) {
          layout.setVisibility(View.VISIBLE);
          PlanItem planItem = mData.get(0);
          String text       = planItem.getPlanName();
          String message    = planItem.getMessage();
          
          // Exactly one plan fills the name and message views; with two or more, the panel is
          // shown but these texts are not set here.
          if (mData != null && mData.size() == 1) {
            TextView tvPlanName = (TextView) findViewById(R.id.tv_plan_name);
            TextView tvMessage  = (TextView) findViewById(R.id.tv_plan_message);
            tvPlanName.setText(text);
            tvMessage.setText(message);
            
          } else if (mData != null) {
            mData.size();
          }

        } else {
          layout.setVisibility(View.GONE);
        }
        
      }
    });
    
  }


  @Override
  public void onBackPressed() {
    if (onBackPressedCollapse() == false) {
      super.onBackPressed();
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View categoryGridLayout = inflater.inflate(R.layout.unsubscription_temp, null);

    RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rootView);

    rootView.addView(categoryGridLayout);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
    categoryGridLayout.setLayoutParams(params);

    PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
    pagerTitleStrip.setVisibility(View.GONE);
    
    // -1 is the fallback when the extra is missing; it is passed to the controller unchanged.
    long selectedProductId = getIntent().getLongExtra("PLAN_ID_TO_UNSUBSCRIBE", -1);
    
    controller = new UnsubscribeConfirmationController(this);
    controller.setProductId(selectedProductId);
    

    // The controller receives clicks from all three views and tells them apart itself.
    Button myButton = (Button)findViewById(R.id.btn_i_changed_my_mind);
    myButton.setOnClickListener(controller);
    
    LinearLayout myButton1 = (LinearLayout)findViewById(R.id.confirm_unsubscribe);
    myButton1.setOnClickListener(controller);
    
    RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
    content.setOnClickListener(controller);
    
    TextView myButton2 = (TextView)findViewById(R.id.tv_tap_to_subscribe);
    myButton2.setText(R.string.lbl_tap_to_subscribe);
    
    updatePanelHeight();
    
    TextView tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
    if (tvCategoryName != null) {
      tvCategoryName.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onDestroy() {
    // Detaches the controller before the activity is destroyed.
    controller.detach();
    super.onDestroy();
  }

  /**
   * Bound to the looper of the thread that creates the activity; every message, whatever its
   * contents, calls updatePanelHeight and is reported as handled.
   */
  Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      updatePanelHeight();
      return true;
    };
  });

}
