/*
 * Stand-in for Twitter Kit's TwitterAuthToken: the token and secret the Firebase sign-in takes.
 */
package com.twitter.sdk.android.core;

/**
 * An OAuth token and its secret.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
