/*
 * Colours a tool button's background with the pressed or default colour resource and redraws it.
 */
package com.cyrebex.pixelmaker.view;

import android.widget.ImageButton;

import com.cyrebex.pixelmaker.free.R;

public class ImageButtonUtil {
    public static void updateImageButtonColor(ImageButton button, boolean pressed) {
        button.setBackgroundColor(button.getResources().getColor(pressed ? R.color.tool_button_pressed : R.color.tool_button_default));
        button.invalidate();
    }
}
