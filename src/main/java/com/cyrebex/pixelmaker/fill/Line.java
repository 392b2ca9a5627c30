/*
 * Inclusive horizontal span xStart..xEnd on row y; lineAbove and lineBelow shift y by one without
 * bounds checks, so callers check rows.
 */
package com.cyrebex.pixelmaker.fill;

public class Line {

    public int xStart;
    public int xEnd;
    public int y;

    public Line(int xStart, int xEnd, int y) {
        super();
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.y = y;
    }

    public Line lineAbove() {
        return new Line(xStart, xEnd, y+1);
    }

    public Line lineBelow() {
        return new Line(xStart, xEnd, y-1);
    }
}
