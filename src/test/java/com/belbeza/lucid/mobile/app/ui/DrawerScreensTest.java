/*
 * Robolectric tests that drive MainActivity's drawer and settings menu and then check the screens
 * those controls start. Each test clicks a row, reads the Intent that the shadow recorded, builds
 * the target activity from that Intent, and asserts on its views and on the shared PlayerKey.
 * setUp calls initKey on key 1 of the LucidPlayer singleton before MainActivity is built. Every
 * helper idles the main looper after acting, so posted work and AsyncTask results have landed
 * before the next assertion. Screens started for a result are finished and their result is fed
 * back through returnResult.
 */
package com.belbeza.lucid.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.drawer.ActionDrawerItem;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * The drawer's and the menu's other screens, reached from MainActivity on the sample key.
 * Sample data: state 10 (cone green) is common, rare and uncertain for three cycads; state 11
 * (cone brown) leaves one cycad.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Replaced in setUp before every test and torn down in tearDown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The key shared with every screen. Tests select states on it directly and read the counts
     * back.
     */
    private PlayerKey key;

    @Before
    public void setUp() {
        // AsyncTasks (actions, restart) do their work at once; their results wait for idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LucidPlayer player = LucidPlayer.getInstance();
        player.initKey(player.getKeyById(1));
        key = player.getPlayerKey();
        // setup() runs create, start, postCreate, resume and visible, so the drawer exists when
        // the test starts.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(player, MainActivity.class)).setup();
        main = controller.get();
        // Flushes the messages posted during startup, so the first click meets a settled screen.
        idle();
    }

    @After
    public void tearDown() {
        // Takes the activity through its full shutdown, so it does not outlive this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void eachDrawerPageOpensInTheContentScreen() throws Exception {
        // Three parallel arrays: index i pairs a drawer action with its title resource and its
        // asset path. Only terms lives under pages/.
        String[] actions = {"about", "howto", "glossary", "terms"};
        int[] titles = {R.string.about, R.string.howto, R.string.glossary, R.string.terms};
        String[] paths = {"cycads/text/about.htm", "cycads/text/howto.htm",
                "cycads/text/glossary.htm", "pages/terms.htm"};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = clickDrawer(actions[i]);
            assertEquals(IntroContentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(main.getString(titles[i]), intent.getStringExtra("_title"));
            assertEquals(paths[i], intent.getStringExtra("_content_path"));
            // Opening the asset throws if the path is missing, and parsing it proves the page has
            // a non-empty title.
            String html = IOUtils.toString(main.getAssets().open(paths[i]), "UTF-8");
            assertFalse(Jsoup.parse(html).title().isEmpty());
        }
    }

    @Test
    public void linkInsideAPageAndBackAgain() throws Exception {
        IntroContentActivity page = Robolectric.buildActivity(IntroContentActivity.class,
                clickDrawer("glossary")).setup().get();
        assertEquals(main.getString(R.string.glossary), page.getSupportActionBar().getTitle());
        // The cast fails if the container holds anything but a WebViewFragment.
        WebView web = ((WebViewFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
        ShadowWebView shadowWeb = shadowOf(web);
        String start = "file:///android_asset/cycads/text/glossary.htm";
        assertEquals(start, shadowWeb.getLastLoadedUrl());
        shadowWeb.pushEntryToHistory(start); // the shadow keeps no history of its own

        String href = Jsoup.parse(IOUtils.toString(page.getAssets().open("cycads/text/glossary.htm"),
                "UTF-8")).select("a[href]").first().attr("href");
        String link = start.substring(0, start.lastIndexOf('/') + 1) + href;
        // Strips the asset URL prefix and opens the linked asset, so a broken link fails here
        // before the WebView is checked.
        page.getAssets().open(link.substring("file:///android_asset/".length())).close();
        // an asset link stays in the WebView, which loads it
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, link));
        web.loadUrl(link);
        // loadUrl on the shadow adds no history entry, so the link is pushed by hand to give back
        // a page to return to.
        shadowWeb.pushEntryToHistory(link);

        // The first back goes back in the WebView to the start page and leaves the activity
        // running. The second back has no history left, so the activity finishes.
        page.onBackPressed();
        assertEquals(start, web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // a link that no installed app can open is dropped, and the page stays
        shadowOf(page.getApplication()).checkActivities(true);
        // checkActivities(true) makes a start with no matching activity throw. A true result means
        // the client handled the URL itself instead of letting the WebView load it.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "geo:-25.75,28.23"));
    }

    @Test
    public void differencesWithSeveralAndWithOneEntityLeft() {
        Intent intent = clickDrawer("differences");
        // This extra makes the screen open its help dialog, which the next lines fetch as the
        // latest AlertDialog.
        assertTrue(intent.getBooleanExtra("_help_on_start", false));
        DifferencesListActivity screen = buildFrom(DifferencesListActivity.class, intent);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(R.string.differences), screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.list_view);
        assertTrue(key.getDifferences().size() > 1);
        assertEquals(key.getDifferences().size(), list.getAdapter().getCount());
        // The adapter's items are the difference names, in the key's order.
        assertEquals(key.getDifferences().get(0).getName(), list.getAdapter().getItem(0));

        key.selectState(11);
        assertEquals(1, key.getEntitiesRemainingCount());
        // A new screen is built from a fresh drawer click, so it reads the key after state 11 was
        // selected.
        screen = buildFrom(DifferencesListActivity.class, clickDrawer("differences"));
        list = screen.findViewById(R.id.list_view);
        // With one cycad left the adapter is empty, so the empty view shows instead.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.differences_none),
                ((TextView) screen.findViewById(R.id.empty_view)).getText().toString());
    }

    @Test
    public void historyAfterThreeTicksRestoresTheFirstStep() {
        // Three steps that together leave one cycad, giving the history three rows.
        key.selectState(4);
        key.selectState(6);
        key.selectState(8);
        assertEquals(1, key.getEntitiesRemainingCount());
        clickDrawer("history");
        // History is started for a result with request code 20, so it is fetched from the
        // for-result queue.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, request.requestCode);
        HistoryActivity screen = buildFrom(HistoryActivity.class, request.intent);
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());

        // Clicking row 0 restores the key to just after the first step: only state 4 stays
        // selected, 5 cycads remain and one step is left.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertTrue(data.getBooleanExtra("_restored_session", false));
        assertEquals(5, key.getEntitiesRemainingCount());
        assertTrue(key.isStateSelected(4));
        assertFalse(key.isStateSelected(6));
        assertEquals(1, key.getSteps().size());
        // The round trip ends here. MainActivity must accept the restored-session result without
        // failing.
        returnResult(request.requestCode, data);
    }

    @Test
    public void untickingRetainUncertaintiesRestartsTheKeyWithTheOption() {
        key.selectState(10);
        // With uncertainties retained, state 10 keeps all three cycads, including the uncertain
        // one.
        assertEquals(3, key.getEntitiesRemainingCount());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result with request code 100.
        assertEquals(100, request.requestCode);
        SettingsActivity settings = buildFrom(SettingsActivity.class, request.intent);
        CheckBoxPreference retain = (CheckBoxPreference) settings.findPreference("retain_uncerts");
        assertTrue(retain.isChecked());
        // tap the row, as the user does
        ListView rows = settings.getListView();
        // The adapter items are the Preference objects, so the row is found by identity.
        // performItemClick runs the preference's own click handling, which toggles the box.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == retain) {
                rows.performItemClick(null, i, i);
            }
        }
        assertFalse(retain.isChecked());
        // Back ends settings with RESULT_OK and a result Intent, which is then handed to
        // MainActivity.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        returnResult(request.requestCode, shadowOf(settings).getResultIntent());

        // On that result MainActivity restarted the key: nothing is selected, all 7 cycads remain
        // and the option is now off.
        assertEquals(0, key.getFeaturesSelectedCount());
        assertEquals(7, key.getEntitiesRemainingCount());
        assertFalse(key.getRetainUncerts());
        key.selectState(10); // the uncertain cycad no longer remains
        // Without retained uncertainties, state 10 keeps only the common and rare cycads, so the
        // count goes from 3 to 2.
        assertEquals(2, key.getEntitiesRemainingCount());
    }

    /**
     * Runs every message due now on the paused main looper, without moving the clock forward.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the drawer row of an action; answers the activity it started, if any. */
    private Intent clickDrawer(String action) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Rows that are not actions, such as views and dividers, are skipped. Actions are
            // matched by getName, not by their shown label.
            if (item instanceof ActionDrawerItem && action.equals(((ActionDrawerItem) item).getName())) {
                drawer.performItemClick(null, i, i);
                idle();
                // Returns null if the click started nothing, so a caller that reads the Intent
                // fails at once.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // fail throws AssertionError, so the return below only satisfies the compiler.
        fail("no drawer row " + action);
        return null;
    }

    /**
     * Builds the activity from the given Intent through setup() and flushes its startup messages,
     * so dialogs opened on create are already showing.
     */
    private <T extends Activity> T buildFrom(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The main screen is paused under the other screen, gets its result, then comes back. */
    private void returnResult(int requestCode, Intent data) {
        controller.pause();
        // The result is delivered while MainActivity is paused, and resume comes only afterwards.
        shadowOf(main).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
        controller.resume();
        // Lets AsyncTask results posted by a restart reach the key before the test reads it.
        idle();
    }
}
