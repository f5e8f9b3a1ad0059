/*
 * A download keyed by its cache file path, plus the entries waiting for it. Because equals
 * compares paths only, ThumbnailLoader's list operations treat any two jobs for the same file as
 * one.
 */
package com.ixtania.vme.download;

import java.util.Vector;

class ThumbnailJob {
	public Vector<ThumbnailEntry> entries;
	public String path;
	final ThumbnailLoader owner;

	ThumbnailJob(final ThumbnailLoader owner) {
		this.owner = owner;
		this.entries = new Vector<ThumbnailEntry>(2);
	}

	@Override
	public boolean equals(final Object obj) {
		return ((obj instanceof ThumbnailJob) && ((ThumbnailJob) obj).path.equals(this.path));
	}
}
