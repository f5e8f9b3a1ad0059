/*
 * Shows an offer message in a full-screen, untitled dialog over a black background at alpha 100,
 * taking the text from messegeData[0]. The close image, the buy button and the skip button all go
 * to the single listener the caller supplies. That listener receives the clicked view, so it must
 * tell the three apart itself.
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

public class OfferDialog extends Dialog {
	
	private Context context = null;
	
	private TextView messageText;
	
	private Button buyButton;
	
	private Button skipButton;
	
	private ImageView closeImage;
	
	private String message;
	
	private View.OnClickListener clickListener;
	
	/**
	 * messegeData[0] must be a String or null, because it is cast without a check.
	 */
	public OfferDialog(Context context, java.lang.Object[] messegeData,
			android.view.View.OnClickListener listener) {
		super(context);
		this.context = context;
		clickListener = listener;
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.offer_dialog);
		
		ColorDrawable dialogColor = new ColorDrawable(0xFF000000);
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
	 * offer_dialog must contain all four ids, because none is null-checked. The message view
	 * shares the tv_downloadMsg id with the download layout.
	 */
	private void initViews() {
		messageText = (TextView) findViewById(R.id.tv_downloadMsg);
		closeImage = (ImageView) findViewById(R.id.iv_close);
		buyButton = (Button) findViewById(R.id.btn_buy);
		skipButton = (Button) findViewById(R.id.btn_skip);
		
		messageText.setText(message);
		closeImage.setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		skipButton.setOnClickListener(clickListener);
		
	}
	

}
