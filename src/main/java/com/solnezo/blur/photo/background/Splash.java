package com.solnezo.blur.photo.background;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen: shows the app's name, then SplashNavigator opens ChooseActivity.
 */
public class Splash extends Activity {
 static final int DELAY_MILLIS = 2000;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.splash);
  // Created on the main thread, the Handler runs SplashNavigator there once DELAY_MILLIS has
  // passed.
  new Handler().postDelayed(new SplashNavigator(this), DELAY_MILLIS);
 }
}
