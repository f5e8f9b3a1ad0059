package com.lanmeria.tools.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView whose typeface is read from the customFontDrawer XML attribute and loaded through
 * FontCache.
 */
public class CustomTextView extends TextView {

    /**
     * A simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either
     *                 be an attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     */
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Inflation without a default style; it applies the same font attribute as the three-argument
     * form.
     */
    public CustomTextView(Context c, AttributeSet attrs) {
        super(c, attrs);
        readAttributes(c, attrs);
    }

    /**
     * The attribute string is null when absent and is passed on unchanged; the TypedArray is
     * recycled after the single read.
     */
    private void readAttributes(Context c, AttributeSet attrs) {
        TypedArray a = c.obtainStyledAttributes(attrs, CustomTextViewStyleable.CustomTextView);
        String customFont = a.getString(CustomTextViewStyleable.CustomTextView_customFontDrawer);
        loadFont(c, customFont);
        a.recycle();
    }

    /**
     * Any exception from the lookup is logged along with the requested value, and the call then
     * returns false without changing the current typeface.
     */
    public boolean loadFont(Context c, String value) {
        Typeface tf;
        try {
            tf = FontCache.getInstance().getTypeface(c, value);
        }
        catch (Exception e) {
            Log.e("TextView", "Could not get typeface: " + e.getMessage() + "\n value of asset string " + value);
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
