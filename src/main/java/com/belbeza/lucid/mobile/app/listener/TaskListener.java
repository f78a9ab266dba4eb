/*
 * Callback receiving a background task's success flag; InitKeyTask and RestartKeyTask report
 * through it.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface TaskListener {

    void onTaskResult(boolean result);
}
