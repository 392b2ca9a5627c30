/*
 * Robolectric tests of the editor canvas, driven through synthesised touches and clicks from
 * EditorTestBase. A two-finger pinch must zoom and pan without painting, and the zoom toggle
 * button must switch between 1 and that zoom. The zoom must survive recreating the activity, and
 * taps on the preview cycle its size and corner. The drawing, brush colour, file name and unsaved
 * state must also outlive a recreate.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CanvasViewJobsTest extends EditorTestBase {

    /**
     * Builds one two-pointer event with pointer ids 0 and 1 at a and b and dispatches it to the
     * activity. It then drains the main looper so the view has reacted before the next step.
     */
    private void twoFingers(int action, PointF a, PointF b) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? a.x : b.x;
            coords[i].y = i == 0 ? a.y : b.y;
            coords[i].pressure = coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Arguments after the coords are metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch and must not be touched afterwards.
        e.recycle();
        idle();
    }

    private static PointF shift(PointF p, float dx) {
        return new PointF(p.x + dx, p.y);
    }

    /** Two fingers spread from 30 to 90 px apart around the canvas centre, then pan 30 px left. */
    private PointF pinch() {
        // This is the centre pixel of the 32 by 16 canvas.
        PointF c = screenPoint(16, 8);
        // Pointer index 1, shifted into the action's index bits, marks the second finger as the
        // one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, shift(c, -15));
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, shift(c, -15), shift(c, 15));
        // The gap grows from 30 to 90 px, so the zoom becomes 90 / 30 = 3.
        twoFingers(MotionEvent.ACTION_MOVE, shift(c, -45), shift(c, 45));
        // The gap stays 90 px, so only the pan changes: the midpoint moves from c to (-75 + 15) /
        // 2 = 30 px left of c.
        twoFingers(MotionEvent.ACTION_MOVE, shift(c, -75), shift(c, 15));
        twoFingers(MotionEvent.ACTION_POINTER_UP | second, shift(c, -75), shift(c, 15));
        touch(MotionEvent.ACTION_UP, shift(c, -75));
        return shift(c, -30);
    }

    @Test
    public void pinchZoomsAndPansWithoutPaintingAndZoomButtonResetsAndRestores() {
        PointF mid = pinch();
        assertEquals(3, pixelView().getCurrentZoom(), 0.01);
        assertEquals(mid.x, screenPoint(16, 8).x, 0.01);
        // The first finger touched the canvas alone before the second came down, yet nothing may
        // be painted.
        assertFalse(BitmapUtil.hasNonTransparentPixels(canvas()));
        click(R.id.toggle_zoom_button);
        assertEquals(1, pixelView().getCurrentZoom(), 0);
        // The second click must restore both the zoom of 3 and the pan, not just the zoom.
        click(R.id.toggle_zoom_button);
        assertEquals(3, pixelView().getCurrentZoom(), 0.01);
        assertEquals(mid.x, screenPoint(16, 8).x, 0.01);
    }

    @Test
    public void zoomSurvivesRestartAlsoAfterPreviewTap() {
        activity.findViewById(R.id.pixel_preview_view).performClick();
        idle();
        PointF mid = pinch();
        // Recreate destroys and rebuilds the activity, so the old reference is refetched before
        // any view is looked up.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(3, pixelView().getCurrentZoom(), 0.01);
        assertEquals(mid.x, screenPoint(16, 8).x, 0.01);
    }

    /**
     * Taps the preview and checks the width and left edge it lays out with afterwards.
     */
    private void tapPreview(View preview, int width, int left) {
        preview.performClick();
        idle();
        assertEquals(width, preview.getWidth());
        assertEquals(left, preview.getLeft());
    }

    @Test
    public void previewTapDoublesItThenMovesItToTheOtherCorner() {
        View preview = activity.findViewById(R.id.pixel_preview_view);
        int w = preview.getWidth();
        int right = preview.getRight();
        assertTrue(w > 0);
        // The preview starts at width w flush right. Its cycle is: doubled with the right edge
        // kept (left = right - 2w), then w at the left, then 2w at the left, then back to w flush
        // right.
        tapPreview(preview, 2 * w, right - 2 * w);
        tapPreview(preview, w, 0);
        tapPreview(preview, 2 * w, 0);
        tapPreview(preview, w, right - w);
    }

    /** Clicks New and cancels what comes: true when it asks about unsaved changes first. */
    private boolean newAsksFirst() {
        click(R.id.new_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The new-file dialog holds the width picker, so a dialog without it is the
        // unsaved-changes question.
        boolean asks = dialog.findViewById(R.id.width_picker_btn) == null;
        // Cancelling either kind of dialog leaves the drawing and its state as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return asks;
    }

    @Test
    public void drawingFileBrushAndUnsavedStateSurviveRecreate() {
        drag(1, 1, 8, 1);
        tap(14, 1);
        click(R.id.save_button);
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.file_name_edit)).setText("kept");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Redrawing over pixels already in the brush colour changes nothing, so New must not ask
        // about unsaved changes.
        drag(8, 1, 1, 1);
        assertFalse(newAsksFirst());
        // Pixels 9 to 13 were still empty, so this drag paints them and leaves real unsaved
        // changes.
        drag(8, 1, 14, 1);
        assertEquals(0xFF000000, pixel(11, 1));
        assertTrue(newAsksFirst());
        // Selecting the second palette button makes its colour the brush colour.
        ColorButton second = (ColorButton) ((ViewGroup) activity.findViewById(R.id.palette_fragment_layout)).getChildAt(1);
        second.performClick();
        idle();
        int colour = second.getColor();
        tap(2, 2);
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(0xFF000000, pixel(1, 1));
        // Pixel (2, 2) was painted before the recreate and shows the drawing was kept; the tap on
        // (3, 3) after it shows the brush colour was kept too.
        assertEquals(colour, pixel(2, 2));
        tap(3, 3);
        assertEquals(colour, pixel(3, 3));
        click(R.id.new_button);
        // The title carries the saved name, so both the file name and the unsaved flag came
        // through the recreate.
        assertEquals("kept.png has unsaved changes",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
