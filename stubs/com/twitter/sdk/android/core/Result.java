/*
 * Stand-in for Twitter Kit's Result: the data a successful request gives.
 */
package com.twitter.sdk.android.core;

/**
 * A successful result.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
