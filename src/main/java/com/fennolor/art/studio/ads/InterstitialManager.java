package com.fennolor.art.studio.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;

/**
 * Single holder of the Google video interstitial. init sets the ad unit, load requests an ad, and
 * loadVideo shows it when one is ready; a later init replaces the ad.
 */
public class InterstitialManager {

    private static InterstitialManager instance;

    private final Context context;
    private InterstitialAd videoAd;

    private InterstitialManager(Context context) {
        this.context = context;
    }

    public static InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String videoId) {
        videoAd = new InterstitialAd(context);
        videoAd.setAdUnitId(videoId);
    }

    /**
     * Does nothing before init. Load-time events are ignored; loadVideo asks isLoaded() itself.
     */
    public void load() {
        if (videoAd == null) return;
        videoAd.setAdListener(new AdListener() {
        });
        videoAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return videoAd != null && videoAd.isLoaded();
    }

    /**
     * Shows the loaded video and answers true once it is closed, then loads the next one; with no
     * loaded video the answer is false at once.
     */
    public void loadVideo(final ResultCallback callback) {
        if (videoAd != null && videoAd.isLoaded()) {
            videoAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (callback != null) callback.onResult(true);
                    load();
                }
            });
            videoAd.show();
        } else {
            if (callback != null) callback.onResult(false);
        }
    }
}
