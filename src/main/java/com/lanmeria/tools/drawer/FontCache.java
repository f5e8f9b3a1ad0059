/*
 * Keeps one process-wide cache of typefaces loaded from the app's "fonts/" asset folder, so each
 * font file is created once and then reused. getInstance lazily builds the single FontCache, and
 * getTypeface serves later requests for the same name from that cache.
 */
package com.lanmeria.tools.drawer;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Vector;

public class FontCache {
    private Typeface typeface = null;
    private Vector<FontEntry> cache;
    private static FontCache instance;

    private FontCache() {
        cache = new Vector<FontEntry>();
    }

    public static synchronized FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    /**
     * Searches entries in the order they were added, comparing names without regard to case. On a
     * miss it loads "fonts/" plus the trimmed name but stores the untrimmed name, so " a.ttf" and
     * "a.ttf" become two separate entries.
     */
    public Typeface getTypeface(Context context, String font) {
        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                FontEntry entry = cache.get(i);
                if (entry.name != null && font != null && entry.name.equalsIgnoreCase(font)) {
                    return entry.typeface;
                }
            }
            FontEntry entry = new FontEntry(this);
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.trim());
            entry.typeface = typeface;
            entry.name = font;
            cache.add(entry);
            return typeface;
        }
        return null;
    }
}
