/*
 * onCreate inflates the screen from key_settings, reads the current values and registers for
 * change callbacks, which onDestroy removes again. Each change to either option is written to the
 * PlayerKey inside onSharedPreferenceChanged. The Up button and Back both run setActivityResult
 * before the activity closes.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * Preference screen for two key options. Changes go to the PlayerKey at once, and _result_needs_restart is
 * reported when the screen is left.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_ALLOW_MISINTS = "allow_misints";

    public static final String KEY_RETAIN_UNCERTS = "retain_uncerts";

    public static final String[] KEY_OPTIONS = {KEY_ALLOW_MISINTS, KEY_RETAIN_UNCERTS};

    /**
     * Becomes true on the first change to either option and is never reset while this activity
     * lives.
     */
    private boolean needsRestart = false;

    /**
     * Read with a default of true and used only as fallbacks when a changed value is read back.
     */
    private boolean allowMisints;

    private boolean retainUncerts;

    public PlayerKey getPlayerKey() {
        return ((LucidPlayer) getApplication()).getPlayerKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.key_settings);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        allowMisints = sharedPrefs.getBoolean(KEY_ALLOW_MISINTS, true);

        retainUncerts = sharedPrefs.getBoolean(KEY_RETAIN_UNCERTS, true);

        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:

                // The result is set before finish so it is delivered with the closing activity.
                setActivityResult();

                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {

        setActivityResult();

        super.onBackPressed();
    }

    private void setActivityResult() {

        Intent data = new Intent();

        data.putExtra("_result_needs_restart", needsRestart);

        // When hosted inside a parent activity, the result is set on the parent instead.
        if (getParent() != null) {
            getParent().setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

        // Also filters out a null key, so key.equals below is never called on null.
        if (contains(KEY_OPTIONS, key)) {

            if (key.equals(KEY_ALLOW_MISINTS)) {

                boolean value = sharedPrefs.getBoolean(KEY_ALLOW_MISINTS, allowMisints);

                getPlayerKey().setAllowMisints(value);

            } else if (key.equals(KEY_RETAIN_UNCERTS)) {

                boolean value = sharedPrefs.getBoolean(KEY_RETAIN_UNCERTS, retainUncerts);

                getPlayerKey().setRetainUncerts(value);
            }

            // Set even when a toggle is flipped back, since only the fact of a change is tracked.
            needsRestart = true;
        }
    }

    /**
     * Linear scan; a null target or an empty array gives false.
     */
    private static boolean contains(String[] keys, String target) {

        final int len = keys.length;

        if (target != null) {
            for(int i = 0; i < len; i++) {
                if(target.equals(keys[i])) {
                    return true;
                }
            }
        }

        return false;
    }

}
