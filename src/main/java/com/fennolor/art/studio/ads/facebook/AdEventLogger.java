/*
 * Takes a context and an event name, and its empty body records nothing.
 */
package com.fennolor.art.studio.ads.facebook;

import android.content.Context;

public class AdEventLogger {

    public static void logEvent(Context context, String name) {
    }
}
