package com.solnezo.blur.photo.background;

import com.google.android.gms.ads.AdListener;

/**
 * The start screen's interstitial listener until the first back press: a closed ad is followed by
 * loading the next one.
 */
class ChooseAdListener extends AdListener {
 final ChooseActivity activity;

 ChooseAdListener(ChooseActivity activity) {
  this.activity = activity;
 }

 @Override
 public void onAdClosed() {
  // A shown interstitial is used up, so each close loads a fresh one for later.
  activity.loadInterstitialAd();
 }
}
