/*
 * Shows a full-screen, untitled, mostly opaque dialog for one caller tune, and hands its click
 * handling and work to a CallerTuneController that the constructor creates with this dialog, the
 * tune id, the tune code and the activity. The controller or other callers use the public
 * show/request methods. These only post a Message to one of the Handlers, which were built with no
 * Looper argument and so run on the thread that built the dialog, where the views are changed.
 * setupViews must have run before set-as text can appear. showShareLayout only acts while the main
 * layout is visible. dismiss always closes the controller first.
 */
package com.ixtania.vme.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.CallerTuneController;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.ProgressBarDialog;

public class CallerTuneDialog extends Dialog {

	Activity activity = null;

	CustomTextView setAsText;

	private Button okButton;

	private ImageView closeImage;

	private View.OnClickListener clickListener = null;

	private CallerTuneController controller;

	Handler bitmapHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bitmap out = (Bitmap) msg.obj;
			return true;
		}
	});

	/**
	 * Builds the set-as text by formatting text_callerTune_setAsMsg with tuneName first and the
	 * posted string second. setAsText is null until setupViews has run, so a message that arrives
	 * earlier is formatted and then dropped.
	 */
	Handler setAsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String message = (String) msg.obj;
			String setAsMsg = String.format(activity.getResources().getString(R.string.text_callerTune_setAsMsg), tuneName, message);
			if (setAsText != null) {
				setAsText.setText(setAsMsg);
			}
			return true;
		}
	});
	
	/**
	 * msg.obj must be a non-null String, because equals is called on it. An empty string is
	 * swapped for the no-tune text, and the result is shown in a new CustomDialogBox of type 10
	 * with the title "Error".
	 */
	Handler errorHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String message = (String) msg.obj;
			if (message.equals("")) {
				message = getContext().getString(R.string.text_callerTune_no_tune);
			}
			java.lang.Object[] params = new Object[] { "Error", message };
			new CustomDialogBox(activity, params, 10, null, null).show();
			return true;
		}
	});
	
	/**
	 * Runs setupViews on the handler's thread; requestSetupViews is the only shown sender.
	 */
	Handler setupViewsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			setupViews();
			return true;
		}
	});	
	
	Handler shareLayoutHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			showShareLayout();
			return true;
		}
	});

	private String tuneCode;

	/**
	 * tune id
	 */
	private long tuneId;

	/**
	 * tune name
	 */
	String tuneName;

	ProgressBarDialog progressDialog;

	/**
	 * params must hold, in order, the tune name (String), the tune code (String) and the id as a
	 * non-null Long, since it is unboxed to long. context must be an Activity or the cast throws.
	 * The controller is created last, after the content view and the progress dialog exist.
	 */
	public CallerTuneDialog(Context context, java.lang.Object[] params) {
		super(context);
		tuneName = (String) params[0];
		tuneCode = (String) params[1];
		tuneId = (Long) params[2];

		activity = (Activity) context;

		setCancelable(true);

		try {
			// The no-title feature has to be requested before setContentView. A failure here is
			// printed and construction continues with the default window.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.caller_tune_dialog);

		// Opaque black with alpha 200 out of 255, so about 78% cover over the screen behind the
		// dialog.
		ColorDrawable dialogColor = new ColorDrawable(0xFF000000);
		dialogColor.setAlpha(200);
		getWindow().setBackgroundDrawable(dialogColor);

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		progressDialog = new ProgressBarDialog(activity);

		
		controller = new CallerTuneController(this, tuneId, tuneCode, activity);
		
	}

	/**
	 * Makes the main layout visible and routes the close image and the OK button to the
	 * controller. The OK button is null-checked because the layout may lack it, but the close
	 * image is not, so it must exist.
	 */
	public void setupViews() {
		LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_dialogLayout);
		mainView.setVisibility(View.VISIBLE);

		closeImage = (ImageView) findViewById(R.id.img_context_menu_close);
		closeImage.setOnClickListener(controller);
		setAsText = (CustomTextView) findViewById(R.id.tv_callerTune_setAs);
		okButton = (Button) findViewById(R.id.btn_ok_callerTune);
		if (okButton != null) {
			okButton.setOnClickListener(controller);
		}
	}
	
	/**
	 * Only posts the bitmap to bitmapHandler; no view is touched here.
	 */
	public void showBitmap(Bitmap bitmap){
		Message msg = new Message();
		msg.obj = bitmap;
		bitmapHandler.sendMessage(msg);
	}

	

	public void showError(String message) {
		Message msg = new Message();
		msg.obj = message;
		errorHandler.sendMessage(msg);
	}

	
	/**
	 * Only message goes into msg.obj; setAsHandler pairs it with tuneName.
	 */
	public void showSetAsMessage(String message, String serviceName) {
		Message msg = new Message();
		msg.obj = message;
		setAsHandler.sendMessage(msg);
	}

	public int getRequestCode() {
		return 1326456;
	}

	/**
	 * The field is set to null after the first dismissal, and nothing shown recreates it, so any
	 * later showProgress call does nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showProgress() {
		if (progressDialog != null) {
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * The controller is closed before the window is dismissed, so its cleanup runs while the
	 * dialog still exists.
	 */
	@Override
	public void dismiss() {		
		controller.close();
		super.dismiss();
	}

	public void showShareLayout() {
		LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_dialogLayout);
		// If setupViews has not revealed the main layout yet, the call does nothing.
		if (mainView.getVisibility() == View.VISIBLE) {
			LinearLayout ll_callertune_mainlayout = (LinearLayout) findViewById(R.id.ll_set_callertune);
			if (ll_callertune_mainlayout.getVisibility() == View.VISIBLE) {
				ll_callertune_mainlayout.setVisibility(View.GONE);
			}
			LinearLayout ll_callertune = (LinearLayout) findViewById(R.id.ll_share_callerTune);
			ll_callertune.setVisibility(View.VISIBLE);

			CustomTextView tv_callerTune_share_msg = (CustomTextView) ll_callertune.findViewById(R.id.tv_callertune_share_msg);

			// With a null or empty tune name, the layout's own share text stays.
			if (tuneName != null && tuneName.length() > 0) {
				tv_callerTune_share_msg.setText(getContext().getResources().getString(R.string.share_text_callertune, tuneName));
			}

			// find the layouts of our share icons...
			RelativeLayout rl_share_fb = (RelativeLayout) ll_callertune.findViewById(R.id.rl_callertune_share_fb);

			RelativeLayout rl_share_twitter = (RelativeLayout) ll_callertune.findViewById(R.id.rl_callertune_share_twitter);

			RelativeLayout rl_share_sms = (RelativeLayout) ll_callertune.findViewById(R.id.rl_callertune_share_sms);

			// find the images of our share icons
			ImageButton img_share_fb = (ImageButton) ll_callertune.findViewById(R.id.img_callertune_share_fb);

			ImageButton img_share_twitter = (ImageButton) ll_callertune.findViewById(R.id.img_callertune_share_twitter);

			ImageButton img_share_sms = (ImageButton) ll_callertune.findViewById(R.id.img_callertune_share_sms);

			// Both the container and the image button of each share target are routed to the
			// controller, so a tap on either reaches it.
			rl_share_fb.setOnClickListener(controller);
			rl_share_twitter.setOnClickListener(controller);
			rl_share_sms.setOnClickListener(controller);

			img_share_fb.setOnClickListener(controller);
			img_share_twitter.setOnClickListener(controller);
			img_share_sms.setOnClickListener(controller);

		}
	}

	public String getTuneName() {
		// Returns "" in place of null so callers can format or concatenate it without a check.
		return tuneName!=null?tuneName:"";
	}
	
	public void requestSetupViews(){
		Message msg = new Message();		
		setupViewsHandler.sendMessage(msg);
	}

	public Context getHostContext() {
		return activity;
	}

}
