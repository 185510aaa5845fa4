/*
 * Stand-in for Play Billing's SkuDetailsParams and its Builder: which products a details query
 * asks for, and of which type.
 */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {

        private List<String> skusList;
        private String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * This stub builds even with a null list or type, unlike Play Billing's builder, which
         * throws IllegalArgumentException when either is unset.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
