/*
 * Stand-in for Play Billing's BillingClientStateListener: how a connection to the store ends.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
