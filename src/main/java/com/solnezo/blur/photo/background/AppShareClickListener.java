/*
 * Builds a plain-text share whose text is this app's store page, made from the running package
 * name, and hands it to the system chooser so the user picks the app that sends it.
 */
package com.solnezo.blur.photo.background;

import android.content.Intent;
import android.view.View;

/**
 * Shares a store link to this app through the system chooser.
 */
class AppShareClickListener implements View.OnClickListener {
 final ChooseActivity activity;

 AppShareClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  Intent share = new Intent(Intent.ACTION_SEND);
  share.setType("text/plain");
  share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
  activity.startActivity(Intent.createChooser(share, "Share via"));
 }
}
