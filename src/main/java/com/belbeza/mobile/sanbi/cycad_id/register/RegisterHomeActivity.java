/*
 * Entry screen for registration, where the user either goes on to RegisterUserActivity or defers
 * registering. onCreate loads the stored Register model and throws if there is none, since the
 * Later path writes to it. Later stamps the current time into the model, saves it and starts
 * StartActivity through IntentHelper.startNewActivity. Both buttons reach their handlers through
 * the @OnClick bindings set up by ButterKnife.bind.
 */
package com.belbeza.mobile.sanbi.cycad_id.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.belbeza.mobile.sanbi.cycad_id.StartActivity;
import com.belbeza.mobile.sanbi.cycad_id.helpers.IntentHelper;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;
import com.belbeza.mobile.sanbi.cycad_id.register.utils.RegisterUtils;

import timber.log.Timber;

public class RegisterHomeActivity extends LucidActivity {

    private Register mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_home);
        ButterKnife.bind(this);

        // Read after binding; the click bindings do not depend on the model, but
        // laterButtonClicked needs it to be non-null.
        mModel = RegisterUtils.readFromStorage(this);
        if (mModel == null) {
            Timber.w("null model?!");
            throw new IllegalStateException("model not found in localStorage...");
        }
    }

    @OnClick(R.id.register_button)
    void registerButtonClicked(View view) {
        // Opened on top of this screen, so Back from registration returns here.
        Intent intent = new Intent(this, RegisterUserActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.later_button)
    void laterButtonClicked(View view) {
        // set current time!
        mModel.setLater(System.currentTimeMillis());
        RegisterUtils.writeToStorage(this, mModel);

        // go to the start screen
        Intent intent = new Intent(this, StartActivity.class);
        IntentHelper.startNewActivity(this, intent);
    }
}
