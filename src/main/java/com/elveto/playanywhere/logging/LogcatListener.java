package com.elveto.playanywhere.logging;

import android.util.Log;

/**
 * Writes log messages to the Android logcat
 * manages a single TAG string.
 *
 */
public class LogcatListener implements LogListener {
    // tag messages are logged under
    private String tag = "CM";

    @Override
    public void write(final int level, final String msg) {
        switch (level) {
            case 3: // debug
                Log.d(tag, msg);
                break;
            case 4: // info
                Log.i(tag, msg);
                break;
            case 6: // error
                Log.e(tag, msg);
                break;
            default:
                Log.i(tag, msg);
        }
    }
}
