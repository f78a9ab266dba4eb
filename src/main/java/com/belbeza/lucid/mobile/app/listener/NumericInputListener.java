/*
 * Callback receiving the raw text entered for a numeric feature, keyed by feature id.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface NumericInputListener {

    void onNumericInput(int featureId, String input);
}
