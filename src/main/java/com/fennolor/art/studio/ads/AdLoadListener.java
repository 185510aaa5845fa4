/*
 * Reports a native ad result: onLoaded on success, onFailed with a reason text.
 */
package com.fennolor.art.studio.ads;

public interface AdLoadListener {
    void onFailed(String error);
    void onLoaded();
}
