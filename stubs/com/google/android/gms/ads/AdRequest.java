/*
 * Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder. A request carries nothing: the
 * stand-in never fills it.
 */
package com.google.android.gms.ads;

/**
 * An ad request, built with {@link Builder}.
 */
public class AdRequest {

    /** Error code an ad listener hears when a request is not filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Builder of a request.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
