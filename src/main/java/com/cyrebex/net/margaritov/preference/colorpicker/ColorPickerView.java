package com.cyrebex.net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A saturation/value square with a hue bar on its right. Touching either one changes the color
 * and hands it to the listener, always opaque: the dialog keeps the alpha.
 */
public class ColorPickerView extends View {
    private static final float MAX_SIDE_DP = 240f;
    private static final float HUE_WIDTH_DP = 30f;
    private static final float GAP_DP = 12f;
    /**
     * Hue 0 at the top to 360 at the bottom.
     */
    private static final int[] HUE_COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * Kept as touched rather than derived from the color, so the hue survives dragging to grey or
     * black.
     */
    private final float[] hsv = {0f, 0f, 0f};
    private final float[] pureHue = {0f, 1f, 1f};
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private Shader saturationShader;
    private Shader valueShader;
    private Shader hueShader;
    private boolean trackingHue;
    private ColorPickerDialog.OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    void setListener(ColorPickerDialog.OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the color; its alpha is ignored.
     */
    void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    private int extraWidth() {
        return getPaddingLeft() + getPaddingRight() + (int) ((HUE_WIDTH_DP + GAP_DP) * density);
    }

    private int extraHeight() {
        return getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The square is as large as fits, up to MAX_SIDE_DP.
        int side = (int) (MAX_SIDE_DP * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(widthMeasureSpec) - extraWidth());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec) - extraHeight());
        }
        side = Math.max(side, 0);
        setMeasuredDimension(resolveSize(side + extraWidth(), widthMeasureSpec),
                resolveSize(side + extraHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float side = Math.max(Math.min(w - extraWidth(), h - extraHeight()), 0);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        svRect.set(left, top, left + side, top + side);
        hueRect.set(svRect.right + GAP_DP * density, top,
                svRect.right + (GAP_DP + HUE_WIDTH_DP) * density, top + side);
        // Over the pure hue, white fades out to the right (saturation) and black fades in to the
        // bottom (value).
        saturationShader = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE,
                0x00FFFFFF, Shader.TileMode.CLAMP);
        valueShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, 0x00000000, Color.BLACK,
                Shader.TileMode.CLAMP);
        hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUE_COLORS, null,
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hueShader == null) {
            return;
        }
        pureHue[0] = hsv[0];
        paint.setShader(null);
        paint.setColor(Color.HSVToColor(pureHue));
        canvas.drawRect(svRect, paint);
        paint.setShader(saturationShader);
        canvas.drawRect(svRect, paint);
        paint.setShader(valueShader);
        canvas.drawRect(svRect, paint);
        paint.setShader(hueShader);
        canvas.drawRect(hueRect, paint);

        // A ring on the picked saturation/value, a bar across the picked hue.
        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        markerPaint.setColor(Color.BLACK);
        canvas.drawRect(hueRect.left - 2 * density, hueY - 2 * density,
                hueRect.right + 2 * density, hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch right of the middle of the gap drags the hue until it is lifted.
                trackingHue = event.getX() > (svRect.right + hueRect.left) / 2;
                // Falls through: the touch point is picked at once.
            case MotionEvent.ACTION_MOVE:
                if (trackingHue) {
                    hsv[0] = clamp((event.getY() - hueRect.top) / hueRect.height()) * 360f;
                } else {
                    hsv[1] = clamp((event.getX() - svRect.left) / svRect.width());
                    hsv[2] = 1f - clamp((event.getY() - svRect.top) / svRect.height());
                }
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(hsv));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
