/*
 * Static helpers that read display, locale, build and package facts afresh on each call. All
 * except getRegion, getSdkVersion and isHoneycomb go through
 * GlobalApplicationData.getAppContext(), so the application context must be set before they are
 * used.
 */
package com.ixtania.vme;

import java.util.Locale;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elveto.playanywhere.util.GlobalApplicationData;

/**
 * Facts about this device and build, read from the application context.
 */
public class DeviceInfo
{
	private static DisplayMetrics getDisplayMetrics()
	{
		return GlobalApplicationData.getAppContext().getResources().getDisplayMetrics();
	}

	/** One of DisplayMetrics.DENSITY_*. */
	public static int getDensityDpi()
	{
		return getDisplayMetrics().densityDpi;
	}

	/** Screen width in pixels, used as the art and screen width sent to the server. */
	public static int getArtWidth()
	{
		return getDisplayMetrics().widthPixels;
	}

	public static int getArtHeight()
	{
		return getDisplayMetrics().heightPixels;
	}

	public static String getRegion()
	{
		// Country code of the default locale; it is an empty string when the locale has no
		// country.
		return Locale.getDefault().getCountry();
	}

	public static boolean isDebugBuild()
	{
		// A nonzero FLAG_DEBUGGABLE bit in the application's flags marks a debuggable build.
		return (GlobalApplicationData.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** True on API 11 to 13. */
	public static boolean isHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String getAppVersion()
	{
		Context context = GlobalApplicationData.getAppContext();
		// Any exception, such as an unknown package, gives an empty string instead of propagating.
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static boolean isLowMemoryDevice()
	{
		ActivityManager am = (ActivityManager) GlobalApplicationData.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// isLowRamDevice exists from API 19 (KITKAT) on. The SDK check comes first, so older
		// devices return false without calling it, and a null service also gives false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am != null && am.isLowRamDevice();
	}

	public static boolean isTablet()
	{
		// Masks out the screen size bits; both LARGE and XLARGE compare as at least LARGE, so both
		// count as tablets.
		return (GlobalApplicationData.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
