/*
 * Stand-in for Google sign-in's GoogleSignInAccount (L() under the short name the code uses): the
 * account a sign-in result holds.
 */
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account; L() is getIdToken, the token the Firebase sign-in takes.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String L() {
        return idToken;
    }
}
