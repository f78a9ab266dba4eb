/*
 * Base for one-shot UI actions: execute checks isEnabled and, if true, starts an AsyncTask whose
 * background step calls doExecute and whose pre, post and cancel callbacks forward to the matching
 * hooks on the main thread. Subclasses supply doExecute and share the construction Context through
 * mContext.
 */
package com.belbeza.lucid.mobile.app.actions;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AbstractAction<Result>
      {
      protected final Context mContext;

      public AbstractAction(Context context)
            {
            this.mContext = context;
            }

      protected abstract Result doExecute();

      protected void doPreExecute() {
      }

      protected void doPostExecute(Result result) {
      }

      protected void doCancelled(Result result) {
      }

      protected boolean isEnabled()
            {
            return true;
            }

      /**
       * A new AsyncTask is built per call because an AsyncTask instance runs only once, so one
       * action can be executed repeatedly; call this from the main thread, as AsyncTask requires.
       */
      public final void execute()
            {
            if (isEnabled())
                  {
                  new AsyncTask<Void, Void, Result>()
                        {
                        @Override
                        protected Result doInBackground(Void... params)
                              {
                              return doExecute();
                              }

                        @Override
                        protected void onPreExecute()
                              {
                              doPreExecute();
                              }

                        @Override
                        protected void onPostExecute(Result result)
                              {
                              doPostExecute(result);
                              }

                        @Override
                        protected void onCancelled(Result result)
                              {
                              doCancelled(result);
                              }
                        }.execute();
                  }
            }
      }
