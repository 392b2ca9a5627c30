/*
 * Loads, saves and inspects editable pixel-art bitmaps. Loading from a file checks the size first,
 * shows an alert on failure and returns null. putBitmap and restoreBitmap store a bitmap in a
 * Bundle as PNG bytes under the key plus "Pixels", so both must be given the same key. getPixels
 * and ensureSameSize reuse a caller's array or bitmap when its size already matches, which avoids
 * new allocations on repeated calls.
 */
package com.cyrebex.pixelmaker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;

import com.cyrebex.pixelmaker.util.AlertDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {
    public static BitmapDrawable makePixelPerfect(BitmapDrawable d) {
        // Turning off filtering, dithering and anti-aliasing keeps each pixel a sharp square when
        // it is scaled.
        d.setFilterBitmap(false);
        d.setDither(false);
        d.setAntiAlias(false);
        return d;
    }

    public static Bitmap loadPixelImage(Context context, File imageFile) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the dimensions, so a large file is rejected before its pixels are decoded;
        // for example, 600x300 fails because the width exceeds 512.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        if (opts.outHeight > 512 || opts.outWidth > 512) {
            AlertDialogUtil.showAlertDialog(context, "Failure loading image", String.format("Image too large (%dx%d). Maximum image size is %dx%d", opts.outWidth, opts.outHeight, 512, 512));
        } else {
            opts = new BitmapFactory.Options();
            // Before API 11 inMutable is unavailable, so the decoded bitmap is instead copied into
            // a mutable ARGB_8888 bitmap.
            if (Build.VERSION.SDK_INT >= 11) {
                opts.inMutable = true;
            }
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
            if (bitmap == null) {
                AlertDialogUtil.showAlertDialog(context, "Failure loading image", "File could not be read (probably not an image).");
            } else if (Build.VERSION.SDK_INT < 11) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return bitmap;
    }

    public static void putBitmap(Bundle state, String key, Bitmap bitmap) {
        // A null bitmap stores nothing, so restoreBitmap later returns null for that key.
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the restored pixels match exactly; the quality value is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            state.putByteArray(key + "Pixels", stream.toByteArray());
        }
    }

    public static Bitmap restoreBitmap(Bundle state, String key) {
        Bitmap bitmap = null;
        key = key + "Pixels";
        if (state.containsKey(key)) {
            byte[] bitmapPixels = state.getByteArray(key);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= 11) {
                opts.inMutable = true;
            }
            bitmap = BitmapFactory.decodeByteArray(bitmapPixels, 0, bitmapPixels.length, opts);
            if (Build.VERSION.SDK_INT < 11) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return bitmap;
    }

    @TargetApi(12)
    public static Bitmap ensureSameSize(Bitmap src, Bitmap reuse) {
        // Only width and height are compared, not the config. A reused bitmap keeps its old
        // pixels, so callers must overwrite them. setHasAlpha needs API 12, hence the target
        // annotation.
        if (reuse == null || src.getWidth() != reuse.getWidth() || src.getHeight() != reuse.getHeight()) {
            reuse = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            reuse.setHasAlpha(true);
        }
        return reuse;
    }

    public static int[] getPixels(Bitmap bitmap, int[] reuse) {
        // The array holds the pixels row by row with a stride equal to the width, so pixel (x, y)
        // is at index y * width + x; a 16x16 bitmap needs 256 entries.
        if (reuse == null || reuse.length != bitmap.getWidth() * bitmap.getHeight()) {
            reuse = new int[(bitmap.getWidth() * bitmap.getHeight())];
        }
        bitmap.getPixels(reuse, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return reuse;
    }

    public static void setPixels(Bitmap bitmap, int[] pixels) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static boolean contains(Bitmap bitmap, int x, int y) {
        return x >= 0 && x < bitmap.getWidth() && y >= 0 && y < bitmap.getHeight();
    }

    public static boolean hasTransparentPixels(Bitmap bitmap) {
        boolean hasTransparentPixels = false;
        for (int pixel : getPixels(bitmap, null)) {
            // Only a packed ARGB value of exactly 0 counts, so a pixel with alpha 0 but nonzero
            // colour bits does not.
            if (pixel == 0) {
                hasTransparentPixels = true;
                break;
            }
        }
        return hasTransparentPixels;
    }

    public static boolean hasNonTransparentPixels(Bitmap bitmap) {
        boolean hasNonTransparentPixels = false;
        for (int pixel : getPixels(bitmap, null)) {
            if (pixel != 0) {
                hasNonTransparentPixels = true;
                break;
            }
        }
        return hasNonTransparentPixels;
    }
}
