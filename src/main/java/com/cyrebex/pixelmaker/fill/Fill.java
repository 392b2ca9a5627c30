/*
 * Flood-fills a bitmap in place: the constructor copies its pixels into an array, fill() recolors
 * the 4-connected region matching the seed's color and logs each change in a DrawPixelsCommand,
 * then finish() writes the array back. Recolored spans are queued as Lines, and each one dequeued
 * is used to search the rows below and above it.
 */
package com.cyrebex.pixelmaker.fill;

import android.graphics.Bitmap;

import com.cyrebex.pixelmaker.commands.DrawPixelsCommand;
import com.cyrebex.pixelmaker.view.BitmapUtil;

import java.util.LinkedList;

public class Fill {

    /**
     * Static, so every Fill shares it; building another Fill overwrites what this instance's
     * fill() and finish() use.
     */
    private static int[] pixels;

    private int color;
    private int width;
    private int height;
    private Bitmap bitmap;

    public void finish() {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public Fill(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = BitmapUtil.getPixels(bitmap, pixels);
    }

    public DrawPixelsCommand fill(int x, int y, int color) {

        DrawPixelsCommand command = new DrawPixelsCommand();
        this.color = color;

        if (x >= 0 && x < width && y >= 0 && y < height) {

            LinkedList<Line> queue = new LinkedList<Line>();
            int oldColor = pixels[(y * width) + x];

            // Refilling with the same color returns null; it would also never end, since recolored
            // pixels would still match oldColor.
            if (oldColor == color) {
                command = null;
            } else {

                queue.add(lineReplaceColor(x, y, oldColor, command));

                while(true) {
                    Line line = queue.remove();
                    if (line.y > 0) {
                        addLines(queue, oldColor, line.lineBelow(), command);
                    }
                    if (line.y < height-1) {
                        addLines(queue, oldColor, line.lineAbove(), command);
                    }
                    // Every queued span is already recolored, so no pixel is queued twice and the
                    // queue drains.
                    if (queue.isEmpty()) {
                        break;
                    }
                }
                finish();
            }

        }

        return command;
    }

    /**
     * Scans a neighbouring row's span; each oldColor run found is recolored, possibly past the
     * span, queued, and skipped.
     */
    private void addLines(LinkedList<Line> queue, int oldColor, Line line, DrawPixelsCommand command) {

        int x = line.xStart;

        while (x <= line.xEnd && x < width) {

            // If we find a segment of the oldColor, then add the
            // segment to the queue and then skip over the segment and continue
            // the search for the oldColor.
            if (pixels[(line.y*width) + x] == oldColor) {
                Line newLine = lineReplaceColor(x, line.y, oldColor, command);
                queue.add(newLine);
                // skip over the new line.
                x = newLine.xEnd;
            }

            // increment x to the next pixel in the line
            x++;

        }

    }

    /**
     * Grows a run both ways from x: with oldColor at 2..5 and x=3, the left scan recolors 2, the
     * right scan 3, 4 and 5, giving Line(2, 5, y).
     */
    private Line lineReplaceColor(int x, int y, int oldColor, DrawPixelsCommand command) {

        int start = x;
        int end = x;

        // scan left
        x--;
        while(x >= 0 && pixels[(y*width) + x] == oldColor) {
            command.add(x, y, pixels[(y*width) + x], color);
            pixels[(y * width) + x] = color;
            start = x;
            x--;
        }

        // scan right
        x = end;
        while (x < width && pixels[(y*width) + x] == oldColor) {
            command.add(x, y, pixels[(y*width) + x], color);
            pixels[(y * width) + x] = color;
            end = x;
            x++;
        }

        return new Line(start, end, y);

    }
}
