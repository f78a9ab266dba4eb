/*
 * Wraps LucidPlayer.initKey in an AsyncTask. doInBackground remembers the key in mKey and reports
 * success as a Boolean. onPostExecute, on the main thread, then uses that field to build the
 * init_key event. Only runtime exceptions are caught; they are logged and turn into false, so the
 * listener never sees an exception.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.utils.L;

/**
 * Opens the given key in the background through LucidPlayer.initKey(key). On the main thread it
 * then fires "init_key" (the Key) when that worked, and tells the listener the result.
 */
public class InitKeyTask extends AsyncTask<Key, Void, Boolean> {

    private static final String LOG_TAG = InitKeyTask.class.getSimpleName();

    private final LucidPlayer mPlayer;

    private TaskListener mTaskListener;

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private Key mKey;

    public InitKeyTask(Context context) {
        mPlayer = (LucidPlayer) context.getApplicationContext();
    }

    public InitKeyTask setTaskListener(TaskListener listener) {
        mTaskListener = listener;
        return this;
    }

    @Override
    protected Boolean doInBackground(Key... keys) {
        // Callers pass exactly one key. Extra ones are ignored, and executing with none fails
        // here, before the try block.
        mKey = keys[0];
        try {
            mPlayer.initKey(mKey);
            return true;
        } catch (RuntimeException e) {
            L.e(LOG_TAG, "initKey failed: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The event fires before the listener runs, so event subscribers see the new key before
        // the caller is told.
        if (result) {
            AppEventManager.instance().fireEvent("init_key", new AppEvent(mKey));
        }
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }
}
