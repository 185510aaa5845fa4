/*
 * Tests CropView against an 800x600 bitmap in every mode, where a mode indexes RATIOS, and against
 * a view built from an unreadable path with no bitmap. For each mode it shrinks the rectangle by a
 * corner, drags the whole rectangle far past the bottom right, and pulls the top left corner far
 * outside. After each drag, check confirms that the rectangle lies within the image with one pixel
 * of slack, is over 100 px each way, and keeps its ratio. Each drag is sent as a down, one move
 * and an up.
 */
package com.fennolor.art.studio.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The crop rectangle keeps the chosen ratio and stays inside the image while the user drags a
 * corner or the whole rectangle past the image's edges.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    /**
     * Indexed by mode; check skips the ratio test for mode 0, so its entry is never compared.
     */
    private static final float[] RATIOS = {1f, 1f, 2f, 1f / 2, 3f / 2, 2f / 3, 4f / 3, 3f / 4, 4f / 5, 5f / 7, 16f / 9};

    @Test
    public void cropKeepsRatioAndStaysInsideImage() {
        // The path is null here, so the view works from the passed 800x600 bitmap.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920,
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 1);

        // Eleven modes, matching the length of RATIOS.
        for (int mode = 0; mode < RATIOS.length; mode++) {
            view.setMode(mode);
            check(view, mode);
            // Width before the shrink, so the next assertion can prove that the drag took effect.
            int fullWidth = view.getRightPos() - view.getLeftPos();
            // Shrink by pulling the bottom right corner to the middle.
            drag(view, view.bottomRight.x, view.bottomRight.y,
                    (view.topLeft.x + view.bottomRight.x) / 2, (view.topLeft.y + view.bottomRight.y) / 2);
            check(view, mode);
            assertTrue(view.getRightPos() - view.getLeftPos() < fullWidth);
            // Move the whole rectangle far past the bottom right edge: it stops at the edge.
            float centerX = (view.topLeft.x + view.bottomRight.x) / 2;
            float centerY = (view.topLeft.y + view.bottomRight.y) / 2;
            // An offset of 5000 goes well past both edges; the rectangle must stop against the
            // right edge at 800 and the bottom edge at 600.
            drag(view, centerX, centerY, centerX + 5000, centerY + 5000);
            check(view, mode);
            // A delta of 1 allows rounding at the edge.
            assertEquals(800, view.getRightPos(), 1);
            assertEquals(600, view.getBottomPos(), 1);
            // Pull the top left corner far outside the image.
            drag(view, view.topLeft.x, view.topLeft.y, -5000, -5000);
            check(view, mode);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageThatCannotBeReadDrawsAndTakesTouchesWithoutCrashing() {
        // A missing file and a null bitmap leave the view with no image at all.
        CropView view = new CropView(RuntimeEnvironment.getApplication(), "/missing/photo.jpg", 1080, 1920, null, 1);
        // measure(0, 0) passes UNSPECIFIED specs, so the view picks its own size before layout and
        // draw.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        drag(view, 10, 10, 50, 50);
        view.setMode(1);
        // With no image the right edge stays at 0 even after a mode change.
        assertEquals(0, view.getRightPos());
    }

    private void check(CropView view, int mode) {
        int left = view.getLeftPos();
        int top = view.getTopPos();
        int right = view.getRightPos();
        int bottom = view.getBottomPos();
        String crop = "mode " + mode + ": " + left + "," + top + " - " + right + "," + bottom;
        // The limits 801 and 601 leave one pixel over the image size for rounding.
        assertTrue(crop, left >= 0 && top >= 0 && right <= 801 && bottom <= 601);
        // Over 100 px each way also catches a rectangle that a drag has collapsed.
        assertTrue(crop, right - left > 100 && bottom - top > 100);
        if (mode > 0) {
            // For example, mode 8 (4/5) with a width of 400 needs a height near 500, since 400 /
            // 500 = 0.8, within the 0.02 tolerance.
            assertEquals(crop, RATIOS[mode], (right - left) / (float) (bottom - top), 0.02f);
        }
    }

    private void drag(CropView view, float fromX, float fromY, float toX, float toY) {
        // The event times 0, 10 and 20 ms keep down, move and up in order.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
