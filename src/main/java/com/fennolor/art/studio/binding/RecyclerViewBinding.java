/*
 * Abstract data-binding base that adds one public final RecyclerView field, set once by the
 * protected constructor after ViewDataBinding's own constructor; LeaderBoardBinding extends it.
 */
package com.fennolor.art.studio.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    protected RecyclerViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }
}
