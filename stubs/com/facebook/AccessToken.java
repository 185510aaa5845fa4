/*
 * Stand-in for Facebook login's AccessToken (o() under the short name the code uses): the token a
 * login result holds, which the Firebase sign-in takes.
 */
package com.facebook;

/**
 * An access token; o() is getToken.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String o() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
