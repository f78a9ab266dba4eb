/*
 * doExecute runs on AbstractAction's background thread and resolves the content path;
 * doPostExecute follows on the main thread and sends a glossary analytics event whenever analytics
 * are enabled, whether or not the activity was started.
 */
package com.belbeza.lucid.mobile.app.actions;

import android.content.Context;
import android.content.Intent;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.helpers.IntentHelper;
import com.belbeza.lucid.mobile.app.helpers.ResourceHelper;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;

/**
 * Opens the glossary in an IntroContentActivity when the glossary feature is enabled for the selected
 * key.
 */
public class GlossaryAction extends AbstractAction<Void>
      {
      public GlossaryAction(Context context)
            {
            super(context);
            }

      @Override
      public Void doExecute()
            {
            if (LucidPlayer.getInstance().isGlossaryEnabled())
                  {
                  // The key's own glossary path takes priority; when StringUtils.isEmpty reports
                  // it empty, the app-wide glossary_path string resource is used instead.
                  String contentPath = LucidPlayer.getInstance().getSelectedKey().getGlossaryPath();

                  if (StringUtils.isEmpty(contentPath))
                        contentPath = ResourceHelper.getString(mContext, R.string.glossary_path);


                  // IntroContentActivity reads these extra names, so they must match what it expects.
                  Intent intent = new Intent(mContext, IntroContentActivity.class);
                  intent.putExtra("_title", ResourceHelper.getString(mContext, R.string.glossary));
                  intent.putExtra("_content_path", contentPath);
                  intent.putExtra("_back_navigation", true);
                  IntentHelper.startIntentFromMain(mContext, intent);
                  }
            return null;
            }

      @Override
      protected void doPostExecute(Void result)
            {
            // Runs after doExecute even when the feature was disabled and nothing opened, so the
            // event is sent on every execution while analytics are on.
            if (Analytics.enabled())
                  LucidPlayer.getInstance().getAnalytics().sendEvent(
                        Analytics.categoryMain(),
                        Analytics.actionGlossary(),
                        "");
            }
      }
