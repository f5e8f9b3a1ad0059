/*
 * Runs the adapter view's layoutChildren from a posted Runnable, reposting itself on its own
 * Handler while dataChanged is still set.
 */
package com.jess.ui;

import android.os.Handler;

class AdapterLayoutRunnable extends Handler implements Runnable {
	final TwoWayAdapterView adapterView;

	AdapterLayoutRunnable(TwoWayAdapterView twoWayAdapterView) {
		super();
		adapterView = twoWayAdapterView;
	}

	@Override
	public void run() {
		if(adapterView.dataChanged)
			post(this);
		else
			adapterView.layoutChildren();
	}
}
