/*
 * Reloads MainActivity's interstitial ad whenever one is closed.
 */
package com.solnezo.blur.photo.background;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
 final MainActivity activity;

 MainAdListener(MainActivity activity) {
  this.activity = activity;
 }

 @Override
 public void onAdClosed() {
  activity.loadInterstitialAd();
 }
}
