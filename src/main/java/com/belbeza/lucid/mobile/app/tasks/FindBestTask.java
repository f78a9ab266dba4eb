/*
 * Runs PlayerKey.getBestFeatures off the main thread and passes the list to an optional listener
 * in onPostExecute. The player comes from the application context, which must be the LucidPlayer
 * application or the constructor's cast fails. setListener returns this so it can be chained
 * before execute.
 */
package com.belbeza.lucid.mobile.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;

import java.util.List;

/**
 * Works out the best features of the open key in the background (PlayerKey.getBestFeatures) and
 * hands their ids, best first, to the listener on the main thread.
 */
public class FindBestTask extends AsyncTask<Void, Void, List<Integer>> {

    public interface Listener {
        void onBestResult(List<Integer> results);
    }

    private final LucidPlayer mPlayer;

    private Listener mListener;

    public FindBestTask(Context context) {
        mPlayer = (LucidPlayer) context.getApplicationContext();
    }

    public FindBestTask setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected List<Integer> doInBackground(Void... params) {
        return mPlayer.getPlayerKey().getBestFeatures();
    }

    @Override
    protected void onPostExecute(List<Integer> results) {
        // Without a listener the result is simply dropped.
        if (mListener != null) {
            mListener.onBestResult(results);
        }
    }
}
