/*
 * Immutable message holding the File passed to its constructor.
 */
package com.cyrebex.pixelmaker.commands;

import java.io.File;

public class LoadPaletteMessage {
    private File file;

    public LoadPaletteMessage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
