/*
 * Checks with Robolectric's paused main looper that Splash starts ChooseActivity and finishes when
 * Splash.DELAY_MILLIS has passed since its creation, and not a millisecond earlier.
 */
package com.solnezo.blur.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensChooseActivityOnceItsDelayHasPassed() {
        // Read before setup so that the idles below are measured from creation, whatever time
        // setup itself used.
        long created = SystemClock.uptimeMillis();
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Showing the window moves the clock on by a few frames.
        ShadowLooper.idleMainLooper(created + Splash.DELAY_MILLIS - 1 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // This last millisecond brings the clock to exactly created + DELAY_MILLIS, so the delayed
        // start must run now.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(ChooseActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
