/*
 * Callback for a page click, given the page position and its view.
 */
package com.belbeza.lucid.mobile.app.listener;

import android.view.View;

public interface PageClickListener {

    void onPageClicked(int pos, View view);
}
