package com.fennolor.art.studio.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Base binding for the notification screen: the notification list, a no-data layout with a
 * Lottie animation, a progress bar and the tool bar with its back button and header.
 */
public abstract class BaseNotificationBinding extends ViewDataBinding {

    public final LottieAnimationView lottieAnimation;
    public final ImageButton buttonBack;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerNotifications;
    public final RelativeLayout contentLayout;
    public final RelativeLayout layoutAnimation;
    public final TextView textHeader;
    public final FrameLayout toolBar;

    protected BaseNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      LottieAnimationView lottieAnimation, ImageButton buttonBack, ProgressBar progressBar,
                                      RecyclerView recyclerNotifications, RelativeLayout contentLayout,
                                      RelativeLayout layoutAnimation, TextView textHeader, FrameLayout toolBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieAnimation = lottieAnimation;
        this.buttonBack = buttonBack;
        this.progressBar = progressBar;
        this.recyclerNotifications = recyclerNotifications;
        this.contentLayout = contentLayout;
        this.layoutAnimation = layoutAnimation;
        this.textHeader = textHeader;
        this.toolBar = toolBar;
    }
}
