package com.ixtania.vme.gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixtania.vme.R;

/**
 * Sets the song image of one row on the UI thread, once the bitmap has arrived.
 */
class VMESearchSongsFragment$3 implements Runnable {
	final VMESearchSongsFragment fragment;
	private final int position;
	private final Bitmap imageBitmap;

	VMESearchSongsFragment$3(VMESearchSongsFragment fragment,
			int position, Bitmap imageBitmap) {
		this.fragment = fragment;
		this.position = position;
		this.imageBitmap = imageBitmap;
	}

	@Override
	public void run() {
		// listView is null until createListView has bound it.
		if (this.fragment.listView == null)
			return;
		int firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
		int lastVisiblePosition = this.fragment.listView.getLastVisiblePosition();
		// The list may have scrolled since the post. An off-screen row has no child view, so its
		// bitmap is dropped.
		if ((this.position < firstVisiblePosition) || (this.position > lastVisiblePosition))
			return;
		// Child index is relative to the first visible row: position 7 with first visible 5 is
		// child 2.
		View localView = this.fragment.listView.getChildAt(this.position - firstVisiblePosition);
		if (localView != null) {
			ImageView localImageView = (ImageView) localView
					.findViewById(R.id.iv_song_image);
			localImageView.setImageBitmap(this.imageBitmap);
		}
	}
}
