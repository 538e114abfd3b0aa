/*
 * Robolectric tests of the start screen, each started through TestDevice with or without a camera
 * and with a promo URL or none. They press its buttons, feed results back through the activity's
 * shadow, and read the intents it started off that shadow, checking dialogs through
 * ShadowAlertDialog. Two tests run a local HTTP server on a free port to serve either the promo
 * JSON and image or a reply that is not JSON, then poll until the background fetch lands. Shared
 * state, such as UriHolder and the CountExit preferences, is read or cleared by the tests
 * themselves.
 */
package com.solnezo.blur.photo.background;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmap encoding and decoding, which the promo test needs to read
 * back the served PNG's width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseActivityTest {

    /**
     * The common setup: a device with a camera and no promo server.
     */
    private static ChooseActivity start() {
        return TestDevice.startChooseActivity(true, TestDevice.NO_PROMO_SERVER);
    }

    @Test
    public void cameraCaptureOpensTheEditorWithTheNewFile() {
        TestDevice.MediaScanner.install();
        ChooseActivity activity = start();
        activity.cameraButton.performClick();
        // The capture intent must carry a file Uri as EXTRA_OUTPUT; the same Uri is later expected
        // back in UriHolder's result slot.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());

        // A camera result carries no data Intent, yet the editor is expected to open with
        // "getcamera", which MainActivity reads to choose the result Uri over the photo Uri.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("getcamera", editor.getStringExtra("STRING_CAM"));
        assertEquals(output, UriHolder.getResultUri());
    }

    @Test
    public void galleryPickOpensTheEditorAndAPickWithoutDataOpensNothing() {
        ChooseActivity activity = start();
        // Clears intents started during startup, such as the permission request, so the next one
        // read is the picker's.
        shadowOf(activity).clearNextStartedActivities();
        activity.galleryButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // An OK result whose Intent has no data must start nothing.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("getgallery", editor.getStringExtra("STRING_CAM"));
        assertEquals(picked, UriHolder.getPhotoUri());
    }

    @Test
    public void promoFromTheServerShowsItsImageAndATapOpensTheStore() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the server take any free port, so the base URL is built from the port it
        // actually bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Slashes escaped as a PHP server sends them.
        String json = "{\"application\":[{\"url\":\"com.example.promoted\",\"image\":\""
                + (base + "/promo.png").replace("/", "\\/") + "\"}]}";
        server.createContext("/promo", exchange -> reply(exchange, json.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/promo.png", exchange -> reply(exchange, png(60, 40)));
        server.start();
        try {
            ChooseActivity activity = TestDevice.startChooseActivity(true, base + "/promo");
            // waitFor polls, because the fetch runs off the test thread; both the link and a
            // showing dialog are needed before the checks.
            TestDevice.waitFor(() -> "com.example.promoted".equals(activity.promoAppLink)
                    && activity.adDialog != null && activity.adDialog.isShowing());
            // A width of 60 shows the drawable came from the served 60 by 40 PNG.
            assertEquals(60, ((BitmapDrawable) activity.adDrawable).getBitmap().getWidth());

            activity.adDialog.findViewById(R.id.singleImgAd).performClick();
            assertEquals("market://details?id=com.example.promoted",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            // The tap must open the promoted app's store page and also close the dialog.
            assertFalse(activity.adDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedFetchShowsTheBundledPromoAfter800msAndCloseDismissesIt() throws Exception {
        // The server answers with something that is not JSON, once the activity is up: starting
        // it moves the clock on while its buttons pulse.
        CountDownLatch started = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo", exchange -> {
            try {
                started.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            reply(exchange, "<html>not found</html>".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        try {
            ChooseActivity activity = TestDevice.startChooseActivity(true,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/promo");
            // Releases the server's reply only after startup, so the fetch cannot finish while
            // startup is still moving the clock.
            started.countDown();
            TestDevice.waitFor(() -> activity.promoAppLink != null);
            // On a reply that is not JSON the bundled promo's link is expected instead.
            assertEquals("com.solnezo.gps.route.finder", activity.promoAppLink);
            // Counted from this point on the looper's clock, the dialog must not exist after 799
            // ms and must be showing one ms later, which pins the delay at 800 ms.
            ShadowLooper.idleMainLooper(799, TimeUnit.MILLISECONDS);
            assertNull(activity.adDialog);

            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertTrue(activity.adDialog.isShowing());
            activity.adDialog.findViewById(R.id.close).performClick();
            assertFalse(activity.adDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backClosesOnTwoStartsOfThreeAndShowsTheExitMenuOnTheThird() {
        // Clears the stored start count so the sequence begins at one; each pass of the loop is a
        // fresh start of the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("CountExit", 0).edit().clear().commit();
        for (int count = 1; count <= 4; count++) {
            ChooseActivity activity = start();
            activity.onBackPressed();
            // Starts 1, 2 and 4 finish on back, while start 3 stays open and shows the exit menu,
            // whose fourth item must be "Exit".
            assertEquals(count != 3, activity.isFinishing());
            if (count == 3) {
                assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[3]);
            }
        }
    }

    @Test
    public void exitMenuItemsOpenTheStoreOrExit() {
        ChooseActivity activity = start();
        // The expected links for items 0 to 2 in menu order; the menu is reopened before each
        // click so every item is clicked on a fresh dialog.
        String[] links = {"market://search?q=Caller+Name+Announcer", "market://search?q=More+Apps",
                "market://details?id=" + activity.getPackageName()};
        for (int item = 0; item < links.length; item++) {
            activity.showExitMenu();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(links[item], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        activity.showExitMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndPromoButtonsStartTheirIntents() {
        ChooseActivity activity = start();
        activity.appShareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share must be wrapped in a chooser, and the real ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the text is checked, so the store URL in front of the package name is
        // left free.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + activity.getPackageName()));

        activity.sunglassButton.performClick();
        assertEquals("market://search?q=Sunglass", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.sketchButton.performClick();
        assertEquals("market://search?q=Sketch", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedPermissionIsExplainedAllowAsksAgainAndDontAllowCloses() {
        ChooseActivity activity = start();
        // Startup asks for both permissions in this order; deny answers them in the same order.
        assertArrayEquals(new String[] {CAMERA, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // After a denial an explanation dialog must appear. Its positive button must ask again,
        // and the second call to deny relies on this, because it reads a fresh permission request.
        deny(activity);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        deny(activity);
        // The negative button must finish the activity.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraTheActivityToastsAndCloses() {
        // Without a camera, startup must show this toast and finish at once.
        ChooseActivity activity = TestDevice.startChooseActivity(false, TestDevice.NO_PROMO_SERVER);
        assertEquals("Sorry! Your device doesn't support camera", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Presses a button of the dialog shown last; the dialog runs its listener from the main looper. */
    private static void pressDialogButton(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user denies the permission request that the activity has just made. */
    private static void deny(ChooseActivity activity) {
        // Resetting first makes getLatestAlertDialog return the dialog that this denial brings up,
        // not one left from before.
        ShadowAlertDialog.reset();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Robolectric delivers a permission request as a started activity with this action, and
        // answering it through receiveResult reaches the activity's permission callback.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Camera is denied and storage granted, and that mix is expected to bring up the
        // explanation dialog.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {CAMERA, WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}));
    }

    /**
     * An all-transparent PNG of the given size to serve as the promo image; only its size is
     * checked.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The header states the exact body length up front, and closing the body stream ends the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
