/*
 * Stand-in for Play Billing's BillingClient (under the short name the code uses). The store is not
 * rebuilt: this client answers unpaid. Nothing is ever purchased; only a test's own subclass may
 * answer otherwise.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.util.Log;

/**
 * Billing client; launchBillingFlow opens no purchase screen and reports billing unavailable.
 */
public class a_2 {

    private static final int BILLING_UNAVAILABLE = 3;

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("Billing", "Billing stand-in: no purchase of " + params.getSku() + " (" + params.getSkuType() + ")");
        return BILLING_UNAVAILABLE;
    }
}
