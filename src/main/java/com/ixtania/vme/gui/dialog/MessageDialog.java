/*
 * Shows a full-screen, untitled message dialog with a title, up to two message lines and one
 * continue button, which are filled from messegeData. The constructor's position argument is kept
 * as dialogType. It sets the button label and, when the dialog handles its own clicks, picks the
 * action on continue. A caller may supply its own click or dismiss listener; a missing one falls
 * back to this dialog.
 */
package com.ixtania.vme.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.request.CheckRajasthanCircleRequest;
import com.ixtania.vme.gui.VMEMyAccountBaseActivity;
import com.ixtania.vme.log.LogHub;

public class MessageDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener{

	private Context context;

	private TextView titleText;

	private TextView messageText1;
	private TextView messageText2;

	private Button continueButton;

	private View.OnClickListener clickListener;

	private DialogInterface.OnDismissListener dismissListener;

	private int dialogType;

	/**
	 * position is stored as dialogType and read in bindContent and onClick.
	 */
	public MessageDialog(Context context, Object[] messegeData,int position, 
			android.view.View.OnClickListener listener,android.content.DialogInterface.OnDismissListener dismissListener) {
		super(context);
		this.context = context;
		clickListener = listener;
		this.dismissListener = dismissListener;
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);	} 
		catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.vme_xolo_dialog);
		dialogType = position;

		ColorDrawable dialogColor = new ColorDrawable(0xFF000000);
		dialogColor.setAlpha(100);

		getWindow().setBackgroundDrawable(dialogColor);
		Window window = getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		bindContent(messegeData);

	}

	/**
	 * messegeData needs at least one element. A null title keeps the layout's default. A missing
	 * or null second or third element hides that line, and hiding the third also hides the left
	 * separator.
	 */
	private void bindContent(Object[] messegeData){

		if (messegeData[0] != null) {
			titleText = (TextView) findViewById(R.id.tvTitle);
			titleText.setText((String)messegeData[0]);
		}
		messageText1 = (TextView) findViewById(R.id.tvMsg1);
		if (messegeData.length>1 && messegeData[1] != null) {			
			messageText1.setText((String)messegeData[1]);
		}else{
			messageText1.setVisibility(View.GONE);
		}
		messageText2 = (TextView) findViewById(R.id.tvMsg2);
		if (messegeData.length>2 && messegeData[2] != null) {			
			messageText2.setText((String)messegeData[2]);
		}else{
			messageText2.setVisibility(View.GONE);
			findViewById(R.id.ivLeftSeprator).setVisibility(View.GONE);
		}

		continueButton = (Button) findViewById(R.id.btnContinue);

		// Types 35, 37 and 38 label the button "OK", and 36 labels it "View Plan". Any other type
		// keeps the layout's label.
		if(dialogType == 35 ||
				dialogType == 37 ||
				dialogType == 38
				){
			continueButton.setText("OK");
		}else if(dialogType == 36 ){
			continueButton.setText("View Plan");
		}

		// With an external listener, onClick below never runs, so the type-specific actions and
		// the automatic dismiss apply only when clickListener is null.
		if(clickListener != null){
			continueButton.setOnClickListener(clickListener);
		}else{
			continueButton.setOnClickListener(this);
		}
		if(dismissListener != null){
			setOnDismissListener(dismissListener);
		}else{
			setOnDismissListener(this);
		}
	}


	/**
	 * context must be an Activity. The intent starts VMEMyAccountBaseActivity in a new task,
	 * clearing above it and without animation, with extras pos=0 and downloadContentId=0. Any
	 * failure is logged and printed instead of thrown.
	 */
	private void openSubscriptionScreen(){
		try {
			Activity activity = (Activity)context;
			Intent gotoVmeSubscritionScreen = new Intent(activity,VMEMyAccountBaseActivity.class);
			gotoVmeSubscritionScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			gotoVmeSubscritionScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			gotoVmeSubscritionScreen.putExtra("pos", 0);
			gotoVmeSubscritionScreen.putExtra("downloadContentId", 0);
			activity.startActivity(gotoVmeSubscritionScreen);
		} catch (Exception e) {

			LogHub.logInfo("VmeXoloDialog", "DownloadController._startSubScriptionScreen() Exception : " + e);
			e.printStackTrace();		
		}
	}

	public int getDialogType(){
		return dialogType;
	}

	/**
	 * Types 36 and 37 open the account screen, and type 38 sends a CheckRajasthanCircleRequest
	 * built with true. Every type then dismisses the dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnContinue:

			if(dialogType == 36){
				openSubscriptionScreen();
			}else if(dialogType == 37){
				openSubscriptionScreen();
			}else if(dialogType == 38){
				CheckRajasthanCircleRequest rajasthanCircleRequest  = new CheckRajasthanCircleRequest(true);
				rajasthanCircleRequest.send();
			}
			dismiss();
			break;			

		default:
			break;
		}
	}
	/**
	 * Only registered when no dismiss listener was passed in; it calls dismiss once more on the
	 * dialog that is being dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		dismiss();		
	}

}
