/*
 * Holds one raw-typed AbstractCommand reference, given at construction and returned unchanged by
 * getCommand.
 */
package com.cyrebex.pixelmaker.commands;

@SuppressWarnings({"rawtypes", "UnusedDeclaration"})
public class RegisterForUndoMessage {
    private AbstractCommand command;

    public RegisterForUndoMessage(AbstractCommand command) {
        this.command = command;
    }

    public AbstractCommand getCommand() {
        return command;
    }
}
