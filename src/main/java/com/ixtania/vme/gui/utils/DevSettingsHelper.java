package com.ixtania.vme.gui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ixtania.vme.R;

import java.lang.ref.WeakReference;

/**
 * This class use for set developing settings.
 */
public class DevSettingsHelper {

	/**
	 * The logTag.
	 */
    static String logTag = "DevSettingsHelper:";

    /**
     * The dialogBuilder object.
     */
    static AlertDialog.Builder dialogBuilder = null;

    /**
     * The context and callback the kept builder was created with.
     */
    private static WeakReference<Context> dialogContext = null;
    private static WeakReference<DevSettingsCallback> dialogCallback = null;

    /**
     * This method use for open developer settings.
     * @param context The context of the activity.
     */
    public static void openDevSettings(Context context) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        context.startActivity(i);
    }

    /**
     * This method use for show dialog for developer setting.
     * @param context the context of the activity.
     * @param callback The callback.
     */
    public static void showDevSettingsDialog(Context context, DevSettingsCallback callback) {
        // A kept builder is reused only when it was created with the same context and callback.
        if (dialogBuilder == null || dialogContext.get() != context || dialogCallback.get() != callback) {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogContext = new WeakReference<Context>(context);
            dialogCallback = new WeakReference<DevSettingsCallback>(callback);

            final String title = context.getResources().getString(R.string.title_dev_setting);
            final String msg = context.getResources().getString(R.string.msg_dev_setting);
            final String ok = context.getResources().getString(R.string.ok);

            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(msg);
            dialogBuilder.setPositiveButton(ok, new OkClickListener(callback));
            dialogBuilder.setOnCancelListener(new CancelClickListener(callback));

            dialogBuilder.show();
        } else {
            // Each show on the builder creates and shows a new dialog from the same settings.
            dialogBuilder.show();
        }
    }

    /**
     * This method use for get developer settings status.
     * @param context The context of the activity.
     * @return true if enable or false otherwise.
     */
    public static boolean isAlwaysFinishActivities(Context context) {
        // Reads 0 when the setting is missing, so only a stored 1 counts as enabled.
        int flag = Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        return flag == 1;
    }

    /**
     * This method use for open settings panel.
     * @param context the context of the activity.
     */
    public static void openSettings(Context context) {
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(i);
    }

}
