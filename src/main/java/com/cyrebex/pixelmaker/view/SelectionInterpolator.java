/*
 * Maps a float to a gray color by linear interpolation over two five-entry tables, where alpha
 * stays 100 and gray runs 127, 255, 127, 0, 127.
 */
package com.cyrebex.pixelmaker.view;

import android.graphics.Color;

public class SelectionInterpolator {
    private static int[] alphaInterpolate = {100,100,100,100,100};
    private static int[] colorInterpolate = {127,255,127,0,127};

    public static int colorFor(float v) {
        // v from 0 to 1 spans four segments, e.g. 0.125 gives ptr 0.5 and gray (127 + 255) / 2 =
        // 191.
        float ptr = (alphaInterpolate.length-1) * v;
        int offset = (int)(ptr);
        float remainder = ptr - offset;

        int alpha = getInterpolated(alphaInterpolate, offset, remainder);
        int gray = getInterpolated(colorInterpolate, offset, remainder);
        return Color.argb(alpha, gray, gray, gray);
    }

    private static int getInterpolated(int[] array, int offset, float remainder) {
        if(offset < 0) return array[0];
        if(offset >= (array.length - 1)) return array[array.length-1];

        return (int)(array[offset] * (1 - remainder) + array[offset+1] * remainder);
    }
}
