/*
 * Drives the registration screens in Robolectric through the later button, the details form, the
 * passcode screen and a server that never answers, and checks which activity each step starts and
 * what is saved. Each test seeds storage with store() and starts RegisterServiceStub on PORT when
 * it needs a live service; stopStub shuts the service down afterwards. Requests run on real
 * background threads, so waitFor idles the main looper and polls until a condition holds.
 * nextStarted uses waitFor to take started intents one at a time, in the order they were started.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.mobile.sanbi.cycad_id.AppUtils;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.StartActivity;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.rpc.RegisterTask;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;
import com.belbeza.stubs.RegisterServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Registration as a new user meets it after accepting the terms, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** The port of R.string.register_api_base. */
    private static final int PORT = 8089;
    private static final String EMAIL = "ada@example.org";
    /**
     * Flags every intent back to StartActivity must carry exactly: the tests compare with equals,
     * so one extra or missing flag fails. NEW_TASK with CLEAR_TASK drops the registration screens
     * from the back stack.
     */
    private static final int NEW_CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless startStub ran. It is set back to null once stopped so that stopStub does not
     * stop it a second time.
     */
    private RegisterServiceStub stub;

    @Before
    public void deviceHasAnAndroidId() {
        // a device always has one; Robolectric's settings start empty
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c2a9d5e7b6c40");
    }

    @After
    public void stopStub() {
        if (stub != null) stub.stop();
    }

    @Test
    public void laterDefersRegistrationFor180SecondsAndRegisterOpensTheForm() throws Exception {
        store(null, -1L);
        long before = System.currentTimeMillis();
        click(Robolectric.buildActivity(RegisterHomeActivity.class).setup().get(), R.id.later_button);
        assertEquals(NEW_CLEAR, nextStarted(StartActivity.class).getFlags());
        // The deferral timestamp is read back from storage and must not be earlier than the moment
        // just before the click.
        assertTrue(RegisterUtils.readFromStorage(app).getLater() >= before);

        // Straight after choosing later, StartActivity is expected to skip registration and open
        // MainActivity.
        Robolectric.buildActivity(StartActivity.class).create();
        nextStarted(MainActivity.class);

        // 200000 ms puts the deferral 200 s in the past, beyond the 180 s the test name gives, so
        // StartActivity must ask again with RegisterHomeActivity.
        store(null, System.currentTimeMillis() - 200000L);
        Robolectric.buildActivity(StartActivity.class).create();
        nextStarted(RegisterHomeActivity.class);

        click(Robolectric.buildActivity(RegisterHomeActivity.class).setup().get(), R.id.register_button);
        nextStarted(RegisterUserActivity.class);
    }

    @Test
    public void formChecksTheEmailPostsTheDetailsAndShowsARefusal() throws Exception {
        store(null, -1L);
        startStub();
        ActivityController<RegisterUserActivity> controller =
                Robolectric.buildActivity(RegisterUserActivity.class).setup();
        final RegisterUserActivity form = controller.get();
        final TextView error = form.findViewById(R.id.error_text_view);

        // An empty address and one without an at sign must both be refused on the screen itself.
        // The checks are that no wait dialog appears, the button stays enabled, and no passcode
        // reaches the service.
        for (String email : new String[]{"", "ada.example.org"}) {
            type(form, R.id.email_edit_text, email);
            click(form, R.id.register_button);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(form.getString(R.string.error_invalid_email), error.getText().toString());
            assertNull(form.getSupportFragmentManager().findFragmentByTag("wait_dialog"));
            assertTrue(form.findViewById(R.id.register_button).isEnabled());
        }
        assertNull(stub.getPasscode("ada.example.org"));

        type(form, R.id.email_edit_text, EMAIL);
        type(form, R.id.name_edit_text, "Ada");
        type(form, R.id.work_edit_text, "Botanist");
        type(form, R.id.organisation_edit_text, "SANBI");
        Spinner countries = form.findViewById(R.id.country_spinner);
        // The spinner lists countries by display name in the default locale. The loop selects the
        // row that matches, and the form is expected to save the two-letter code. If no row
        // matches, the selection stays put and the country assertion fails.
        String southAfrica = new Locale("", "ZA").getDisplayCountry();
        for (int i = 0; i < countries.getCount(); i++) {
            if (southAfrica.equals(countries.getItemAtPosition(i).toString())) countries.setSelection(i);
        }
        // Clicked without idling the looper. The response is posted to the main looper, so it
        // cannot dismiss the wait dialog before the assertion below sees it.
        form.findViewById(R.id.register_button).performClick();
        // Commits the dialog fragment now, so findFragmentByTag can see it.
        form.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("wait_dialog"));

        // nextStarted idles the looper while waiting, so by the time ConfirmEmailActivity is
        // started the response has been handled and the dialog is gone.
        nextStarted(ConfirmEmailActivity.class);
        assertNotNull(stub.getPasscode(EMAIL));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("wait_dialog"));
        Register saved = RegisterUtils.readFromStorage(app);
        assertEquals("ZA", saved.getCountry());
        assertEquals("Botanist", saved.getLastName());
        assertEquals("SANBI", saved.getOrganisation());

        // back from the confirm screen, with the service gone: the connection is refused
        stub.stop();
        stub = null;
        // Pausing and resuming stands for coming back from the confirm screen with the same
        // details still in place. With nothing listening on PORT, the request fails to connect.
        controller.pause().resume();
        click(form, R.id.register_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.getString(R.string.error_incorrect_details).equals(error.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(form.findViewById(R.id.register_button).isEnabled());

        // a request cancelled before it ran reports a failure
        final int[] cancelled = {-9};
        // Built with only the base address and cancelled before execute, so no request is ever
        // sent.
        RegisterTask task = new RegisterTask(form, form.getString(R.string.register_api_base));
        task.setRegisterListener((code, status) -> cancelled[0] = code);
        task.cancel(true);
        // Cancelling posts the task's cancellation callback to the main looper, and idling runs
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // cancelled starts at -9, so this only passes if the listener actually ran and reported
        // code 1.
        assertEquals(1, cancelled[0]);
    }

    @Test
    public void timeoutOffersRetryOrLaterAlsoToAScreenLeftMeanwhile() throws Exception {
        store(EMAIL, -1L);
        // Without this, the default serial executor would hold the confirm request until the
        // form's request timed out, doubling the wait.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // the two requests wait side by side
        ActivityController<RegisterUserActivity> formController = Robolectric.buildActivity(RegisterUserActivity.class).setup();
        ActivityController<ConfirmEmailActivity> confirmController = Robolectric.buildActivity(ConfirmEmailActivity.class).setup();
        final RegisterUserActivity form = formController.get();
        final ConfirmEmailActivity confirm = confirmController.get();
        // a service that takes the requests and never answers: the 15 s read timeout runs out
        try (ServerSocket silent = new ServerSocket()) {
            // Lets the bind succeed while the port of an earlier test's service may still be in
            // TIME_WAIT. Nothing calls accept, but the system still completes connections into the
            // backlog, so requests connect and then get no reply. The socket closes at the end of
            // the block.
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", PORT));
            click(form, R.id.register_button);
            type(confirm, R.id.passcode_edit_text, "123456");
            click(confirm, R.id.confirm_button);
            // both screens go to the background while their requests wait
            formController.pause().saveInstanceState(new Bundle()).stop();
            confirmController.pause().saveInstanceState(new Bundle()).stop();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return form.getSupportFragmentManager().findFragmentByTag("retry_dialog") != null
                            && confirm.getSupportFragmentManager().findFragmentByTag("retry_dialog") != null;
                }
            });
        }
        formController.restart().resume();
        confirmController.restart().resume();
        DialogFragment confirmRetry = (DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("retry_dialog");
        assertTrue(confirmRetry.getDialog().isShowing());
        DialogFragment retry = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("retry_dialog");
        AlertDialog dialog = (AlertDialog) retry.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(form.getString(R.string.button_retry),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        long before = System.currentTimeMillis();
        // The negative button acts as later. It must store a fresh deferral and go back to
        // StartActivity with the cleared task.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(NEW_CLEAR, nextStarted(StartActivity.class).getFlags());
        assertTrue(RegisterUtils.readFromStorage(app).getLater() >= before);
    }

    @Test
    public void confirmChecksThePasscodeAndRegistersForGood() throws Exception {
        Register model = store(EMAIL, -1L);
        startStub();
        // the passcode is issued as the form asks for it
        new RegisterTask(app, app.getString(R.string.register_api_base)
                + app.getString(R.string.register_api_register_path)).execute(model);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stub.getPasscode(EMAIL) != null;
            }
        });
        String passcode = stub.getPasscode(EMAIL);

        final ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class).setup().get();
        final TextView error = confirm.findViewById(R.id.error_text_view);
        // Three digits are refused on the screen with error_invalid_passcode, and no request is
        // sent.
        type(confirm, R.id.passcode_edit_text, "123");
        click(confirm, R.id.confirm_button);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(confirm.getString(R.string.error_invalid_passcode), error.getText().toString());

        // Adding one and wrapping at a million always gives a different six-digit code. For
        // example, 999999 becomes 000000. The screen accepts it, so it reaches the service, which
        // answers 403.
        type(confirm, R.id.passcode_edit_text, String.format("%06d", (Integer.parseInt(passcode) + 1) % 1000000));
        click(confirm, R.id.confirm_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.getString(R.string.error_incorrect_passcode).equals(error.getText().toString());
            }
        });
        // A rejected passcode must not be written to storage.
        assertNull(RegisterUtils.readFromStorage(app).getPasscode());

        type(confirm, R.id.passcode_edit_text, passcode);
        click(confirm, R.id.confirm_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A correct passcode is expected to bring up an AlertDialog. Its positive button
                // leads to StartActivity.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NEW_CLEAR, nextStarted(StartActivity.class).getFlags());
        assertTrue(AppUtils.hasRegistered(RegisterUtils.readFromStorage(app)));

        // never asked again: the key opens
        Robolectric.buildActivity(StartActivity.class).create();
        nextStarted(MainActivity.class);
    }

    /**
     * Writes a model whose terms are accepted, so the flow starts past the terms. The tests pass
     * -1L for later when no deferral is set, and a past timestamp when one should have run out.
     * The model is returned so a test can post it as is.
     */
    private Register store(String email, long later) {
        Register model = new Register();
        model.setTermsAccepted(true);
        model.setEmailAddress(email);
        model.setLater(later);
        RegisterUtils.writeToStorage(app, model);
        return model;
    }

    private void startStub() throws Exception {
        stub = new RegisterServiceStub();
        stub.start(PORT);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling runs whatever the click posted to the main looper, such as fragment transactions and
     * error text, so later assertions see it at once. Work on background threads still needs
     * waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the requests run on real threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s leaves room for the timeout test, whose requests wait 15 s before failing.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails with "timed out" once the deadline passes. Otherwise it sleeps 20 ms so the
            // request threads can make progress.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        // The peek only waits for an intent to be recorded. getNextStartedActivity then removes
        // it, so the next call checks the following start. An intent left unconsumed would be
        // compared in place of the expected one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
