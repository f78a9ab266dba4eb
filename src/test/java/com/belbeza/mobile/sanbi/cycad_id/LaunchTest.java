/*
 * Drives the app's screens under Robolectric from the launcher through terms and registration, and
 * from the intro home page to MainActivity, checking the intent each screen starts and the
 * registration record it stores. Screens open through start(), which resolves each intent with the
 * package manager as the system would and then idles the main looper. awaitStarted polls for
 * activities that are started after background work. The registration record in storage carries
 * state from one screen to the next, so tests write it first to choose the route a launch takes.
 * giveContentHeight and pushEntryToHistory supply WebView behaviour that the Robolectric shadow
 * lacks.
 */
package com.belbeza.mobile.sanbi.cycad_id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.Button;
import android.widget.CheckBox;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.ui.InitActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.SplashScreenActivity;
import com.belbeza.lucid.mobile.app.ui.WebViewFragment;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;
import com.belbeza.mobile.sanbi.cycad_id.register.RegisterHomeActivity;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;
import com.belbeza.mobile.sanbi.cycad_id.terms.TermsActivity;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * URL prefix of bundled assets; content paths in intents are these URLs with the prefix
     * removed.
     */
    private static final String ASSETS = "file:///android_asset/";

    /**
     * Application of the current Robolectric environment, used for assets, storage and package
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartGoesThroughTermsAndRegistrationToTheKey() throws Exception {
        // The intent the manifest's MAIN/LAUNCHER entry yields, as a home screen would send it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = start(launcher);
        // The first start writes a registration record before routing anywhere.
        assertNotNull(RegisterUtils.readFromStorage(app));

        // The launcher screen's next started activity is the terms page.
        Intent termsIntent = shadowOf(start).getNextStartedActivity();
        Activity terms = start(termsIntent);
        WebView page = terms.findViewById(R.id.web_view);
        CheckBox accept = terms.findViewById(R.id.accept_check_box);
        Button next = terms.findViewById(R.id.next_button);
        assertEquals(ASSETS + "pages/terms.htm", shadowOf(page).getLastLoadedUrl());
        // Confirms the terms asset opens and its first byte is readable, i.e. the file is not
        // empty.
        assertTrue(app.getAssets().open("pages/terms.htm").read() > 0);

        // Robolectric's WebView has no content height: the page is "finished" but not laid out
        // yet, so the box waits, until the page has a height.
        shadowOf(page).getWebViewClient().onPageFinished(page, ASSETS + "pages/terms.htm");
        // Advances the main looper clock by 100 ms so delayed checks run; without a content height
        // the box stays disabled.
        idleFor(100);
        assertFalse(accept.isEnabled());
        // With a height of 900 in place, the next delayed check enables the box.
        giveContentHeight(page, 900);
        idleFor(100);
        assertTrue(accept.isEnabled());

        // Each click toggles the box, and the next button follows its state; the third click
        // leaves it ticked before next is pressed.
        assertFalse(next.isEnabled());
        accept.performClick();
        assertTrue(next.isEnabled());
        accept.performClick();
        assertFalse(next.isEnabled());
        accept.performClick();
        next.performClick();

        // Pressing next stores the acceptance in the registration record.
        assertTrue(RegisterUtils.readFromStorage(app).isTermsAccepted());
        Intent restart = shadowOf(terms).getNextStartedActivity();
        // The restart clears the back stack and starts a fresh task, so the launcher routes again
        // from scratch.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // With terms accepted but neither deferral nor passcode stored, the route now leads to
        // RegisterHomeActivity.
        assertEquals(RegisterHomeActivity.class.getName(),
                shadowOf(start(restart)).getNextStartedActivity().getComponent().getClassName());

        // deferred
        Register model = RegisterUtils.readFromStorage(app);
        // A later timestamp of now marks registration as deferred, which lets the launch continue
        // to the key.
        model.setLater(System.currentTimeMillis());
        RegisterUtils.writeToStorage(app, model);
        assertLeadsToMainWithKey(restart);

        // registered
        model.setLater(-1L);
        // Clearing the deferral with -1 and storing a passcode takes the registered route to the
        // same main screen.
        model.setPasscode("123456");
        RegisterUtils.writeToStorage(app, model);
        assertLeadsToMainWithKey(restart);
    }

    @Test
    public void scrollingTheTermsEnablesTheAcceptBoxAndTurningKeepsThePage() throws Exception {
        // A new Register is stored first so the terms screen starts from a record with nothing
        // accepted.
        RegisterUtils.writeToStorage(app, new Register());
        ActivityController<TermsActivity> controller = Robolectric.buildActivity(TermsActivity.class).setup();
        Activity terms = controller.get();
        CheckBox accept = terms.findViewById(R.id.accept_check_box);
        assertFalse(accept.isEnabled());

        // Scrolling the page, without any content height supplied, is enough to enable the box.
        terms.findViewById(R.id.web_view).scrollTo(0, 40);

        assertTrue(accept.isEnabled());

        // the device turns: the recreated screen shows the page again
        WebView page = terms.findViewById(R.id.web_view);
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl()); // the shadow keeps no history of its own
        // recreate destroys and rebuilds the activity as a rotation would; the rebuilt screen must
        // load the terms page again.
        page = controller.recreate().get().findViewById(R.id.web_view);
        assertEquals(ASSETS + "pages/terms.htm", page.getUrl());
    }

    @Test
    public void introHomeLinksStartTheKeyAndOpenPages() throws Exception {
        RegisterUtils.writeToStorage(app, new Register());
        // With a record present, InitActivity starts the configured intro action and finishes
        // itself.
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent introIntent = shadowOf(init).getNextStartedActivity();
        assertEquals(LucidPlayerConfig.introActionName(), introIntent.getAction());
        assertTrue(init.isFinishing());

        // The intro intent carries only an action, which start resolves to the intro home screen.
        AppCompatActivity home = (AppCompatActivity) start(introIntent);
        WebView page = webView(home);
        assertEquals(ASSETS + "pages/intro_home.htm", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        ShadowActivity shadow = shadowOf(home);
        // Hrefs are read from the asset itself, so the test follows whatever links the page really
        // holds.
        List<String> links = links("pages/intro_home.htm");
        assertTrue(links.contains("action:startKey"));
        assertTrue(links.contains("action:about"));

        // first time the key is initialised, later restarted (no welcome then)
        assertTrue(client.shouldOverrideUrlLoading(page, "action:startKey"));
        // MainActivity starts only after the key is initialised in the background, hence the
        // polling wait.
        Intent main = awaitStarted(shadow);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default false means a missing extra fails the check; on the second start the default
        // true does the same.
        assertTrue(main.getBooleanExtra("_welcome_on_start", false));
        assertTrue(LucidPlayer.getInstance().getPlayerKey().isInit());
        assertTrue(client.shouldOverrideUrlLoading(page, "action:startKey"));
        assertFalse(awaitStarted(shadow).getBooleanExtra("_welcome_on_start", true));

        assertTrue(client.shouldOverrideUrlLoading(page, "action:about"));
        Intent about = shadow.getNextStartedActivity();
        assertEquals(IntroContentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("About", about.getStringExtra("_title"));
        String aboutPath = LucidPlayer.getInstance()
                .getKeyById(home.getResources().getInteger(R.integer.main_key_id)).getAboutPath();
        assertEquals(aboutPath, about.getStringExtra("_content_path"));
        assertTrue(app.getAssets().open(aboutPath).read() > 0);

        // A link to an asset that does not exist is consumed, but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(page, ASSETS + "pages/no_such_page.htm"));
        assertNull(shadow.getNextStartedActivity());

        // The third link on the page is taken as an ordinary page link, opened in a content
        // screen.
        String guideUrl = links.get(2);
        assertTrue(client.shouldOverrideUrlLoading(page, guideUrl));
        Intent guide = shadow.getNextStartedActivity();
        // The content path is the link with the asset prefix stripped.
        assertEquals(guideUrl.substring(ASSETS.length()), guide.getStringExtra("_content_path"));

        // In the guide a link opens in place (the WebView records it in its history); Up goes back
        // to the guide, then closes the screen.
        Activity content = start(guide);
        WebView guidePage = webView((AppCompatActivity) content);
        assertEquals(guideUrl, shadowOf(guidePage).getLastLoadedUrl());
        String link = links(guide.getStringExtra("_content_path")).get(0);
        // false means the guide's WebView loads the link itself instead of starting another
        // screen.
        assertFalse(shadowOf(guidePage).getWebViewClient().shouldOverrideUrlLoading(guidePage, link));
        // Both URLs are pushed so the shadow has a back history for Up to walk.
        shadowOf(guidePage).pushEntryToHistory(guideUrl);
        shadowOf(guidePage).pushEntryToHistory(link);

        // The first Up goes back one page in the WebView and keeps the screen open; the second,
        // with no history left, finishes it.
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(content.isFinishing());
        assertEquals(guideUrl, guidePage.getUrl());
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    @Test
    public void splashScreenLeadsToMainAsInitActivityDoes() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        idleFor(SplashScreenActivity.SPLASH_DELAY);

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("_init_on_start", false));
        assertEquals(LucidPlayerConfig.showWelcomeMessage(), main.getBooleanExtra("_welcome_on_start", false));
        assertTrue(main.getBooleanExtra("_on_start", false));
        assertTrue(splash.isFinishing());
    }

    /**
     * Starts the intent, waits for MainActivity and checks that the main key was selected and
     * initialised along the way.
     */
    private void assertLeadsToMainWithKey(Intent startIntent) throws Exception {
        Intent main = awaitStarted(shadowOf(start(startIntent)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(LucidPlayer.getInstance().getPlayerKey().isInit());
        assertEquals(app.getResources().getInteger(R.integer.main_key_id),
                LucidPlayer.getInstance().getSelectedKey().getId());
    }

    /** Starts the activity that the package manager resolves the intent to, as Android would. */
    private Activity start(Intent intent) throws Exception {
        // Resolving covers intents carrying only an action as well as explicit ones; an intent
        // nothing resolves to ends in a NullPointerException on the next line.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; the idle then runs what it
        // posted to the main thread.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for work on other threads (tasks, StartActivity's thread) to start an activity. */
    private static Intent awaitStarted(ShadowActivity shadow) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, each idling the looper so results posted
        // from other threads can start their activity.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadow.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Moves the main looper clock forward, running every callback that falls due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The WebView lives in the WebViewFragment placed in fragment_container.
     */
    private static WebView webView(AppCompatActivity activity) {
        return ((WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
    }

    private List<String> links(String assetPath) throws Exception {
        // Returns every anchor href in document order, so indexes like get(2) pick a fixed link.
        return Jsoup.parse(app.getAssets().open(assetPath), "UTF-8", "").select("a[href]").eachAttr("href");
    }

    /** Robolectric's WebView never lays a page out; this gives it the height a loaded page has. */
    private static void giveContentHeight(WebView webView, final int height) {
        // The original provider is kept so that every call except getContentHeight is forwarded to
        // it unchanged.
        final Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(
                WebView.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return "getContentHeight".equals(method.getName())
                                ? height : method.invoke(provider, args);
                    }
                }));
    }
}
