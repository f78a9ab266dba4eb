/*
 * Starts activities from any thread by posting the start onto the main looper.
 */
package com.belbeza.lucid.mobile.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IntentHelper {

    /**
     * Starts the intent on the main thread, whatever thread calls this. A context that is not an
     * activity needs a new task to start one.
     */
    public static void startIntentFromMain(final Context context, final Intent intent) {
        if (!(context instanceof Activity)) {
            // The flag is added on the calling thread before posting, so the caller's intent
            // object is changed too.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Posts even when already on the main thread, so the start always waits until the current
        // message has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
