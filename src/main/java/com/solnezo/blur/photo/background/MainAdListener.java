package com.solnezo.blur.photo.background;

import com.google.android.gms.ads.a_2;

class MainAdListener extends a_2 {
 final MainActivity activity;

 MainAdListener(MainActivity activity) {
  this.activity = activity;
 }

 @Override
 public void c() {
  activity.loadInterstitialAd();
 }
}
