/*
 * Base activity for the app's main screens: a top bar with an inline search field, a navigation
 * drawer built from core data, and a sliding-up panel that holds a mini player. onCreate wires the
 * views once. onStart and onResume fetch the MiniPlayerController singleton again, rebind it and
 * redraw the current track, rebuild the drawer, and re-register this activity as the drawer
 * listener. onPause undoes the text-watcher registration that onResume makes. Drawer taps arrive
 * as (section, item) pairs whose numbering must match the row order that updateDrawerMenu()
 * builds. Panel callbacks fade the mini player against the full player and enable or disable the
 * mini player's controls.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.MiniPlayerController;
import com.ixtania.vme.gui.controller.SearchController;
import com.ixtania.vme.gui.controller.SearchEventHub;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.ListItem;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.gui.utils.UIUtils;
import com.ixtania.vme.log.LogHub;
import com.lanmeria.tools.drawer.DrawerHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Drawer callbacks arrive through onItemAction(), and sliding panel callbacks through the
 * onPanel* methods.
 */
public class VMEBaseClass extends SCTFragmentActivity implements ItemActionListener, PanelSlideListener {
	/**
	 * Static, so it is shared by every screen built on this class; onItemAction() sets it to true
	 * when a category switch involves a default category, and nothing in this class clears it.
	 */
	protected static boolean sCategoryChanged = false;
	protected static boolean sDebugMode = false;
	/**
	 * Cleared on every onResume(); this class never sets it to true.
	 */
	public static boolean sNeedsRefresh;
	
	/**
	 * Holds Category objects, reloaded from the app data on each updateDrawerMenu(); a category
	 * drawer row at item n maps to index n - 1, because item 0 is the playlist compilation row.
	 */
	protected Vector mCategories;
	
	//UI control fields
	protected ImageButton mSearchButton;
	protected ImageView mSearchCancelButton;
	protected ImageButton mSearchBarBackButton;
	/**
	 * One SearchController plays four roles: click listener for both top-bar back buttons, text
	 * watcher on the search bar (added in onResume, removed in onPause), listener on
	 * SearchEventHub, and the object released in onDestroy.
	 */
	protected SearchController mBackClickListener;
	/**
	 * True while the search bar replaces the normal top bar; onResume() always returns to the
	 * normal bar.
	 */
	protected boolean mSearchMode = false;
	/**
	 * Always false, so logDebug() writes nothing unless this value is changed.
	 */
	private boolean mLogEnabled = !true;
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected MiniPlayerController mPlaybackController;
	/**
	 * Id of the track last drawn into the mini player, so updateNowPlayingData() redraws the
	 * title, artwork and favorite button only when the id changes; onPause() sets it to -1 so the
	 * first update after resuming always redraws.
	 */
	private long mLastSongId;
	/**
	 * Four slots indexed by drawer section: categories, my account, settings, and a null slot for
	 * the version row, which has no children.
	 */
	private Object[] mDrawerSections;
	protected AutoCompleteTextView mSearchBar = null;
	/**
	 * Last dialog shown by showBitRateDialog() or showExitConfirmDialog(); both use
	 * mDialogClickListener, so the same field is dismissed whichever one is open.
	 */
	CustomDialogBox mDialog;

	/** Handles the buttons of the exit and bitrate dialogs */
	View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_btn_cancel:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			// OK dismisses the dialog and then runs exitApp2(), for whichever dialog mDialog
			// currently holds.
			case R.id.ll_btn_ok:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				LogHub.logInfo("onClick", "exitApp() ok click");
				exitApp2();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Its handleMessage does nothing; the handler only runs the delayed Runnables posted from
	 * onItemAction() on the thread that built the activity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Set only through hideMiniPlayer() and showMiniPlayer(); when true, updatePanelHeight()
	 * collapses the panel to zero whatever the playlist holds.
	 */
	private boolean mMiniPlayerHidden = false;
	/**
	 * Tracks the sliding panel: onPanelExpanded() sets it and onPanelCollapsed() clears it.
	 */
	private boolean mMiniPlayerExpanded = false;
	/**
	 * Guarded by the synchronized setExiting() and isExiting(); onResume() sets it to true through
	 * updateCategoryTitle(), and onPause() clears it.
	 */
	private boolean mExiting = false;

	/**
	 * Shows the music-quality dialog with an empty message, but only while the activity is not
	 * finishing, because a dialog cannot be shown reliably on an activity that is going away.
	 */
	private void showBitRateDialog() {

		DebugLog.log("VM", "VMEBaseClass.showBitRateSettings()");

		Object[] values = { getString(R.string.str_dlg_title_music_quality), "", "2" };

		if (!VMEBaseClass.this.isFinishing()) {
			Drawable drawable = getResources().getDrawable(R.drawable.dialog_exit_icon);
			mDialog = new CustomDialogBox(this, values, 34, mDialogClickListener, null, drawable);
			mDialog.show();
		}
	}
	

	/**
	 * Opens the help screen with the boolean extra "isClose" set to true.
	 */
	private void openHelpScreen() {
		Intent intent = new Intent(this, VMEHelpScreen.class);
		intent.putExtra("isClose", true);
		startActivity(intent);
	}

	/**
	 * Order matters: the layout must be set before any findViewById(), and
	 * initPlaybackController() must run before initSlidingPanel(), because updatePanelHeight()
	 * reads mPlaybackController to choose the panel height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vme_base);

		mBackClickListener = new SearchController(this);

		mSearchButton = (ImageButton) findViewById(R.id.btn_drawerSearch);
		
		// Two optional back containers; either one may be absent from the layout, and both route
		// to the same SearchController.
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.btn_topbarBack);
		if (backButton != null) {
			backButton.setOnClickListener(mBackClickListener);
		}

		RelativeLayout backButton2 = (RelativeLayout) findViewById(R.id.rl_topbar_back);
		
		if (backButton2 != null) {
			backButton2.setOnClickListener(mBackClickListener);
		}

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showSearchBar();
			}
		});

		mSearchCancelButton = (ImageView) findViewById(R.id.btn_drawerSearchCancel);
		mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearDrawerSearchText();
			}
		});

		mSearchBarBackButton = (ImageButton) findViewById(R.id.btn_searchbarBack);
		mSearchBarBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideSearchBar();
			}
		});

		// Key presses and suggestion taps go to the SearchEventHub singleton, which then reaches
		// this screen's SearchController through the listener registered on the next line.
		mSearchBar = (AutoCompleteTextView) findViewById(R.id.et_drawerSearchBar);
		mSearchBar.setOnKeyListener(SearchEventHub.getInstance());
		mSearchBar.setOnItemClickListener(SearchEventHub.getInstance());
		SearchEventHub.getInstance().addListener(mBackClickListener);
		
		initPlaybackController();
		initSlidingPanel();
		
		// Tapping the top-bar back area always goes to the new home screen rather than back
		// through the stack.
		LinearLayout ll=(LinearLayout)findViewById(R.id.top_bar_back);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openNewHome();
			}
		});
	}

	/**
	 * Rebinds every mini player control to the singleton, points the controller at this activity
	 * and redraws playback state; it runs on create, start and resume, so each call replaces the
	 * earlier bindings.
	 */
	private void initPlaybackController() {
		mPlaybackController = MiniPlayerController.getInstance();
		setMiniPlayerClickListeners();
		if (mPlaybackController != null) {
			mPlaybackController.setActivity(this);
			updateNowPlayingData(mPlaybackController.getNowPlayingService());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logDebug("detected low memory");
	}
	
	/**
	 * Drops the SearchEventHub registration and releases the controller so the shared hub no
	 * longer reaches this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		hideMiniPlayerProgress();
		super.onDestroy();
		EditText searchBar = (EditText) findViewById(R.id.et_drawerSearchBar);
		searchBar.setOnKeyListener(null);
		searchBar.setOnKeyListener(null);
		SearchEventHub.getInstance().removeListener(mBackClickListener);
		mBackClickListener.release();
	}
	
	/**
	 * Once the floating icon service is bound, refreshes its visibility and rebuilds the drawer so
	 * the floating-icon switch row shows the bound service's state.
	 */
	@Override
	protected void onFloatingIconReady() {
		if(floatingIconService != null && serviceBound) {
			floatingIconService.refreshVisibility();
		}
		updateDrawerMenu();
	}
	
	public void onClick(View v) {

	}
	
	/**
	 * Returns -1 when categories have not been loaded yet, which callers can tell apart from an
	 * empty list (0).
	 */
	protected int getCategoryCount() {
		return (mCategories != null ? mCategories.size() : -1);
	}
	
	/**
	 * The hardware Menu key toggles the drawer and consumes the event; every other key goes to the
	 * parent class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eaten = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			DrawerHelper.toggleDrawer();
			eaten = true;
			break;
		default:
			eaten = super.onKeyDown(keyCode, event);
			break;
		}
		
		return eaten;
	}

	/**
	 * Section numbers match mDrawerSections: -1 asks to exit, 0 is categories, 1 is my account, 2
	 * is settings; item is the row's position within that section.
	 */
	@Override
	public void onItemAction(int section, int item) {

		switch (section) {
		case -1:
			showExitConfirmDialog( getString(R.string.msg_confirm_app_exit));
			break;
		case 0: // category
			if (item == 0) {
				openPlaylistCompilation();
			} else {
				// Shifts by one past the playlist compilation row; for example, item 3 opens
				// mCategories.get(2) and later openHomeCategory(2).
				final int index = item - 1;
				final int categoryCount = mCategories.size() - 1;
				Category category = (Category) mCategories.get(index);
				Category currentCategory = Core.getInstance().getCurrentCategoryItem();
					// Marks a change when the new category is a default one, or when exactly one
					// of the old and new categories is a default one; for example, a switch from
					// one non-default category to another leaves the flag untouched. Nothing is
					// marked when no category is current.
					if (currentCategory != null) {
						if (category.isDefault()
								|| (currentCategory.isDefault() && !category.isDefault()) 
								|| (!currentCategory.isDefault() && category.isDefault()))  {
							VMEBaseClass.sCategoryChanged = true;
						}
					}
				Core.getInstance().setCurrentCategory(category);
				// Reads the category back from Core after setting it, so the analytics event logs
				// the name Core actually holds.
				Category cat = Core.getInstance().getCurrentCategoryItem();
				if (cat != null) {
					Analytics.getInstance().logMenuDrawer("Categories", cat.getName());
				}
				// Navigation runs 200 ms later on mHandler; index is final so the Runnable
				// captures the value computed here.
				mHandler.postDelayed((new Runnable() {
					public void run() {
						openHomeCategory(index);
					}
				}), 200);
			}
			break;
		case 1: // My account
			String temp = "";
			// The labels follow the order of myAccountTitles in updateDrawerMenu(); any item above
			// 7 logs an empty label but still opens the account screen with that position.
			if (item == 0) {
				temp = "My Subscription";
			} else if (item == 1) {
				temp = "My Streams";
			} else if (item == 2) {
				temp = "My Songs";
			} else if (item == 3) {
				temp = "My Playlist";
			} else if (item == 4) {
				temp = "My Albums";
			} else if (item == 5) {
				temp = "My Buddy";
			} else if (item == 6) {
				temp = "My Videos";
			} else if (item == 7) {
				temp = "My Notifications";
			}
			Analytics.getInstance().logMenuDrawer("My Account", temp);
			mHandler.postDelayed((new Runnable() {
				public void run() {
					openMyAccountTab(item);
				}
			}), 200);
			break;
		case 2: // Settings

			// Item numbers follow settingsList in updateDrawerMenu(): banner, bitrate, floating
			// icon, help, app tour, feedback, terms, privacy; that numbering assumes the
			// floating-icon row is present, which happens only on SDK 11 and above.
			if (item == 0) {
				// After toggling the banner flag, it waits 1 s, then reopens the home screen and
				// rebuilds the drawer so the banner switch shows the new state.
				ServerConfig.toggleBannerEnabled();
				mHandler.postDelayed((new Runnable() {
					public void run() {
						openHomeBaseActivity();
						updateDrawerMenu();
					}
				}), 1000);

			} else if (item == 1) {
				showBitRateDialog();
			} else if(item == 2) {
				hideFloatingIcon();
				
				// The rebuild reads floatingIconService.isIconVisible() for the switch icon.
				mHandler.postDelayed((new Runnable() {
					public void run() {
						updateDrawerMenu();
					}
				}), 1000);
			}else if (item == 3) {
				DebugLog.log("MenuDrawer",
						"VMEBaseClass.onDrawerItemClicked() Settings -> Help/FAQ's");
				// Each web entry opens only a non-null, non-empty URL; otherwise it shows an error
				// toast instead.
				if(ServerConfig.contentBaseUrl != null && ServerConfig.contentBaseUrl.length() > 0) {
					openWebView(ServerConfig.contentBaseUrl);
				}
				else {
					ToastHelper.showToastResource(R.string.help_page_error);
				}
			} else if (item == 4) {
				DebugLog.log("MenuDrawer",
						"VMEBaseClass.onDrawerItemClicked() Settings -> App tour");
				openHelpScreen();
			} else if (item == 5) {
				DebugLog.log("MenuDrawer",
						"VMEBaseClass.onDrawerItemClicked() Settings -> Feedback");
				if(ServerConfig.faqUrl != null && ServerConfig.faqUrl.length() > 0) {
					openWebView(ServerConfig.faqUrl);
				}
				else {
					ToastHelper.showToastResource(R.string.feedback_page_error);
				}
			} else if (item == 6) {
				DebugLog.log("MenuDrawer",
						"VMEBaseClass.onDrawerItemClicked() Settings -> Terms & Conditions");
				if(ServerConfig.termsUrl != null && ServerConfig.termsUrl.length() > 0) {
					openWebView(ServerConfig.termsUrl);
				}
				else {
					ToastHelper.showToastResource(R.string.tnc_page_error);
				}
			} else if (item == 7) {
				DebugLog.log("MenuDrawer",
						"VMEBaseClass.onDrawerItemClicked() Settings -> Privacy Policy");
				if(ServerConfig.privacyPolicyUrl != null && ServerConfig.privacyPolicyUrl.length() > 0) {
					openWebView(ServerConfig.privacyPolicyUrl);
				}
				else {
					ToastHelper.showToastResource(R.string.pp_page_error);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Protected hook that subclasses can override; by default it opens the account screen on the
	 * tab at the tapped position.
	 */
	protected void openMyAccountTab(int item) {
		openMyAccount(item, false);
	}

	/* Open my account */
	public void openMyAccount(int pos, boolean newTask) {
		// Always uses NEW_TASK, CLEAR_TOP and NO_ANIMATION; the tab to show travels in the "pos"
		// extra.
		Intent intent = new Intent(this, VMEMyAccountBaseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("pos", pos);
		startActivity(intent);
	}

	/**
	 * Builds the exit dialog from string resources; its OK button leads to exitApp2() through
	 * mDialogClickListener. Like the bitrate dialog, it is skipped while the activity is
	 * finishing.
	 */
	protected void showExitConfirmDialog( String msg) {
		Object[] values={ getString(R.string.title_confirm_app_exit), getString(R.string.msg_confirm_app_exit),
				"2" };
		if (!VMEBaseClass.this.isFinishing()) {
			mDialog = new CustomDialogBox(this, values, 13, mDialogClickListener, null,
					getResources().getDrawable(R.drawable.dialog_exit_icon));
			mDialog.show();
		}
	}

	/**
	 * Removes the text watcher that onResume() adds, so repeated pause and resume cycles never
	 * register it twice.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mSearchBar.removeTextChangedListener(mBackClickListener);
		mLastSongId = -1;
		setExiting(false);
	}
	

	/**
	 * Rebuilds the drawer and makes this activity the drawer listener, so drawer taps reach
	 * whichever screen is currently in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateDrawerMenu();
		DrawerManager.getInstance().setListener(this);

		// Recomputed on each resume because the playlist may have emptied or filled while another
		// screen was in front.
		updatePanelHeight();

		mSearchBar.addTextChangedListener(mBackClickListener);
		if (mSearchMode) {
			mSearchMode = false;
			findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
			findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
		}

		// onResume() ends with updateCategoryTitle(), which sets the exiting flag to true;
		// isExiting() therefore returns true from resume until the next pause.
		sNeedsRefresh = false;
		initPlaybackController();
		// Shows the progress bar only while the controller reports loading, and hides it
		// otherwise, including when no controller is available.
		if (mPlaybackController != null && mPlaybackController.isLoading()) {
			showMiniPlayerProgress();
		} else {
			hideMiniPlayerProgress();
		}

		updateCategoryTitle();
	}

	/**
	 * Does the same controller refresh and progress toggle as onResume(), and also rebuilds the
	 * drawer.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initPlaybackController();
		if (mPlaybackController != null && mPlaybackController.isLoading()) {
			showMiniPlayerProgress();
		} else {
			hideMiniPlayerProgress();
		}
		updateDrawerMenu();
	}

	/**
	 * Goes to the new home screen with CLEAR_TOP but without NEW_TASK, unlike
	 * openHomeBaseActivity().
	 */
	protected void openNewHome() {	
		Intent i=new Intent(this,VMENewHomeBaseActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	private void openHomeBaseActivity() {

		Intent i = new Intent(this, VMENewHomeBaseActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * The "CATEGORY" extra carries the index into mCategories, not a category id.
	 */
	public void openHomeCategory(int category) {

		Intent i = new Intent(VMEBaseClass.this, VMEHomeBaseActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("CATEGORY", category);
		startActivity(i);
	}

	/**
	 * Finishes this activity after starting the grid, so back does not return here.
	 */
	public void openSubcategoryGrid() {
		Intent i = new Intent(this, VMESubcategoryGridActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		finish();
	}

	/**
	 * Same as openSubcategoryGrid(): finishes this activity after starting the list screen.
	 */
	public void openSubcategoryList() {
		Intent i = new Intent(this, VMESubcategoryListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		finish();
	}

	/**
	 * The flag set here takes precedence in updatePanelHeight(), which sets the panel height and
	 * the content bottom margin to 0.
	 */
	public void hideMiniPlayer() {
		mMiniPlayerHidden = true;
		updatePanelHeight();
	}

	public void showMiniPlayer() {
		mMiniPlayerHidden = false;
		updatePanelHeight();
	}

	/** Show search bar */
	protected void showSearchBar() {
		mSearchMode = true;
		findViewById(R.id.drawerMenuBarNormal).setVisibility(View.GONE);
		findViewById(R.id.drawerMenuBarSearch).setVisibility(View.VISIBLE);
		EditText searchBar = (EditText) findViewById(R.id.et_drawerSearchBar);
		if (searchBar != null) {
			searchBar.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
			searchBar.setText("");
		}
	}

	/** Hide search bar */
	protected void hideSearchBar() {
		mSearchMode = false;
		findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
		findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
		hideKeyboard();
	}
	
	private void clearDrawerSearchText() {
		EditText searchBar = (EditText) findViewById(R.id.et_drawerSearchBar);
		if(searchBar != null) {
			searchBar.setText("");
		}
	}

	/** Hide soft keyboard of the search bar */
	public void hideKeyboard() {
		// Uses the search bar's window token, so mSearchBar must already be set, which onCreate()
		// ensures.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
	}

	/** Update drawer menu */
	public void updateDrawerMenu() {
		// Any exception during the build is printed and the rebuild is dropped, so the drawer
		// keeps its previous setup.
		try {
			
		    // Compute screen diagonal in inches
		    DisplayMetrics dm = new DisplayMetrics();        
		    // Diagonal in inches from the pixel counts and densities; for example, 720 x 1280 px
		    // at 320 dpi on both axes gives sqrt(2.25² + 4²) ≈ 4.59, which is above 4.0, so rows
		    // get the more-arrow icon.
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int screenWidth = dm.widthPixels;
		    int screenHeight = dm.heightPixels;
		    float dens=dm.xdpi;
		    float den1=dm.ydpi;
		    float wi=screenWidth/dens;
		    float hi=screenHeight/den1;
		    double screenInches = Math.sqrt(hi*hi+wi*wi);

			mDrawerSections = new Object[4];
			
			mCategories = Core.getInstance().getAppData().getCategories();
			
			// Maps row labels to integers that are stored in each ListItem; every label looked up
			// must be present, because assigning a missing key's null to an int throws and the
			// catch abandons the rebuild.
			HashMap<String, Integer> list = Core.getInstance().getNameIdMap();

			//Build category menu
			ArrayList<ListItem> categoryList = new ArrayList<ListItem>();
			
			// The playlist compilation row always comes first, which is why onItemAction()
			// subtracts one from category items.
			int tempList = list.get("Playlist Compilation");
			if (screenInches > 4.0) {
				categoryList.add(new ListItem(getString(R.string.title_playlist_compilations), -1,
						R.drawable.btn_drawer_more_selector, tempList));
			} else {
				categoryList.add(new ListItem(getString(R.string.title_playlist_compilations), -1,
						R.drawable.no_image, tempList));
			}
			
			// The loop stops at size() - 1, so the last element of mCategories never gets a drawer
			// row; on screens of 4 inches or less, category rows get no image (-1).
			if (mCategories != null) {
			// Then, add categories			
				for (int i = 0; i < mCategories.size()-1; i++) {
					Category category = (Category) mCategories.get(i);
					tempList = list.get(category.getName());
					if (screenInches > 4.0) {
						categoryList.add(new ListItem(category.getName(), -1, R.drawable.btn_drawer_more_selector, tempList));
					} else {
						categoryList.add(new ListItem(category.getName(), -1, -1, tempList));
					}
				}
			}
			
			//Build Settings menu
			ArrayList<ListItem> settingsList = new ArrayList<ListItem>();
			
			// The banner switch icon reflects ServerConfig at the moment of the rebuild, which is
			// why the toggle in onItemAction() rebuilds the drawer afterwards.
			int imageRes = ServerConfig.isBannerEnabled() ? R.drawable.btn_on : R.drawable.btn_off; 
			tempList = list.get("Home Banner");
			settingsList.add(new ListItem(getString(R.string.menu_home_banner), -1, imageRes, 11, tempList));
			tempList = list.get("Audio Bitrate");
			settingsList.add(new ListItem(getString(R.string.menu_audio_bitrate), -1, -1, tempList));
			
			// The floating-icon row appears only on SDK 11 and above; its switch shows on only
			// when the service is bound and reports the icon as visible.
			if(DeviceInfo.getSdkVersion() >= 11) {
				int res = (floatingIconService != null && serviceBound ? (floatingIconService.isIconVisible() ? R.drawable.btn_on : R.drawable.btn_off) : R.drawable.btn_off);
				tempList = list.get("Floating Icons");
				settingsList.add(new ListItem(getString(R.string.title_floating_menu), -1, res, 11, tempList));
			}
			tempList = list.get("Help / Faq`S");
			settingsList.add(new ListItem(getString(R.string.menu_help), -1, -1,tempList ));
			tempList = list.get("App Tour");
			settingsList.add(new ListItem(getString(R.string.menu_apptour), -1, -1,tempList ));
			tempList = list.get("Feedback");
			settingsList.add(new ListItem(getString(R.string.menu_feedback), -1, -1,tempList ));
			tempList = list.get("Terms & Conditions");
			settingsList.add(new ListItem(getString(R.string.menu_terms_condition), -1, -1,tempList ));
			tempList = list.get("Privacy Policy");
			settingsList.add(new ListItem(getString(R.string.menu_privacy_policy), -1, -1,tempList ));

			String versionText=getString(R.string.lbl_version)+" "+DeviceInfo.getAppVersion();
			
/////////////////////my Account details/////////////////////////////////////////
		String[] myAccountTitles = {
				getString(R.string.title_my_Subscription),
				getString(R.string.title_my_streams),
				getString(R.string.title_my_Songs),
				getString(R.string.title_my_Playlists),
				getString(R.string.title_my_Albums),
				getString(R.string.title_my_Buddy_List),
				getString(R.string.title_my_Videos),
				getString(R.string.title_my_Notifications)
				};
		// Each account title serves both as the visible label and as the key into the name-to-id
		// map.
		ArrayList<ListItem> myAccountList = new ArrayList<ListItem>();
		for (int j = 0; j < myAccountTitles.length; j++) {
			
			int value = list.get(myAccountTitles[j]);
		
			myAccountList.add(new ListItem(myAccountTitles[j], -1, -1,value));
			
		}

/////////////////////Menu details/////////////////////////////////////////
		ArrayList<ListItem> menu = new ArrayList<ListItem>();
		
		// The header order here (categories, my account, settings, version) defines the section
		// numbers that onItemAction() receives.
		menu.add(new ListItem(getString(R.string.str_category), -1, R.drawable.icon_categories,-1));
		menu.add(new ListItem(getString(R.string.str_MyAccount), -1, R.drawable.icon_my_account,-1));
		menu.add(new ListItem( getString(R.string.menu_settings), -1, R.drawable.icon_settings,-1));
		menu.add(new ListItem(versionText, -1, -1,-1));
		
		 mDrawerSections[0] = categoryList;
		 mDrawerSections[1] = myAccountList;
		 mDrawerSections[2] = settingsList;
		 mDrawerSections[3] = null;
		
		 // The screen diagonal is passed along with the rows so the drawer can size itself for the
		 // device.
		 DrawerManager.getInstance().setupDrawer(this, menu, mDrawerSections,screenInches);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Update category title in the top bar */
	protected void updateCategoryTitle() {
		TextView categoryTitle = (TextView)findViewById(R.id.tv_category_name);
		Category category = Core.getInstance().getCurrentCategoryItem();
		Category subcategory = Core.getInstance().getCurrentSubcategory();
		String categoryName = "";

		if (categoryTitle != null) {
			if (category != null && !"".equals(category.getName())) {
				categoryName = category.getName() + " ";
				if (subcategory != null && !"".equals(subcategory.getName())) {
					categoryName = categoryName + subcategory.getName();
				}
			}
			categoryTitle.setText(categoryName);
		}
		// Runs even when the layout has no title view, so every call marks the activity as
		// exiting.
		setExiting(true);
	}

	/* Open search with keyword */
	public void openSearch(String searchText) {
		// The keyword travels in the "Search text" extra; CLEAR_TOP reuses a search screen that is
		// already in the stack.
		Intent intent = new Intent(this, VMESearchBaseActivity.class);  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Search text", searchText);
		startActivity(intent);
	}

	/**
	 * Safe to call from any thread, because the redraw is posted to the UI thread.
	 */
	public void refreshNowPlaying() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateNowPlayingData(mPlaybackController.getNowPlayingService());
			}
		});
	}

	/**
	 * Only the item is used here: the mini player text and artwork are redrawn on the UI thread.
	 */
	public void onNowPlayingUpdated(final MediaItem item, final long position) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateMiniPlayerTrack(item);
			}
		});
	}

	public void onSongsChanged() {

	}

	/**
	 * Suggestions are dropped once SearchEventHub reports that a search has started, so a late
	 * result list does not pop up over results already shown.
	 */
	public void updatePredictiveSearchResults(final String[] suggestions) {

		DebugLog.log("Search", "VMEBaseClass.updatePredictiveSearchResults()");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				/*
				 * No suggestions once a search has been triggered
				 */
				if (SearchEventHub.getInstance().isSearchTriggered() == false) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(VMEBaseClass.this,
							R.layout.list_item_predictive_search, suggestions);
					// A threshold of 1 lets the dropdown filter as soon as one character is typed.
					mSearchBar.setThreshold(1);
					mSearchBar.setAdapter(adapter);
					mSearchBar.showDropDown();
				}
			}
		});
	}

	/**
	 * Toggles between the track info on top and the right-side action buttons, moving the menu
	 * icon to the right edge or centering it, while keeping its current height.
	 */
	public void onMiniContextMenuClicked(View v) {

		RelativeLayout top = (RelativeLayout) v.findViewById(R.id.rl_top);
		final RelativeLayout rightSideContent = (RelativeLayout) v.findViewById(R.id.mini_player_rightside_content);
		if (rightSideContent.getVisibility() == View.VISIBLE) {
			rightSideContent.setVisibility(View.GONE);
			top.setVisibility(View.VISIBLE);
			RelativeLayout menuIcon = (RelativeLayout) v.findViewById(R.id.miniplayer_iv_menu_icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuIcon.getHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			menuIcon.setLayoutParams(params);
		} else {
			rightSideContent.setVisibility(View.VISIBLE);
			top.setVisibility(View.GONE);
			RelativeLayout menuIcon = (RelativeLayout) v.findViewById(R.id.miniplayer_iv_menu_icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuIcon.getHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			menuIcon.setLayoutParams(params);
		}
	}

	/**
	 * Both panel helpers look up the sliding layout each time instead of caching it.
	 */
	public void collapsePanel() {
		SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		sl.collapsePanel();
	}

	public void expandPanel() {
		SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		sl.expandPanel();
	}

	/**
	 * Logs an empty message and does nothing else.
	 */
	public void onNothingSelected(AdapterView<?> adapterView) {
		LogHub.logInfo("", "");
	}

	/**
	 * Posted to the UI thread, so playback callbacks on other threads can call it; it does nothing
	 * if the layout has no progress bar.
	 */
	public void showMiniPlayerProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final View progressBar = VMEBaseClass.this.findViewById(R.id.progress_bar_miniplayer_b);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void hideMiniPlayerProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final View progressBar = VMEBaseClass.this.findViewById(R.id.progress_bar_miniplayer_b);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same effect as the rated-track branch of updateNowPlayingData(): no listener and a disabled
	 * button.
	 */
	public void disableFavoriteButton() {

		final ImageView favoriteToggleButton = (ImageView) findViewById(R.id.iv_miniplayer_add_to_fav);
		if (favoriteToggleButton != null) {
			favoriteToggleButton.setOnClickListener(null);
			favoriteToggleButton.setEnabled(false);
		}

	}

	@Override
	public void onPanelAnchored(View panel) {
		Handler handler = new Handler();
		// The anchored state is not kept. After 100 ms the panel goes through the same call as
		// expandPanel() when getAnchorPoint() lies strictly between 0.2 and 1, and otherwise the same call as
		// collapsePanel().
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
				float offset = sl.getAnchorPoint();
				
				if (offset > 0.2f && offset < 1f) {
					sl.expandPanel();
				} else {
					sl.collapsePanel();
				}
			}
		}, 100);

	}

	/**
	 * Re-enables the whole mini player tree when the panel returns to the bottom.
	 */
	@Override
	public void onPanelCollapsed(View panel) {
		
		RelativeLayout miniplayerLayout = (RelativeLayout) findViewById(R.id.rl_mini_player_a);
		enableViewTree(miniplayerLayout);

		setMiniPlayerExpanded(false);
	}

	@Override
	public void onPanelExpanded(View panel) {
		
		// While the full player is expanded, every view in the mini player tree is disabled, so
		// its controls do not respond.
		RelativeLayout miniplayerLayout = (RelativeLayout) findViewById(R.id.rl_mini_player_a);
		disableViewTree(miniplayerLayout);

		setMiniPlayerExpanded(true);
	}

	public boolean isMiniPlayerExpanded() {
		return mMiniPlayerExpanded;
	}

	public void setMiniPlayerExpanded(boolean miniPlayerExpanded) {
		this.mMiniPlayerExpanded = miniPlayerExpanded;
	}

	/**
	 * Replaces the root view's layout parameters with MATCH_PARENT on both axes plus a bottom
	 * margin equal to the panel height, so the content ends just above the mini player.
	 */
	private void setMiniPlayerBottomMargin(int height) {
		RelativeLayout main = (RelativeLayout) findViewById(R.id.rootView);
		SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, height);
		main.setLayoutParams(params);
	}

	@Override
	public void onPanelHidden(View panel) {

	}

	private void updatePanelHeight() {
		SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The panel height is 0 when hidden through hideMiniPlayer() or when the service reports
		// getPlaylistSize() == 0. With no controller or service it keeps the full mini player height.
		if (mMiniPlayerHidden) {
			sl.setPanelHeight(0);
			setMiniPlayerBottomMargin(0);
		} else {
			boolean mpEmpty = false;
			if (mPlaybackController != null) {
				NowPlayingService nps = mPlaybackController.getNowPlayingService();
				if(nps != null && nps.getPlaylistSize() == 0) {
					mpEmpty = true;
				}
			}

			if (mpEmpty) {
				sl.setPanelHeight(0);
				setMiniPlayerBottomMargin(0);
			} else {
				// Any visible, non-empty state uses the full mini_player_height dimension, both
				// for the panel and for the content's bottom margin.
				int miniPlayerHeight = getResources().getDimensionPixelSize(R.dimen.mini_player_height);
				sl.setPanelHeight(miniPlayerHeight);
				setMiniPlayerBottomMargin(miniPlayerHeight);
			}
		}
	}

	/**
	 * Registers this activity for slide callbacks before setting the first height.
	 */
	private void initSlidingPanel() {
		SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		sl.setPanelSlideListener(this);

		updatePanelHeight();
	}

	/** Fades between the mini player and the full player while the panel slides */
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		View miniPlayer = findViewById(R.id.rl_mini_player_a);
		UIUtils.setViewAlpha(miniPlayer, 1 - slideOffset);
		
		View fullPlayer = findViewById(R.id.slide_vertical_placeholder);
		UIUtils.setViewAlpha(fullPlayer, slideOffset);
	}

	/**
	 * Button states are updated first, outside the try block, and then the track views only when
	 * the id changed. After that, the play/pause icon is set on every call, and an empty playlist
	 * resets the mini player.
	 */
	private void updateNowPlayingData(final NowPlayingService nowPlayingService) {
		updateButtonStates(nowPlayingService);
		try {
			if (nowPlayingService != null) {
				Track track = nowPlayingService.getCurrentTrack();
				if (track != null && mLastSongId != track.getId()) {
					mLastSongId = track.getId();

					// The track's source is copied onto the item separately, after construction.
					MediaItem mi = new MediaItem(track.getId(), track.getName(), track.getAlbumId(), track.getAlbumName(),
							null, track.getArtistName());
					mi.setSource(track.getSource());
					updateMiniPlayerTrack(mi);
					
					final ImageView favoriteToggleButton = (ImageView) findViewById(R.id.iv_miniplayer_add_to_fav);
					if (favoriteToggleButton != null) {
						// A track already marked by isRated() gets a disabled button with no listener.
						boolean isFavorite = track.isRated();
						if (isFavorite) {
							favoriteToggleButton.setOnClickListener(null);
							favoriteToggleButton.setEnabled(false);
						} else {
							favoriteToggleButton.setOnClickListener(mPlaybackController);
							favoriteToggleButton.setEnabled(true);
						}
					}
				}

				// update play/pause medium button
				logDebug("isplaying: " + nowPlayingService.isPlaying());
				logDebug("isLoading: " + nowPlayingService.isLoading());

				ImageView playPauseButton = (ImageView) findViewById(R.id.iv_miniplayer_play);
				if (playPauseButton != null) {
					// The pause image (index 1) shows while playing, loading or skipping;
					// otherwise the play image (index 0) shows.
					if (nowPlayingService.isPlaying() || nowPlayingService.isLoading() || nowPlayingService.isSkipping()) {
						playPauseButton.setImageDrawable(createPlayPauseDrawable(1));
					} else {
						playPauseButton.setImageDrawable(createPlayPauseDrawable(0));
					}
				}
				// An empty playlist wipes the mini player, forces the play image and clears the
				// controller's song id.
				if (nowPlayingService.getPlaylistSize() <= 0) {
					resetMiniPlayer();
					playPauseButton.setImageDrawable(createPlayPauseDrawable(0));
					mPlaybackController.setSongId(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("setNowPlayingData: " + e.toString());
		}
	}

	/**
	 * Hides the "no song added" text and shows the title, slash and album views; the floating
	 * icon, when bound, receives the same image URL.
	 */
	private void updateMiniPlayerTrack(final MediaItem item) {
		final CustomTextView hideTextView = (CustomTextView) findViewById(R.id.tv_miniplayer_no_song_added);
		if (hideTextView != null) {
			hideTextView.setVisibility(View.GONE);
		}
		final CustomTextView titleTextView = (CustomTextView) findViewById(R.id.tv_miniplayer_songName);
		if (titleTextView != null) {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(item.getTitle());
		}
		final CustomTextView slashView = (CustomTextView) findViewById(R.id.tv_miniplayer_slash);
		if (slashView != null) {
			slashView.setVisibility(View.VISIBLE);
		}
		final CustomTextView albumTextView = (CustomTextView) findViewById(R.id.tv_miniplayer_albumName);
		if (albumTextView != null) {
			albumTextView.setVisibility(View.VISIBLE);
			albumTextView.setText(item.getStreamUrl()); // the album name travels in the streamUrl slot
		}
		
		ImageView artworkImageView = (ImageView) findViewById(R.id.iv_album_art);
		if (artworkImageView != null) {
			Drawable dummyDrawable = VMEBaseClass.this.getResources().getDrawable(R.drawable.thumbnail_blank_113x113);

			if (floatingIconService != null && serviceBound) {
				floatingIconService.loadIcon(item.getImageUrl());
			}
			
			// A null image URL gets display options with the blank thumbnail as placeholder; a
			// real URL gets options built without one.
			if (item.getImageUrl() == null) {
				mImageLoader.displayImage(
						item.getImageUrl(), artworkImageView,
						Core.getInstance().buildDisplayOptions(dummyDrawable));
			} else {
				mImageLoader.displayImage(
						item.getImageUrl(), 
						artworkImageView,
						Core.getInstance().buildDisplayOptions(null));
			}
		}
	}

	/**
	 * Reverses updateMiniPlayerTrack(): blank artwork, track text and time row hidden, "no song
	 * added" text shown, and the progress bar hidden.
	 */
	private void resetMiniPlayer() {
		ImageView artworkImageView = (ImageView) findViewById(R.id.iv_album_art);
		artworkImageView.setImageResource(R.drawable.thumbnail_blank_113x113);

		CustomTextView hideView = (CustomTextView) findViewById(R.id.tv_miniplayer_no_song_added);

		CustomTextView titleTextView = (CustomTextView) findViewById(R.id.tv_miniplayer_songName);
		if (titleTextView != null) {
			titleTextView.setVisibility(View.GONE);
		}

		CustomTextView albumTextView = (CustomTextView) findViewById(R.id.tv_miniplayer_albumName);
		if (albumTextView != null) {
			albumTextView.setVisibility(View.GONE);
		}

		CustomTextView slashView = (CustomTextView) findViewById(R.id.tv_miniplayer_slash);
		if (slashView != null) {
			slashView.setVisibility(View.GONE);
		}

		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.ll_song_time);
		if (timeLayout != null) {
			timeLayout.setVisibility(View.GONE);
		}
		hideView.setVisibility(View.VISIBLE);
		hideMiniPlayerProgress();
	}

	private void logDebug(String message) {
		if (mLogEnabled) {
			LogHub.logInfo("VMEBaseClass", message);
		}
	}
	
	/**
	 * Every mini player control gets the same controller instance as its listener, so that one
	 * listener receives every mini player click along with the tapped view. If the controller is
	 * null, the listeners are cleared.
	 */
	private void setMiniPlayerClickListeners() {
		
		ImageView mplayerImage = (ImageView) findViewById(R.id.iv_album_art);
		if (mplayerImage != null) {
			mplayerImage.setOnClickListener(mPlaybackController);
		}

		RelativeLayout showInfoLayout = (RelativeLayout) findViewById(R.id.ll_miniplayer_albuminfo);
		if (showInfoLayout != null) {
			showInfoLayout.setOnClickListener(mPlaybackController);
		}

		ImageView previous = (ImageView) findViewById(R.id.iv_miniplayer_prev);
		if (previous != null) {
			previous.setOnClickListener(mPlaybackController);
		}

		ImageView playPause = (ImageView) findViewById(R.id.iv_miniplayer_play);
		if (playPause != null) {
			playPause.setOnClickListener(mPlaybackController);
		}

		ImageView next = (ImageView) findViewById(R.id.iv_miniplayer_next);
		if (next != null) {
			next.setOnClickListener(mPlaybackController);
		}

		RelativeLayout contextMenu = (RelativeLayout) findViewById(R.id.miniplayer_iv_menu_icon);
		if (contextMenu != null) {
			contextMenu.setOnClickListener(mPlaybackController);
		}

		ImageView download = (ImageView) findViewById(R.id.iv_miniplayer_download);
		if (download != null) {
			download.setOnClickListener(mPlaybackController);
		}

		ImageView addToPlaylist = (ImageView) findViewById(R.id.iv_miniplayer_add_to_playlist);
		if (addToPlaylist != null) {
			addToPlaylist.setOnClickListener(mPlaybackController);
		}

		ImageView AddtoFav = (ImageView) findViewById(R.id.iv_miniplayer_add_to_fav);
		if (AddtoFav != null) {
			AddtoFav.setOnClickListener(mPlaybackController);
		}

		ImageView share = (ImageView) findViewById(R.id.iv_miniplayer_share);
		if (share != null) {
			share.setOnClickListener(mPlaybackController);
		}

		ImageButton shareFacebook = (ImageButton) findViewById(R.id.iv_miniplayer_facebook);
		if (shareFacebook != null) {
			shareFacebook.setOnClickListener(mPlaybackController);
		}

		final ImageButton shareTwitter = (ImageButton) findViewById(R.id.iv_miniplayer_twitter);
		if (shareTwitter != null) {
			shareTwitter.setOnClickListener(mPlaybackController);
		}

		final ImageButton shareSms = (ImageButton) findViewById(R.id.iv_miniplayer_shareSMS);
		if (shareSms != null) {
			shareSms.setOnClickListener(mPlaybackController);
		}

		final ImageButton callerTune = (ImageButton) findViewById(R.id.iv_miniplayer_callerTune);
		if (callerTune != null) {
			callerTune.setOnClickListener(mPlaybackController);
		}
	}

	/**
	 * type 0 builds the play images and type 1 the pause images; any other value is out of range
	 * for both arrays. The pressed state is added first and the empty state set last, because a
	 * StateListDrawable uses the first state set that matches.
	 */
	protected StateListDrawable createPlayPauseDrawable(int type) {
		StateListDrawable drawable = new StateListDrawable();
		int[] normal = new int[] { R.drawable.ic_play_normal, R.drawable.ic_pause_normal };
		int[] pressed = new int[] { R.drawable.ic_play_pressed, R.drawable.ic_pause_pressed };
		
		drawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressed[type]));
		drawable.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(normal[type]));
		drawable.addState(new int[] { }, getResources().getDrawable(normal[type]));
		return drawable;
	}

	/**
	 * Synchronized together with isExiting() so the flag is read and written under the same lock
	 * from any thread.
	 */
	public final synchronized void setExiting(boolean mExiting) {
		this.mExiting = mExiting;
	}

	
	/**
	 * Recurses through nested ViewGroups, disabling each group and each leaf view;
	 * enableViewTree() is its exact mirror.
	 */
	private void disableViewTree( ViewGroup layout) {

		layout.setEnabled(false);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				disableViewTree((ViewGroup) child);
			} else {
				child.setEnabled(false);
			}
		}
	}

	private void enableViewTree(ViewGroup layout) {

		layout.setEnabled(true);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				enableViewTree((ViewGroup) child);
			} else {
				child.setEnabled(true);
			}
		}
	}

	private void updateButtonStates(NowPlayingService nowPlayingService) {

		// Layout views that are missing are skipped, and any exception is only passed to
		// logDebug(), which writes nothing while mLogEnabled is false.
		try {
			ImageView preButton = (ImageView) findViewById(R.id.iv_miniplayer_prev);
			ImageView playBtn = (ImageView) findViewById(R.id.iv_miniplayer_play);
			ImageView nextButton = (ImageView) findViewById(R.id.iv_miniplayer_next);
			if (nowPlayingService != null) {
				// Previous and next need getPlaylistSize() above 1, play needs it above 0, and a null service
				// disables all three.
				if (nowPlayingService.getPlaylistSize() > 1) {
					if (nextButton != null) {
						nextButton.setEnabled(true);
					}
					if (preButton != null) {
						preButton.setEnabled(true);
					}
				} else {
					if (nextButton != null) {
						nextButton.setEnabled(false);
					}
					if (preButton != null) {
						preButton.setEnabled(false);
					}
				}

				// Play button
				if (nowPlayingService.getPlaylistSize() > 0) {
					if (playBtn != null) {
						playBtn.setEnabled(true);
					}
				} else if (playBtn != null) {
					playBtn.setEnabled(false);
				}
			} else {
				if (nextButton != null) {
					nextButton.setEnabled(false);
				}
				if (preButton != null) {
					preButton.setEnabled(false);
				}
				if (playBtn != null) {
					playBtn.setEnabled(false);
				}
			}
		} catch (Exception e) {
			logDebug("setButtonStates:- " + e.toString());
		}

	}
	
	/** Open a URL in the in-app web view */
	private void openWebView(String url) {
		// The target address travels in the "url" extra.
		Intent intent = new Intent(this, VMEWebView.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	/**
	 * Returns true only when it actually collapsed an expanded panel, so back handling can stop
	 * there instead of leaving the screen.
	 */
	protected boolean collapsePanelIfExpanded() {
		SlidingUpPanelLayout sl = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		boolean collapsed;
		if (sl.isPanelExpanded()) {
			sl.collapsePanel();
			collapsed = true;
		} else {
			collapsed = false;
		}
		return collapsed;
	}
	
	protected boolean onBackPressedCollapse() {
		return collapsePanelIfExpanded();
	}

	private void openPlaylistCompilation() {
		
		// CLEAR_TOP together with SINGLE_TOP reuses a playlist compilation screen already in the
		// stack instead of creating a new one.
		Intent i=new Intent(this,VMEPlaylistCompilation.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		
	}
	
	private void openSubscriptionLogin() {
		Intent intent = new Intent(this, VMELoginPageActivity.class);
		intent.putExtra("subscription", true);
		startActivity(intent);
	}
	
	/**
	 * Calls the parent's onBackPressed() directly, so any subclass override of onBackPressed() is
	 * bypassed; the Runnable in exitApp2() uses it for that reason.
	 */
	private void superBackPressed() {
		super.onBackPressed();
	}

	public void defaultBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Posts to the UI thread, so it can be called from background callbacks.
	 */
	public void onRequestSubscription() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				openSubscriptionLogin();
			}
		});
	}
	
	protected void exitApp2() {
		LogHub.logInfo("VMEBaseClass", "exitApp()");
			// Teardown order: turn off repeat and stop playback, clear Core's models, disable the
			// global flag, clear the session, go back on the UI thread, stop the floating icon
			// service, then broadcast "action_cleanup".
			NowPlayingService service = NowPlayingConnection.getInstance(VMEBaseClass.this)
					.getNowPlayingService();
			service.setRepeatMode(false);
			service.stop2();
			// Errors while clearing Core's models are swallowed, so the rest of the teardown still
			// runs.
			try {
				Core currentCore = Core.getCurrentInstance();
				if(currentCore != null) {
					currentCore.clearAllModels();
				}
			}
			catch(Exception ex) {
				
			}
			GlobalApplicationData.enabled = false;
			SessionCleaner.getInstance().clear();
			
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						superBackPressed();
					}
				});
			} catch (Exception e) {
				LogHub.logInfo("VMEBaseClass", "exitApp() super.onBackPressed(); Exception : " + e);
			}
			if(floatingIconService != null && serviceBound) {
				floatingIconService.stopSelf();
			}
			sendBroadcast(new Intent("action_cleanup"));
	}
	
	public final synchronized boolean isExiting() {
		return mExiting;
	}
}
