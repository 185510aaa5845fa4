/*
 * Stand-in for Play Billing's BillingFlowParams and its Builder (the builder's setters under the
 * short names the code uses): which product a purchase is asked for.
 */
package com.android.billingclient.api;

/**
 * The product and product type of one purchase request.
 */
public final class BillingFlowParams {

    private final String sku;
    private final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    /**
     * b(String) sets the product id, c(String) its type.
     */
    public static class Builder {

        private String sku;
        private String skuType;

        public Builder b(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder c(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
