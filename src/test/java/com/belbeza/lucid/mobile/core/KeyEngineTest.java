/*
 * Runs the key engine end to end against the bundled sample key. openKey opens that key through
 * InitKeyTask before every test, and each test then drives PlayerKey by ticking states or typing
 * numeric values, checking remaining entity ids, counts, steps and the events posted through
 * AppEventManager. The events and taskResults lists record listener callbacks in arrival order, so
 * a test clears them just before the action it checks. Tasks go through run(), which waits for the
 * background result and then drains the main looper so that posted callbacks have landed before
 * any assertion. PlayerKey settings such as matching type persist across restartKey, so they stay
 * in force for the rest of the test that sets them.
 */
package com.belbeza.lucid.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tasks.FindBestTask;
import com.belbeza.lucid.mobile.app.tasks.InitKeyTask;
import com.belbeza.lucid.mobile.app.tasks.RestartKeyTask;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.NumericUtils;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The key engine on the shipped sample key, opened and restarted through the app's tasks.
 * Features: 2 leaflet margin (states 1 entire, 2 toothed, 3 lobed), 3 leaflet colour (5
 * blue-grey), 4 leaflet length (numeric, mm), 5 stem (7 subterranean), 6 cone colour (10 green),
 * 7 leaflet midrib (12 present).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEngineTest {

    /**
     * Event names in arrival order; entity events carry their value after "=", e.g. ticking state
     * 5 drops the remaining set from 7 to 2 and records "entities_discarded=5".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Booleans handed to task listeners, one per finished task, in order.
     */
    private final List<Boolean> taskResults = new ArrayList<>();
    private LucidPlayer player;
    private PlayerKey key;

    @Before
    public void openKey() throws Exception {
        // Listeners are registered before InitKeyTask runs so that its init_key event is captured
        // too.
        player = LucidPlayer.getInstance();
        for (String name : new String[]{"init_key", "restart_key", "state_selected", "feature_selected",
                "entities_discarded", "entities_restored"}) {
            // Only the entities_discarded and entities_restored events record their value; the
            // others are kept by name so assertions stay independent of their payloads.
            AppEventManager.instance().registerListener(name, (k, e) ->
                    events.add(k.startsWith("entities") ? k + "=" + e.getValue() : k));
        }
        // The main_key_id resource chooses which stored key opens; the first test shows it
        // persisted as 1.
        Key cycads = player.getKeyById(player.getResources().getInteger(R.integer.main_key_id));
        // run blocks until the task finishes, so the player key read on the next line is already
        // initialised.
        run(new InitKeyTask(player).setTaskListener(taskResults::add).execute(cycads));
        key = player.getPlayerKey();
    }

    /**
     * get waits at most 20 seconds and throws TimeoutException beyond that; the idle then runs
     * whatever the task posted to the main thread, such as its listener, which Robolectric leaves
     * queued until the looper is idled.
     */
    private static <T> T run(AsyncTask<?, ?, T> task) throws Exception {
        T result = task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * restartKey first, so every call starts from all seven entities and earlier selections cannot
     * leak into the next case; settings like matching type survive the restart.
     */
    private Set<Integer> remainingAfter(int... stateIds) {
        key.restartKey();
        for (int stateId : stateIds) {
            key.selectState(stateId);
        }
        return key.getEntitiesRemainingIdSet();
    }

    /**
     * Keeps the list order, so assertions on the result also check the order the engine returns
     * features in.
     */
    private static List<Integer> featureIds(List<Feature> features) {
        List<Integer> result = new ArrayList<>();
        for (Feature feature : features) {
            result.add(feature.getId());
        }
        return result;
    }

    @Test
    public void initKeyTaskLoadsTheSampleKeyFromAssetsAndRemembersIt() throws Exception {
        // JUnit builds a fresh test instance per test, so only the event from this test's openKey
        // is present.
        assertEquals(Arrays.asList("init_key"), events);
        assertEquals(Arrays.asList(true), taskResults);
        assertEquals("cycads", player.getSelectedKeyName());
        assertEquals(1, player.getSharedPreferences("LucidPrefs", 0).getInt("selected_key", -1));
        assertTrue(key.isInit());
        assertEquals(7, key.getEntitiesRemainingCount());
        assertEquals(6, key.getFeaturesAvailableCount());

        DatabaseHelper helper = player.getDatabaseHelper(player);
        assertEquals("mm", helper.getFeatureDao().getFeature(4).getUnits());
        assertEquals(3, helper.getStateDao().getStatesForFeature(2).size());
        Entity first = helper.getEntityDao().queryForId(1);
        assertTrue(AssetsUtils.isAssetPathValid(first.getFactSheetPath()));
        assertFalse(helper.getEntityDao().queryForId(7).getHasFactSheet());
        // Index 1 takes the second image listed for entity 1.
        String image = helper.getEntityImageDao().getImagesForEntity(1).get(1).getFilename();
        assertTrue(AssetsUtils.isAssetPathValid(AssetsUtils.getImagePath(image)));
        assertTrue(AssetsUtils.isAssetPathValid(player.getSelectedKey().getAboutPath()));
    }

    @Test
    public void tickingAStateDiscardsEntitiesAndUntickingRestoresThem() {
        events.clear();
        key.selectState(5);
        // The state event comes before the discard event, whose value 5 is the drop from 7 to 2
        // remaining.
        assertEquals(Arrays.asList("state_selected", "entities_discarded=5"), events);
        assertEquals(ids(3, 4), key.getEntitiesRemainingIdSet());
        assertTrue(key.isStateSelected(5));

        events.clear();
        key.deselectState(5);
        // Unticking also posts state_selected, followed by the restore of the same 5 entities.
        assertEquals(Arrays.asList("state_selected", "entities_restored=5"), events);
        assertEquals(7, key.getEntitiesRemainingCount());
    }

    @Test
    public void statesCombineByMatchingTypeAndScoreOptions() {
        // states of two features: both must match
        assertEquals(ids(3), remainingAfter(5, 7));
        // two states of one feature: any (toothed includes Stangeria, misinterpreted)
        assertEquals(ids(1, 2, 4, 5, 6, 7), remainingAfter(1, 2));
        // With MATCH_ALL an entity must carry both ticked states, cutting six matches down to two.
        key.setMatchingType(PlayerKey.MATCH_ALL);
        assertEquals(ids(6, 7), remainingAfter(1, 2));
        // Entity 7 carried one of the two states only as a misinterpretation, so it goes once
        // misinterpretations no longer count.
        key.setAllowMisints(false);
        assertEquals(ids(6), remainingAfter(1, 2));
        // green cones: common, rare and uncertain scores
        assertEquals(ids(1, 3, 7), remainingAfter(10));
        // Entity 7's green-cone score is the uncertain one, so it leaves when uncertain scores are
        // no longer kept.
        key.setRetainUncerts(false);
        assertEquals(ids(1, 3), remainingAfter(10));
    }

    @Test
    public void numericEntryKeepsEntitiesWhoseRangeHoldsTheValue() {
        // The range spans the values of the entities still remaining, here all seven.
        NumericRange range = NumericUtils.calculateRange(4);
        assertEquals(70, range.getLower(), 0);
        assertEquals(250, range.getUpper(), 0);

        events.clear();
        // Text that does not parse is refused without posting any event or selecting the feature.
        assertFalse(key.setNumericInput(4, "abc"));
        assertTrue(events.isEmpty());
        assertFalse(key.isFeatureSelected(4));

        // Surrounding spaces are accepted; the stored input is the trimmed "160", as the next
        // assertions show.
        assertTrue(key.setNumericInput(4, " 160 "));
        assertEquals(Arrays.asList("feature_selected", "entities_discarded=2"), events);
        // Entities 2 and 3 go because their length ranges do not include 160.
        assertEquals(ids(1, 4, 5, 6, 7), key.getEntitiesRemainingIdSet());
        assertEquals("160", key.getFeatureInput(4).toString());
        // The range is recomputed over the five entities left, so its lower bound rises from 70 to
        // 100.
        assertEquals(100, NumericUtils.calculateRange(4).getLower(), 0);

        key.selectState(12);
        key.selectState(5);
        // Midrib present plus blue-grey leaves nothing, and with no entity remaining the range
        // lower bound comes back as -1.
        assertEquals(0, key.getEntitiesRemainingCount());
        assertEquals(-1, NumericUtils.calculateRange(4).getLower(), 0);
    }

    @Test
    public void restartKeyTaskClearsEveryChoice() throws Exception {
        key.selectState(5);
        key.setNumericInput(4, "90");
        // State 5 leaves entities 3 and 4; 90 mm then removes 4.
        assertEquals(ids(3), key.getEntitiesRemainingIdSet());

        events.clear();
        taskResults.clear();
        // RestartKeyTask takes no parameters; its listener result and restart_key event are
        // checked below.
        run(new RestartKeyTask(player).setTaskListener(taskResults::add).execute());
        assertEquals(Arrays.asList("restart_key"), events);
        assertEquals(Arrays.asList(true), taskResults);
        assertEquals(7, key.getEntitiesRemainingCount());
        assertEquals(0, key.getFeaturesSelectedCount());
        assertNull(key.getFeatureInput(4));
        // Restarting also empties the step history, not just the selections.
        assertTrue(key.getSteps().isEmpty());
    }

    @Test
    public void findBestTaskRanksTheFeaturesThatSplitTheRemainingEntities() throws Exception {
        final List<List<Integer>> best = new ArrayList<>();
        FindBestTask.Listener listener = best::add;
        // The listener receives feature ids best first; the numeric leaflet length feature does
        // not appear in the ranking.
        run(new FindBestTask(player).setListener(listener).execute());
        // cone colour splits the seven species most evenly, leaflet midrib least
        assertEquals(Arrays.asList(6, 2, 5, 3, 7), best.get(0));

        // Once midrib present is ticked, the ranking comes back empty.
        key.selectState(12);
        run(new FindBestTask(player).setListener(listener).execute());
        assertTrue(best.get(1).isEmpty());
    }

    @Test
    public void countsStepsAndDifferencesFollowTheChoices() {
        key.selectState(5);
        // Ticking a state of feature 3 removes it from the six available features.
        assertEquals(5, key.getFeaturesAvailableCount());
        assertEquals(Arrays.asList(3), featureIds(key.getFeaturesSelected()));
        // Five of the seven entities are discarded, leaving the two named below.
        assertEquals(5, key.getEntitiesDiscardedCount());
        // E. horridus and E. lehmannii share only their midrib
        assertEquals(Arrays.asList(2, 4, 5, 6), featureIds(key.getDifferences()));

        // Ticking and then unticking both become steps; the untick is listed with a "- " prefix.
        key.selectState(1);
        key.deselectState(1);
        key.setNumericInput(4, "90");
        List<String> steps = new ArrayList<>();
        for (PlayerKey.Step step : key.getSteps()) {
            steps.add(step.getDescription() + " " + step.getRemainingCount());
        }
        // Each step shows the count left after it: 2 after blue-grey, 1 after entire, back to 2
        // after the untick, 1 after 90 mm.
        assertEquals(Arrays.asList("Leaflet colour: blue-grey 2", "Leaflet margin: entire 1",
                "- Leaflet margin: entire 2", "Leaflet length: 90 mm 1"), steps);

        // Index 1 is zero-based: steps 0 and 1 stay, so the key returns to the state after
        // "Leaflet margin: entire", with entity 4 left and the later numeric input gone.
        key.restoreStep(1);
        assertEquals(2, key.getSteps().size());
        assertEquals(ids(4), key.getEntitiesRemainingIdSet());
        assertTrue(key.isStateSelected(1));
        assertNull(key.getFeatureInput(4));
    }
}
