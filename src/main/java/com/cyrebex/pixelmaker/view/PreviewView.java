/*
 * An ImageView that prepares a Paint with anti-aliasing switched off in each of its three
 * constructors, so the field is set however the view is created, from code or from an XML layout.
 */
package com.cyrebex.pixelmaker.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PreviewView extends ImageView {
    private Paint noAntiAliasPaint;

    public PreviewView(Context context) {
        super(context);
        initPaint();
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        this.noAntiAliasPaint = new Paint();
        this.noAntiAliasPaint.setAntiAlias(false);
    }
}
