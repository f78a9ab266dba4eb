/*
 * Shows a non-cancellable, indeterminate progress dialog whose message is stored as a fragment
 * argument by newInstance.
 */
package com.belbeza.lucid.mobile.app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A spinner with a message, shown while a request runs. It cannot be cancelled by the user; the
 * activity dismisses it when the request answers.
 */
public class WaitDialog extends DialogFragment {

    /**
     * Always create the dialog here: onCreateDialog reads "message" from the arguments and throws
     * if none were set.
     */
    public static WaitDialog newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("message", msg);
        WaitDialog dialog = new WaitDialog();
        dialog.setArguments(args);
        // Set on the fragment rather than the dialog, so Back and outside touches are both ignored
        // and dismiss() is the only way to close it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
