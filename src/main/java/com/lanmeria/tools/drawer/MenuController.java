package com.lanmeria.tools.drawer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Runs MenuActivity's slide-out menu: the menu fragment goes into slideout_placeholder, under a
 * picture of the screen the menu was opened from (when one is set), which slides right to show
 * the menu and back to close it.
 */
public class MenuController {

	private static final int DURATION = 300;

	private final Activity activity;
	private Bitmap bitmap;
	private ImageView cover;

	public MenuController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the menu screen up: the placeholder for the menu fragment, with the picture over it.
	 */
	public void prepare() {
		FrameLayout root = new FrameLayout(activity);
		FrameLayout placeholder = new FrameLayout(activity);
		placeholder.setId(ViewIds.slideout_placeholder);
		root.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		cover = new ImageView(activity);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		if (bitmap != null) {
			cover.setImageBitmap(bitmap);
		}
		root.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
	}

	/**
	 * Slides the picture right, leaving a fifth of it in view, so the menu shows.
	 */
	public void finishSetup() {
		DrawerHelper.animating = true;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		cover.animate().translationX(width * 0.8f).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				DrawerHelper.animating = false;
				DrawerHelper.open = true;
			}
		});
	}

	/**
	 * Slides the picture back over the menu and finishes the menu activity.
	 */
	public void close() {
		DrawerHelper.animating = true;
		cover.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				DrawerHelper.animating = false;
				DrawerHelper.open = false;
				activity.finish();
			}
		});
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
