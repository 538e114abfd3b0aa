/*
 * Dialog button handler that cancels the dialog whose button was clicked.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {
 final MainActivity activity;

 MainCancelListener(MainActivity activity) {
  this.activity = activity;
 }

 public void onClick(DialogInterface dialog, int which) {
  dialog.cancel();
 }
}
