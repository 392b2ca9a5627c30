/*
 * Opens the settings screen from the editor and checks that its six preferences reach the editor
 * still open behind it. They cover preview and grid visibility, the canvas, preview and grid
 * colours, and when the palette menu opens. openSettings starts SettingsActivity from the intent
 * the editor fired and pauses and stops the editor around it. backToEditor presses Back and
 * replays the return lifecycle, and runs after each test. drawnPixels renders the pixel view into
 * a bitmap so that drawn colours can be counted.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsJobsTest extends EditorTestBase {
    private ActivityController<SettingsActivity> settings;
    private ListView list;

    /**
     * The editor pauses before settings is set up and stops with a saved state afterwards, the
     * order Android uses when one activity opens over another.
     */
    private void openSettings() {
        click(R.id.settings_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        controller.stop().saveInstanceState(new Bundle());
        idle();
        list = (ListView) settings.get().findViewById(android.R.id.list);
    }

    @After
    public void backToEditor() {
        // It does nothing if settings was never opened. Clearing the field lets a test call it
        // itself without the @After run repeating it.
        if (settings != null) {
            settings.get().onBackPressed();
            assertTrue(settings.get().isFinishing());
            // On return, settings pauses, the editor restarts and resumes, and then settings stops
            // and is destroyed.
            settings.pause();
            controller.restart().resume();
            settings.stop().destroy();
            settings = null;
            idle();
        }
    }

    private Preference row(int i) {
        return (Preference) list.getItemAtPosition(i);
    }

    private void clickRow(int i) {
        // The index serves as both position and row id, and child i matches item i only while that
        // row is laid out on screen.
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }

    private void pickColour(int i, int old, String hex) {
        clickRow(i);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each picker opens on the currently saved colour, which is checked before the new hex is
        // typed and confirmed.
        assertEquals(old, ((ColorDrawable) picker.findViewById(R.id.old_color_panel).getBackground()).getColor());
        ((EditText) picker.findViewById(R.id.hex_value)).setText(hex);
        picker.findViewById(R.id.color_picker_ok).performClick();
        idle();
    }

    /** Pixels of the given colour in a draw of the canvas view. */
    private int drawnPixels(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(pixelView().getWidth(), pixelView().getHeight(), Bitmap.Config.ARGB_8888);
        pixelView().draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            n += p == colour ? 1 : 0;
        }
        return n;
    }

    @Test
    public void settingsButtonOpensTheSixSettings() {
        openSettings();
        String[] titles = {"Canvas background color", "Show preview", "Preview background color",
                "Show grid", "Grid color", "Palette menu on first tap"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(i).getTitle());
        }
    }

    @Test
    public void previewAndGridOffReachOpenEditor() {
        assertTrue(isShown(R.id.pixel_preview_view));
        // The canvas is blank, so the opaque black counted here is drawn by the grid, whose
        // default colour is black.
        assertTrue(drawnPixels(0xFF000000) > 0);
        openSettings();
        // Rows 1 and 3 are switches, so one click each turns the preview and grid off, and the
        // stopped editor already reflects both.
        clickRow(1);
        clickRow(3);
        assertEquals(View.GONE, activity.findViewById(R.id.pixel_preview_view).getVisibility());
        assertEquals(0, drawnPixels(0xFF000000));
        backToEditor();
        assertFalse(isShown(R.id.pixel_preview_view));
        // With the preview gone, the checkered background is drawn at half the pixel view's scale.
        Matrix half = new Matrix(pixelView().getImageMatrix());
        half.preScale(0.5f, 0.5f);
        assertEquals(half, ((ImageView) activity.findViewById(R.id.checkered_bg_image)).getImageMatrix());
    }

    @Test
    public void colourSettingsReachOpenEditor() {
        openSettings();
        // Row 0 is the canvas background, row 2 the preview background and row 4 the grid colour,
        // each checked against its default first.
        pickColour(0, 0, "#FFFF0000");
        pickColour(2, 0xFFFFFFFF, "#FF00FF00");
        pickColour(4, 0xFF000000, "#FF0000FF");
        assertTrue(drawnPixels(0xFFFF0000) > 0);
        assertTrue(drawnPixels(0xFF0000FF) > 0);
        assertEquals(0xFF00FF00,
                ((ColorDrawable) activity.findViewById(R.id.pixel_preview_view).getBackground()).getColor());
    }

    @Test
    public void paletteMenuOnFirstTapOffSelectsWithoutMenu() {
        openSettings();
        // Switching row 5 changes its summary. Afterwards a tap on an unselected colour only
        // selects it, and only a tap on the selected one opens the menu.
        assertEquals("On touching any color", row(5).getSummary());
        clickRow(5);
        assertEquals("On touching selected color", row(5).getSummary());
        backToEditor();
        ViewGroup palette = (ViewGroup) activity.findViewById(R.id.palette_fragment_layout);
        palette.getChildAt(0).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        palette.getChildAt(3).performClick();
        idle();
        assertFalse(menu.isShowing());
        tap(1, 1);
        assertEquals(((ColorButton) palette.getChildAt(3)).getColor(), pixel(1, 1));
        palette.getChildAt(3).performClick();
        idle();
        assertTrue(menu.isShowing());
    }
}
