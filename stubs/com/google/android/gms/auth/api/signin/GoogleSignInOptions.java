/*
 * Stand-in for Google sign-in's GoogleSignInOptions and its Builder: what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a sign-in.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean emailRequested;
    final String serverClientId;

    private GoogleSignInOptions(boolean emailRequested, String serverClientId) {
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
    }

    /**
     * Builds the options: requestIdToken asks for an ID token for the given server client id.
     */
    public static final class Builder {

        private boolean emailRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, serverClientId);
        }
    }
}
