package com.ixtania.vme.gui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtania.vme.R;

/**
 * This class custom for set custom font in TextView.
 */
public class CustomTextView extends TextView {

    /**
     * This constructor skips initAttributes, so no custom font is set; call applyFont to set one.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    /**
     * Initializes the attribute.
     * @param context the current context.
     * @param attrs the attribute set.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Only index 1 of R.styleable.CustomTextView is read, as the font file name; the button
        // reads index 0 instead.
        TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        applyFont(context, customAttrs.getString(1));
        // The TypedArray must not be read after recycle, so the name is used before this.
        customAttrs.recycle();
    }

    /**
     * Gets the font from the assets if found, sets it as this widget's typeface.
     * Returns true if the assignment is successful, false otherwise.
     * @param context the current context.
     * @param fontName the font name.
     * @return the flag true if set else not.
     */
    public boolean applyFont(Context context, String fontName) {
        // When the name is null or the font cannot be loaded, the current typeface is kept and
        // false is returned.
        boolean result = false;

        FontCache fcache = FontCache.getInstance(context);
        final Typeface font = fcache.getTypeface(fontName);

        if (font != null) {
            this.setTypeface(font);
            result = true;
        }
        return result;
    }
}
