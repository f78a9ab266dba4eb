/*
 * Keeps the typeface in a static field after the first call, so the font asset is read once per
 * process. A null TextView does nothing and loads no font.
 */
package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the player's custom typeface, the font asset fonts/custom.ttf, loaded once.
 */
public class TypeFaceUtils {

    private static final String FONT_PATH = "fonts/custom.ttf";

    private static Typeface typeface;

    public static void applyTypeface(Context context, TextView textView) {
        if (textView != null) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            textView.setTypeface(typeface);
        }
    }
}
