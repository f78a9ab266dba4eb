/*
 * Shows a two-button alert built entirely from the fragment's arguments and reports to the host
 * activity which button was pressed. The caller must set the arguments before showing it, since
 * onCreateDialog reads them without checks.
 */
package com.belbeza.lucid.mobile.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belbeza.lucid.mobile.app.listener.DialogListener;

/**
 * A yes/no question built from the arguments "title", "message", "posButton", "negButton" and
 * "type". The answer goes to the host activity's DialogListener as (type, 1) for the positive
 * button and (type, 0) for the negative one.
 */
public class ConfirmDialog extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null arguments throw here; a missing "type" reads as 0, and a missing string leaves that
        // part of the dialog blank.
        Bundle args = getArguments();
        final int type = args.getInt("type");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        builder.setPositiveButton(args.getString("posButton"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(type, 1);
            }
        });
        builder.setNegativeButton(args.getString("negButton"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(type, 0);
            }
        });
        return builder.create();
    }

    private void answer(int type, int result) {
        // The answer is dropped when the host does not implement DialogListener or the fragment is
        // detached and getActivity() is null. Closing the dialog with Back or a touch outside
        // sends no answer at all.
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onDialogResult(type, result, null);
        }
    }
}
