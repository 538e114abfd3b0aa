package com.solnezo.blur.photo.background;

import com.google.android.gms.ads.a_2;

/**
 * On c() it loads a new interstitial first and then opens the exit menu.
 */
class BackInterstitialListener extends a_2 {
 final ChooseActivity activity;

 BackInterstitialListener(ChooseActivity activity) {
  this.activity = activity;
 }

 @Override
 public void c() {
  activity.loadInterstitialAd();
  activity.showExitMenu();
  super.c();
 }
}
