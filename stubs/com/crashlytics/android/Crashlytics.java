/*
 * Stand-in for Crashlytics (crash reporting). No report is sent: log lines go to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash-report log.
 */
public class Crashlytics {

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
