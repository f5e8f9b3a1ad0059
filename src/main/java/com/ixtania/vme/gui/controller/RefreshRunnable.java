/*
 * Rebuilds the grid on the UI thread once a page of videos arrives: it hides the empty view,
 * refreshes, notifies and restores the selection, printing and dropping any exception.
 */
package com.ixtania.vme.gui.controller;

class RefreshRunnable implements Runnable {
	final VideoGridAdapter adapter;
	
	RefreshRunnable(VideoGridAdapter videoGridAdapter) {
        adapter = videoGridAdapter;
    }

	@Override
	public void run() {
		try {
			adapter.fragment.updateEmptyView(false);
			adapter.fragment.refreshGrid();
			adapter.notifyDataSetChanged();
			adapter.fragment.restoreSelection();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
}
