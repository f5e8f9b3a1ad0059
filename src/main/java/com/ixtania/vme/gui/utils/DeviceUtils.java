package com.ixtania.vme.gui.utils;

import android.os.Build;

/** 
 * This class is used to get the device name.
 *
 */
public class DeviceUtils {

	/**
	 * This method use for change the first character to upper case.
	 * @param s The string.
	 * @return the string with an upper case first character, or empty if null or empty.
	 */
    private static String capitalizeFirst(String s) {
        // Null and empty both give "".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // For example "abc" gives "Abc"; a string already starting in upper case is returned
            // as is.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * This method use for check whether the device manufacturer is XOLO.
     * @return the boolean value.
     */
    public static boolean isXoloDevice() {
    	boolean flag = false;
    	String manufacturer = Build.MANUFACTURER;

    	if(manufacturer!=null) {
    		// Case-insensitive substring match, so "Xolo" or "xolo-q" both count.
    		flag = manufacturer.toUpperCase().indexOf("XOLO")>=0;
    	}
        return flag;
    }
    
    
    /**
     * This method use for check whether the device model is an OMEGA 5.5 or 5.0.
     * @return the boolean value.
     */
    public static boolean isOmegaModel() {
    	boolean flag = false;
    	String model = Build.MODEL;

    	if(model!=null) {
    		model = model.toUpperCase();
    		// Substring match after upper-casing, so a model "Omega 5.5 Plus" also counts.
    		if(model.indexOf("OMEGA 5.5")>=0 || model.indexOf("OMEGA 5.0")>=0) {
    			flag = true;
    		} else {
    			flag = false;
    		}
    	}
        return flag;
    }
    
    

    /**
     * This method use for gain the device name.
     * @return the string device name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. With manufacturer "abc", model "abc 10" gives "Abc
        // 10" and model "Z2" gives "Abc Z2".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }
}
