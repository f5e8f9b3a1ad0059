/*
 * Adapts the drawer menu held by MenuConfig to an expandable list. The constructor copies the
 * MenuHeader entries once into groups, and each group's CategoryItem children become its child
 * rows, so headers added to MenuConfig later are not picked up. Group and child views both come
 * from row, which reuses a CustomTextView handed back by the list and differs only in left indent:
 * 60 for groups, 100 for children.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import java.util.Vector;

/**
 * Expandable adapter over the configured drawer menu (MenuConfig): one group per menu header,
 * its category items as children. Every row is a CustomTextView showing the title.
 */
public class PlaylistManager extends BaseExpandableListAdapter {

	private final Context context;
	private final Vector<MenuHeader> groups = new Vector<MenuHeader>();

	public PlaylistManager(Context context) {
		this.context = context;
		// A null entry list leaves the adapter with no groups. Non-header entries are skipped, so
		// group positions count headers only: entries [header A, item, header B] give groups [A,
		// B], with B at position 1.
		Vector<MenuEntry> entries = MenuConfig.getInstance().getEntries();
		if (entries != null) {
			for (MenuEntry entry : entries) {
				if (entry instanceof MenuHeader) {
					groups.add((MenuHeader) entry);
				}
			}
		}
	}

	/**
	 * A convertView that is null or of any other type is not reused, and a new CustomTextView is
	 * made. Layout params, padding and text are set on every call, so a recycled row never keeps
	 * the indent of its earlier use.
	 */
	private View row(String title, View convertView, int leftPadding) {
		CustomTextView view = convertView instanceof CustomTextView ? (CustomTextView) convertView
				: new CustomTextView(context);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setPadding(leftPadding, 20, 20, 20);
		view.setText(title);
		return view;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Vector<CategoryItem> children = groups.get(groupPosition).getChildren();
		// A header whose children are null reports 0, so it expands to no rows.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so child ids repeat between groups: the first child of every
		// group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(groups.get(groupPosition).getTitle(), convertView, 60);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(((CategoryItem) getChild(groupPosition, childPosition)).getTitle(), convertView, 100);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
