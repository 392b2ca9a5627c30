/*
 * Drives the editor's file and history operations through their dialogs and buttons. It covers a
 * new image after confirming unsaved changes, the go-pro button's market intent, and undo and redo
 * of a long stroke kept in a cache file. The dialog helpers take Robolectric's latest AlertDialog
 * and press its positive button. They then idle the main looper so that the click's effects have
 * run before the asserts.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OperationsJobsTest extends EditorTestBase {
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickNumber(Button pickerButton, String typed) {
        pickerButton.performClick();
        idle();
        AlertDialog picker = latestDialog();
        ((EditText) shadowOf(picker).getView()).setText(typed);
        pressOk(picker);
    }

    @Test
    public void newImageOfPickedSizeClampedAndSavedAsDefault() {
        // One painted pixel makes the image unsaved, so New asks for confirmation before showing
        // the size dialog.
        tap(1, 1);
        click(R.id.new_button);
        AlertDialog confirmation = latestDialog();
        assertEquals("untitled.png has unsaved changes", shadowOf(confirmation).getTitle());
        pressOk(confirmation);

        AlertDialog newImage = latestDialog();
        Button width = (Button) newImage.findViewById(R.id.width_picker_btn);
        Button height = (Button) newImage.findViewById(R.id.height_picker_btn);
        assertEquals("32", width.getText().toString());
        pickNumber(width, "600");
        pickNumber(height, "20");
        // The button keeps the typed 600, because the limit is applied only when the image is
        // created.
        assertEquals("600", width.getText().toString());
        pressOk(newImage);

        // 600 is cut down to 512 while 20 is kept, and the cut-down width, not the typed one, is
        // stored as the new default.
        assertEquals(512, canvas().getWidth());
        assertEquals(20, canvas().getHeight());
        assertFalse(BitmapUtil.hasNonTransparentPixels(canvas()));
        assertEquals(512, new Prefs(activity).getNewCanvasWidth());
        assertEquals(20, new Prefs(activity).getNewCanvasHeight());

        // Nothing unsaved now, so the dialog comes at once.
        click(R.id.new_button);
        newImage = latestDialog();
        pickNumber((Button) newImage.findViewById(R.id.width_picker_btn), "3");
        pressOk(newImage);
        // Width 3 is raised to 8, and the untouched height comes from the saved default of 20.
        assertEquals(8, canvas().getWidth());
        assertEquals(20, canvas().getHeight());
    }

    @Test
    public void goProOpensMarketPage() {
        assertTrue(isShown(R.id.pro_button));
        click(R.id.pro_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.cyrebex.pixelmaker.pro", intent.getDataString());
    }

    /**
     * Undo snapshots are the cache-directory files whose names start with undo.
     */
    private File[] cacheFiles() {
        return activity.getCacheDir().listFiles((dir, name) -> name.startsWith("undo"));
    }

    private void drawLongStroke() {
        // The eight points zig-zag across rows 0 to 3 of the 32-wide canvas, so one stroke paints
        // four full rows.
        drag(0, 0, 31, 0, 31, 1, 0, 1, 0, 2, 31, 2, 31, 3, 0, 3);
    }

    @Test
    public void longStrokeUndoneAndRedoneThroughCacheFile() {
        drawLongStroke();
        assertEquals(1, cacheFiles().length);
        assertEquals(Color.BLACK, pixel(17, 2));

        click(R.id.undo_button);
        assertFalse(BitmapUtil.hasNonTransparentPixels(canvas()));
        click(R.id.redo_button);
        for (int x = 0; x < 32; x++) {
            assertEquals(Color.BLACK, pixel(x, 3));
        }

        // New on an unsaved image needs two OKs, one for the confirmation and one for the size
        // dialog, and the fresh image leaves no undo files behind.
        click(R.id.new_button);
        pressOk(latestDialog());
        pressOk(latestDialog());
        assertEquals(0, cacheFiles().length);
    }

    @Test
    public void unreadableCacheFileKeepsCanvasAndTellsUser() throws IOException {
        drawLongStroke();
        // Overwriting the snapshot with three bytes makes it unreadable. Undo must then show a
        // toast while the stroke stays drawn and the undo button stays enabled.
        try (FileOutputStream out = new FileOutputStream(cacheFiles()[0])) {
            out.write(new byte[]{1, 2, 3});
        }
        click(R.id.undo_button);
        assertEquals("Failed retrieving undo operation", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLACK, pixel(5, 1));
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
    }
}
