/*
 * Finds a child view by resource id and returns it cast to a TextView.
 */
package com.belbeza.lucid.mobile.app.utils;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static TextView getTextView(View resultView, int resourceId) {
        // Yields null when no view matches; a non-TextView match throws ClassCastException.
        return (TextView) resultView.findViewById(resourceId);
    }

}
