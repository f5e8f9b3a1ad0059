/*
 * Adapts a Vector of MenuLeaf items to a ListView, showing each leaf's title and icon in an
 * inflated simple_list_item row; item ids are positions.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public class SimpleMenuAdapter extends BaseAdapter {

	public SimpleMenuAdapter(Context context, Vector<MenuLeaf> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String text = items.get(position).getTitle();
		int iconResId = items.get(position).getIconResId();

		// Rows are reused when offered, but no holder is stored, so the title and icon views are
		// looked up again on every call.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(LayoutIds.simple_list_item , null);

		}

		CustomTextView itemText = (CustomTextView) convertView
				.findViewById(ViewIds.tv_name);
		itemText.setText(text);

		ImageView imageView = (ImageView) convertView
				.findViewById(ViewIds.iv_icon);
		// The icon is applied as the background, so it is drawn across the ImageView's full
		// bounds.
		imageView.setBackgroundResource(iconResId);

		return convertView;
	}

	private Context context;
	private Vector<MenuLeaf> items;
}
