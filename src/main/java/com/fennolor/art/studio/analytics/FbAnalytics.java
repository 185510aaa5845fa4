/*
 * Wraps an action string in a Bundle under the key "action" and passes it with an event type to a
 * private check. That check returns early on a null context, a null bundle or an empty event name.
 * Any exception it throws is written to the Crashlytics log.
 */
package com.fennolor.art.studio.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

public class FbAnalytics {

    // events are validated here but not sent anywhere
    private static void logFacebookEvent(Context context, String event, Bundle params) {
        try {
            if (context == null || params == null) {
                return;
            }
            if (TextUtils.isEmpty(event)) {
                return;
            }
        } catch (Exception ex) {
            Crashlytics.log("Exception in log-fb analytics "+ex.getMessage());
        }
    }

    public static void logFacebookAction(Context context, String type, String action) {
        Bundle loggedInEvent = new Bundle();
        loggedInEvent.putString("action", action);
        FbAnalytics.logFacebookEvent(context, type, loggedInEvent);
    }

}
