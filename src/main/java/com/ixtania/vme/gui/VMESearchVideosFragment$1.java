package com.ixtania.vme.gui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixtania.vme.R;

/**
 * Sets the thumbnail of one visible grid cell on the UI thread.
 */
class VMESearchVideosFragment$1 implements Runnable {
	final VMESearchVideosFragment fragment;
	private final int position;
	private final Bitmap imageBitmap;

	VMESearchVideosFragment$1(VMESearchVideosFragment fragment,
			int position, Bitmap imageBitmap) {
		this.fragment = fragment;
		this.position = position;
		this.imageBitmap = imageBitmap;
	}

	@Override
	public void run() {
		// gridView is null until setupGrid binds it and again after onDestroy clears it.
		if (this.fragment.gridView == null)
			return;
		int firstVisiblePosition = this.fragment.gridView.getFirstVisiblePosition();
		int lastVisiblePosition = this.fragment.gridView.getLastVisiblePosition();
		// The grid may have scrolled since the post. Cells off screen have no child view, so their
		// bitmap is dropped.
		if ((this.position < firstVisiblePosition) || (this.position > lastVisiblePosition))
			return;
		// Child index is relative to the first visible cell: position 9 with first visible 6 is
		// child 3.
		View localView = this.fragment.gridView.getChildAt(this.position - firstVisiblePosition);
		ImageView localImageView = localView != null ? (ImageView) localView
				.findViewById(R.id.iv_video_image) : null;
		if ((localView != null) && (localImageView != null)) {
			BitmapDrawable localBitmapDrawable = new BitmapDrawable(
					this.imageBitmap);
			if (localBitmapDrawable != null)
				localImageView.setImageDrawable(localBitmapDrawable);
		}
	}
}
