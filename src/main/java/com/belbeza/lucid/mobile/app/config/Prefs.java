/*
 * Reads and writes two boolean flags in the private SharedPreferences file "LucidPrefs", looked up
 * afresh through LucidPlayer's context on each call. A flag that was never written reads as false,
 * so both messages show until the user hides them.
 */
package com.belbeza.lucid.mobile.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbeza.lucid.mobile.LucidPlayer;

/**
 * The player's "don't show again" choices, kept in SharedPreferences.
 */
public class Prefs {

    private static final String PREFS_NAME = "LucidPrefs";
    private static final String HIDE_WELCOME_MESSAGE = "hide_welcome_message";
    private static final String HIDE_FIND_BEST_MESSAGE = "hide_find_best_message";

    private static final Prefs instance = new Prefs();

    public static Prefs instance() {
        return instance;
    }

    public boolean getHideWelcomeMessage() {
        return prefs().getBoolean(HIDE_WELCOME_MESSAGE, false);
    }

    public void setHideWelcomeMessage(boolean hide) {
        // commit writes to disk before returning, so the choice is kept even if the app is killed
        // right after; its success result is ignored.
        prefs().edit().putBoolean(HIDE_WELCOME_MESSAGE, hide).commit();
    }

    public boolean getHideFindBestMessage() {
        return prefs().getBoolean(HIDE_FIND_BEST_MESSAGE, false);
    }

    public void setHideFindBestMessage(boolean hide) {
        prefs().edit().putBoolean(HIDE_FIND_BEST_MESSAGE, hide).commit();
    }

    private SharedPreferences prefs() {
        // Needs LucidPlayer's context to be set before any getter or setter runs.
        return LucidPlayer.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
