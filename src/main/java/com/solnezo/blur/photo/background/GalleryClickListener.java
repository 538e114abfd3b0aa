/*
 * Starts the system image picker over external images with the activity's gallery request code, so
 * the pick comes back to that activity's result handler under that same code.
 */
package com.solnezo.blur.photo.background;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the image picker; ChooseActivity.onActivityResult receives the pick.
 */
class GalleryClickListener implements View.OnClickListener {
 final ChooseActivity activity;

 GalleryClickListener(ChooseActivity activity) {
  this.activity = activity;
 }

 public void onClick(View view) {
  Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
  activity.startActivityForResult(intent, activity.galleryRequestCode);
 }
}
