/*
 * Records one stroke of pixel edits in four parallel lists and paints the bitmap as it goes.
 * addWithInterpolation fills the gap between successive touch points by stepping along a line, and
 * draw replays the edits onto an int pixel array, swapping the colours when reversed. deflate
 * writes the lists to a compressed cache file and drops them. inflate then returns a new command
 * read from that file, so callers must use what inflate returns.
 */
package com.cyrebex.pixelmaker.commands;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.common.io.Closer;
import com.cyrebex.pixelmaker.util.UndoCacheUtil;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.trove.IntArrayList;
import com.cyrebex.trove.ShortArrayList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DrawPixelsCommand extends AbstractCommand<DrawPixelsCommand> {
    /**
     * Index i of all four lists describes the same pixel, and add narrows coordinates to short, so
     * only values from -32768 to 32767 come back unchanged.
     */
    private ShortArrayList xValues = new ShortArrayList();
    private ShortArrayList yValues = new ShortArrayList();
    private IntArrayList fromColors = new IntArrayList();
    private IntArrayList toColors = new IntArrayList();
    /**
     * This is null until deflate writes the file, and reverse copies it, so both directions read
     * the same file.
     */
    private File cacheFile;

    /**
     * The last point passed to addPoint, whether or not that pixel was recorded; reverse does not
     * copy it.
     */
    private Point lastPoint;
    private boolean reverse;

    public DrawPixelsCommand() {
    }

    @Override
    public DrawPixelsCommand reverse() {
        // The lists are shared, not copied, so a change to one command's entries shows in its
        // reverse as well.
        DrawPixelsCommand command = new DrawPixelsCommand();
        command.xValues = xValues;
        command.yValues = yValues;
        command.fromColors = fromColors;
        command.toColors = toColors;
        command.reverse = !reverse;
        command.cacheFile = cacheFile;
        return command;
    }

    public void add(int x, int y, int fromColor, int toColor) {
        xValues.add((short)x);
        yValues.add((short)y);
        fromColors.add(fromColor);
        toColors.add(toColor);
    }

    // fills in the pixels on the line between the last point and (x1, y1)
    private void interpolateBresenham(int x1, int y1, int c, Bitmap bitmap) {
        int x0 = lastPoint.x;
        int y0 = lastPoint.y;

        int dx = x1 - x0;
        int dy = y1 - y0;
        int sx = dx < 0 ? -1 : dx > 0 ? 1 : 0;
        int sy = dy < 0 ? -1 : dy > 0 ? 1 : 0;

        // xx/yy give the straight step along the major axis only, while sx/sy give the diagonal
        // step.
        int xx = dx < 0 ? -1 : dx > 0 ? 1 : 0;
        int yy = 0;

        int longest = Math.abs(dx);
        int shortest = Math.abs(dy);

        // When |dy| >= |dx|, including exact 45-degree lines, y becomes the major axis.
        if (!(longest > shortest)) {
            longest = Math.abs(dy);
            shortest = Math.abs(dx);
            xx = 0;
            yy = dy < 0 ? -1 : dy > 0 ? 1 : 0;
        }

        int x = x0;
        int y = y0;
        // Starting the error at half of longest centres where the minor-axis steps fall.
        int numerator = longest >> 1;

        for (int i = 0; i <= longest; i++) {
            // Endpoints are skipped because the caller adds the target and the start was added
            // before. Skipping pixels already recorded keeps each pixel's first fromColor, which
            // undo needs. Each check is a linear scan of the entries.
            if(!sameAs(x0, y0, x, y) && !sameAs(x1, y1, x, y) && !hasCommandForPixel(x, y)) {
                addPoint(x, y, c, bitmap);
            }

            numerator += shortest;

            // Once the built-up minor-axis error reaches longest, the step goes diagonal and
            // longest is subtracted.
            if (!(numerator < longest)) {
                numerator -= longest;
                x += sx;
                y += sy;
            } else {
                x += xx;
                y += yy;
            }
        }
    }

    /**
     * lastPoint moves even when the pixel lies off the bitmap or already has colour c, so the next
     * line still starts here. Entries added on this path never have equal colours.
     */
    private void addPoint(int x, int y, int c, Bitmap bitmap) {
        lastPoint = new Point(x, y);
        if(BitmapUtil.contains(bitmap, x, y) && bitmap.getPixel(x, y) != c) {
            add(x, y, bitmap.getPixel(x, y), c);
            bitmap.setPixel(x, y, c);
        }
    }

    private boolean sameAs(int x0, int y0, int x, int y) {
        return x0 == x && y0 == y;
    }

    /**
     * This scans every entry, and it needs the lists, so it cannot be called once deflate has
     * cleared them.
     */
    public boolean hasCommandForPixel(int px, int py) {
        boolean result = false;
        for(int i = 0, length = xValues.size(); i < length; i++) {
            int x = xValues.get(i);
            int y = yValues.get(i);
            if(px == x && py == y) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The first call only plots the point. After that, lastPoint is set even if that first touch
     * recorded nothing, so later calls draw a line from it.
     */
    public void addWithInterpolation(int x, int y, int color, Bitmap bitmap) {
        if(!isEmpty() || lastPoint != null) {
            interpolateBresenham(x, y, color, bitmap);
        }

        addPoint(x, y, color, bitmap);
    }

    @Override
    public boolean isEmpty() {
        return xValues.isEmpty();
    }

    /**
     * pixels is row-major with width w, so with w=16 the point (3,2) is index 35. Entries outside
     * w by h or with equal colours are skipped, and when reversed each entry writes its fromColor
     * back.
     */
    public void draw(int[] pixels, int w, int h) {
        for(int i = 0, length = xValues.size(); i < length; i++) {
            short x = xValues.get(i);
            short y = yValues.get(i);
            int fromColor = reverse ? toColors.get(i) : fromColors.get(i);
            int toColor = reverse ? fromColors.get(i) : toColors.get(i);

            if(x >= 0 && y >= 0 && x < w && y < h && fromColor != toColor) {
                pixels[y * w + x] = toColor;
            }
        }
    }

    @Override
    public int estimatedSize() {
        return xValues.size();
    }

    /*******************************************************************************
     * Code below this point is related to caching this command when not needed. ****
     *******************************************************************************/
    @Override
    public void deflate() throws IOException {
        // A command that is already cached, or a reverse made after deflating, skips this step. A
        // reverse made before deflating still has a null cacheFile, so it writes its own file.
        if(xValues != null && cacheFile == null) {
            Closer closer = Closer.create();

            try {
                cacheFile = UndoCacheUtil.generateCacheFile();
                FileOutputStream fileOut = new FileOutputStream(cacheFile);
                Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
                // Registered first, so it ends after the streams have finished with it.
                closer.register(compressor::end);
                DeflaterOutputStream compressedOut = new DeflaterOutputStream(fileOut, compressor);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(compressedOut);
                DataOutputStream out = new DataOutputStream(bufferedOut);
                // Closing this outer stream flushes the buffer, finishes the deflate stream and
                // closes the file.
                closer.register(out);

                // File layout: entry count, then x, y, from and to lists in that order, which
                // readCommand must read back in the same order.
                out.writeInt(xValues.size());
                xValues.writeExternal(out);
                yValues.writeExternal(out);
                fromColors.writeExternal(out);
                toColors.writeExternal(out);
            } catch(Throwable t) {
                // rethrow records t so that close does not hide it behind a later failure.
                throw closer.rethrow(t);
            } finally {
                closer.close();
            }
            // The lists are dropped to free memory once the file is whole, so after this the
            // pixels exist only in the cache file.
            xValues = null;
            yValues = null;
            fromColors = null;
            toColors = null;
        }
    }

    @Override
    public AbstractCommand<DrawPixelsCommand> inflate() throws IOException {
        // The new command keeps the reverse flag but has a null cacheFile, so deflating it again
        // writes a new file. This instance stays deflated.
        return xValues == null && cacheFile != null
                    ? readCommand(cacheFile, reverse)
                    : this;
    }

    private static AbstractCommand<DrawPixelsCommand> readCommand(File file, boolean reverse) throws IOException {
        DrawPixelsCommand command = new DrawPixelsCommand();
        command.reverse = reverse;
        Closer closer = Closer.create();

        try {
            FileInputStream fileIn = new FileInputStream(file);
            InflaterInputStream compressedIn = new InflaterInputStream(fileIn);
            BufferedInputStream bufferedIn = new BufferedInputStream(compressedIn);
            DataInputStream in = new DataInputStream(bufferedIn);
            closer.register(in);
            int size = in.readInt();
            // The stored count only sets the lists' capacity, and readExternal then fills each
            // list.
            command.xValues = new ShortArrayList(size);
            command.yValues = new ShortArrayList(size);
            command.fromColors = new IntArrayList(size);
            command.toColors = new IntArrayList(size);

            command.xValues.readExternal(in);
            command.yValues.readExternal(in);
            command.fromColors.readExternal(in);
            command.toColors.readExternal(in);
        } catch(Throwable t) {
            throw closer.rethrow(t);
        } finally {
            closer.close();
        }
        return command;
    }

}
