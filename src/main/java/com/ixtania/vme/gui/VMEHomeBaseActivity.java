/*
 * Runs the home screen, where a category spinner and a subcategory spinner set Core's current
 * category and subcategory, and a ViewPager shows either four or five tabs depending on whether
 * both are defaults. onCreate reads the categories from Core's app data, picks the starting
 * category from the intent or from Core, fills the category spinner and builds the pager. After
 * that, onItemSelected handles user picks and onResume applies a category requested by an intent.
 * When setMiniPlayerBottomMargin and setSubCategorySelected move a spinner in code, they first
 * raise an ignore flag so the resulting onItemSelected callback is swallowed. The activity also
 * listens on EventHub for a new category list and for the authentication result.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixtania.vme.Core;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Categories;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.log.LogHub;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Vector;

public class VMEHomeBaseActivity extends VMEBaseClass implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, EventListener {

	/**
	 * Static, so these values outlive a single activity instance; categoryIndex is the category
	 * spinner position to apply, and a subCategoryIndex of -1 makes populateSubCategories fall
	 * back to the default subcategory.
	 */
	private static int categoryIndex = 0;
	private static int subCategoryIndex = 0;
	/**
	 * Last category position handled by onItemSelected; -1 means none yet.
	 */
	private static int lastCategoryPosition = -1;

	private Spinner categorySpinner;
	private Spinner subCategorySpinner;

	private SharedPreferences preferences;
	ViewPager viewPager;

	int savedPagerItem;

	Vector<Fragment> fragments;

	boolean firstLoad = true;
	boolean firstResume = true;

	ArrayList<Category> categories;

	/**
	 * Category position requested by an intent extra, set in onCreate and onNewIntent and consumed
	 * once in onResume; -1 means nothing is pending.
	 */
	private int pendingCategory = -1;

	/**
	 * Each ignore flag is raised just before a spinner is moved in code, so the next
	 * onItemSelected for that spinner is treated as not coming from the user.
	 */
	private boolean ignoreCategoryEvent = false;
	private boolean ignoreSubCategoryEvent = false;
	/**
	 * Raised when the last category entry is picked and the spinner is sent back, so the callback
	 * for that bounce causes no view change.
	 */
	private boolean suppressCategoryChange = false;
	private int lastSubCategoryPosition = -1;

	boolean hasSubCategories = false;

	/**
	 * Created lazily by updatePanelHeight and reused every time the pager adapter is rebuilt.
	 */
	private Fragment artistsFragment = null;
	private Fragment albumsFragment = null;
	private Fragment playlistFragment = null;
	private Fragment songsFragment = null;
	private Fragment videosFragment = null;

	private boolean created = false;

	private boolean restoringSubCategory = false;

	/**
	 * Matches by getId rather than by reference and returns -1 for a null list or no match; if the
	 * id of cat sits at element 2, the result is 2.
	 */
	private int indexOfCategory(Category cat, ArrayList<Category> categories) {
		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getId() == cat.getId()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * With suppressChange false, the category has its subcategory reset to the default before the
	 * spinner is refilled (index 3) or the subcategory grid or list opens (index 2, 1). With true,
	 * the current subcategory is kept.
	 */
	private void restoreSelection(boolean suppressChange) {
		Core core = Core.getInstance();
		Category currentCategory = core.getCurrentCategoryItem();
		if (currentCategory != null) {
			if (currentCategory.getIndex() == 3) {
				if (suppressChange == false) {
					Category def = core.getAppData().getDefaultSubcategory(
							currentCategory);
					ArrayList<Category> subCategories = new ArrayList<Category>(
							currentCategory.getSubCategories());
					core.setCurrentSubcategory(def);
					// The index is looked up in a copy of the subcategory vector; if the default
					// is not in it, -1 is stored as the spinner index.
					setSubCategorySelected(indexOfCategory(def, subCategories));
					restoringSubCategory = true;
					super.updateCategoryTitle();

				}
				// The spinner is refilled in both modes; only the reset to the default subcategory
				// depends on suppressChange.
				Vector<Category> subCategories = currentCategory
						.getSubCategories();
				ArrayList<Category> categories = new ArrayList<Category>(
						subCategories);
				populateSubCategories(categories);
			} else if (currentCategory.getIndex() == 2) {
				if (suppressChange == false) {
					core.setCurrentSubcategory(core.getAppData().getDefaultSubcategory(currentCategory));
					super.updateCategoryTitle();
				}
				// Stores -1 so that a later populateSubCategories selects the default subcategory
				// again instead of a stale position.
				setSubCategorySelected(-1);
				openSubcategoryGrid();
			} else if (currentCategory.getIndex() == 1) {
				if (suppressChange == false) {
					core.setCurrentSubcategory(core.getAppData().getDefaultSubcategory(currentCategory));
					super.updateCategoryTitle();
				}
				setSubCategorySelected(-1);
				openSubcategoryList();
			}
		}
	}

	private void setIgnoreSubCategoryEvent(boolean val) {
		ignoreSubCategoryEvent = val;
	}

	private void setIgnoreCategoryEvent(boolean val) {
		ignoreCategoryEvent = val;
	}

	/**
	 * Rebuilds the pager. There are five tabs, with artists last, when the category is default and
	 * either the subcategory is default or sCategoryChanged is set; otherwise there are four. For
	 * example, a default category with a non-default subcategory and sCategoryChanged false gives
	 * four tabs. A new adapter is set each time, and the saved tab, which defaults to 1, is
	 * selected again.
	 */
	private void updatePanelHeight() {
		if (artistsFragment == null) {
			artistsFragment = new VMEArtistsGridFragment();
		}

		if (albumsFragment == null) {
			albumsFragment = new VMEAlbumGridFragment(-1, 11);
		}

		if (playlistFragment == null) {
			playlistFragment = new VMEPlaylistFragment();
		}

		if (songsFragment == null) {
			songsFragment = new VMEHomeSongsFragment();
		}

		if (videosFragment == null) {
			videosFragment = new VMEHomeVideosFragment();
		}

		Core core = Core.getInstance();
		Category currentCategory = core.getCurrentCategoryItem();
		Category currentSub = core.getCurrentSubcategory();
		if (currentCategory != null && currentSub != null
				&& currentCategory.isDefault() && currentSub.isDefault()) {
			hasSubCategories = true;
			fragments = new Vector<Fragment>(5);
			fragments.add(0, playlistFragment);
			fragments.add(1, albumsFragment);
			fragments.add(2, videosFragment);
			fragments.add(3, songsFragment);
			fragments.add(4, artistsFragment);
		} else {
			if (currentCategory != null && currentSub != null
					&& currentCategory.isDefault() && sCategoryChanged) {

				hasSubCategories = true;
				fragments = new Vector<Fragment>(5);
				fragments.add(0, playlistFragment);
				fragments.add(1, albumsFragment);
				fragments.add(2, videosFragment);
				fragments.add(3, songsFragment);
				fragments.add(4, artistsFragment);

			} else {
				hasSubCategories = false;
				fragments = new Vector<Fragment>(4);
				fragments.add(0, playlistFragment);
				fragments.add(1, albumsFragment);
				fragments.add(2, videosFragment);
				fragments.add(3, songsFragment);
			}
		}

		// Cleared here, so the sCategoryChanged branch above applies only to the first rebuild
		// after the flag is set.
		sCategoryChanged = false;

		HomePagerAdapter mPagerAdapter = new HomePagerAdapter(this,
				getSupportFragmentManager());
		viewPager.setAdapter(mPagerAdapter);
		((TabPageIndicator) findViewById(R.id.indicator)).notifyDataSetChanged();

		// The offscreen page limit is set to 1 only on devices older than Ice Cream Sandwich and
		// on tablets.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || DeviceInfo.isTablet()) {
			viewPager.setOffscreenPageLimit(1);
		}
		savedPagerItem = preferences.getInt(
				ServerConfig.defaultTabPositionKey, 1);
		viewPager.setCurrentItem(savedPagerItem);
	}

	/**
	 * Registers this activity with two EventHub notifiers; setMiniPlayerClickListeners removes the
	 * same two in onDestroy, so the two calls must stay paired.
	 */
	private void initSlidingPanel() {
		EventHub.getInstance().getNotifier(6)
				.addListener(this, 1000);
		EventHub.getInstance().getNotifier(19)
				.addListener(this, 500);
	}

	/**
	 * Hides both spinners and shows rl_inner_nodes; each view is null-checked because a layout may
	 * lack it.
	 */
	private void clearDrawerSearchText() {
		Spinner sp_category = (Spinner) findViewById(R.id.sp_category);
		if (sp_category != null) {
			sp_category.setVisibility(View.GONE);
		}

		Spinner sp_sub_category = (Spinner) findViewById(R.id.sp_sub_category);
		if (sp_sub_category != null) {
			sp_sub_category.setVisibility(View.GONE);
		}

		RelativeLayout rl_inner_nodes = (RelativeLayout) findViewById(R.id.rl_inner_nodes);
		if (rl_inner_nodes != null) {
			rl_inner_nodes.setVisibility(View.VISIBLE);
		}

	}

	private void setMiniPlayerClickListeners() {
		EventHub.getInstance().getNotifier(6)
				.removeListener(this);
		EventHub.getInstance().getNotifier(19)
				.removeListener(this);
	}

	@Override
	public int onEvent(int eventId, Object data) {
		try {
			switch (eventId) {

			// new category list
			case 71:
				if (data != null) {
					// A payload that is not a Vector throws ClassCastException, which the catch
					// below logs.
					Vector categoriesVector = (Vector<Category>) data;

					if (categoriesVector != null) {
						categories = new ArrayList<Category>(categoriesVector);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								populateCategories(categories);
								updateDrawerMenu();
								Category cat = Core.getInstance()
										.getCurrentCategoryItem();
								if (cat != null) {
									Vector subs = cat.getSubCategories();
									ArrayList<Category> subcatArray = new ArrayList<Category>(
											subs);
									populateSubCategories(subcatArray);
								}
							}
						});
					}
				}
				break;

			// authentication complete
			case 162:

				LogHub.logInfo("StartUp",
						"VMEHomeBaseActivity.eventNotify() EVENT_AUTHENTICATION_COMPLETE");

				if (data != null) {
					// parseBoolean is true only for the text "true" in any case; null or any other
					// payload leads to exitApp2.
					if (Boolean.parseBoolean(data.toString())) {
						sendBroadcast(new Intent("action_refresh_widget"));
					} else {
						exitApp2();
					}
				} else {
					exitApp2();
				}
				break;

			}
		} catch (Exception e) {
			LogHub.logInfo("VMEHomeBaseActivity",
					" eventNotify() " + e.toString());
		}

		return 2;
	}

	/**
	 * Stores the position as categoryIndex and moves the category spinner, raising
	 * ignoreCategoryEvent only when the position actually changes, so no flag is left waiting for
	 * a callback that never comes. Exceptions, such as a null spinner after onDestroy, are only
	 * logged.
	 */
	public void setMiniPlayerBottomMargin(int currentItem) {
		try {
			categoryIndex = currentItem;
			if (categorySpinner.getSelectedItemPosition() != currentItem) {
				setIgnoreCategoryEvent(true);
				categorySpinner.setSelection(currentItem);
			}
		} catch (Exception e) {
			LogHub.logInfo("VMEHomeBaseActivity",
					" setSpinnerSelected() " + e.toString());
		}
	}

	public void populateCategories(ArrayList<Category> categories) {
		// A null or empty list returns before the spinner parent is shown.
		if (categories == null || categories.size() == 0) {
			return;
		}

		// spinner categories
		findViewById(R.id.rl_spinnerParent).setVisibility(View.VISIBLE);

		categorySpinner = (Spinner) findViewById(R.id.sp_category);
		if (categorySpinner != null) {
			getResources().getStringArray(R.array.category_array);

			CategorySpinnerAdapter categoryAdap = new CategorySpinnerAdapter(
					VMEHomeBaseActivity.this, VMEHomeBaseActivity.this,
					R.layout.category_spinner_tv, categories);
			categorySpinner.setAdapter(categoryAdap);
			categorySpinner.setOnItemSelectedListener(this);

			// No ignore flag is raised here; onCreate raises ignoreCategoryEvent before calling
			// this method, so the initial selection callback is swallowed.
			if (categoryIndex != -1)
				categorySpinner.setSelection(categoryIndex);

		}
	}

	/**
	 * Expects subCategorySpinner to have been looked up in onCreate.
	 */
	public void setSubCategorySelected(int indexOfSubCat) {
		subCategoryIndex = indexOfSubCat;

		if (subCategorySpinner.getSelectedItemPosition() != indexOfSubCat) {
			setIgnoreSubCategoryEvent(true);
			subCategorySpinner.setSelection(indexOfSubCat);
		}
	}

	/**
	 * Does nothing for an empty list or a missing spinner. Otherwise it sets the adapter and
	 * selects subCategoryIndex, or, when that is -1, the position that mBackClickListener.indexOf
	 * gives for Core's default subcategory, storing that position back.
	 */
	public void populateSubCategories(ArrayList<Category> subCategories) {
		if (subCategories == null || subCategories.size() == 0
				|| subCategorySpinner == null) {
			return;
		}

		CategorySpinnerAdapter subCategoryAdapter = new CategorySpinnerAdapter(
				VMEHomeBaseActivity.this, VMEHomeBaseActivity.this,
				R.layout.category_spinner_tv, subCategories);
		subCategorySpinner.setAdapter(subCategoryAdapter);
		subCategorySpinner.setOnItemSelectedListener(this);

		Categories categories = Core.getInstance().getAppData();
		if (categories != null) {
			Category defaultTab = categories.getDefaultSubcategory(Core
					.getInstance().getCurrentCategoryItem());
			if (mBackClickListener != null) {
				setIgnoreSubCategoryEvent(true);
				if (subCategoryIndex == -1) {
					int index = mBackClickListener.indexOf(defaultTab);
					if (index != -1) {
						subCategoryIndex = index;
						subCategorySpinner
								.setSelection(subCategoryIndex);
					}

				} else {
					subCategorySpinner
							.setSelection(subCategoryIndex);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Back first tries to collapse; the default back handling runs only when
		// onBackPressedCollapse reports that nothing was collapsed.
		if (!onBackPressedCollapse()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LogHub.logInfo("" + getClass().getCanonicalName(), "onCreate Start");

		initSlidingPanel();

		created = true;
		lastCategoryPosition = -1;
		// The drawer's category (extra CATEGORY) is the one the spinner starts on.
		categoryIndex = getIntent().getIntExtra("CATEGORY", 0);
		subCategoryIndex = 0;

		Categories categoryData = Core.getInstance().getAppData();
		if (categoryData != null) {
			Vector vector = categoryData.getCategories();
			if (vector != null && vector.size() > 0) {
				categories = new ArrayList<Category>(vector);
			}
		}

		// A home row's "All" sends no CATEGORY: the spinner starts on Core's current category.
		Category current = Core.getInstance().getCurrentCategoryItem();
		// Used only when the intent has no CATEGORY extra; for example, if Core's current category
		// is at element 2, the spinner starts at 2.
		int currentIndex = current != null ? indexOfCategory(current, categories) : -1;
		if (!getIntent().hasExtra("CATEGORY") && currentIndex != -1) {
			categoryIndex = currentIndex;
		}

		categorySpinner = (Spinner) findViewById(R.id.sp_category);

		subCategorySpinner = (Spinner) findViewById(R.id.sp_sub_category);

		// Raised before populateCategories so that the spinner's first selection callback does not
		// count as a user change.
		setIgnoreCategoryEvent(true);

		viewPager = (ViewPager) findViewById(R.id.pager);

		preferences = getSharedPreferences(
				ServerConfig.defaultTabPrefsName, MODE_PRIVATE);

		if (categorySpinner != null) {
			categorySpinner.setOnItemSelectedListener(this);
			populateCategories(categories);
		}

		if (subCategorySpinner != null) {
			subCategorySpinner.setOnItemSelectedListener(this);
		}

		clearDrawerSearchText();

		if (lastCategoryPosition != -1
				&& lastCategoryPosition == getCategoryCount() - 1) {
			openMyAccount(0, false);
		} else {
			updatePanelHeight();
		}

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

		indicator.setVisibility(View.VISIBLE);

		indicator.setOnClickListener(this);

		// Bound after updatePanelHeight has set the pager adapter, so the indicator reads the
		// final tab set.
		indicator.setViewPager(viewPager);

		if (Core.getInstance().isStartupComplete()) {
			sendBroadcast(new Intent("action_refresh_widget"));
		}

		Core.getCurrentInstance().enableWifiData();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A bundle without CATEGORY reads as -1, so like an explicit -1 it leaves
			// pendingCategory unset.
			int category = bundle.getInt("CATEGORY", -1);
			if (category != -1) {
				pendingCategory = category;
			}
		}

		boolean changed = sCategoryChanged;
		savedPagerItem = preferences.getInt(ServerConfig.defaultTabPositionKey,
				1);
		viewPager.setCurrentItem(savedPagerItem);

		LogHub.logInfo("" + getClass().getCanonicalName(), "onCreate End");
	}

	@Override
	protected void onDestroy() {

		// The listener is detached before the field is nulled, so a late callback cannot reach
		// this activity through the spinner.
		if (categorySpinner != null) {
			categorySpinner.setOnItemSelectedListener(null);
			categorySpinner = null;
		}

		NowPlayingConnection.getInstance(getApplicationContext());
		Runtime.getRuntime().gc();

		setMiniPlayerClickListeners();

		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// For categories, repeating the same position does nothing. The last entry acts as an
		// account entry: a user pick sends the spinner back and may open the account screen. Any
		// other user pick updates Core's category and its subcategory, and rebuilds the pager only
		// when the default state of the category flips.
		switch (parent.getId()) {
		case R.id.sp_category:

			if (lastCategoryPosition == position) {
				lastCategoryPosition = position;
				break;
			}
			if (position == categories.size() - 1) {
				// my account
				if (ignoreCategoryEvent) {
					// no view change, previous position is kept
					ignoreCategoryEvent = false;
					break;
				} else {
					// With five categories and the previous position 1, picking 4 sets this flag
					// and moves the spinner back to 1; the callback for 1 then takes the suppress
					// branch below, clearing both flags without changing the view.
					suppressCategoryChange = true;
					setMiniPlayerBottomMargin(lastCategoryPosition);

					if (lastSubCategoryPosition == -1) {
						openMyAccount(0, false);
					}
				}
			} else {
				if (suppressCategoryChange) {
					suppressCategoryChange = false;
					ignoreCategoryEvent = false;
					// no view change
				} else {
					Category catItem = categories.get(position);
					Category currentCategory = Core.getInstance()
							.getCurrentCategoryItem();
					Core.getInstance().setCurrentCategory(catItem);
					setMiniPlayerBottomMargin(position);
					// Passing ignoreCategoryEvent means a selection made in code keeps the current
					// subcategory, while a user pick resets it to the default.
					restoreSelection(ignoreCategoryEvent);
					ignoreCategoryEvent = false;
					// currentCategory must be non-null here; the pager is rebuilt only when
					// exactly one of the old and new categories is default.
					if ((currentCategory.isDefault() && catItem.isDefault() == false)
							|| (currentCategory.isDefault() == false && catItem
									.isDefault())) {
						updatePanelHeight();
					}
				}
			}
			lastCategoryPosition = position;
			break;

		case R.id.sp_sub_category:

			// A user pick sets Core's subcategory. The pager is rebuilt only under a default
			// category, and only when the default state of the subcategory flips.
			if (ignoreSubCategoryEvent) {
				ignoreSubCategoryEvent = false;
			} else {
				Category currentCategory = Core.getInstance()
						.getCurrentCategoryItem();
				Vector<Category> subCategories = currentCategory
						.getSubCategories();
				ArrayList<Category> categories = new ArrayList<Category>(
						subCategories);

				Category subCategoryItem = categories.get(position);
				Category currentSub = Core.getInstance().getCurrentSubcategory();

				Core.getInstance().setCurrentSubcategory(subCategoryItem);
				// The spinner is already at this position, so no ignore flag is raised and the
				// next user pick is not swallowed.
				setSubCategorySelected(position);

				if (currentCategory.isDefault()
						&& ((currentSub.isDefault() && subCategoryItem.isDefault() == false)
						|| (currentSub.isDefault() == false && subCategoryItem
								.isDefault()))) {
					updatePanelHeight();
				}
			}
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int category = bundle.getInt("CATEGORY", -1);
			if (category != -1) {
				pendingCategory = category;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewPager.destroyDrawingCache();

	}

	@Override
	protected void onResume() {

		LogHub.logInfo("" + getClass().getCanonicalName(), "onResume Start");

		super.onResume();

		Categories categories = Core.getInstance().getAppData();

		if (pendingCategory != -1) {
			// The request is cleared before it is applied, so it is applied once. The ignore flags
			// are lowered so that moving the spinner raises only a fresh flag, and
			// restoreSelection(false) resets Core's current category to its default subcategory.
			int category = pendingCategory;
			pendingCategory = -1;
			if (categories != null) {
				setIgnoreCategoryEvent(false);
				setIgnoreSubCategoryEvent(false);
				setMiniPlayerBottomMargin(category);
				restoreSelection(false);
			}
		}
		LogHub.logInfo("" + getClass().getCanonicalName(), "onResume End");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is deliberately not saved
	}

}
