/*
 * Leaves room below each row whose adapter position is at or past headerCount, and paints the
 * divider drawable into that room. getItemOffsets reserves dividerHeight pixels under the row, and
 * onDraw fills the same strip across the list's padded width. Both therefore read the same
 * headerCount and dividerHeight, and a change through the setters only shows once the list lays
 * out and draws again.
 */
package com.fennolor.art.studio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable under every row after the first headerCount rows.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private int dividerHeight;
    private int headerCount;

    public ItemDividerDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        // A missing drawable, or one with no intrinsic height (reported as -1), gives zero height,
        // so no space is reserved.
        dividerHeight = divider != null ? Math.max(divider.getIntrinsicHeight(), 0) : 0;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) >= headerCount) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child with no adapter position (-1) is skipped as well whenever headerCount is
            // zero or more.
            if (parent.getChildAdapterPosition(child) < headerCount) {
                continue;
            }
            // Adding the translation keeps the divider under its row while an item animation
            // shifts it.
            int top = child.getBottom() + (int) child.getTranslationY();
            divider.setBounds(left, top, right, top + dividerHeight);
            divider.draw(canvas);
        }
    }
}
