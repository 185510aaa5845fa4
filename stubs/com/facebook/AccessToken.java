/*
 * Stand-in for Facebook login's AccessToken: the token a login result holds, which the Firebase
 * sign-in takes.
 */
package com.facebook;

/**
 * An access token.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
