package com.fennolor.art.studio.security;

import android.content.Context;

/**
 * Holds the app's hidden strings (remote paths, ad ids, the pack password, the premium flag).
 * They stay hidden: no decoder ships with the code, so every hidden value reads as "" and the
 * features behind them stay off (no remote URLs, no ad ids, premium not verified).
 */
public class SecureStore {

    private static SecureStore instance;

    /**
     * Synchronized so that two threads making the first call still get one shared instance. It is
     * created lazily on first use and then kept for the life of the process.
     */
    public static synchronized SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStore();
        }
        return instance;
    }

    /**
     * The plain value of a hidden string: "" for any stored value, null for null.
     */
    public String read(Context context, String stored) {
        // A null input stays null, so callers can tell an absent value from a present one.
        return stored == null ? null : "";
    }

    /**
     * The pack archive password, hidden like the other values.
     */
    public String getSecret(Context context) {
        return "";
    }
}
