/*
 * Gives FeatureListFragment the selected features and, after each reload, expands every group so
 * each chosen feature's states or value show without a tap.
 */
package com.belbeza.lucid.mobile.app.ui;

import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.util.List;

/**
 * The chosen page: each chosen feature, expanded, with its states (the chosen ones ticked) or its
 * entered value. Unticking deselects a state or clears the value; ticking another state adds it.
 */
public class FeaturesChosenFragment extends FeatureListFragment {

    @Override
    protected List<Feature> loadFeatures(PlayerKey key) {
        return key.getFeaturesSelected();
    }

    @Override
    protected void onReloaded() {
        // The group count is read from the adapter the reload has just filled.
        for (int i = 0; i < mListView.getExpandableListAdapter().getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }
}
