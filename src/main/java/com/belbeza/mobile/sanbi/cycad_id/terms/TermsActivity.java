/*
 * Shows terms from the app assets in a WebView and records acceptance in the stored Register
 * model. A model must already be in storage, or onCreate throws. The accept checkbox starts
 * disabled. It is enabled once the loaded page reports a nonzero content height, which
 * pageFinished polls for, or on any scroll event. Checking the box enables Next. Next saves
 * termsAccepted and starts StartActivity.
 */
package com.belbeza.mobile.sanbi.cycad_id.terms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.ui.ObservableWebView;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.AppConstants;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.StartActivity;
import com.belbeza.mobile.sanbi.cycad_id.helpers.IntentHelper;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;

import timber.log.Timber;

public class TermsActivity extends LucidActivity
        implements AppConstants {
    /**
     * Loaded in onCreate and written back with the terms flag set when Next is pressed.
     */
    private Register mModel;

    /**
     * Holds the latest scale the WebViewClient reported. It starts at the screen density.
     */
    private float mWebViewScale;
    private ObservableWebView mWebView;
    private CheckBox mAcceptCheckBox;
    private Button mNextButton;

    private String mTitle;
    private String mContentPath;
    private final boolean mCheckScrollPosition = false;

    private final String assetPrefix = "file:///android_asset/";

    /**
     * Created with the activity on the main thread, so the delayed checks in pageFinished run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mModel = RegisterUtils.readFromStorage(this);
        if (mModel == null) {
            Timber.w("null model?!");
            // The activity cannot start until a Register has been written by
            // RegisterUtils.writeToStorage.
            throw new IllegalStateException("model not found in localStorage...");
        }

        setContentView(R.layout.terms);

        mWebView = (ObservableWebView) findViewById(R.id.web_view);
        mAcceptCheckBox = (CheckBox) findViewById(R.id.accept_check_box);
        mNextButton = (Button) findViewById(R.id.next_button);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);

        if (LucidPlayerConfig.webViewEnableJavascript())
        {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        // Any scroll event calls checkScrollPosition, which enables the checkbox.
        mWebView.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(WebView webView, int left, int top, int oldleft, int oldtop) {
                checkScrollPosition(webView, left, top);
            }
        });

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                super.onScaleChanged(webView, oldScale, newScale);
                // Keeps the scale reported by the WebView current.
                mWebViewScale = newScale;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                pageFinished(webView);
            }
        });
        // Stays disabled until pageFinished or a scroll calls checkScrollPosition.
        mAcceptCheckBox.setEnabled(false);
        mAcceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                // Next follows the checkbox both ways, so unchecking disables it again.
                mNextButton.setEnabled(selected);
            }
        });
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doNextAction(view);
            }
        });

        // A non-empty _content_path extra overrides the default terms path from resources.
        mContentPath = getIntent().getStringExtra("_content_path");
        if (StringUtils.isEmpty(mContentPath)) {
            mContentPath = getResources().getString(R.string.terms_content_path);
        }
        Timber.d("contentPath: " + mContentPath);

        // After recreation, the saved WebView state is restored instead of loading the page again.
        // If there is no saved state and the path is empty, nothing is loaded.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (StringUtils.isNotEmpty(mContentPath)) {
            String contentUrl = assetPrefix.concat(mContentPath);
            mWebView.loadUrl(contentUrl);
        }

        mWebViewScale = getResources().getDisplayMetrics().density;

        ActionBar actionBar = getSupportActionBar();
        // Home is disabled, so the action bar offers no way to leave the terms screen.
        actionBar.setHomeButtonEnabled(false);

        mTitle = getIntent().getStringExtra("_title");
        // The _title extra replaces the action bar title only when it is not blank.
        if (StringUtils.isNotBlank(mTitle)) {
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with restoreState in onCreate.
        mWebView.saveState(outState);
    }

    protected void doNextAction(View view) {
        Timber.d("doNextAction....");

        // The checkbox is checked again here. Without acceptance, the click is only logged.
        if (!mAcceptCheckBox.isChecked()) {
            Timber.w("terms not accepted?!");
        } else {
            // save setting...
            mModel.setTermsAccepted(true);
            // Write errors are swallowed, so the app still moves on even if the flag was not
            // saved.
            RegisterUtils.writeToStorage(this, mModel);

            // start app
            Intent intent = new Intent(this, StartActivity.class);
            IntentHelper.startNewActivity(this, intent);
        }
    }

    /**
     * The WebView can report a height of zero when loading ends. In that case the check is retried
     * every 100 ms, with no limit, until a height appears. Only then is the checkbox enabled.
     */
    protected void pageFinished(final WebView webView) {
        // ignore if content height is zero (wait until loaded)
        if (webView.getContentHeight() == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageFinished(webView);
                }
            }, 100);
            return ;
        }

        // check scroll position
        checkScrollPosition(webView, -1, -1);
    }

    /**
     * l and t are only logged. pageFinished passes -1 for both, and the checkbox is enabled
     * whatever the position.
     */
    protected void checkScrollPosition(WebView webView, int l, int t) {
        Timber.d("checkScrollPosition, l: " + l + ", t: " + t);

        mAcceptCheckBox.setEnabled(true);
    }
}
