/*
 * Robolectric tests for paging through item images, the full-screen gallery, the page WebView's
 * JavaScript bridges and asset lookup in expansion files. Each test builds a screen, runs the main
 * looper forward one simulated second at a time, and asserts on views and on the Intents the
 * shadows recorded. Glide decodes on its own threads, so image checks poll with real sleeps
 * between idles. gallery and pageView build fresh activities from Intents. The expansion test
 * swaps in ZipApp as the application, so a version 3 main OBB is looked for.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.download.XAPKFile;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.ui.images.GalleryImage;
import com.belbeza.lucid.mobile.app.ui.webview.ImageGalleryInterface;
import com.belbeza.lucid.mobile.app.ui.webview.ImageViewerInterface;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * The one sample asset used for every gallery and bridge image below.
     */
    private static final String IMAGE = "cycads/images/s_lobed.png";

    /**
     * Advances the looper clock one second and runs everything due by then, so delayed posts and
     * short animations finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The pager's page now on screen (laid out where the pager has scrolled to). */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are laid out side by side and the pager scrolls across them. With no page
            // margin and a width of 480, the page at left 480 is current when scrollX is 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    /** Runs the main looper until Glide, decoding on its own threads, has put a picture in the view. */
    private static void assertImageLoads(View page) throws InterruptedException {
        android.widget.ImageView image = page.findViewById(R.id.image_view);
        // Polls at most 100 times at 50 ms, about 5 seconds of real time, before the assertion
        // gives up.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull("no picture was loaded", image.getDrawable());
    }

    @Test
    public void itemImagesPageThroughAndTapOpensGalleryInTheTypesMode() throws InterruptedException {
        // item type, item id, its image count in the sample key, that type's gallery mode
        int[][] items = {{1, 6, 2, 1}, {2, 2, 1, 1}, {3, 1, 2, 0}};
        for (int[] item : items) {
            // A bare FragmentActivity hosts the fragment, so the gallery start is recorded on
            // host.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ImagePagerFragment.newInstance((byte) item[0], item[1])).commitNow();
            idle();
            ViewPager pager = host.findViewById(R.id.view_pager);
            int n = item[2];
            assertEquals(n, pager.getAdapter().getCount());
            assertEquals("1 of " + n, text(host, R.id.text_view));
            assertImageLoads(currentPage(pager));
            // Jumps to the last image without smooth scrolling. The label follows: for n = 2 it
            // reads "2 of 2".
            pager.setCurrentItem(n - 1, false);
            idle();
            assertEquals(n + " of " + n, text(host, R.id.text_view));
            assertImageLoads(currentPage(pager));

            // Tapping the image on screen opens the gallery at that index, using the mode for that
            // item type. For the row {3, 1, 2, 0} that is index 1 and mode 0.
            currentPage(pager).findViewById(R.id.image_view).performClick();
            idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(ImageGalleryActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(n - 1, started.getIntExtra(ImageGalleryActivity.INDEX, -1));
            assertEquals(item[3], started.getIntExtra(ImageGalleryActivity.MODE, -1));
            ArrayList<GalleryImage> images = started.getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
            assertEquals(n, images.size());
            // The last image's path must name an asset that exists.
            assertTrue(AssetsUtils.isAssetPathValid(images.get(n - 1).getPath()));
        }
    }

    /**
     * Builds a three-image gallery in the given mode, starting at the given index, and returns the
     * controller so a test can drive the lifecycle.
     */
    private static ActivityController<ImageGalleryActivity> gallery(int mode, int index) {
        ArrayList<GalleryImage> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GalleryImage image = new GalleryImage(IMAGE);
            // Image 1 gets an empty caption. The others carry markup, which is shown without its
            // tags, so "Cone <i>0</i>" reads "Cone 0".
            image.setCaption(i == 1 ? "" : "Cone <i>" + i + "</i>");
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images)
                .putExtra(ImageGalleryActivity.INDEX, index)
                .putExtra(ImageGalleryActivity.MODE, mode);
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        idle();
        return controller;
    }

    @Test
    public void galleryShowsPositionAndCaptionWrapsAroundTogglesOverlaysAndCloses() throws InterruptedException {
        ActivityController<ImageGalleryActivity> controller = gallery(0, 0);
        ImageGalleryActivity a = controller.get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        View caption = a.findViewById(R.id.caption);
        // The position label is 1-based and written as "n/3".
        assertEquals("1/3", text(a, R.id.position));
        assertEquals("Cone 0", text(a, R.id.caption));
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertImageLoads(currentPage(pager));

        // A pager item is the image index plus one, so item 2 is the second image. Its empty
        // caption hides the caption view.
        pager.setCurrentItem(2, false);
        assertEquals("2/3", text(a, R.id.position));
        assertEquals(View.GONE, caption.getVisibility());
        // back from the background, not recreated: the image swiped to stays
        controller.pause().stop().restart().start().resume();
        assertEquals("2/3", text(a, R.id.position));
        assertEquals(2, pager.getCurrentItem());

        // a swipe past the last image settles on the trailing copy of the first, then jumps to it
        pager.setCurrentItem(3, false);
        // A smooth scroll onto item 4, the copy of the first image. After settling, the pager is
        // moved to the real first image at item 1.
        pager.setCurrentItem(4, true);
        idle();
        pager.computeScroll(); // no frames are drawn here, so the settling scroll is run by hand
        pager.computeScroll();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1/3", text(a, R.id.position));

        View navigation = a.findViewById(R.id.navigation_layout);
        // The first tap fades the navigation and caption overlays to alpha 0, and the second tap
        // brings them back to 1.
        currentPage(pager).findViewById(R.id.image_view).performClick();
        idle();
        assertEquals(0f, navigation.getAlpha(), 0f);
        assertEquals(0f, a.findViewById(R.id.caption_layout).getAlpha(), 0f);
        currentPage(pager).findViewById(R.id.image_view).performClick();
        idle();
        assertEquals(1f, navigation.getAlpha(), 0f);

        a.findViewById(R.id.close_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lightGalleryKeepsPositionAndHiddenOverlaysAcrossRecreate() {
        // Mode 1, starting at image index 2, which is pager item 3.
        ActivityController<ImageGalleryActivity> controller = gallery(1, 2);
        ImageGalleryActivity a = controller.get();
        assertEquals("3/3", text(a, R.id.position));
        // The tap hides the overlays before the activity is recreated.
        a.findViewById(R.id.image_view).performClick();

        // recreate destroys the activity and rebuilds it from saved state, and the position and
        // hidden overlays must survive.
        a = controller.recreate().get();
        idle();
        assertEquals("3/3", text(a, R.id.position));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0f, a.findViewById(R.id.navigation_layout).getAlpha(), 0f);
    }

    /**
     * Opens the page activity for an asset path and returns its WebView, with its client and
     * bridges already installed.
     */
    private static WebView pageView(String path) {
        IntroContentActivity a = Robolectric.buildActivity(IntroContentActivity.class,
                new Intent().putExtra("_content_path", path)).setup().get();
        idle();
        return a.findViewById(R.id.web_view);
    }

    @Test
    public void pageBridgesOpenGalleryWithCleanedCaptions() {
        WebView web = pageView("cycads/text/howto.htm");
        String url = AssetsUtils.getAssetUrl(IMAGE);
        // Returns the objects registered under the JavaScript names "gallery" and "viewer".
        ImageGalleryInterface gallery = (ImageGalleryInterface) shadowOf(web).getJavascriptInterface("gallery");
        ImageViewerInterface viewer = (ImageViewerInterface) shadowOf(web).getJavascriptInterface("viewer");

        // Takes a JSON array of URLs, a JSON array of captions and a start index. A URL with a
        // query and a fragment still maps to the plain path IMAGE. The caption " <p>a male
        // cone.</p> " loses its tags, surrounding spaces and final full stop, and is capitalised
        // to "A male cone".
        gallery.open("[\"" + url + "?v=1#top\",\"" + url + "\"]", "[\" <p>a male cone.</p> \",\"\"]", 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArrayList<GalleryImage> images = started.getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        assertEquals(ImageGalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(IMAGE, images.get(0).getPath());
        assertEquals("A male cone", images.get(0).getCaption());
        assertEquals("", images.get(1).getCaption());
        assertEquals(1, started.getIntExtra(ImageGalleryActivity.INDEX, -1));

        // The caption count here differs from the URL count, and the result is one image with an
        // empty caption.
        gallery.open("[\"" + url + "\"]", "[\"a\",\"b\"]", 0);
        images = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        assertEquals(1, images.size());
        assertEquals("", images.get(0).getCaption());

        // The single-image bridge cleans its caption the same way.
        viewer.open(url, "<p>leaflets.</p>");
        images = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        assertEquals(IMAGE, images.get(0).getPath());
        assertEquals("Leaflets", images.get(0).getCaption());
    }

    @Test
    public void withoutExpansionFilesAssetsServeEverything() {
        WebView web = pageView("cycads/text/howto.htm");
        // The default app has no expansion files, so the WebView client does not intercept the
        // request and returns null, and the load stays with the WebView's own asset handling.
        assertFalse(ExpansionUtils.isAssetInExpansionFile(IMAGE));
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, AssetsUtils.getAssetUrl(IMAGE)));
        assertTrue(AssetsUtils.isAssetPathValid(IMAGE));
    }

    /** An app with one main expansion file, version 3. */
    public static class ZipApp extends LucidPlayer {
        @Override
        public XAPKFile[] getXAPKFiles() {
            return new XAPKFile[] {new XAPKFile(true, 3)};
        }
    }

    @Test
    @Config(application = ZipApp.class)
    public void expansionZipIsFoundAndStreamedToWebViewAndGlide() throws Exception {
        // Gives the shadow environment an external storage directory before the OBB path is built.
        ShadowEnvironment.addExternalDir("sdcard");
        LucidPlayer app = LucidPlayer.getInstance();
        String path = "cycads/images/zipped.png";
        // The file is named main.<version>.<package>.obb, and the version must match the 3 that
        // ZipApp reports.
        File obb = new File(app.getObbDir(), "main.3." + app.getPackageName() + ".obb");
        // The entry is named exactly as the asset path. Closing the zip writes its central
        // directory, so the lookup that follows can read it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry(path));
            zip.write("zipped".getBytes());
        }
        assertTrue(ExpansionUtils.isAssetInExpansionFile(path));
        // Only the zipped path is found in the expansion file. IMAGE is still served from the APK
        // assets.
        assertFalse(ExpansionUtils.isAssetInExpansionFile(IMAGE));

        WebView web = pageView("cycads/text/howto.htm");
        // The client answers the asset URL with the zipped bytes.
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, AssetsUtils.getAssetUrl(path));
        assertEquals("zipped", IOUtils.toString(response.getData(), "UTF-8"));

        // Glide's stream loader for ExpansionFile must read the same entry.
        assertEquals("zipped", IOUtils.toString(Glide.buildStreamModelLoader(ExpansionFile.class, app)
                .getResourceFetcher(new ExpansionFile(path), 0, 0).loadData(Priority.NORMAL), "UTF-8"));
    }
}
