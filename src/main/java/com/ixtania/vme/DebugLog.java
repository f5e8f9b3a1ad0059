/*
 * Sends info messages to LogHub only while AppConfig.debugLogging is true.
 */
package com.ixtania.vme;

import com.ixtania.vme.log.LogHub;

public class DebugLog
{
    public static void log(String tag, String message)
    {
        if(AppConfig.debugLogging)
        {
            LogHub.logInfo(tag, message);
        }
    }
}
