/*
 * Stand-in for Facebook Audience Network's AdError: every load of the stand-in answers with a
 * no-fill error.
 */
package com.facebook.ads;

/**
 * Why a request failed.
 */
public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
