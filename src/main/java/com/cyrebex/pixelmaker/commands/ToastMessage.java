/*
 * Holds toast text and a duration. The static helpers post it on the shared bus with LENGTH_SHORT
 * or LENGTH_LONG, and the receiver calls show with a Context to display it.
 */
package com.cyrebex.pixelmaker.commands;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {
    private String message;
    private int length;

    public ToastMessage(String message, int length) {
        this.message = message;
        this.length = length;
    }

    public void show(Context context) {
        Toast.makeText(context, message, length).show();
    }

    public static void shortToast(String message) {
        BusHolder.bus().post(new ToastMessage(message, Toast.LENGTH_SHORT));
    }

    public static void longToast(String message) {
        BusHolder.bus().post(new ToastMessage(message, Toast.LENGTH_LONG));
    }
}
