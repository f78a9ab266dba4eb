/*
 * Overrides the WebView's scroll callback to pass each change on to one optional listener, after
 * the WebView's own handling.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll changes to a listener, so a screen can react to the reader
 * scrolling through a page (the terms screen unlocks its accept box this way).
 */
public class ObservableWebView extends WebView {

    /**
     * Told of every scroll change. The positions are in pixels, as View.onScrollChanged gives them.
     */
    public interface OnScrollChangeListener {
        void onScrollChanged(WebView webView, int left, int top, int oldLeft, int oldTop);
    }

    /**
     * Null until set; every scroll change checks it before calling.
     */
    private OnScrollChangeListener mOnScrollChangeListener;

    /**
     * The constructors mirror WebView's; the ones taking AttributeSet let a layout inflate this
     * view.
     */
    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; null stops the reports. This overloads, and does not
     * replace, View.setOnScrollChangeListener(View.OnScrollChangeListener).
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // sees the new position.
        super.onScrollChanged(left, top, oldLeft, oldTop);

        if (mOnScrollChangeListener != null) {
            // The view passes itself, so one listener can tell several web views apart.
            mOnScrollChangeListener.onScrollChanged(this, left, top, oldLeft, oldTop);
        }
    }
}
