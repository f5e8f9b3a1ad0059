/*
 * Shows a download message in a full-screen, untitled dialog over a black background at alpha 100.
 * The message comes from messegeData[0]. The subscribe link, the close image and the buy button
 * all report to the one click listener supplied by the caller, which can tell them apart by the
 * view passed in. The caller's dismiss listener is attached in the constructor, and leaving with
 * back also clears the DownloadController queue.
 */
package com.ixtania.vme.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.download.DownloadController;

public class DownloadDialog extends Dialog {

	private Context context = null;

	private TextView messageText, subscribeLink;

	private Button buyButton;

	private ImageView closeImage;

	private String message;

	private View.OnClickListener clickListener;

	private int requestType;

	/**
	 * messegeData[0] must be a String or null, because it is cast directly. The request type is
	 * stored before initViews stores it again through setRequestType.
	 */
	public DownloadDialog(Context context, java.lang.Object[] messegeData,int requestType, android.view.View.OnClickListener listener,
			android.content.DialogInterface.OnDismissListener dismissListener) {
		super(context);
		this.context = context;
		clickListener = listener;
		this.requestType=requestType;
		setOnDismissListener(dismissListener);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.downlaod_dialog);

		ColorDrawable dialogColor = new ColorDrawable(0xFF000000);
		// Alpha 100 out of 255 leaves the content behind clearly visible, a lighter veil than
		// CallerTuneDialog's 200.
		dialogColor.setAlpha(100);

		getWindow().setBackgroundDrawable(dialogColor);
		Window window = getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);

		message = (String) messegeData[0];
		initViews();

	}

	/**
	 * All four views must exist in downlaod_dialog, because none is null-checked before use.
	 */
	private void initViews() {
		subscribeLink = (TextView) findViewById(R.id.tv_subscribeLink);
		messageText = (TextView) findViewById(R.id.tv_downloadMsg);
		closeImage = (ImageView) findViewById(R.id.iv_close);
		buyButton = (Button) findViewById(R.id.btn_buy);

		messageText.setText(message);

		setRequestType(requestType);

		subscribeLink.setOnClickListener(clickListener);

		closeImage.setOnClickListener(clickListener);

		buyButton.setOnClickListener(clickListener);

	}

	/**
	 * Stores the request type of this dialog.
	 * 
	 * @param requestType
	 *            the request type
	 */
	public void setRequestType(int requestType) {
		
		// Only the field changes; no view is updated.
		this.requestType = requestType;			

	}
	
	
	@Override
	public void onBackPressed() {
		// The superclass cancels the dialog when it is cancelable, and then the pending downloads
		// are dropped. A close through the listener's views does not clear the queue here.
		super.onBackPressed();
		// clear the pending downloads when the dialog is left with back
		DownloadController.peekInstance().clearQueue();
	}

}
