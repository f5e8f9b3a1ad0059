/*
 * Pairs a font name with its Typeface, tied to an owning FontCache.
 */
package com.lanmeria.tools.drawer;

import android.graphics.Typeface;

class FontEntry {
	public String name;
	public Typeface typeface;

	final FontCache owner;

	FontEntry(FontCache owner) {
		this.owner = owner;
	}
}
