/*
 * Stand-in for Google sign-in's GoogleSignInAccount: the account a sign-in result holds.
 */
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account; its ID token is what the Firebase sign-in takes.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
