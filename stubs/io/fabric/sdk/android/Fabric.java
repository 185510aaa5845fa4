/*
 * Stand-in for Fabric, the kit host of Crashlytics. Its logger writes to android.util.Log.
 */
package io.fabric.sdk.android;

/**
 * getLogger() gives the shared logger.
 */
public class Fabric {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }
}
