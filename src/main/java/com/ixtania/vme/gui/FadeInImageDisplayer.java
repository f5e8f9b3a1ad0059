/*
 * Shows bitmaps from Universal Image Loader in ImageViews. The first time a bitmap's hash is seen,
 * it cross-fades from the current drawable with a TransitionDrawable; after that it sets the
 * bitmap directly. Seen hashes are kept in a static synchronized list shared by all instances.
 */
package com.ixtania.vme.gui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

	private int fadeDuration;

	/**
	 * Stores Bitmap.hashCode values, so bitmaps are recognized by hash rather than by content;
	 * this method only adds to the list.
	 */
	static final List<Integer> loadedHashes = Collections.synchronizedList(new LinkedList<Integer>());

	public FadeInImageDisplayer(int fadeDuration) {
		this.fadeDuration = fadeDuration;
	}

	// shows the loaded bitmap in the wrapped ImageView, fading it in the first time
	@Override
	public void display(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
		if (imageAware != null) {
			// The wrapped view must be an ImageView; a null wrapped view ends the call without
			// drawing.
			ImageView imageView = (ImageView) imageAware.getWrappedView();
			if (imageView != null) {
				Drawable currentDrawable = imageView.getDrawable();
				BitmapDrawable bDrawable = new BitmapDrawable(GlobalApplicationData.appContext.getResources(),loadedBitmap);

				// A hash already seen is set at once. A new hash over a drawable that is not a
				// TransitionDrawable fades for fadeDuration ms and records the hash. A new hash
				// during a running transition, or on an empty view, is set directly and not
				// recorded, so a later display of it can still fade.
				boolean firstDisplay = !loadedHashes.contains(loadedBitmap.hashCode());
				if (!firstDisplay) {
					imageView.setImageDrawable(bDrawable);
				} else if (currentDrawable != null) {
					if (currentDrawable instanceof TransitionDrawable == false) {
						loadedHashes.add(loadedBitmap.hashCode());
						Drawable[] d = new Drawable[]{imageView.getDrawable(),bDrawable};
						TransitionDrawable transitionDrawable = new TransitionDrawable(d);
						imageView.setImageDrawable(transitionDrawable);
						transitionDrawable.startTransition(fadeDuration);
					} else {
						imageView.setImageDrawable(bDrawable);
					}
				}else {
					imageView.setImageDrawable(bDrawable);
				}
			}
		}
	}
}
