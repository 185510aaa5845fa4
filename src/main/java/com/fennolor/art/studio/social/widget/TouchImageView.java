/*
 * Keeps one matrix that maps the image into the view: fitImage resets it to a centred fit, zoomBy
 * and panBy change it, and keepInBounds then clamps it so the image stays centred or covers the
 * view's edges. Zoom is measured against the fitted scale and held between 1 and 4. Touch events
 * feed a pinch detector, a double-tap detector and a one-finger pan that runs only while zoomed. A
 * new drawable or a new view size starts over at the fitted view.
 */
package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image to the view and lets the user zoom it with a pinch or a
 * double tap and pan it while zoomed. It only claims horizontal scrolling while the zoomed image
 * can still move that way, so a pager around it keeps paging.
 */
public class TouchImageView extends ImageView {

    /**
     * Limits are relative to the fitted scale, so 4 means four times the fitted size, not four
     * times the image's own pixels.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix imageMatrix;
    /**
     * Reused buffer for the matrix's nine values, so reading the zoom on each touch event
     * allocates nothing.
     */
    private final float[] values = new float[9];
    private final RectF imageRect = new RectF();
    /**
     * Scale that fits the image in the view; getZoom divides by it.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX;
    /**
     * Last position of the tracked pointer, used to turn moves into pan distances.
     */
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 1.01 rather than 1 absorbs float rounding. A double tap while zoomed returns to
                // the fit; otherwise it zooms to 2.5 about the tap point.
                if (getZoom() > 1.01f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
        // The view has no size yet, so this only sets an identity matrix with fitScale 1;
        // onSizeChanged fits the image once the view is measured.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // ImageView's constructor can call this when the layout sets an image, before init has
        // made the matrix; fitImage then returns early.
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Zoom 1 is the whole image centred in the view.
     */
    private float getZoom() {
        if (imageMatrix == null) {
            return 1f;
        }
        imageMatrix.getValues(values);
        // For example, a fitted scale of 0.25 and a matrix scale of 0.5 give a zoom of 2.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    private void fitImage() {
        if (imageMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            // The smaller ratio keeps the whole image visible: a 1000x500 area and a 2000x2000
            // image give min(0.5, 0.25) = 0.25, so the image is drawn 500x500 and shifted right by
            // (1000 - 500) / 2 = 250 and down by 0.
            fitScale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
            imageMatrix.setScale(fitScale, fitScale);
            imageMatrix.postTranslate((viewWidth - drawableWidth * fitScale) / 2f,
                    (viewHeight - drawableHeight * fitScale) / 2f);
        } else {
            // Without a drawable or a size, fitScale is reset to 1, so with the reset matrix
            // getZoom reads 1.
            fitScale = 1f;
        }
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // Clamps the resulting zoom and applies only the ratio still allowed: at zoom 2 a factor
        // of 3 aims at 6, is held at 4, and the matrix is scaled by 4 / 2 = 2 about the focus
        // point.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = target / zoom;
        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
    }

    private void panBy(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /**
     * An image smaller than the view stays centred; a larger one may not leave a gap at its edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            setImageMatrix(imageMatrix);
            return;
        }
        // Maps the image's own bounds through the matrix to get where it is drawn now.
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageMatrix.postTranslate(correction(imageRect.left, imageRect.right, viewWidth),
                correction(imageRect.top, imageRect.bottom, viewHeight));
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Returns the shift along one axis. With a view size of 1000, a span of 100..700 (600 wide)
     * moves by (1000 - 600) / 2 - 100 = 100 to 200..800; a wider span starting at 50 moves by -50;
     * one ending at 900 moves by +100; one covering the whole view stays put.
     */
    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        // At the fitted zoom nothing is claimed, so horizontal swipes go to the parent.
        if (drawable == null || getZoom() <= 1.01f) {
            return false;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(imageRect);
        // A negative direction asks whether more of the image's left side can be shown, which
        // holds only while its left edge is off-screen; the 1-pixel slack keeps an edge just
        // clamped into place from counting as scrollable.
        if (direction < 0) {
            return imageRect.left < -1f;
        }
        return imageRect.right > getWidth() - getPaddingLeft() - getPaddingRight() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the pan logic, so a pinch or double tap is
        // recognised whatever the switch below does.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index >= 0) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // No pan during a pinch or at the fitted zoom; the last point is still updated
                    // so the next pan does not jump.
                    if (!scaleDetector.isInProgress() && getZoom() > 1.01f) {
                        panBy(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked finger lifts, panning goes on with another one.
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    // Switches to the other of the first two pointers, so with three fingers down
                    // tracking moves to whichever of those two remains.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // While zoomed, the parent is told not to intercept this gesture, so the drag pans the
        // image instead of scrolling the parent.
        if (getParent() != null && getZoom() > 1.01f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
