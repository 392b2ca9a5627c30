package com.cyrebex.pixelmaker.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaScannerUtil {
    /**
     * Asks the media scanner to index the file, so it shows up in galleries and file browsers.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
