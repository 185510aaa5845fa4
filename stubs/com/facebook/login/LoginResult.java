/*
 * Stand-in for Facebook login's LoginResult: what a successful login gives.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a successful login.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
