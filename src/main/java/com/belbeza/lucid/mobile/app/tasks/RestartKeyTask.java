/*
 * Runs PlayerKey.restartKey off the main thread and reports the outcome as InitKeyTask does:
 * runtime exceptions are logged and become false. On success, onPostExecute reads the
 * remaining-entity count on the main thread and sends it in the restart_key event. Only after that
 * does it call the optional listener.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.utils.L;

/**
 * Clears every choice of the open key in the background. On the main thread it then fires
 * "restart_key" (the Integer count of entities, all remaining) when that worked, and tells the
 * listener the result.
 */
public class RestartKeyTask extends AsyncTask<Void, Void, Boolean> {

    private static final String LOG_TAG = RestartKeyTask.class.getSimpleName();

    private final LucidPlayer mPlayer;

    private TaskListener mTaskListener;

    public RestartKeyTask(Context context) {
        mPlayer = (LucidPlayer) context.getApplicationContext();
    }

    public RestartKeyTask setTaskListener(TaskListener listener) {
        mTaskListener = listener;
        return this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            mPlayer.getPlayerKey().restartKey();
            return true;
        } catch (RuntimeException e) {
            L.e(LOG_TAG, "restartKey failed: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // Read after the restart has finished, so it reflects the cleared choices.
            // FeatureListFragment and EntitiesRemainingFragment reload on restart_key while
            // resumed.
            int count = mPlayer.getPlayerKey().getEntitiesRemainingCount();
            AppEventManager.instance().fireEvent("restart_key", new AppEvent(count));
        }
        // On failure no event is fired and the listener is told false.
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(result);
        }
    }
}
