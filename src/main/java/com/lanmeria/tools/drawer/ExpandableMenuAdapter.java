/*
 * Binds a Vector of MenuHeader groups and their CategoryItem children to an ExpandableListView. It
 * inflates header and child rows and caches their views in GroupViewHolder and ChildViewHolder
 * tags. An icon resource id of -1 means no icon, and group and child ids are their positions.
 * Header rows also read expandedFlags, sized to the group count, to choose between a header's
 * default and on-touch right icons.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.Vector;

/**
 * Adapter to handle MenuHeader classes
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

	private Context context;

	private Vector<MenuHeader> groups;
	private ExpandableListView listView;

	private final int headerType = 0;
	private final int itemType = 1;

	/**
	 * groups must be non-null, because its size sets the length of expandedFlags, whose entries
	 * all start at zero.
	 */
	public ExpandableMenuAdapter(Context context,
			ExpandableListView expandableList, Vector<MenuHeader> groups) {

		this.context = context;
		this.groups = groups;
		this.listView = expandableList;

		this.expandedFlags = new int[this.groups.size()];

		initState();
	}

	/**
	 * Throws if either position is out of range; getChildrenCount is the bounds-checked path.
	 */
	public CategoryItem getChildItem(int groupPosition, int childPosititon) {
		return groups.get(groupPosition).getChildren().get(childPosititon);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder childHolder;

		// A null convertView means a fresh row: inflate it and store its holder as the tag so
		// later reuse skips findViewById.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) LayoutInflater
					.from(context);

			convertView = infalInflater.inflate(
					LayoutIds.expandable_list_group_item, null);
			childHolder = new ChildViewHolder(this);
			childHolder.leftIcon = (ImageView) convertView
					.findViewById(ViewIds.iv_icon_left);
			childHolder.title = (CustomTextView) convertView
					.findViewById(ViewIds.tv_option_title);
			childHolder.rightIcon = (ImageView) convertView
					.findViewById(ViewIds.iv_icon_right);
			childHolder.checkIcon = (ImageView) convertView
					.findViewById(ViewIds.cb_icon_right);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		CategoryItem item = getChildItem(groupPosition, childPosition);

		childHolder.title.setText(item.getTitle());

		int leftIconResId = item.getIconResId();

		// -1 hides the left icon with GONE, so the title moves into its space.
		if (leftIconResId == -1) {

			childHolder.leftIcon.setVisibility(View.GONE);
		} else {

			childHolder.leftIcon.setVisibility(View.VISIBLE);
			childHolder.leftIcon.setBackgroundResource(leftIconResId);
		}

		int rightIconResId = item.getRightIconResId();
		// Type 11 shows a checkbox icon on the right
		if (item.getType() == 11) {
			childHolder.rightIcon.setVisibility(View.GONE);
			childHolder.checkIcon.setVisibility(View.VISIBLE);
			childHolder.checkIcon.setBackgroundResource(rightIconResId);
		} else {
			childHolder.rightIcon.setVisibility(View.VISIBLE);
			childHolder.checkIcon.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the right slot's space, so the row keeps the same
			// layout as rows that show an icon.
			if (rightIconResId == -1) {
				childHolder.rightIcon.setVisibility(View.INVISIBLE);
			} else {
				childHolder.rightIcon.setVisibility(View.VISIBLE);
				childHolder.rightIcon.setBackgroundResource(rightIconResId);
			}
		}

		int showNewResId = item.getNewFlag();
		ImageView newIcon = (ImageView) convertView
				.findViewById(ViewIds.iv_option_title_new);

		// Only 1 and 0 change the new-badge; any other value leaves whatever visibility a recycled
		// row last had.
		if (showNewResId == 1) {
			newIcon.setVisibility(View.VISIBLE);
		} else if (showNewResId == 0) {
			newIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int num = 0;

		// Returns 0 instead of throwing when groups is null, the position is past the end, or the
		// header has no children.
		if (groups != null && groups.size() > groupPosition) {
			Vector<CategoryItem> children = groups.get(groupPosition)
					.getChildren();

			num = children == null ? 0 : children.size();
		}

		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) LayoutInflater
					.from(context);

			convertView = infalInflater.inflate(
					LayoutIds.expandable_list_header_item, null);
			groupViewHolder = new GroupViewHolder(this, convertView);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		MenuHeader item = groups.get(groupPosition);

		groupViewHolder.title.setText(item.getTitle());

		int iconResId = item.getIconResId();
		if (iconResId == -1) {
			groupViewHolder.leftIcon.setVisibility(View.GONE);
		} else {
			groupViewHolder.leftIcon.setVisibility(View.VISIBLE);
			groupViewHolder.leftIcon.setBackgroundResource(iconResId);
		}

		int defaultIcon = item.getRightIconResId();
		int onTouchIcon = item.getRightIconType();
		// With both icons -1, hiding the icon is the only step taken, since neither branch below
		// matches.
		if ((defaultIcon == -1) && (onTouchIcon == -1)) {
			groupViewHolder.rightIcon.setVisibility(View.INVISIBLE);
		}

		// A zero flag with a default icon shows the default; otherwise the on-touch icon is shown
		// if one is set. Example: flag 0 with default -1 and on-touch set gives the on-touch icon;
		// flag 0 with both set gives the default.
		if (expandedFlags[groupPosition] == 0 && defaultIcon != -1) {
			groupViewHolder.rightIcon.setVisibility(View.VISIBLE);
			groupViewHolder.rightIcon.setImageResource(defaultIcon);
		} else if (onTouchIcon != -1) {

			groupViewHolder.rightIcon.setVisibility(View.VISIBLE);
			groupViewHolder.rightIcon.setImageResource(onTouchIcon);
		}

		// Expanded headers get the fixed main_menu background and black text; collapsed ones get
		// selectors, so pressed and selected states restyle them.
		if (isExpanded) {
			Drawable bkgdColorDrawable = context.getResources().getDrawable(
					DrawableIds.main_menu);
			int titleColor = context.getResources().getColor(
					android.R.color.black);
			convertView.setBackgroundDrawable(bkgdColorDrawable);
			groupViewHolder.title.setTextColor(titleColor);

		} else {
			convertView.setBackgroundDrawable(context.getResources()
					.getDrawable(DrawableIds.header_listitem_selector));
			ColorStateList textColorSelector = context
					.getResources()
					.getColorStateList(DrawableIds.textcolor_selector);
			groupViewHolder.title.setTextColor(textColorSelector);

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void initState() {
	}

	/**
	 * One int per group, zero-filled at construction; getGroupView reads it to pick the right
	 * icon.
	 */
	private int[] expandedFlags;
}
