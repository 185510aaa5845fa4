/*
 * Stand-in for Play Billing's SkuDetailsResponseListener: the answer to a product details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
