/*
 * Holds one raw-typed AbstractCommand reference, given at construction and returned unchanged by
 * getCommand.
 */
package com.cyrebex.pixelmaker.commands;

@SuppressWarnings("rawtypes")
public class UpdatePreviousColorsMessage {
    private AbstractCommand command;

    public UpdatePreviousColorsMessage(AbstractCommand command) {
        this.command = command;
    }

    public AbstractCommand getCommand() {
        return command;
    }
}
