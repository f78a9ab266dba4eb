/*
 * Callback with the same signature as WebViewClient.shouldOverrideUrlLoading, for deciding URL
 * loads.
 */
package com.belbeza.lucid.mobile.app.listener;

import android.webkit.WebView;

public interface WebViewUrlListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
