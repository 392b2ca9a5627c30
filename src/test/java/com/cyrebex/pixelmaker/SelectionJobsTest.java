/*
 * Covers the selection tools. A rectangle, magic-wand or single-tap selection switches to the move
 * tool. A moved selection is stamped onto the canvas by the apply button, a drawing tool, a tap
 * outside it or Back. Cut, copy, paste and invert also act on the selection. Asserts count painted
 * pixels and check single positions after each move. Two tests first clear a static instance field
 * by reflection to start from a fresh Selection or Clipboard.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.view.View;

import com.cyrebex.pixelmaker.domain.Clipboard;
import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.Selection;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class SelectionJobsTest extends EditorTestBase {
    /**
     * The main looper advances by 400 ms before the height is read, so changes posted with a delay
     * have run.
     */
    private int miniToolbarHeight() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity.findViewById(R.id.selection_mini_toolbar).getHeight();
    }

    /** Builds the singleton anew, as after a fresh start of the app. */
    private static void fresh(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void select(int x0, int y0, int x1, int y1) {
        click(R.id.square_select_tool_buton);
        drag(x0, y0, x1, y1);
    }

    @Test
    public void rectangleSelectionMovesAndApplyButtonAppliesIt() {
        tap(2, 2);
        tap(3, 3);
        select(2, 2, 4, 4);
        assertTrue(Tool.MOVE.isActive());
        assertTrue(miniToolbarHeight() > 0);
        // Paused, nothing is left scheduled after 5 s of idling, but once resumed a delayed task
        // is still pending after 5 s. Something therefore repeats only while the editor is
        // resumed.
        controller.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
        // The drag shifts the selection by (5,1), so (2,2) and (3,3) land on (7,3) and (8,4). The
        // count of two shows the originals were cleared.
        drag(2, 2, 7, 3);
        click(R.id.apply_selection_tool_buton);
        assertEquals(0, miniToolbarHeight());
        assertEquals(BLACK, pixel(7, 3));
        assertEquals(BLACK, pixel(8, 4));
        assertEquals(2, painted());
        assertTrue(Tool.PENCIL.isActive());
    }

    @Test
    public void drawingToolOrTapOutsideAppliesMovedSelection() {
        tap(2, 2);
        select(2, 2, 4, 4);
        // The first move shifts the pixel 3 columns, and choosing the pencil applies it. The
        // second selection moves 3 more, and the tap at (20,12), outside it, applies it without
        // painting.
        drag(2, 2, 5, 2);
        click(R.id.pencil_tool_button);
        assertEquals(BLACK, pixel(5, 2));
        assertEquals(1, painted());
        select(5, 2, 7, 4);
        drag(5, 2, 8, 2);
        tap(20, 12);
        assertEquals(BLACK, pixel(8, 2));
        assertEquals(1, painted());
        assertTrue(Tool.PENCIL.isActive());
    }

    @Test
    public void magicWandSelectsTouchedSameColourArea() {
        // Row 1 from x 1 to 4 is one black area and (1,3) is a separate one. The wand at (2,1)
        // takes only the row, which lands on row 6 after moving down 5, making 5 painted pixels in
        // all.
        drag(1, 1, 4, 1);
        tap(1, 3);
        click(R.id.magic_wand_select_tool_buton);
        tap(2, 1);
        assertTrue(Tool.MOVE.isActive());
        drag(2, 1, 2, 6);
        click(R.id.apply_selection_tool_buton);
        for (int x = 1; x <= 4; x++) {
            assertEquals(BLACK, pixel(x, 6));
        }
        assertEquals(BLACK, pixel(1, 3));
        assertEquals(5, painted());
    }

    @Test
    public void moveButtonWithoutSelectionSelectsAll() throws Exception {
        // With no selection, Move takes the whole canvas, so the drag by (3,1) sends (1,1) to
        // (4,2) and (28,12) to (31,13).
        fresh(Selection.class);
        tap(1, 1);
        tap(28, 12);
        click(R.id.move_tool_button);
        drag(10, 8, 13, 9);
        click(R.id.apply_selection_tool_buton);
        assertEquals(BLACK, pixel(4, 2));
        assertEquals(BLACK, pixel(31, 13));
        assertEquals(2, painted());
    }

    @Test
    public void cutCopyPasteWithPasteEnabledOnlyOnceClipboardIsSet() throws Exception {
        // After the clipboard is cleared and the editor reopened, Paste stays disabled until the
        // first cut.
        fresh(Clipboard.class);
        closeEditor();
        openEditor();
        View paste = activity.findViewById(R.id.paste_tool_buton);
        assertFalse(paste.isEnabled());
        tap(2, 2);
        select(2, 2, 4, 4);
        click(R.id.cut_tool_buton);
        assertEquals(0, painted());
        assertTrue(paste.isEnabled());
        click(R.id.paste_tool_buton);
        click(R.id.apply_selection_tool_buton);
        assertEquals(BLACK, pixel(3, 3));
        assertEquals(1, painted());
        select(3, 3, 5, 5);
        click(R.id.copy_tool_buton);
        // Copy leaves (3,3) in place. As with the cut, the applied paste lands one step right and
        // down, at (4,4).
        click(R.id.paste_tool_buton);
        click(R.id.apply_selection_tool_buton);
        assertEquals(BLACK, pixel(3, 3));
        assertEquals(BLACK, pixel(4, 4));
        assertEquals(2, painted());
    }

    @Test
    public void invertSelectsEverythingElse() {
        tap(2, 2);
        tap(10, 10);
        select(2, 2, 4, 4);
        // Inverting the 2..4 square selects everything else, so cut removes only (10,10).
        // Inverting the whole-canvas move selection is refused with a toast.
        click(R.id.invert_selection_tool_buton);
        assertEquals("Selection inverted", ShadowToast.getTextOfLatestToast());
        click(R.id.cut_tool_buton);
        assertEquals(BLACK, pixel(2, 2));
        assertEquals(1, painted());
        click(R.id.move_tool_button);
        click(R.id.invert_selection_tool_buton);
        assertEquals("Can't invert select all", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionMovedPartlyOffCanvasKeepsTheRestAndBackAppliesThenUndoes() {
        // The run at x 0..3 is dragged 29 to the right, so only x 29..31 stay on the canvas and
        // the pixel pushed past 31 is dropped. The first Back applies the move and the second
        // undoes it.
        drag(0, 0, 3, 0);
        select(0, 0, 4, 1);
        drag(1, 0, 30, 0);
        activity.onBackPressed();
        idle();
        for (int x = 29; x < 32; x++) {
            assertEquals(BLACK, pixel(x, 0));
        }
        assertEquals(3, painted());
        activity.onBackPressed();
        idle();
        assertEquals(BLACK, pixel(0, 0));
        assertEquals(BLACK, pixel(3, 0));
        assertEquals(4, painted());
    }

    @Test
    public void tapWithSelectToolSelectsOnePixelThatMoves() {
        // A tap with the rectangle tool selects just the tapped pixel, which the drag moves by
        // (4,3) to (6,5).
        tap(2, 2);
        click(R.id.square_select_tool_buton);
        tap(2, 2);
        assertTrue(Tool.MOVE.isActive());
        assertTrue(miniToolbarHeight() > 0);
        drag(2, 2, 6, 5);
        tap(1, 1);
        assertEquals(BLACK, pixel(6, 5));
        assertEquals(1, painted());
    }
}
