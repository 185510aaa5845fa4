/*
 * Stand-in for Google sign-in's auth.api.Auth: the sign-in API a GoogleApiClient is built with.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * The Google sign-in API.
 */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
}
