/*
 * Callbacks with the shape of a WebView's page-started and page-finished notifications, carrying
 * the URL and, on start, the favicon.
 */
package com.belbeza.lucid.mobile.app.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewPageListener {

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);
}
