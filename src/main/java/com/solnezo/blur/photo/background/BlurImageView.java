/*
 * Paints blur onto a photo with a circular brush. A blurred layer is drawn under a mask that holds
 * the sharp image with a transparent hole at the touch point. Each frame the result is baked back
 * into MainActivity's baseBitmap, so strokes add up over time. The view shares its bitmaps, paint,
 * canvas, blur radius and flags with MainActivity, and the constructor fills these in before the
 * first draw. Touches either move the brush (zoomState "no") or drive drag, pinch-scale and
 * rotation of the activity's image view through the gesture detector (zoomState "yes").
 */
package com.solnezo.blur.photo.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.thuytrinh.android.collageviews.ScaleGestureDetector;

public class BlurImageView extends ImageView 
{
	final MainActivity activity;
	Context context;
	Bitmap sourceBitmap;
	int screenWidth;
	int screenHeight;
	/**
	 * Brush center in view pixels, set by brush-mode touches and reset to 0,0 when a new image is
	 * loaded.
	 */
	int circleX = 0;
	int circleY = 0;
	int spareCounter = 0;
	/**
	 * ARGB_8888 so it can hold the transparent hole; it is redrawn every frame through maskCanvas.
	 */
	Bitmap maskBitmap;
	Canvas maskCanvas;
	
	@SuppressLint("NewApi")
	public BlurImageView(final MainActivity activity, Context context, Bitmap sourceBitmap)
	{
		super(context);
		this.activity = activity;
		this.context = context;
		this.setFocusable(true);
		
		// Two-finger events go to TransformGestureListener, which calls back into applyTransform.
		gestureDetector = new ScaleGestureDetector(new TransformGestureListener(this));
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		
		this.sourceBitmap = sourceBitmap;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		// The paint's color is transparent and it uses SRC_OUT, so the source alpha is zero and
		// every pixel under a shape drawn with it becomes fully transparent. drawCircle with this
		// paint therefore cuts a hole in the mask.
		activity.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activity.paint.setColor(Color.TRANSPARENT);
		activity.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		activity.paint.setAntiAlias(true);
		
		// Mutable copy, so later canvases can draw into it while sourceBitmap stays untouched for
		// reloads.
		activity.baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		activity.baseBitmap = activity.scaleToDisplay(activity.baseBitmap);
		// These sizes become the view's measured size in onMeasure.
		activity.bitmapHeight = activity.baseBitmap.getHeight();
    	activity.bitmapWidth = activity.baseBitmap.getWidth();
		
		Display actualDisplay = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		
		actualDisplay.getSize(point);
		screenWidth = point.x;
		screenHeight = point.y;
		
		activity.blurredBitmap = activity.fastBlur(activity.baseBitmap, activity.blurRadius);
		// Created after baseBitmap is scaled, so mask and image share dimensions and line up at
		// 0,0.
		maskBitmap = Bitmap.createBitmap(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(maskBitmap);
	}
	
	
	/////////////////////////////////////////////GESTURE TRANSFORM PART/////////////////////////////////////////////
    
	public boolean rotateEnabled = true, moveEnabled = true, scaleEnabled = true;
	/**
	 * Copied into each TransformInfo, so the view's scale is clamped into 0.5 to 10.
	 */
	public float minScale = 0.5f, maxScale = 10.0f;

    private float touchX, touchY;

    /**
     * Only one 360 shift is applied, so results land in -180..180 only for inputs within 540 of
     * zero; for example, 190 becomes -170.
     */
    private float normalizeAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }

        return degrees;
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation. With scale 2, a
     * finger delta of (10, 0) adds 20 to translationX.
     */
    private void translateView(View view, float dX, float dY) {
        float[] deltaVector = {dX, dY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    /**
     * Pivot is set first so the scale and rotation below happen about the gesture focus. For
     * example, a current scale of 4 times a delta of 3 gives 12, which is clamped to maxScale 10.
     */
    final void applyTransform(View view, TransformInfo t) {
        pivotView(view, t.pivotX, t.pivotY);

        translateView(view, t.deltaX, t.deltaY);

        float scale = view.getScaleX() * t.deltaScale;
        scale = Math.max(t.minimumScale, Math.min(t.maximumScale, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);

        float rotation = normalizeAngle(view.getRotation() + t.deltaAngle);
        view.setRotation(rotation);
    }

    /**
     * Utilizing Android view pivot is very useful in such situations where
     * we need to perform scaling or rotation from the focus point instead
     * of its center.
     */
    private void pivotView(View view, float newPivotX, float newPivotY) {
        // Records where the local origin lands before and after the pivot change, then offsets
        // translation by the difference so the view does not visibly jump.
        if (view.getPivotX() != newPivotX || view.getPivotY() != newPivotY) {
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(newPivotX);
            view.setPivotY(newPivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float dX = currPoint[0] - prevPoint[0];
            float dY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - dX);
            view.setTranslationY(view.getTranslationY() - dY);
        }
    }

	/**
	 * Pointer whose movement drives single-finger drags; reset on up or cancel.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private ScaleGestureDetector gestureDetector;

	//////////////////////////////////////////////////////////////////////////////////////////////////////

	int viewWidth;
	int viewHeight;
	/**
	 * Zoom factor applied in onDraw together with offsetX and offsetY.
	 */
	private float scale = 1.0f;
	public Matrix matrix = new Matrix();
	
	private float offsetX=0,offsetY=0;
	
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		canvas.save();
		
		canvas.scale(scale, scale);
		
		// Offsets are kept within (1 - scale) * size and 0. For example, with scale 2 and
		// viewWidth 500, an offsetX of -600 becomes -500; with scale 1 both are forced to 0.
		if( offsetX * -1 < 0 ) 
    	{
    		offsetX = 0;
    	}
    	else if( offsetX * -1 > ( scale-1 ) * viewWidth )
    	{
    		offsetX = ( 1-scale )*viewWidth;
    	}
    	
    	if( offsetY * -1 < 0 ) 
    	{
    		offsetY = 0;
    	}
    	else if( offsetY * -1 > ( scale-1 ) * viewHeight )
    	{
    		offsetY = ( 1-scale )*viewHeight;
    	}
    	
    	// Divided by scale because the canvas is already scaled.
    	canvas.translate( offsetX/scale, offsetY/scale );

		// Only positive angles are applied, rotating about the view center (half width, half
		// height).
		if (activity.rotationAngle > 0f)
		{
			canvas.rotate(activity.rotationAngle, viewWidth >> 1, viewHeight >> 1);
		}
		
		 // this is where the magic happens
		 canvas.drawBitmap(activity.blurredBitmap, 0,0, null);
		
		 // The mask starts as the current sharp image each frame, and then the brush circle is
		 // cleared out of it. Drawn over the blurred layer, the blur shows through only inside the
		 // circle.
		 maskCanvas.drawBitmap(activity.baseBitmap, 0, 0, null);
		 maskCanvas.drawCircle(circleX, circleY, MainActivity.brushSize, activity.paint);
		 canvas.drawBitmap(maskBitmap, 0, 0, null);
		 
		 // Baking into baseBitmap makes the cleared circle permanently blurred, so the next
		 // frame's mask already carries earlier strokes.
		 activity.canvas = new Canvas(activity.baseBitmap);
		 activity.canvas.drawBitmap(activity.blurredBitmap, 0, 0, null);
		 activity.canvas.drawBitmap(maskBitmap, 0, 0, null);
		 
		 // When a new image is flagged, everything is rebuilt from sourceBitmap at the current
		 // blurRadius, which discards earlier strokes. The flag is then cleared so this runs once.
		 if (activity.imageLoaded)
		 {
			 circleX = 0;
			 circleY = 0;
			 
			 activity.baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			 activity.baseBitmap = activity.scaleToDisplay(activity.baseBitmap);
			 activity.blurredBitmap = activity.fastBlur(activity.baseBitmap, activity.blurRadius);
			 maskBitmap = Bitmap.createBitmap(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			 maskCanvas = new Canvas(maskBitmap);
			 
			 canvas.drawBitmap(activity.blurredBitmap, 0, 0, null);
			 maskCanvas.drawBitmap(activity.baseBitmap, 0, 0, null);
			 maskCanvas.drawCircle(circleX, circleY, MainActivity.brushSize, activity.paint);
			 canvas.drawBitmap(maskBitmap, 0, 0, null);
			 
			 activity.canvas = new Canvas(activity.baseBitmap);
			 activity.canvas.drawBitmap(activity.blurredBitmap, 0, 0, null);
			 activity.canvas.drawBitmap(maskBitmap, 0, 0, null);
			 
			 activity.imageLoaded = false;
		 }
		 
		 // Requesting a redraw from inside onDraw makes the view redraw continuously, re-baking on
		 // every pass.
		 invalidate(); 
		 canvas.restore();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
        // The size comes from the scaled bitmap, and the layout's measure specs are not consulted.
        viewWidth  = activity.bitmapWidth;
        viewHeight = activity.bitmapHeight;
        setMeasuredDimension(viewWidth, viewHeight);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		
		// Brush mode compares getAction() without masking, so multi-touch actions fall through to
		// default. A zoomState other than "yes" or "no" does nothing.
		if (activity.zoomState.equalsIgnoreCase("no"))
		{
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
			    // Down and move both just reposition the brush and request a redraw; the painting
			    // happens in onDraw.
			    circleX = (int) event.getX() ;
			    circleY = (int) event.getY() ;
			    invalidate();
			    break;
			    
				case MotionEvent.ACTION_MOVE:
				circleX = (int) event.getX();
				circleY = (int) event.getY();
				invalidate();
				break;
			
				case MotionEvent.ACTION_UP:
				break;
			
				case MotionEvent.ACTION_CANCEL:
				break;
			
				case MotionEvent.ACTION_OUTSIDE:
				break;
			
				default:
				break;
			}
		}
		else if (activity.zoomState.equalsIgnoreCase("yes"))
		{
			// Gestures are applied to the activity's imageView, not to this view.
			ImageView view = activity.imageView;
			gestureDetector.onTouchEvent(view, event);
			
			if(moveEnabled) {
	            final int action = event.getAction();
	            switch (action & MotionEvent.ACTION_MASK) {
	                case MotionEvent.ACTION_DOWN: {
	                    touchX = event.getX();
	                    touchY = event.getY();

	                    // Save the ID of this pointer.
	                    activePointerId = event.getPointerId(0);
	                    break;
	                }

	                case MotionEvent.ACTION_MOVE: {
	                    // Find the index of the active pointer and fetch its position.
	                    final int pointerIndex = event.findPointerIndex(activePointerId);
	                    if (pointerIndex == -1) {
	                        // The tracked pointer is no longer on the screen.
	                        break;
	                    }

	                    final float x = event.getX(pointerIndex);
	                    final float y = event.getY(pointerIndex);

	                    // A single-finger drag moves the view only while no pinch is in progress,
	                    // so drag and scale don't fight.
	                    if (!gestureDetector.isInProgress()) {
	                        translateView(view, x - touchX, y - touchY);
	                    }
	                    break;
	                }

	                case MotionEvent.ACTION_UP:
	                    activePointerId = MotionEvent.INVALID_POINTER_ID;
	                    break;

	                case MotionEvent.ACTION_POINTER_DOWN: {
	                    break;
	                }

	                case MotionEvent.ACTION_POINTER_UP: {
	                    // Extract the index of the pointer that left the touch screen.
	                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                    final int pointerId = event.getPointerId(pointerIndex);

	                    // Check if it is the pointer that we are tracking.
	                    if (pointerId == activePointerId) {
	                        // Pick a new pointer to track.
	                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                        touchX = event.getX(newPointerIndex);
	                        touchY = event.getY(newPointerIndex);
	                        activePointerId = event.getPointerId(newPointerIndex);
	                    }
	                    break;
	                }

	                case MotionEvent.ACTION_CANCEL: {
	                    activePointerId = MotionEvent.INVALID_POINTER_ID;
	                    break;
	                }
	            }
	        }
		}
		
		// Always claiming the event keeps the rest of the touch stream coming to this view.
		return true;
	}

}
