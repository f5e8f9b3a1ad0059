/*
 * Shows the songs_list layout as a fragment. When the fragment is destroyed, it hides the
 * ProgressBarDialog held in downloadAdapter. onAttach and onDetach keep and clear parentActivity
 * and log each change. onPause clears the static refreshing flag and drops the refreshThread
 * reference.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.log.LogHub;

public class VMEMyDownloadFragment extends Fragment {
	ListView listView;
	ProgressBarDialog downloadAdapter;
	private Activity parentActivity;
	private static final String TAG = VMEMyDownloadFragment.class
			.getSimpleName();	
	
	/**
	 * Safe to call when no dialog was ever assigned, because of the null check.
	 */
	public void releaseAdapter() {
		// Check for download adapter is not null
		if (downloadAdapter != null) {
			downloadAdapter.hideDialog();
		}
	}

	/**
	 * Static, so one flag is shared by every instance of this class; onPause of any of them sets
	 * it to false.
	 */
	public static boolean refreshing = false;
	Thread refreshThread = null;
	Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// The flag is read only once; a later change does not stop a run that has already
			// begun.
			if (refreshing) {
				try {
					// An interrupted sleep is printed, and the run still goes on to read the list
					// positions.
					Thread.sleep(500);
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}

				int firstVisiblePos = listView.getFirstVisiblePosition();
				int lastVisiblePos = listView.getLastVisiblePosition();

				for (int i = firstVisiblePos; i <= lastVisiblePos; ++i) {
				}
			}
		}
	};

	/* Default methods. */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parentActivity = activity;
		LogHub.logDebug(TAG, "onAttach called on parentActivity = "
				+ parentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.songs_list, container, false);
	}

	@Override
	public void onDestroy() {
		releaseAdapter();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		parentActivity = null;
		LogHub.logDebug(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops later runs of refreshTask from doing anything and drops the thread reference.
		refreshing = false;
		refreshThread = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
