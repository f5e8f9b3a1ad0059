package com.ixtania.vme.gui.utils;

/**
 * Callback for the developer settings dialog.
 */
public interface DevSettingsCallback {

	/**
	 * This method use for perform task on cancel.
	 */
    public void onCancel();

    /**
     * This method use for perform task on confirm.
     */
    public void onConfirm();
}
