package com.solnezo.blur.photo.background;

import com.google.android.gms.ads.AdListener;

/**
 * On onAdClosed() it loads a new interstitial first and then opens the exit menu.
 */
class BackInterstitialListener extends AdListener {
 final ChooseActivity activity;

 BackInterstitialListener(ChooseActivity activity) {
  this.activity = activity;
 }

 @Override
 public void onAdClosed() {
  activity.loadInterstitialAd();
  activity.showExitMenu();
  super.onAdClosed();
 }
}
