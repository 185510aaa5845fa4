/*
 * Stand-in for TwitterAuthProvider: makes the credential of a Twitter login.
 */
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, secret);
    }
}
