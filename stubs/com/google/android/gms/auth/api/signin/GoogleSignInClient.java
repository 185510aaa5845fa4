/*
 * Stand-in for Google sign-in's GoogleSignInClient: it gives the Intent that asks for an account.
 * The account picker is not rebuilt; its answer comes back as the result Intent of that request.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Sign-in client built with some options.
 */
public class GoogleSignInClient {

    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    /**
     * The request to start for a result; its extras say what the options ask for.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, packageName)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.emailRequested)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }
}
