/*
 * Lets a user enter the passcode sent to their registration email address, checks it on the device
 * against a configured length and regex, then sends it with the stored registration details to a
 * validation endpoint. onCreate loads the Register model from storage and wires the field and
 * button. A confirm click runs validatePasscode, then doConfirmAction starts a RegisterTask whose
 * listener calls onConfirmAction. A timeout opens a retry dialog whose answer returns through
 * onDialogResult; a failure shows an error and re-enables the button; any other result shows a
 * success alert. savePasscodeAndContinue and doLaterAction both write the model back and restart
 * StartActivity in a fresh task.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.dialogs.ConfirmDialog;
import com.belbeza.lucid.mobile.app.dialogs.WaitDialog;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.KeyboardUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sanbi.cycad_id.AppConstants;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.StartActivity;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.rpc.RegisterListener;
import com.belbeza.mobile.sanbi.cycad_id.register.rpc.RegisterTask;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;

import java.util.regex.Pattern;

import timber.log.Timber;

public class ConfirmEmailActivity extends LucidActivity implements AppConstants, DialogListener {

    @BindView(R.id.message_text_view)
    TextView messageTextView;
    @BindView(R.id.passcode_edit_text)
    EditText passcodeEditText;
    @BindView(R.id.error_text_view)
    TextView errorTextView;
    @BindView(R.id.confirm_button)
    Button confirmButton;

    /**
     * Registration details read from storage in onCreate; they are the source for each outgoing
     * request and the object written back on success or deferral.
     */
    private Register mModel;
    /**
     * Compiled once in onCreate, so isValidPasscode must not run before onCreate has finished.
     */
    private Pattern mPasscodePattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModel = RegisterUtils.readFromStorage(this);
        // Throwing here means every later use of mModel can assume it is non-null.
        if (mModel == null) {
            Timber.w("model not found in savedState or intent!");
            throw new IllegalStateException("model not found in localStorage...");
        }
        setContentView(R.layout.confirm_email);
        ButterKnife.bind(this);

        messageTextView.setText(getString(R.string.confirm_email_message, mModel.getEmailAddress()));

        // Caps the field at the same length that isValidPasscode requires exactly, so the entry
        // can be too short but cannot grow longer.
        passcodeEditText.setFilters(
                new InputFilter[]{
                        new InputFilter.LengthFilter(getResources().getInteger(R.integer.register_passcode_length))
                });
        passcodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key only validates and shows or clears the error message; it does not
                // submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePasscode();
                }
                // Returning false leaves the action unconsumed, so the keyboard still gets its
                // default Done handling.
                return false;
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(ConfirmEmailActivity.this);
                onConfirmClicked(view);
            }
        });

        mPasscodePattern = Pattern.compile(getString(R.string.register_passcode_regex));

        // setup action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // An optional "_title" extra replaces the action bar title; a missing or blank value keeps
        // the default title.
        String title = getIntent().getStringExtra("_title");
        if (StringUtils.isNotBlank(title)) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // re-enable the button when returning to this screen
        confirmButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any wait dialog while the screen is hidden; a result that arrives later calls
        // hideWaitDialog again, which then finds nothing.
        hideWaitDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Timber.d("onOptionsItemSelected, itemId: " + itemId);
        // The Up button only finishes this screen, so the user returns to whatever is beneath it.
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onConfirmClicked(View view) {
        Timber.d("onConfirmClicked....");
        // Only a passing local check sends a request; a failing one leaves the error text showing.
        if (validatePasscode()) {
            doConfirmAction();
        }
    }

    private void doConfirmAction() {
        showWaitDialog(getString(R.string.please_wait_confirming_email_address));
        // Blocks a second submission while the task runs; the button comes back on a failure
        // result or in onResume.
        confirmButton.setEnabled(false);
        String baseURL = getString(R.string.register_api_base);
        String api = getString(R.string.register_api_validate_path);
        // Base and path are joined as they are, so any separating slash must be in one of the two
        // strings.
        RegisterTask task = new RegisterTask(this, baseURL.concat(api));
        task.setRegisterListener(new RegisterListener() {
            @Override
            public void onResult(int result, String statusText) {
                Timber.i("onResult, result: " + result + ", statusText: " + statusText);
                onConfirmAction(result, statusText);
            }
        });
        // Sends a fresh copy built from the current field text, so mModel itself stays unchanged
        // until confirmation succeeds.
        task.execute(getConfirmModel());
    }

    private void onConfirmAction(int result, String statusText) {
        Timber.d("onConfirmAction: " + result);
        hideWaitDialog();
        // On a timeout the button stays disabled; choosing retry submits again through
        // doConfirmAction.
        if (result == REGISTER_TIMEOUT) {
            showRetryDialog(getString(R.string.error_timeout_title), getString(R.string.error_timeout_message));
        } else if (result == REGISTER_FAILURE) {
            showErrorMessage(getString(R.string.error_incorrect_passcode));
            confirmButton.setEnabled(true);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.confirm_success_title));
            alert.setMessage(getString(R.string.confirm_success_message));
            alert.setPositiveButton(getString(R.string.button_continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    savePasscodeAndContinue();
                }
            });
            // Not cancelable, so Continue is the only way out and the passcode is always saved
            // before leaving.
            alert.setCancelable(false);
            alert.show();
        }
    }

    private void savePasscodeAndContinue() {
        // Trimmed the same way as in getConfirmModel, so the stored passcode matches the one that
        // was sent.
        String pc = passcodeEditText.getText().toString();
        mModel.setPasscode(pc.trim());
        RegisterUtils.writeToStorage(this, mModel);
        Intent intent = new Intent(this, StartActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so Back does not
        // return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void doLaterAction() {
        // Records when the user chose to defer; the passcode in the model is not touched.
        mModel.setLater(System.currentTimeMillis());
        RegisterUtils.writeToStorage(this, mModel);
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onDialogResult(int dialogType, int action, Object data) {
        // Action 1 resends using the field's current text, action 0 defers, and any other action
        // is ignored.
        if (REGISTER_DIALOG_RETRY == dialogType) {
            if (action == 1) {
                doConfirmAction();
            } else if (action == 0) {
                doLaterAction();
            }
        }
    }

    private void showRetryDialog(String title, String message) {
        Bundle args = new Bundle();
        // The "type" entry is the dialog type that onDialogResult checks before acting on the
        // answer.
        args.putString("title", title);
        args.putString("message", message);
        // Button labels are looked up by resource name through ResourceUtils rather than by id.
        args.putString("posButton", ResourceUtils.getString("button_retry"));
        args.putString("negButton", ResourceUtils.getString("button_later"));
        args.putInt("type", REGISTER_DIALOG_RETRY);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        // A timeout can answer after the screen was left; the dialog then shows when it comes back.
        getSupportFragmentManager().beginTransaction().add(fragment, RETRY_DIALOG_TAG).commitAllowingStateLoss();
    }

    private void showWaitDialog(String msg) {
        WaitDialog dialog = WaitDialog.newInstance(msg);
        // Tagged so that hideWaitDialog can find it later through the fragment manager.
        dialog.show(getSupportFragmentManager(), WAIT_DIALOG_TAG);
    }

    private void hideWaitDialog() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(WAIT_DIALOG_TAG);
        // Null when no wait dialog is showing, for example after onPause has already dismissed it.
        if (frag != null) {
            ((WaitDialog) frag).dismiss();
        }
    }

    private Register getConfirmModel() {
        String pc = passcodeEditText.getText().toString();
        // A new Register holds the trimmed passcode plus the identity fields copied from mModel;
        // fields such as the deferral time are not copied.
        Register confirmModel = new Register();
        confirmModel.setPasscode(pc.trim());
        confirmModel.setEmailAddress(mModel.getEmailAddress());
        confirmModel.setAppName(mModel.getAppName());
        confirmModel.setTermsAccepted(mModel.isTermsAccepted());
        confirmModel.setUserAgent(mModel.getUserAgent());
        confirmModel.setDeviceIdentifier(mModel.getDeviceIdentifier());
        return confirmModel;
    }

    private boolean validatePasscode() {
        String pc = passcodeEditText.getText().toString();
        boolean result = true;
        // Leading and trailing spaces are trimmed before the check, so a padded entry can still
        // pass.
        if (!isValidPasscode(pc.trim())) {
            showErrorMessage(getString(R.string.error_invalid_passcode));
            result = false;
        } else {
            showErrorMessage("");
        }
        return result;
    }

    private final boolean isValidPasscode(CharSequence target) {
        Timber.d("isValidPasscode: " + target);
        // Checks run in order: empty fails first, then the length must equal the configured
        // integer exactly, then the whole string must match the regex. With a configured length of
        // 6, a 5-character entry fails on length and the regex is never tried.
        if (StringUtils.isEmpty(target)) return false;
        int len = getResources().getInteger(R.integer.register_passcode_length);
        if (target.length() != len) {
            return false;
        }
        // matches() needs the entire text to fit the pattern, not only part of it.
        return mPasscodePattern.matcher(target).matches();
    }

    private void showErrorMessage(String message) {
        // An empty message hides the view with GONE, so it takes no layout space; validatePasscode
        // passes "" to clear an earlier error.
        if (StringUtils.isNotEmpty(message)) {
            errorTextView.setText(message);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            errorTextView.setVisibility(View.GONE);
        }
    }
}
