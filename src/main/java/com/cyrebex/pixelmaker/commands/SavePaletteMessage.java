/*
 * Immutable message holding the File passed to its constructor.
 */
package com.cyrebex.pixelmaker.commands;

import java.io.File;

public class SavePaletteMessage {
    private File file;

    public SavePaletteMessage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
