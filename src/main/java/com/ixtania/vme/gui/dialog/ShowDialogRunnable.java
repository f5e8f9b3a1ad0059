/*
 * Runnable that, when run, builds a new CustomDialogBox of type 32 for the stored activity and
 * args, makes it cancelable and shows it. Creating it inside run means the dialog is built on
 * whichever thread executes the runnable.
 */
package com.ixtania.vme.gui.dialog;

import android.app.Activity;

class ShowDialogRunnable implements Runnable {

	final CustomDialogBox owner;
		
	private final Activity activity;
	private final Object[] args;

	ShowDialogRunnable(CustomDialogBox _owner, Activity _activity, Object[] _args)
	{
		owner = _owner;
		activity = _activity;
		args = _args;
	}
	
	@Override
	public void run() {
		
		CustomDialogBox dialog = new CustomDialogBox(activity, args, 32, null, null);
        dialog.setCancelable(true);
        dialog.show();
	}
}
