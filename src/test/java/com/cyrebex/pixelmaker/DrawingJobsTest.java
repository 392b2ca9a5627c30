/*
 * Robolectric tests of the drawing tools on the 32 by 16 canvas, each fed by taps and drags from
 * EditorTestBase. They cover the pencil's tap toggling, lines, eraser, flood fill, pipette,
 * touches outside the canvas, and undo/redo including the back key. assertLine checks a drawn line
 * by walking its painted pixels from one end.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

public class DrawingJobsTest extends EditorTestBase {
    private ColorButton paletteButton(int i) {
        return (ColorButton) palette().getChildAt(i);
    }

    /** A thin line: the painted pixels join the ends 8-connected, with one pixel per major step. */
    private void assertLine(int x0, int y0, int x1, int y1) {
        // Runs a breadth-first search over non-transparent pixels from the start pixel, stepping
        // to the 8 neighbours. The line passes only if the end is reached and the painted count
        // equals the longer axis length plus one; for example, 2,2 to 9,5 needs exactly 8 pixels.
        Bitmap b = canvas();
        boolean[][] seen = new boolean[b.getWidth()][b.getHeight()];
        Deque<int[]> todo = new ArrayDeque<>();
        todo.add(new int[]{x0, y0});
        while (!todo.isEmpty()) {
            // peek reads x before poll removes that same entry to read y.
            int x = todo.peek()[0], y = todo.poll()[1];
            // Neighbours can fall off the canvas edge, so bounds are checked before getPixel.
            if (x >= 0 && y >= 0 && x < b.getWidth() && y < b.getHeight() && !seen[x][y] && b.getPixel(x, y) != 0) {
                seen[x][y] = true;
                for (int d = 0; d < 9; d++) {
                    // d % 3 - 1 and d / 3 - 1 give offsets from -1 to 1; d = 4 is the pixel
                    // itself, which is already marked as seen and is rejected.
                    todo.add(new int[]{x + d % 3 - 1, y + d / 3 - 1});
                }
            }
        }
        assertTrue(seen[x1][y1]);
        assertEquals(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) + 1, painted());
    }

    @Test
    public void pencilTapPaintsAndSecondTapGivesBackPreviousColour() {
        tap(3, 4);
        assertEquals(BLACK, pixel(3, 4));
        // Tapping a pixel that already has the brush colour gives back its previous colour, here
        // transparent.
        tap(3, 4);
        assertEquals(0, pixel(3, 4));
        tap(3, 4);
        paletteButton(1).performClick();
        idle();
        tap(3, 4);
        assertEquals(paletteButton(1).getColor(), pixel(3, 4));
        // The pixel was black before it took the second colour, so this tap returns it to black.
        tap(3, 4);
        assertEquals(BLACK, pixel(3, 4));
    }

    @Test
    public void dragPaintsLineThatUndoRedoAndBackTakeAsOneStep() {
        drag(2, 2, 9, 5);
        assertLine(2, 2, 9, 5);
        // One undo removes the whole drag, not a single pixel of it.
        click(R.id.undo_button);
        assertEquals(0, painted());
        assertTrue(activity.findViewById(R.id.redo_button).isEnabled());
        click(R.id.redo_button);
        assertLine(2, 2, 9, 5);
        // Back acts as undo.
        activity.onBackPressed();
        idle();
        assertEquals(0, painted());
    }

    @Test
    public void eraserPaintsTransparent() {
        drag(1, 1, 8, 1);
        click(R.id.eraser_tool_button);
        tap(2, 1);
        assertEquals(0, pixel(2, 1));
        // Erasing (2, 1) leaves its neighbour (3, 1) black.
        assertEquals(BLACK, pixel(3, 1));
        drag(3, 1, 8, 1);
        assertEquals(BLACK, pixel(1, 1));
        // The drag erased 3 to 8, so only (1, 1) is still painted.
        assertEquals(1, painted());
        click(R.id.fill_paint_tool_button);
        tap(10, 10);
        // Choosing the eraser did not change the brush colour, so the fill still paints black.
        assertEquals(BLACK, pixel(10, 10));
    }

    @Test
    public void fillFloodsTouchedAreaUpToOtherColour() {
        // A full-height black column at x = 5 walls off the left side.
        drag(5, 0, 5, 15);
        paletteButton(1).performClick();
        idle();
        click(R.id.fill_paint_tool_button);
        tap(0, 0);
        int c = paletteButton(1).getColor();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                // Left of the wall takes the fill colour, the wall stays black, and the right side
                // stays transparent.
                assertEquals(x < 5 ? c : x == 5 ? BLACK : 0, pixel(x, y));
            }
        }
    }

    @Test
    public void pipettePicksCanvasColourIntoSelectedPaletteColour() {
        tap(2, 2);
        // The first click selects colour 1; clicking the selected colour again opens its popup
        // menu.
        paletteButton(1).performClick();
        idle();
        paletteButton(1).performClick();
        idle();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.color_menu_pipette_btn).performClick();
        idle();
        tap(2, 2);
        assertEquals(BLACK, paletteButton(1).getColor());
        // After one pick the pipette hands back to the pencil, which then paints black.
        assertTrue(Tool.PENCIL.isActive());
        tap(4, 4);
        assertEquals(BLACK, pixel(4, 4));
    }

    @Test
    public void dragLinesStayConnectedInEveryDirection() {
        // The five lines cover steep and shallow slopes in both x and y directions, including a
        // horizontal one drawn right to left.
        int[][] lines = {{3, 1, 6, 14}, {30, 12, 8, 9}, {20, 14, 17, 1}, {12, 3, 4, 3}, {4, 1, 17, 14}};
        for (int[] l : lines) {
            drag(l);
            assertLine(l[0], l[1], l[2], l[3]);
            click(R.id.undo_button);
            assertEquals(0, painted());
        }
    }

    @Test
    public void dragFromOrOntoPixelOfBrushColourStaysConnected() {
        tap(2, 2);
        // The drag starts on a pixel that already holds the brush colour and must still draw one
        // connected line.
        drag(2, 2, 9, 2);
        assertLine(2, 2, 9, 2);
        click(R.id.eraser_tool_button);
        // The eraser drag clears 5 to 9, leaving 2 to 4 as a shorter connected line.
        drag(5, 2, 14, 2);
        assertLine(2, 2, 4, 2);
    }

    @Test
    public void touchesOutsideCanvasPaintOnlyInside() {
        // Row -3 is above the canvas and row 16 is one below its last row, so neither tap may
        // paint or record an undo step.
        tap(5, -3);
        tap(5, 16);
        assertEquals(0, painted());
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
        drag(5, -4, 5, 6);
        // A drag that starts off the canvas is clipped and paints from row 0 down.
        assertLine(5, 0, 5, 6);
    }

    @Test
    public void fillStopsAtDiagonalLineAndIgnoresSameColour() {
        drag(0, 5, 5, 0);
        click(R.id.fill_paint_tool_button);
        tap(0, 0);
        // The diagonal has 6 pixels and the fill covers every pixel with x + y < 5, which is 5 + 4
        // + 3 + 2 + 1 = 15; together that makes 21.
        assertEquals(21, painted());
        assertEquals(0, pixel(3, 3));
        // Filling a black pixel with black records no step, so the next undo removes the fill and
        // keeps the line.
        tap(1, 1);
        click(R.id.undo_button);
        assertEquals(0, pixel(0, 0));
        assertEquals(BLACK, pixel(0, 5));
        // a drag with the fill tool draws with the pencil
        drag(10, 10, 14, 10);
        assertEquals(BLACK, pixel(12, 10));
        assertTrue(Tool.PENCIL.isActive());
    }

    @Test
    public void undoRules() {
        activity.onBackPressed();
        idle();
        // Undo with an empty history shows a toast instead of changing anything.
        assertEquals("No more operations to undo", ShadowToast.getTextOfLatestToast());
        tap(1, 1);
        click(R.id.undo_button);
        tap(2, 2);
        // A new action after an undo clears the redo history.
        assertFalse(activity.findViewById(R.id.redo_button).isEnabled());
        click(R.id.undo_button);
        assertEquals(0, painted());
        // The tap on (1, 1) was already undone, so undoing the tap on (2, 2) leaves nothing to
        // undo.
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
    }
}
