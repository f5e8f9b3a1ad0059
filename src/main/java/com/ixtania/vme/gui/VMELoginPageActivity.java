/*
 * Runs a phone-number login screen as a step-by-step flow: an offer image, number entry with a
 * terms tick box, a PIN-generated step, then either an authenticated step or a plan list. onCreate
 * picks the first step from the launching intent's extras, and the VMELoginPageController handles
 * clicks and the plan list while calling the public methods here to move between steps. Delayed
 * runnables on the main-thread handler switch the offer to number entry after 7 s, repeat the plan
 * request after 30 s and open the home flow after 5 s. onDestroy clears them all. An SMS receiver
 * runs on its own handler thread, and a background update check chooses between an update dialog
 * and leaving the screen.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.VmeUser;
import com.ixtania.vme.request.CheckRajasthanCircleRequest;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.gui.controller.SubscriptionGridAdapter;
import com.ixtania.vme.gui.controller.VMELoginPageController;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.dialog.MessageDialog;
import com.ixtania.vme.gui.utils.CustomButton;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.services.IncomingSMSReceiver;

public class VMELoginPageActivity extends VMEBaseClass
		implements
		OnDismissListener,
		OnClickListener,
		OnCheckedChangeListener {

	/**
	 * Read from the "subscription" extra in onCreate; when true the screen opens straight on the
	 * plan list, and updatePanelHeight returns it.
	 */
	private boolean isSubscriptionFlow = false;
	/**
	 * Holds the most recently created instance until it is destroyed.
	 */
	static Activity activityInstance;
	/**
	 * the subscription login controller object
	 */
	VMELoginPageController loginController;
	private ListView lvSubscriptionPlanList;
	CustomDialogBox messageDialog;
	String errorMessage;
	private IncomingSMSReceiver smsReceiver;
	/**
	 * Owned together with smsReceiver: created in openHelpScreen and quit in
	 * unregisterSmsReceiver.
	 */
	private HandlerThread smsHandlerThread;

	ErrorDialog updateDialog;
	/**
	 * Set from the first element of the update-check result and opened by openAppUpdate.
	 */
	String updateUrl;
	String logTag = VMELoginPageActivity.class.getSimpleName();
	/**
	 * Becomes true after the first plan request and never goes back to false; initSlidingPanel
	 * returns it.
	 */
	private boolean pinRequested = false;

	/**
	 * Created on the main thread with the activity, so all three runnables below run on the UI
	 * thread even when posted from a worker thread.
	 */
	Handler handler = new Handler();
	Runnable offerTimeout = new Runnable() {
		@Override
		public void run() {
			// Posted for 7 s by scheduleOfferTimeout.
			showOfferThenEntry();
		}
	};
	Runnable retryPin = new Runnable() {
		@Override
		public void run() {
			// Posted once for 30 s by clearDrawerSearchText. It does not post itself again, so
			// each scheduling gives exactly one repeat request.
			requestPin();
		}
	};
	Runnable autoLoginTimeout = new Runnable() {
		@Override
		public void run() {
			// Posted for 5 s by scheduleAutoLogin once the authenticated step is shown.
			openHomeBaseActivity();
		}
	};

	@Override
	protected void updateFloatingIconForeground() {
	}

	@Override
	public void updateDrawerMenu() {
	}

	/**
	 * Must run after loginController is created, because the controller is the listener being
	 * attached.
	 */
	private void setupButtonListeners() {
		((CustomButton) findViewById(R.id.btn_continue))
				.setOnClickListener(loginController);
		((ImageButton) findViewById(R.id.btn_wifi_login_close))
				.setOnClickListener(loginController);
	}

	private void showInitialScreen() {
		Core core = Core.getCurrentInstance();
		// True only when a Core exists and its user is missing or has a level of 0 or less. With
		// no Core at all, the flag is false and the screen goes straight to number entry.
		boolean missingVmeData = core != null
				&& (core.getVmeUser() != null && core.getVmeUser().getLevel() > 0) == false;
		if (missingVmeData) {
			findViewById(R.id.iv_offer).setVisibility(View.VISIBLE);
			loadWifiBackground();
			findViewById(R.id.rl_msisdn_entry_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.drawerMenuBar).setVisibility(View.GONE);
			// The offer image stays up until offerTimeout fires; onDestroy removes it if the
			// screen closes first.
			scheduleOfferTimeout();
		} else {
			applyMsisdnEntryLayout();
		}
	}

	final void showOfferThenEntry() {
		// Wrapped in runOnUiThread so the call is also safe from threads other than the one that
		// owns the handler.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.iv_offer).setVisibility(View.GONE);
				findViewById(R.id.drawerMenuBar).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_msisdn_entry_layout).setVisibility(
						View.VISIBLE);
				applyMsisdnEntryLayout();
			}
		});
	}

	private void scheduleOfferTimeout() {
		handler.postDelayed(offerTimeout, 7000L);
	}

	final void requestPin() {
		pinRequested = true;
		// Sends a GetAllPlan request with argument 1. The result arrives through code outside this
		// class.
		GetAllPlan getAllPlans = new GetAllPlan(1);
		getAllPlans.send();
	}

	/**
	 * Chooses how to leave the screen. On first run it enables the Core, marks first run done and
	 * opens the help screen. Otherwise, a disabled Core opens the home activity first, and an
	 * enabled Core only finishes. Every path finishes this activity.
	 */
	final void handleCancel() {
		boolean checkHelpScreenShowing = GlobalApplicationData.getSettings()
				.isFirstRun();
		Core core = Core.getCurrentInstance();
		if (checkHelpScreenShowing) {
			core.enabled = true;
			GlobalApplicationData.getSettings().markFirstRunDone();
			showHelpScreenAndFinish();
		} else {
			// getCurrentInstance is used here without a null check, unlike in showInitialScreen.
			if (!core.enabled) {
				startActivity(new Intent(this, VMENewHomeBaseActivity.class));
				LogHub.logDebug("VM", "show home and then finish()");
				finish();
			} else if (core.enabled) {
				LogHub.logDebug("VM",
						"core.isHelpScreenShowing: finish()");
				finish();
			}
		}
	}

	private void showHelpScreenAndFinish() {
		startActivity(new Intent(this, VMEHelpScreen.class));
		LogHub.logDebug("VM", "showHelpScreen() and then finish()");
		finish();
	}

	/**
	 * Step 2 hides the entry rows and the terms row. The terms row is null-checked because the
	 * layout may not contain it.
	 */
	final void showPinGeneratedStep() {
		findViewById(R.id.ll_enter_pin).setVisibility(View.GONE);
		findViewById(R.id.ll_msisdnentry).setVisibility(View.GONE);
		View termsView = findViewById(R.id.ll_terms);
		if (termsView != null)
			termsView.setVisibility(View.GONE);
		((CustomTextView) findViewById(R.id.tv_step_title)).setText(R.string.txt_step2);
		((ImageView) findViewById(R.id.iv_status_image))
				.setBackgroundResource(R.drawable.splash_dot_02);
		CustomTextView tvStatusTitle = (CustomTextView) findViewById(R.id.tv_status_title);
		tvStatusTitle.setVisibility(View.VISIBLE);
		tvStatusTitle.setText(R.string.txt_pin_generated);
		((CustomTextView) findViewById(R.id.tv_wifi_subtitle_1))
				.setVisibility(View.GONE);
		findViewById(R.id.tv_wifi_subtitle_4).setVisibility(View.GONE);
		CustomTextView tvWifiSubtitle5 = (CustomTextView) findViewById(R.id.tv_wifi_subtitle_5);
		tvWifiSubtitle5.setText(R.string.txt_step2_msg);
		tvWifiSubtitle5.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_wifi_subtitle_6).setVisibility(View.VISIBLE);
	}

	final void scheduleAutoLogin() {
		// After 5 s, autoLoginTimeout runs openHomeBaseActivity unless onDestroy has removed it.
		handler.postDelayed(autoLoginTimeout, 5000L);
	}

	/**
	 * Step 3 for the plan purchase case: it hides entry and continue, then shows the plan list
	 * with the controller as its adapter.
	 */
	final void applyPlanSelectionLayout() {
		findViewById(R.id.ll_enter_pin).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_msisdnentry).setVisibility(View.GONE);
		findViewById(R.id.ll_btn_continue).setVisibility(View.GONE);
		((CustomTextView) findViewById(R.id.tv_step_title)).setText(R.string.txt_step3);
		((CustomTextView) findViewById(R.id.tv_status_title))
				.setText(R.string.txt_wifi_auth_complete);
		((ImageView) findViewById(R.id.iv_status_image))
				.setBackgroundResource(R.drawable.splash_dot_03);
		((CustomTextView) findViewById(R.id.tv_wifi_subtitle_1))
				.setVisibility(View.GONE);
		CustomTextView tvWifiSubtitle5 = (CustomTextView) findViewById(R.id.tv_wifi_subtitle_5);
		tvWifiSubtitle5.setText(R.string.msg_purchase_plan);
		tvWifiSubtitle5.setVisibility(View.VISIBLE);
		lvSubscriptionPlanList = (ListView) findViewById(R.id.lv_login_subscription_plan_list);
		lvSubscriptionPlanList.setVisibility(View.VISIBLE);
		lvSubscriptionPlanList.setAdapter(loginController);
	}

	/**
	 * Step 1: resets continue to its "generate PIN" text, disabled, and unticks terms. Continue
	 * then stays disabled until onCheckedChanged sees the box ticked.
	 */
	final void applyMsisdnEntryLayout() {
		findViewById(R.id.ll_enter_pin).setVisibility(View.VISIBLE);
		findViewById(R.id.lv_login_subscription_plan_list).setVisibility(
				View.GONE);
		findViewById(R.id.tv_offer_text).setVisibility(View.GONE);
		CustomButton btnContinue = (CustomButton) findViewById(R.id.btn_continue);
		btnContinue.setVisibility(View.VISIBLE);
		btnContinue.setText(getResources().getString(
				R.string.btn_text_genrate_pin));
		btnContinue.setEnabled(false);
		btnContinue.setOnClickListener(loginController);
		findViewById(R.id.ll_terms).setVisibility(View.VISIBLE);
		CheckBox chkTerms = (CheckBox) findViewById(R.id.chk_terms);
		chkTerms.setOnCheckedChangeListener(this);
		// The listener is set before unticking, so this call also runs onCheckedChanged and
		// disables continue again.
		chkTerms.setChecked(false);
		((TextView) findViewById(R.id.tvTerms)).setOnClickListener(this);
		((CustomTextView) findViewById(R.id.tv_wifi_title))
				.setText(R.string.txt_wifi_title);
		((CustomTextView) findViewById(R.id.tv_step_title)).setText(R.string.txt_step1);
		((CustomTextView) findViewById(R.id.tv_status_title)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.iv_status_image))
				.setBackgroundResource(R.drawable.splash_dot_01);
		CustomTextView tvWifiSubtitle1 = (CustomTextView) findViewById(R.id.tv_wifi_subtitle_1);
		tvWifiSubtitle1.setText(getResources().getString(R.string.txt_enter_mob));
		CustomTextView tvWifiSubtitle5 = (CustomTextView) findViewById(R.id.tv_wifi_subtitle_5);
		tvWifiSubtitle5.setText(R.string.txt_enter_number);
		tvWifiSubtitle5.setVisibility(View.VISIBLE);
		if (GlobalApplicationData.getSettings().isRegistered()) {
			EditText etMsisdnentry = (EditText) findViewById(R.id.et_msisdnentry);
			Core core = Core.getCurrentInstance();
			// Uses the user's getLastSync value, turned into a string, as the prefill. It is empty
			// when there is no Core or no user.
			String msisdn = core != null && core.getVmeUser() != null ? "" + core.getVmeUser().getLastSync()
					: "";
			// Values longer than 10 characters lose their first two characters. For example,
			// "919876543210" (12 characters) becomes "9876543210", and a 10-character value is
			// kept as it is.
			msisdn = msisdn != null && msisdn.length() > 10 ? msisdn
					.substring(2) : msisdn;
			etMsisdnentry.setText(msisdn);
		}
		tvWifiSubtitle1.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_enter_pin).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_msisdnentry).setVisibility(View.VISIBLE);
		findViewById(R.id.et_msisdnentry).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_wifi_subtitle_4).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_wifi_subtitle_6).setVisibility(View.GONE);
	}

	/**
	 * Opens updateUrl with ACTION_VIEW and then finishes. It relies on openHomeBaseActivity having
	 * set updateUrl first.
	 */
	final void openAppUpdate() {
		Intent playMarketIntent = new Intent(Intent.ACTION_VIEW);
		playMarketIntent.setData(Uri.parse(updateUrl));
		startActivity(playMarketIntent);
		LogHub.logDebug("VM", "App update finish()");
		finish();
	}

	/**
	 * Crops the intro bitmap from its top-left corner to the screen size. This only happens when
	 * the bitmap is larger than the screen in both width and height. For example, a 1440×2560
	 * image on a 1080×1920 screen gives a 1080×1920 crop. Any failure, such as the drawable not
	 * being a BitmapDrawable, is swallowed, and the view keeps its layout image.
	 */
	private void loadWifiBackground() {
		try {
			ImageView imageView = (ImageView) findViewById(R.id.iv_wifi_back);
			Drawable image = getResources().getDrawable(
					R.drawable.wifi_intro_screen);
			if (image != null) {
				Bitmap sourceBitmap = ((BitmapDrawable) image).getBitmap();
				DisplayMetrics displayMetrics = getResources()
						.getDisplayMetrics();
				int screenWidth = displayMetrics.widthPixels;
				int screenHeight = displayMetrics.heightPixels;
				if (sourceBitmap.getWidth() > screenWidth
						&& sourceBitmap.getHeight() > screenHeight) {
					Bitmap wifiIntroScreen = Bitmap.createBitmap(sourceBitmap,
							0, 0, screenWidth, screenHeight);
					// The layout size is taken from the cropped bitmap, so the view matches the
					// crop exactly.
					screenWidth = wifiIntroScreen.getWidth();
					screenHeight = wifiIntroScreen.getHeight();
					imageView.setImageDrawable(new BitmapDrawable(
							getResources(), wifiIntroScreen));
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					layoutParams.width = screenWidth;
					layoutParams.height = screenHeight;
					imageView.setLayoutParams(layoutParams);
				}
			}
		} catch (Exception error) {
		}
	}

	private void setProgressVisible(boolean showProgress) {
		// The floating icon changes only while the service is known and bound.
		if (floatingIconService != null && serviceBound) {
			floatingIconService.setVisibilityEnabled(showProgress);
		}
	}

	/**
	 * Step 3 for a user who is already authenticated: the entry field and close button are hidden,
	 * and continue is enabled with the journey text. Offer text is shown only when it is not null.
	 */
	final void showAuthenticatedStep(String offerText) {
		findViewById(R.id.ll_enter_pin).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_msisdnentry).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_btn_continue).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_wifi_login_close).setVisibility(View.GONE);
		findViewById(R.id.et_msisdnentry).setVisibility(View.GONE);
		View termsView = findViewById(R.id.ll_terms);
		if (termsView != null)
			termsView.setVisibility(View.GONE);
		CustomButton btnContinue = (CustomButton) findViewById(R.id.btn_continue);
		btnContinue.setEnabled(true);
		btnContinue.setOnClickListener(loginController);
		btnContinue.setText(getResources().getString(R.string.btn_txt_journey));
		((CustomTextView) findViewById(R.id.tv_step_title)).setText(R.string.txt_step3);
		((ImageView) findViewById(R.id.iv_status_image))
				.setBackgroundResource(R.drawable.splash_dot_03);
		((CustomTextView) findViewById(R.id.tv_status_title))
				.setText(R.string.txt_wifi_auth_complete);
		((CustomTextView) findViewById(R.id.tv_wifi_subtitle_1))
				.setVisibility(View.GONE);
		findViewById(R.id.tv_wifi_subtitle_4).setVisibility(View.GONE);
		findViewById(R.id.tv_wifi_subtitle_5).setVisibility(View.GONE);
		findViewById(R.id.tv_wifi_subtitle_6).setVisibility(View.GONE);
		CustomTextView tvTickBoxText = ((CustomTextView) findViewById(R.id.tv_tickBox_text));
		tvTickBoxText.setText(R.string.txt_continue_to_enjoy);
		tvTickBoxText.setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.lv_login_subscription_plan_list))
				.setVisibility(View.GONE);
		if (offerText != null) {
			CustomTextView tvOffer = (CustomTextView) findViewById(R.id.tv_offer_text);
			tvOffer.setVisibility(View.VISIBLE);
			tvOffer.setText(offerText);
		}
	}

	@Override
	public void openNewHome() {

	}

	public void showBitRateDialog() {
		// Switches to the PIN-generated step on the UI thread, so callers may use it from worker
		// threads.
		LogHub.logInfo(logTag, "showWiFiPasswordAuthenticating()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPinGeneratedStep();
			}
		});
	}

	/**
	 * Registers a new SMS receiver at maximum priority. Its onReceive runs on a new handler
	 * thread, not on the main thread. It unregisters any earlier receiver first, so repeated calls
	 * do not leave extra receivers or threads running.
	 */
	public void openHelpScreen() {
		unregisterSmsReceiver();
		try {
			smsReceiver = new IncomingSMSReceiver();
			IntentFilter intentFilter = new IntentFilter(
					Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			intentFilter.setPriority(Integer.MAX_VALUE);
			HandlerThread handlerThread = new HandlerThread("ht");
			handlerThread.start();
			smsHandlerThread = handlerThread;
			Looper looper = handlerThread.getLooper();
			Handler handler = new Handler(looper);
			registerReceiver(smsReceiver, intentFilter, null, handler);
		} catch (Exception e) {
			LogHub.logInfo(logTag, "registerSmsReceiver() Exception : " + e);
		}
	}

	/**
	 * Any exception from unregisterReceiver is logged, and the handler thread is still quit and
	 * cleared afterwards.
	 */
	public void unregisterSmsReceiver() {
		try {
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
		} catch (Exception e) {
			LogHub.logInfo(logTag, "unregisterSmsReceiver() Exception : " + e);
		}
		if (smsHandlerThread != null) {
			smsHandlerThread.quit();
			smsHandlerThread = null;
		}
	}

	/**
	 * Moves to the plan list step on the UI thread.
	 */
	public void resetMiniPlayer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyPlanSelectionLayout();
			}
		});
	}

	/**
	 * Goes back to the number-entry step on the UI thread. The error dialog's button uses this.
	 */
	public void superBackPressed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyMsisdnEntryLayout();
			}
		});
	}

	/**
	 * Only dismisses the current message dialog if it is showing.
	 */
	public void openSubscriptionLogin() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
	}

	/**
	 * Clears the Core models, removes the SMS receiver and finishes. It then starts
	 * FinisherActivity in a new, cleared task, so no earlier activity stays on the back stack. The
	 * back key also comes here.
	 */
	public void openPlaylistCompilation() {
		Core core = Core.getCurrentInstance();
		if (core != null) {
			core.clearAllModels();
		}
		unregisterSmsReceiver();
		LogHub.logDebug("VM", "close() finish()");
		finish();
		Intent intent = new Intent(this, FinisherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	MessageDialog optionsDialog;

	public void dismissOptionsDialog() {
		// Dialog type 38 sends a CheckRajasthanCircleRequest with true before the dialog is
		// dismissed. Other types are only dismissed.
		if (optionsDialog != null && optionsDialog.getDialogType() == 38) {
			CheckRajasthanCircleRequest checkRajasthanCircleRequest = new CheckRajasthanCircleRequest(
					true);
			checkRajasthanCircleRequest.send();
		}
		if (optionsDialog != null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
		}
	}

	Object[] optionItems;

	public void showOptionsDialog(Object[] optionItems, final int clickCallbackInt) {
		// Stored in a field so that the runnable, which runs later on the UI thread, builds the
		// dialog from the latest items.
		this.optionItems = optionItems;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				optionsDialog = new MessageDialog(VMELoginPageActivity.this,
						VMELoginPageActivity.this.optionItems,
						clickCallbackInt, loginController, loginController);
				optionsDialog.show();
			}
		});
	}

	/**
	 * Runs on the UI thread. If the user is active but not logged in, it starts the update check
	 * and home flow and finishes this screen 1 s later. Otherwise it shows the authenticated step
	 * and starts the 5 s auto-login timer.
	 */
	public void openWebView(final String offerText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmeUser user = Core.getCurrentInstance().getVmeUser();
				if (user != null && user.isLoggedIn() == false
						&& user.isActive()) {
					LogHub.logDebug(
							"VM",
							"showAuthenticationComplete() user != null && !user.isAccessFreeStreamWifi( ) && user.isSubscribed( )");
					openHomeBaseActivity();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else {
					LogHub.logInfo(logTag, "showAuthenticationComplete()");
					scheduleAutoLogin();
					showAuthenticatedStep(offerText);
				}
			}
		});
	}

	/**
	 * Shows an error dialog with the given message. Despite the method's name, nothing is logged.
	 * The message goes into a field so the UI-thread runnable reads it.
	 */
	public void logDebug(String errorMessage) {
		this.errorMessage = errorMessage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is created while the activity is finishing, because showing a window
				// for a finishing activity can fail.
				if (!VMELoginPageActivity.this.isFinishing()) {
					if (VMELoginPageActivity.this.messageDialog != null
							&& VMELoginPageActivity.this.messageDialog
									.isShowing()) {
						// Any earlier message dialog is dismissed so error dialogs do not stack.
						VMELoginPageActivity.this.messageDialog.dismiss();
					}
					Object[] button_Attr = new Object[] {
							VMELoginPageActivity.this.getResources().getString(
									R.string.txt_wifi_title),
							VMELoginPageActivity.this.errorMessage, "1" };
					VMELoginPageActivity.this.messageDialog = new CustomDialogBox(
							VMELoginPageActivity.this,
							button_Attr,
							13,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									VMELoginPageActivity.this.messageDialog
											.cancel();
									// After the dialog is cancelled, the screen returns to the
									// number-entry step so the user can try again.
									VMELoginPageActivity.this.superBackPressed();
								}
							},
							null,
							VMELoginPageActivity.this.getResources()
									.getDrawable(R.drawable.dialog_error_icon));
					VMELoginPageActivity.this.messageDialog.setCancelable(true);
					VMELoginPageActivity.this.messageDialog.show();
				}
			}
		});
	}

	public boolean updatePanelHeight() {
		return isSubscriptionFlow;
	}

	public boolean initSlidingPanel() {
		return pinRequested;
	}

	/**
	 * Schedules one repeat of requestPin after 30 s on the main-thread handler. It does not clear
	 * any search text.
	 */
	public void clearDrawerSearchText() {
		handler.postDelayed(retryPin, 30000L);
	}

	/**
	 * Returns the text in the number-entry field, or an empty string if the view cannot be read.
	 * It attaches no listeners.
	 */
	public String setMiniPlayerClickListeners() {
		String msisdn = "";
		try {
			EditText etMsisdnentry = (EditText) findViewById(R.id.et_msisdnentry);
			msisdn = etMsisdnentry.getText().toString();
		} catch (Exception w) {
		}
		return msisdn;
	}

	@Override
	public void onBackPressed() {
		openPlaylistCompilation();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chk_terms:
			// Continue stays visible in both branches; only its enabled state follows the tick
			// box.
			if (isChecked) {
				CustomButton btnContinue = (CustomButton) findViewById(R.id.btn_continue);
				btnContinue.setVisibility(View.VISIBLE);
				btnContinue.setEnabled(true);
			} else {
				CustomButton btnContinue = (CustomButton) findViewById(R.id.btn_continue);
				btnContinue.setVisibility(View.VISIBLE);
				btnContinue.setEnabled(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Any click handled here first cancels the current message dialog, whatever view was
		// clicked.
		if (messageDialog != null) {
			messageDialog.cancelDialog();
		}
		switch (v.getId()) {
		case R.id.ll_btn_cancel:
			handleCancel();
			break;
		// Opens the update link and finishes the screen.
		case R.id.ll_btn_ok:
			openAppUpdate();
			break;
		case R.id.tvTerms:
			Intent i = new Intent(VMELoginPageActivity.this,
					VMEWebView.class);
			i.putExtra("url", ServerConfig.termsUrl);
			i.putExtra("header", true);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so other code can reach this instance as soon as creation begins.
		activityInstance = this;
		findViewById(R.id.pager).setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		// The intent is expected to carry extras. A missing "msisdn" reads as 0, which falls
		// through to the initial screen.
		this.isSubscriptionFlow = bundle.getBoolean("subscription");
		long msisdn = bundle.getLong("msisdn");
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
		View vMain = inflater.inflate(R.layout.login_msisdn, null);
		rootView.addView(vMain);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The login layout is placed below the spinner row in the base layout's root.
		lp.addRule(RelativeLayout.BELOW, R.id.rl_spinnerParent);
		vMain.setLayoutParams(lp);
		hideMiniPlayer();
		findViewById(R.id.rl_mini_player_a).setVisibility(View.GONE);
		findViewById(R.id.rl_spinnerParent).setVisibility(View.GONE);
		View view = findViewById(R.id.btn_drawerMenu);
		if (view != null)
			view.setVisibility(View.GONE);
		view = findViewById(R.id.btn_drawerSearch);
		if (view != null)
			view.setVisibility(View.GONE);
		view = findViewById(R.id.miniplayer_upshadow);
		if (view != null)
			view.setVisibility(View.GONE);
		// Created before any step layout is applied, because each step attaches this controller as
		// a listener or adapter.
		loginController = new VMELoginPageController(this);
		setupButtonListeners();
		findViewById(R.id.btn_drawerSearch).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		// The order matters: subscription flow wins, then a known number (greater than 0) starts
		// authentication at step 2 with continue hidden, and otherwise the offer or entry screen
		// is shown.
		if (isSubscriptionFlow) {
			applyPlanSelectionLayout();
		} else if (msisdn > 0) {
			((CustomButton) findViewById(R.id.btn_continue))
					.setVisibility(View.GONE);
			showPinGeneratedStep();
			LogHub.logInfo("WiFiAuthentication",
					"VMELoginPageActivity.onCreate() starting login process with MSISDN = "
							+ msisdn);
			loginController.startAuthentication("" + msisdn);
		} else {
			showInitialScreen();
		}
		hideMiniPlayer();
		// Hides the floating icon while this screen is open; onDestroy shows it again.
		setProgressVisible(false);
	}

	@Override
	public void onDestroy() {
		// Removes every pending offer, retry and auto-login runnable, so none fires after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterSmsReceiver();
		if (activityInstance == this) {
			activityInstance = null;
		}
		// Resets the flag that onResume checks, so a later instance does not start a plan request
		// on its own.
		SubscriptionGridAdapter.setWebViewOpened(false);
		// The floating icon is shown again on exit, but only while the service is bound.
		loginController.release();
		setProgressVisible(true);
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogHub.logDebug("VM",
				"VMELoginPageActivity.onDismiss() called");
		// Ends the whole process whenever a dialog that uses this activity as its dismiss listener
		// is dismissed.
		System.exit(0);
	}

	/**
	 * Handles key down events
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is consumed without any action; all other keys go to the base class.
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isKeyDown;
	}

	@Override
	protected void onResume() {
		// Every resume re-enables continue, unless the terms row is shown and not ticked.
		CustomButton btnContinue = (CustomButton) findViewById(R.id.btn_continue);
		View termsRow = findViewById(R.id.ll_terms);
		// Example: on the entry step with terms unticked, continue stays disabled. On step 2,
		// where the terms row is gone, it is enabled.
		btnContinue.setEnabled(termsRow == null || termsRow.getVisibility() != View.VISIBLE
				|| ((CheckBox) findViewById(R.id.chk_terms)).isChecked());
		btnContinue.setOnClickListener(loginController);
		// This runs only if the plan web view was flagged as opened. A plan request then starts
		// right away, with one repeat 30 s later.
		if (loginController != null
				&& SubscriptionGridAdapter.getWebViewOpened()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread. The request itself does not touch views, and the
					// repeat is posted through the main-thread handler.
					requestPin();
					clearDrawerSearchText();
				}
			}).start();
		}
		super.onResume();
	}

	public void openHomeBaseActivity() {
		// Gets the NowPlayingConnection instance before the update check starts.
		NowPlayingConnection.getInstance(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				String[] result = null;
				try {
					// Runs off the UI thread. Any failure gives a null result, which is then
					// treated as no update.
					result = Core.getInstance().checkAppUpdate();
				} catch (Exception e) {
				}
				final String[] updateDetails = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The result is read as [update URL, kind, title]. A null or empty
							// array leaves through handleCancel.
							if (updateDetails == null
									|| updateDetails.length == 0) {
								handleCancel();
								return;
							}
							updateUrl = updateDetails[0];
							String versionValue = updateDetails[1];
							String updateTitle = updateDetails[2];
							if (updateUrl != null
									&& !updateUrl.equals("")) {
								// For a non-mandatory update, handleCancel runs first, and a type
								// 2 dialog is still built afterwards.
								if (versionValue != null
										&& !versionValue
												.equalsIgnoreCase("mandatory")) {
									handleCancel();
								}
								int dialogType = 2;
								String message = getString(R.string.app_update_text);
								// A null kind throws here, and so does an array shorter than 3
								// elements earlier on. Both land in the catch below, which calls
								// handleCancel.
								if (versionValue
										.equalsIgnoreCase("mandatory")) {
									message = getString(R.string.app_mandatory_update_text);
									// A mandatory update uses the mandatory text and dialog type
									// 1, and the listener gets true.
									dialogType = 1;
								}
								String titleText = getString(R.string.app_update_header);
								UpdateDialogListener updateDialogListener = new UpdateDialogListener(
										VMELoginPageActivity.this,
										dialogType == 1);
								updateDialog = new ErrorDialog(
										10,
										updateDialogListener, titleText,
										message, dialogType, updateTitle);
								return;
							}
							// An empty or null URL means no update, so the screen is left as
							// normal.
							handleCancel();
						} catch (Exception e) {
							handleCancel();
							LogHub.logInfo(logTag,
									"hideProgressAndShowHome() Exception : "
											+ e);
							if (AppConfig.debugEnabled) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}.start();
	}
}
