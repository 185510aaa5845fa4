/*
 * Stand-in for Fabric's logger: each call goes to android.util.Log.
 */
package io.fabric.sdk.android;

import android.util.Log;

/**
 * d(tag, message) writes a debug line.
 */
public class Logger {

    public void d(String tag, String message) {
        Log.d(tag, message);
    }
}
