package com.cyrebex.pixelmaker.version;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyrebex.net.margaritov.preference.colorpicker.ColorPickerDialog;
import com.cyrebex.pixelmaker.fragments.PaletteFragment;

/**
 * Hooks through which an edition of the app adjusts the screens it shares with the others.
 */
public interface VersionModifier {
    void modify(Activity activity);

    void modifyNewFileDialog(AlertDialog dialog);

    void modifyPalettePopup(PaletteFragment.ColorPopupWindow popupWindow);

    void modifyColorPicker(ColorPickerDialog dialog);
}
