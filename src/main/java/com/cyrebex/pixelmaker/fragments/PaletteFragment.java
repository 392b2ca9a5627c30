/*
 * Shows the stored palette as a row of ColorButtons and keeps three things in the same order: the
 * Prefs color list, the colorButtons list and the layout's children. previousIndex marks the
 * selected color in all three. onCreateView builds the row through populateColorButtons, which
 * also creates a fresh ColorPopupWindow. Tapping the selected button opens the popup, and tapping
 * another one selects it and posts its color on the bus. The popup's actions edit Prefs and the
 * buttons together. Loaded palettes (.pal or image) must hold 1 to 256 colors and replace the
 * whole row.
 */
package com.cyrebex.pixelmaker.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.squareup.otto.Subscribe;
import com.cyrebex.net.margaritov.preference.colorpicker.ColorPickerDialog;
import com.cyrebex.pixelmaker.VersionModifierHolder;
import com.cyrebex.pixelmaker.commands.ApplySelectionMessage;
import com.cyrebex.pixelmaker.commands.BrushColorChangedMessage;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.FileSavedMessage;
import com.cyrebex.pixelmaker.commands.GlobalTouchEventMessage;
import com.cyrebex.pixelmaker.commands.LoadPaletteMessage;
import com.cyrebex.pixelmaker.commands.SavePaletteMessage;
import com.cyrebex.pixelmaker.commands.ToolChangedMessage;
import com.cyrebex.pixelmaker.domain.Palette;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.util.AlertDialogUtil;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.DpUtil;
import com.cyrebex.pixelmaker.util.MediaScannerUtil;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.pixelmaker.view.ColorButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaletteFragment extends BusAwareFragment {

    /**
     * One button per stored color, in stored order; replaced as a whole by each
     * populateColorButtons call.
     */
    List<ColorButton> colorButtons;
    /**
     * Index of the selected color in colorButtons and in the stored colors; every popup action
     * reads it, so it must stay in bounds after each insert or removal.
     */
    int previousIndex;
    ColorPopupWindow colorPopupWindow;
    /**
     * When true, selecting a different button opens the popup at once; otherwise the popup opens
     * only on a second tap of the already selected button.
     */
    boolean showPopupEveryTime;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;


    /**
     * Row-major 2x2 tile: bg1 at top-left and bottom-right, bg2 on the other diagonal, giving the
     * checker pattern every button shares as background.
     */
    private Bitmap checkeredBitmap() {
        int colors[] = {getResources().getColor(R.color.checkered_bg1), getResources()
                .getColor(R.color.checkered_bg2), getResources().getColor(R.color.checkered_bg2),
                getResources().getColor(R.color.checkered_bg1)};
        return Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
    }

    /**
     * A 12x12 bitmap that is 0 everywhere except a one-pixel border. The border alternates by
     * (x+y) parity; for example (0,0) takes bg1 and (1,0) takes bg2. Index x+y*12 is row-major.
     */
    private Bitmap selectedBitmap() {
        int[] colors = new int[12*12];
        Arrays.fill(colors, 0);
        for(int x = 0; x < 12; ++x) {
            for(int y = 0; y < 12; ++y) {
                if(x == 0 || x == 11 || y == 0 || y == 11) {
                    colors[x+y* 12] = getResources().getColor(((x+y)%2 == 0 ? R.color.selection_checkered_bg1 : R.color.selection_checkered_bg2));
                }
            }

        }
        return Bitmap.createBitmap(colors, 12, 12, Bitmap.Config.ARGB_8888);
    }

    /**
     * Same 12x12 size as the selection bitmap, but every pixel is 0.
     */
    private Bitmap notSelectedBitmap() {
        int[] emptyColors = new int[12*12];
        Arrays.fill(emptyColors, 0);
        return Bitmap.createBitmap(emptyColors, 12, 12, Bitmap.Config.ARGB_8888);
    }

    /**
     * Recolors only the selected button; no preference is written here.
     */
    @Subscribe
    public void onMessage(BrushColorChangedMessage colorChangedMessage) {
        colorButtons.get(previousIndex).setColor(colorChangedMessage.getBrushColor());
    }

    @Subscribe
    public void onMessage(ToolChangedMessage toolChangedMessage) {
        // Shows whether the pipette is active on the selected button, whatever tool the message
        // names.
        colorButtons.get(previousIndex).setIsPickingColor(Tool.PIPETTE.isActive());
    }

    @Subscribe
    public void onMessage(LoadPaletteMessage loadPaletteMessage) {
        ensureInitialPalettes();
        // endsWith is case-sensitive, so a file named "x.PAL" goes to image extraction rather than
        // the .pal parser.
        if (loadPaletteMessage.getFile().getName().endsWith(".pal")) {
            loadPalFile(loadPaletteMessage.getFile());
        } else {
            extractPaletteFromImage(loadPaletteMessage.getFile());
        }
    }

    @Subscribe
    public void onMessage(SavePaletteMessage savePaletteMessage) {
        ensureInitialPalettes();
        savePalette(savePaletteMessage.getFile());
    }

    /**
     * mkdirs returns true only when it creates the directory, so the bundled palettes are copied
     * once. If the directory already exists, even empty, nothing is written. A failed copy skips
     * the remaining files and leaves the directory in place, so later calls do not retry.
     */
    final void ensureInitialPalettes() {
        final File initialPaletteDir = Prefs.initialPaletteDir();
        //Only add initial palettes values if the palette directory was just created
        if (initialPaletteDir.mkdirs()) {
            try {
                writePalette(initialPaletteDir, R.raw.arne08, "arne08.pal");
                writePalette(initialPaletteDir, R.raw.arne16, "arne16.pal");
                writePalette(initialPaletteDir, R.raw.arne64, "arne64.pal");
                writePalette(initialPaletteDir, R.raw.db16, "db16.pal");
                writePalette(initialPaletteDir, R.raw.db32, "db32.pal");
            } catch (IOException e) {
                Crashlytics.logException(e);
                Log.e("PM", "Failed transferring initial palette", e);
                Toast.makeText(getActivity(), "Failed setting up initial palettes", Toast.LENGTH_LONG)
                     .show();
            }
        }
    }

    /**
     * Closer closes the raw resource stream in finally. An existing file of the same name is
     * overwritten, and the media scanner is told about the new file. rethrow passes IOExceptions
     * and unchecked exceptions on unchanged.
     */
    private void writePalette(File initialPaletteDir, int rawPaletteFileId, String fileName) throws IOException {
        Closer closer = Closer.create();
        try {
            InputStream paletteStream = closer.register(getResources().openRawResource(rawPaletteFileId));
            File newFile = new File(initialPaletteDir, fileName);
            Files.asByteSink(newFile).writeFrom(paletteStream);
            MediaScannerUtil.scanFile(getActivity(), newFile);
        } catch (Throwable e) {
            closer.rethrow(e);
        } finally {
            closer.close();
        }
    }

    /**
     * Writes the current stored colors under an empty palette name. The toast text starts as the
     * success message and is replaced on IOException, so exactly one toast appears either way. A
     * FileSavedMessage reports the outcome.
     */
    private void savePalette(File paletteFile) {
        String text = "Saved as " + paletteFile.getName();
        try {
            Prefs prefs = new Prefs(getActivity());
            new Palette("", prefs.getPaletteColors()).toPalFile(paletteFile);
            MediaScannerUtil.scanFile(getActivity(), paletteFile);
            BusHolder.bus().post(new FileSavedMessage(true));
            AnalyticsUtil.logEvent("palette_save", paletteFile.getName());
        } catch (IOException e) {
            Log.e("PM", "Failed saving palette", e);
            text = "Failed saving palette";
            BusHolder.bus().post(new FileSavedMessage(false));
            Crashlytics.logException(e);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    private void extractPaletteFromImage(File file) {
        Bitmap bitmap = BitmapUtil.loadPixelImage(getActivity(), file);
        // A null result from loadPixelImage ends the load silently, with no alert shown.
        if (bitmap != null) {
            replacePalette(new Palette(file.getName(), Palette.extractColorsFromBitmap(bitmap)));
        }
    }

    private void loadPalFile(File file) {
        try {
            replacePalette(Palette.fromPalFile(file));
            AnalyticsUtil.logEvent("palette_load", file.getName());
        } catch (IOException e) {
            Crashlytics.logException(e);
            AlertDialogUtil.showAlertDialog(getActivity(), "Error", "Failure loading palette file:\n" + e.getMessage());
        }
    }

    /**
     * Stores the validated colors, resets the selection to 0, and rebuilds every button (which
     * also creates a new popup). Then posts the first color as the brush color. It calls
     * getView(), so the fragment's view must exist.
     */
    private void replacePalette(Palette palette) {
        if (validatePalette(palette)) {
            Prefs prefs = new Prefs(getActivity());
            prefs.setPaletteColors(palette.getColors());
            prefs.setSelectedColorIndex(0);
            ViewGroup palette_fragment_layout = (ViewGroup) getView().findViewById(R.id.palette_fragment_layout);
            palette_fragment_layout.removeAllViews();
            populateColorButtons(LayoutInflater.from(getActivity()), prefs, palette_fragment_layout);
            BusHolder.bus().post(new BrushColorChangedMessage(palette.getColors().get(0)));
        }
    }

    /**
     * Accepts 1 to 256 colors inclusive. An empty palette or, say, 257 colors shows an alert
     * naming the count and returns false, leaving the current palette untouched.
     */
    private boolean validatePalette(Palette palette) {
        boolean success = false;
        if (palette.getColors().isEmpty()) {
            AlertDialogUtil.showAlertDialog(getActivity(), "Error", "Palette is empty.");
        } else if (palette.getColors().size() > 256) {
            AlertDialogUtil.showAlertDialog(getActivity(), "Error", "Palette has too many colors: " + palette.getColors()
                                                                                                              .size() + ". Maximum number of colors supported is 256.");
        } else {
            success = true;
        }
        return success;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Prefs prefs = new Prefs(getActivity());
        ViewGroup palette_fragment_layout = (ViewGroup) inflater.inflate(R.layout.palette_fragment_layout, container, false);
        populateColorButtons(inflater, prefs, palette_fragment_layout);
        // Read once here, then kept current by the listener below whenever the
        // "palette_popup_on_first_tap" key changes.
        showPopupEveryTime = prefs.isShowPalettePopupEveryTime();
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("palette_popup_on_first_tap".equals(key)) {
                    showPopupEveryTime = prefs.isShowPalettePopupEveryTime();
                }
            }
        };
        prefs.registerDefaultPrefsChangeListener(preferenceChangeListener);
        return palette_fragment_layout;
    }

    /**
     * All buttons share the same three drawables.
     */
    private void populateColorButtons(LayoutInflater inflater, final Prefs prefs, ViewGroup palette_fragment_layout) {
        colorButtons = new ArrayList<>();
        final List<Integer> paletteColors = prefs.getPaletteColors();

        BitmapDrawable background = BitmapUtil.makePixelPerfect(new BitmapDrawable(getResources(), checkeredBitmap()));
        BitmapDrawable selection = BitmapUtil.makePixelPerfect(new BitmapDrawable(getResources(), selectedBitmap()));
        BitmapDrawable notSelection = BitmapUtil.makePixelPerfect(new BitmapDrawable(getResources(), notSelectedBitmap()));
        // Clamps a stale stored index to the last color; for example, index 7 with 5 colors
        // selects 4. With no colors, the value is -1, no button is selected and previousIndex
        // keeps its old value.
        final int selectedColorIndex = Math.min(prefs.getSelectedColorIndex(), paletteColors.size() - 1);
        for (int i = 0; i < paletteColors.size(); i++) {
            final int paletteColor = paletteColors.get(i);
            ColorButton colorButton = (ColorButton) inflater.inflate(R.layout.color_picker_item, palette_fragment_layout, false);
            colorButtons.add(colorButton);
            colorButton.setColor(paletteColor);
            colorButton.setDrawables(background, selection, notSelection);
            colorButton.setCurrentlySelected((i == selectedColorIndex));
            if (i == selectedColorIndex) {
                previousIndex = i;
            }
            colorButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any tap switches to the pencil unless the fill tool is active, and
                            // posts ApplySelectionMessage.
                            if (!Tool.FILL.isActive()) {
                                Tool.PENCIL.activate();
                                BusHolder.bus().post(new ApplySelectionMessage());
                            }
                            ColorButton button = (ColorButton) v;
                            // A tap on the already selected button only opens its popup; selection
                            // and brush color stay unchanged.
                            if (button == colorButtons.get(previousIndex) ) {
                                colorPopupWindow.showFor(button);
                            } else {
                                // Clears the marker on every child of the parent, which assumes
                                // the layout holds only ColorButtons.
                                ViewGroup parent = (ViewGroup) button.getParent();
                                for (int j = 0; j < parent.getChildCount(); j++) {
                                    ((ColorButton) parent.getChildAt(j)).setCurrentlySelected(false);
                                }
                                button.setCurrentlySelected(true);
                                previousIndex = colorButtons.indexOf(button);
                                // The new index is persisted and the brush color posted before
                                // deciding whether the popup shows or closes.
                                prefs.setSelectedColorIndex(previousIndex);
                                BusHolder.bus().post(new BrushColorChangedMessage(button.getColor()));
                                if (showPopupEveryTime) {
                                    colorPopupWindow.showFor(button);
                                } else {
                                    colorPopupWindow.dismiss();
                                }
                            }
                        }
                    }
                                          );
            palette_fragment_layout.addView(colorButton);
        }
        // The popup is created after the buttons on every call, so a rebuilt row gets a new popup.
        colorPopupWindow = new ColorPopupWindow();
        VersionModifierHolder.versionModifier().modifyPalettePopup(colorPopupWindow);

    }

    /**
     * previousIndex is an int, so List.remove(int) removes by position, not by value. After
     * removal, the button that slid into the same index becomes selected and the stored index
     * stays valid. Only when the last color was removed does the index step back; for example,
     * removing index 4 of 5 selects index 3. It needs at least two colors, which showFor enforces
     * by disabling delete otherwise.
     */
    final void removeCurrentColor() {
        Prefs prefs = new Prefs(getActivity());
        List<Integer> paletteColors = prefs.getPaletteColors();
        paletteColors.remove(previousIndex);
        prefs.setPaletteColors(paletteColors);
        ColorButton colorButton = colorButtons.get(previousIndex);
        colorButtons.remove(previousIndex);
        ((ViewGroup)colorButton.getParent()).removeView(colorButton);
        if (previousIndex >= paletteColors.size()) {
            previousIndex--;
            prefs.setSelectedColorIndex(previousIndex);
        }
        colorButtons.get(previousIndex).setCurrentlySelected(true);
        BusHolder.bus().post(new BrushColorChangedMessage(colorButtons.get(previousIndex).getColor()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers a fragment destroyed before onCreateView created the popup.
        if (colorPopupWindow != null) {
            colorPopupWindow.dismiss();
        }
    }

    @Subscribe
    public void onGlobalTouchEvent(GlobalTouchEventMessage globalTouchEventMessage) {
        // Any global touch closes an open popup.
        if (colorPopupWindow != null) {
            colorPopupWindow.dismiss();
        }
    }

    /**
     * Inner class, so its actions read and update the fragment's previousIndex and colorButtons
     * directly. Each action dismisses the popup first.
     */
    public class ColorPopupWindow extends PopupWindow {

        /**
         * Runs the auto-dismiss timer started in showFor; pending callbacks are cleared on every
         * dismiss.
         */
        Handler handler = new Handler();

        ImageButton upButton;

        ImageButton downButton;

        ImageButton deleteButton;

        void moveColorUp() {
            dismiss();
            // Moves by -1 toward the start of the row; moveColor ignores out-of-range moves.
            moveColor(-1);
            AnalyticsUtil.logEvent("palette_move_up");
        }

        void moveColorDown() {
            dismiss();
            moveColor(1);
            AnalyticsUtil.logEvent("palette_move_down");
        }

        /**
         * Inserts a copy of the selected color right after it. For example, [A,B,C] with index 1
         * becomes [A,B,B,C]. The selection stays on the original, and since the insertion comes
         * after it, previousIndex needs no change.
         */
        void addColor() {
            dismiss();
            Prefs prefs = new Prefs(getActivity());
            List<Integer> paletteColors = prefs.getPaletteColors();
            paletteColors.add(previousIndex + 1, paletteColors.get(previousIndex));
            prefs.setPaletteColors(paletteColors);
            ColorButton colorButton = colorButtons.get(previousIndex);
            ViewGroup parent = (ViewGroup) colorButton.getParent();
            ColorButton newColorButton = (ColorButton) LayoutInflater.from(getActivity())
                                                                     .inflate(R.layout.color_picker_item, parent, false);
            colorButtons.add(previousIndex + 1, newColorButton);
            colorButton.copyTo(newColorButton);
            // Uses the same index in the view group as in the list, which relies on the children
            // matching colorButtons one to one.
            parent.addView(newColorButton, previousIndex + 1);
            AnalyticsUtil.logEvent("palette_add_color");
        }

        void deleteColor() {
            dismiss();
            // Removal runs only if the user confirms, but the analytics event below is logged as
            // soon as the dialog is shown.
            AlertDialogUtil.performWithConfirmation(getActivity(), "Remove color", "Remove this color from palette?", new Runnable() {
                @Override
                public void run() {
                    removeCurrentColor();
                }
            });
            AnalyticsUtil.logEvent("palette_remove_color");
        }

        void pipettePickColor() {
            dismiss();
            // Toggles, so a second pipette tap turns the tool off again and clears the marker.
            Tool.toggleTool(Tool.PIPETTE);
            colorButtons.get(previousIndex).setIsPickingColor(Tool.PIPETTE.isActive());
            AnalyticsUtil.logEvent("palette_pipette_tool");
        }

        void pickColorViaDialog() {
            dismiss();
            ColorButton colorButton = colorButtons.get(previousIndex);
            showColorPickerDialog(colorButton.getColor());
            AnalyticsUtil.logEvent("palette_color_picker_shown");
        }

        void loadPalette() {
            dismiss();
            // Seeds the palette directory with the bundled files before the file picker opens, so
            // they are there to choose from.
            ensureInitialPalettes();
            ImageFilePickerFragment.newPaletteLoadInstance().show(getFragmentManager(), "load_palette_dialog");
        }

        void savePalette() {
            dismiss();
            ensureInitialPalettes();
            // The picker starts from the untitled palette file that Prefs supplies.
            ImageFilePickerFragment.newPaletteSaveInstance(new Prefs(getActivity()).getUntitledPaletteFile())
                                   .show(getFragmentManager(), "save_palette_dialog");
        }

        /**
         * Each color change goes to Prefs via replaceCurrentColor and is posted on the bus. The
         * listener does not touch the button itself, so the button is recolored by bus subscribers
         * such as onMessage(BrushColorChangedMessage).
         */
        private void showColorPickerDialog(int paletteColor) {
            ColorPickerDialog d = new ColorPickerDialog(getActivity(), paletteColor);
            d.setAlphaSliderVisible(true);
            d.setHexValueEnabled(true);
            VersionModifierHolder.versionModifier().modifyColorPicker(d);
            d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                public void onColorChanged(int color) {
                    new Prefs(getActivity()).replaceCurrentColor(color);
                    BusHolder.bus().post(new BrushColorChangedMessage(color));
                    AnalyticsUtil.logEvent("palette_color_picker_used");
                }
            });
            d.show();
        }

        /**
         * Swaps colors, not buttons. The two buttons exchange colors and the selection marker
         * moves with the color. For example, index 2 with change +1 in five colors swaps 2 and 3
         * and leaves previousIndex at 3. A change that lands outside 0..size-1 does nothing. The
         * posted color is tmp, the moved color, so the brush color stays the same.
         */
        private void moveColor(int change) {
            Prefs prefs = new Prefs(getActivity());
            List<Integer> paletteColors = prefs.getPaletteColors();
            if (previousIndex + change >= 0 && previousIndex + change < paletteColors.size()) {
                int tmp = paletteColors.get(previousIndex);
                paletteColors.set(previousIndex, paletteColors.get(previousIndex + change));
                paletteColors.set(previousIndex + change, tmp);
                prefs.setPaletteColors(paletteColors);
                colorButtons.get(previousIndex).setColor(paletteColors.get(previousIndex));
                colorButtons.get(previousIndex).setCurrentlySelected(false);
                colorButtons.get(previousIndex + change).setColor(paletteColors.get(previousIndex + change));
                colorButtons.get(previousIndex + change).setCurrentlySelected(true);
                previousIndex += change;
                prefs.setSelectedColorIndex(previousIndex);
                BusHolder.bus().post(new BrushColorChangedMessage(tmp));
            }
        }

        ColorPopupWindow() {
            // Inflated without a parent at wrap-content size. The final false makes the popup
            // non-focusable.
            super(LayoutInflater.from(PaletteFragment.this.getActivity()).inflate(R.layout.color_popup_menu, null, false), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            setOutsideTouchable(true);
            // With clipping disabled, the popup may extend past the window edges; showFor corrects
            // only the bottom edge.
            setClippingEnabled(false);
            setAnimationStyle(R.style.popup_slide_animation);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Stops a pending auto-dismiss, so a timer from an earlier showing cannot
                    // close a later one.
                    handler.removeCallbacksAndMessages(null);
                }
            });
            // Binds upButton, downButton and deleteButton, which showFor needs; it must stay after
            // the content view is set.
            ButterKnife.inject(this, getContentView());
        }

        /**
         * Dismisses first so that re-showing for another anchor repositions the popup. Up is
         * enabled only when index > 0, down only when the selection is not last, and delete only
         * when more than one color remains.
         */
        public void showFor(View anchor) {
            dismiss();

            upButton.setEnabled(previousIndex > 0);
            List<Integer> paletteColors = new Prefs(getActivity()).getPaletteColors();
            downButton.setEnabled(previousIndex < paletteColors.size() - 1);
            deleteButton.setEnabled(paletteColors.size() > 1);

            View contentView = getContentView();
            int height = contentView.getMeasuredHeight();
            // The content is not measured until the popup has been shown once, so 96dp stands in
            // for the height on first use.
            if (height == 0) {
                height = DpUtil.dpToPx(getResources(), 96);
            }

            int[] xy = new int[2];
            anchor.getLocationOnScreen(xy);
            // An offset of -anchor height lines the popup's top up with the anchor's top. The x
            // offset of the anchor's width places it to the right of the anchor.
            int y = -anchor.getHeight();

            int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

            // Shifts up by any overflow past the screen bottom. For example, a screen height of
            // 1920, an anchor top of 1880 and a height of 96 give 1976, so y drops by 56.
            if (xy[1] + height >= screenHeight) {
                y -= (height + xy[1] - screenHeight);
            }

            showAsDropDown(anchor, anchor.getWidth(), y);
            handler.removeCallbacksAndMessages(null);
            // Auto-dismisses after 2500 ms; the null check skips this once the fragment has no
            // activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) { dismiss(); }
                }
            }, 2500);
        }
    }

}
