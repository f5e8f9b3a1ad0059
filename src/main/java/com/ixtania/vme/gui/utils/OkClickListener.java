package com.ixtania.vme.gui.utils;

import android.content.DialogInterface;

/**
 * This class use for set ok click listener.
 */
class OkClickListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * Declare objects.
	 */
    private final DevSettingsCallback callback;

    /**
     * This method use for create perform task.
     * @param cb The cb object.
     */
    OkClickListener(DevSettingsCallback cb) {
        this.callback = cb;
    }

    /**
     * This method invoked when user click ok button.
     * @param dialog The dialog object.
     * @param which which item is selected
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The shared builder is cleared before the callback runs, so a callback that opens the
        // dialog again builds a new one with a new callback.
        dialog.dismiss();
        DevSettingsHelper.dialogBuilder = null;
        callback.onConfirm();
    }

}
