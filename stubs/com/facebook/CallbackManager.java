/*
 * Stand-in for Facebook login's CallbackManager: hands the activity results of login requests to
 * the callbacks registered for them.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Takes activity results; onActivityResult answers true when the result was one of its requests.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes callback managers.
     */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
