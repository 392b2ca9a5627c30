/*
 * Wires an EditText so that pressing Enter or a matching editor action runs a callback.
 * submitOnLastEditText uses this so that submitting from the keyboard presses the dialog's
 * positive button.
 */
package com.cyrebex.pixelmaker.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class ImeUtil {
    public static void submitOnEnter(EditText editText, final Runnable submit) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key, IME "go" action, or custom action id 667
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO || actionId == 667) {
                    submit.run();
                    // Returning true consumes the event so the IME does not also apply its default
                    // action; other actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public static void submitOnLastEditText(final AlertDialog alertDialog, EditText editText) {
        submitOnEnter(editText, new Runnable() {
            public void run() {
                // Enter acts like pressing OK, with the same validation.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
    }
}
