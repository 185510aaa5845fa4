/*
 * Stand-in for Google sign-in's GoogleSignInOptions and its Builder (under the short names the code
 * uses): what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a sign-in; o is the default sign-in.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions o = new GoogleSignInOptions(false, null);

    final boolean emailRequested;
    final String serverClientId;

    private GoogleSignInOptions(boolean emailRequested, String serverClientId) {
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
    }

    /**
     * b() is requestEmail, d(String) requestIdToken for the given server client id.
     */
    public static final class Builder {

        private boolean emailRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
        }

        public Builder b() {
            emailRequested = true;
            return this;
        }

        public Builder d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, serverClientId);
        }
    }
}
