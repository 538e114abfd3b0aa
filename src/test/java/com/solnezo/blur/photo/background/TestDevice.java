package com.solnezo.blur.photo.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The parts of a phone that Robolectric lacks, and the app's start screen on it. */
final class TestDevice {

    /** A promo address where nothing listens. */
    static final String NO_PROMO_SERVER = "http://127.0.0.1:1/";

    /** ChooseActivity as Splash opens it. */
    static ChooseActivity startChooseActivity(boolean hasCamera, String promoJsonUrl) {
        // A new process: nothing is left in the holder from an earlier test.
        UriHolder.setResultUri(null);
        UriHolder.setPhotoUri(null);
        // A static field, so it is set before the activity is built.
        ChooseActivity.promoJsonUrl = promoJsonUrl;
        // Set both ways, so a test can ask for a phone without a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
        return Robolectric.setupActivity(ChooseActivity.class);
    }

    /** Runs the main looper, without moving its clock, until background work has posted enough. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; a condition already met returns without
        // sleeping.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // A real sleep gives background threads time to post; idling without a duration runs
            // only what is due, so the looper clock stays put.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The device's media provider, which a file:// capture target is handed to at the app's target
     * SDK: it answers a scanned file with that file's Uri.
     */
    public static class MediaScanner extends ContentProvider {
        static void install() {
            // Registered under the authority "media", the same as MediaStore.AUTHORITY.
            Robolectric.setupContentProvider(MediaScanner.class, "media");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
