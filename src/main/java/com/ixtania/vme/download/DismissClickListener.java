/*
 * Dialog button handler that closes the dialog whose button was clicked, whatever the button
 * index.
 */
package com.ixtania.vme.download;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DownloadController controller;

    DismissClickListener(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
