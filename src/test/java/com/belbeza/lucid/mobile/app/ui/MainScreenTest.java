/*
 * Robolectric tests of MainActivity opened with the welcome and on-start flags: drawer counts and
 * page switching, ticking on the features and chosen pages, the numeric-value dialog, the entities
 * list, restart, find-best, back handling and sharing a factsheet. setUp loads key 1 into the
 * LucidPlayer singleton and opens the screen through start, which a test may call again to reopen
 * it. Helpers reach views through the matching fragment or a fresh adapter view, click them, then
 * idle the main looper. snackbar advances the clock a second so the newest bar is in place. States
 * are selected on the shared PlayerKey directly when a test only needs the resulting filter.
 */
package com.belbeza.lucid.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;
import com.belbeza.mobile.sanbi.cycad_id.share.ShareFactsheetActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen as StartActivity opens it, on the sample key: 7 cycads; features margin, colour,
 * length (numeric), stem, cone colour, midrib. State 5 keeps 2 cycads, state 11 keeps 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    /**
     * In an AlertDialog, button1 is the positive button.
     */
    private static final int OK = android.R.id.button1;
    private MainActivity main;
    private PlayerKey key;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, and its result is posted to the main looper
        // for idle to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LucidPlayer player = LucidPlayer.getInstance();
        player.initKey(player.getKeyById(1));
        key = player.getPlayerKey();
        main = start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensOnFeaturesWithDrawerCountsAndSwitchesPages() {
        assertEquals(MainActivity.PAGE_FEATURES, main.getPageIndex());
        assertEquals("Features", main.getSupportActionBar().getTitle().toString());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Matching the four views plus eight actions listed here with the 12 rows.
        assertEquals(12, drawer.getCount()); // 3 views, divider, 8 actions
        // Row 2 is the entities view, showing a name and a count.
        assertEquals("Cycads remaining 7", text(row(drawer, 2, R.id.drawer_name)) + " " + text(row(drawer, 2, R.id.drawer_count)));
        assertEquals("Restart", text(row(drawer, 4, R.id.drawer_title)));
        key.selectState(5);
        assertEquals("2", text(row(drawer, 2, R.id.drawer_count)));
        // Row 1's count becomes 1 after the one selection.
        assertEquals("1", text(row(drawer, 1, R.id.drawer_count)));
        // Clicking row 2 switches the pager to the entities page and retitles the action bar.
        drawer.performItemClick(null, 2, 2);
        idle();
        assertEquals(MainActivity.PAGE_ENTITIES, main.getPageIndex());
        assertEquals("Cycads", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void featuresPageTicksAsksForNumbersAndOpensItems() {
        ExpandableListView list = page(FeaturesAvailableFragment.class, R.id.feature_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        tick(list, 1, 1); // colour: blue-grey
        assertEquals(2, key.getEntitiesRemainingCount());
        // 7 minus 2 gives 5 discarded.
        assertEquals("5 discarded, 2 remaining", snackbar());

        clickGroup(list, 1); // now the numeric feature, leaflet length
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter a value from 70 to 180 mm", text(dialog.findViewById(R.id.alertTitle)));
        // An empty entry and a non-number are both refused, so feature 4 stays unselected.
        for (String wrong : new String[] {"", "long"}) {
            ((EditText) dialog.findViewById(R.id.numeric_input)).setText(wrong);
            press(dialog, OK);
            assertFalse(key.isFeatureSelected(4));
        }

        // Tapping a feature's name opens FeatureActivity for it, and its image label reads "1 of
        // 1".
        adapter.getGroupView(0, true, null, list).findViewById(R.id.feature_name).performClick();
        Activity feature = open(FeatureActivity.class);
        assertEquals("Leaflet margin", text(feature.findViewById(R.id.item_name)));
        assertEquals("1 of 1", text(feature.findViewById(R.id.text_view)));
        // Tapping the second state's name opens the state pager on item 1.
        adapter.getChildView(0, 1, false, null, list).findViewById(R.id.state_name).performClick();
        Activity states = open(StatePagerActivity.class);
        assertEquals("Leaflet margin", states.getTitle().toString());
        assertEquals(1, ((ViewPager) states.findViewById(R.id.state_pager)).getCurrentItem());
    }

    @Test
    public void chosenPageUntickRestores() {
        key.selectState(5);
        ExpandableListView list = page(FeaturesChosenFragment.class, R.id.feature_list);
        // Colour, chosen through state 5, is the only group, and it is expanded.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount()); // colour
        assertTrue(list.isGroupExpanded(0));
        // Unticking the chosen state brings the 5 discarded cycads back, so 7 remain.
        tick(list, 0, 1);
        assertEquals(0, key.getFeaturesSelectedCount());
        assertEquals("5 restored, 7 remaining", snackbar());
    }

    @Test
    public void entitiesPageItalicisesAndOpensFactsheet() {
        ListView list = page(EntitiesRemainingFragment.class, R.id.entity_list);
        Spanned name = (Spanned) ((TextView) row(list, 0, R.id.entity_name)).getText();
        // The range 0 to 99 covers the whole name. Two StyleSpans are expected, the first of them
        // italic.
        StyleSpan[] spans = name.getSpans(0, 99, StyleSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Typeface.ITALIC, spans[0].getStyle());
        // Clicking a row opens that cycad's page in the content screen.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cycads/text/e_altensteinii.htm", intent.getStringExtra("_content_path"));
    }

    @Test
    public void menuRestartFindBestBackAndStartMessages() {
        // warning and welcome on first opening; "don't show again" hides the welcome next time
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("warningDialog")).getDialog().isShowing());
        Dialog welcome = welcomeDialog();
        ((CheckBox) welcome.findViewById(R.id.check_box)).setChecked(true);
        // Button2 is the negative button, pressed with "don't show again" ticked.
        press(welcome, android.R.id.button2);
        // Reopening through start reassigns controller, so tearDown ends the newest activity.
        controller.pause().stop().destroy();
        main = start();
        assertNull(welcomeDialog());

        key.selectState(5);
        menu(R.id.action_restart);
        // Restart asks for confirmation before clearing the key.
        confirm();
        assertEquals(0, key.getFeaturesSelectedCount());
        assertEquals("Key restarted, 7 remaining", snackbar());

        ExpandableListView list = page(FeaturesAvailableFragment.class, R.id.feature_list);
        menu(R.id.action_find_best);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.check_box)).setChecked(true);
        // Ticking the box in the prompt means the next find-best skips it.
        press(prompt, OK);
        // Each find-best expands the next feature in getBestFeatures order.
        int best = key.getBestFeatures().get(0), next = key.getBestFeatures().get(1);
        assertTrue(expanded(list, best));
        assertTrue(snackbar().startsWith("Best feature: "));
        menu(R.id.action_find_best); // no prompt the second time
        assertTrue(expanded(list, next));
        // With one cycad left no feature splits anything, and a message dialog says so.
        key.selectState(11);
        menu(R.id.action_find_best);
        assertEquals("No feature is left that splits the remaining cycads.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        main.setPageIndex(MainActivity.PAGE_ENTITIES);
        // Back on the entities page returns to features. Back on features asks for confirmation,
        // and only confirming finishes the activity.
        main.onBackPressed();
        assertEquals(MainActivity.PAGE_FEATURES, main.getPageIndex());
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareFactsheetFromEntitiesPage() {
        ListView list = page(EntitiesRemainingFragment.class, R.id.entity_list);
        // Row 6 has no factsheet, so its share button is hidden.
        assertEquals(View.GONE, row(list, 6, R.id.share_button).getVisibility()); // Stangeria: no factsheet
        String[] names = {"altensteinii", "ferox"};
        for (int i = 0; i < names.length; i++) {
            // Rows 0 and 1 send item type 3 with ids 1 and 2. The sender finishes itself after
            // starting a chooser that wraps a mail Intent.
            row(list, i, R.id.share_button).performClick();
            Activity sender = open(ShareFactsheetActivity.class);
            assertEquals((byte) 3, sender.getIntent().getByteExtra("_item_type", (byte) 0));
            assertEquals(i + 1, sender.getIntent().getIntExtra("_item_id", 0));
            assertTrue(sender.isFinishing());
            Intent chooser = shadowOf(sender).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Cycad ID factsheet: Encephalartos " + names[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            String base = "https://cycads.example.org/factsheets/";
            assertTrue(body, body.contains(base + "e_" + names[i] + ".pdf") && body.contains(base + "index.html"));
        }
    }

    /**
     * Reassigns controller, so later lifecycle calls and tearDown act on this latest activity.
     */
    private MainActivity start() {
        Intent intent = new Intent(LucidPlayer.getInstance(), MainActivity.class)
                .putExtra("_welcome_on_start", true).putExtra("_on_start", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment of that type is attached, so the caller then fails.
     */
    private <T extends View> T page(Class<?> type, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        return null;
    }

    /**
     * Builds a new row view from the adapter rather than the one on screen, so it shows the data
     * as it is now and its clicks run the row's own listeners.
     */
    private static <T extends View> T row(ListView list, int pos, int id) {
        return list.getAdapter().getView(pos, null, list).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }

    private String snackbar() {
        // the previous one is animated away first; the newest is the last child
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup parent = main.findViewById(R.id.snackbarLayout);
        View bar = parent.getChildAt(parent.getChildCount() - 1);
        return text(bar.findViewById(android.support.design.R.id.snackbar_text));
    }

    /**
     * Clicks the checkbox in a freshly built child view, which runs the same listener as the
     * visible one.
     */
    private static void tick(ExpandableListView list, int group, int child) {
        list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.check_box).performClick();
        idle();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // performItemClick needs a flat position. If group 0 is expanded with 3 children, group 1
        // sits at flat position 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, list.getExpandableListAdapter().getGroupId(group));
        idle();
    }

    /**
     * Group ids are feature ids, and the loop assumes the feature is among the groups.
     */
    private static boolean expanded(ExpandableListView list, int featureId) {
        int i = 0;
        while (list.getExpandableListAdapter().getGroupId(i) != featureId) i++;
        return list.isGroupExpanded(i);
    }

    private void menu(int id) {
        // Calls the handler directly with a menu item that carries only the id.
        main.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private void confirm() {
        // Presses the positive button of the confirm DialogFragment, then idles.
        press(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirm_dialog")).getDialog(), OK);
    }

    /**
     * Takes the next started Intent, checks where it goes and builds that activity from it.
     */
    private Activity open(Class<? extends Activity> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The welcome is taken to be the first showing dialog with a check_box. This holds only before
     * the find-best prompt has been shown.
     */
    private static Dialog welcomeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.check_box) != null) return d;
        }
        return null;
    }
}
