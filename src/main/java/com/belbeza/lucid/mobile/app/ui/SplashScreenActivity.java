/*
 * Posts startMain to a handler with a delay when the activity is created, and removes it when the
 * activity is destroyed. MainActivity is therefore started only if the splash is still alive after
 * SPLASH_DELAY. startMain starts MainActivity with its start-up extras and then finishes the
 * splash.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;

/**
 * Shows the splash screen for a moment, then opens the main screen the way InitActivity does
 * when there is no intro page, and finishes itself.
 */
public class SplashScreenActivity extends LucidActivity implements Constants {

    private final static String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * How long the splash stays up, in milliseconds.
     */
    public static final long SPLASH_DELAY = 1500;

    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs
     * there too.
     */
    private final Handler mHandler = new Handler();

    /**
     * One instance kept in a field, so removeCallbacks in onDestroy removes exactly the runnable
     * that was posted.
     */
    private final Runnable mStartMain = new Runnable() {
        @Override
        public void run() {
            startMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        mHandler.postDelayed(mStartMain, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // A splash closed early (back pressed) does not open the main screen afterwards.
        mHandler.removeCallbacks(mStartMain);

        super.onDestroy();
    }

    private void startMain() {
        L.d(LOG_TAG, "startMain...");

        // The same extras as InitActivity's no-intro path: MainActivity initialises the key itself.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("_init_on_start", true);
        // Whether a welcome message shows is taken from the player config at the moment the main
        // screen starts.
        intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
        intent.putExtra("_on_start", true);
        startActivity(intent);

        // Finishing takes the splash off the back stack, so back from the main screen does not
        // return to it.
        finish();
    }
}
