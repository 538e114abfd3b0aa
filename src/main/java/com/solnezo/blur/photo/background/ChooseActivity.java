/*
 * Start screen that lets the user pick a photo source, camera or gallery, and hands the chosen
 * image to MainActivity through UriHolder, with a "STRING_CAM" extra naming the source. onCreate
 * sets up the shared image loader, starts a background promo fetch, loads a banner and an
 * interstitial ad, wires five image buttons to listener objects, updates a stored launch counter,
 * and on API levels above Lollipop asks for camera and storage permission. For the camera path,
 * launchCamera must store cameraUri before the capture activity returns, and that field is carried
 * across recreation through the saved instance state. Back presses show a loaded interstitial
 * first, then the exit menu when exitCount exceeds 2, and otherwise close the screen.
 */
package com.solnezo.blur.photo.background;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ChooseActivity extends FragmentActivity {


	/**
	 * All five are looked up in onCreate, but only app share, sunglass and sketch get the pulsing
	 * animation.
	 */
	ImageView cameraButton, galleryButton, appShareButton, sunglassButton, sketchButton;
	String promoAppLink;
	private Dialog fallbackDialog;

	Dialog adDialog;
	Drawable adDrawable;
	//Count no. of times back pressed .
	int backPressCount = 0;
	/**
	 * Launch counter loaded from prefs in onCreate; it cycles 1, 2, 3 over fresh launches and
	 * drives the exit menu in onBackPressed.
	 */
	int exitCount = 0;
	String countBackKey = "COUNT_BACK";

	// For exit count .
	private SharedPreferences prefs;
	int screenWidth,screenHeight;
	/**
	 * cameraUri is the file the camera app writes into; it is saved and restored under "file_uri"
	 * so the capture result still finds it after recreation.
	 */
	private Uri pickedUri, cameraUri;

	/**
	 * Compared against requestCode in onActivityResult to recognise a gallery pick.
	 */
	int galleryRequestCode = 2;
	/**
	 * onCreate reads exitCount from the saved-state bundle under this key when the activity is
	 * recreated.
	 */
	String bundleKey = "myKEY";
	/**
	 * Fallback count used when the "CountExit" prefs hold no value yet.
	 */
	private final int defaultCount = 0;
	private  int maxExitCount  = 3;
	private final int initialFlag = 1;
	static String storageDir = Environment.getExternalStorageDirectory().toString();


	public static String promoJsonUrl = " http://apps.example/android_promo/json/getbigadv.php?takemyapp=0";
	public static ChooseActivity instance = null;
	/**
	 * Filled from the inters_adid string resource in onCreate before the interstitial is created.
	 */
	private static String interstitialAdId  = "";
	InterstitialAd interstitialAd;

	public static Boolean getPrefBoolean(Context context,String key)
	{
		// Reads the private "camera_pref" file and returns false when the key has never been
		// stored.
		SharedPreferences prefs = context.getSharedPreferences("camera_pref", MODE_PRIVATE);
		return prefs.getBoolean(key, false);

	}


	private File createImageFile(int type) {
		// The name embeds the current time in milliseconds, so each capture gets its own file in
		// the app-specific external files directory.
		return new File(getExternalFilesDir(null), "tmp_" + System.currentTimeMillis() + ".jpg");

	}




	/**
	 * Used both for the permission request and for the camera capture in launchCamera;
	 * onRequestPermissionsResult and onActivityResult each check it on their own.
	 */
	private static final int PERMISSION_REQUEST_CODE_CAMERA = 100;

	private void showPermissionDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseActivity.this);
		alertDialogBuilder.setTitle("Alert!!");
		// Not cancelable, so the user has to choose: Allow asks for permission again, and Don't
		// Allow closes this activity.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("App needs to access Permissions.");

		alertDialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				getPrefBoolean(ChooseActivity.this, "ALLOWED");
				requestCameraPermission();

			}
		});

		alertDialogBuilder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ChooseActivity.this.finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/*
	 * CHECKING PERMISSION
	 * */
	final void requestCameraPermission() {
		// Does nothing once CAMERA is granted. Otherwise it shows the explanation dialog first if
		// the "ALLOWED" flag is set, or else requests CAMERA and WRITE_EXTERNAL_STORAGE together;
		// both rationale branches issue the same request.
		if (ContextCompat.checkSelfPermission(ChooseActivity.this, android.Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			if (getPrefBoolean(ChooseActivity.this, "ALLOWED")) {

				showPermissionDialog();

			} else {
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
					if(ActivityCompat.shouldShowRequestPermissionRationale(ChooseActivity.this,Manifest.permission.CAMERA)){
						ActivityCompat.requestPermissions(ChooseActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE_CAMERA);
					}else{
						ActivityCompat.requestPermissions(ChooseActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE_CAMERA);
					}
				}
			}
		}

	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){

		switch(permsRequestCode){
			case PERMISSION_REQUEST_CODE_CAMERA:
				// Only the first result is checked, which is CAMERA because it is listed first. A
				// camera denial shows the dialog again, so the prompt repeats until the user
				// allows it or taps Don't Allow.
				if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_DENIED ){

					showPermissionDialog();
				}
				break;

		}

	}

	private boolean hasCameraFeature() {
		PackageManager pckManager = this.getApplicationContext().getPackageManager();
		// Checks the system feature flag for a camera.
		return pckManager.hasSystemFeature(	PackageManager.FEATURE_CAMERA);
	}

	final void launchCamera() {
				Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh file Uri is made for each launch and kept in cameraUri so
				// openPhotoEditor can pass the same file on once the capture succeeds.
				cameraUri = getOutputUri(1);
				// Save image to the created file path
				startCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(startCamera, PERMISSION_REQUEST_CODE_CAMERA);


        }



	/*
	 *
	 * Open the editor with the captured photo
	 * */
	private void openPhotoEditor() {

		// The camera image travels through UriHolder.setResultUri, while gallery picks use
		// setPhotoUri; the "getcamera" extra tells MainActivity which one to read.
		Intent intentEdit = new Intent(this, MainActivity.class);
		intentEdit.putExtra("STRING_CAM", "getcamera");
		try {
			UriHolder.setResultUri(cameraUri);

			startActivity(intentEdit);


		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}



	/*
	 *
	 * Loading Interstitial Ads for exit screen
	 * */
	final void loadInterstitialAd()
	{
		// Each call builds a new default request; the listener set on interstitialAd receives the
		// load outcome.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}



	/*
	 *
	 * Uri of image camera
	 * */
	public Uri getOutputUri(int type) {
		File file = createImageFile(type);
		return Uri.fromFile(file);
	}



	/*
	 *
	 * Exit or Back screen
	 * */

	protected void showExitMenu() {
		// setItems reports the tapped item's position to MenuItemListener, so the order of this
		// array fixes which position each entry has.
		final CharSequence[] items = {"Caller Name Announcer","More Apps","Rate me 5 stars", "Exit"};
		// The Holo Light wrapper styles this dialog no matter what theme the activity uses.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ChooseActivity.this, android.R.style.Theme_Holo_Light));

		builder.setTitle(R.string.app_title);
		builder.setItems(items, new MenuItemListener(ChooseActivity.this));
		AlertDialog alert = builder.create();
		alert.show();


	}




	/*
		 *
		 * Button animations for three buttons
		 * */

	public void startButtonAnimations() {
		// Each animator scales its button from the current scale (1.0 at start) to 1.2 over 1000
		// ms; REVERSE with INFINITE repeats gives a 1.0 to 1.2 to 1.0 pulse every 2 seconds.
		final String scaleX = "scaleX";
		final String scaleY = "scaleY";

		ObjectAnimator objectAnimatorAppShare  = ObjectAnimator.ofPropertyValuesHolder(appShareButton,
				PropertyValuesHolder.ofFloat(scaleX, 1.2F),
				PropertyValuesHolder.ofFloat(scaleY, 1.2F));
		objectAnimatorAppShare.setDuration(1000);

		ObjectAnimator objectAnimatorSunglass  = ObjectAnimator.ofPropertyValuesHolder(sunglassButton,
				PropertyValuesHolder.ofFloat(scaleX, 1.2F),
				PropertyValuesHolder.ofFloat(scaleY, 1.2F));

		objectAnimatorSunglass.setDuration(1000);

		ObjectAnimator objectAnimatorSketch  = ObjectAnimator.ofPropertyValuesHolder(sketchButton,
				PropertyValuesHolder.ofFloat(scaleX, 1.2F),
				PropertyValuesHolder.ofFloat(scaleY, 1.2F));

		objectAnimatorSketch.setDuration(1000);

		objectAnimatorAppShare.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimatorAppShare.setRepeatMode(ObjectAnimator.REVERSE);

		objectAnimatorSunglass.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimatorSunglass.setRepeatMode(ObjectAnimator.REVERSE);

		objectAnimatorSketch.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimatorSketch.setRepeatMode(ObjectAnimator.REVERSE);


		objectAnimatorAppShare.start();
		objectAnimatorSunglass.start();
		objectAnimatorSketch.start();


	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK gets past this check, so both the camera and the gallery branches
		// below run only for a successful result.
		if(resultCode==RESULT_OK) {
		// A camera result opens the editor using the cameraUri set in launchCamera; a gallery
		// result carries the picked image in data.
		if (requestCode ==PERMISSION_REQUEST_CODE_CAMERA ) {
			if(resultCode == RESULT_OK) {
				//use the photo to  edit
				openPhotoEditor();

			} else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "User cancelled photo capture", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "Sorry! Failed to capture photo", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == galleryRequestCode){
				// The null check means the editor is only started when the gallery actually
				// returned an image Uri.
				pickedUri = data.getData();
				if(pickedUri !=null) {

					UriHolder.setPhotoUri(pickedUri);

					Intent intentGallery = new Intent(ChooseActivity.this,MainActivity.class);
					intentGallery.putExtra("STRING_CAM", "getgallery");
					startActivity(intentGallery);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// A loaded interstitial always takes priority. Without one, the exit menu appears only
		// when exitCount is above 2, which is every third fresh launch (counter value 3); any
		// other press leaves the screen.
		backPressCount++;

		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		else if(exitCount >2){

			// Display the dialog
			showExitMenu();

		} else{
			super.onBackPressed();
			finish();
		}
		// Replaces the ChooseAdListener set in onCreate, so from the first back press on, ad
		// events go to BackInterstitialListener.
		interstitialAd.setAdListener(new BackInterstitialListener(ChooseActivity.this));

	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		// Set before any dialog can be created, so onCreateDialog returns adDialog rather than
		// fallbackDialog.
		useAdDialog = true;

		/*
		 * Configure the image loader.
		 * */


		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(500))
				.build();

		File cacheDir = StorageUtils.getCacheDirectory(ChooseActivity.this);
		// Weak-reference memory cache capped at 13% of available memory, an unlimited disk cache
		// in the library's cache directory, three loader threads, and disk entries limited to
		// 480x800 before saving.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.threadPriority(3)
				.threadPoolSize(3)
				.diskCacheSize(100 * 1024 * 1024) // 100 MiB
				.diskCacheExtraOptions(480, 800, null)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(ChooseActivity.this))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();


		// ImageLoader is a process-wide singleton, so this configuration applies to image loads
		// anywhere in the app.
		ImageLoader.getInstance().init(config);


		// The thread-pool executor lets the promo fetch run in parallel instead of queuing behind
		// other AsyncTasks on the serial default executor.
		new PromoFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, promoJsonUrl);
		// Static reference to the current activity, set on every creation and cleared in onDestroy.
		instance = this;
		interstitialAdId = getResources().getString(R.string.inters_adid);
		interstitialAd = new InterstitialAd(ChooseActivity.this);
		interstitialAd.setAdUnitId(interstitialAdId);

		// Receives the first interstitial's events until onBackPressed swaps in another listener.
		interstitialAd.setAdListener(new ChooseAdListener(ChooseActivity.this));
		loadInterstitialAd();


		// Private prefs file that keeps the launch counter under COUNT_BACK between sessions.
		prefs     = getSharedPreferences("CountExit", MODE_PRIVATE);

		/****************
		 * AD INTEGRATION
		 */

		AdView mAdView = (AdView)findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mAdView.loadAd(adRequest);


		// Get the widgets reference from XML layout
		cameraButton = (ImageView) findViewById(R.id.camera);
		galleryButton = (ImageView) findViewById(R.id.gallery);
		appShareButton = (ImageView) findViewById(R.id.appsharer);
		sunglassButton = (ImageView) findViewById(R.id.sunglass);
		sketchButton = (ImageView) findViewById(R.id.sketch);

		// Start  Animation
		startButtonAnimations();

		// getting screen width and height
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Display size in pixels, read once at creation.
		screenWidth = size.x;
		screenHeight = size.y;


		// Each listener gets this activity so it can act on the screen's state and start other
		// screens.
		appShareButton.setOnClickListener(new AppShareClickListener(ChooseActivity.this));

		sunglassButton.setOnClickListener(new SunglassClickListener(ChooseActivity.this));

		sketchButton.setOnClickListener(new SketchClickListener(ChooseActivity.this));

		galleryButton.setOnClickListener(new GalleryClickListener(ChooseActivity.this));


		// Capture button clicked
		cameraButton.setOnClickListener(new CameraClickListener(ChooseActivity.this));




		// A recreated activity takes the counter from the bundle and leaves prefs untouched, so a
		// rotation does not count as a new launch.
		if (savedInstanceState != null) {
			// Restore the exit count.
			if (savedInstanceState.containsKey(bundleKey)) {
				exitCount = savedInstanceState.getInt(bundleKey);
			}
		}
		// We are going the good old way of saving value in SharedPreferences.
		else {

			// Get the back count from previous session.
			exitCount = prefs.getInt(countBackKey, defaultCount);

			// Reset counter.
			if (exitCount > 2) {
				// Cycle trace: stored 0 becomes 1, 1 becomes 2, 2 becomes 3, and a stored 3 resets
				// to 0 and then becomes 1 again.
				exitCount = 0;
			}

			exitCount++;

			// Save into shared preference the incremented value.
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt(countBackKey, exitCount);

			// commit writes synchronously, so the new count is on disk before the screen goes on.
			editor.commit();
		}



		// Check if your device supports Camera
		if (!hasCameraFeature()) {
			// finish() does not end onCreate, so the permission request below still runs in this
			// call.
			Toast.makeText(getApplicationContext(),	"Sorry! Your device doesn't support camera",	Toast.LENGTH_LONG).show();
			// will close the app if the device does't have camera
			finish();
		}

		 // Runtime permissions start at API 23. API 22 also passes this check, but there CAMERA is
		 // normally already granted at install, so nothing is requested.
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			requestCameraPermission();
		}


	}


	@Override
	@TargetApi(11)
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater;
		View layout;

		switch (id) {
			case 0:
				// Id 0 inflates a full-screen promo dialog showing adDrawable, with separate close
				// and tap handlers.
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.adview_layout,
						(ViewGroup) findViewById(R.id.layout_root));


				ImageView close = (ImageView) layout.findViewById(R.id.close);

				close.setOnClickListener(new AdCloseListener(ChooseActivity.this));


				ImageView singleImgAd = (ImageView) layout.findViewById(R.id.singleImgAd);

				// Managed dialogs are created once per id and then reused, so adDrawable must be
				// set before dialog 0 is first shown.
				singleImgAd.setImageDrawable(adDrawable);


				singleImgAd.setOnClickListener(new AdImageClickListener(ChooseActivity.this));



				AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);


				builder.setView(layout);

				adDialog = builder.create();
				break;

			default:
				// Any other id leaves both dialogs null, so null is returned for it.
				adDialog = null;
				fallbackDialog = null;
		}

		if (this.useAdDialog) {
			return adDialog;
		} else {
			return fallbackDialog;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the capture target so a result that arrives after the activity was recreated
		// still refers to the right file.
		cameraUri = savedInstanceState.getParcelable("file_uri");
	}

	private boolean useAdDialog;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the activity may be destroyed while the camera app is in front.
		outState.putParcelable("file_uri", cameraUri);


	}




}
