/*
 * Intro screen that loads an HTML page from assets into a WebViewFragment and intercepts its link
 * clicks. Asset links open in IntroContentActivity, while "action:" links either show the main
 * key's about page or start the main key. Starting the key runs InitKeyTask when the player key is
 * not yet initialised and RestartKeyTask otherwise. Each task reports through a listener, and on
 * success MainActivity is posted to the main looper. A stored Register model must already exist or
 * creation fails.
 */
package com.belbeza.mobile.sanbi.cycad_id.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tasks.InitKeyTask;
import com.belbeza.lucid.mobile.app.tasks.RestartKeyTask;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.WebViewFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.AppConstants;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;

/*
 * Shows an introductory page to the user with links to
 * the main Lucid Key and its about page.
 */

public class IntroHomeActivity extends LucidActivity implements AppConstants, WebViewUrlListener {

    private static final String LOG_TAG = IntroHomeActivity.class.getSimpleName();

    private Register mModel;

    /*
     * Overridden Activity methods START
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The model is required here; without one onCreate throws, so this screen must only be
        // reached after a Register has been stored.
        mModel = RegisterUtils.readFromStorage(this);
        if(mModel == null) {
            L.w(LOG_TAG, "null model?!");
            throw new IllegalStateException("model not found in localStorage...");
        }

        setContentView(R.layout.intro_home_fixed);

        // The default content path if none is provided
        // is "resources/blank.htm"

        String contentPath = getResources().getString(R.string.intro_home_path);

        // An empty string resource falls back to the bundled blank page, so the fragment always
        // gets a path.
        if(StringUtils.isEmpty(contentPath)) {
            contentPath = "resources/blank.htm";
        }

        L.d(LOG_TAG, "contentPath: " + contentPath);

        if(savedInstanceState == null) {

            WebViewFragment fragment = WebViewFragment.newInstance(contentPath);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }
    }

    /*
     * Overridden Activity methods END
     */

    /*
     * WebViewUrlListener METHODS START
     */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true tells the WebView that this listener handled the URL and the WebView
        // should not load it itself. Only URLs with neither prefix return false.
        boolean result = true;

        /*
         * Handle file requests START
         * file:///android_asset/... used to load pages to WebView
         */

        L.d(LOG_TAG, "shouldOverrideUrlLoading, url: " + url);

        final String fileStartStr = "file:///android_asset/";
        final String actionStartStr = "action:";

        if(url.startsWith(fileStartStr)) {

            // Find file path...

            String contentPath = url.substring(fileStartStr.length());

            if(AssetsUtils.isAssetPathValid(contentPath)) {

                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                // An empty title lets IntroContentActivity take its title from the loaded page.
                intent.putExtra("_title", "");

                startActivity(intent);
            }
            else {

                L.w(LOG_TAG, "invalid contentPath or does not exist: " + contentPath);
            }

        }
        else if(url.startsWith(actionStartStr)) {

            // For example, action:startKey gives "startKey". Action names other than startKey and
            // about are swallowed with nothing done.
            String actionName = url.substring(actionStartStr.length());

            if("startKey".equals(actionName)) {

                int keyId = getResources().getInteger(R.integer.main_key_id);

                startMainWithKey(keyId);
            } else if("about".equals(actionName)) {

                int keyId = getResources().getInteger(R.integer.main_key_id);

                showAboutWithKey(keyId);
            }
        }
        else {

            // Can continue loading url as usual...

            result = false;
        }

        return result;
    }

    /*
     * WebViewUrlListener METHODS END
     */

    private void showAboutWithKey(int keyId) {
        L.i(LOG_TAG, "showAboutWithKey, keyId: " + keyId);

        // A key id with no matching key is logged and nothing opens.
        Key key = LucidPlayer.getInstance().getKeyById(keyId);

        if(key == null) {
            L.w(LOG_TAG, "null key for keyId: " + keyId);
        } else {

            // The about page path comes from the key itself and opens under the localized About
            // title.
            String contentPath = key.getAboutPath();

            L.d(LOG_TAG, "contentPath: " + contentPath);

            Intent intent = new Intent(this, IntroContentActivity.class);
            intent.putExtra("_content_path", contentPath);
            intent.putExtra("_title", getString(R.string.about));

            startActivity(intent);
        }
    }

    /*
     * Starts the main Lucid key with the given id.
     *
     * If the player key has not been initialised yet, the InitKeyTask is run;
     * otherwise the RestartKeyTask is run. When the task completes,
     * MainActivity is started on success.
     */

    private void startMainWithKey(int keyId) {

        L.i(LOG_TAG, "startMainWithKey, keyId: " + keyId);

        Key key = LucidPlayer.getInstance().getKeyById(keyId);

        if(key == null) {
            L.w(LOG_TAG, "null key for keyId: " + keyId);
        }
        else {

            // The task is chosen by whether the player's current key is initialised. If it is not,
            // InitKeyTask runs with the looked-up key; otherwise RestartKeyTask runs with no
            // arguments, so it does not receive the looked-up key.
            if (!LucidPlayer.getInstance().getPlayerKey().isInit()) {

                L.d(LOG_TAG, "key needs init...");

                InitKeyTask task = new InitKeyTask(this);
                task.setTaskListener(new TaskListener() {

                    @Override
                    public void onTaskResult(boolean result) {

                        onInitKey(result);
                    }
                });
                task.execute(key);
            }
            else {

                L.d(LOG_TAG, "key needs restart...");

                RestartKeyTask task = new RestartKeyTask(this);
                task.setTaskListener(new TaskListener() {

                    @Override
                    public void onTaskResult(boolean result) {

                        onRestartKey(result);
                    }
                });
                task.execute();
            }
        }
    }

    /**
     * Only a true result opens MainActivity, with the welcome flag taken from the player config. A
     * failure leaves the intro screen showing with no message.
     */
    private void onInitKey(Boolean result) {

        L.d(LOG_TAG, "result: " + result);

        if(result) {

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
            intent.putExtra("_on_start", true);

            startIntentFromMain(intent);
        }
    }

    private void onRestartKey(Boolean result) {

        L.d(LOG_TAG, "result: " + result);

        if(result) {

            Intent intent = new Intent(this, MainActivity.class);
            // After a restart the welcome message is suppressed regardless of configuration.
            intent.putExtra("_welcome_on_start", false);
            intent.putExtra("_on_start", true);

            startIntentFromMain(intent);
        }
    }

    /**
     * Posting to the main looper keeps startActivity on the UI thread, whichever thread the task
     * listener calls back on.
     */
    private void startIntentFromMain(final Intent intent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }
}
