/*
 * Stand-in for StartApp's VideoListener. No video ever plays in the stand-in.
 */
package com.startapp.sdk.adsbase;

/**
 * Hears that a rewarded video was watched to the end.
 */
public interface VideoListener {

    void onVideoCompleted();
}
