package com.cyrebex.pixelmaker.util;

import java.io.File;
import java.io.IOException;

/**
 * Files that hold deflated undo commands. MainActivity sets cacheDir before the undo registry is
 * first used.
 */
public class UndoCacheUtil {
    private static final String PREFIX = "undo";

    public static File cacheDir;

    public static File generateCacheFile() throws IOException {
        return File.createTempFile(PREFIX, ".cache", cacheDir);
    }

    /**
     * Deletes only the files generateCacheFile made, by their name prefix.
     */
    public static void deleteAllCacheFiles() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(PREFIX)) {
                    file.delete();
                }
            }
        }
    }
}
