/*
 * Callback receiving the new position after a page change.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface PageChangeListener {

    void onPageChanged(int position);
}
