/*
 * Callback receiving the position of an image that was selected.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface ImageSelectionListener {

    void onImageSelected(int pos);
}
