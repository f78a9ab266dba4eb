/*
 * Starts an activity in a new task after clearing the existing one, so Back cannot reach earlier
 * screens.
 */
package com.belbeza.mobile.sanbi.cycad_id.helpers;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    public static void startNewActivity(Context context, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
