package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Lays an overlay drawable over the source bitmap with a screen blend and hands the result to the
 * listener. It works without being attached: the host activity gives it resources. With no overlay
 * set, the source bitmap itself is handed on.
 */
public class OverlayFragment extends Fragment {
    private Bitmap sourceBitmap;
    private Activity hostActivity;
    private BitmapReadyListener bitmapReadyListener;
    private boolean overlayEnabled;
    private int overlayDrawableId;
    private int overlayAlpha = 255;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * The fragment works the same attached or not, so the mark is not kept.
     */
    public void setEmbedded(boolean embedded) {
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setBitmapReadyListener(BitmapReadyListener listener) {
        this.bitmapReadyListener = listener;
    }

    public void setOverlay(boolean enabled, int drawableId) {
        this.overlayEnabled = enabled;
        this.overlayDrawableId = drawableId;
    }

    /**
     * Changes the overlay's opacity (0 to 255) and renders again.
     */
    public void setOverlayAlpha(int alpha) {
        this.overlayAlpha = alpha;
        refresh();
    }

    public void refresh() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        Bitmap result = sourceBitmap;
        if (overlayEnabled && overlayDrawableId != 0 && hostActivity != null) {
            Bitmap overlay = BitmapFactory.decodeResource(hostActivity.getResources(), overlayDrawableId);
            if (overlay != null) {
                result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Matrix matrix = new Matrix();
                matrix.setScale((float) result.getWidth() / overlay.getWidth(),
                        (float) result.getHeight() / overlay.getHeight());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(overlayAlpha);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                new Canvas(result).drawBitmap(overlay, matrix, paint);
                overlay.recycle();
            }
        }
        deliver(result);
    }

    private void deliver(final Bitmap bitmap) {
        if (bitmapReadyListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bitmapReadyListener.onBitmapReady(bitmap);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bitmapReadyListener.onBitmapReady(bitmap);
                }
            });
        }
    }

    public interface BitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }
}
