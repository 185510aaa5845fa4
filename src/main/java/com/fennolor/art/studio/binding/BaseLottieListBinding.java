/*
 * Abstract data-binding base for a list screen that holds a Lottie animation view, a RecyclerView
 * and a no-data RelativeLayout as public final fields. The protected constructor sets each of them
 * once, after the ViewDataBinding super constructor has run.
 */
package com.fennolor.art.studio.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

public abstract class BaseLottieListBinding extends ViewDataBinding {

    public final LottieAnimationView lottieView;
    public final RecyclerView recyclerView;
    public final RelativeLayout noDataLayout;

    protected BaseLottieListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    LottieAnimationView lottieView, RecyclerView recyclerView, RelativeLayout noDataLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieView = lottieView;
        this.recyclerView = recyclerView;
        this.noDataLayout = noDataLayout;
    }
}
