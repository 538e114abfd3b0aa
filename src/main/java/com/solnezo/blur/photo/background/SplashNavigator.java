/*
 * Leaves the splash screen: starts ChooseActivity, then finishes the splash so Back does not
 * return to it.
 */
package com.solnezo.blur.photo.background;

import android.content.Intent;

class SplashNavigator implements Runnable {
 final Splash splash;

 SplashNavigator(Splash splash) {
  this.splash = splash;
 }

 public void run() {
  Intent intent = new Intent(splash, ChooseActivity.class);
  splash.startActivity(intent);
  splash.finish();
 }
}
