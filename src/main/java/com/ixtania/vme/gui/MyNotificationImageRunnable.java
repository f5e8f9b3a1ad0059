/*
 * Puts a bitmap into one visible row of the playlist detail list on the UI thread.
 * VMEMyPlaylistDetailActivity.setItemImage posts it, and it does nothing when the list, the child
 * view or the row holder is missing.
 */
package com.ixtania.vme.gui;

import android.graphics.Bitmap;
import android.view.View;

class MyNotificationImageRunnable implements Runnable {
	final VMEMyPlaylistDetailActivity activity;
	private final int position;
	private final Bitmap bitmap;

	MyNotificationImageRunnable(VMEMyPlaylistDetailActivity activity, final int pos, final Bitmap bmp) {
		this.activity = activity;
		position = pos;
		bitmap = bmp;
	}
	
	@Override
	public void run() {
		if (activity.playlistListView != null) {
			// position is used directly as a child index of the rows currently laid out, not as an
			// adapter position.
			final View v = activity.playlistListView.getChildAt(position);
			if (v != null) {
				final DoubleTextHolder holderobj = (DoubleTextHolder) v.getTag();
				if (holderobj != null) {
					holderobj.songImage.setImageBitmap(bitmap);
				}
			}
		}
	}
}
