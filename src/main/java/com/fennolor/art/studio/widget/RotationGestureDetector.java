/*
 * Turns the change in direction of the line between the first finger down and the first extra
 * finger into an accumulated rotation. ACTION_POINTER_DOWN records the line's starting direction
 * and the rotation so far. Each ACTION_MOVE recomputes angle from those two values and notifies
 * the listener. Any ACTION_POINTER_UP drops the pair whichever finger lifted, and ACTION_UP or
 * ACTION_CANCEL clears both pointers. angle itself is never reset, so the next pair continues from
 * it.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * Reports the turn of the line between two fingers. getAngle is in degrees, in (-180, 180], and
 * carries on from where the previous two-finger gesture ended.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private final OnRotationListener listener;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private float startLineAngle;
    /**
     * The rotation when the current pair formed; each move sets angle relative to this instead of
     * adding to the previous move.
     */
    private float gestureStartAngle;
    private float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Screen y grows downward, so a positive result means the second finger lies clockwise from
     * the first's x axis.
     */
    private float lineAngle(MotionEvent event, int firstIndex, int secondIndex) {
        return (float) Math.toDegrees(Math.atan2(event.getY(secondIndex) - event.getY(firstIndex),
                event.getX(secondIndex) - event.getX(firstIndex)));
    }

    private static float normalize(float degrees) {
        // Java's % keeps the dividend's sign: -370 becomes -10 here, while 350 stays 350 and the
        // branch below turns it into -10.
        degrees %= 360f;
        if (degrees <= -180f) {
            degrees += 360f;
        } else if (degrees > 180f) {
            degrees -= 360f;
        }
        return degrees;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger forms a pair; further fingers are ignored while one
                // is active, and nothing happens before ACTION_DOWN.
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId == INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    int firstIndex = event.findPointerIndex(firstPointerId);
                    int secondIndex = event.findPointerIndex(secondPointerId);
                    if (firstIndex >= 0 && secondIndex >= 0) {
                        startLineAngle = lineAngle(event, firstIndex, secondIndex);
                        gestureStartAngle = angle;
                    } else {
                        secondPointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    int firstIndex = event.findPointerIndex(firstPointerId);
                    int secondIndex = event.findPointerIndex(secondPointerId);
                    if (firstIndex >= 0 && secondIndex >= 0) {
                        // The current direction is subtracted, so turning the line from 0 to 88
                        // degrees adds -88 to gestureStartAngle.
                        angle = normalize(gestureStartAngle + startLineAngle - lineAngle(event, firstIndex, secondIndex));
                        if (listener != null) {
                            listener.onRotate(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Every event is consumed, so the return value never says whether a rotation is under way.
        return true;
    }

    public interface OnRotationListener {
        void onRotate(RotationGestureDetector detector);
    }
}
