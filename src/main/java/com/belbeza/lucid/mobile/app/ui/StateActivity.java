/*
 * Looks up the state named by the _item_id extra, titles the screen with its feature's name when
 * that feature is found, and on first creation adds an ItemFragment of item type 2 for it. Every
 * path that does not reach the early return finishes the activity: a state that is not found, and
 * an SQLException.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;

/**
 * One state's screen: its name and images, titled with its feature's name. Started with
 * "_item_id"; closes when the state is not found.
 */
public class StateActivity extends LucidActivity {

    private static final String LOG_TAG = StateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 when the extra is missing; the lookup below decides whether the screen stays.
        int stateId = getIntent().getIntExtra("_item_id", -1);
        try {
            State state = getHelper().getStateDao().getState(stateId);
            if (state != null) {
                Feature feature = getHelper().getFeatureDao().getFeature(state.getFeatureId());
                // A missing feature leaves the default title but still shows the state.
                if (feature != null) {
                    setTitle(feature.getName());
                }
                // After recreation the fragment manager restores the ItemFragment itself, and
                // adding it again would stack a second copy.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.item_container, ItemFragment.newInstance((byte) 2, stateId, state.getName()))
                            .commit();
                }
                // Reached only when the state was found; it skips the finish below.
                return;
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes, returning to whichever screen started this one.
        finish();
        return true;
    }
}
