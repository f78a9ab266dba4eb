/*
 * Single-method callback invoked on a back-button press, returning a boolean to its caller.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface BackButtonPressedListener {

    boolean onBackButtonPressed();
}
