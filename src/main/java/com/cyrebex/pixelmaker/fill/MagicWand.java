package com.cyrebex.pixelmaker.fill;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyrebex.pixelmaker.view.BitmapUtil;

import java.util.LinkedList;

public class MagicWand {

    /**
     * Static, so both buffers are shared by all instances.
     */
    private static int[] pixels;
    private static int[] maskPixels;

    private final Bitmap maskBitmap;
	
	private int width;
	private int height;

    public void finish() {
        BitmapUtil.setPixels(maskBitmap, maskPixels);
    }

    public MagicWand(Bitmap bitmap, Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = BitmapUtil.getPixels(bitmap, pixels);
    }

    /**
     * Sets the mask white over the contiguous region matching the color at (x, y), and clears it
     * elsewhere.
     */
    public void populateMask(int x, int y) {

        // Clears any earlier selection before the buffer is read.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskPixels = BitmapUtil.getPixels(maskBitmap, maskPixels);

        if (x >= 0 && x < width && y >= 0 && y < height) {

            LinkedList<Line> queue = new LinkedList<Line>();
            int oldColor = pixels[(y * width) + x];

            queue.add(lineReplaceColor(x, y, oldColor));
            maskPixels[(y * width) + x] = 0xFFFFFFFF;

            while(true) {
                Line line = queue.remove();
                if (line.y > 0) {
                    addLines(queue, oldColor, line.lineBelow());
                }
                if (line.y < height-1) {
                    addLines(queue, oldColor, line.lineAbove());
                }
                if (queue.isEmpty()) {
                    break;
                }
            }
            finish();
        }
    }

    /**
     * Adds the not yet masked segments of oldColor in the given line to the queue.
     */
    private void addLines(LinkedList<Line> queue, int oldColor, Line line) {

        int x = line.xStart;

        while (x <= line.xEnd && x < width) {

            // If we find a segment of the oldColor that hasn't already been added,
            // then add the segment to the queue and then skip over the segment and
            // continue the search for the oldColor.

            if (pixels[(line.y*width) + x] == oldColor && maskPixels[(line.y*width) + x] != 0xFFFFFFFF) {
                Line newLine = lineReplaceColor(x, line.y, oldColor);
                queue.add(newLine);
                x = newLine.xEnd;
            }

            // increment x to the next pixel in the line
            x++;

        }

    }

    /**
     * Marks the maximal run of oldColor through (x, y) in the mask and returns its span, without
     * changing the source pixels.
     */
    private Line lineReplaceColor(int x, int y, int oldColor) {

        int start = x;
        int end = x;

        // scan left
        x--;
        while(x >= 0 && pixels[(y*width) + x] == oldColor) {
            maskPixels[(y*width) + x] = 0xFFFFFFFF;  // Update the mask to include this pixel
            start = x;
            x--;
        }

        // scan right
        x = end;
        while (x < width && pixels[(y*width) + x] == oldColor) {
            maskPixels[(y*width) + x] = 0xFFFFFFFF; // Update the mask to include this pixel
            end = x;
            x++;
        }

        return new Line(start, end, y);

    }
}
