/*
 * Steps through five help images using the Next button or horizontal flings, then opens
 * VMENewHomeBaseActivity after the last one. The current page is kept only in the image view's
 * tag, and changePage reads its last character as the page number. While the screen exists it
 * listens on event notifier 19. An authentication result that is false or missing makes exitApp
 * stop playback, clear the session and leave. Close either just finishes or goes home, depending
 * on the isClose extra.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.log.LogHub;

public class VMEHelpScreen extends SCTActivity implements EventListener, GestureDetector.OnGestureListener {

	ImageView helpImage;
	Button nextButton, closeButton;
	private GestureDetector gestureDetector;
	boolean finishOnClose = false;

	/**
	 * Finishing after starting home keeps the help screen out of the back stack. The current Core
	 * instance, if there is one, gets enabled set to false.
	 */
	final void goToHome() {
		Intent intentMain = new Intent(VMEHelpScreen.this, VMENewHomeBaseActivity.class);
		startActivity(intentMain);
		if (Core.getCurrentInstance() != null) {
			Core.getCurrentInstance().enabled = false;
		}
		finish();
	}

	private final int ACTION_NEXT = 0, ACTION_PREVIOUS = 1;
	private int lastPage = 5;

	/**
	 * Example: tag helpscreen3 gives page 3, so Next shows helpscreen4 and Previous shows
	 * helpscreen2. Next on page 5 goes home, and Previous on page 1 redraws page 1. A tag that
	 * does not end in a digit changes nothing, including a null tag, which is read as the text
	 * null. Only one digit is read.
	 */
	final void changePage(int action) {
		String tag = String.valueOf(helpImage.getTag());
		char lastDigit = tag.charAt(tag.length() - 1);
		if (Character.isDigit(lastDigit)) {
			int pageNo = Integer.parseInt(String.valueOf(lastDigit));
			if (pageNo == lastPage && action == ACTION_NEXT) {
				goToHome();
			} else {
				if (action == ACTION_NEXT) {
					pageNo++;
				} else if (action == ACTION_PREVIOUS) {
					if (pageNo > 1)
						pageNo--;
				}
				switch (pageNo) {
				case 1:
					helpImage.setImageResource(R.drawable.helpscreen1);
					helpImage.setTag("helpscreen1");
					break;
				case 2:
					helpImage.setImageResource(R.drawable.helpscreen2);
					helpImage.setTag("helpscreen2");
					break;
				case 3:
					helpImage.setImageResource(R.drawable.helpscreen3);
					helpImage.setTag("helpscreen3");
					break;
				case 4:
					helpImage.setImageResource(R.drawable.helpscreen4);
					helpImage.setTag("helpscreen4");
					break;
				case 5:
					helpImage.setImageResource(R.drawable.helpscreen5);
					helpImage.setTag("helpscreen5");
					break;
				default:
					break;
				}
			}

		}

	}

	/**
	 * Inherited from {@link Activity.onCreate()}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			finishOnClose = extras.getBoolean("isClose");
		}
		// requestWindowFeature must come before setContentView; a failure here is only printed.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.help_screen);

		helpImage = (ImageView) findViewById(R.id.imageView1);

		nextButton = (Button) findViewById(R.id.button1);
		closeButton = (Button) findViewById(R.id.close);

		gestureDetector = new GestureDetector(this);

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (finishOnClose) {
						finish();
					} else {
						goToHome();
					}
				}
			});
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changePage(ACTION_NEXT);
				}
			});
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.densityDpi == 120 || metrics.densityDpi == 160) {
			lastPage = 5;
		}

		// Register listener for authentication results
		registerListener();
		Core core = Core.getInstance();
		core.enableWifiData();
	}

	@Override
	public void onBackPressed() {

		Core core = Core.getCurrentInstance();
		if (core != null) {
			core.clearAllModels();
		}
		super.onBackPressed();
	}

	/**
	 * Inherited from {@link Activity.onDestroy()}
	 */
	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	private void registerListener() {
		// Register for authentication events
		EventHub.getInstance().getNotifier(19).addListener(this, 500);
	}

	/**
	 * Remove registered listeners
	 */
	private void unregisterListener() {
		// Remove listeners for authentication events
		EventHub.getInstance().getNotifier(19).removeListener(this);
	}

	/**
	 * Stops playback with repeat off, clears the Core models, disables GlobalApplicationData and
	 * clears the session. It then posts the back press to run on the UI thread, whichever thread
	 * calls this, and broadcasts action_cleanup.
	 */
	private void exitApp() {
		LogHub.logInfo("StartUp", "VMEHelpScreen.exitApp ");
		NowPlayingService nowPlayingSvc = NowPlayingConnection.getInstance(this).getNowPlayingService();
		nowPlayingSvc.setRepeatMode(false);
		nowPlayingSvc.stop2();

		Core core = Core.getCurrentInstance();
		if (core != null) {
			core.clearAllModels();
		}
		GlobalApplicationData.enabled = false;

		SessionCleaner.getInstance().clear();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callSuperOnBackPressed();
			}
		});

		sendBroadcast(new Intent("action_cleanup"));
	}

	/**
	 * Calls the base class back handling directly, bypassing this class's onBackPressed, which
	 * would clear the models again.
	 */
	final void callSuperOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	public int onEvent(int event, Object args) {
		switch (event) {
		case 162:
			LogHub.logInfo("StartUp", "VMEHelpScreen.eventNotify() EVENT_AUTHENTICATION_COMPLETE");
			boolean authResult = true;
			if (args != null) {
				authResult = Boolean.parseBoolean(args.toString());
			} else {
				authResult = false;
			}
			if (!(authResult == true)) {
				exitApp();
			}
			break;
		default:
			break;
		}

		return 2;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

		// A fling that ends to the right of its start goes back a page. Any other fling, including
		// one with equal x, goes forward, and the fling is always reported as consumed.
		if (event1.getRawX() < event2.getRawX()) {
			changePage(ACTION_PREVIOUS);
		} else {
			changePage(ACTION_NEXT);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes are fed to the detector, which is how onFling gets called.
		return gestureDetector.onTouchEvent(event);
	}

}
