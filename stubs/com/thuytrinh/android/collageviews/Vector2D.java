// Replacement for android-collage-views' Vector2D, which no registry serves; written from its
// callers in this project.
package com.thuytrinh.android.collageviews;

import android.graphics.PointF;

public class Vector2D extends PointF {

    /** The signed angle in degrees, in [-180, 180], that turns vector1 onto vector2. */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double degrees = Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
        if (degrees > 180.0) {
            degrees -= 360.0;
        } else if (degrees < -180.0) {
            degrees += 360.0;
        }
        return (float) degrees;
    }
}
