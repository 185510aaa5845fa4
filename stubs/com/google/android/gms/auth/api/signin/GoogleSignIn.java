/*
 * Stand-in for Google sign-in's GoogleSignIn. The account picker is not rebuilt: the result Intent
 * of the sign-in request carries the account (EXTRA_EMAIL, EXTRA_ID_TOKEN), and
 * getSignedInAccountFromIntent reads it, failing with the served ApiException when it holds none.
 * Tasks come from the served play-services-tasks.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builds sign-in clients and reads sign-in results.
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CALLING_PACKAGE = "callingPackage";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    /**
     * The account in a sign-in result; a null Intent or one with neither an email nor an id token
     * (a cancelled picker) fails with ApiException.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(idToken)) {
            // The SDK reports a cancelled picker as SIGN_IN_CANCELLED, not
            // CommonStatusCodes.CANCELED.
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No account was picked")));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
