/*
 * Lets the user brush away or paint back parts of one image layer over another version of the same
 * picture, with pan and pinch zoom. In mode 1 the processed copy (a RenderScript blur, or
 * grayscale without RenderScript) lies over the original and is the layer being cut; in any other
 * mode a copy of the original lies over the processed copy. Touches either move the view matrix
 * or, when drawing is enabled, extend a path in bitmap coordinates. onDraw rebuilds the active
 * layer each frame, applies the live path, and after a finished stroke pushes a snapshot onto the
 * undo or restore stack of the active sub-mode.
 */
package com.fennolor.art.studio.blurcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BlurCutView extends View {
    /**
     * Controls edge feathering of the brush paints, not the image blur. With strokeWidth 30 and
     * this value 70, the mask filter radius is 30 * (100 - 70) * 1.8 / 200 = 8.1.
     */
    float blurRadius = 70.0F;
    protected float strokeWidth = 30F;
    /**
     * 1 selects the processed-over-original layering; every other value selects
     * original-over-processed.
     */
    int mode = 1;
    /**
     * False means touches pan and zoom; true means touches draw cut or restore strokes.
     */
    private boolean drawingEnabled = false;
    private float[] touchPoint = new float[2];
    /**
     * Brush cursor position in bitmap coordinates; both are reset to 0 on finger up, which hides
     * the cursor in onDraw.
     */
    private float touchX;
    private float touchY;
    /**
     * Smallest zoom at which ScaleListener still lets a pinch shrink the image.
     */
    private float minScale = 0.2f;

    /**
     * Full-size processed copy of the original: blurred, grayscale, or an unblurred copy when the
     * radius is below 1.
     */
    private Bitmap blurredBitmap;
    private float scaleFactor;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last view-space touch point; pan moves add the distance from it to the matrix.
     */
    private float[] lastTouch = {0.0f, 0.0f};
    /**
     * Set by ScaleListener during a pinch and cleared on ACTION_UP, so one-finger panning pauses
     * while zooming.
     */
    private boolean scaling = false;

    /**
     * Erasing brush for cut strokes, rebuilt every frame by initMaskPaint.
     */
    private Paint maskPaint;
    private Paint restorePaint;
    /**
     * Selects whether strokes paint back (restore) or cut, and which of the two history stacks
     * undo, redo and trimHistory act on.
     */
    private boolean restoreMode = false;
    private Paint xferPaint;

    private Matrix matrix;
    private Matrix inverseMatrix;
    float[] matrixValues = new float[9];
    /**
     * Each stack keeps its baseline at index 0, and the index fields point at the entry currently
     * shown.
     */
    List<Bitmap> undoStack = new ArrayList<>();
    List<Bitmap> restoreStack = new ArrayList<>();
    int undoIndex = 0;
    /**
     * Set on finger up so the next onDraw, after the final path has been drawn, commits a snapshot
     * to history.
     */
    private boolean pendingEntry = false;
    private int restoreIndex = 0;
    /**
     * Receives undo/redo enable flags from updateUndoState on every draw, so it must be set before
     * the view first draws.
     */
    private UndoRedoView undoStateListener;
    /**
     * Committed restore strokes for mode 1; restoreBaseAlt holds the same for the other mode. Each
     * frame starts the stroke layer from these.
     */
    private Bitmap restoreBase;
    private Bitmap restoreBaseAlt;

    /**
     * Both paths hold bitmap coordinates, already mapped through the inverse matrix. They are
     * cleared when a stroke is committed, undone or redone.
     */
    Path restorePath;
    Path cutPath;
    /**
     * Midpoint of the two pointers in view coordinates, used as the pinch zoom focus.
     */
    float pinchX = 0.0f;
    float pinchY = 0.0f;
    /**
     * When non-null, setBlurBitmap copies this bitmap instead of running a new blur.
     */
    private Bitmap cachedBlur;
    boolean useRenderScript;
    UndoRedoListener undoClickListener;
    /**
     * sourceLayer is the editable layer for the non-1 mode and blurLayer the one for mode 1. Each
     * is redrawn from its committed bitmap every frame and then cut.
     */
    Canvas sourceLayerCanvas;
    Bitmap sourceBitmap;
    Bitmap sourceLayer;
    Canvas blurLayerCanvas;
    Bitmap blurLayer;
    /**
     * Per-frame merge of the restore strokes under the cut layer. It is drawn over the base image
     * and read back when switching modes or sub-modes.
     */
    private Bitmap compositeBitmap;
    Canvas compositeCanvas;
    private Bitmap strokeBitmap;
    private Bitmap strokeBitmapAlt;
    private Canvas strokeCanvas;
    /**
     * Processed bitmap limited to the shape kept so far in mode 1, i.e. the committed state of
     * blurLayer.
     */
    Bitmap maskedBlur;
    private Bitmap originalBitmap;


    /**
     * The order matters here. The matrices must exist before the invert call, and originalBitmap
     * must be set before initBitmaps, because setBlurBitmap reads it.
     */
    public BlurCutView(Context context, Bitmap bitmap,  Boolean useRenderScript) {
        super(context);
        this.useRenderScript= useRenderScript;
        initMatrices();
        setFocusable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // BlurMaskFilter, used by the brush paints, is not drawn by hardware-accelerated
            // canvases, so the view renders in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // A mutable ARGB_8888 copy, so the caller's bitmap is never drawn into.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        blurredBitmap = Bitmap.createBitmap(sourceBitmap);

        originalBitmap = Bitmap.createBitmap(sourceBitmap);

        // The matrix is still the identity here, so the inverse starts as the identity too and
        // touch mapping works before the first draw.
        matrix.invert(inverseMatrix);
        initMaskPaint();
        initBitmaps();
        initUndoListener();
        touchPoint[0] = sourceBitmap.getWidth() / 2.0F;
        touchPoint[1] = sourceBitmap.getHeight() / 2.0F;

    }

    /**
     * Pushes the layer for the current mode, with any cut baked into it, onto the undo stack, plus
     * an empty same-sized bitmap onto the restore stack. Both stacks therefore start with one
     * entry, so index 0 is the baseline that undo never goes below.
     */
    private void addUndoEntry() {
        if(mode == 1) {
            undoStack.add(maskedBlur);
            restoreStack.add(Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig()));
        } else
        {
            undoStack.add(sourceBitmap);
            restoreStack.add(Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig()));
        }

    }

    public void onPrepare() {
    }

    /**
     * Keeps the processed pixels only where blurLayer has alpha: DST_IN keeps the destination
     * multiplied by the source alpha. A cut made in mode 1 therefore survives a change of blur
     * strength.
     */
    private void buildMaskedBlur() {
        // During construction blurLayer does not exist yet, because initBitmaps calls
        // setBlurBitmap first, so the full processed image becomes the starting layer.
        if (blurLayer != null) {
            Bitmap b = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), blurredBitmap.getConfig());
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            c.drawBitmap(blurredBitmap, 0, 0, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            c.drawBitmap(blurLayer, 0, 0, p);
            maskedBlur = Bitmap.createBitmap(b);
        } else {
            maskedBlur = Bitmap.createBitmap(blurredBitmap);
        }
    }

    /**
     * Runs ScriptIntrinsicBlur on a copy of the input. If any step throws, the unblurred input
     * bitmap itself is returned.
     */
    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap bitmap, int blurRadius) {
        try {
            RenderScript rs = RenderScript.create( getContext() );
            //Create allocation from Bitmap
            Allocation allocation = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            //Create script
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The slider value is divided by 4 to fit the intrinsic's accepted radius range of
            // above 0 up to 25. For example, 40 becomes 10. Values above 100 exceed that range,
            // throw, and fall through to returning the input.
            blurScript.setRadius(blurRadius / 4f);
            //Set input for script
            blurScript.setInput(allocation);

            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation alloc = Allocation.createFromBitmap(rs, outBitmap);
            blurScript.forEach(alloc);

            alloc.copyTo(outBitmap);

            //Destroy everything to free memory
            rs.destroy();
            return outBitmap;
        }
        catch (Exception exc){

        }
        return bitmap;
    }

    /**
     * Drops the redo entries above the current index of the active stack before a new stroke
     * starts. For example, size 5 at index 2 keeps entries 0 to 2, leaving size 3. Nothing changes
     * when the index is already at the top.
     */
    private void trimHistory() {

        if (restoreMode) {
            if (restoreIndex < restoreStack.size() - 1) {
                List<Bitmap> h = new ArrayList<>();
                int i;
                for (i = 0; i <= restoreIndex; i++) {
                    h.add(restoreStack.get(i));
                }
                restoreStack.clear();
                for (Bitmap sg : h) {
                    restoreStack.add(sg);
                }
            }
        } else {
            if (undoIndex < undoStack.size() - 1) {
                List<Bitmap> h = new ArrayList<>();
                int i;
                for (i = 0; i <= undoIndex; i++) {
                    h.add(undoStack.get(i));
                }
                undoStack.clear();
                for (Bitmap sg : h) {
                    undoStack.add(sg);
                }
            }
        }


    }

    /**
     * setBlurBitmap(40) must run before blurLayer is created, so that buildMaskedBlur takes its
     * null branch and maskedBlur exists for the drawBitmap into blurLayerCanvas below.
     */
    private void initBitmaps() {
        sourceLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        setBlurBitmap(40);
        blurLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        compositeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        strokeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        strokeBitmapAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        restoreBase = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        restoreBaseAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        sourceLayerCanvas = new Canvas(sourceLayer);
        sourceLayerCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        blurLayerCanvas = new Canvas(blurLayer);
        blurLayerCanvas.drawBitmap(maskedBlur, 0, 0, null);
        compositeCanvas = new Canvas(compositeBitmap);
        strokeCanvas = new Canvas();
        // Passing true binds the stroke canvas and seeds both history stacks without re-deriving
        // the layers from the still-empty composite.
        setBitmapForRestore(true);
    }


    /**
     * Outline paint for the brush cursor circle drawn in onDraw.
     */
    private Paint createBrushPaint() {
        Paint brushPaint = new Paint();
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.RED);
        return brushPaint;
    }


    /**
     * Points the stroke canvas at the current mode's stroke bitmap. When on is false, rebuilds
     * that mode's editable layer from the alpha of the last composite, so the shape already cut
     * carries over. Both histories are then reset to a single baseline.
     */
    private void setBitmapForRestore(boolean on) {
        if (mode == 1) {
            strokeCanvas.setBitmap(strokeBitmap);
            if (!on) {
                Bitmap b = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                Canvas c = new Canvas(b);
                Paint p = new Paint();
                c.drawBitmap(blurredBitmap, 0, 0, p);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                c.drawBitmap(compositeBitmap, 0, 0, p);
                maskedBlur = Bitmap.createBitmap(b);
            }
        } else {
            // For any mode other than 1 this rebuild runs even when on is true: the original image
            // is masked by the composite's alpha and becomes the new sourceBitmap.
            strokeCanvas.setBitmap(strokeBitmapAlt);
            Bitmap b = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            c.drawBitmap(originalBitmap, 0, 0, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            c.drawBitmap(compositeBitmap, 0, 0, p);
            sourceBitmap = Bitmap.createBitmap(b);
        }
        restoreStack.clear();
        undoStack.clear();
        restoreIndex = 0;
        undoIndex = 0;
        addUndoEntry();
    }

    /**
     * With alpha 0 and DST_IN, each stroke multiplies the destination by zero and clears the
     * pixels beneath it. The BlurMaskFilter softens those cleared edges.
     */
    private void initMaskPaint() {
        maskPaint = new Paint();
        maskPaint.setAlpha(0x00);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(strokeWidth);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A blurRadius of 100 or more, or no stroke width, gives hard edges. A radius of 0 or
        // below gives the strongest feather, strokeWidth * 0.9, for example 27 for width 30.
        if (blurRadius >= 100F || strokeWidth <= 0.0f) {
            maskPaint.setMaskFilter(null);
        } else if (blurRadius <= 0.0f) {
            maskPaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2F, BlurMaskFilter.Blur.NORMAL));
        } else {
            maskPaint.setMaskFilter(new BlurMaskFilter((strokeWidth * (100F - blurRadius) * 1.8f / 200F), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Restore strokes are drawn opaque black with the same feathering as the cut brush. xferPaint
     * uses SRC_IN, so a bitmap drawn with it afterwards shows only inside those strokes, replacing
     * the black with image pixels.
     */
    private void initRestorePaints() {
        restorePaint = new Paint();
        restorePaint.setAntiAlias(true);
        restorePaint.setColor(Color.BLACK);
        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeJoin(Paint.Join.BEVEL);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeWidth(strokeWidth);
        if (blurRadius >= 100F || strokeWidth <= 0.0f) {
            restorePaint.setMaskFilter(null);
        } else if (blurRadius <= 0.0f) {
            restorePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2F, BlurMaskFilter.Blur.NORMAL));
        } else {
            restorePaint.setMaskFilter(new BlurMaskFilter((strokeWidth * (100F - blurRadius) * 1.8f / 200F), BlurMaskFilter.Blur.NORMAL));
        }
        this.xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Enables redo when the index is below the top entry. Enables undo only for a non-empty stack
     * whose index is above 0. For example, size 3 at index 2 gives undo on and redo off, and index
     * 0 turns undo off. An empty stack leaves the redo flag as it was.
     */
    private void updateUndoState(List<Bitmap> stack, int idx) {
        if (stack.size() > 0) {
            if (idx < stack.size() - 1)
                undoStateListener.setRedoEnabled(true);
            else
                undoStateListener.setRedoEnabled(false);
            undoStateListener.setUndoEnabled(true);
        } else {
            undoStateListener.setUndoEnabled(false);
        }

        if (idx == 0)
            undoStateListener.setUndoEnabled(false);
    }

    /**
     * Undo and redo move the active stack's index by one, clamped to the stack bounds. They load a
     * copy of that entry into the field the layers are rebuilt from, and drop any live paths, so
     * the next onDraw shows that state.
     */
    private void initUndoListener() {
        undoClickListener = new UndoRedoListener() {
            @Override
            public void onUndo() {
                if (!restoreMode) {
                    if (undoStack.size() > 0) {
                        undoIndex = undoIndex - 1;
                        if (undoIndex < 0) {
                            undoIndex = 0;
                        }
                        // In mode 1 the cut history feeds maskedBlur; otherwise it feeds
                        // sourceBitmap. refreshBlurLayer copies whichever one applies into the
                        // editable layer.
                        if (mode == 1) {
                            maskedBlur = Bitmap.createBitmap(undoStack.get(undoIndex));
                        } else {
                            sourceBitmap = Bitmap.createBitmap(undoStack.get(undoIndex));

                        }

                        cutPath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else {
                    if (restoreStack.size() > 0) {
                        restoreIndex = restoreIndex - 1;
                        if (restoreIndex < 0) {
                            restoreIndex = 0;
                        }
                        if (mode == 1) {
                            restoreBase = Bitmap.createBitmap(restoreStack.get(restoreIndex));
                        } else
                        {
                            restoreBaseAlt = Bitmap.createBitmap(restoreStack.get(restoreIndex));
                        }
                        cutPath = null;
                        restorePath = null;
                        invalidate();
                    }
                }
            }

            @Override
            public void onRedo() {
                if (!restoreMode) {
                    if (undoStack.size() > 0) {
                        undoIndex = undoIndex + 1;
                        // Clamps at the last entry, so redo at the top reloads the current state.
                        if( undoIndex == undoStack.size() )
                            undoIndex = undoStack.size() - 1;
                        if (mode == 1) {
                            maskedBlur = Bitmap.createBitmap(undoStack.get(undoIndex));
                        } else
                        {
                            sourceBitmap = Bitmap.createBitmap(undoStack.get(undoIndex));

                        }
                        cutPath = null;
                        restorePath = null;
                        invalidate();
                    }
                } else {
                    if (restoreStack.size() > 0) {
                        restoreIndex = restoreIndex + 1;
                        if( restoreIndex == restoreStack.size() )
                            restoreIndex = restoreStack.size() - 1;
                        if (mode == 1) {
                            restoreBase = Bitmap.createBitmap(restoreStack.get(restoreIndex));
                        } else
                        {
                            restoreBaseAlt = Bitmap.createBitmap(restoreStack.get(restoreIndex));
                        }
                        cutPath = null;
                        restorePath = null;
                        invalidate();
                    }
                }

            }
        };

    }

    private void initMatrices() {
        this.matrix = new Matrix();
        this.inverseMatrix = new Matrix();
    }

    /**
     * Draws the bitmap through a zero-saturation color matrix into a new ARGB_8888 bitmap, keeping
     * alpha and brightness.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Overlays the current mode's restore strokes with its cut layer, with both drawn at full size.
     */
    public Bitmap getMaskBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(blurLayer.getWidth(), blurLayer.getHeight(), blurLayer.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mode == 1 ? strokeBitmap : strokeBitmapAlt, 0.0f, 0.0f, null);
        canvas.drawBitmap(mode == 1 ? blurLayer : sourceLayer, 0.0f, 0.0f, null);
        return bitmap;
    }

    public int getMode() {
        return this.mode;
    }

    public UndoRedoListener getOnUndoClick() {
        return undoClickListener;
    }

    /**
     * Puts the composite over the other image: the original in mode 1, the processed copy
     * otherwise. The output has the current sourceBitmap's size.
     */
    public Bitmap getResultBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        if (mode == 1) {
            canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, null);
        } else {
            canvas.drawBitmap(blurredBitmap, 0.0f, 0.0f, null);
        }
        canvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);
        return bitmap;
    }

    /**
     * Returns the scale even when the matrix is rotated, as the length of the transformed x axis.
     * For example, a pure 2x zoom gives sqrt(2² + 0²) = 2.
     */
    float getScale() {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MSCALE_X];
        float y = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Starting the layer from its committed bitmap each frame means the whole live path,
        // redrawn every frame, lands once on a fresh copy instead of on top of earlier frames.
        refreshBlurLayer();
        // The paints are rebuilt so that stroke width or feathering changes take effect on the
        // next frame.
        initMaskPaint();
        initRestorePaints();
        canvas.setMatrix(this.matrix);
        // Touch events map points through this inverse, so it follows the matrix of the latest
        // frame.
        this.matrix.invert(inverseMatrix);
        if (mode == 1) {
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Stroke layer = committed restore strokes plus the live restore path.
            strokeCanvas.drawBitmap(restoreBase, 0.0f, 0.0f, null);
            if (restorePath != null) {
                strokeCanvas.setMatrix(null);
                // The path is already in bitmap coordinates, so the stroke canvas draws it without
                // a matrix.
                strokeCanvas.drawPath(restorePath, restorePaint);
                // Fills the stroke shapes with processed pixels, so in mode 1 restore paints the
                // blur back where it was cut.
                strokeCanvas.drawBitmap(blurredBitmap, 0.0f, 0.0f, xferPaint);
            }
            if (cutPath != null) {
                blurLayerCanvas.setMatrix(null);
                blurLayerCanvas.drawPath(cutPath, maskPaint);
            }
            // The original lies at the bottom. The composite of stroke layer and cut blur layer
            // goes over it, so cleared areas show the original.
            canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, null);
            compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmap, 0.0f, 0.0f, null);
            compositeCanvas.drawBitmap(blurLayer, 0.0f, 0.0f, null);
            canvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);

            if (pendingEntry) {
                if (restoreMode) {
                    // Snapshots the stroke layer. Making it the new base lets later frames rebuild
                    // from it without the path.
                    Bitmap restore = Bitmap.createBitmap(strokeBitmap);
                    restoreBase = Bitmap.createBitmap(restore);
                    restoreStack.add(restore);
                    restoreIndex = restoreStack.size() - 1;
                    restorePath = null;
                    // Caps the stack at 14 entries by dropping the oldest entry after the
                    // baseline. For example, size 14 at index 13 grows to 15 at index 14, then
                    // shrinks back to 14 at index 13.
                    if (restoreStack.size() == 15) {
                        restoreStack.remove(1);
                        restoreIndex--;
                    }
                } else {
                    // The cut layer snapshot becomes maskedBlur, so refreshBlurLayer reproduces
                    // the cut on later frames without replaying the path.
                    Bitmap saved = Bitmap.createBitmap(blurLayer);
                    maskedBlur = Bitmap.createBitmap(saved);
                    undoStack.add(saved);
                    undoIndex = undoStack.size() - 1;
                    cutPath = null;
                    if (undoStack.size() == 15) {
                        undoStack.remove(1);
                        undoIndex--;
                    }
                }
                pendingEntry = false;
            }
        } else {
            // Same steps as mode 1 with the roles swapped: restore strokes are filled with
            // original pixels, cuts erase sourceLayer, and the processed copy is the bottom image.
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            strokeCanvas.drawBitmap(restoreBaseAlt, 0.0f, 0.0f, null);
            if (restorePath != null) {
                strokeCanvas.setMatrix(null);
                strokeCanvas.drawPath(restorePath, restorePaint);
                strokeCanvas.drawBitmap(originalBitmap, 0.0f, 0.0f, xferPaint);
            }
            if (cutPath != null) {
                sourceLayerCanvas.setMatrix(null);
                sourceLayerCanvas.drawPath(cutPath, maskPaint);
            }
            canvas.drawBitmap(blurredBitmap, 0.0f, 0.0f, null);
            compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmapAlt, 0.0f, 0.0f, null);
            compositeCanvas.drawBitmap(sourceLayer, 0.0f, 0.0f, null);
            canvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);

            if (pendingEntry) {
                if (restoreMode) {
                    Bitmap restore = Bitmap.createBitmap(strokeBitmapAlt);
                    restoreBaseAlt = Bitmap.createBitmap(restore);
                    restoreStack.add(restore);
                    restoreIndex = restoreStack.size() - 1;
                    restorePath = null;
                    if (restoreStack.size() == 15) {
                        restoreStack.remove(1);
                        restoreIndex--;
                    }
                } else {
                    Bitmap saved = Bitmap.createBitmap(sourceLayer);
                    sourceBitmap = Bitmap.createBitmap(saved);
                    undoStack.add(saved);
                    undoIndex = undoStack.size() - 1;
                    cutPath = null;
                    if (undoStack.size() == 15) {
                        undoStack.remove(1);
                        undoIndex--;
                    }
                }
                pendingEntry = false;
            }
        }

        // The cursor is drawn in bitmap coordinates under the canvas matrix and is hidden when
        // either coordinate is 0, as after finger up.
        if (this.touchX != 0 && this.touchY != 0) {
            float radius = strokeWidth / 2.0f;
            canvas.drawCircle(this.touchX, this.touchY, radius, createBrushPaint());
        }

        if (restoreMode)
            updateUndoState(restoreStack, restoreIndex);
        else
            updateUndoState(undoStack, undoIndex);
    }

    /**
     * Returns true for handled events. In drawing mode, actions other than down, move and up
     * return false without a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();

        // The two-pointer midpoint is refreshed on every event so ScaleListener zooms around the
        // current pinch centre.
        if(motionEvent.getPointerCount() == 2 )

        {
            pinchX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
            pinchY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
        }

        if (!this.drawingEnabled) {
            this.scaleDetector.onTouchEvent(motionEvent);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch[0] = touchX;
                    lastTouch[1] = touchY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaling) {
                        // Pans by the finger's movement since the last event. While a pinch is
                        // active this is skipped so the focus point is not shifted.
                        matrix.postTranslate(touchX - lastTouch[0], touchY - lastTouch[1]);
                        lastTouch[0] = touchX;
                        lastTouch[1] = touchY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    scaling = false;
                    break;
            }
        } else {
            // Map the touch point from view space into bitmap space
            float[] touchPoint = new float[2];
            // The matrix maps bitmap to view coordinates; the inverse brings the finger back onto
            // the bitmap.
            touchPoint[0] = touchX;
            touchPoint[1] = touchY;
            inverseMatrix.mapPoints(touchPoint);
            this.touchX = touchPoint[0];
            this.touchY = touchPoint[1];

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke discards the redo history of the active stack.
                    trimHistory();
                    if (restoreMode) {
                        if( restorePath == null )
                        {
                            restorePath = new Path();
                        }
                        // moveTo starts a new subpath, so earlier uncommitted strokes on the same
                        // path are kept.
                        restorePath.moveTo(this.touchX, this.touchY);
                    } else {
                        if(cutPath == null)
                        {
                            cutPath = new Path();
                        }
                        cutPath.moveTo(this.touchX, this.touchY);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (restoreMode) {
                        if (restorePath != null ) {
                            restorePath.lineTo(this.touchX, this.touchY);
                        }
                    } else {
                        if (cutPath != null) {
                            cutPath.lineTo(this.touchX, this.touchY);
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:

                    this.touchX = 0f;
                    this.touchY = 0f;
                    // Only the flag is set here; the snapshot is taken in onDraw after invalidate.
                    pendingEntry = true;
                    break;

                default:
                    return false;
            }
        }
        invalidate();
        return true;
    }


    /**
     * With RenderScript, takes the processed image from the cache, from an unblurred copy when the
     * radius is below 1, or from a new blur. It then re-masks it by the current cut. Without
     * RenderScript the radius is ignored: the image turns grayscale and maskedBlur becomes the
     * full grayscale copy.
     */
    public void setBlurBitmap(int radius) {
        if(useRenderScript) {
            if (cachedBlur == null) {

                if (radius < 1) {
                    blurredBitmap = Bitmap.createBitmap(originalBitmap);
                    this.buildMaskedBlur();
                    invalidate();
                    return;
                } else {
                    blurredBitmap = blurBitmap(originalBitmap, radius);
                    this.buildMaskedBlur();
                }
            } else {
                blurredBitmap = Bitmap.createBitmap(cachedBlur);
                this.buildMaskedBlur();
            }
            invalidate();
        }
        else
        {
            blurredBitmap = toGrayscale(originalBitmap);
            maskedBlur = Bitmap.createBitmap(blurredBitmap);
            invalidate();
        }
    }

    /**
     * Changes only brush edge feathering, applied when onDraw rebuilds the paints.
     */
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        invalidate();
    }

    /**
     * Replaces the whole matrix with a vertical offset, discarding any zoom or pan.
     */
    public void setCanvasMatrix(float f) {
        this.matrix = new Matrix();
        this.matrix.postTranslate(0.0f, f);
        invalidate();
    }


    /**
     * Switching modes rebuilds the new mode's layer from the last composite and resets both
     * histories to a baseline.
     */
    public void setMode(int mode) {
        this.mode = mode;
        setBitmapForRestore(false);
        invalidate();
    }

    public void setOnUndoStateListener(UndoRedoView listener) {
        this.undoStateListener = listener;
    }


    /**
     * In both directions, the current composite (cut layer plus restore strokes) is baked into the
     * mode's editable layer and the restore base is emptied. Both stacks are cleared without a
     * baseline, so the next committed stroke becomes entry 0, where undo stops.
     */
    public void setRestore(boolean stateRestore) {
        this.restoreMode = stateRestore;
        if (restoreMode) {
            if (mode == 1) {
                maskedBlur = Bitmap.createBitmap(compositeBitmap);
                restoreBase = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            } else
            {
                sourceBitmap = Bitmap.createBitmap(compositeBitmap);
                restoreBaseAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            }

        } else
        {
            if (mode == 1) {
                maskedBlur = Bitmap.createBitmap(compositeBitmap);
                restoreBase = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            } else
            {
                sourceBitmap = Bitmap.createBitmap(compositeBitmap);
                restoreBaseAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            }
        }

        restoreStack.clear();
        undoStack.clear();
        undoIndex = 0;
        restoreIndex = 0;

        invalidate();

    }

    /**
     * Scales about the bitmap origin, not the pinch point; the factor multiplies the current zoom.
     */
    public void setScale( float value)
    {
        matrix.postScale(value,value);
        invalidate();
    }

    /**
     * Takes effect on the next touch event. A stroke in progress when it changes is neither ended
     * nor committed.
     */
    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    /**
     * Also sets the cursor circle, whose radius is half this width.
     */
    public void setStrokeWidth(float f) {
        this.strokeWidth = f;
        invalidate();
    }

    /**
     * Shifts horizontally in view pixels, after any existing scale.
     */
    public void setTranslate(float value)
    {
        matrix.postTranslate(value, 0.0F);
        invalidate();
    }

    /**
     * Resets only the active mode's editable layer to its committed bitmap, clearing it first so
     * transparent areas from earlier cuts do not remain.
     */
    protected void refreshBlurLayer() {
        if(mode != 1) {
            sourceLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sourceLayerCanvas.setMatrix(null);
            sourceLayerCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        }
        else
        {
            blurLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            blurLayerCanvas.setMatrix(null);
            blurLayerCanvas.drawBitmap(maskedBlur, 0.0f, 0.0f, null);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            scaling = true;
            scaleFactor = scaleGestureDetector.getScaleFactor();
            // Below minScale a shrinking factor is replaced by 1, so zooming out stops while
            // zooming in still works. For example, at scale 0.15 a factor of 0.9 becomes 1.0.
            if (BlurCutView.this.getScale() < BlurCutView.this.minScale && BlurCutView.this.scaleFactor < 1.0f) {
                BlurCutView.this.scaleFactor = 1.0f;
            }
            // Scales around the two-finger midpoint tracked in onTouchEvent.
            matrix.postScale(BlurCutView.this.scaleFactor, BlurCutView.this.scaleFactor, pinchX, pinchY);
            BlurCutView.this.invalidate();
            return true;
        }
    }

}
