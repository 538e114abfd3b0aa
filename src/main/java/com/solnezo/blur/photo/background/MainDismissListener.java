/*
 * Closes MainActivity's dialog when the clicked view is tapped.
 */
package com.solnezo.blur.photo.background;

import android.view.View;

class MainDismissListener implements View.OnClickListener {
 final MainActivity activity;

 MainDismissListener(MainActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  activity.dialog.dismiss();
 }
}
