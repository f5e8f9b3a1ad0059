/*
 * Keeps the user's music quality choice as an int in a private SharedPreferences file and maps it
 * to a bitrate string. It holds the Context only weakly. Callers create an instance, read or
 * write, then call release, as BitrateManager does.
 */
package com.elveto.playanywhere.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class MusicQualityController {
	
	public MusicQualityController(Context context) {
		contextRef = new WeakReference<Context>(context);
		
		qualityDefault = 11;
		quality320 = 12;
		quality128 = 13;
		quality64 = 14;
		
		preferenceKey = "MusicQuality";
	}
	
	/**
	 * Returns the saved value, or 11 when nothing is saved, or -1 when the Context has been
	 * collected.
	 */
	public int getQuality() {
		Context context = contextRef.get();
		
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("MusicQualityController", Context.MODE_PRIVATE);
			int quality = prefs
					.getInt(preferenceKey, qualityDefault);
			
			return quality;
		}
		
		return -1;
	}
	
	public void setQuality(int quality) {
		Context context = contextRef.get();
		
		if (context != null) {
			SharedPreferences prefs = context
					.getSharedPreferences("MusicQualityController", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(preferenceKey, quality);
			// commit writes synchronously before returning.
			editor.commit();
		}
	}
	
	/**
	 * Quality 12 maps to "320", 13 to "128" and 14 to "64". Quality 11, -1 and any other value
	 * give null, which sends BitrateManager to its own rules.
	 */
	public String getQualityBitrate() {
		String bitrate = null;

		switch (this.getQuality()) {
			case 12: bitrate = "320"; break;
			case 13: bitrate = "128"; break;
			case 14: bitrate = "64"; break;
		}
		
		return bitrate;
	}
	
	/**
	 * After this call, getQuality and setQuality throw NullPointerException, because they
	 * dereference contextRef.
	 */
	public void release() {
		contextRef = null;
	}

	public final int qualityDefault;
	public final int quality320;
	public final int quality128;
	public final int quality64;

	private WeakReference<Context> contextRef;
	private final String preferenceKey;
}
