package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client, which no registry serves: it writes what
 * would be reported to the log. Only the members the app calls.
 */
public class Crashlytics {
    private static final String LOG_TAG = "Crashlytics";

    /**
     * Starts reporting for the app.
     */
    public static void start(Context context) {
        Log.i(LOG_TAG, "started for " + context.getPackageName());
    }

    /**
     * Reports a caught exception.
     */
    public static void logException(Throwable throwable) {
        Log.e(LOG_TAG, "caught exception", throwable);
    }

    /**
     * Adds a line to the report.
     */
    public static void log(String message) {
        Log.w(LOG_TAG, message);
    }
}
