/*
 * Callback receiving the view that was clicked.
 */
package com.belbeza.lucid.mobile.app.listener;

import android.view.View;

public interface ViewClickListener {

    void onViewClicked(View view);
}
