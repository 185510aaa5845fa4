/*
 * Copies a sticker's bitmap, placement matrix, offset and alpha, then lets touch drags clear
 * pixels from the copy with a round brush that can be blurred. Touches are mapped back through the
 * inverse matrix into bitmap coordinates, so strokes are stored there and can be replayed at any
 * time. Undo rebuilds the working bitmap from the untouched original by replaying the remaining
 * strokes, while redo draws only the one restored stroke on top. Committing a new stroke clears
 * the redo stack, and after each change the listener hears the enabled state of both undo and
 * redo.
 */
package com.fennolor.art.studio.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases parts of a copy of a sticker's bitmap, drawn where the sticker is. Each drag is one
 * stroke that can be undone and redone; the erased copy is getSourceBitmap.
 */
public class StickerEraserView extends View {
    /**
     * Never drawn on; every rebuild starts from a fresh copy of it.
     */
    private final Bitmap originalBitmap;
    /**
     * Replaced by redrawAll rather than cleared in place, so getSourceBitmap reflects only the
     * edits made before it is read.
     */
    private Bitmap workingBitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Maps screen touches into the sticker's drawing space. It is set once, because the placement
     * is copied at construction.
     */
    private final Matrix inverse = new Matrix();
    private final float bitmapX;
    private final float bitmapY;
    private final int bitmapAlpha;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Committed strokes in drawing order; replaying them over the original reproduces
     * workingBitmap.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Redo stack with the most recently undone stroke at the end.
     */
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke currentStroke;
    private float lastX;
    private float lastY;
    /**
     * Brush width and blur are in screen pixels. They are converted to bitmap units at
     * ACTION_DOWN, so a change applies from the next stroke.
     */
    private float strokeWidth = 40;
    private float blurRadius = 10;
    private UndoRedoListener undoRedoListener;

    public StickerEraserView(Context context, StickerView stickerView) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A mutable ARGB_8888 copy is needed so that clearing leaves transparent pixels, and so
        // that the sticker's own bitmap is never touched.
        originalBitmap = stickerView.stickerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        StickerData data = stickerView.getStickerData();
        // Without a view matrix the identity is kept, so the bitmap is drawn unscaled at its
        // offset.
        if (data.getMatrix() != null) {
            matrix.set(data.getMatrix());
        }
        matrix.invert(inverse);
        bitmapX = data.bitmapX;
        bitmapY = data.bitmapY;
        bitmapAlpha = stickerView.getBitmapAlpha();
        bitmapPaint.setAlpha(bitmapAlpha);
    }

    /**
     * One erased path in bitmap coordinates, with the brush it was drawn with.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;
        final float blur;

        Stroke(float width, float blur) {
            this.width = width;
            this.blur = blur;
        }
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        undoRedoListener = listener;
        // Reports the current state at once so the buttons start out right.
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener == null) {
            return;
        }
        if (strokes.isEmpty()) {
            undoRedoListener.onUndoDisabled();
        } else {
            undoRedoListener.onUndoEnabled();
        }
        if (undoneStrokes.isEmpty()) {
            undoRedoListener.onRedoDisabled();
        } else {
            undoRedoListener.onRedoEnabled();
        }
    }

    /**
     * CLEAR makes covered pixels fully transparent whatever the paint colour. Round caps and joins
     * let a one-point path erase a dot. A blur of 0 gives a hard edge.
     */
    private void drawStroke(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        if (stroke.blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(stroke.blur, BlurMaskFilter.Blur.NORMAL));
        }
        new Canvas(workingBitmap).drawPath(stroke.path, paint);
    }

    private void redrawAll() {
        // Starting again from the original is what makes undone strokes disappear. The cost grows
        // with the number of kept strokes.
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (Stroke stroke : strokes) {
            drawStroke(stroke);
        }
        invalidate();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        // Cleared pixels cannot be restored in place, so the bitmap has to be rebuilt from the
        // original.
        undoneStrokes.add(strokes.remove(strokes.size() - 1));
        redrawAll();
        notifyUndoRedo();
    }

    public void redo() {
        if (undoneStrokes.isEmpty()) {
            return;
        }
        Stroke stroke = undoneStrokes.remove(undoneStrokes.size() - 1);
        strokes.add(stroke);
        // Redo only adds erasing, so drawing this one stroke on the current bitmap gives the same
        // result as a full rebuild.
        drawStroke(stroke);
        invalidate();
        notifyUndoRedo();
    }

    public Bitmap getSourceBitmap() {
        return workingBitmap;
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Uses the sticker's matrix, offset and alpha, so the copy sits where the placement data
        // puts the sticker.
        canvas.concat(matrix);
        canvas.drawBitmap(workingBitmap, bitmapX, bitmapY, bitmapPaint);
        canvas.restore();
    }

    /**
     * The brush is sized on screen, so it is divided by the sticker's scale in bitmap space.
     */
    private float screenToBitmapScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The scale is the length of the matrix's first column, so it survives rotation: scale 2
        // rotated 90 degrees gives hypot(0, 2) = 2. A zero scale falls back to 1 to avoid dividing
        // by zero.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        return scale > 0 ? scale : 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // Removing the offset gives pixel coordinates inside the bitmap, which is the space
        // strokes are stored in.
        float x = point[0] - bitmapX;
        float y = point[1] - bitmapY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float scale = screenToBitmapScale();
                // Example: width 40 on a sticker drawn at scale 2 becomes 20 bitmap pixels, which
                // is still 40 on screen.
                currentStroke = new Stroke(strokeWidth / scale, blurRadius / scale);
                currentStroke.path.moveTo(x, y);
                // Drawing a line to the same point lets a tap with no movement still erase a dot.
                currentStroke.path.lineTo(x, y);
                lastX = x;
                lastY = y;
                drawStroke(currentStroke);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    // Curves to the midpoint of the last and new points, using the last point as
                    // control, which smooths the stored path.
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                    // Only the new piece is erased while dragging; the whole stroke is redrawn on
                    // release.
                    Stroke segment = new Stroke(currentStroke.width, currentStroke.blur);
                    segment.path.moveTo(lastX, lastY);
                    segment.path.lineTo(x, y);
                    drawStroke(segment);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    // Extends the path to the lift point, which the midpoint curves stop short of.
                    currentStroke.path.lineTo(x, y);
                    strokes.add(currentStroke);
                    // Any undone strokes can no longer be redone once a new stroke is committed.
                    undoneStrokes.clear();
                    currentStroke = null;
                    // Discards the straight preview pieces so the bitmap matches exactly what a
                    // replay after undo would produce.
                    redrawAll();
                    notifyUndoRedo();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed and ignored.
                return true;
        }
    }

    public interface UndoRedoListener {
        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();

        void onUndoDisabled();
    }
}
