/*
 * Feeds FeatureListFragment the features still open for choice and handles a tap on a numeric row
 * itself. The tap opens a NumericInputDialog with this fragment as its listener, and the entry
 * comes back through onNumericInput to the player key. The dialog is found again by its tag when
 * the fragment resumes, so showing and finding must use the same tag.
 */
package com.belbeza.lucid.mobile.app.ui;

import com.belbeza.lucid.mobile.app.listener.NumericInputListener;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.util.List;

/**
 * The features page: every feature not chosen yet, with its states to tick. A numeric feature has
 * no states; tapping it asks for a value through NumericInputDialog.
 */
public class FeaturesAvailableFragment extends FeatureListFragment implements NumericInputListener {

    /**
     * Used both when showing the dialog and when looking it up in onResume; changing one use
     * without the other leaves a restored dialog with no listener.
     */
    private static final String NUMERIC_DIALOG_TAG = "numeric_input";

    @Override
    protected List<Feature> loadFeatures(PlayerKey key) {
        return key.getFeaturesAvailable();
    }

    @Override
    protected boolean onFeatureRowClicked(Feature feature) {
        if (feature.isNumeric()) {
            NumericInputDialog dialog = NumericInputDialog.newInstance(feature.getId());
            dialog.setNumericInputListener(this);
            dialog.show(getChildFragmentManager(), NUMERIC_DIALOG_TAG);
            // True tells FeatureListFragment the tap was handled here; false, for a feature with
            // states, leaves the tap to the base class.
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a dialog restored after recreation has lost its listener
        NumericInputDialog dialog = (NumericInputDialog) getChildFragmentManager().findFragmentByTag(NUMERIC_DIALOG_TAG);
        if (dialog != null) {
            dialog.setNumericInputListener(this);
        }
    }

    /**
     * An empty entry or one that is not a number is refused by the key and changes nothing.
     */
    @Override
    public void onNumericInput(int featureId, String input) {
        // The key records a step and fires its events on this thread, and FeatureListFragment is
        // left to react to them.
        getPlayerKey().setNumericInput(featureId, input);
    }

    /**
     * Expands the feature and scrolls it to the top of the page (find best).
     */
    public void expandAndScrollToFeature(final int featureId) {
        // Posted to the UI thread, so the method may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pos = getFeaturePosition(featureId);
                // A negative position from getFeaturePosition, for a feature not on this page,
                // does nothing.
                if (pos >= 0) {
                    mListView.expandGroup(pos);
                    mListView.setSelectedGroup(pos);
                }
            }
        });
    }
}
