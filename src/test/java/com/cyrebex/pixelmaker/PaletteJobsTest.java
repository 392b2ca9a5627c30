/*
 * Exercises the palette strip. Tapping a colour makes it the brush, and tapping the selected
 * colour opens a popup menu to move, duplicate, delete or recolour it through a colour picker
 * dialog. The helpers read colours straight off the ColorButtons and find the menu as the
 * application's latest PopupWindow and the picker as the latest Dialog. They idle after each click
 * so the asserts see the settled UI. The fixed db32 list is the reference that each palette
 * position is compared with.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.cyrebex.net.margaritov.preference.colorpicker.ColorPickerDialog;
import com.cyrebex.pixelmaker.domain.Palette;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PaletteJobsTest extends EditorTestBase {
    /**
     * This is the reference order of the default palette, compared against the palette as edited
     * by each test.
     */
    private final List<Integer> db = Palette.db32Palette().getColors();

    private int colour(int i) {
        return ((ColorButton) palette().getChildAt(i)).getColor();
    }

    private void tapColour(int i) {
        palette().getChildAt(i).performClick();
        idle();
    }

    private PopupWindow menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View menuButton(int id) {
        return menu().getContentView().findViewById(id);
    }

    private void clickMenu(int id) {
        menuButton(id).performClick();
        idle();
    }

    private Dialog openPicker(int i) {
        tapColour(i);
        clickMenu(R.id.color_menu_picker_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog && dialog.isShowing());
        return dialog;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tapColourPaintsWithItAndTapOnSelectedOpensMenu() {
        // The first tap on an unselected colour only selects it, and the menu appears when the
        // already selected colour is tapped again.
        tapColour(5);
        tap(2, 3);
        assertEquals(db.get(5).intValue(), pixel(2, 3));
        assertFalse(menu().isShowing());
        tapColour(5);
        assertTrue(menu().isShowing());
    }

    @Test
    public void menuMovesDuplicatesAndDeletesAfterOk() {
        tapColour(1);
        // Moving index 1 up swaps it with index 0 and keeps it selected, so the next tap on the
        // canvas paints with it at its new place.
        clickMenu(R.id.color_menu_up_btn);
        assertEquals(db.get(1).intValue(), colour(0));
        assertEquals(db.get(0).intValue(), colour(1));
        tap(0, 0);
        assertEquals(db.get(1).intValue(), pixel(0, 0));
        tapColour(0);
        clickMenu(R.id.color_menu_down_btn);
        assertEquals(db.get(0).intValue(), colour(0));
        assertEquals(db.get(1).intValue(), colour(1));

        tapColour(1);
        // Duplicating inserts a copy right after the selected colour, giving 33 buttons with db[1]
        // at both 1 and 2.
        clickMenu(R.id.color_menu_add_btn);
        assertEquals(33, palette().getChildCount());
        assertEquals(db.get(1).intValue(), colour(2));
        tapColour(3);
        // Delete waits for confirmation, so the count stays 33 until OK. Removing position 3,
        // which holds db[2] after the duplicate, brings db[3] to index 3 and makes it the brush.
        clickMenu(R.id.color_menu_delete_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(33, palette().getChildCount());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(32, palette().getChildCount());
        assertEquals(db.get(3).intValue(), colour(3));
        tap(0, 1);
        assertEquals(db.get(3).intValue(), pixel(0, 1));
    }

    @Test
    public void pickerReplacesSelectedColourAndBrush() {
        Dialog picker = openPicker(2);
        assertEquals(db.get(2).intValue(),
                ((ColorDrawable) picker.findViewById(R.id.old_color_panel).getBackground()).getColor());
        ((EditText) picker.findViewById(R.id.hex_value)).setText("#FF336699");
        // A full eight-digit ARGB hex is accepted, and OK closes the picker. The new value then
        // replaces both the palette entry and the brush.
        click(picker, R.id.color_picker_ok);
        assertFalse(picker.isShowing());
        assertEquals(0xFF336699, colour(2));
        tap(1, 1);
        assertEquals(0xFF336699, pixel(1, 1));
    }

    @Test
    public void badHexIsRefusedAndCancelHandsNothingOn() {
        Dialog picker = openPicker(2);
        EditText hex = (EditText) picker.findViewById(R.id.hex_value);
        // Five hex digits are refused: OK leaves the dialog open and puts an error on the field.
        hex.setText("#12345");
        click(picker, R.id.color_picker_ok);
        assertTrue(picker.isShowing());
        assertNotNull(hex.getError());
        // A valid value typed before Cancel is dropped, so colour 2 and the brush keep db[2].
        hex.setText("#123456");
        click(picker, R.id.color_picker_cancel);
        assertFalse(picker.isShowing());
        assertEquals(db.get(2).intValue(), colour(2));
        tap(1, 1);
        assertEquals(db.get(2).intValue(), pixel(1, 1));
    }

    @Test
    public void alphaSliderAndHexFollowEachOther() {
        Dialog picker = openPicker(2);
        SeekBar alpha = (SeekBar) picker.findViewById(R.id.alpha_slider);
        EditText hex = (EditText) picker.findViewById(R.id.hex_value);
        assertEquals(255, alpha.getProgress());
        // The Done action applies the typed hex, moving the slider to its alpha byte 0x80. Moving
        // the slider to 0x40 rewrites the first two hex digits, giving #40112233.
        hex.setText("#80112233");
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0x80, alpha.getProgress());
        alpha.setProgress(0x40);
        assertEquals("#40112233", hex.getText().toString());
        click(picker, R.id.color_picker_ok);
        assertEquals(0x40112233, colour(2));
    }

    @Test
    public void menuButtonsEnabledAtFirstLastAndLastColourLeft() {
        tapColour(0);
        assertFalse(menuButton(R.id.color_menu_up_btn).isEnabled());
        assertTrue(menuButton(R.id.color_menu_down_btn).isEnabled());
        tapColour(31);
        assertTrue(menuButton(R.id.color_menu_up_btn).isEnabled());
        assertFalse(menuButton(R.id.color_menu_down_btn).isEnabled());
        // deleting the last colour selects the one before it
        for (int n = 31; n > 0; n--) {
            clickMenu(R.id.color_menu_delete_btn);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // After each delete the colour before is already selected, so tapping it reopens the
            // menu. After 31 deletions only db[0] is left.
            tapColour(n - 1);
        }
        assertEquals(1, palette().getChildCount());
        assertEquals(db.get(0).intValue(), colour(0));
        assertTrue(menu().isShowing());
        // With a single colour left, it can be neither moved nor deleted.
        for (int id : new int[]{R.id.color_menu_up_btn, R.id.color_menu_down_btn, R.id.color_menu_delete_btn}) {
            assertFalse(menuButton(id).isEnabled());
        }
    }
}
