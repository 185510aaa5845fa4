/*
 * Reports whether a video ad load succeeded, as one boolean.
 */
package com.fennolor.art.studio.ads;

public interface ResultCallback {
    void onResult(boolean success);
}
