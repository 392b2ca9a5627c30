/*
 * Keeps one selection over a layer bitmap: sourceBitmap is a snapshot of the layer, maskBitmap
 * marks the selected pixels, and stampBitmap holds those pixels clipped out by the mask. A
 * selection starts from a dragged rectangle, the magic wand, select-all or a paste, and each of
 * these first commits any active selection to the target. draw rebuilds the target from the
 * snapshot: it erases the mask area (at the original spot when cutting, and at the current offset
 * delta), then places the stamp at delta. apply commits that result, records every changed pixel
 * as an undo command and clears the selection. Listeners learn of each change through
 * SelectionUpdatedMessage.
 */
package com.cyrebex.pixelmaker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.DrawPixelsCommand;
import com.cyrebex.pixelmaker.commands.PreRegisterForUndoMessage;
import com.cyrebex.pixelmaker.commands.SelectionUpdatedMessage;
import com.cyrebex.pixelmaker.commands.ToastMessage;
import com.cyrebex.pixelmaker.domain.Clipboard;
import com.cyrebex.pixelmaker.fill.MagicWand;

public class Selection {
    /**
     * DST_IN keeps the destination only where the mask is opaque, DST_OUT erases it there, and XOR
     * flips coverage when inverting.
     */
    public static final Xfermode XFER_DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public static final Xfermode XFER_DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public static final Xfermode XFER_XOR = new PorterDuffXfermode(PorterDuff.Mode.XOR);

    private static Selection instance;
    /**
     * Static reusable pixel buffers, passed back into BitmapUtil.getPixels on each diff.
     */
    private static int[] tempPixels;
    private static int[] tempPixels2;

    private Point start; // first corner of the rectangular selection
    private Point end;   // opposite corner of the rectangular selection
    private Point delta = new Point(0,0); // offset of the mask relative to its source position
    /**
     * Pointer position minus delta when a move begins, so that delta = pointer - moveStart.
     */
    private Point moveStart;
    private boolean active;
    /**
     * False while a rectangle is being dragged; draw only cuts and stamps once this is true.
     */
    private boolean finalized;
    /**
     * When true, draw also erases the mask area at its original spot, so pixels move rather than
     * copy; pastes set it false because their pixels did not come from this layer.
     */
    private boolean cutStamp;
    private Bitmap sourceBitmap;
    private DrawPixelsCommand stampCommand;
    private Bitmap maskBitmap;  // just alpha bits for clipping stamp bitmap during drawing
    private Bitmap stampBitmap; // selected pixels clipped out of the source bitmap
    private Paint xferPaint = new Paint(); // used for clip/invert operations
    private Paint maskPaint = new Paint();

    public static Selection selection(){
        if(instance == null) {
            instance = new Selection();
        }
        return instance;
    }

    public Selection() {
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    public void magicWandSelect(Point point, Bitmap targetBitmap) {
        // Passing false commits the old selection without posting an update, since one is posted
        // below.
        apply(targetBitmap, false);
        prepBitmaps(targetBitmap);

        new MagicWand(targetBitmap, maskBitmap).populateMask(point.x, point.y);

        if(!BitmapUtil.hasNonTransparentPixels(maskBitmap)) {
            onEmptySelection();
        } else {
            delta = new Point(0,0);
            rebuildBitmaps();
            finalizeSelection(true);
            BusHolder.bus().post(new SelectionUpdatedMessage());
        }
    }

    public void pasteFromClipboard(Bitmap targetBitmap) {

        if(Clipboard.clipboard().isSet()) {
            Point pasteDelta;

            // The offset is taken before apply, because apply resets delta; an active paste at
            // delta (3,2) gives (4,3), so repeated pastes step one pixel down-right.
            if(active && finalized) {
                pasteDelta = new Point(delta.x + 1, delta.y + 1);
            } else {
                pasteDelta = new Point(1, 1);
            }

            apply(targetBitmap, false);
            // Only the snapshot is refreshed here; the stamp and mask come from the clipboard.
            prepSourceBitmap(targetBitmap);

            stampBitmap = Clipboard.clipboard().populateStampBitmap(stampBitmap);
            maskBitmap = Clipboard.clipboard().populateMaskBitmap(maskBitmap);
            delta = pasteDelta;

            finalizeSelection(false);
            BusHolder.bus().post(new SelectionUpdatedMessage());
        }
    }

    public void startSelection(Point point, Bitmap targetBitmap, boolean triggerAction) {
        apply(targetBitmap, false);
        // Cleared before the mask exists, so draw shows only the snapshot plus any overlay paint
        // while dragging.
        finalized = false;
        prepBitmaps(targetBitmap);
        // Starts as a 1x1 rectangle at the touch point.
        replaceSelection(point.x, point.y, point.x + 1, point.y + 1, triggerAction);
    }

    public void selectAll(Bitmap targetBitmap) {
        apply(targetBitmap, false);
        prepBitmaps(targetBitmap);
        replaceSelection(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight(), true);
        finalized = true;
        // The target is cleared because draw later rebuilds it entirely from sourceBitmap.
        targetBitmap.eraseColor(Color.TRANSPARENT);
    }

    private void prepBitmaps(Bitmap targetBitmap) {
        prepSourceBitmap(targetBitmap);
        // The mask is only resized here; each caller then redraws it through MagicWand or
        // rebuildSquareMask.
        stampBitmap = BitmapUtil.ensureSameSize(targetBitmap, stampBitmap);
        stampBitmap.eraseColor(Color.TRANSPARENT);
        maskBitmap = BitmapUtil.ensureSameSize(targetBitmap, maskBitmap);
    }

    private void prepSourceBitmap(Bitmap targetBitmap) {
        sourceBitmap = BitmapUtil.ensureSameSize(targetBitmap, sourceBitmap);
        // Erasing first matters because drawBitmap blends over old contents, so transparent target
        // pixels would otherwise keep stale snapshot pixels.
        sourceBitmap.eraseColor(Color.TRANSPARENT);
        Canvas targetBitmapCanvas = new Canvas(sourceBitmap);
        targetBitmapCanvas.drawBitmap(targetBitmap, 0, 0, null);
    }

    public void adjustSelection(Point point) {
        setEndPoint(point);
        rebuildSquareMask();
        BusHolder.bus().post(new SelectionUpdatedMessage());
    }

    private void setEndPoint(Point point) {
        // Falls back to this point as the start if no start was set.
        if(start == null) {
            start = point;
        }

        // A coordinate equal to the start is pushed out by one so the rectangle is never empty,
        // e.g. start (5,5) and point (5,8) give end (6,8).
        end = new Point(point.x == start.x ? point.x + 1 : point.x, point.y == start.y ? point.y + 1 : point.y);
    }

    public void endSelection(Point point, Bitmap targetBitmap) {
        setEndPoint(point);
        rebuildSquareMask();

        if(!BitmapUtil.hasNonTransparentPixels(maskBitmap)) {
            onEmptySelection();
        } else {
            rebuildBitmaps();
            finalizeSelection(true);
            BusHolder.bus().post(new SelectionUpdatedMessage());
        }
    }

    /**
     * Leaves active false, so draw and apply do nothing until a new selection is made.
     */
    private void onEmptySelection() {
        ToastMessage.shortToast("Selection is empty");
        active = false;
        finalized = true;
        BusHolder.bus().post(new SelectionUpdatedMessage());
    }

    private void replaceSelection(int sx, int sy, int ex, int ey, boolean triggerAction) {
        start = new Point(sx, sy);
        end = new Point(ex, ey);
        delta = new Point(0,0);
        active = true;

        if(triggerAction) {
            // The mask is built only when triggerAction is true; otherwise it waits for
            // adjustSelection or endSelection.
            rebuildSquareMask();

            if(!BitmapUtil.hasNonTransparentPixels(maskBitmap)) {
                onEmptySelection();
            } else {
                rebuildBitmaps();
                finalizeSelection(true);
                BusHolder.bus().post(new SelectionUpdatedMessage());
            }
        }
    }

    /**
     * Copies the snapshot, then DST_IN keeps each pixel only where the mask is opaque, scaling its
     * alpha by the mask alpha.
     */
    private void rebuildBitmaps() {
        stampBitmap = BitmapUtil.ensureSameSize(sourceBitmap, stampBitmap);
        stampBitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(stampBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        xferPaint.setXfermode(XFER_DST_IN);
        canvas.drawBitmap(maskBitmap, 0, 0, xferPaint);
    }

    /**
     * Compares the snapshot (before) with the committed target (after) pixel by pixel; index i
     * maps to x = i % width and y = i / width, e.g. width 16 and i 35 give (3,2). The loop relies
     * on both bitmaps having the same size.
     */
    private void rebuildStampCommand(Bitmap targetBitmap) {
        stampCommand = new DrawPixelsCommand();

        tempPixels = BitmapUtil.getPixels(sourceBitmap, tempPixels);
        tempPixels2 = BitmapUtil.getPixels(targetBitmap, tempPixels2);

        int width = sourceBitmap.getWidth();

        for(int i = 0; i < tempPixels.length; i++) {
            int oldColor = tempPixels[i];
            int newColor = tempPixels2[i];

            if(oldColor != newColor) {
                stampCommand.add(i % width, i / width, oldColor, newColor);
            }
        }
    }

    private void rebuildSquareMask() {
        // Fills the normalized rectangle from sourceRect with opaque white on a cleared mask.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(maskBitmap).drawRect(sourceRect(), maskPaint);
    }

    public void startMove(Point point) {
        moveStart = new Point(point.x - delta.x, point.y - delta.y);
    }

    public void adjustMove(Point point) {
        if(moveStart == null) {
            // startMove was not called before; start the move here
            moveStart = new Point(point.x - delta.x, point.y - delta.y);
        }

        // E.g. moveStart (2,3) and pointer (7,5) give delta (5,2).
        delta = new Point(point.x - moveStart.x, point.y - moveStart.y);
        BusHolder.bus().post(new SelectionUpdatedMessage());
    }

    public void apply(Bitmap targetBitmap) {
        apply(targetBitmap, true);
    }

    /**
     * Order matters: the target is composited before diffing, and the selection is reset before
     * the undo command is posted; an update is posted only when resetMe is true.
     */
    private void apply(Bitmap targetBitmap, boolean resetMe) {
        if(active) {
            draw(targetBitmap, null);
            rebuildStampCommand(targetBitmap);
            reset(resetMe);

            if(!stampCommand.isEmpty()) {
                BusHolder.bus().post(new PreRegisterForUndoMessage(stampCommand));
            }
        }
    }

    public void cut(Bitmap targetBitmap) {
        // With an empty stamp, draw just erases the mask area, which removes the selected pixels
        // as the selection is applied.
        stampBitmap.eraseColor(Color.TRANSPARENT);
        apply(targetBitmap);
    }

    /**
     * Clears only the geometry and flags; the bitmaps are kept for reuse.
     */
    public void reset(boolean triggerAction) {
        start = null;
        end = null;
        delta = new Point(0,0);
        active = false;
        finalized = true;
        if(triggerAction) {
            BusHolder.bus().post(new SelectionUpdatedMessage());
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getStampBitmap() {
        return stampBitmap;
    }

    public Rect sourceRect() {
        // Normalizes the corners so start and end may lie in any direction; a zero width or height
        // is widened to one. start and end must be set.
        int left = Math.min(start.x, end.x);
        int top = Math.min(start.y, end.y);
        int right = Math.max(start.x, end.x);
        if(right == left) right++;
        int bottom = Math.max(start.y, end.y);
        if(bottom == top) bottom++;
        return new Rect(left, top, right, bottom);
    }

    public boolean contains(Point point) {
        // Shifts the point back by delta into mask coordinates, e.g. delta (4,0) and point (10,3)
        // check mask pixel (6,3).
        int mx = point.x - delta.x;
        int my = point.y - delta.y;

        return (mx >= 0 && mx < maskBitmap.getWidth()) &&
                (my >= 0 && my < maskBitmap.getHeight()) &&
                maskBitmap.getPixel(mx, my) != Color.TRANSPARENT;
    }

    public boolean invert(Bitmap targetBitmap) {
        boolean invertMade = false;

        // A mask with no transparent pixel would invert to nothing, so that case returns false.
        if (active && BitmapUtil.hasTransparentPixels(maskBitmap)) {
            // Commits the current composite, then takes a new snapshot from it, so the inverted
            // selection starts from the moved pixels.
            draw(targetBitmap, null);
            rebuildStampCommand(targetBitmap);
            prepSourceBitmap(targetBitmap);
            invertMask();

            // invertMask has already drawn the mask at its old offset, so the offset goes back to
            // zero.
            delta = new Point(0, 0);

            rebuildBitmaps();
            finalizeSelection(true);

            if (!stampCommand.isEmpty()) {
                BusHolder.bus().post(new PreRegisterForUndoMessage(stampCommand));
            }

            BusHolder.bus().post(new SelectionUpdatedMessage());
            invertMade = true;
        }

        return invertMade;
    }

    private void finalizeSelection(boolean cutStamp) {
        active = true;
        finalized = true;
        this.cutStamp = cutStamp;
    }

    private void invertMask() {
        // The new mask has the snapshot's size and holds the old mask drawn at delta. XOR with
        // opaque white makes opaque pixels transparent and transparent ones opaque.
        Bitmap inputMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), maskBitmap.getConfig());
        Canvas inputCanvas = new Canvas(inputMask);
        inputCanvas.drawBitmap(maskBitmap, delta.x, delta.y, null);
        xferPaint.setColor(0xFFFFFFFF); // want opaque so we can xor
        xferPaint.setXfermode(XFER_XOR);
        inputCanvas.drawRect(0, 0, inputMask.getWidth(), inputMask.getHeight(), xferPaint);
        maskBitmap = inputMask;
    }

    public void draw(Bitmap targetBitmap, Paint p) {
        if(active) {
            targetBitmap.eraseColor(Color.TRANSPARENT);
            Canvas targetBitmapCanvas = new Canvas(targetBitmap);
            targetBitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            if(finalized) {
                // The mask area at delta is erased before the stamp is drawn, so semi-transparent
                // stamp pixels do not blend with the pixels beneath them.
                xferPaint.setXfermode(XFER_DST_OUT);
                if(cutStamp) {
                    targetBitmapCanvas.drawBitmap(maskBitmap, 0, 0, xferPaint);
                }
                targetBitmapCanvas.drawBitmap(maskBitmap, delta.x, delta.y, xferPaint);
                targetBitmapCanvas.drawBitmap(stampBitmap, delta.x, delta.y, null);
            }
            // An optional paint draws the mask at delta, e.g. as a visible selection overlay.
            if(p != null) {
                targetBitmapCanvas.drawBitmap(maskBitmap, delta.x, delta.y, p);
            }
        }
    }
}
