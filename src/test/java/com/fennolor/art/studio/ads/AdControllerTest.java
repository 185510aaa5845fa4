/*
 * Runs each kind of AdController request twice, once with no ad type list and once with fb, sa and
 * am, while no network can fill. Every request must call back exactly once with its failure
 * answer, so a missing or doubled callback breaks the expected string. The answers are sorted
 * before comparison so the check does not depend on the order in which callbacks arrive.
 */
package com.fennolor.art.studio.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * When no ad network fills, every ad request still answers exactly once, with or without a
 * configured fallback list, so the screens waiting on it go on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @After
    public void clearTypeList() {
        // AdConfig is a shared singleton, so the type list is reset for later tests.
        AdConfig.getInstance().setAdTypes(null);
    }

    @Test
    public void everyRequestAnswersOnceWhenNoNetworkFills() {
        // A plain Activity is enough to host the ad calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What a configured StartApp id starts, so "sa" takes part in the fallback chain.
        AdHelper.initNativeAd(activity.getApplicationContext());
        AdHelper.initInterstitial(activity.getApplicationContext());

        // Arrays.asList(null, ...) yields two passes, the first with a null type list.
        for (List<String> types : Arrays.asList(null, Arrays.asList("fb", "sa", "am"))) {
            AdConfig.getInstance().setAdTypes(types);
            // A fresh list per pass keeps the two passes' answers apart.
            final List<String> answers = new ArrayList<>();
            FrameLayout banner = new FrameLayout(activity);

            // The runnable stands for the screen's continuation and must run even though no
            // interstitial is shown.
            AdController.showInterstitial(activity, () -> answers.add("closed"));
            AdController.showBannerWithListener(activity, banner, 1, new BannerLoadListener() {
                @Override
                public void onLoaded() {
                    answers.add("banner");
                }

                @Override
                public void onFailed() {
                    answers.add("no banner");
                }
            });
            AdController.loadNative(activity, new FrameLayout(activity), new AdLoadListener() {
                @Override
                public void onFailed(String error) {
                    answers.add("no native");
                }

                @Override
                public void onLoaded() {
                    answers.add("native");
                }
            });
            AdController.loadWithFallback(activity, new LoadCallback() {
                @Override
                public void onLoaded(Object ad) {
                    answers.add("feed ad");
                }

                @Override
                public void onFailed() {
                    answers.add("no feed ad");
                }
            });
            AdController.loadWithResult(activity, success -> answers.add("video " + success));
            // Idling runs callbacks that the controllers posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();

            Collections.sort(answers);
            // Five requests give five answers; the message, built with types + "", shows "null" or
            // the list, naming the pass that failed.
            assertEquals(types + "", "[closed, no banner, no feed ad, no native, video false]", answers.toString());
            // A banner that never loads leaves its container hidden.
            assertEquals(View.GONE, banner.getVisibility());
        }
    }
}
