/*
 * Shows app content from the assets folder in a WebView and keeps that WebView's history across
 * back presses and saved state. newInstance stores the content path in the arguments, onCreate
 * reads it into mContentPath, and onActivityCreated sets up the WebView and loads it. So onCreate
 * must run before onActivityCreated, and mWebView stays null until then. IntWebViewClient answers
 * asset requests from the expansion file when the file holds them. It lets the host activity claim
 * link clicks first, sends non-asset links to the system viewer, and passes page start and finish
 * to the activity.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.ui.webview.ImageGalleryInterface;
import com.belbeza.lucid.mobile.app.ui.webview.ImageViewerInterface;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class WebViewFragment extends Fragment
        implements
        Constants,
        BackButtonPressedListener {
    private static final String LOG_TAG = WebViewFragment.class.getSimpleName();
    private WebView mWebView;
    private String mContentPath;

    public static WebViewFragment newInstance(String contentPath) {
        Bundle args = new Bundle();
        args.putString("_content_path", contentPath);
        WebViewFragment f = new WebViewFragment();
        f.setArguments(args);
        return f;
    }

    public WebViewFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so mContentPath stays null
        // and no page is loaded.
        if (getArguments() != null) {
            mContentPath = getArguments().getString("_content_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the view inflated by onCreateView and stops with an exception if the layout has no
        // web_view id, since every later step needs the WebView.
        mWebView = (WebView)getView().findViewById(R.id.web_view);
        if (mWebView == null) {
            L.e(LOG_TAG, "fatal, webview not found in layout");
            throw new IllegalStateException();
        }

        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        // Turns on pinch zoom while hiding the on-screen zoom buttons.
        if (LucidPlayerConfig.webViewEnableZoom()) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        // The client is set before any loadUrl, so even the first request goes through
        // interception and link handling.
        mWebView.setWebViewClient(new IntWebViewClient());
        // Page scripts reach these objects as window.gallery and window.viewer, which only works
        // when JavaScript was enabled above.
        mWebView.addJavascriptInterface(new ImageGalleryInterface(getActivity()), "gallery");
        mWebView.addJavascriptInterface(new ImageViewerInterface(getActivity()), "viewer");
        // The hardware layer needs both the config flag and KitKat or newer.
        if (LucidPlayerConfig.webViewEnableHwAccel() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Restored history wins over the initial load, so recreating the fragment keeps the
        // current page rather than going back to the start. A null or empty path with no saved
        // state leaves the WebView blank.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (StringUtils.isNotEmpty(mContentPath)) {
            String contentUrl = "file:///android_asset/" + mContentPath;
            mWebView.loadUrl(contentUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public boolean onBackButtonPressed() {
        boolean backPressed = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            backPressed = true;
        }
        return backPressed;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Any URL that AssetsUtils does not see as an asset URL counts as external, whatever its
     * scheme.
     */
    private boolean isExternalUrl(String url) {
        return !AssetsUtils.isAssetUrl(url);
    }

    public class IntWebViewClient extends WebViewClient {
        /**
         * Takes the extension from the URL and looks it up in the platform MIME table. For
         * example, "img/a.png" gives "png" and then "image/png". An unknown or missing extension
         * gives null.
         */
        private String getMimeType(String path) {
            String mimeType = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return mimeType;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            L.d(LOG_TAG, "shouldInterceptRequest, url: " + url);

            if (AssetsUtils.isAssetUrl(url)) {
                String path = AssetsUtils.getAssetPathFromUrl(url);
                L.d(LOG_TAG, "path: " + path);

                if (ExpansionUtils.isAssetInExpansionFile(path)) {
                    try {
                        InputStream is = ExpansionUtils.getExpansionInputStream(path);
                        return new WebResourceResponse(getMimeType(path), null, is);
                    } catch (IOException e) {
                        // fall back to the default handling
                    }
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.d(LOG_TAG, "shouldOverrideUrlLoading, url: " + url);
            // The order matters. If the activity's listener returns true, nothing else runs.
            // Otherwise external URLs go to the system viewer when the config allows it, and all
            // other URLs get the base behaviour.
            boolean overrideUrl = false;
            if (getActivity() instanceof WebViewUrlListener) {
                // Give the browser activity a chance to intercept & override the URL.
                overrideUrl = ((WebViewUrlListener)getActivity()).shouldOverrideUrlLoading(view, url);
            }
            if (!overrideUrl) {
                if (isExternalUrl(url) && LucidPlayerConfig.webViewExternalUrlsSystemViewer()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens it: the link is dropped
                    }
                    // Returns true even if no app could open the link, so the WebView never loads
                    // external URLs itself in this mode.
                    overrideUrl = true;
                } else {
                    overrideUrl = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return overrideUrl;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // getActivity is null while detached, and instanceof is then false, so no event is
            // sent.
            if (getActivity() instanceof WebViewPageListener) {
                ((WebViewPageListener)getActivity()).onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getActivity() instanceof WebViewPageListener) {
                ((WebViewPageListener)getActivity()).onPageStarted(view, url, favicon);
            }
        }
    }
}
