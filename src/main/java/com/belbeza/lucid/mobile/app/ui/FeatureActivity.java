/*
 * Loads the feature named by the _item_id extra through the database helper's feature DAO and
 * hosts an ItemFragment for it with item type 1. A database error is logged and treated like a
 * missing feature. The fragment is added only on first creation, because after re-creation the
 * fragment manager restores it.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

/**
 * One feature's screen: its name and images. Started with "_item_id" and, optionally, "_title"
 * for the action bar; without a title the feature's name is used. Closes when the feature is not
 * found.
 */
public class FeatureActivity extends LucidActivity {

    private static final String LOG_TAG = FeatureActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to -1 when the extra is absent and still goes to the lookup.
        int featureId = getIntent().getIntExtra("_item_id", -1);
        Feature feature = null;
        try {
            feature = getHelper().getFeatureDao().getFeature(featureId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        if (feature == null) {
            // The return after finish keeps the rest of onCreate from using a null feature.
            finish();
            return;
        }
        String title = getIntent().getStringExtra("_title");
        // An empty or absent title falls back to the feature's name.
        setTitle(StringUtils.isNotEmpty(title) ? title : feature.getName());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_container, ItemFragment.newInstance((byte) 1, featureId, feature.getName()))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
