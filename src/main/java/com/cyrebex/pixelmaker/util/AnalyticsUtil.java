/*
 * Each method turns its arguments into a single info-level log line under the same tag, so
 * sessions and events can be followed in the device log.
 */
package com.cyrebex.pixelmaker.util;

import android.content.Context;
import android.util.Log;

/**
 * There is no analytics service here, so sessions and events are written to the log.
 */
public class AnalyticsUtil {
    private static final String LOG_TAG = "PixelMakerAnalytics";

    public static void startSession(Context context) {
        Log.i(LOG_TAG, "session start");
    }

    public static void endSession(Context context) {
        Log.i(LOG_TAG, "session end");
    }

    public static void logEvent(String event) {
        Log.i(LOG_TAG, event);
    }

    public static void logEvent(String event, String value) {
        Log.i(LOG_TAG, event + ": " + value);
    }

    public static void logEvent(String event, String key, String value) {
        // For example, logEvent("tool", "name", "fill") logs "tool: name=fill".
        Log.i(LOG_TAG, event + ": " + key + "=" + value);
    }

    public static void logEvent(String event, float value) {
        // The float is joined by string concatenation, so 3f is logged as "3.0".
        Log.i(LOG_TAG, event + ": " + value);
    }
}
