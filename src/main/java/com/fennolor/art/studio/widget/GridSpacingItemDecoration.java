package com.fennolor.art.studio.widget;

/**
 * GridSpacingDecoration taking the spacing first; the edges are included unless turned off.
 */
public class GridSpacingItemDecoration extends GridSpacingDecoration {

    /**
     * Note the order: spacing first, then span count, the reverse of the parent's constructor.
     */
    public GridSpacingItemDecoration(int spacing, int spanCount) {
        super(spanCount, spacing, true);
    }

    /**
     * Read on each getItemOffsets call, so it shows at the next layout.
     */
    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }
}
