/*
 * Stand-in for GoogleAuthProvider: makes the credential of a Google sign-in.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Firebase keeps both tokens; this keeps only one, the ID token first.
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken, null);
    }
}
