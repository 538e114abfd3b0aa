package com.solnezo.blur.photo.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo editor: shows the photo that ChooseActivity left in UriHolder, blurs it where it is
 * touched (BlurImageView), sets the blur's intensity and the brush's size, zooms and saves.
 */
public class MainActivity extends Activity {
	Paint paint;
	Bitmap baseBitmap, blurredBitmap;
	Canvas canvas;
	int bitmapHeight, bitmapWidth;
	/**
	 * The intensity bar starts at twice this, 20 of 50.
	 */
	int blurRadius = 10;
	float rotationAngle;
	/**
	 * Static, so the last brush size carries over to the next editor opened in the same process.
	 */
	static int brushSize = 40;
	boolean imageLoaded;
	/**
	 * Only "yes" and "no" are used, and they are compared with equals.
	 */
	String zoomState = "no";
	BlurImageView imageView;
	ImageView intensityButton, brushSizeButton;
	int intensityProgress;
	AlertDialog dialog;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.inters_adid));
		interstitialAd.setAdListener(new MainAdListener(this));
		// Loading starts with the editor so an ad may be ready by the back press.
		loadInterstitialAd();

		// ChooseActivity leaves the camera's file in the result Uri and the gallery's pick in the
		// photo Uri.
		Uri uri = "getcamera".equals(getIntent().getStringExtra("STRING_CAM"))
				? UriHolder.getResultUri() : UriHolder.getPhotoUri();
		Bitmap photo = null;
		// Any failure here, including an unreadable Uri, leaves photo null. Data that is not an
		// image also decodes to null.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			photo = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops before any view or dialog is built from a missing photo.
		if (photo == null) {
			Toast.makeText(getApplicationContext(), "Sorry! This photo could not be opened", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		imageView = new BlurImageView(this, this, photo);
		((ViewGroup) findViewById(R.id.container)).addView(imageView);

		// The listener is set before the progress, so intensityProgress starts at the current radius.
		SeekBar intensitySeek = new SeekBar(this);
		intensitySeek.setOnSeekBarChangeListener(new IntensitySeekListener(this));
		// After halving, 0 to 50 gives radii 0 to 25.
		intensitySeek.setMax(50);
		intensitySeek.setProgress(blurRadius * 2);
		AlertDialog intensityDialog = new AlertDialog.Builder(this)
				.setTitle("Blur intensity")
				.setView(intensitySeek)
				.setPositiveButton("OK", new IntensityConfirmListener(this))
				.setNegativeButton("Cancel", new MainCancelListener(this))
				.create();
		intensityButton = (ImageView) findViewById(R.id.intensity);
		intensityButton.setOnTouchListener(new BlurTouchListener(this, intensityDialog));

		View brushLayout = getLayoutInflater().inflate(R.layout.dialog_brush, null);
		SeekBar brushSeek = (SeekBar) brushLayout.findViewById(R.id.brush_seek);
		// brushSize already holds this value, so the listener can be set afterwards.
		brushSeek.setProgress(brushSize);
		brushSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				brushSize = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		brushLayout.findViewById(R.id.close).setOnClickListener(new MainDismissListener(this));
		dialog = new AlertDialog.Builder(this).setView(brushLayout).create();
		brushSizeButton = (ImageView) findViewById(R.id.brush);
		brushSizeButton.setOnTouchListener(new BrushTouchListener(this, dialog));

		findViewById(R.id.zoom).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				zoomState = zoomState.equals("no") ? "yes" : "no";
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveImage();
			}
		});
	}

	/** Writes baseBitmap, the photo with its strokes, as a JPEG into the app's own folder. */
	void saveImage() {
		File folder = new File(ChooseActivity.storageDir, getString(R.string.app_name));
		// The result is ignored; if the folder is missing, the write below fails and the error
		// toast shows.
		folder.mkdirs();
		// A millisecond timestamp keeps successive saves from overwriting each other.
		File file = new File(folder, "blur_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			baseBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			Toast.makeText(getApplicationContext(), "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Sorry! The photo could not be saved", Toast.LENGTH_LONG).show();
		}
	}

	/** The bitmap scaled to fit the screen, keeping its proportions; the copy is mutable. */
	Bitmap scaleToDisplay(Bitmap bitmap) {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The smaller ratio wins, so both sides fit. A 640 by 400 photo on a 320 by 470 screen
		// gives min(0.5, 1.18) = 0.5, so 320 by 200. Smaller photos are scaled up.
		float scale = Math.min((float) size.x / bitmap.getWidth(), (float) size.y / bitmap.getHeight());
		Bitmap scaled = Bitmap.createBitmap(Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, scaled.getWidth(), scaled.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	/**
	 * A blurred copy of the bitmap: a box blur over rows, then over columns. Below radius 1 it is a
	 * plain copy, since the intensity dialog can give 0.
	 */
	Bitmap fastBlur(Bitmap source, int radius) {
		// The copy comes first, so even radius 0 returns a new mutable bitmap, never the source.
		Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return blurred;
		}
		int width = blurred.getWidth(), height = blurred.getHeight();
		int[] pixels = new int[width * height];
		blurred.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rows first, then columns on the rows' output. lineStep jumps between lines and step
		// moves along one.
		blurLines(pixels, height, width, width, 1, radius);
		blurLines(pixels, width, height, 1, width, radius);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/** Each pixel of each line becomes the mean of the pixels within radius of it on that line. */
	private static void blurLines(int[] pixels, int lines, int length, int lineStep, int step, int radius) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			// One sum each for alpha, red, green and blue, from shifts 24, 16, 8 and 0.
			long[] sums = new long[4];
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			// Primes the window with pixels 0 to radius - 1. The loop adds pixel i + radius before
			// averaging, so pixel 0 sees 0 to radius.
			for (int i = 0; i < Math.min(radius, length); i++) {
				addChannels(sums, line[i], 1);
			}
			for (int i = 0; i < length; i++) {
				if (i + radius < length) {
					addChannels(sums, line[i + radius], 1);
				}
				// Drops the pixel that has just left the window on the left.
				if (i - radius - 1 >= 0) {
					addChannels(sums, line[i - radius - 1], -1);
				}
				// Near the ends the window is cut short and the divisor shrinks with it. With
				// length 40 and radius 4, i = 0 averages 5 pixels and i = 20 averages 9.
				int count = Math.min(i + radius, length - 1) - Math.max(i - radius, 0) + 1;
				int color = 0;
				for (int c = 0; c < 4; c++) {
					// Integer division truncates: 5 white pixels of 9 give 1275 / 9 = 141.
					color |= (int) (sums[c] / count) << (24 - 8 * c);
				}
				// line keeps the unblurred values, so writing into pixels does not feed later
				// windows on this line.
				pixels[l * lineStep + i * step] = color;
			}
		}
	}

	private static void addChannels(long[] sums, int color, int sign) {
		for (int c = 0; c < 4; c++) {
			// The unsigned shift keeps alpha from sign-extending. sign is 1 to add and -1 to
			// remove.
			sums[c] += sign * ((color >>> (24 - 8 * c)) & 0xff);
		}
	}

	/** Following strokes blur with this radius. */
	void setBlurRadius(int radius) {
		// Blurs the current baseBitmap, earlier strokes included.
		blurredBitmap = fastBlur(baseBitmap, radius);
		imageView.invalidate();
	}

	final void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		// A loaded interstitial is shown first, as on the start screen.
		if (interstitialAd.isLoaded()) {
			// The ad takes this back press; the activity stays open behind it.
			interstitialAd.show();
		} else {
			super.onBackPressed();
		}
	}
}
