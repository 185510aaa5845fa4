/*
 * Stand-in for Facebook Audience Network's AdChoicesView: an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The AdChoices icon of a native ad.
 */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
