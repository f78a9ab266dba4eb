/*
 * Shows one content path in a WebViewFragment under an action bar whose title and home icon follow
 * the loaded page. The path comes from the "_content_path" extra, and an optional "_title" extra
 * sets the initial title; later non-blank page titles replace it. The home button and system Back
 * first ask the fragment to go back within its own history and close the activity only when it
 * declines. The fragment reports page loads through the WebViewPageListener callbacks, which swap
 * the home icon between a home drawable and a left-arrow drawable.
 */
package com.belbeza.mobile.sanbi.cycad_id.intro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.ui.WebViewFragment;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.R;

/*
 * This Activity type is used to display content
 * e.g. html, images, etc., to the user within Android's WebView
 *
 * The WebView is hosted within Lucid Player's WebViewFragment.
 *
 * This type of Activity must be started with an Intent that includes the "_content_path" key.
 *
 */

public class IntroContentActivity extends AppCompatActivity implements Constants, WebViewPageListener {

	private String mContentPath;
    private String mTitle;

    private final String LOG_TAG = IntroContentActivity.class.getSimpleName();

    private final boolean mBackNavigationEnabled = true;

    /*
     * Overridden Activity methods START
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_content);

        mContentPath = getIntent().getStringExtra("_content_path");

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing fragment, so adding it again would stack a duplicate.
        if(savedInstanceState == null) {

            WebViewFragment fragment = WebViewFragment.newInstance(mContentPath);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar supportActionBar = getSupportActionBar();

        // activate back and home button functions...
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);

        mTitle = getIntent().getStringExtra("_title");
        // IntroHomeActivity passes an empty title for asset links, which leaves the default title
        // in place until the page supplies one.
        if(StringUtils.isNotBlank(mTitle)) {
            supportActionBar.setTitle(mTitle);
        }

        supportActionBar.setHomeAsUpIndicator(R.drawable.menu_home);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        if(StringUtils.isNotBlank(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    /*
     * Overridden Activity methods END
     */

    /*
     * Controls and state START
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int itemId = item.getItemId();

        L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

        switch(itemId) {

            case android.R.id.home:
                // The Up button behaves like Back: it goes back in the web history if possible,
                // otherwise it closes the screen.
                if(!doBackNavigation()) {
                    finish();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

	@Override
    public void onBackPressed() {

        if(!doBackNavigation()) {
            super.onBackPressed();
        }
    }

    /*
     * Controls and state END
     */


    /*
     * WebViewPageListener METHODS START
     */

    @Override
    public void onPageFinished(WebView view, String url) {

        L.d(LOG_TAG, "onPageFinished, url: " + url);

        // The page's own title replaces the bar title through the setTitle override, which ignores
        // blank titles.
        setTitle(view.getTitle());

        // The arrow icon signals that Up will step back in page history rather than leave the
        // screen.
        if(view.canGoBack()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_left);
        }
        else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_home);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        L.d(LOG_TAG, "onPageStarted, url: " + url);
    }

    /*
     * WebViewPageListener METHODS END
     */

    private boolean doBackNavigation() {

        boolean result = false;

        // The fragment decides whether it consumed the press. Any other fragment type, or no
        // fragment, returns false, so the caller closes or defers to the default Back.
        if(mBackNavigationEnabled) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if(fragment instanceof BackButtonPressedListener) {

                result = ((BackButtonPressedListener) fragment).onBackButtonPressed();
            }
        }
        return result;
    }
}
