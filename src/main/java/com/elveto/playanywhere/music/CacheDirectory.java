/*
 * Gives the absolute path of the cache directory of the Android context held in
 * GlobalApplicationData.
 */
package com.elveto.playanywhere.music;

import com.elveto.playanywhere.util.GlobalApplicationData;

public class CacheDirectory {

    public static String getCachePath() {
        return GlobalApplicationData.appContext.getCacheDir().getAbsolutePath();
    }
}
