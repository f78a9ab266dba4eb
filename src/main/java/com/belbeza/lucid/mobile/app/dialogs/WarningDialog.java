/*
 * Shows a fixed title, message and OK button from resources and passes the caller's type back to
 * the host when OK is pressed.
 */
package com.belbeza.lucid.mobile.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.DialogListener;

/**
 * The warning shown when the main screen first opens. OK answers the host activity's
 * DialogListener with (type, DialogInterface.BUTTON_POSITIVE).
 */
public class WarningDialog extends DialogFragment {

    public static WarningDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        WarningDialog dialog = new WarningDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A type missing from the arguments reads as 0.
        final int type = getArguments().getInt("type");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_warning);
        builder.setMessage(R.string.warning_message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DialogInterface.BUTTON_POSITIVE is -1, unlike ConfirmDialog's 1, so a listener
                // serving both dialogs must tell them apart by type. The answer is dropped if the
                // host is not a DialogListener.
                if (getActivity() instanceof DialogListener) {
                    ((DialogListener) getActivity()).onDialogResult(type, DialogInterface.BUTTON_POSITIVE, null);
                }
            }
        });
        // The fragment stays cancelable, so Back closes the dialog without any answer.
        return builder.create();
    }
}
