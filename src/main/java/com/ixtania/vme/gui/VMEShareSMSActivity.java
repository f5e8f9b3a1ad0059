package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.ContextMenuController;
import com.ixtania.vme.gui.controller.ShareSmsController;
import com.ixtania.vme.model.Buddy;

import java.util.ArrayList;

/**
 * Shares a song, album, video or playlist by SMS, to a typed number or to a buddy picked from the
 * spinner. Started by ContextMenuController.shareBySms with the extras read in onCreate;
 * ShareSmsController sends the request and closes the screen.
 */
public class VMEShareSMSActivity extends SCTActivity {

	private ShareSmsController controller;
	/** Share type 111 to 118, as passed to ContextMenuController.shareBySms. */
	private int shareMode;
	/** Track name; empty for albums and playlists. */
	private String contentUrl;
	/** Album or playlist name. */
	private String contentTitle;
	private long contentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_sms);

		Intent intent = getIntent();
		shareMode = intent.getIntExtra("SHARE_TYPE", 0);
		contentUrl = intent.getStringExtra("SHARE_TYPE_NAME");
		contentTitle = intent.getStringExtra("SHARE_TYPE_ALB_NAME");
		contentId = intent.getLongExtra("SHARE_TYPE_ID", 0);

		// The controller requests the buddy list at once; it arrives later through setBuddyList.
		controller = new ShareSmsController(this);
		findViewById(R.id.btn_share_sms_ok).setOnClickListener(controller);
		findViewById(R.id.btn_share_sms_cancel).setOnClickListener(controller);
		Spinner spinner = (Spinner) findViewById(R.id.spinner_share_SMS);
		spinner.setOnItemSelectedListener(controller);
		spinner.setOnTouchListener(controller);
		// Until the buddies arrive the spinner shows only its prompt row.
		setBuddyList(new ArrayList<Buddy>());
	}

	/**
	 * Fills the buddy spinner; may be called from any thread.
	 */
	public void setBuddyList(final ArrayList<Buddy> buddies) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Spinner spinner = (Spinner) findViewById(R.id.spinner_share_SMS);
				if (spinner != null) {
					spinner.setAdapter(new ShareSmsSpinnerAdapter(VMEShareSMSActivity.this,
							VMEShareSMSActivity.this, R.layout.category_spinner_tv, buddies));
				}
			}
		});
	}

	public int getShareMode() {
		return shareMode;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public long getContentId() {
		return contentId;
	}

	@Override
	protected void onDestroy() {
		controller.release();
		// The next SMS share may start once this screen is gone.
		ContextMenuController.getInstance().resetSharing();
		super.onDestroy();
	}
}
