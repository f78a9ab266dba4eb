/*
 * Caches DatabaseHelper objects in a static map keyed by key name and version, for example
 * "cycads_3". The same key opened at another version gets a separate helper and map entry.
 */
package com.belbeza.lucid.mobile.app.database;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DatabaseHelper per key name and version, so every screen shares one open
 * database.
 */
public class DatabaseManager {

    private static final Map<String, DatabaseHelper> sHelpers = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same id at once never build two helpers.
     */
    public static synchronized DatabaseHelper getHelper(Context context, String name, int version) {
        String id = name + "_" + version;
        // The application context is stored, not the caller's, so a cached helper never holds on
        // to an activity.
        Context appContext = context.getApplicationContext();
        DatabaseHelper helper = sHelpers.get(id);
        // A helper belongs to the application that made it: a new application instance (under
        // Robolectric, each test) gets a helper of its own.
        if (helper == null || helper.getContext() != appContext) {
            helper = new DatabaseHelper(appContext, name, version);
            sHelpers.put(id, helper);
        }
        return helper;
    }
}
