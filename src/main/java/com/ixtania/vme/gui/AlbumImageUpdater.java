/*
 * Applies a bitmap to the album image of one row in the compilation's list, and is posted to the
 * UI thread by setAlbumImage. Nothing happens while the list view is unset or while the row is off
 * screen.
 */
package com.ixtania.vme.gui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixtania.vme.R;

class AlbumImageUpdater implements Runnable {
    private final Bitmap	bitmap;
    private final int 		position;
    final VMEPlaylistCompilation compilation;

AlbumImageUpdater(VMEPlaylistCompilation	c, int index, Bitmap bitmap) {
	this.compilation = c;
    this.position = index;
    this.bitmap = bitmap;
}

@Override
public void run() {
	if (this.compilation.listView != null) {
		int		v = this.compilation.listView.getFirstVisiblePosition();
		int		l = this.compilation.listView.getLastVisiblePosition();

		// Only rows currently on screen have a child view to update
		if ((position >= v) && (position <= l))	{
			// Children are indexed from the first visible row: with rows 10 to 15 shown, position
			// 12 is child 2.
			View			albumView = this.compilation.listView.getChildAt(position - v);
			ImageView		i = (ImageView)albumView.findViewById(R.id.playlist_album_img);
			i.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}
}
}
