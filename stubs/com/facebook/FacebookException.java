/*
 * Stand-in for Facebook login's FacebookException.
 */
package com.facebook;

/**
 * A failed Facebook login.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
