/*
 * Tracks one snackbar in a static weak reference: show replaces it, dismiss hides and forgets it,
 * and isShown checks it.
 */
package com.belbeza.lucid.mobile.app.helpers;

import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

/**
 * Keeps the snackbar shown last, so that a screen can ask whether it is showing and dismiss it.
 * The reference is weak so that a snackbar never keeps a finished activity alive.
 */
public class SnackbarHelper {

    private static WeakReference<Snackbar> sCurrent;

    public static void show(Snackbar snackbar) {
        // The previous snackbar is only forgotten, not dismissed, so it stays on screen unless it
        // is dismissed elsewhere.
        sCurrent = new WeakReference<Snackbar>(snackbar);
        snackbar.show();
    }

    public static void dismiss() {
        Snackbar snackbar = current();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        sCurrent = null;
    }

    public static boolean isShown() {
        Snackbar snackbar = current();
        // Counts a queued snackbar as shown, and gives false once the snackbar has been collected.
        return snackbar != null && snackbar.isShownOrQueued();
    }

    private static Snackbar current() {
        return sCurrent != null ? sCurrent.get() : null;
    }
}
