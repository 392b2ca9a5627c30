package com.cyrebex.pixelmaker.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.cyrebex.net.margaritov.preference.colorpicker.ColorPickerDialog;
import com.cyrebex.pixelmaker.fragments.PaletteFragment;
import com.cyrebex.pixelmaker.free.R;

/**
 * The free edition shows the go-pro button and leaves the dialogs and the palette menu as they
 * are built.
 */
public class FreeVersionModifier implements VersionModifier {
    @Override
    public void modify(Activity activity) {
        activity.findViewById(R.id.pro_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void modifyNewFileDialog(AlertDialog dialog) {
    }

    @Override
    public void modifyPalettePopup(PaletteFragment.ColorPopupWindow popupWindow) {
    }

    @Override
    public void modifyColorPicker(ColorPickerDialog dialog) {
    }
}
