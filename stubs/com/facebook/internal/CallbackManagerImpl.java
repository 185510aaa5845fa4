/*
 * Stand-in for Facebook login's callback manager: a table from request code to the handler of its
 * result.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes each activity result to the handler registered for its request code.
 */
public class CallbackManagerImpl implements CallbackManager {

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /**
     * Handles the result of one kind of request.
     */
    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }
}
