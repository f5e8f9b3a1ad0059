package com.ixtania.vme.gui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 *  This class for increase the performance and reuse the font.
 */
public class FontCache {

	/**
	 * Declare Objects.
	 */
    private static FontCache instance = null;
    /**
     * Parallel lists: the name at an index belongs to the typeface at the same index, and a name
     * is added only after its typeface loads.
     */
    private ArrayList<String> fontNames = null;
    private ArrayList<Typeface> fontFaces = null;
    private Context context = null;

    /**
     * Constructor for this class
     * @param context the context of the activity.
     */
    private FontCache(Context context) {
        this.context = context;
        this.fontNames = new ArrayList<String>();
        this.fontFaces = new ArrayList<Typeface>();
    }

    /**
     * This method use for get the instance of this class.
     * @param context the context of the activity.
     * @return FontCache instance.
     */
    public static FontCache getInstance(Context context) {
        // The first caller's application context is kept; contexts passed on later calls are ignored.
        if (instance == null)
            instance = new FontCache(context.getApplicationContext());
        return instance;
    }
    
    /**
     * This method use for load the font from the assets.
     * @param fontName the name of the font.
     * @return Typeface the Typeface for the font, or null if it could not be loaded.
     */
    private Typeface loadTypeface(String fontName) {
    	Typeface tp = null;
    	
    	try {
    		// Fonts are read from the assets fonts folder, so "a.ttf" loads "fonts/a.ttf". Any
    		// failure gives null.
    		tp = Typeface.createFromAsset(context.getAssets(), "fonts/"+fontName);
    	} catch (Exception e) { }
    	
    	return tp;
    }
    
    /**
     * This method use for get typeface.
     * @param fontName The fontName
     * @return Typeface the typeface of the font.
     */
    public Typeface getTypeface(String fontName) {
    	Typeface tp = null; 
    	
    	if (fontName != null) {
    		// Names are trimmed before lookup and storage, so " a.ttf" and "a.ttf" share one
    		// entry.
    		fontName = fontName.trim();
	    	int index = this.fontNames.indexOf(fontName);
	
	    	if (index != -1) {
	    		if (index < fontFaces.size())
	    			tp = fontFaces.get(index);
	    		
	    		if (tp == null) {
	        		tp = loadTypeface(fontName);
	        		if (tp != null)
	        			this.fontFaces.add(index, tp);
	        	}
	    	} else {
	    		// A failed load is not stored, so the same name is tried again on every call.
	    		tp = loadTypeface(fontName);
	        	if (tp != null) {
	        		this.fontFaces.add(tp);
	        		this.fontNames.add(fontName);
	        	}
	    	}
    	}

    	// Null for a null name or a font that cannot be loaded.
    	return tp;
    }
}
