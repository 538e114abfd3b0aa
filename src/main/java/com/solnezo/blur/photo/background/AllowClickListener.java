/*
 * Dialog button handler that asks ChooseActivity to request camera permission.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;

class AllowClickListener implements DialogInterface.OnClickListener {
 final ChooseActivity activity;

 AllowClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(DialogInterface dialog, int id) {
  activity.requestCameraPermission();
 }
}
