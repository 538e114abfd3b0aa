package com.solnezo.blur.photo.background;

import android.view.View;

import com.thuytrinh.android.collageviews.Vector2D;

/**
 * Turns changes measured since gesture start into a TransformInfo for the owner. A disabled move,
 * scale or rotate contributes a neutral value: 0 for move and rotate, 1 for scale.
 */
class TransformGestureListener extends com.thuytrinh.android.collageviews.c {
    final BlurImageView owner;
    private float startFocusX, startFocusY;
    private Vector2D startVector = new Vector2D();

    TransformGestureListener(BlurImageView owner) {
        this.owner = owner;
    }

    @Override
    public boolean a(View view, com.thuytrinh.android.collageviews.a gestureDetector) {
        // Focus and vector are captured once at the start, and later deltas are measured against
        // them.
        startFocusX = gestureDetector.b();
        startFocusY = gestureDetector.c();
        startVector.set(gestureDetector.e());
        return true;
    }

    @Override
    public boolean b(View view, com.thuytrinh.android.collageviews.a gestureDetector) {
        TransformInfo t = new TransformInfo(owner);
        t.deltaScale = owner.scaleEnabled ? gestureDetector.g() : 1.0f;
        t.deltaAngle = owner.rotateEnabled ? Vector2D.a(startVector, gestureDetector.e()) : 0.0f;
        t.deltaX = owner.moveEnabled ? gestureDetector.b() - startFocusX : 0.0f;
        t.deltaY = owner.moveEnabled ? gestureDetector.c() - startFocusY : 0.0f;
        // The pivot stays at the starting focus for the whole gesture.
        t.pivotX = startFocusX;
        t.pivotY = startFocusY;
        t.minimumScale = owner.minScale;
        t.maximumScale = owner.maxScale;
        owner.applyTransform(view, t);
        return false;
    }
}
