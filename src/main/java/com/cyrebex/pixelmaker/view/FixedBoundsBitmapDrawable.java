/*
 * A BitmapDrawable whose bounds are fixed to (0, 0, width, height) at construction through
 * super.setBounds; both setBounds overrides ignore later calls, so views cannot resize or move it.
 */
package com.cyrebex.pixelmaker.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class FixedBoundsBitmapDrawable extends BitmapDrawable {
    public FixedBoundsBitmapDrawable(Resources res, Bitmap bitmap, int width, int height) {
        super(res, bitmap);
        super.setBounds(0, 0, width, height);
    }

    public void setBounds(int left, int top, int right, int bottom) {
    }

    public void setBounds(Rect bounds) {
    }
}
