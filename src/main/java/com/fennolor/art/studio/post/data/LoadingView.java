/*
 * Lays a full-size loading overlay with a Lottie animation over a given container. show inflates
 * the overlay and attaches it, startAnimation loads and loops the animation and makes it visible,
 * and hide cancels the animation and hides the overlay. startAnimation and hide do nothing until
 * show has run with a non-null container, because both check the fields that show sets.
 */
package com.fennolor.art.studio.post.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class LoadingView {
    private View loadingView;
    private LottieAnimationView loadingAnimation;

    public void show(Context context, ViewGroup view, int bgcolor) {
        if (view != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent, so the layout params have to be set by hand
            // before it is added to the container.
            loadingView = inflater.inflate(R.layout.layout_loading_view, null);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // -1 keeps the layout's own background instead of a caller colour.
            if (bgcolor != -1) {
                loadingView.setBackgroundColor(bgcolor);
            }
            loadingAnimation = loadingView.findViewById(R.id.lav_loading);
            view.addView(loadingView);
        }
    }

    public void hide() {
        if (loadingAnimation != null && loadingView != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
            // The overlay stays attached to the container and is only hidden. Each later show
            // inflates and adds another one.
            loadingView.setVisibility(View.GONE);
        }
    }

    public void startAnimation() {
        if (loadingAnimation != null && loadingView != null) {
            loadingAnimation.setAnimation("loading.json");
            loadingAnimation.loop(true);
            loadingAnimation.playAnimation();
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
