/*
 * Runnable that, when run, shows the could_not_connect string as a toast through ToastHelper; it
 * is built with a CustomDialogBox owner.
 */
package com.ixtania.vme.gui.dialog;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.ToastHelper;

class ShowConnectErrorRunnable implements Runnable {

	final CustomDialogBox owner;

	ShowConnectErrorRunnable(CustomDialogBox _owner)
	{
		owner = _owner;	
	}
	
	@Override
	public void run() {
		
		ToastHelper.showToastResource(R.string.could_not_connect);	
	}
}
