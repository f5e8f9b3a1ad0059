package com.lanmeria.tools.drawer;

/**
 * MenuFragment casts every entry to the subtype that matches the list type, so one vector must not
 * mix subtypes.
 */
public class MenuEntry {

	/*
	 * This is just a generic "root" element to build the entry vector, so it
	 * might contain both MenuLeaf's and MenuHeader's
	 */

}
