/*
 * Base class for undoable commands. By default a command reports size 1, so shouldDeflate is false
 * unless a subclass reports more than 100, and deflate and inflate do nothing.
 */
package com.cyrebex.pixelmaker.commands;

import java.io.IOException;

public abstract class AbstractCommand<T extends AbstractCommand> {
    public boolean shouldDeflate() {
        return estimatedSize() > 100;
    }

    public int estimatedSize() {
        return 1;
    }

    public void deflate() throws IOException {
    }

    public AbstractCommand<T> inflate() throws IOException {
        return this;
    }

    abstract public T reverse();
    abstract public boolean isEmpty();
}
