/*
 * Drives one launch path under native graphics: it sets up Splash, idles the main looper through
 * its delay, then builds the activity named by Splash's next intent. Finally it renders that
 * activity's decor view to a bitmap.
 */
package com.solnezo.blur.photo.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the app from its launcher as a phone with a camera would,
 * prints each activity it reaches and writes the last one's screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before any activity is built, so the camera feature is already present when Splash
        // and the next activity query it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity activity = Robolectric.setupActivity(Splash.class);
        System.out.println("Activity: " + activity.getClass().getName());
        ShadowLooper.idleMainLooper(Splash.DELAY_MILLIS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Passing next along keeps its extras; asSubclass throws if the named class is not an
        // Activity.
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Activity: " + activity.getClass().getName());

        View screen = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so it has a real size; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the quality argument has no effect on
        // lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
