/*
 * Builds screen-action bundles keyed by "action" and routes them through one private check. That
 * check drops calls with a null context, a null bundle or an empty event name, and logs any
 * exception to Crashlytics. logScreenAction takes the action text as given, while the MakeMeme and
 * HelpRate helpers derive it from boolean flags. The three track methods take their arguments and
 * return at once.
 */
package com.fennolor.art.studio.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

public class ScreenAnalytics {

    // events are validated here but not sent anywhere
    private static void logScreenEvent(Context context, String event, Bundle params) {
        try {
            if (context == null || params == null) return;
            if (TextUtils.isEmpty(event)) return;
        } catch (Exception ex) {
             Crashlytics.log("Exception in log-screen analytics "+ex.getMessage());

        }
    }

    public static void trackActivityEvent(Activity activity, String action) {
    }

    public static void trackActivityScreen(Activity activity, String screen) {
    }

    public static void trackContextEvent(Context context, String action){
    }

    public static void logScreenAction(Context context, String type, String action) {
        Bundle loggedInEvent = new Bundle();
        loggedInEvent.putString("action", action);
        ScreenAnalytics.logScreenEvent(context, type, loggedInEvent);
    }

    public static void logMakeMemeAction(Context context, boolean showChoose, boolean saveMeme, boolean postMeme) {
        Bundle loggedInEvent = new Bundle();
        // Flags are checked in the order show, save, post, so the first true one wins. With all
        // three false the bundle has no action key but is still passed on under the MakeMeme
        // event.
        if (showChoose) {
            loggedInEvent.putString("action", "MakeMeme_Show");
        } else if (saveMeme) {
            loggedInEvent.putString("action", "MakeMeme_Save");
        } else if (postMeme) {
            loggedInEvent.putString("action", "MakeMeme_Post");
        }
        ScreenAnalytics.logScreenEvent(context, "MakeMeme", loggedInEvent);
    }

    public static void logHelpRateAction(Context context, boolean show, boolean rate) {
        Bundle loggedInEvent = new Bundle();
        // This helper always sets an action: show wins over rate, and with both false the action
        // is HelpRate_No.
        if (show) {
            loggedInEvent.putString("action", "HelpRate_Show");
        } else if (rate) {
            loggedInEvent.putString("action", "HelpRate_Rate");
        } else {
            loggedInEvent.putString("action", "HelpRate_No");
        }
        ScreenAnalytics.logScreenEvent(context, "HelpRate", loggedInEvent);
    }
}
