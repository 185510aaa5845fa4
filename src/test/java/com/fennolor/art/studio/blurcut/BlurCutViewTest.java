package com.fennolor.art.studio.blurcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Blur cut brushing: the eraser cuts the blurred layer away so the photo shows through, redraw
 * paints the blur back, and undo / redo step through the strokes with their buttons enabled to
 * match.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurCutViewTest {

    private boolean undoEnabled;
    private boolean redoEnabled;

    private BlurCutView redPhotoView() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Without RenderScript the blurred layer is a grey copy of the photo.
        BlurCutView view = new BlurCutView(RuntimeEnvironment.getApplication(), photo, false);
        view.setOnUndoStateListener(new UndoRedoView() {
            @Override
            public void setUndoEnabled(boolean enabled) {
                undoEnabled = enabled;
            }

            @Override
            public void setRedoEnabled(boolean enabled) {
                redoEnabled = enabled;
            }
        });
        view.setDrawingEnabled(true);
        return view;
    }

    @Test
    public void eraseRedrawUndoAndRedo() {
        BlurCutView view = redPhotoView();
        assertEquals("grey, undo false, redo false", state(view));

        stroke(view, 50);
        assertEquals("photo, undo true, redo false", state(view));
        view.getOnUndoClick().onUndo();
        assertEquals("grey, undo false, redo true", state(view));
        view.getOnUndoClick().onRedo();
        assertEquals("photo, undo true, redo false", state(view));

        // Redraw brings the blurred layer back where the brush goes.
        view.setRestore(true);
        // Switching to redraw empties the history, so both buttons turn off.
        assertEquals("photo, undo false, redo false", state(view));
        stroke(view, 50);
        assertEquals("grey", state(view).split(",")[0]);

        // Once the history is full, one undo still takes back the last stroke.
        view.setRestore(false);
        // y runs 4, 10, …, 88: 15 strokes of width 4 set 6 apart, so none overlaps the next.
        view.setStrokeWidth(4);
        for (int y = 4; y <= 88; y += 6) {
            stroke(view, y);
            // Each stroke is drawn before the next one, as it would be on screen.
            state(view);
        }
        assertEquals("photo", shownAt(view, 88));
        view.getOnUndoClick().onUndo();
        assertEquals("grey", shownAt(view, 88));
    }

    @Test
    public void toggledModeKeepsTheCutThroughUndoAndBoundsItsHistory() {
        BlurCutView view = redPhotoView();
        stroke(view, 50);
        assertEquals("photo", shownAt(view, 50));
        // The toggle turns the cut around: the cut line now shows the blur, the rest the photo.
        view.setMode(2);
        assertEquals("grey", shownAt(view, 50));
        stroke(view, 15);
        assertEquals("grey", shownAt(view, 15));
        view.getOnUndoClick().onUndo();
        assertEquals("photo", shownAt(view, 15));
        assertEquals("grey", shownAt(view, 50));

        view.setStrokeWidth(4);
        for (int y = 4; y <= 88; y += 6) {
            stroke(view, y);
            state(view);
        }
        // The history keeps fewer entries than the 15 strokes drawn.
        assertTrue(view.undoStack.size() < 15);
        view.getOnUndoClick().onUndo();
        assertEquals("photo", shownAt(view, 88));
    }

    private void stroke(BlurCutView view, int y) {
        // A horizontal line from x 20 to 80 at height y, so x 50 is always inside the stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, y, 0));
    }

    /**
     * Draws the view as the screen would, then reads the result at the middle of the stroke.
     */
    private String state(BlurCutView view) {
        return shownAt(view, 50) + ", undo " + undoEnabled + ", redo " + redoEnabled;
    }

    private String shownAt(BlurCutView view, int y) {
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        int pixel = view.getResultBitmap().getPixel(50, y);
        // Red above 200 with green under 50 is the photo, equal red and green is the grey layer,
        // and anything else is shown in hex in the failure message.
        return Color.red(pixel) > 200 && Color.green(pixel) < 50 ? "photo"
                : Color.red(pixel) == Color.green(pixel) ? "grey" : Integer.toHexString(pixel);
    }
}
