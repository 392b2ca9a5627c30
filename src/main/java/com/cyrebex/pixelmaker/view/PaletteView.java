/*
 * Draws a palette thumbnail: a black square filled with colour swatches in a near-square grid. The
 * square's side is the view's width, or half the width placed at the top right when cornerOverlay
 * is set. Setting the colours or the overlay flag triggers a redraw.
 */
package com.cyrebex.pixelmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyrebex.pixelmaker.util.DpUtil;

import java.util.List;

public class PaletteView extends View {
    private List<Integer> colors;
    private boolean cornerOverlay;
    private Paint paint = newFillStylePaint();

    public PaletteView(Context context) {
        super(context);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static Paint newFillStylePaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(Color.BLACK);
        // Only the width sets the square's size; the view's height is not consulted.
        int size = this.cornerOverlay ? getWidth() / 2 : getWidth();
        int startX = this.cornerOverlay ? getWidth() / 2 : 0;
        canvas.drawRect(startX, 0, startX + size, size, this.paint);
        if (this.colors != null && !this.colors.isEmpty()) {
            // The grid has ceil(sqrt(n)) columns and fills row by row. For 5 colours side is 3 and
            // colour 4 lands at row 1, column 1; with a width of 100 and a 4 px margin, each
            // swatch is (100 - 4 * 4) / 3 = 28 px.
            int side = (int) Math.ceil(Math.sqrt(this.colors.size()));
            int margin = DpUtil.dpToPx(getResources(), 2);
            int swatchSize = (size - ((side + 1) * margin)) / side;
            for (int i = 0; i < this.colors.size(); i++) {
                int y = i / side;
                int x = i % side;
                this.paint.setColor(this.colors.get(i));
                int left = (startX + margin) + (x * (swatchSize + margin));
                int top = margin + (y * (swatchSize + margin));
                canvas.drawRect(left, top, left + swatchSize, top + swatchSize, this.paint);
            }
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
        invalidate();
    }

    public void setCornerOverlay(boolean cornerOverlay) {
        this.cornerOverlay = cornerOverlay;
        invalidate();
    }
}
