/*
 * Runnable that, when run, shows a long toast for the string resource id captured at construction.
 */
package com.ixtania.vme.download;

import com.ixtania.vme.gui.utils.ToastHelper;

class ToastRunnable implements Runnable {
    final DownloadController controller;
    private final int resId;

    ToastRunnable(DownloadController controller, int i) {
        this.controller = controller;
        resId = i;
    }

    @Override
    public void run() {
        ToastHelper.showLongToastResource(resId);
    }
}
