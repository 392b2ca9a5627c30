/*
 * Robolectric tests of the editor's file dialogs for images and palettes. Images are saved as PNG
 * and opened again, and blank names, oversized images and unreadable images are refused. Palettes
 * are saved, loaded from .pal files or from an image's colours, and appear from bundled files; bad
 * .pal files leave the palette unchanged. The helpers find the most recent dialog, pick rows by
 * their shown name, and reach the palette menu by clicking the selected colour.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrebex.pixelmaker.domain.Palette;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileJobsTest extends EditorTestBase {
    /**
     * These bundled palette files must appear in the initial palette directory.
     */
    private static final String[] BUNDLED =
            {"arne08.pal", "arne16.pal", "arne64.pal", "db16.pal", "db32.pal"};

    private AlertDialog dialog() {
        // This returns whichever dialog was shown last, so every helper follows the dialog opened
        // most recently.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    private String path() {
        // The path text shows the directory the file dialog currently lists.
        return ((TextView) dialog().findViewById(R.id.path_text)).getText().toString();
    }

    /** The index of the row showing this name in the file dialog, or -1. */
    private int row(String name) {
        ListView list = (ListView) dialog().findViewById(R.id.file_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter with a null convertView and matched on
            // its name text; folders show with a trailing slash, as "sub/" below.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.file_name_text)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private void pick(String name) {
        int i = row(name);
        assertTrue(name + " in " + path(), i >= 0);
        ListView list = (ListView) dialog().findViewById(R.id.file_list);
        // The row view, its position and an id equal to the position are passed as a real list
        // click would pass them.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    private void saveAs(String name) {
        ((EditText) dialog().findViewById(R.id.file_name_edit)).setText(name);
        // Only the bare name is typed; the app adds the extension, as "pic" becomes pic.png.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<Integer> paletteColors() {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < palette().getChildCount(); i++) {
            colors.add(((ColorButton) palette().getChildAt(i)).getColor());
        }
        return colors;
    }

    /** Opens the palette menu on the selected colour and clicks one of its buttons. */
    private void paletteMenu(int id) {
        // Clicking the colour that is already selected opens its popup menu; the selected index
        // comes from Prefs.
        ColorButton selected = (ColorButton) palette().getChildAt(new Prefs(activity).getSelectedColorIndex());
        selected.performClick();
        idle();
        // The latest popup window is the colour menu just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id).performClick();
        idle();
    }

    private void loadPalette(String name) {
        paletteMenu(R.id.color_menu_load_palette_btn);
        assertEquals("Load palette", title(dialog()));
        pick(name);
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static void png(File file, int width, int height, int... colors) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colors.length; i++) {
            // Colours fill row by row: index i lands at (i % width, i / width), so with width 2
            // the fourth colour goes to (1, 1); pixels beyond the list stay transparent.
            bitmap.setPixel(i % width, i / width, colors[i]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void savesDrawingAsPngAndOpensItAgain() {
        tap(1, 1);
        Bitmap saved = canvas().copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.save_button);
        AlertDialog save = dialog();
        assertEquals("Save image", title(save));
        // The target path is built from the dialog's directory before saving, because the dialog
        // closes on success.
        File file = new File(path(), "pic.png");
        saveAs("pic");
        assertEquals("Saved as pic.png", ShadowToast.getTextOfLatestToast());
        assertTrue(file.isFile());
        assertFalse(save.isShowing());

        // Painting again makes the canvas differ from the saved file, so the open must be what
        // restores it.
        tap(2, 2);
        click(R.id.open_button);
        // The drawing now has unsaved changes, so Open first asks, and OK goes on to the file
        // dialog.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Open image", title(dialog()));
        pick("pic.png");
        assertTrue(saved.sameAs(canvas()));
    }

    @Test
    public void emptyNameIsRefused() {
        tap(1, 1);
        click(R.id.save_button);
        String dir = path();
        // A name of only spaces counts as empty: a toast appears, the dialog stays open and no PNG
        // is written.
        saveAs("  ");
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertEquals(0, new File(dir).list((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void tooLargeOrNonImageFileShowsAlertAndKeepsCanvas() throws IOException {
        File dir = new Prefs(activity).getLastImageDir();
        // A 513 px wide image is refused as too large, and text.png is not image data despite its
        // name.
        png(new File(dir, "big.png"), 513, 8, Color.RED);
        write(new File(dir, "text.png"), "not an image");
        tap(1, 1);
        Bitmap before = canvas().copy(Bitmap.Config.ARGB_8888, false);
        for (String name : new String[]{"big.png", "text.png"}) {
            click(R.id.open_button);
            // The earlier tap left unsaved changes, so each open passes the confirmation first.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            pick(name);
            assertEquals("Failure loading image", title(ShadowAlertDialog.getLatestAlertDialog()));
            // Neither failure may replace the canvas.
            assertTrue(before.sameAs(canvas()));
        }
    }

    @Test
    public void savesPaletteAndLoadsItBack() {
        // duplicates colour 1, as a second black would end the .pal on loading
        palette().getChildAt(1).performClick();
        idle();
        // Add appends a copy of the selected colour, taking the palette from 32 to 33.
        paletteMenu(R.id.color_menu_add_btn);
        List<Integer> saved = paletteColors();
        assertEquals(33, saved.size());
        paletteMenu(R.id.color_menu_save_palette_btn);
        assertEquals("Save palette", title(dialog()));
        AlertDialog save = dialog();
        saveAs("mine");
        assertEquals("Saved as mine.pal", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isShowing());
        // The saved palette lands beside the bundled ones in the initial palette directory.
        assertTrue(new File(Prefs.initialPaletteDir(), "mine.pal").isFile());
        for (String name : BUNDLED) {
            assertTrue(name, new File(Prefs.initialPaletteDir(), name).isFile());
        }

        paletteMenu(R.id.color_menu_add_btn);
        // A 34th colour is added so the load below must replace the palette rather than merge into
        // it.
        assertEquals(34, palette().getChildCount());
        loadPalette("mine.pal");
        assertEquals(saved, paletteColors());
    }

    @Test
    public void loadsPaletteFromImageColours() throws IOException {
        int darkRed = Color.rgb(128, 0, 0);
        png(new File(new Prefs(activity).getLastPaletteDir(), "three.png"), 2, 2,
                Color.BLUE, Color.RED, Color.TRANSPARENT, darkRed);
        loadPalette("three.png");
        // The transparent pixel is left out and each opaque colour appears once, in the order this
        // list fixes.
        assertEquals(Arrays.asList(darkRed, Color.RED, Color.BLUE), paletteColors());
    }

    @Test
    public void bundledPalettesAppearOnFirstLoad() {
        paletteMenu(R.id.color_menu_load_palette_btn);
        for (String name : BUNDLED) {
            assertTrue(name, new File(Prefs.initialPaletteDir(), name).isFile());
            assertTrue(name, row(name) >= 0);
        }
        pick("db16.pal");
        // db16.pal yields 16 colours, the first being rgb(20, 12, 28).
        assertEquals(16, palette().getChildCount());
        assertEquals(Color.rgb(20, 12, 28), paletteColors().get(0).intValue());
    }

    @Test
    public void badPalFilesShowErrorAndKeepPalette() throws IOException {
        File dir = new Prefs(activity).getLastPaletteDir();
        // The first file has a header that is not JASC-PAL, the second declares 257 colours, and
        // the third has a colour line with only two numbers.
        write(new File(dir, "head.pal"), "GIMP Palette\n0100\n1\n0 0 0\n");
        write(new File(dir, "count.pal"), "JASC-PAL\n0100\n257\n0 0 0\n");
        write(new File(dir, "line.pal"), "JASC-PAL\n0100\n2\n10 20 30\n1 2\n");
        List<Integer> before = paletteColors();
        for (String name : new String[]{"head.pal", "count.pal", "line.pal"}) {
            loadPalette(name);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error", title(alert));
            assertTrue(shadowOf(alert).getMessage().toString().startsWith("Failure loading palette file"));
            // Each failure shows an Error alert and leaves the palette as it was.
            assertEquals(before, paletteColors());
        }
    }

    @Test
    public void palFileStopsAtRepeatedBlackAndAtDeclaredCount() throws IOException {
        File dir = new Prefs(activity).getLastPaletteDir();
        // The second black ends the list even though 4 colours are declared, giving black and red.
        write(new File(dir, "black.pal"), "JASC-PAL\n0100\n4\n0 0 0\n255 0 0\n0 0 0\n0 0 255\n");
        // The file lists 3 colours but declares 2, and only the declared count is read.
        write(new File(dir, "two.pal"), "JASC-PAL\n0100\n2\n10 10 10\n20 20 20\n30 30 30\n");
        loadPalette("black.pal");
        assertEquals(Arrays.asList(Color.BLACK, Color.RED), paletteColors());
        loadPalette("two.pal");
        assertEquals(Arrays.asList(Color.rgb(10, 10, 10), Color.rgb(20, 20, 20)), paletteColors());
    }

    @Test
    public void folderTapListsItAndIsRemembered() throws IOException {
        File sub = new File(new Prefs(activity).getLastImageDir(), "sub");
        sub.mkdirs();
        png(new File(sub, "a.png"), 1, 1, Color.RED);
        click(R.id.open_button);
        // Tapping a folder row lists that folder in the same dialog.
        pick("sub/");
        assertEquals(sub.getAbsolutePath(), path());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        click(R.id.open_button);
        // Cancelling and reopening starts in the folder last listed.
        assertEquals(sub.getAbsolutePath(), path());
        pick("a.png");
        // Opening the 1 by 1 image puts its red at the canvas origin.
        assertEquals(Color.RED, pixel(0, 0));
    }
}
