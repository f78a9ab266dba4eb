/*
 * On AbstractAction's background thread, opens HistoryActivity titled with the history string when
 * LucidPlayer reports history enabled, then on the main thread sends a history analytics event if
 * analytics are on.
 */
package com.belbeza.lucid.mobile.app.actions;

import android.content.Context;
import android.content.Intent;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.helpers.IntentHelper;
import com.belbeza.lucid.mobile.app.helpers.ResourceHelper;
import com.belbeza.lucid.mobile.app.ui.HistoryActivity;

public class HistoryAction extends AbstractAction<Void>
      {
      private static final String LOG_TAG = HistoryAction.class.getSimpleName();

      public HistoryAction(Context context)
            {
            super(context);
            }

      @Override
      public Void doExecute()
            {
            // isHistoryEnabled needs both the app switch and the selected key's flag; if either is
            // off, the action opens nothing but still reaches doPostExecute.
            if (LucidPlayer.getInstance().isHistoryEnabled())
                  {
                  Intent intent = new Intent(mContext, HistoryActivity.class);
                  intent.putExtra("_title", ResourceHelper.getString(mContext, R.string.history));
                  IntentHelper.startIntentFromMain(mContext, intent);
                  }
            return null;
            }

      @Override
      protected void doPostExecute(Void result)
            {
            if (Analytics.enabled())
                  LucidPlayer.getInstance().getAnalytics().sendEvent(
                        Analytics.categoryMain(),
                        Analytics.actionHistory(),
                        "");
            }
      }
