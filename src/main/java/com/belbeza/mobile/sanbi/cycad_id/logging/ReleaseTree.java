/*
 * Sends release-build log calls to the platform log. Timber asks isLoggable before it calls log,
 * so log only ever receives WARN, ERROR or ASSERT priorities, and it adds a fixed tag when none
 * was given.
 */
package com.belbeza.mobile.sanbi.cycad_id.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree for release builds: warnings and errors go to android.util.Log, verbose, debug and
 * info are dropped. Timber has already appended the stack trace of a throwable to the message.
 */
public class ReleaseTree extends Timber.Tree {

    private static final String DEFAULT_TAG = "CycadID";

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Log.WARN is 5, so ERROR (6) and ASSERT (7) pass, while VERBOSE, DEBUG and INFO (2 to 4)
        // are rejected.
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // A plain Tree has no tag unless Timber.tag(...) set one.
        Log.println(priority, tag != null ? tag : DEFAULT_TAG, message);
    }
}
