/*
 * Shows a caller tune popup inside the base layout. onCreate reads the song name, URL and id from
 * the intent extras, hides the pager and the spinner bar, and adds the caller_tune panel to the
 * root view just below the drawer menu bar. updatePanelHeight then fills the panel: it takes the
 * song image from the controller and makes the controller the click listener for both OK and
 * Cancel.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.CallerTuneController;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

/**
 * This Activity used to show layout for Caller Tune.
 * Populate all the popup views related to caller tune.
 */
public class VMECallerTuneActivity extends VMEBaseClass {
	private ImageView songImage;
	private CustomTextView songNameView, chargeSongView, chargeServiceView;
	private CustomButton okButton, cancelButton;
	private CallerTuneController controller;

	private String contentUrl,contentName;
	private long contentId;

	/**
	 * Finds the caller tune views, fills in the song image and name and sets the button listeners.
	 */
	private void updatePanelHeight() {

		// The views are looked up on the activity, so this must run after the caller_tune layout
		// has been added to rootView in onCreate.
		songImage = (ImageView) findViewById(R.id.img_callerTune_songImg);
		songNameView = (CustomTextView) findViewById(R.id.tv_callerTune_songName);
		chargeSongView = (CustomTextView) findViewById(R.id.tv_callerTune_charge_SongSelection);
		chargeServiceView = (CustomTextView) findViewById(R.id.tv_callerTune_Charge_CallerTuneService);
		cancelButton = (CustomButton) findViewById(R.id.btn_cancel_callerTune);
		okButton = (CustomButton) findViewById(R.id.btn_ok_callerTune);

		Bitmap bm = controller.loadBitmap();

		// A null bitmap leaves the image view showing whatever the layout gives it.
		if (songImage != null && bm != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
			songImage.setImageDrawable(bitmapDrawable);
		}
		if (songNameView != null) {
			songNameView.setText(contentName);
			songNameView.setSelected(true);
		}
		if(cancelButton!=null){
			cancelButton.setOnClickListener(controller);
		}
		if(okButton!=null){
			okButton.setOnClickListener(controller);	
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only when onBackPressedCollapse reports that it did not
		// consume the press.
		if (!onBackPressedCollapse()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * CallerTune PopUp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, such as missing extras or no rootView in the layout, is only
		// logged, and the activity stays open with whatever was built so far.
		try {

			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			contentName = b.getString("CONTENT_NAME");
			contentUrl = b.getString("CONTENT_URL");
			contentId = b.getLong("CONTENT_ID");

			ViewPager viewPager = (ViewPager) VMECallerTuneActivity.this.findViewById(R.id.pager);
			if (viewPager != null) {
				viewPager.setVisibility(View.GONE);
			}
			LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.caller_tune, null);
			RelativeLayout rootview = (RelativeLayout) VMECallerTuneActivity.this.findViewById(R.id.rootView);
			rootview.addView(view);
			
			// Full width and content height, anchored below drawerMenuBar; the BELOW rule applies
			// because rootView is a RelativeLayout.
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			findViewById(R.id.rl_spinnerParent).setVisibility(View.GONE);
			rlParams.addRule(RelativeLayout.BELOW, R.id.drawerMenuBar);
			view.setLayoutParams(rlParams);
			updatePanelHeight();
		} catch (Exception e) {
			LogHub.logInfo("CallerTuneActivity", "CallerTuneActivity.onCreate() " + e.toString());

		}
	}
	
	@Override
	protected void onDestroy() {
	    // The inherited back click listener is released before the base class tears down.
	    if (mBackClickListener != null) {
	      mBackClickListener.release();
	    }
	    super.onDestroy();
	 }
}
