/*
 * Dialog that asks for a numeric value for one feature and hands the trimmed text to a
 * NumericInputListener. While building the dialog, it reads the feature's units from the database
 * and its allowed range from NumericUtils to compose the title. If the feature is already selected
 * in the PlayerKey, the field is pre-filled with the value entered before. The listener must be
 * set with setNumericInputListener before the user confirms, or the input is dropped.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.NumericInputListener;
import com.belbeza.lucid.mobile.app.utils.NumericUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericRange;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

public class NumericInputDialog extends DialogFragment {

    private final String LOG_TAG = NumericInputDialog.class.getSimpleName();

    private String mTitle;

    private int mFeatureId;

    private EditText mNumericInput;

    private NumericInputListener mNumericInputListener;

    public static NumericInputDialog newInstance(int featureId) {

        Bundle args = new Bundle();

        args.putInt("feature_id", featureId);

        NumericInputDialog f = new NumericInputDialog();
        f.setArguments(args);

        return f;
    }

    public void setNumericInputListener(NumericInputListener listener) {
        this.mNumericInputListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the dialog was created without arguments.
        mFeatureId = getArguments() != null ? getArguments().getInt("feature_id") : -1;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.numeric_input_dialog_fragment, null);

        mNumericInput = (EditText) view.findViewById(R.id.numeric_input);

        String units = getFeatureUnits(mFeatureId);

        NumericRange range = NumericUtils.calculateRange(mFeatureId);

        // A lower bound of -1 or an empty span gives a plain title, with units if known; otherwise
        // the title shows the range.
        if (range.getLower() == -1 || range.getLower() == range.getUpper()) {
            if (StringUtils.isNotEmpty(units)) {
                mTitle = getResources().getString(R.string.numeric_input_value_units, units);
            } else {
                mTitle = getResources().getString(R.string.numeric_input_value);
            }
        } else {
            // Example: a range of 2.5 to 10 with units "mm" gives "2.5" and "10 mm".
            String lower = formatDouble(range.getLower());
            String upper = formatDouble(range.getUpper());
            if (StringUtils.isNotEmpty(units)) {
                upper = upper.concat(" ".concat(units));
            }
            mTitle = getResources().getString(R.string.numeric_input_value_range, lower, upper);
        }

        if (getPlayerKey().isFeatureSelected(mFeatureId)) {
            NumericInputHolder input =  getPlayerKey().getFeatureInput(mFeatureId);
            if (input != null) {
                // Pre-fills with the holder's text form so the earlier entry can be edited.
                mNumericInput.setText(input.toString());
            }
        }

        int inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;

        // setRawInputType changes only the keyboard, offering digits and a decimal point, not how
        // the text is shown.
        mNumericInput.setRawInputType(inputType);

        builder.setTitle(mTitle);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_enter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = mNumericInput.getText().toString();
                L.d(LOG_TAG, "onPositiveClick, input: "+input);
                if (mNumericInputListener != null) {
                    // Trimmed before delivery; the text is passed on as typed, without parsing.
                    mNumericInputListener.onNumericInput(mFeatureId, input.trim());
                }
            }
        });
        // A null listener makes Cancel simply dismiss the dialog.
        builder.setNegativeButton(R.string.button_cancel, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Returns an empty string when the feature is not found or the query fails, otherwise the
     * feature's units as stored.
     */
    private String getFeatureUnits(int featureId) {

        try {

            Feature f = getHelper().getFeatureDao().getFeature(featureId);

            if (f != null) {
                return f.getUnits();
            }

        } catch (SQLException e) {
            L.e(LOG_TAG, "Exception getting feature.units: "+e.getMessage(), e);
        }

        return "";
    }

    /**
     * Whole numbers print without decimals, e.g. 10.0 becomes "10", while 2.5 keeps its fraction
     * through %s; negative fractions such as -0.5 also leave a non-zero remainder.
     */
    private String formatDouble(double value) {
        return (value%1) != 0 ? String.format("%s", value) : String.format("%.0f", value);
    }

    private PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    private DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper(getActivity());
    }
}
