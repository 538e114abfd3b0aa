// Replacement for android-collage-views' ScaleGestureDetector, which no registry serves; written
// from its callers in this project. It follows the first two pointers: their focus point, the span
// vector from the first to the second, and the scale factor since the last event that the
// listener's onScale consumed by returning true.
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class ScaleGestureDetector {

    public static class SimpleOnScaleGestureListener {
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnScaleGestureListener listener;
    private final Vector2D currentSpanVector = new Vector2D();
    private boolean inProgress;
    private float focusX, focusY, currentSpan, previousSpan;

    public ScaleGestureDetector(SimpleOnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            inProgress = false;
            return true;
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        focusX = (event.getX(0) + event.getX(1)) / 2;
        focusY = (event.getY(0) + event.getY(1)) / 2;
        currentSpanVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        currentSpan = currentSpanVector.length();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && inProgress && listener.onScale(view, this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0f;
    }
}
