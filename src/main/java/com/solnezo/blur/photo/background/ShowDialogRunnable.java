/*
 * Delayed fallback step that shows dialog 0 unless ChooseActivity is finishing.
 */
package com.solnezo.blur.photo.background;

class ShowDialogRunnable implements Runnable {
 final PromoFetchTask task;

 ShowDialogRunnable(PromoFetchTask task) {
  this.task = task;
 }

 public void run() {
  if (!task.activity.isFinishing()) {
   task.activity.showDialog(0);
  }
 }
}
