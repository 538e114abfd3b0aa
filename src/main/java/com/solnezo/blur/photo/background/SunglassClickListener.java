package com.solnezo.blur.photo.background;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The pulsing sunglass promo button: searches the store for sunglass apps.
 */
class SunglassClickListener implements View.OnClickListener {
 final ChooseActivity activity;

 SunglassClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  // Like the sketch button, this opens search results, not a single app's page.
  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sunglass")));
 }
}
