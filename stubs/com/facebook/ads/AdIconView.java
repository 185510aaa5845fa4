/*
 * Stand-in for Facebook Audience Network's AdIconView: an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where a native ad's icon would be drawn.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
