package com.ixtania.vme.gui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

/**
 * This class use for show custom progressbar.
 */
public class ProgressBarDialog extends ProgressDialog {
	
	/**
	 * This method use for create.
	 * @param context the context of activity.
	 */
    public ProgressBarDialog(Context context) {
        super(context);
    }
    
    /**
     * This method use for show cancelable screen.
     */
    public void showCancelable() {
        // The user can dismiss this one with back or an outside touch.
        setCancelable(true);
        show();
    }
    
    /**
     * This method use for hide dialog.
     */
    public void hideDialog() {
        dismiss();
    }
    
    /**
     * This method use for show non cancelable.
     */
    public void showNonCancelable() {
        // Back and outside touches do not close it; call hideDialog.
        setCancelable(false);
        show();
    }
    
    /**
     * The custom layout replaces the default progress content when the dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_bar);
    }
    
    /**
     * The global enabled flag is set each time the dialog starts; nothing in this class sets it
     * back.
     */
    @Override
    public void onStart() {
        super.onStart();
        GlobalApplicationData.enabled = true;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
