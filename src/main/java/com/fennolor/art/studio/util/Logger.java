package com.fennolor.art.studio.util;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Logger {

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so logging null never fails.
        Log.d("Studio", String.valueOf(message));
    }
}
