/*
 * Looks up a string resource through the given context's resources.
 */
package com.belbeza.lucid.mobile.app.helpers;

import android.content.Context;

public class ResourceHelper {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
