/*
 * Immutable message holding one File, fixed when it is constructed.
 */
package com.cyrebex.pixelmaker.commands;

import java.io.File;

public class LoadImageMessage {
    private File file;

    public LoadImageMessage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
