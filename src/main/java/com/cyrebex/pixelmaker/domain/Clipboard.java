/*
 * Holds one shared copy of the current selection's pixels as two flat arrays, a stamp and a mask,
 * plus their dimensions, and writes them back into bitmaps when pasting. setFromSelection must run
 * before either populate method, because size stays null until then; it also posts a
 * ClipboardUpdatedMessage on the bus.
 */
package com.cyrebex.pixelmaker.domain;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.ClipboardUpdatedMessage;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.pixelmaker.view.Selection;

public class Clipboard {

    private boolean set = false;
    private int[] stampPixels;
    private int[] maskPixels;
    private Point size; //in pixels

    private static Clipboard instance;

    public static Clipboard clipboard() {
        if (instance == null) {
            instance = new Clipboard();
        }
        return instance;
    }

    public void setFromSelection() {
        // The previous arrays are passed in so BitmapUtil can reuse them when a new selection is
        // copied.
        stampPixels = BitmapUtil.getPixels(Selection.selection().getStampBitmap(), stampPixels);
        maskPixels = BitmapUtil.getPixels(Selection.selection().getMaskBitmap(), maskPixels);
        size = new Point(Selection.selection().getStampBitmap().getWidth(),
                Selection.selection().getStampBitmap().getHeight());
        set = true;
        BusHolder.bus().post(new ClipboardUpdatedMessage());
    }

    public boolean isSet() {
        return set;
    }

    private boolean sameSize(Bitmap sourceBitmap) {
        return sourceBitmap.getWidth() == size.x && sourceBitmap.getHeight() == size.y;
    }

    public Bitmap populateStampBitmap(Bitmap stampBitmap) {
        return populateBitmap(stampBitmap, stampPixels);
    }

    public Bitmap populateMaskBitmap(Bitmap maskBitmap) {
        return populateBitmap(maskBitmap, maskPixels);
    }

    /**
     * The given bitmap is reused only when its size matches the stored size; otherwise a new
     * bitmap of the stored size and the same config is made, so callers must keep the returned
     * bitmap.
     */
    private Bitmap populateBitmap(Bitmap bitmap, int[] pixels) {
        if (!sameSize(bitmap)) {
            bitmap = Bitmap.createBitmap(size.x, size.y, bitmap.getConfig());
        }
        BitmapUtil.setPixels(bitmap, pixels);
        return bitmap;
    }
}
