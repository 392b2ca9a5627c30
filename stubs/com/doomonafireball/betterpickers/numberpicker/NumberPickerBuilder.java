package com.doomonafireball.betterpickers.numberpicker;

import android.support.v4.app.FragmentManager;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment.NumberPickerDialogHandler;

/**
 * Stand-in for the number picker library's builder, which no registry serves. Only the members the
 * app calls; it shows a NumberPickerDialogFragment.
 */
public class NumberPickerBuilder {
    private FragmentManager fragmentManager;
    private int styleResId;
    private String label;
    private Integer minNumber;
    private Integer maxNumber;
    private NumberPickerDialogHandler handler;

    /**
     * Visibility of the decimal key. This picker takes whole numbers only, so it has none to hide.
     */
    public NumberPickerBuilder setDecimalVisibility(int visibility) {
        return this;
    }

    /**
     * Visibility of the sign key. This picker takes whole numbers only, so it has none to hide.
     */
    public NumberPickerBuilder setPlusMinusVisibility(int visibility) {
        return this;
    }

    public NumberPickerBuilder setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * The dialog's theme.
     */
    public NumberPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    /**
     * The label shown above the number.
     */
    public NumberPickerBuilder setLabelText(String label) {
        this.label = label;
        return this;
    }

    public NumberPickerBuilder setMinNumber(int minNumber) {
        this.minNumber = minNumber;
        return this;
    }

    public NumberPickerBuilder setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        return this;
    }

    public NumberPickerBuilder addNumberPickerDialogHandler(NumberPickerDialogHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Shows the picker on the given fragment manager.
     */
    public void show() {
        NumberPickerDialogFragment fragment =
                NumberPickerDialogFragment.newInstance(styleResId, label, minNumber, maxNumber);
        fragment.setHandler(handler);
        fragment.show(fragmentManager, "number_picker_dialog");
    }
}
