/*
 * Click handler that starts ChooseActivity's camera flow.
 */
package com.solnezo.blur.photo.background;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
 final ChooseActivity activity;

 CameraClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  activity.launchCamera();
 }
}
