/*
 * Opens the launcher activity the manifest declares and follows it on a fresh install, checking
 * that it finishes, stores a registration record and hands over to TermsActivity. The terms screen
 * must show the configured terms page with its next button disabled. start() builds each screen
 * straight from the intent's component, and draw() renders the resulting window to a PNG whose
 * path is printed with a summary line.
 */
package com.belbeza.mobile.sanbi.cycad_id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;
import com.belbeza.mobile.sanbi.cycad_id.terms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the activity that the manifest names for MAIN/LAUNCHER,
 * then the screen it routes to. It also draws that screen to target/start-screen.png. The README's
 * start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTermsOnFreshInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent means the manifest declares no launcher activity; the message names that
        // case.
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);

        Activity launcher = start(launch);
        // The launcher only routes: it finishes after starting the next screen.
        assertTrue(launcher.isFinishing());
        // a fresh install stores its registration record before anything else
        assertNotNull(RegisterUtils.readFromStorage(context));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        Activity terms = start(next);
        // Next stays disabled until the terms are accepted.
        assertFalse(terms.findViewById(R.id.next_button).isEnabled());
        assertTrue(shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_view))
                .getLastLoadedUrl().endsWith(context.getString(R.string.terms_content_path)));

        // The summary line names the launcher, the screen it led to with its title, and the PNG
        // path returned by draw.
        System.out.println("Started " + launch.getComponent().getShortClassName()
                + ", now showing " + terms.getClass().getSimpleName() + ": " + terms.getTitle()
                + " (drawn to " + draw(terms, new File("target/start-screen.png")) + ")");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Only intents with an explicit component work here; an intent carrying just an action
        // gives a NullPointerException.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String draw(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw, and real pixels need the NATIVE graphics mode on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory on a first run so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
