package com.cyrebex.pixelmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.cyrebex.pixelmaker.util.DpUtil;

/**
 * An ImageButton that writes its content description over its placeholder image, so each button
 * shows its word. The word shrinks to fit the button's width and turns gray while disabled.
 */
public class LabelImageButton extends ImageButton {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = String.valueOf(getContentDescription());
        labelPaint.setTextSize(DpUtil.dpToPx(getResources(), 10));
        float fit = (getWidth() - 4) / labelPaint.measureText(label);
        if (fit < 1) {
            labelPaint.setTextSize(labelPaint.getTextSize() * fit);
        }
        labelPaint.setColor(isEnabled() ? Color.WHITE : Color.DKGRAY);
        float baseline = (getHeight() - labelPaint.ascent() - labelPaint.descent()) / 2;
        canvas.drawText(label, getWidth() / 2f, baseline, labelPaint);
    }
}
