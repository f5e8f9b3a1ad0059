/*
 * Caches a child row's icon and title views so recycled rows skip repeated lookups; the adapter
 * fills the fields after construction.
 */
package com.lanmeria.tools.drawer;

import android.widget.ImageView;

class ChildViewHolder {

	ImageView leftIcon;

	CustomTextView title;

	ImageView rightIcon;

	ImageView checkIcon;

	final ExpandableMenuAdapter owner;

	ChildViewHolder(ExpandableMenuAdapter owner) {
		this.owner = owner;
	}

}
