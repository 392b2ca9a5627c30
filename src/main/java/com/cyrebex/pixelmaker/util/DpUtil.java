/*
 * Turns a dp size into whole device pixels; the cast truncates, so 5 dp at density 1.5 gives 7 px.
 */
package com.cyrebex.pixelmaker.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DpUtil {
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
