/*
 * Immutable outcome: isSuccess returns the flag given to the constructor.
 */
package com.cyrebex.pixelmaker.commands;

public class FileSavedMessage {
    private boolean success;

    public FileSavedMessage(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
