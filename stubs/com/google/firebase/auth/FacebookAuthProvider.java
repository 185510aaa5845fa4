/*
 * Stand-in for FacebookAuthProvider: makes the credential of a Facebook login.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
