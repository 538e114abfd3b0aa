/*
 * Pressed-state handler for the brush-size button: on down it shows the selected image, and on up
 * it opens the brush dialog and restores the normal image.
 */
package com.solnezo.blur.photo.background;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

class BrushTouchListener implements View.OnTouchListener {
 final MainActivity activity;
 final AlertDialog dialog;

 BrushTouchListener(MainActivity activity, AlertDialog dialog) {
  this.activity = activity;
  this.dialog = dialog;
 }

 public boolean onTouch(View view, MotionEvent motionEvent) {
  switch (motionEvent.getAction()) {
   case MotionEvent.ACTION_DOWN:
    activity.brushSizeButton.setImageResource(R.drawable.brush_selecter);
    break;
   case MotionEvent.ACTION_UP:
    dialog.show();
    activity.brushSizeButton.setImageResource(R.drawable.brush);
    break;
  }
  // Returning false lets the view's own touch handling also run.
  return false;
 }
}
