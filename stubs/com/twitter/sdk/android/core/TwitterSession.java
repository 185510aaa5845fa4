/*
 * Stand-in for Twitter Kit's TwitterSession: a signed-in user's token.
 */
package com.twitter.sdk.android.core;

/**
 * A Twitter session.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
