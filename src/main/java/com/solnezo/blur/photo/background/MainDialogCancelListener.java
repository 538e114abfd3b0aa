/*
 * Dialog button handler that cancels the dialog whose button was clicked.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {
 final MainActivity activity;

 MainDialogCancelListener(MainActivity activity) {
  this.activity = activity;
 }

 public void onClick(DialogInterface dialog, int id) {
  dialog.cancel();
 }
}
