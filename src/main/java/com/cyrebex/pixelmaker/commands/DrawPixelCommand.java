/*
 * Records a change to one pixel as coordinates plus old and new colour. reverse swaps the two
 * colours, so the reversed command turns the pixel back. isEmpty and isRedundant both test whether
 * the colours are equal.
 */
package com.cyrebex.pixelmaker.commands;

@SuppressWarnings("NullableProblems")
public class DrawPixelCommand extends AbstractCommand<DrawPixelCommand> {
    public int x;
    public int y;
    public int fromColor;
    public int toColor;

    public DrawPixelCommand(int x, int y, int fromColor, int toColor) {
        this.x = x;
        this.y = y;
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    public DrawPixelCommand reverse() {
        return new DrawPixelCommand(x, y, toColor, fromColor);
    }

    @Override
    public boolean isEmpty() {
        return fromColor == toColor;
    }

    @Override
    public String toString() {
        return "DrawPixelCommand{" +
                "x=" + x +
                ", y=" + y +
                ", fromColor=" + fromColor +
                ", toColor=" + toColor +
                '}';
    }

    public boolean isRedundant() {
        return fromColor == toColor;
    }
}
