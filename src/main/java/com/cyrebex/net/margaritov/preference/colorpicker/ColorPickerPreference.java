package com.cyrebex.net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An int ARGB color preference. The row shows a swatch of the color; a click opens
 * ColorPickerDialog with alpha and hex entry, and OK stores the picked int under the key.
 */
public class ColorPickerPreference extends Preference {
    private int color = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The settings screen gives no default: Prefs.ensureSettingsInitialValues stores the colors
     * before it is shown.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        color = getPersistedInt(color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // No widget layout is set, so the frame starts hidden and empty; the swatch is made here.
        ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        float density = getContext().getResources().getDisplayMetrics().density;
        GradientDrawable swatchDrawable = new GradientDrawable();
        swatchDrawable.setColor(color);
        // The outline keeps transparent and background-like colors visible.
        swatchDrawable.setStroke(Math.max(1, (int) density), Color.GRAY);
        View swatch = new View(getContext());
        swatch.setBackgroundDrawable(swatchDrawable);
        widgetFrame.removeAllViews();
        widgetFrame.addView(swatch, new ViewGroup.LayoutParams((int) (32 * density), (int) (32 * density)));
        widgetFrame.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClick() {
        ColorPickerDialog d = new ColorPickerDialog(getContext(), getPersistedInt(color));
        d.setAlphaSliderVisible(true);
        d.setHexValueEnabled(true);
        d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                if (callChangeListener(newColor)) {
                    color = newColor;
                    persistInt(newColor);
                    notifyChanged();
                }
            }
        });
        d.show();
    }
}
