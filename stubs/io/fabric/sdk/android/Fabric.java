/*
 * Stand-in for Fabric (under the short name the code uses), the kit host of Crashlytics. Its
 * logger writes to android.util.Log.
 */
package io.fabric.sdk.android;

/**
 * q() gives the shared logger.
 */
public class c_2 {

    private static final Logger logger = new Logger();

    public static Logger q() {
        return logger;
    }
}
