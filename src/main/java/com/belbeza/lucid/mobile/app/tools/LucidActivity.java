/*
 * Gives every screen access to the LucidPlayer singleton's database helper and key engine. It also
 * offers helpers that apply the custom typeface only when LucidPlayerConfig enables it. Nothing is
 * cached here; each call goes back to LucidPlayer.
 */
package com.belbeza.lucid.mobile.app.tools;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.utils.TypeFaceUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * Base of the player's screens: the selected key's database and engine, and the custom typeface.
 */
public class LucidActivity extends AppCompatActivity {

    public DatabaseHelper getHelper() {
        // Passes this activity as the context for the helper.
        return LucidPlayer.getInstance().getDatabaseHelper(this);
    }

    public PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    /**
     * Does nothing for a null view or when the custom typeface is off.
     */
    public void applyTypeFace(TextView textView) {
        if (textView != null && LucidPlayerConfig.useCustomTypeFace()) {
            TypeFaceUtils.applyTypeface(this, textView);
        }
    }

    /**
     * Applies the typeface to the action bar's title view, found by the platform's id name.
     */
    public void initActionBarTypeFace() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Looked up by name at run time because the title view has no compile-time id here; a
            // null view is then ignored by applyTypeFace.
            int titleId = getResources().getIdentifier("action_bar_title", "id", getPackageName());
            applyTypeFace((TextView) findViewById(titleId));
        }
    }
}
