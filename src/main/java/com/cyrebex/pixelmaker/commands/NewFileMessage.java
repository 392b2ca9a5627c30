/*
 * Carries a width and height, set only by the constructor and returned unchanged by the getters;
 * nothing checks their range.
 */
package com.cyrebex.pixelmaker.commands;

public class NewFileMessage {
    private int width;
    private int height;

    public NewFileMessage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
