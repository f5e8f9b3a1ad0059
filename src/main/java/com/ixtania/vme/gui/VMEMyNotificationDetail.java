/*
 * Shows one notification's date and message in a layout mounted into the base screen, with a
 * delete button handled by NotificationDetailController. onCreate reads the "pos" extra set by
 * VMEMyNotificationFragment.openDetail and builds the controller from it. It then mounts the
 * layout and calls initViews, which reads the notification back from that controller. The fragment
 * started this activity for a result, so closing it makes that fragment reload its list.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.model.NotificationItem;
import com.ixtania.vme.gui.controller.NotificationDetailController;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.CustomTextView;

public class VMEMyNotificationDetail extends VMEBaseClass {

	NotificationDetailController notificationController;
	Thread backgroundThread = null;
	CustomButton deleteButton;
	
	/**
	 * Here the hook only closes the screen, and the opening fragment reloads its list when control
	 * returns to it.
	 */
	public void updatePanelHeight() {
		finish();
	}

	/** Fills the date and name views and wires the delete button. */
	public void initViews() {
		CustomTextView notifyDate = (CustomTextView)findViewById(R.id.tv_my_notification_detail_date);
		CustomTextView notifyName = (CustomTextView)findViewById(R.id.tv_my_notification_detail_name);
		// The controller must already exist, so initViews is only valid after onCreate has built
		// it.
		NotificationItem notificationItem=notificationController.getNotification();
		
		if(notifyDate!=null){
			notifyDate.setText(notificationItem.getDate());
		}
		if(notifyName!=null){
			notifyName.setText(notificationItem.getMessage());
		}
		deleteButton=(CustomButton)findViewById(R.id.btn_my_notification_delete);
		deleteButton.setOnClickListener(notificationController);
	}

	@Override
	public void onBackPressed() {
		// onBackPressedCollapse comes from VMEBaseClass, and the default back navigation runs only
		// when it returns false.
		if (!onBackPressedCollapse()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When the extra is missing, the index defaults to 0.
		int pos = intent.getIntExtra("pos", 0);
		// This must come before initViews, which dereferences the controller.
		notificationController = new NotificationDetailController(this, pos);
		((View) findViewById(R.id.pager)).setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(
				R.layout.my_notification_detail, null);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootView);
		rl.addView(v);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the mounted layout below the base spinner row so the two do not overlap.
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		v.setLayoutParams(mLayoutParams);
		TextView categoryName = (TextView) findViewById(R.id.tv_category_name);
		if (categoryName != null) {
			categoryName.setVisibility(View.GONE);
		}
		
		initViews();
	}
}
