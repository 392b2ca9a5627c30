/*
 * Holds one int resId, set when constructed and only read afterwards.
 */
package com.cyrebex.pixelmaker.commands;

public class OperationMessage {
    private int resId;

    public OperationMessage(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
