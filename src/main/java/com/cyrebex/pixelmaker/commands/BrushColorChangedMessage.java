/*
 * Immutable message that holds one brush colour int, fixed when it is constructed.
 */
package com.cyrebex.pixelmaker.commands;

public class BrushColorChangedMessage {
    private int brushColor;

    public BrushColorChangedMessage(int brushColor) {
        this.brushColor = brushColor;
    }

    public int getBrushColor() {
        return brushColor;
    }
}
