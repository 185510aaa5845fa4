/*
 * Result of a native ad load: the loaded ad object, or a failure.
 */
package com.fennolor.art.studio.ads;

public interface LoadCallback {
    void onLoaded(Object ad);
    void onFailed();
}
