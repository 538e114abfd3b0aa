package com.solnezo.blur.photo.background;

/**
 * One step of a move, scale and rotate gesture, handed by TransformGestureListener to
 * BlurImageView.applyTransform.
 */
class TransformInfo {
 final BlurImageView owner;
 /**
  * minimumScale and maximumScale bound the scale that results from each step.
  */
 float deltaX, deltaY, deltaScale, deltaAngle, pivotX, pivotY, minimumScale, maximumScale;

 TransformInfo(BlurImageView owner) {
  this.owner = owner;
 }
}
