/*
 * Shows long toasts through AppToast, either with text looked up from a string resource on the
 * global application context or with a given message. Two entry points post the toast to the main
 * looper through a Handler, so they can be called from any thread; the others show it directly on
 * the calling thread.
 */
package com.ixtania.vme.gui.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.gui.AppToast;
import com.ixtania.vme.log.LogHub;

public class ToastHelper
{

    private static String lastText = "";

    public static void showToastResource(int resource)
    {
        AppToast.makeLongToast(GlobalApplicationData.appContext.getString(resource)).show();
    }

    public static void showToastOnMainThread(final String message)
    {
        // Posting to the main looper keeps the toast on the main thread, whichever thread calls
        // this.
        Handler handler = new Handler(GlobalApplicationData.appContext.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AppToast.makeLongToast(message).show();
            }
        });
    }

    public static void showToast(final String message, Activity activity)
    {
        AppToast.makeLongToast(message).show();
    }

    public static void showLongToastResource(int resource)
    {
        AppToast.makeLongToast(GlobalApplicationData.appContext.getString(resource)).show();
    }
    public static void showToastFromAnyThread(final String message)
    {
        Looper mainLooper = GlobalApplicationData.appContext.getMainLooper();

        //if calling thread not main thread, we need to call Looper.prepare()
        try {
            // Looper.prepare throws when the calling thread already has a looper, as the main
            // thread does; that exception is logged, printed in debug builds, and execution
            // carries on.
            Looper.prepare();
        } catch (Exception ex) {
            //already prepared earlier, just continue execution
            LogHub.logInfo("ToastHelper", "showToastNonUiThread() Looper Exception: " + ex);
            if(AppConfig.debug)
                ex.printStackTrace();
        }

        //now call handler.post
        Handler handler = new Handler(mainLooper);
        handler.post(
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A failure while building or showing the toast is logged on the main
                        // thread instead of being thrown there.
                        AppToast.makeLongToast(message).show();
                    }
                    catch (Exception ex)
                    {
                        LogHub.logInfo("ToastHelper", "showToastNonUiThread() Exception: " + ex);
                        if(AppConfig.debug)
                            ex.printStackTrace();
                    }
                }
            });
    }
}
