/*
 * Application subclass that sets up process-wide state before any screen runs. The static block
 * passes ad ids to AdIdStore setters when the class loads, which is before onCreate. onCreate then
 * clears SessionState's user and config, publishes the instance for getInstance(), and initializes
 * Firebase and the ad controller. It then calls init() to open the store connection. The two price
 * fields are filled asynchronously by a nested callback, so readers see null until the store
 * answers.
 */
package com.fennolor.art.studio;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.a_2;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.AdIdStore;
import com.fennolor.art.studio.frames.FrameHelper;
import com.fennolor.art.studio.data.SessionState;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Stays null until onCreate assigns it, so getInstance() called earlier returns null.
     */
    private static MainApplication instance;

    /**
     * Kept as a field so the connection listener can reuse the same client for the price query
     * once setup finishes.
     */
    public com.android.billingclient.api.a_2 billingClient;
    /**
     * Both price fields are written only from the price callback, never in onCreate, so they
     * default to null.
     */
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

        AdIdStore.setSaId("FDk24hiXTY82h76wVPxcrw==");

        FrameHelper.doNothing();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The user and config are cleared on every process start, so no session state survives
        // from an earlier run held in static fields.
        SessionState.currentUser = null;

        SessionState.config = null;
        // Assigned after super.onCreate and before Firebase, ads and billing start, so code they
        // trigger can already use getInstance().
        instance = this;
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        AdController.initAds(getApplicationContext(), "PhotoEditorApp", true, true, false);
        init();
    }

    /**
     * Connects to the store and, once connected, asks for the two subscriptions' prices: the
     * yearly one becomes pendingTag and the monthly one pendingMessage. A failure leaves both empty.
     */
    private void init() {
        billingClient = a_2.newBuilder(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // If setup fails, no query is sent and both price fields keep their current
                // values.
                if (result.getResponseCode() != a_2.BillingResponseCode.OK) {
                    return;
                }
                // Both subscription ids go in a single request of type "subs", so one response can
                // fill both fields.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList("remove_ad_yearly_pay", "remove_ad_monthly"))
                        .setType("subs").build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        if (result.getResponseCode() != a_2.BillingResponseCode.OK) {
                            return;
                        }
                        // Entries whose id matches neither name are ignored. An id missing from
                        // the response leaves its field unchanged.
                        for (SkuDetails sku : details) {
                            if ("remove_ad_yearly_pay".equals(sku.getSku())) {
                                pendingTag = sku.getPrice();
                            } else if ("remove_ad_monthly".equals(sku.getSku())) {
                                pendingMessage = sku.getPrice();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


}
