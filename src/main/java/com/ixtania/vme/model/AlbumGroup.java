/*
 * Bundles an album list with the start and end indexes of its range; the constructor swaps in the
 * passed list.
 */
package com.ixtania.vme.model;

import java.util.ArrayList;

public class AlbumGroup {

	public ArrayList<Album> albums = new ArrayList<Album>();
	private int startIndex;
	private int endIndex;
	private boolean dirty = false;

	public AlbumGroup(ArrayList<Album> list, int tindex, int bindex) {
		this.albums = list;
		this.startIndex = tindex;
		this.endIndex = bindex;
	}
}
