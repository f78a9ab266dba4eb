/*
 * Collects a user's email, name, organisation, work text and country into a stored registration
 * model, checks that the email is well formed, and sends the model to a registration endpoint
 * through a background task. On create it loads the model from storage and stops if there is none,
 * fills in defaults for app name, country, device identifier and user agent, then copies model
 * values into the form. A register click validates the email, copies the form back into the model
 * and runs the task. The result opens the confirm-email screen, shows an inline error, or offers a
 * retry/later dialog whose answer returns through onDialogResult. The model is written to storage
 * on state save, on success and when the user defers.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Allows user to register their email address
 */
public class RegisterUserActivity extends LucidActivity
        implements AppConstants, DialogListener {

    /////////////////////////////////////////////////////////////////
    // member data

    @BindView(R.id.email_edit_text)
    EditText emailEditText;
    @BindView(R.id.name_edit_text)
    EditText nameEditText;
    @BindView(R.id.organisation_edit_text)
    EditText organisationEditText;
    @BindView(R.id.work_edit_text)
    EditText workEditText;
    @BindView(R.id.country_spinner)
    Spinner countrySpinner;
    @BindView(R.id.error_text_view)
    TextView errorTextView;

    @BindView(R.id.register_button)
    Button registerButton;

    /**
     * Registration data used by every form, storage and network step; it is loaded in onCreate
     * before any other method reads it.
     */
    private Register mModel;
    /**
     * Holds the sorted two-letter country entries; form restore and form save map spinner
     * positions to country codes through it, so it must be built before either runs.
     */
    private ArrayAdapter<CountryHolder> mCountryAdapter;

    /////////////////////////////////////////////////////////////////
    // android activity lifecycle overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // check we have a saved model
        mModel = RegisterUtils.readFromStorage(this);
        // Without a stored model there is nothing to bind the form to, so creation stops here
        // rather than continuing with a null model.
        if (mModel == null) {
            Timber.w("null model?!");
            throw new IllegalStateException("model not found in localStorage...");
        }

        setContentView(R.layout.register_user);
        // Binding must follow setContentView because the views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        // Pressing Next or Done on the email field checks the address and shows or clears the
        // error.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // capture if return key pressed on a Next
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateEmailAddress();
                }

                // capture if return key pressed on a Done
                else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateEmailAddress();
                }

                // Returning false leaves the keyboard's own action, such as moving focus or
                // closing, in place.
                return false;
            }

        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyboardUtils.hideKeyboard(RegisterUserActivity.this);
                onRegisterClicked(view);
            }
        });


        // Order matters: the adapter must exist before restoreFormFromModel searches it, and
        // prepareModel must set a country before that search reads it.
        initCountrySpinner();
        prepareModel();
        restoreFormFromModel();

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // An optional title extra replaces the action bar title; a missing or blank extra keeps
        // the default.
        String title = getIntent().getStringExtra("_title");
        if (StringUtils.isNotBlank(title)) {
            ab.setTitle(title);
        }
    }
   @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Form edits are flushed to the model and persisted, so a recreated activity, which reloads
      // from storage in onCreate, sees them.
      saveFormToModel();
      RegisterUtils.writeToStorage(this, mModel);
   }

    @Override
    protected void onResume() {
        super.onResume();

        // reset button so can retry
        registerButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The wait dialog is removed when leaving the screen; a result arriving later calls
        // hideWaitDialog again, which then finds no fragment and does nothing.
        hideWaitDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        final int itemId = item.getItemId();

        Timber.d("onOptionsItemSelected, itemId: "+itemId);

        // The up arrow in the action bar closes this screen; any other item goes to the
        // superclass.
        if (itemId == android.R.id.home) {
            finish();
            retValue = true;

        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    /////////////////////////////////////////////////////////////////
    // event handling

    /**
     * handle clicks of the register button
     */
    private void onRegisterClicked(View view) {
        Timber.d("onRegisterClicked....");

        // Only a well-formed email leads to registration; the other fields are saved but not
        // checked.
        if (validateEmailAddress()) {
            saveFormToModel();
            doRegisterAction();
        }
    }

    private void doRegisterAction() {

        showWaitDialog(getString(R.string.please_wait_registering_details));

        // The button stays disabled while the request runs, so a second tap cannot start another
        // task; a failure result or onResume enables it again.
        registerButton.setEnabled(false);

        String url = getString(R.string.register_api_base);
        String path = getString(R.string.register_api_register_path);

        // The endpoint is the base URL resource joined directly to the path resource with no
        // separator added, so one of them must supply the slash.
        RegisterTask regTask = new RegisterTask(RegisterUserActivity.this,
                url.concat(path));

        regTask.setRegisterListener(new RegisterListener() {
            @Override
            public void onResult(int result, String statusTxt) {
                Timber.w("onResult, result: "+result+", statusText: "+statusTxt);
                // The listener forwards the task's result code and status text; the status text is
                // only logged.
                onRegisterAction(result, statusTxt);
            }
        });

        regTask.execute(mModel);
    }

    private void onRegisterAction(int result, String statusTxt) {

        Timber.d("onRegisterAction: "+result);

        hideWaitDialog();

        // A timeout offers a retry/later choice, and a failure shows an inline error. Any other
        // value is treated as success.
        if (result == REGISTER_TIMEOUT) {

            // The button stays disabled here: retry reruns doRegisterAction, and later leaves the
            // screen.
            showRetryDialog(getString(R.string.error_timeout_title),
                    getString(R.string.error_timeout_message));

        } else if (result == REGISTER_FAILURE) {
            showErrorMessage(getString(R.string.error_incorrect_details));
            // Re-enabled so the user can correct the details and submit again.
            registerButton.setEnabled(true);

        } else {

            // success, so save to prefs for later...
            RegisterUtils.writeToStorage(this, mModel);

            // go to "confirm email" activity
            Intent i = new Intent(RegisterUserActivity.this,
                    ConfirmEmailActivity.class);
            // This activity is not finished, so back from the confirm screen returns to the form.
            startActivity(i);
        }
    }

    private void doLaterAction() {

        // ok, so record time of deferred action, so can ask again later...
        mModel.setLater(System.currentTimeMillis());
        RegisterUtils.writeToStorage(this, mModel);

        // go back to the "main" start
        Intent i = new Intent(this, StartActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so back from
        // the start screen does not return to the form.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /** DialogListener interface method **/
    @Override
    public void onDialogResult(int dialogId, int result, Object extras) {

        // The retry dialog is built with this type in showRetryDialog, and only that id is
        // handled here.
        if (REGISTER_DIALOG_RETRY == dialogId) {

            // 1 reruns the request with the same model, 0 defers, and any other value does
            // nothing.
            if (result == 1) {
                doRegisterAction(); // user wants to "retry"

            } else if (result == 0) {
                doLaterAction();
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    // UI interaction methods

    /** display a retry/later dialog */
    private void showRetryDialog(String title, String message) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("posButton", ResourceUtils.getString(
                "button_retry"));
        args.putString("negButton", ResourceUtils.getString(
                "button_later"));
        // This type is how onDialogResult recognises this dialog's answer.
        args.putInt("type", REGISTER_DIALOG_RETRY);

        // show the dialog
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.setArguments(args);

        // show via fragment manager; a timeout can answer after the screen was left, and the
        // dialog then shows when it comes back
        getSupportFragmentManager().beginTransaction().add(confirm, RETRY_DIALOG_TAG).commitAllowingStateLoss();
    }

    private void showWaitDialog(String msg) {
        WaitDialog d = WaitDialog.newInstance(msg);
        // Shown under a fixed tag so hideWaitDialog can find and dismiss it from anywhere.
        d.show(getSupportFragmentManager(), WAIT_DIALOG_TAG);
    }

    private void hideWaitDialog() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(WAIT_DIALOG_TAG);
        // Null when no wait dialog is showing, for example after onPause has already dismissed it.
        if (frag != null) {
            ((WaitDialog) frag).dismiss();
        }
    }

    /////////////////////////////////////////////////////////////////
    // private methods - model

    private void prepareModel() {

        // Only empty fields are filled, so stored values, including a country picked earlier, are
        // kept.
        String val = mModel.getAppName();
        if (StringUtils.isEmpty(val)) {
            mModel.setAppName(getString(R.string.register_api_app_name));
        }

        val = mModel.getCountry();
        if (StringUtils.isEmpty(val)) {
            // default to the value for the device's current locale
            Locale current = Locale.getDefault();
            // getCountry gives an ISO code such as "ZA" for en_ZA, or an empty string for a
            // language-only locale, which then matches no spinner entry.
            mModel.setCountry(current.getCountry());
        }

        val = mModel.getDeviceIdentifier();
        if (StringUtils.isEmpty(val)) {
            // The device identifier and user agent are computed once and then kept in the stored
            // model.
            mModel.setDeviceIdentifier(getDeviceIdentifier());
        }

        val = mModel.getUserAgent();
        if (StringUtils.isEmpty(val)) {
            mModel.setUserAgent(getUserAgent());
        }
    }

    private void restoreFormFromModel() {

        String value = mModel.getEmailAddress();
        if (StringUtils.isNotEmpty(value)) {
            emailEditText.setText(mModel.getEmailAddress().trim());
        }

        value = mModel.getFirstName();
        if (StringUtils.isNotEmpty(value)) {
            nameEditText.setText(mModel.getFirstName().trim());
        }

        value = mModel.getOrganisation();
        if (StringUtils.isNotEmpty(value)) {
            organisationEditText.setText(mModel.getOrganisation());
        }

        value = mModel.getLastName();
        if (StringUtils.isNotEmpty(value)) {
            // The work field is filled from the model's last name, and saveFormToModel writes it
            // back there.
            workEditText.setText(mModel.getLastName().trim());
        }

        // Index 0 is the fallback when the model's country matches no entry; the comparison
        // ignores case, so "za" selects "ZA".
        countrySpinner.setSelection(0);
        String country = mModel.getCountry();
        for (int index = 0; index < mCountryAdapter.getCount(); index++) {
            if (country.equalsIgnoreCase(mCountryAdapter.getItem(index).code)) {
                countrySpinner.setSelection(index);
                break;
            }
        }
    }

    private void saveFormToModel() {

        // Empty fields are skipped, so clearing a field leaves the model's previous value in place
        // rather than erasing it.
        String value = emailEditText.getText().toString();
        if (StringUtils.isNotEmpty(value)) {
            mModel.setEmailAddress(value.trim());
        }

        value = nameEditText.getText().toString();
        if (StringUtils.isNotEmpty(value)) {
            mModel.setFirstName(value.trim());
        }

        value = workEditText.getText().toString();
        if (StringUtils.isNotEmpty(value)) {
            mModel.setLastName(value.trim());
        }

        value = organisationEditText.getText().toString();
        if (StringUtils.isNotEmpty(value)) {
            mModel.setOrganisation(value.trim());
        }

        int pos = countrySpinner.getSelectedItemPosition();
        // -1 means nothing is selected, and the stored country is then kept.
        if (pos >= 0) {
            mModel.setCountry(mCountryAdapter.getItem(pos).code);
        }
    }

    private boolean validateEmailAddress() {
      boolean ok = false;

      String emailAddress = emailEditText.getText().toString();

      // Empty or badly formed input shows the invalid-email error; a valid address passes an empty
      // message, which hides the error view.
      if (!isValidEmailAddress(emailAddress)) {
         showErrorMessage(getString(R.string.error_invalid_email));

      } else {
         showErrorMessage("");
         ok = true;
      }

      return ok;
   }

   private void initCountrySpinner() {

      // Keys are country codes from every available locale, and values are their display names in
      // the default locale.
      final Map<String, String> countryMap = getLocaleCountryMap();

      // extract & sort the country names
      List<String> countryCodeList = new ArrayList<>(countryMap.keySet());

      // Sorting by display name rather than by code gives the order the user sees;
      // String.compareTo is case-sensitive and not locale-aware.
      Collections.sort(countryCodeList, new Comparator<String>() {
         @Override
         public int compare(String lhs, String rhs) {
            String nameA = countryMap.get(lhs);
            String nameB = countryMap.get(rhs);
            return nameA.compareTo(nameB);
         }
      });

      mCountryAdapter = new ArrayAdapter<>(this,
              R.layout.country_spinner,
              android.R.id.text1);

      mCountryAdapter.setDropDownViewResource(R.layout.country_spinner_dropdown);

      for (String code : countryCodeList) {

         // Only two-letter codes are kept, which drops the empty code from language-only locales
         // and longer region codes such as numeric ones.
         if (code.length() != 2) {
            continue;
         }

         String name = countryMap.get(code);
         mCountryAdapter.add(new CountryHolder(code, name));
      }

      countrySpinner.setAdapter(mCountryAdapter);
   }

   /////////////////////////////////////////////////////////////////
   // private methods - generic methods

    /** check if the email address provided is "valid" (basically check it looks
     * like an email address, rather than actually check it is valid, obviously
     */
   private boolean isValidEmailAddress(CharSequence target) {
      Timber.d("isValidEmailAddress: "+target);
      boolean valid = false;

      if (StringUtils.isNotEmpty(target)) {
         // Uses the platform's email pattern, which checks shape only.
         valid = Patterns.EMAIL_ADDRESS.matcher(target).matches();
      }

      return valid;
   }

    /** show/hide error message, e.g. if problem with email address
     * @param errorMsg the error message (or null if none/hide)
     */
   private void showErrorMessage(String errorMsg) {

      // Null or empty hides the view; the old text stays set but is not visible.
      if (StringUtils.isNotEmpty(errorMsg)) {
         errorTextView.setText(errorMsg);
         errorTextView.setVisibility(View.VISIBLE);

      } else {
         errorTextView.setVisibility(View.GONE);
      }
   }

    /** get basic info about app, device to use with user agent field in query */
    private String getUserAgent() {

        // Produces the shape
        // version:<name>,platform:<release>,apiLevel:<sdk>,device:<device>,model:<model>(<product>),
        // with the product in parentheses straight after the model.
        StringBuffer sb = new StringBuffer();
        sb.append("version:"+getVersionName());
        sb.append(",platform:"+android.os.Build.VERSION.RELEASE);
        sb.append(",apiLevel:"+android.os.Build.VERSION.SDK_INT);
        sb.append(",device:"+android.os.Build.DEVICE);
        sb.append(",model:"+android.os.Build.MODEL);
        sb.append('(').append(android.os.Build.PRODUCT).append(')');

        return sb.toString();
    }

    private String getVersionName() {
        // Returned unchanged if the package lookup throws.
        String versionId = "noVersionId";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionId = pInfo.versionName;
        } catch (Exception e) {
            // ignored, so returns default
        }

        return versionId;
    }

    /** get a UDID */
    private String getDeviceIdentifier() {

        // The identifier combines the Android ID with the telephony device ID, or with noDeviceId
        // when that ID is null or the lookup throws.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String deviceId = "noDeviceId";

        try {
            TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // devices without telephony return null, so keep the default
            String telephonyId = manager.getDeviceId();
            if (telephonyId != null) {
                deviceId = telephonyId;
            }
        } catch (Exception ex) {
            // ignored, so returns default
        }
        // Each string's 32-bit hashCode fills one half of the UUID, sign-extended to 64 bits, so
        // the same inputs always give the same UUID; the result is derived, not random.
        UUID deviceUuid = new UUID(androidId.hashCode(), deviceId.hashCode());

        return deviceUuid.toString();
    }

    private static Map<String, String> getLocaleCountryMap() {
        // With LinkedHashMap and the containsKey check, the first locale seen for each code
        // supplies its display name, and later locales with the same code are ignored.
        Map<String, String> map = new LinkedHashMap<>();

        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String isoCode = locale.getCountry();
            if (!(map.containsKey(isoCode))) {
                map.put(isoCode, locale.getDisplayCountry());
            }
        }
        return map;
    }

    /**
     * Pairs a country code with its display name; the adapter shows toString, so the spinner lists
     * names while saveFormToModel reads the code.
     */
    private class CountryHolder {

        String code;
        String display;
        public CountryHolder(String code, String display) {
            this.code = code;
            this.display = display;
        }

        @Override
        public String toString() {
            return display;
        }
    }
}
