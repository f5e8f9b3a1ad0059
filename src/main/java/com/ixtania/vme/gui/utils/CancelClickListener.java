package com.ixtania.vme.gui.utils;

import android.content.DialogInterface;

/**
 * This class use for set cancel click listener.
 */
class CancelClickListener implements android.content.DialogInterface.OnCancelListener {

	/**
	 * Declare objects.
	 */
    private final DevSettingsCallback callback;

    /**
     * Constructor use for create perform task.
     * @param cb The cb object.
     */
    CancelClickListener(DevSettingsCallback cb) {
        this.callback = cb;
    }

    /**
     * This method use for invoked when user cancels the dialog.
     * @param dialog The dialog object.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Same order as the OK path: clear the shared builder first, then notify, so the next call
        // builds a fresh dialog.
        dialog.dismiss();
        DevSettingsHelper.dialogBuilder = null;
        callback.onCancel();
    }
}
