/*
 * Builds and shows alert dialogs on the given context: one only informs and closes on OK, while
 * the other runs a caller's action behind an OK/Cancel choice.
 */
package com.cyrebex.pixelmaker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {
    public static void showAlertDialog(Context context, String title, String message) {
        // Passing null as the OK listener makes the button only dismiss the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /**
     * The action runs only when the user presses OK.
     */
    public static void performWithConfirmation(Context context, String title, String message, final Runnable action) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel or Back dismisses the dialog without ever reaching this call.
                        action.run();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
