/*
 * Shows a "new image" dialog in which two buttons hold the canvas width and height, starting from
 * the saved preferences. Clicking either button opens a number picker limited to that dimension's
 * range, and the picker writes the chosen number back into the button text. The button text is the
 * only place the chosen size is kept. On OK the text is parsed, falling back to the saved value
 * when it isn't a number, then clamped and posted on the bus as a NewFileMessage. show() removes
 * any earlier dialog carrying the same tag before adding a fresh one.
 */
package com.cyrebex.pixelmaker.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment.NumberPickerDialogHandler;
import com.cyrebex.pixelmaker.VersionModifierHolder;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.NewFileMessage;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.free.R;

/**
 * Class to hold "new image" dialog fragment.
 */
public class NewFileDialogFragment extends DialogFragment {

  /**
   * The picker is given these limits, and clamp applies them again on OK, so a width read from the
   * button always ends up between 8 and 512.
   */
  public static int MAX_WIDTH_PX = 512;
  public static int MAX_HEIGHT_PX = 512;
  public static int MIN_WIDTH_PX = 8;
  public static int MIN_HEIGHT_PX = 8;
  public static int DEFAULT_WIDTH_PX = 32;
  public static int DEFAULT_HEIGHT_PX = 16;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ViewGroup v =
        (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.new_file_layout, null);

    final Prefs prefs = new Prefs(getActivity());

    final Button widthPickerBtn = (Button) v.findViewById(R.id.width_picker_btn);
    // The saved width seeds the text; getNumberPickerValue reads this text back, so until the
    // picker changes it, OK reuses the saved size.
    widthPickerBtn.setText(String.valueOf(prefs.getNewCanvasWidth()));
    widthPickerBtn.setOnClickListener(
        createShowNumberPickerListener(widthPickerBtn, "Width ( %d - %d )", MIN_WIDTH_PX,
            MAX_WIDTH_PX));

    final Button heightPickerBtn = (Button) v.findViewById(R.id.height_picker_btn);
    heightPickerBtn.setText(String.valueOf(prefs.getNewCanvasHeight()));
    heightPickerBtn.setOnClickListener(
        createShowNumberPickerListener(heightPickerBtn, "Height ( %d - %d )", MIN_HEIGHT_PX,
            MAX_HEIGHT_PX));

    final AlertDialog dialog =
        new AlertDialog.Builder(getActivity()).setTitle("New image").setView(v)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Passing true selects the width default and width limits; passing false selects
                // the height ones.
                int width = getNumberPickerValue(widthPickerBtn, true, prefs);
                int height = getNumberPickerValue(heightPickerBtn, false, prefs);
                // The dialog does not build the canvas itself; whatever subscribes to
                // NewFileMessage on the bus acts on the size.
                BusHolder.bus().post(new NewFileMessage(width, height));
              }
            })
            .create();
    // The resize waits until the dialog is shown, so the window is set to wrap the inflated layout
    // in both directions.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    });
    // The version-specific modifier can still alter the built dialog before it is returned.
    VersionModifierHolder.versionModifier().modifyNewFileDialog(dialog);
    return dialog;
  }

  /**
   * Returns the button's text as an int, or defValue when parsing fails; for example, empty text
   * or "abc" yields defValue.
   */
  private int safeInt(Button button, int defValue) {
    int value = defValue;
    try {
      value = Integer.parseInt(button.getText().toString());
    } catch (NumberFormatException e) {
      // ignore
    }
    return value;
  }

  /**
   * Pulls the value into min..max: clamp(600, 8, 512) gives min(512, 600) = 512, and clamp(3, 8,
   * 512) gives max(8, 3) = 8.
   */
  private int clamp(int value, int min, int max) {
    return Math.min(max, Math.max(min, value));
  }

  final int getNumberPickerValue(Button button, boolean width, Prefs prefs) {
    int value = safeInt(button, width ? prefs.getNewCanvasWidth() : prefs.getNewCanvasHeight());
    return width ? clamp(value, MIN_WIDTH_PX, MAX_WIDTH_PX) : clamp(value, MIN_HEIGHT_PX,
        MAX_HEIGHT_PX);
  }

  /**
   * Each click builds a new picker. The label is formatted with the limits, so the width label
   * reads "Width ( 8 - 512 )". The picker's handler stores the number in the button text, which is
   * where the OK handler reads it.
   */
  private View.OnClickListener createShowNumberPickerListener(final Button pickerView,
      final String labelText, final int min, final int max) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NumberPickerBuilder picker =
            new NumberPickerBuilder().setDecimalVisibility(View.INVISIBLE)
                .setPlusMinusVisibility(View.INVISIBLE).setFragmentManager(getFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment)
                .setLabelText(String.format(labelText, min, max)).setMinNumber(min).setMaxNumber(max)
                .addNumberPickerDialogHandler(new NumberPickerDialogHandler() {
                  @Override
                  public void onDialogNumberSet(int reference, int number, double decimal,
                      boolean isNegative, double fullNumber) {
                    pickerView.setText(String.valueOf(number));
                  }
                });
        picker.show();
      }
    };
  }

  /**
   * Builds a new instance instead of showing this one. An earlier fragment with the same tag is
   * removed first, so only one such dialog is ever attached. Adding to the back stack lets Back
   * undo the transaction.
   */
  public void show(FragmentManager fm) {
    FragmentTransaction ft = fm.beginTransaction();
    Fragment prev = fm.findFragmentByTag("new_file_dialog_fragment");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create and show the dialog.
    DialogFragment newFragment = new NewFileDialogFragment();
    newFragment.show(ft, "new_file_dialog_fragment");
  }
}
