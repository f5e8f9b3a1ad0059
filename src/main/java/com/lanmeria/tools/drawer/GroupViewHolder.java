/*
 * Looks up a header row's left icon, title, right icon and check icon once, in its constructor, so
 * ExpandableMenuAdapter can rebind recycled header rows without repeated findViewById calls.
 */
package com.lanmeria.tools.drawer;

import android.view.View;
import android.widget.ImageView;

class GroupViewHolder {

	final ImageView leftIcon;

	final CustomTextView title;

	final ImageView rightIcon;

	final ImageView checkIcon;

	final ExpandableMenuAdapter owner;

	GroupViewHolder(ExpandableMenuAdapter owner, View view) {
		this.owner = owner;

		leftIcon = (ImageView) view.findViewById(ViewIds.iv_icon_left);
		title = (CustomTextView) view.findViewById(ViewIds.tv_option_title);
		rightIcon = (ImageView) view.findViewById(ViewIds.iv_icon_right);
		checkIcon = (ImageView) view.findViewById(ViewIds.cb_icon_right);
	}
}
