/*
 * Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder (under the short names the code
 * uses). A request carries nothing: the stand-in never fills it.
 */
package com.google.android.gms.ads;

/**
 * An ad request, built with {@link a_2}.
 */
public class c_2 {

    /** Error code an ad listener hears when a request is not filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Builder of a request; d() is build.
     */
    public static class a_2 {

        public c_2 d() {
            return new c_2();
        }
    }
}
