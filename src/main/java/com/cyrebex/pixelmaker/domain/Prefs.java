/*
 * Wraps the app's default SharedPreferences for the new-canvas size, the palette and its selected
 * index, the last-used image and palette folders, and the display settings. The palette is stored
 * as one comma-separated string of signed ARGB ints. When no palette is stored, a copy of the
 * built-in 32-color palette is used instead. The size, palette and index setters commit at once
 * and return this, so they can be chained. ensureSettingsInitialValues writes the display defaults
 * once, so they exist in storage before settings are read.
 */
package com.cyrebex.pixelmaker.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.common.primitives.Ints;
import com.cyrebex.pixelmaker.fragments.NewFileDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Prefs {
    private Context context;

    public Prefs(Context context) {
        this.context = context;
    }

    /**
     * Both this method and defaultPrefs return the same default preferences for the context.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Prefs setNewCanvasWidth(int widthPx) {
        prefs().edit().putInt("NEW_CANVAS_WIDTH_KEY", widthPx).commit();
        return this;
    }

    public int getNewCanvasWidth() {
        return prefs().getInt("NEW_CANVAS_WIDTH_KEY", NewFileDialogFragment.DEFAULT_WIDTH_PX);
    }

    public Prefs setNewCanvasHeight(int heightPx) {
        prefs().edit().putInt("NEW_CANVAS_HEIGHT_KEY", heightPx).commit();
        return this;
    }

    public int getNewCanvasHeight() {
        return prefs().getInt("NEW_CANVAS_HEIGHT_KEY", NewFileDialogFragment.DEFAULT_HEIGHT_PX);
    }

    public List<Integer> getPaletteColors() {
        String paletteString = prefs().getString("PALETTE_KEY", null);
        if (paletteString == null || paletteString.isEmpty()) {
            // A fresh ArrayList is returned, so callers such as replaceCurrentColor can edit it
            // without changing the built-in palette.
            return new ArrayList<Integer>(Palette.db32Palette().getColors());
        } else {
            return toIntArray(paletteString);
        }
    }

    /**
     * Throws if the stored index lies outside the stored palette, for example index 40 with a
     * 32-color palette.
     */
    public int getSelectedColor() {
        return getPaletteColors().get(getSelectedColorIndex());
    }

    public Prefs setPaletteColors(List<Integer> paletteColors) {
        prefs().edit().putString("PALETTE_KEY", toString(paletteColors)).commit();
        return this;
    }

    /**
     * Joins with commas and no spaces; opaque black, for instance, is stored as -16777216.
     */
    private String toString(List<Integer> paletteColors) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paletteColors.size(); ++i) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(paletteColors.get(i));
        }
        return sb.toString();
    }

    /**
     * Entries that fail to parse are dropped without error, so "1,,x,2" reads back as [1, 2].
     */
    private List<Integer> toIntArray(String str) {
        String[] colorStrings = str.split(",");
        List<Integer> colors = new ArrayList<Integer>();
        for (String colorString : colorStrings) {
            Integer color = Ints.tryParse(colorString);
            if (color != null) {
                colors.add(color);
            }
        }
        return colors;
    }

    public int getSelectedColorIndex() {
        return prefs().getInt("SELECTED_COLOR_INDEX_KEY", 0);
    }

    public Prefs setSelectedColorIndex(int paletteIndex) {
        prefs().edit().putInt("SELECTED_COLOR_INDEX_KEY", paletteIndex).commit();
        return this;
    }

    /**
     * Reads, edits and rewrites the whole palette string; only the slot at the selected index
     * changes.
     */
    public Prefs replaceCurrentColor(int newColor) {
        List<Integer> paletteColors = getPaletteColors();
        paletteColors.set(getSelectedColorIndex(), newColor);
        setPaletteColors(paletteColors);
        return this;
    }

    private static File storageDir() {
        return new File(Environment.getExternalStorageDirectory(), "PixelMaker");
    }

    public static File initialPaletteDir() {
        return new File(storageDir(), "palettes");
    }

    public File getLastImageDir() {
        return getPrefsFolderAndMkDirs("LAST_IMAGE_DIR", storageDir().getAbsolutePath());
    }

    public File getLastPaletteDir() {
        return getPrefsFolderAndMkDirs("LAST_PALETTE_DIR", initialPaletteDir().getAbsolutePath());
    }

    public File getUntitledImageFile() {
        return new File(getLastImageDir(), "untitled.png");
    }

    public File getUntitledPaletteFile() {
        return new File(getLastPaletteDir(), "untitled.pal");
    }

    /**
     * Reads the stored folder, or the default when none is stored, and creates it on every call;
     * mkdirs does nothing when the folder already exists.
     */
    private File getPrefsFolderAndMkDirs(String key, String defaultValue) {
        String path = prefs().getString(key, defaultValue);
        File folder = new File(path);
        folder.mkdirs();
        return folder;
    }

    public void setLastDir(File directory, boolean isPaletteDir) {
        String key = isPaletteDir ? "LAST_PALETTE_DIR" : "LAST_IMAGE_DIR";
        prefs().edit().putString(key, directory.getAbsolutePath()).commit();
    }

    /**
     * Each missing key is added to one editor, which is committed once at the end. Keys already
     * present are left untouched, and nothing is written when all of them exist.
     */
    public void ensureSettingsInitialValues() {
        SharedPreferences prefs = defaultPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        boolean dirty = false;
        if (!prefs.contains("canvas_background_color")) {
            editor.putInt("canvas_background_color", Color.TRANSPARENT);
            dirty = true;
        }
        if (!prefs.contains("show_preview")) {
            editor.putBoolean("show_preview", true);
            dirty = true;
        }
        if (!prefs.contains("preview_background_color")) {
            editor.putInt("preview_background_color", Color.WHITE);
            dirty = true;
        }
        if (!prefs.contains("show_grid")) {
            editor.putBoolean("show_grid", true);
            dirty = true;
        }
        if (!prefs.contains("grid_color")) {
            editor.putInt("grid_color", Color.BLACK);
            dirty = true;
        }
        if (!prefs.contains("palette_popup_on_first_tap")) {
            editor.putBoolean("palette_popup_on_first_tap", true);
            dirty = true;
        }
        if (dirty) {
            editor.commit();
        }
    }

    /**
     * These fallbacks match the values written by ensureSettingsInitialValues, so readers get the
     * same result before and after it runs.
     */
    public int getCanvasBackgroundColor() {
        return defaultPrefs().getInt("canvas_background_color", Color.TRANSPARENT);
    }

    public boolean isShowPreview() {
        return defaultPrefs().getBoolean("show_preview", true);
    }

    public int getPreviewBackgroundColor() {
        return defaultPrefs().getInt("preview_background_color", Color.WHITE);
    }

    public boolean isShowGrid() {
        return defaultPrefs().getBoolean("show_grid", true);
    }

    public int getGridColor() {
        return defaultPrefs().getInt("grid_color", Color.BLACK);

    }

    public boolean isShowPalettePopupEveryTime() {
        return defaultPrefs().getBoolean("palette_popup_on_first_tap", true);
    }

    private SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Android holds these listeners weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    public void registerDefaultPrefsChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        defaultPrefs().registerOnSharedPreferenceChangeListener(listener);
    }
}
