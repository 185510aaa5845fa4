/*
 * Base adapter with do-nothing defaults: no view holders, no binding, zero items, and a
 * clearSelection hook that PatternPanel calls on each tab adapter and that subclasses override.
 */
package com.fennolor.art.studio.pattern;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PatternBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void clearSelection() {

    }
}
