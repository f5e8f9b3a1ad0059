/*
 * Switches the playlist screen between its list and its error panel on the UI thread.
 * VMEMyPlaylistFragment.showErrorMessage posts it, and every view is found through the fragment's
 * overridden getView.
 */
package com.ixtania.vme.gui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.R;

class MyPlaylistErrorRunnable implements Runnable {
	final VMEMyPlaylistFragment fragment;
	private final boolean showError;

	MyPlaylistErrorRunnable(VMEMyPlaylistFragment fragment, boolean show) {
		this.fragment = fragment;
		showError = show;
	}
	
	@Override
	public void run() {
		View v = fragment.getView();
		if (v != null) {
			TextView noSongsTextView = (TextView)v.findViewById(R.id.tv_msg_no_songs_found);
			if (fragment.listView != null) {
				// Showing the error hides the list, while clearing it restores the list and also
				// hides the no-songs message.
				if (showError) {
					fragment.listView.setVisibility(View.GONE);
				} else {
					fragment.listView.setVisibility(View.VISIBLE);
					noSongsTextView.setVisibility(View.GONE);
				}
			}

			RelativeLayout errorLayout = (RelativeLayout)v.findViewById(R.id.rl_layout_my_playlist_error_msg);

			if(errorLayout!=null){
				if (showError) {
					// The no-songs text is hidden as well, so the error panel is the only message
					// left on screen.
					noSongsTextView.setVisibility(View.GONE);
					if (errorLayout != null) {
						errorLayout.setVisibility(View.VISIBLE);
					}
				} else {
					errorLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
