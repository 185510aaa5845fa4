/*
 * Stand-in for Play Billing's BillingClient (under the short name the code uses). The store is not
 * rebuilt: the client connects at once, its catalogue lists the app's two subscriptions with a price
 * each (CATALOGUE below), and every purchase answers unpaid. Nothing is ever purchased or granted;
 * only a test's own subclass may answer otherwise. Answers come later on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing client; launchBillingFlow opens no purchase screen and reports billing unavailable.
 */
public class a_2 {

    /** The store's subscriptions ("subs"): product id to price. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("remove_ad_yearly_pay", "$9.99");
        CATALOGUE.put("remove_ad_monthly", "$1.99");
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if ("subs".equals(params.getSkuType()) && CATALOGUE.containsKey(sku)) {
                details.add(new SkuDetails(sku, CATALOGUE.get(sku)));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("Billing", "Billing stand-in: no purchase of " + params.getSku() + " (" + params.getSkuType() + ")");
        // The library returns a BillingResult here; this returns only a code.
        return BillingResponseCode.BILLING_UNAVAILABLE;
    }

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public static class Builder {

        public a_2 build() {
            return new a_2();
        }
    }
}
