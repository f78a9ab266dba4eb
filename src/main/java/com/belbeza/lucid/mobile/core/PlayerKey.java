/*
 * Keeps the loaded key in maps keyed by id and rebuilds the set of remaining entities from scratch
 * after every change to the choices. Each choice method follows the same order. Under the lock it
 * notes the remaining count, changes mSelectedStates or mNumericInputs, and calls addStep, which
 * recomputes mRemaining and records a snapshot. Outside the lock it fires the named event and then
 * a count event that compares the new count with the noted one. initKey must run before any query
 * returns data; closeKey and restartKey clear both the choices and the history.
 */
package com.belbeza.lucid.mobile.core;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericRange;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateScore;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The key engine: holds the selected key's entities, features, states and scores in memory, the
 * user's choices, and the entities those choices leave. An entity remains when it matches every
 * selected feature. Calls are synchronous; the calls that change the choices fire their events
 * through AppEventManager on the calling thread.
 */
public class PlayerKey {

    private static final String LOG_TAG = PlayerKey.class.getSimpleName();

    /** Several selected states of one feature: an entity matching any of them matches. */
    public static final int MATCH_ANY = 0;

    /** Several selected states of one feature: an entity must match all of them. */
    public static final int MATCH_ALL = 1;

    /**
     * True only after initKey has loaded everything; closeKey, and so a failed load, sets it back
     * to false.
     */
    private boolean mInit;
    /**
     * Both flags default to true, so uncertain and misinterpreted scores count as matches until
     * they are turned off.
     */
    private boolean mAllowMisints = true;
    private boolean mRetainUncerts = true;
    private int mMatchingType = MATCH_ANY;

    // the key, loaded by initKey
    private final Map<Integer, Entity> mEntities = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps the order that getFeatures gave, and both feature lists follow it.
     */
    private final Map<Integer, Feature> mFeatures = new LinkedHashMap<>();
    /**
     * Filled from mFeatureStates, so only states that some loaded feature lists are known.
     */
    private final Map<Integer, State> mStates = new HashMap<>();
    private final Map<Integer, List<State>> mFeatureStates = new HashMap<>();
    // stateId -> entityId -> score value
    private final Map<Integer, Map<Integer, Integer>> mStateScores = new HashMap<>();
    // featureId -> entityId -> range
    private final Map<Integer, Map<Integer, NumericScore>> mNumericScores = new HashMap<>();

    // the choices: featureId -> selected stateIds, featureId -> numeric entry
    private Map<Integer, Set<Integer>> mSelectedStates = new HashMap<>();
    /**
     * Neither choice map is final, because clearChoices and restoreStep replace them.
     */
    private Map<Integer, NumericInputHolder> mNumericInputs = new HashMap<>();
    /**
     * Ids of the entities that pass every choice, kept in mEntities order because updateRemaining
     * walks mEntities.
     */
    private final Set<Integer> mRemaining = new LinkedHashSet<>();
    /**
     * Oldest first; restoreStep cuts it back.
     */
    private final List<Step> mSteps = new ArrayList<>();

    /**
     * One choice the user made, with the key's choices and remaining count right after it.
     */
    public static class Step {
        /**
         * The maps are copies made in addStep, so later changes to the live choices do not reach
         * them; the NumericInputHolder values are shared.
         */
        private final String description;
        private final int remainingCount;
        private final Map<Integer, Set<Integer>> selectedStates;
        private final Map<Integer, NumericInputHolder> numericInputs;

        private Step(String description, int remainingCount, Map<Integer, Set<Integer>> selectedStates,
                     Map<Integer, NumericInputHolder> numericInputs) {
            this.description = description;
            this.remainingCount = remainingCount;
            this.selectedStates = selectedStates;
            this.numericInputs = numericInputs;
        }

        public String getDescription() {
            return description;
        }

        public int getRemainingCount() {
            return remainingCount;
        }
    }

    //
    // key life cycle

    public synchronized boolean isInit() {
        return mInit;
    }

    /**
     * Loads the selected key from its database into memory, with no choices made. Throws
     * IllegalStateException when the database cannot be read.
     */
    public synchronized void initKey() {
        L.d(LOG_TAG, "initKey...");
        // Clears any key loaded earlier, so calling initKey again reloads it.
        closeKey();
        DatabaseHelper helper = LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
        try {
            // Ordered by id ascending, which fixes the order of entities, remaining ones included.
            for (Entity entity : helper.getEntityDao().queryBuilder().orderBy("id", true).query()) {
                mEntities.put(entity.getId(), entity);
            }
            for (Feature feature : helper.getFeatureDao().getFeatures()) {
                mFeatures.put(feature.getId(), feature);
                mFeatureStates.put(feature.getId(), helper.getStateDao().getStatesForFeature(feature.getId()));
            }
            // Every known state gets an empty score map before any score is read, so a state with
            // no scores still has a map.
            for (List<State> states : mFeatureStates.values()) {
                for (State state : states) {
                    mStates.put(state.getId(), state);
                    mStateScores.put(state.getId(), new HashMap<Integer, Integer>());
                }
            }
            for (StateScore score : helper.getStateScoreDao().queryForAll()) {
                mStateScores.get(score.getStateId()).put(score.getEntityId(), score.getValue());
            }
            for (NumericScore score : helper.getNumericScoreDao().queryForAll()) {
                // Numeric scores are grouped by feature as they arrive, and each inner map is made
                // when first needed.
                Map<Integer, NumericScore> scores = mNumericScores.get(score.getFeatureId());
                if (scores == null) {
                    scores = new HashMap<>();
                    mNumericScores.put(score.getFeatureId(), scores);
                }
                scores.put(score.getEntityId(), score);
            }
        } catch (SQLException e) {
            // Clears whatever was half loaded, so a failure leaves the key closed instead of
            // partly filled.
            closeKey();
            throw new IllegalStateException("cannot load key: " + e.getMessage(), e);
        }
        // With no choices, every entity remains.
        mRemaining.addAll(mEntities.keySet());
        mInit = true;
    }

    public synchronized void closeKey() {
        mInit = false;
        mEntities.clear();
        mFeatures.clear();
        mStates.clear();
        mFeatureStates.clear();
        mStateScores.clear();
        mNumericScores.clear();
        clearChoices();
    }

    /**
     * Drops every choice and step: all entities remain.
     */
    public synchronized void restartKey() {
        L.d(LOG_TAG, "restartKey...");
        clearChoices();
        mRemaining.addAll(mEntities.keySet());
    }

    private void clearChoices() {
        // The choice maps are replaced and the remaining set and history emptied; restartKey
        // refills the remaining set, and closeKey leaves it empty.
        mSelectedStates = new HashMap<>();
        mNumericInputs = new HashMap<>();
        mRemaining.clear();
        mSteps.clear();
    }

    //
    // options: read whenever the remaining entities are worked out again, so a change shows from
    // the next choice or restart on

    public synchronized boolean getAllowMisints() {
        return mAllowMisints;
    }

    public synchronized void setAllowMisints(boolean allowMisints) {
        mAllowMisints = allowMisints;
    }

    public synchronized boolean getRetainUncerts() {
        return mRetainUncerts;
    }

    public synchronized void setRetainUncerts(boolean retainUncerts) {
        mRetainUncerts = retainUncerts;
    }

    public synchronized int getMatchingType() {
        return mMatchingType;
    }

    public synchronized void setMatchingType(int matchingType) {
        mMatchingType = matchingType;
    }

    //
    // features and states

    /**
     * Features not yet selected that can be chosen: those with states, and numeric ones.
     */
    public synchronized List<Feature> getFeaturesAvailable() {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : mFeatures.values()) {
            // A feature with no states and no numeric values cannot be chosen, so it is never
            // listed. Once one of its states is ticked, a feature leaves this list.
            if (!isFeatureSelected(feature.getId()) && (feature.isNumeric() || !getStates(feature.getId()).isEmpty())) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * Features with a selected state or a numeric entry, in the key's order.
     */
    public synchronized List<Feature> getFeaturesSelected() {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : mFeatures.values()) {
            if (isFeatureSelected(feature.getId())) {
                result.add(feature);
            }
        }
        return result;
    }

    public synchronized List<State> getStates(int featureId) {
        List<State> states = mFeatureStates.get(featureId);
        // A copy, so callers may change it freely; an unknown feature gives an empty list.
        return states != null ? new ArrayList<>(states) : new ArrayList<State>();
    }

    public synchronized boolean isStateSelected(int stateId) {
        State state = mStates.get(stateId);
        // An unknown state id, or a feature with nothing ticked, gives false.
        Set<Integer> selected = state != null ? mSelectedStates.get(state.getFeatureId()) : null;
        return selected != null && selected.contains(stateId);
    }

    public synchronized boolean isFeatureSelected(int featureId) {
        // deselectState removes empty sets, so a key in mSelectedStates always means at least one
        // ticked state.
        return mSelectedStates.containsKey(featureId) || mNumericInputs.containsKey(featureId);
    }

    public synchronized NumericInputHolder getFeatureInput(int featureId) {
        return mNumericInputs.get(featureId);
    }

    //
    // choices

    /**
     * Fires "state_selected" (the Integer state id), then "entities_discarded" or
     * "entities_restored" (the Integer count) when the remaining count changes. An unknown or
     * already selected state changes nothing.
     */
    public void selectState(int stateId) {
        int before;
        synchronized (this) {
            State state = mStates.get(stateId);
            // A duplicate tick returns before any step is recorded, so the history never holds a
            // repeat.
            if (state == null || isStateSelected(stateId)) {
                return;
            }
            before = mRemaining.size();
            Set<Integer> selected = mSelectedStates.get(state.getFeatureId());
            if (selected == null) {
                // LinkedHashSet keeps tick order, which describe(Feature) uses to list the states.
                selected = new LinkedHashSet<>();
                mSelectedStates.put(state.getFeatureId(), selected);
            }
            selected.add(stateId);
            // addStep recomputes mRemaining before taking the snapshot, so the step's count
            // matches the count the event compares.
            addStep(describe(state));
        }
        // Events fire after the lock is released, so listeners run without holding it.
        fireEvents("state_selected", stateId, before);
    }

    /**
     * The undo of selectState, with the same events; the step reads "- Feature: state".
     */
    public void deselectState(int stateId) {
        int before;
        synchronized (this) {
            if (!isStateSelected(stateId)) {
                return;
            }
            State state = mStates.get(stateId);
            before = mRemaining.size();
            Set<Integer> selected = mSelectedStates.get(state.getFeatureId());
            selected.remove(stateId);
            // An empty set is dropped, so the feature counts as unselected again and returns to
            // the available list.
            if (selected.isEmpty()) {
                mSelectedStates.remove(state.getFeatureId());
            }
            addStep("- " + describe(state));
        }
        // The same state_selected key as for a tick; a listener can tell the two apart by asking
        // isStateSelected.
        fireEvents("state_selected", stateId, before);
    }

    /**
     * Keeps the entities whose range for the numeric feature holds the value, and fires
     * "feature_selected" (the Integer feature id) and the count event. Text that is not a number,
     * or a feature that is not numeric, changes nothing and gives false.
     */
    public boolean setNumericInput(int featureId, String text) {
        int before;
        synchronized (this) {
            Feature feature = mFeatures.get(featureId);
            if (feature == null || !feature.isNumeric() || text == null) {
                return false;
            }
            NumericInputHolder input;
            try {
                // The trimmed text is kept beside its parsed value; for example, " 12.5 " is kept
                // as "12.5" with the value 12.5.
                input = new NumericInputHolder(text.trim(), Double.parseDouble(text.trim()));
            } catch (NumberFormatException e) {
                return false;
            }
            before = mRemaining.size();
            // A new entry replaces any earlier one for the feature, and each entry still adds its
            // own step.
            mNumericInputs.put(featureId, input);
            addStep(describe(feature));
        }
        fireEvents("feature_selected", featureId, before);
        return true;
    }

    /**
     * Drops every choice made for the feature; fires "feature_selected" and the count event.
     */
    public void clearFeature(int featureId) {
        int before;
        synchronized (this) {
            if (!isFeatureSelected(featureId)) {
                return;
            }
            before = mRemaining.size();
            // Described before the removal, because describe(Feature) reads the feature's current
            // states or entry.
            String description = "- " + describe(mFeatures.get(featureId));
            mSelectedStates.remove(featureId);
            mNumericInputs.remove(featureId);
            addStep(description);
        }
        fireEvents("feature_selected", featureId, before);
    }

    public synchronized List<Step> getSteps() {
        // A copy, so callers cannot change the history.
        return new ArrayList<>(mSteps);
    }

    /**
     * Puts the choices back as they were right after step `index` and drops the later steps;
     * fires the count event when the remaining count changes.
     */
    public void restoreStep(int index) {
        int before;
        synchronized (this) {
            // An index out of range returns with no change and no event.
            if (index < 0 || index >= mSteps.size()) {
                return;
            }
            before = mRemaining.size();
            Step step = mSteps.get(index);
            // Copied again, so the stored step stays whole for a later restore to it.
            mSelectedStates = copyStates(step.selectedStates);
            mNumericInputs = new HashMap<>(step.numericInputs);
            // Keeps steps 0 to index; for example, five steps and an index of 2 leave steps 0, 1
            // and 2. The restore itself adds no step.
            mSteps.subList(index + 1, mSteps.size()).clear();
            // Recomputed with the current options, so the count may differ from the step's
            // recorded count if the options changed since.
            updateRemaining();
        }
        // Only the count event fires here, not state_selected or feature_selected.
        fireCountEvent(before);
    }

    //
    // entities

    public synchronized int getFeaturesAvailableCount() {
        return getFeaturesAvailable().size();
    }

    public synchronized int getFeaturesSelectedCount() {
        return getFeaturesSelected().size();
    }

    public synchronized int getEntitiesRemainingCount() {
        return mRemaining.size();
    }

    public synchronized int getEntitiesDiscardedCount() {
        // The entities that the choices have ruled out.
        return mEntities.size() - mRemaining.size();
    }

    public synchronized Set<Integer> getEntitiesRemainingIdSet() {
        // A copy, so callers cannot change the remaining set.
        return new HashSet<>(mRemaining);
    }

    /**
     * The remaining entities in the key's order.
     */
    public synchronized List<Entity> getEntitiesRemaining() {
        List<Entity> result = new ArrayList<>();
        for (Integer entityId : mRemaining) {
            result.add(mEntities.get(entityId));
        }
        return result;
    }

    /**
     * The range over the remaining entities' scores for a numeric feature; -1 to -1 when none of
     * them has one.
     */
    public synchronized NumericRange getRemainingRange(int featureId) {
        Map<Integer, NumericScore> scores = mNumericScores.get(featureId);
        // The bounds start inverted, so the first score sets both. With no score found, lower
        // stays above upper and the -1 range is returned.
        double lower = Double.MAX_VALUE;
        double upper = -Double.MAX_VALUE;
        for (Integer entityId : mRemaining) {
            NumericScore score = scores != null ? scores.get(entityId) : null;
            if (score != null) {
                // The lowest minimum and the highest maximum; for example, ranges 2 to 5 and 4 to
                // 9 give 2 to 9.
                lower = Math.min(lower, score.getMin());
                upper = Math.max(upper, score.getMax());
            }
        }
        return lower <= upper ? new NumericRange(lower, upper) : new NumericRange(-1, -1);
    }

    /**
     * Ids of the available multistate features that split the remaining entities, best first. A
     * feature's worth is the number of entities expected to remain once one of its states is
     * ticked (each state weighted by the entities it keeps): the fewer, the better. Features that
     * keep all or none of the entities whichever state is ticked are left out, so the list is
     * empty when fewer than two entities remain.
     */
    public synchronized List<Integer> getBestFeatures() {
        final Map<Integer, Double> worth = new HashMap<>();
        for (Feature feature : getFeaturesAvailable()) {
            double expected = expectedRemaining(feature);
            // A negative value means the feature does not split the remaining entities; numeric
            // features always give -1, so they never appear here.
            if (expected >= 0) {
                worth.put(feature.getId(), expected);
            }
        }
        List<Integer> result = new ArrayList<>(worth.keySet());
        Collections.sort(result, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // Fewer expected entities come first; ties go to the lower feature id, so the
                // order is the same on every call.
                int c = Double.compare(worth.get(a), worth.get(b));
                return c != 0 ? c : a.compareTo(b);
            }
        });
        return result;
    }

    /**
     * Available features whose scores differ among the remaining entities: a multistate feature
     * with a state some of them match and others do not, a numeric one with unequal ranges.
     */
    public synchronized List<Feature> getDifferences() {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : getFeaturesAvailable()) {
            boolean differs;
            if (feature.isNumeric()) {
                Set<String> ranges = new HashSet<>();
                Map<Integer, NumericScore> scores = mNumericScores.get(feature.getId());
                for (Integer entityId : mRemaining) {
                    NumericScore score = scores != null ? scores.get(entityId) : null;
                    // Each remaining entity adds its range as text. An entity with no score adds
                    // one more distinct value, so a mix of scored and unscored entities counts as
                    // a difference.
                    ranges.add(score != null ? score.getMin() + "-" + score.getMax() : "");
                }
                differs = ranges.size() > 1;
            } else {
                differs = expectedRemaining(feature) >= 0;
            }
            if (differs) {
                result.add(feature);
            }
        }
        return result;
    }

    //
    // private methods

    /**
     * -1 when the multistate feature does not split the remaining entities.
     */
    private double expectedRemaining(Feature feature) {
        if (feature.isNumeric()) {
            return -1;
        }
        // For example, with 10 remaining and states matching 6 and 4 entities, the sum is 10 and
        // the sum of squares is 36 + 16 = 52, giving 5.2. States matching 10 and 0 never set
        // splits, giving -1. An entity may match several states or none, so the sum need not equal
        // the total.
        int total = mRemaining.size();
        long sum = 0;
        long sumOfSquares = 0;
        boolean splits = false;
        for (State state : getStates(feature.getId())) {
            int count = 0;
            for (Integer entityId : mRemaining) {
                if (matches(entityId, state.getId())) {
                    count++;
                }
            }
            splits |= count > 0 && count < total;
            sum += count;
            sumOfSquares += (long) count * count;
        }
        // splits needs some count above zero, so sum is never zero in the division.
        return splits ? (double) sumOfSquares / sum : -1;
    }

    /**
     * Present (common or rare) matches; uncertain only while uncertainties are retained,
     * misinterpreted only while misinterpretations are allowed; no score never.
     */
    private boolean matches(int entityId, int stateId) {
        Map<Integer, Integer> scores = mStateScores.get(stateId);
        Integer value = scores != null ? scores.get(entityId) : null;
        // A state with no score for the entity never matches.
        if (value == null) {
            return false;
        }
        switch (value) {
            case StateScore.COMMON:
            case StateScore.RARE:
                return true;
            case StateScore.UNCERTAIN:
                return mRetainUncerts;
            case StateScore.MISINTERPRETED:
                return mAllowMisints;
            default:
                // Any other score value never matches.
                return false;
        }
    }

    private boolean remains(int entityId) {
        // Each selected feature is a filter the entity must pass. Under MATCH_ANY at least one
        // ticked state must match, and under MATCH_ALL every one. For example, with red and blue
        // ticked and the entity scored common for red only, it passes MATCH_ANY and fails
        // MATCH_ALL.
        for (Set<Integer> stateIds : mSelectedStates.values()) {
            int matched = 0;
            for (Integer stateId : stateIds) {
                if (matches(entityId, stateId)) {
                    matched++;
                }
            }
            boolean ok = mMatchingType == MATCH_ALL ? matched == stateIds.size() : matched > 0;
            if (!ok) {
                return false;
            }
        }
        for (Map.Entry<Integer, NumericInputHolder> input : mNumericInputs.entrySet()) {
            Map<Integer, NumericScore> scores = mNumericScores.get(input.getKey());
            NumericScore score = scores != null ? scores.get(entityId) : null;
            // An entity with no score for an entered numeric feature is dropped; contains decides
            // whether the entered value lies in its range.
            if (score == null || !score.contains(input.getValue().getValue())) {
                return false;
            }
        }
        return true;
    }

    private void updateRemaining() {
        // Rebuilt in mEntities order, so the remaining entities follow the key's order.
        mRemaining.clear();
        for (Integer entityId : mEntities.keySet()) {
            if (remains(entityId)) {
                mRemaining.add(entityId);
            }
        }
    }

    private void addStep(String description) {
        // The order matters: the step records the count after recomputing.
        updateRemaining();
        mSteps.add(new Step(description, mRemaining.size(), copyStates(mSelectedStates),
                new HashMap<>(mNumericInputs)));
    }

    /**
     * Each set is copied as well as the map, so snapshots and live choices share no changeable
     * set.
     */
    private static Map<Integer, Set<Integer>> copyStates(Map<Integer, Set<Integer>> states) {
        Map<Integer, Set<Integer>> copy = new HashMap<>();
        for (Map.Entry<Integer, Set<Integer>> entry : states.entrySet()) {
            copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
        }
        return copy;
    }

    private String describe(State state) {
        return mFeatures.get(state.getFeatureId()).getName() + ": " + state.getName();
    }

    /**
     * "Feature: value units" for a numeric entry, "Feature: state, state" for selected states.
     */
    private String describe(Feature feature) {
        StringBuilder buf = new StringBuilder(feature.getName()).append(": ");
        NumericInputHolder input = mNumericInputs.get(feature.getId());
        if (input != null) {
            buf.append(input);
            if (StringUtils.isNotEmpty(feature.getUnits())) {
                buf.append(' ').append(feature.getUnits());
            }
        } else {
            String separator = "";
            // Called only for a selected feature, so the set is there; the states are listed in
            // tick order.
            for (Integer stateId : mSelectedStates.get(feature.getId())) {
                buf.append(separator).append(mStates.get(stateId).getName());
                separator = ", ";
            }
        }
        return buf.toString();
    }

    private void fireEvents(String key, int id, int before) {
        // The named event carries the state or feature id, and the count event follows it.
        AppEventManager.instance().fireEvent(key, new AppEvent(id));
        fireCountEvent(before);
    }

    private void fireCountEvent(int before) {
        int after = getEntitiesRemainingCount();
        // Only the size of the change is sent, never the new total. For example, 12 before and 7
        // after fire entities_discarded with 5, and no change fires nothing.
        if (after < before) {
            AppEventManager.instance().fireEvent("entities_discarded", new AppEvent(before - after));
        } else if (after > before) {
            AppEventManager.instance().fireEvent("entities_restored", new AppEvent(after - before));
        }
    }
}
