/*
 * Dialog button handler that finishes ChooseActivity outright, ending that screen.
 */
package com.solnezo.blur.photo.background;

import android.content.DialogInterface;

class DenyClickListener implements DialogInterface.OnClickListener {
 final ChooseActivity activity;

 DenyClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(DialogInterface dialog, int id) {
  activity.finish();
 }
}
