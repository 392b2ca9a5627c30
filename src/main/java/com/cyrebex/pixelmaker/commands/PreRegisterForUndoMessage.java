/*
 * Holds one raw-typed AbstractCommand reference, given at construction and returned unchanged by
 * getCommand.
 */
package com.cyrebex.pixelmaker.commands;

@SuppressWarnings("rawtypes")
public class PreRegisterForUndoMessage {
    private AbstractCommand command;

    public PreRegisterForUndoMessage(AbstractCommand command) {
        this.command = command;
    }

    public AbstractCommand getCommand() {
        return command;
    }
}
