/*
 * Records the seek bar position in MainActivity.intensityProgress; nothing is applied until the
 * dialog is confirmed.
 */
package com.solnezo.blur.photo.background;

import android.widget.SeekBar;

class IntensitySeekListener implements SeekBar.OnSeekBarChangeListener {
 final MainActivity activity;

 IntensitySeekListener(MainActivity activity) {
  this.activity = activity;
 }

 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  activity.intensityProgress = progress;
 }

 /**
  * Start and stop of tracking need no handling.
  */
 public void onStartTrackingTouch(SeekBar seekBar) {
 }

 public void onStopTrackingTouch(SeekBar seekBar) {
 }
}
