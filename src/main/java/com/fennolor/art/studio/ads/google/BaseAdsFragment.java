/*
 * Abstract fragment base that requires a corner radius setter and a server-ads switch.
 */
package com.fennolor.art.studio.ads.google;

import androidx.fragment.app.Fragment;

abstract public class BaseAdsFragment extends Fragment {
    abstract public void setCornerRadius(int cornerRadius);

    public abstract void enableServerAds();
}
