/*
 * Stand-in for AuthCredential: the provider and the token (and, for Twitter, the secret) that a
 * sign-in provider handed to the app.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
