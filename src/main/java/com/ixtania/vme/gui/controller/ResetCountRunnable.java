/*
 * On the UI thread, zeroes the adapter's loadedCount and tells the grid its data changed.
 */
package com.ixtania.vme.gui.controller;

class ResetCountRunnable implements Runnable {
	final VideoGridAdapter adapter;
	ResetCountRunnable(VideoGridAdapter videoGridAdapter) {
		adapter = videoGridAdapter;
	}
	
	@Override
	public void run() {
		adapter.loadedCount = 0;
		adapter.notifyDataSetChanged();
	}
	
}
