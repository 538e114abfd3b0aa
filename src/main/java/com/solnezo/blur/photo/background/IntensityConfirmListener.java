/*
 * Applies the chosen intensity: the blur radius is half the seek progress.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;

class IntensityConfirmListener implements DialogInterface.OnClickListener {
 final MainActivity activity;

 IntensityConfirmListener(MainActivity activity) {
  this.activity = activity;
 }

 public void onClick(DialogInterface dialog, int which) {
  // For example, a progress of 24 gives radius 12.
  activity.blurRadius = activity.intensityProgress / 2;
  activity.setBlurRadius(activity.blurRadius);
 }
}
