package com.ixtania.vme.gui;

/**
 * Types of media a banner can point to.
 */
public enum MediaType {
	/**
	 * Names must match banner type strings exactly, since banners are looked up by name.
	 */
	Playlist, Audio, Album, Video
}
