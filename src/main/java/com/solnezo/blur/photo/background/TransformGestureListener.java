/*
 * Turns two-finger gestures from ScaleGestureDetector into TransformInfo updates for
 * BlurImageView.applyTransform. onScaleBegin records the starting focus point and finger span
 * vector. Each onScale measures rotation against that start vector and focus movement against the
 * start focus, pivots at the start focus, and copies the owner's scale bounds.
 */
package com.solnezo.blur.photo.background;

import android.view.View;

import com.thuytrinh.android.collageviews.ScaleGestureDetector;
import com.thuytrinh.android.collageviews.Vector2D;

class TransformGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final BlurImageView owner;
    private float startFocusX, startFocusY;
    private Vector2D startVector = new Vector2D();

    TransformGestureListener(BlurImageView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onScaleBegin(View view, ScaleGestureDetector gestureDetector) {
        // Start values stay fixed for the whole gesture, so angle and shift are measured from the
        // gesture's beginning.
        startFocusX = gestureDetector.getFocusX();
        startFocusY = gestureDetector.getFocusY();
        startVector.set(gestureDetector.getCurrentSpanVector());
        return true;
    }

    @Override
    public boolean onScale(View view, ScaleGestureDetector gestureDetector) {
        TransformInfo t = new TransformInfo(owner);
        // Disabled features get neutral values (scale 1, angle 0, shift 0), so applyTransform
        // leaves them unchanged.
        t.deltaScale = owner.scaleEnabled ? gestureDetector.getScaleFactor() : 1.0f;
        t.deltaAngle = owner.rotateEnabled ? Vector2D.getAngle(startVector, gestureDetector.getCurrentSpanVector()) : 0.0f;
        t.deltaX = owner.moveEnabled ? gestureDetector.getFocusX() - startFocusX : 0.0f;
        t.deltaY = owner.moveEnabled ? gestureDetector.getFocusY() - startFocusY : 0.0f;
        t.pivotX = startFocusX;
        t.pivotY = startFocusY;
        t.minimumScale = owner.minScale;
        t.maximumScale = owner.maxScale;
        owner.applyTransform(view, t);
        return false;
    }
}
