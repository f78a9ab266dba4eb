/*
 * Launch router that reads the stored Register model, creating and saving an empty one if none
 * exists. It then sends the user to the terms screen, the registration screen or the main Lucid
 * key. The activity finishes itself in every case, so it never stays on the back stack. Opening
 * the main key looks up and initialises the key on a worker thread, then posts the MainActivity
 * start back to the main looper.
 */
package com.belbeza.mobile.sanbi.cycad_id;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.mobile.sanbi.cycad_id.register.RegisterHomeActivity;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;
import com.belbeza.mobile.sanbi.cycad_id.terms.TermsActivity;

public class StartActivity extends LucidActivity implements AppConstants {

    private static final String LOG_TAG = StartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Register model = RegisterUtils.readFromStorage(StartActivity.this);
            if(model == null) {
                model = new Register();
                // Storing the new model means later reads, such as IntroHomeActivity's, find one
                // instead of null.
                RegisterUtils.writeToStorage(StartActivity.this, model);
            }

            if(!AppUtils.hasAcceptedTerms(model)) {
                Intent intent = new Intent(StartActivity.this, TermsActivity.class);
                intent.putExtra("_content_path", getString(R.string.terms_content_path));
                startActivity(intent);

            } else if(shouldRegister(model)) {

                Intent intent = new Intent(StartActivity.this, RegisterHomeActivity.class);
                startActivity(intent);

            } else {

                int keyId = getResources().getInteger(R.integer.main_key_id);
                startMainWithKey(keyId);
            }
        } finally {
            // This runs in finally so the router closes even if storage access or routing throws.
            finish();
        }
    }

    /**
     * Registration is offered only when no passcode exists, the user has not declined, and no
     * postponement within the last 180 seconds is recorded.
     */
    private boolean shouldRegister(Register model) {
        return (
                !AppUtils.hasRegistered(model) &&
                !AppUtils.dontRegister(model) &&
                !AppUtils.tryLater(model)
        );
    }

    private void startMainWithKey(final int keyId) {
        L.i(LOG_TAG, "startMainWithKey, keyId: " + keyId);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Key lookup and initKey run off the main thread. A missing key is only logged, so
                // nothing is started and the user sees no screen.
                Key key = LucidPlayer.getInstance().getKeyById(keyId);

                if(key == null) {
                    L.w(LOG_TAG, "null key for keyId: " + keyId);
                } else {
                    LucidPlayer.getInstance().initKey(key);

                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
                    intent.putExtra("_on_start", true);

                    startIntentFromMain(intent);
                }
            }
        });
        thread.start();
    }

    private void startIntentFromMain(final Intent intent) {
        // startActivity is posted to the main looper because this is called from the worker
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }
}
