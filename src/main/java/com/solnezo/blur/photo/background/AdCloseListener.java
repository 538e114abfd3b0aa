/*
 * Closes ChooseActivity's ad dialog when the clicked view is tapped.
 */
package com.solnezo.blur.photo.background;

import android.view.View;

class AdCloseListener implements View.OnClickListener {
 final ChooseActivity activity;

 AdCloseListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  activity.adDialog.dismiss();
 }
}
