/*
 * Robolectric tests of the photo editor, opened the way the start screen opens it: a camera
 * capture or a gallery pick is fed back to ChooseActivity, and its next started intent builds
 * MainActivity. The test photo is 640 by 400, black on the left half and white on the right, so a
 * blur shows as changed pixels along the middle edge while far areas stay unchanged. Touches are
 * built as raw MotionEvents and dispatched to the view, which is then drawn into a bitmap before
 * baseBitmap is read. brushSize is static and is put back after each test.
 */
package com.solnezo.blur.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor, opened as ChooseActivity opens it. The screen is 320 by 470 pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * brushSize is static, so a change made in one test would carry into every later test; its
     * value at construction is kept here and restored after each test.
     */
    private final int startingBrushSize = MainActivity.brushSize;

    @After
    public void restoreBrushSize() {
        MainActivity.brushSize = startingBrushSize;
    }

    @Test
    public void aCapturedPhotoShowsScaledToTheScreenAndBackClosesTheEditor() throws IOException {
        TestDevice.MediaScanner.install();
        ChooseActivity choose = TestDevice.startChooseActivity(true, TestDevice.NO_PROMO_SERVER);
        choose.cameraButton.performClick();
        Intent capture = shadowOf(choose).getNextStartedActivity();
        // The camera app writes its photo where it was asked to.
        write(photo(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();

        // The 640 by 400 photo on the 320 by 470 screen: scale = min(320 / 640, 470 / 400) =
        // min(0.5, 1.175) = 0.5, giving 320 by 200.
        assertEquals(320, editor.baseBitmap.getWidth());
        assertEquals(200, editor.baseBitmap.getHeight());
        assertSame(editor.findViewById(R.id.container), editor.imageView.getParent());
        Bitmap shown = draw(editor.imageView);
        // At half scale the edge lies at x = 160, so x = 100 must be black and x = 300 white.
        assertEquals(Color.BLACK, shown.getPixel(100, 100));
        assertEquals(Color.WHITE, shown.getPixel(300, 100));
        // A newly loaded image is rebuilt at the same screen-fitted size.
        editor.imageLoaded = true;
        // Drawing with imageLoaded set must rebuild baseBitmap, and its width must still be 320.
        draw(editor.imageView);
        assertEquals(320, editor.baseBitmap.getWidth());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPickThatIsNotAnImageClosesTheEditorWithAToast() throws IOException {
        // A file that decodes to no bitmap drives onCreate's null path: a toast, then finish.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a photo".getBytes());
        }
        MainActivity editor = openFromGallery(Uri.fromFile(text));
        assertTrue(editor.isFinishing());
        assertEquals("Sorry! This photo could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTouchBlursUnderTheFingerOnlyAndStrokesAddUp() throws IOException {
        MainActivity editor = openFromGallery(photoUri());
        // An immutable copy of the photo before any stroke, kept for comparison.
        Bitmap photo = editor.baseBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Two strokes, at y 60 and 140 on the middle column, each drawn before the next, so the
        // checks show that strokes add up rather than replace each other.
        touch(editor.imageView, MotionEvent.ACTION_DOWN, 160, 60);
        draw(editor.imageView);
        touch(editor.imageView, MotionEvent.ACTION_DOWN, 160, 140);
        draw(editor.imageView);

        for (int y : new int[] {60, 140}) {
            // Under each stroke baseBitmap must match blurredBitmap exactly and differ from the
            // original, while (300, 100), about 145 pixels from both stroke centres, must stay as
            // it was.
            assertEquals(editor.blurredBitmap.getPixel(160, y), editor.baseBitmap.getPixel(160, y));
            assertNotEquals(photo.getPixel(160, y), editor.baseBitmap.getPixel(160, y));
        }
        assertEquals(photo.getPixel(300, 100), editor.baseBitmap.getPixel(300, 100));
    }

    @Test
    public void intensityOkBlursAgainWithHalfTheProgressAndCancelChangesNothing() throws IOException {
        MainActivity editor = openFromGallery(photoUri());
        AlertDialog dialog = openDialog(editor.intensityButton);
        ((SeekBar) shadowOf(dialog).getView()).setProgress(24);
        Bitmap before = editor.blurredBitmap;
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The radius is half the progress: 24 / 2 = 12, and the blurred bitmap is rebuilt, so it
        // no longer matches the old one.
        assertEquals(12, editor.blurRadius);
        assertFalse(before.sameAs(editor.blurredBitmap));

        dialog = openDialog(editor.intensityButton);
        ((SeekBar) shadowOf(dialog).getView()).setProgress(2);
        Bitmap applied = editor.blurredBitmap;
        // Cancel after moving the bar to 2 must keep radius 12 and the very same blurred bitmap
        // object.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(12, editor.blurRadius);
        assertSame(applied, editor.blurredBitmap);
    }

    @Test
    public void fastBlurAveragesAcrossAnEdgeAndRadiusZeroCopies() {
        // The activity is only built, not set up, because fastBlur reads none of its state.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).get();
        Bitmap edge = halves(40, 10);
        Bitmap blurred = editor.fastBlur(edge, 4);
        // At x = 20 the window is x = 16 to 24: four black pixels and five white ones.
        assertEquals(Color.rgb(141, 141, 141), blurred.getPixel(20, 5));
        // A pixel whose whole window lies on one side keeps its colour: x = 5 spans 1 to 9, and x
        // = 34 spans 30 to 38.
        assertEquals(Color.BLACK, blurred.getPixel(5, 0));
        assertEquals(Color.WHITE, blurred.getPixel(34, 9));

        // Radius 0 must give a new bitmap with identical pixels.
        Bitmap copy = editor.fastBlur(edge, 0);
        assertNotSame(edge, copy);
        assertTrue(edge.sameAs(copy));
    }

    @Test
    public void theBrushDialogSetsTheSizeOfTheNextStroke() throws IOException {
        MainActivity editor = openFromGallery(photoUri());
        openDialog(editor.brushSizeButton);
        assertTrue(editor.dialog.isShowing());
        ((SeekBar) editor.dialog.findViewById(R.id.brush_seek)).setProgress(10);
        editor.dialog.findViewById(R.id.close).performClick();
        assertFalse(editor.dialog.isShowing());

        Bitmap photo = editor.baseBitmap.copy(Bitmap.Config.ARGB_8888, false);
        touch(editor.imageView, MotionEvent.ACTION_DOWN, 160, 100);
        draw(editor.imageView);
        assertNotEquals(photo.getPixel(160, 100), editor.baseBitmap.getPixel(160, 100));
        // 20 pixels away: outside a brush of 10, inside the starting one.
        assertEquals(photo.getPixel(160, 120), editor.baseBitmap.getPixel(160, 120));
    }

    @Test
    public void inZoomTwoFingersScaleTheViewAndADragMovesItOutOfZoomTheyBlur() throws IOException {
        MainActivity editor = openFromGallery(photoUri());
        BlurImageView view = editor.imageView;
        View zoom = editor.findViewById(R.id.zoom);
        // Each click flips zoomState between "no" and "yes".
        zoom.performClick();
        assertEquals("yes", editor.zoomState);
        // The gap between the fingers goes from 80 to 160 pixels, so the scale must reach 2.
        spread(view);
        assertEquals(2f, view.getScaleX(), 0.001f);
        float x = view.getTranslationX();
        // In zoom mode, a one-finger drag 30 pixels to the right must move the view to the right.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 100);
        touch(view, MotionEvent.ACTION_UP, 130, 100);
        assertTrue(view.getTranslationX() > x);

        // Out of zoom, the same two-finger gesture must still leave the scale at 2 and must blur
        // under the point (160, 20) where a finger ended.
        zoom.performClick();
        assertEquals("no", editor.zoomState);
        Bitmap photo = editor.baseBitmap.copy(Bitmap.Config.ARGB_8888, false);
        spread(view);
        assertEquals(2f, view.getScaleX(), 0.001f);
        draw(view);
        assertNotEquals(photo.getPixel(160, 20), editor.baseBitmap.getPixel(160, 20));
    }

    @Test
    public void transformsKeepTheScaleWithinItsBoundsAndTheAngleWithinHalfATurn() throws IOException {
        BlurImageView view = openFromGallery(photoUri()).imageView;
        TransformInfo step = new TransformInfo(view);
        // Two steps of deltaScale 20 must stop at 10. Two turns of 170 degrees, 340 in all, must
        // come out as -20, within half a turn either way.
        step.deltaScale = 20;
        step.deltaAngle = 170;
        step.minimumScale = view.minScale;
        step.maximumScale = view.maxScale;
        view.applyTransform(view, step);
        view.applyTransform(view, step);
        assertEquals(10f, view.getScaleX(), 0);
        assertEquals(-20f, view.getRotation(), 0.001f);

        // 10 × 0.01 = 0.1, which is below the lower bound, so the scale must stop at 0.5.
        step.deltaScale = 0.01f;
        view.applyTransform(view, step);
        assertEquals(0.5f, view.getScaleX(), 0);
    }

    @Test
    public void saveWritesTheEditedPhotoAsAJpeg() throws IOException {
        MainActivity editor = openFromGallery(photoUri());
        editor.findViewById(R.id.save).performClick();
        // The folder must be named after the app_name string, and it must hold exactly one file
        // after one save.
        File[] saved = new File(ChooseActivity.storageDir, "Blur Photo Background").listFiles();
        assertEquals(1, saved.length);
        assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // outMimeType reports the format that was actually encoded, whatever the file's extension.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            jpeg = BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        // The saved size must match baseBitmap, so the edited, screen-sized bitmap is what gets
        // written.
        assertEquals(editor.baseBitmap.getWidth(), jpeg.getWidth());
        assertEquals(editor.baseBitmap.getHeight(), jpeg.getHeight());
    }

    /** Opens the editor as ChooseActivity does once the gallery has returned this pick. */
    private static MainActivity openFromGallery(Uri picked) {
        ChooseActivity choose = TestDevice.startChooseActivity(true, TestDevice.NO_PROMO_SERVER);
        choose.galleryButton.performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        // setup runs the activity's lifecycle through resume, so onCreate has loaded the photo
        // before the test reads any fields.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
    }

    /** A 640 by 400 photo with a sharp edge down its middle: black on the left, white on the right. */
    private static Bitmap photo() {
        return halves(640, 400);
    }

    private static Bitmap halves(int width, int height) {
        // The bitmap is white everywhere, then black over x from 0 to width / 2, so for 640 the
        // edge falls between x 319 and 320.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(bitmap).drawRect(0, 0, width / 2, height, black);
        return bitmap;
    }

    private static Uri photoUri() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // PNG is lossless, so the test photo decodes back with exact black and white pixels.
        write(photo(), file.getPath());
        return Uri.fromFile(file);
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size into a new bitmap; tests call this after touches,
        // before they read the editor's bitmaps.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Presses and lifts a finger on a button that opens a dialog, and returns that dialog. */
    private static AlertDialog openDialog(View button) {
        // A down and an up are both sent because these buttons take touch listeners, not click
        // listeners.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog runs its button listener through the main looper, so the looper is idled
        // before the result is checked.
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers on the photo's middle column move apart from 80 to 160 pixels. */
    private static void spread(View view) {
        // Pointer index 1 is packed into the action's pointer-index bits, so the event reports
        // that the second finger went down or up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, 160, 60);
        touch(view, secondDown, 160, 60, 160, 140);
        // Both fingers move 40 pixels outward, widening the gap from 80 to 160.
        touch(view, MotionEvent.ACTION_MOVE, 160, 20, 160, 180);
        touch(view, secondUp, 160, 20, 160, 180);
        touch(view, MotionEvent.ACTION_UP, 160, 20);
    }

    /** Sends the view a touch event with a pointer at each x, y pair, the pointers' ids in order. */
    private static void touch(View view, int action, float... xy) {
        // Each pointer takes two values, so an odd value left over at the end is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The remaining arguments are zero meta and
        // button state, precision 1, and zero device id, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
