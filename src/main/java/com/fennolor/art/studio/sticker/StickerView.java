/*
 * Draws a sticker bitmap through its placement data and keeps an edit mode flag alongside the
 * selection state that DecorateView holds. Selection changes and removal update the flag, and the
 * listener is called only on real transitions, so repeated selects or deselects report once. Alpha
 * is stored in the placement data and mirrored into the paint, so a restored sticker keeps its
 * transparency.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.SerializableMatrix;

/**
 * A sticker bitmap on the decoration layer. Selecting it enters edit mode and deselecting or
 * removing it leaves edit mode, both reported to the edit mode listener.
 */
public class StickerView extends DecorateView {
    /**
     * Public so the eraser can copy it. Bounds code handles a null bitmap, and drawing skips a
     * null or recycled one.
     */
    public Bitmap stickerBitmap;
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final StickerData stickerData;
    private EditModeListener editModeListener;
    private boolean editMode;

    /**
     * A new sticker (restore == null) is centred on the screen and a third of the screen wide.
     */
    public StickerView(Context context, Bitmap bitmap, StickerData restore, Bitmap removeIcon,
                       Bitmap scaleIcon, int resId, String path) {
        super(context, restore != null ? restore : new StickerData(), removeIcon, scaleIcon);
        // Refers to the data object passed to super, which is always a StickerData here.
        stickerData = (StickerData) data;
        stickerBitmap = bitmap;
        // Resource id and path overwrite any values that were restored.
        stickerData.resId = resId;
        stickerData.path = path;
        // A restored alpha has to reach the paint; the default of 255 is opaque.
        bitmapPaint.setAlpha(stickerData.alpha);
        // Runs when the data has no matrix yet, as for a new sticker, while existing placements
        // are kept.
        if (stickerData.viewMatrix == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080 px wide screen and a 180 px bitmap give scale = 1080 / 3 / 180 = 2,
            // drawn 360 px wide with its left edge at (1080 - 360) / 2 = 360. Math.max guards
            // against a zero-width bitmap.
            float scale = metrics.widthPixels / 3f / Math.max(1, bitmap.getWidth());
            SerializableMatrix matrix = new SerializableMatrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((metrics.widthPixels - bitmap.getWidth() * scale) / 2f,
                    (metrics.heightPixels - bitmap.getHeight() * scale) / 2f);
            stickerData.viewMatrix = matrix;
        }
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    public void setBitmapAlpha(int alpha) {
        stickerData.alpha = alpha;
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerData.alpha;
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    @Override
    public void setViewSelected(boolean selected) {
        super.setViewSelected(selected);
        // Checking editMode makes enter and exit fire once per transition.
        if (selected && !editMode) {
            editMode = true;
            if (editModeListener != null) {
                editModeListener.onEnterEditMode(this);
            }
        } else if (!selected && editMode) {
            exitEditMode();
        }
    }

    private void exitEditMode() {
        editMode = false;
        if (editModeListener != null) {
            editModeListener.onExitEditMode(this);
        }
    }

    @Override
    protected void removeDecoration() {
        // Leaves edit mode first so the listener hears of the exit before the view is removed.
        if (editMode) {
            exitEditMode();
        }
        super.removeDecoration();
    }

    @Override
    protected void getContentBounds(RectF out) {
        if (stickerBitmap == null) {
            out.setEmpty();
            return;
        }
        // Bounds are in bitmap coordinates before the view matrix is applied, matching where
        // drawContent draws the bitmap.
        out.set(stickerData.bitmapX, stickerData.bitmapY, stickerData.bitmapX + stickerBitmap.getWidth(),
                stickerData.bitmapY + stickerBitmap.getHeight());
    }

    /**
     * Drawn the same way the editor's export draws it.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, stickerData.bitmapX, stickerData.bitmapY, bitmapPaint);
        }
    }

    public interface EditModeListener {
        void onEnterEditMode(StickerView stickerView);

        void onExitEditMode(StickerView stickerView);
    }
}
