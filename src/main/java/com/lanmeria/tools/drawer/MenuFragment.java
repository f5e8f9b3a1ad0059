/*
 * Builds the drawer menu's content from the shared MenuConfig in one of three layouts chosen by
 * listType: a simple list of MenuLeaf items, an expandable list of MenuHeader groups, or a row of
 * tab buttons that each show their own list. onCreateView inflates the layout, onAttach sizes the
 * drawer panel to the screen, and onActivityCreated sets up adapters, tabs and listeners. Taps
 * toggle the drawer through DrawerHelper and report to the configured ChildClickListener. In tab
 * mode, the first tab's list can be reordered by drag and drop, and that order is persisted by
 * title in a StringListStore under "Category List".
 */
package com.lanmeria.tools.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

public class MenuFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnChildClickListener, OnGroupClickListener {

	private View rootView;
	private Activity activity;
	private View listView = null;
	/**
	 * Index of the visible tab; it stays -1 outside tab mode, which onItemClick uses to tell the
	 * modes apart.
	 */
	int selectedTab = -1;
	/**
	 * Copy of the first tab's categories in their configured order, taken before sorting, so
	 * toOriginalIndex can report positions in that order.
	 */
	private Vector<CategoryItem> originalCategories;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MenuConfig config = MenuConfig.getInstance();

		Vector<MenuEntry> entries = config.getEntries();
		int listType = config.getListType();

		// List type 1: simple list
		if (listType == 1) {
			//
			// Setup SimpleMenuAdapter
			//
			Vector<MenuLeaf> leaves = new Vector<MenuLeaf>();

			// Every entry must be a MenuLeaf here, or the cast throws ClassCastException.
			for (int i = 0, end = entries.size(); i < end; ++i) {
				leaves.add((MenuLeaf) entries.get(i));
			}

			SimpleMenuAdapter ma = new SimpleMenuAdapter(getActivity(), leaves);
			// this.listView was found by onCreateView, which runs before this callback.
			ListView listView = (ListView) this.listView;
			listView.setAdapter(ma);
			listView.setOnItemClickListener(this);

			// A transparent cache color hint keeps the list from showing a solid fill while
			// scrolling over the drawer background.
			listView.setCacheColorHint(Color.TRANSPARENT);
		}

		// List type 2: expandable list
		if (listType == 2) {
			//
			// Setup ExpandableMenuAdapter
			//

			Vector<MenuHeader> headers = new Vector<MenuHeader>();

			for (int i = 0, end = entries.size(); i < end; ++i) {
				headers.add((MenuHeader) entries.get(i));
			}

			ExpandableListView listView = (ExpandableListView) this.listView;

			ExpandableMenuAdapter ma = new ExpandableMenuAdapter(
					config.getActivity(), listView, headers);
			listView.setAdapter(ma);
			// Expands the first four groups up front; onGroupClick consumes header taps, so these
			// groups stay open.
			listView.expandGroup(0);
			listView.expandGroup(1);
			listView.expandGroup(2);
			listView.expandGroup(3);
			listView.setOnItemClickListener(this);
			listView.setOnChildClickListener(this);
			listView.setOnGroupClickListener(this);

			listView.setCacheColorHint(Color.TRANSPARENT);
		}

		// List type 3: lists with tabs
		if (listType == 3) {
			Vector<MenuHeader> headers = new Vector<MenuHeader>();

			for (int i = 0, end = entries.size(); i < end; ++i) {
				headers.add((MenuHeader) entries.get(i));
			}

			// setupTabs must run first, because it sets selectedTab to 0, and setupLists uses that
			// value to choose which list to show.
			setupTabs(headers);
			setupLists(headers);

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		MenuConfig config = MenuConfig.getInstance();

		int listType = config.getListType();

		if (listType > 0) {
			//
			// Get the listView instance.
			//

			if (rootView != null) {
				// rootView is set only in onCreateView, which runs after onAttach, so on a first
				// attach rootView is still null and this lookup is skipped.
				if (listType == 1) {
					listView = (ListView) rootView
							.findViewById(ViewIds.list_view);
				} else if (listType == 2) {
					listView = (ListView) rootView
							.findViewById(ViewIds.expandable_list_view);
				}
			}

			//
			// Resize the panel view
			//

			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();

			Configuration conf = activity.getResources().getConfiguration();
			int orient = conf.orientation;
			// The panel takes 90% of the screen width in portrait and 50% in landscape. For
			// example, 1080 px in portrait gives 972, and 1920 px in landscape gives 960.
			if (orient != Configuration.ORIENTATION_LANDSCAPE)
				width = (int) (width * .9);
			else
				width = (int) (width * .5);

			int panelId = MenuConfig.getInstance().getPanelId();
			View panelView = activity.findViewById(panelId);

			if (panelView != null) {
				// The cast requires the panel to be a direct child of a DrawerLayout.
				DrawerLayout.LayoutParams dlp = (DrawerLayout.LayoutParams) panelView
						.getLayoutParams();
				dlp.width = width;

				panelView.setLayoutParams(dlp);
				panelView.setClickable(true);
			}

			// Tab mode sizes its own views in setupTabs and setupLists, so only the list modes get
			// a width-sized list with a 10 px right margin.
			if ((listType != 3) && (rootView != null)) {

				// Config listView layout params

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				lp.rightMargin = 10;
				listView.setLayoutParams(lp);

			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the drawer before the listener runs, closing it when the tap came from the open
		// menu.
		DrawerHelper.toggleDrawer();

		MenuConfig config = MenuConfig.getInstance();

		// In tab mode, the container is the tab index and the item is the position in the
		// configured order; otherwise the row position is the container and the item is -1.
		if (selectedTab != -1) {
			int originalIndex = toOriginalIndex(position);
			config.getListener().onItemSelected(view, selectedTab,
					originalIndex, id);
		} else {
			config.getListener().onItemSelected(view, position, -1, id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MenuConfig config = MenuConfig.getInstance();
		int listType = config.getListType();

		int layoutId;
		// Any other listType leaves rootView null, so the fragment has no view.
		rootView = null;

		if (listType == 1) {
			layoutId = LayoutIds.simple_list_view;
			rootView = inflater.inflate(layoutId, container, false);

			listView = (ListView) rootView.findViewById(ViewIds.list_view);

		} else if (listType == 2) {
			layoutId = LayoutIds.expandable_list_view;
			rootView = inflater.inflate(layoutId, container, false);

			// The cast to ListView holds because ExpandableListView extends ListView;
			// onActivityCreated casts it back to ExpandableListView.
			listView = (ListView) rootView
					.findViewById(ViewIds.expandable_list_view);
		} else if (listType == 3) {
			layoutId = LayoutIds.list_view_with_tabs;
			rootView = inflater.inflate(layoutId, container, false);
		}

		return rootView;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Reports the group as the container and the child as the item; returning false leaves the
		// list's own click handling in place.
		DrawerHelper.toggleDrawer();

		MenuConfig config = MenuConfig.getInstance();
		config.getListener().onItemSelected(v, groupPosition, childPosition, id);
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		// Returning true consumes the click, so tapping a header neither expands nor collapses it.
		return true;
	}

	private void setupTabs(Vector<MenuHeader> headers) {

		//
		// Size the tab bar to the panel width
		//

		WindowManager wm = (WindowManager) MenuConfig.getInstance()
				.getActivity().getSystemService(Context.WINDOW_SERVICE);

		// Uses the same 90%/50% width rule as onAttach, so the tab bar matches the panel width.
		int width = wm.getDefaultDisplay().getWidth();

		if (MenuConfig.getInstance().getActivity().getResources()
				.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			width = (int) (width * .9);
		else
			width = (int) (width * .5);

		LinearLayout tabLayout = (LinearLayout) getView().findViewById(
				ViewIds.tab_layout);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ViewIds.title_layout);

		tabLayout.setLayoutParams(lp);

		int titleWidth = (int) ((float) width * 0.85);

		ImageView image = (ImageView) getView().findViewById(ViewIds.iv_icon);
		image.setBackgroundResource(MenuConfig.getInstance().getLogoResId());

		TextView titleText = (TextView) getView().findViewById(ViewIds.tv_title);
		titleText.setText(MenuConfig.getInstance().getTitle());

		TextView versionText = (TextView) getView().findViewById(
				ViewIds.tv_version);
		// The last header is not a tab: its title fills the version text, and the loop below stops
		// one short of it. With 4 headers, tabs 0 to 2 are built and header 3 supplies the
		// version.
		versionText.setText(headers.get(headers.size() - 1).getTitle());

		//
		// Add tabs header
		//

		if (tabLayout != null) {

			for (int i = 0; i < headers.size() - 1; i++) {
				Button button = new Button(getActivity());
				// The Integer tag lets onClick find a tab with findViewWithTag; list tags are
				// Strings such as "ListView0", so they never match these.
				button.setTag(i);
				button.setText(headers.get(i).getTitle());

				button.setTextSize(getResources().getDimension(
						DimenIds.tab_title_text_font_size));

				LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				button.setLayoutParams(btnlp);

				button.setTextColor(getResources().getColor(
						ColorResources.tab_title_text_color));

				button.setTypeface(FontCache.getInstance().getTypeface(
						getActivity(), "Roboto-Regular.ttf"));

				// Index size()-2 is the last tab; it gets the selected-tab background and every
				// other tab gets the unselected one.
				if (i == headers.size() - 2) {

					button.setBackgroundResource(MenuConfig.getInstance()
							.getSelectedTabBg());
				} else {
					button.setBackgroundResource(MenuConfig.getInstance()
							.getUnselectedTabBg());
				}

				// The header's rightIconResId is drawn above the tab text, so every tab header
				// needs a valid drawable id here.
				button.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getActivity()
								.getResources()
								.getDrawable(
										headers.get(i).getRightIconResId()),
						null, null);

				button.setCompoundDrawablePadding((int) getResources()
						.getDimension(DimenIds.tab_title_image_padding));

				button.setPadding(
						0,
						(int) getResources().getDimension(
								DimenIds.tab_title_top_padding),
						0,
						(int) getResources().getDimension(
								DimenIds.tab_title_bottom_padding));

				tabLayout.addView(button);
				button.setOnClickListener(this);
				// Only tab 0 starts in the selected state, matching selectedTab = 0 below.
				if (i == 0)
					button.setSelected(true);

			}
		}

		selectedTab = 0;

		// Adds a shadow image along the right edge of parent_layout.
		ImageView shadow = new ImageView(getActivity());
		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		slp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shadow.setLayoutParams(slp);
		shadow.setBackgroundResource(DrawableIds.drawer_right_shadow);

		((RelativeLayout) getView().findViewById(ViewIds.parent_layout))
				.addView(shadow);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views with id iv_icon_right are only logged; any other click is treated as a
		// tab button.
		if (v.getId() == ViewIds.iv_icon_right) {
			Log.i("", "");
		} else {
			Button selectedButton = (Button) getView().findViewWithTag(
					v.getTag());
			Button oldTab = (Button) getView().findViewWithTag(selectedTab);
			// Tapping the tab that is already selected changes nothing.
			if (oldTab != selectedButton) {
				oldTab.setSelected(false);
				selectedButton.setSelected(true);

				ListView oldList = (ListView) getView().findViewWithTag(
						"ListView" + selectedTab);
				if (oldList != null)
					oldList.setVisibility(View.GONE);

				// selectedTab changes between hiding the old list and showing the new one, since
				// both lookups build their tag from it.
				selectedTab = (Integer) v.getTag();

				ListView newList = (ListView) getView().findViewWithTag(
						"ListView" + selectedTab);
				if (newList != null)
					newList.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setupLists(Vector<MenuHeader> headers) {

		WindowManager wm = (WindowManager) MenuConfig.getInstance()
				.getActivity().getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();

		if (MenuConfig.getInstance().getActivity().getResources()
				.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			width = (int) (width * .9);
		else
			width = (int) (width * .5);

		// Each list is 60% of the screen height; for example, 1920 px gives 1152.
		int height = (int) ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
		height = (int) (height * .60);

		RelativeLayout layout = (RelativeLayout) getView().findViewById(
				ViewIds.parent_layout);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.MATCH_PARENT);

		layout.setLayoutParams(lp);

		// Builds one list per tab, each placed below the tab bar and hidden; onClick toggles which
		// one is visible.
		for (int i = 0; i < headers.size() - 1; i++) {

			DragDropListView listView = new DragDropListView(getActivity(), null);

			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					width, height);
			relParams.addRule(RelativeLayout.BELOW, ViewIds.tab_layout);

			listView.setLayoutParams(relParams);

			listView.setDivider(getActivity().getResources().getDrawable(
					MenuConfig.getInstance().getDividerResId()));
			listView.setDividerHeight(1);

			listView.setVisibility(View.GONE);

			listView.setTag("ListView" + i);

			layout.addView(listView);

			Vector<CategoryItem> category = headers.get(i).getChildren();

			TabListAdapter adapter;

			listView.setOnItemClickListener(this);

			listView.setCacheColorHint(Color.TRANSPARENT);

			// Only tab 0 supports drag reordering and a persisted order.
			if (i == 0) {

				// The copy must be taken before sortCategories, which clears and refills this same
				// Vector in place.
				originalCategories = new Vector<CategoryItem>();
				for (CategoryItem item : category) {
					originalCategories.add(item);
				}

				listView.setDropListener(dropListener);

				category = sortCategories(category);
			}

			adapter = new TabListAdapter(activity, category,
					ViewIds.iv_icon_right);

			listView.setAdapter(adapter);
		}

		// Shows the list for the tab that setupTabs selected.
		ListView oldList = (ListView) getView().findViewWithTag(
				"ListView" + selectedTab);
		if (oldList != null)
			oldList.setVisibility(View.VISIBLE);

	}

	/**
	 * Moves the dragged item from its old position to the drop position in the visible tab's
	 * adapter, then saves the new title order; a drop onto the same position changes nothing.
	 */
	private DropListener dropListener = new DropListener() {

		@Override
		public void onDrop(int from, int to) {
			if (from != to) {
				TabListAdapter adapter = (TabListAdapter) ((DragDropListView) getView()
						.findViewWithTag("ListView" + selectedTab))
						.getAdapter();

				// The item is fetched before removal, because removing it shifts the positions
				// after it.
				CategoryItem item = (CategoryItem) adapter.getItem(from);
				adapter.removeItem(item);
				adapter.insertItem(item, to);

				saveCategoryOrder();
			}
		}
	};

	/**
	 * Looks up the tapped item in the visible list and returns its index in originalCategories, or
	 * the given index if it is not there. Example: original [A,B,C] shown as [C,A,B]; position 0
	 * is C, so 2 is returned.
	 */
	private int toOriginalIndex(int index) {
		TabListAdapter adapter = (TabListAdapter) ((ListView) getView()
				.findViewWithTag("ListView" + selectedTab)).getAdapter();

		Vector<CategoryItem> items = adapter.getItems();
		CategoryItem item = items.get(index);
		int originalIndex = originalCategories.indexOf(item);
		if (originalIndex != -1)
			return originalIndex;
		else
			return index;
	}

	/**
	 * Returns the first category whose title equals name, or null if none does.
	 */
	private CategoryItem findCategory(String name,
			Vector<CategoryItem> categories) {
		CategoryItem result = null;

		for (CategoryItem item : categories)
			if (item.getTitle().equals(name)) {
				result = item;
				break;
			}

		return result;
	}

	/**
	 * Reorders categories in place by the title list stored under "Category List", then saves the
	 * result. Stored titles that still exist keep their stored order, titles that were not stored
	 * are appended in their current order, and stored titles that no longer exist are dropped.
	 * Example: stored [B,A,X] and current [A,B,C] give [B,A,C]. With no stored list, the order is
	 * unchanged but still saved.
	 */
	private Vector<CategoryItem> sortCategories(Vector<CategoryItem> categories) {

		StringListStore store = new StringListStore(getActivity());
		Vector<String> storedCategories = store.loadList("Category List");

		Vector<String> newCategories = new Vector<String>();
		for (CategoryItem item : categories) {
			newCategories.add(item.getTitle());
		}

		Vector<CategoryItem> updatedCategories = new Vector<CategoryItem>();
		Vector<CategoryItem> modifiedCategories = new Vector<CategoryItem>();

		if (storedCategories != null && storedCategories.size() > 0) {
			if (newCategories != storedCategories) {
				// Rebuild the vector in the stored order
				for (String categoryName : storedCategories) {
					CategoryItem category = findCategory(categoryName,
							categories);
					if (category != null)
						if (newCategories.contains(categoryName))
							updatedCategories.add(category);
				}

				for (String itemName : newCategories) {
					CategoryItem item = findCategory(itemName, categories);
					if (!storedCategories.contains(itemName))
						// New Item at the end of list
						modifiedCategories.add(item);

				}

				// Refills the caller's Vector, which is the header's own children list, so the new
				// order is visible through MenuHeader.getChildren.
				categories.clear();
				categories.addAll(updatedCategories);
				categories.addAll(modifiedCategories);

			}
		}

		Vector<String> updatedNames = new Vector<String>();
		for (CategoryItem item : categories) {
			updatedNames.add(item.getTitle());
		}

		// Saving even when nothing moved keeps the stored list in step with titles that were added
		// or dropped.
		store.saveList("Category List", updatedNames);
		return categories;
	}

	/**
	 * Saves the titles of the visible tab's list in display order; the drop listener calls it
	 * after each move.
	 */
	final void saveCategoryOrder() {
		TabListAdapter adapter = (TabListAdapter) ((DragDropListView) getView()
				.findViewWithTag("ListView" + selectedTab)).getAdapter();
		StringListStore store = new StringListStore(getActivity());

		Vector<CategoryItem> items = adapter.getItems();
		Vector<String> result = new Vector<String>();

		for (CategoryItem item : items) {
			result.add(item.getTitle());
		}

		store.saveList("Category List", result);
	}
}
