/*
 * Turns a loaded promo image into ChooseActivity's adDrawable and shows dialog 0.
 */
package com.solnezo.blur.photo.background;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageLoadListener extends SimpleImageLoadingListener {
 final PromoFetchTask task;

 ImageLoadListener(PromoFetchTask task) {
  this.task = task;
 }

 @Override
 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
  // Other loading callbacks keep the no-op behavior of SimpleImageLoadingListener, so only a
  // completed load shows the dialog.
  super.onLoadingComplete(imageUri, view, loadedImage);
  try {
   task.activity.adDrawable = new BitmapDrawable(task.activity.getResources(), loadedImage);
   task.activity.showDialog(0);
  } catch (Exception error) {
   error.printStackTrace();
  }
 }
}
