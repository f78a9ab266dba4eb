/*
 * Routes app start-up to one screen and then closes itself. It shows the splash screen when
 * configured, otherwise MainActivity with start-up flags when there is no intro page, and
 * otherwise the intro activity found by the configured action name.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

public class InitActivity extends LucidActivity implements Constants {

    private final static String LOG_TAG = InitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.init);

        try {

            // The splash screen takes precedence; the later branches are reached only without one.
            if (LucidPlayerConfig.hasSplashScreen()) {

                Intent intent = new Intent(this, SplashScreenActivity.class);

                startActivity(intent);

            } else if (!LucidPlayerConfig.hasIntroPage()) {

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("_init_on_start", true);
                intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
                intent.putExtra("_on_start", true);
                startActivity(intent);

            } else {

                String actionName = LucidPlayerConfig.introActionName();

                // With no action name nothing is started; the finally block still finishes this
                // activity.
                if (StringUtils.isEmpty(actionName)) {
                    return;
                }

                L.d(LOG_TAG, "showing introPage with actionName: " + actionName);

                // create new intent and start intro activity
                Intent intent = new Intent();
                intent.setAction(actionName);
                intent.putExtra("_on_start", true);
                startActivity(intent);
            }
        } finally {

            // finish init activity
            finish();
        }
    }
}
