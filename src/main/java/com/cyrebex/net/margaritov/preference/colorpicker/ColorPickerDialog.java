package com.cyrebex.net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrebex.pixelmaker.free.R;

/**
 * Picks a color by hue, saturation and value, optionally alpha and a typed hex value. The starting
 * color and the new one are shown side by side. Only OK hands the color to the listener; cancel
 * and back hand nothing on.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final ColorPickerView colorPickerView;
    private final SeekBar alphaSlider;
    private final EditText hexValue;
    private final View newColorPanel;
    private OnColorChangedListener listener;
    private boolean alphaSliderVisible;
    /**
     * The exact ARGB color. The picker's HSV is only for display, so a starting or typed color is
     * handed on unchanged.
     */
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setTitle("Pick a color");
        setContentView(R.layout.color_picker_dialog);
        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        alphaSlider = (SeekBar) findViewById(R.id.alpha_slider);
        hexValue = (EditText) findViewById(R.id.hex_value);
        newColorPanel = findViewById(R.id.new_color_panel);
        findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);

        colorPickerView.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int rgb) {
                setColor((color & 0xFF000000) | (rgb & 0x00FFFFFF), false);
            }
        });
        alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setColor((progress << 24) | (color & 0x00FFFFFF), false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Done and Enter both apply the typed value.
        hexValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                applyHexValue();
                return true;
            }
        });
        findViewById(R.id.color_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text typed but not yet applied is applied first; a bad entry keeps the dialog
                // open.
                if (hexValue.getVisibility() == View.VISIBLE
                        && !hexValue.getText().toString().equals(toHex(color)) && !applyHexValue()) {
                    return;
                }
                if (listener != null) {
                    listener.onColorChanged(color);
                }
                dismiss();
            }
        });
        findViewById(R.id.color_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setColor(initialColor, true);
    }

    /**
     * Hidden by default. While hidden, the hex text leaves out the alpha.
     */
    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        alphaSlider.setVisibility(visible ? View.VISIBLE : View.GONE);
        showHex();
    }

    /**
     * Off by default.
     */
    public void setHexValueEnabled(boolean enabled) {
        hexValue.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The picker and the slider are only set when the change did not come from them.
     */
    private void setColor(int newColor, boolean updateControls) {
        color = newColor;
        if (updateControls) {
            colorPickerView.setColor(newColor);
            alphaSlider.setProgress(Color.alpha(newColor));
        }
        newColorPanel.setBackgroundColor(newColor);
        showHex();
    }

    private void showHex() {
        hexValue.setText(toHex(color));
        hexValue.setSelection(hexValue.length());
        hexValue.setError(null);
    }

    private String toHex(int c) {
        return alphaSliderVisible ? String.format("#%08X", c) : String.format("#%06X", c & 0x00FFFFFF);
    }

    /**
     * Takes #RRGGBB (opaque) or #AARRGGBB, the # optional. Anything else is marked as an error
     * and the color stays.
     */
    private boolean applyHexValue() {
        String text = hexValue.getText().toString().trim();
        try {
            setColor(Color.parseColor(text.startsWith("#") ? text : "#" + text), true);
            return true;
        } catch (IllegalArgumentException e) {
            hexValue.setError("Not a color");
            return false;
        }
    }
}
