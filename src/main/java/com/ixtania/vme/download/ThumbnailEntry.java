/*
 * One requester's x, y and slot, with slot starting at -1, echoed in each load event.
 */
package com.ixtania.vme.download;

class ThumbnailEntry {
	final ThumbnailLoader owner;
	int x;
	int y;
	int slot;

	ThumbnailEntry(final ThumbnailLoader owner) {
		this.owner = owner;
		this.slot = -1;
	}

}
