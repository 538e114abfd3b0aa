/*
 * Pressed-state handler for the intensity button: on down it shows the selected image, and on up
 * it opens the blur dialog and restores the normal image.
 */
package com.solnezo.blur.photo.background;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

class BlurTouchListener implements View.OnTouchListener {
 final MainActivity activity;
 final AlertDialog dialog;

 BlurTouchListener(MainActivity activity, AlertDialog dialog) {
  this.activity = activity;
  this.dialog = dialog;
 }

 public boolean onTouch(View view, MotionEvent motionEvent) {
  switch (motionEvent.getAction()) {
   case MotionEvent.ACTION_DOWN:
    activity.intensityButton.setImageResource(R.drawable.selecter_blur);
    break;
   case MotionEvent.ACTION_UP:
    dialog.show();
    activity.intensityButton.setImageResource(R.drawable.blur);
    break;
  }
  // Returning false lets the view's own touch handling also run.
  return false;
 }
}
