package com.doomonafireball.betterpickers.numberpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.google.common.primitives.Ints;

/**
 * Stand-in for the number picker library's dialog, which no registry serves: a dialog, themed with
 * the given style, where the user types a whole number under the label. OK hands the number to the
 * handler; an empty entry (or one too long for an int) hands nothing on. The range is shown as the entry's hint.
 */
public class NumberPickerDialogFragment extends DialogFragment {

    public interface NumberPickerDialogHandler {
        void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber);
    }

    private NumberPickerDialogHandler handler;

    static NumberPickerDialogFragment newInstance(int styleResId, String label, Integer minNumber, Integer maxNumber) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("style", styleResId);
        args.putString("label", label);
        args.putString("range", (minNumber != null ? minNumber : "") + " - " + (maxNumber != null ? maxNumber : ""));
        fragment.setArguments(args);
        return fragment;
    }

    void setHandler(NumberPickerDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText numberText = new EditText(getActivity());
        numberText.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberText.setHint(getArguments().getString("range"));
        return new AlertDialog.Builder(getActivity(), getArguments().getInt("style"))
                .setTitle(getArguments().getString("label"))
                .setView(numberText)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Integer number = Ints.tryParse(numberText.getText().toString());
                        if (number != null && handler != null) {
                            handler.onDialogNumberSet(0, number, 0, false, number);
                        }
                    }
                })
                .create();
    }
}
