package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client, which no registry serves: it writes what
 * would be reported to the log. Only the members the app calls, under the names it calls them.
 */
public class Crashlytics {
    private static final String LOG_TAG = "Crashlytics";

    /**
     * Starts reporting for the app.
     */
    public static void a(Context context) {
        Log.i(LOG_TAG, "started for " + context.getPackageName());
    }

    /**
     * Reports a caught exception.
     */
    public static void a(Throwable throwable) {
        Log.e(LOG_TAG, "caught exception", throwable);
    }

    /**
     * Adds a line to the report.
     */
    public static void c(String message) {
        Log.w(LOG_TAG, message);
    }
}
