package com.fennolor.art.studio;

import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.AdIdStore;
import com.fennolor.art.studio.frames.FrameHelper;
import com.fennolor.art.studio.data.SessionState;

public class MainApplication extends androidx.multidex.MultiDexApplication {

    private static MainApplication instance;

    public com.android.billingclient.api.a_2 billingClient;
    public String pendingMessage;
    public String pendingTag;

    static {
        AdIdStore.setAmBannerId("");
        AdIdStore.setAmInterstitialId("");
        AdIdStore.setAmNativeId("");
        AdIdStore.setAmVideoId("");

        AdIdStore.setFbBannerId("");
        AdIdStore.setFbInterstitialId("");
        AdIdStore.setFbRewardId("");
        AdIdStore.setFbNativeId("");

        // Only this id gets a value here; the other ad ids are set to empty strings before any
        // instance exists.
        AdIdStore.setSaId("FDk24hiXTY82h76wVPxcrw==");

        FrameHelper.doNothing();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Session fields are cleared on every process start so no user or config outlives the
        // process.
        SessionState.currentUser = null;

        SessionState.config = null;
        // Set before Firebase and ads start, so getInstance() is non-null for code they call back
        // into.
        instance = this;
        com.google.firebase.a_2.k(getApplicationContext());
        AdController.initAds(getApplicationContext(), "PhotoEditorApp", true, true, false);
        init();
    }

    private void init() {

    }


}
