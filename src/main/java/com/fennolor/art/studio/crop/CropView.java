/*
 * Shows a bitmap scaled to fit the available area, darkens everything outside a crop rectangle,
 * and reports that rectangle in source-image pixels. The constructor sizes the handles from the
 * smaller available dimension, computes the fit scale and drawing matrix, and starts the crop at
 * the full image. Touch events pick a corner handle, then a mid-edge handle in free mode,
 * otherwise a move of the whole rectangle; dragHandle and moveCrop both finish with
 * updateHandleRects so mid points and bar rects follow the corners. setMode fixes an aspect ratio
 * and re-centres the crop through adjustAspect, and the get*Pos methods undo the padding and
 * scale.
 */
package com.fennolor.art.studio.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cas2.wild.animal.photo.editor.R;

public class CropView extends View {
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
	
	float scale = 1f; /**<=1 means image is scaled down to fit the screen*/
	/**
	 * Finger position from the previous event while moving the whole crop; set on ACTION_DOWN and
	 * advanced on each ACTION_MOVE, so moveCrop receives only the step since then.
	 */
	float lastX;
	float lastY;
	int handleSize = 50;
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int padding = 25; //How much extra room above, left and right
	/**Multiply bitmap's pixels by this value to keep it's extracting sizes*/
	public int sourceScale = 1;
	/** The main bitmap*/
	Bitmap bitmap; 
	int bitmapWidth;
	int bitmapHeight;
	/** Used to draw bitmap with shaded out the non-crop area */
	Paint clearPaint; 
	Paint strokePaint;  
	int left = padding; //The position of image's top left corner inside the canvas
	int top = left;
	int right;
	int bottom;
	/**
	 * Scaled size of the whole image, set once in the constructor; adjustAspect measures from it,
	 * so it is not the current crop size.
	 */
	float cropWidth; 
	float cropHeight;
	Matrix matrix; // Used to scale down the bitmap to fit the screen		
	/**Mode 0 - free
	 * Mode 1 - Square
	 * Mode 2 - 2:1
	 * Mode 3 - 1:2
	 * Mode 4 - 3:2
	 * Mode 5 - 2:3
	 * Mode 6 - 4:3
	 * Mode 7 - 3:4
	 * Mode 8 - 4:5
	 * Mode 9 - 5:7
	 * Mode 10 - 16:9*/
	int mode = 0;
	/**
	 * True only while a drag that began inside the crop and away from every handle is moving the
	 * whole rectangle.
	 */
	boolean moving = false;
	float aspectRatio = 1;
	Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float handleRadius = 25f;
	float handleHalfWidth = 15f;
	float cornerRadius = 6f;
	float handleHalfHeight = 10f;
	float minCropSize = 70f;
	
	/**
	 * Holds one of the corner or mid-point fields themselves, because dragHandle picks its case by
	 * reference identity.
	 */
	PointF activeHandle;

	PointF topLeft = new PointF();
	PointF bottomLeft = new PointF();
	PointF topRight = new PointF();
	PointF bottomRight = new PointF();
	/**Rectangles for scale sliders*/
	RectF topHandle = new RectF();
	RectF bottomHandle = new RectF();
	RectF leftHandle = new RectF();
	RectF rightHandle = new RectF();
	
	PointF leftMid = new PointF();
	PointF rightMid = new PointF();
	PointF topMid = new PointF();
	PointF bottomMid = new PointF();

	
	/**
	 * 
	 * @param context
	 * @param imagePath
	 * @param availableWidth Available width for the view
	 * @param availableHeight Available height for the view
	 */
	public CropView(Context context,String imagePath, int availableWidth, int availableHeight, Bitmap bitmap, int sourceScale) {
		super(context);
		borderPaint.setStrokeWidth(3f);
		borderPaint.setColor(Color.WHITE);
		strokePaint = new Paint(borderPaint);
		strokePaint.setStrokeWidth(4f);
		handlePaint.setColor(Color.WHITE);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// Handle size is one fifteenth of the smaller available side, made even so padding =
		// handleSize/2 is exact; for example 1095/15 gives 73, reduced to 72, so padding is 36.
		handleSize = (int) (Math.min(availableHeight, availableWidth) / 15f);
		if (handleSize % 2 == 1) 
			handleSize -= 1;		
		padding = handleSize/2;
		left = padding;
		top = left;
		handleRadius = handleSize/2;
		minCropSize = Math.min(availableHeight, availableWidth) / 6f;
		handleHalfHeight = Math.min(availableHeight, availableWidth) / 40f;
		handleHalfWidth = Math.min(availableHeight, availableWidth) / 30f;
		cornerRadius = Math.min(availableHeight, availableWidth) / 50f;
		
		
		if (bitmap != null) {
			this.bitmap = bitmap;
			this.sourceScale = sourceScale;
		}
		else {
			// Decoded with its longest side at most the export size; sourceScale stays 1, so the
			// crop positions are in the decoded bitmap's pixels.
			this.bitmap = com.fennolor.art.studio.image.bitmap.BitmapLoader.loadImage(imagePath, com.fennolor.art.studio.util.AppUtils.getMaxImageSize(context, 0), 0);
		}
		float buttonHeight = context.getResources().getDimension(R.dimen.crop_button_size);
		buttonHeight *= 1.2f;
		float navbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
		// When no bitmap is decoded the corners, mid points and handle rects stay empty at the
		// origin, so draw, touch and mode calls show and crop nothing.
		if (this.bitmap != null) {
			bitmapWidth = this.bitmap.getWidth();
			bitmapHeight = this.bitmap.getHeight();
			// The width fit leaves room for the handles; the height fit also leaves room for the
			// buttons (scaled by 1.2) and the toolbar. The smaller ratio wins, so both sides fit:
			// a 2000x1500 bitmap in 1080 px of width gives (1080-72)/2000 = 0.504, and that is the
			// scale unless the height ratio is lower.
			float widthRatio = (float) (availableWidth - handleSize)/bitmapWidth;
			float heightRatio = (float) (availableHeight - handleSize
					-buttonHeight-navbarHeight)/bitmapHeight;
			scale = widthRatio > heightRatio ? heightRatio : widthRatio;
			
			// Scale first, then translate, so the bitmap lands at (padding, padding) at the fitted
			// size, the same origin that left and top use.
			matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(padding, padding);

			cropWidth = Math.round(bitmapWidth*scale);
			cropHeight = Math.round(bitmapHeight*scale);
			//Initiate location of four corners
			topLeft = new PointF(left, top);
			bottomLeft = new PointF(left, top + cropHeight);
			topRight = new PointF(left+cropWidth, top);
			bottomRight = new PointF(left+cropWidth, top+cropHeight);

			// right and bottom are the on-screen edges of the image; moveCrop and dragHandle clamp
			// the crop against them.
			right = (int) (left + cropWidth);
			bottom = (int) (top + cropHeight);
			leftMid = new PointF(left, top+cropHeight/2);
			rightMid = new PointF(right, top+cropHeight/2);
			topMid = new PointF(left + cropWidth/2, top);
			bottomMid = new PointF(left + cropWidth/2, bottom);

			// Top and bottom bars are wide and short, while left and right bars swap the half
			// sizes so they stand upright along their edges.
			topHandle = new RectF(topMid.x-handleHalfWidth, topMid.y-handleHalfHeight,
					topMid.x+handleHalfWidth, topMid.y+handleHalfHeight);
			bottomHandle = new RectF(bottomMid.x-handleHalfWidth, bottomMid.y-handleHalfHeight,
					bottomMid.x+handleHalfWidth, bottomMid.y+handleHalfHeight);
			leftHandle = new RectF(leftMid.x-handleHalfHeight, leftMid.y-handleHalfWidth,
					leftMid.x+handleHalfHeight, leftMid.y+handleHalfWidth);
			rightHandle = new RectF(rightMid.x-handleHalfHeight, rightMid.y-handleHalfWidth,
					rightMid.x+handleHalfHeight, rightMid.y+handleHalfWidth);
			
		}
	}
	
	/**
	 * Fits the largest rectangle of aspectRatio inside the whole displayed image and centres it on
	 * the longer axis. For a 600x400 image with left = 25 and ratio 1, 1.5 > 1 gives width 400, x
	 * from 125 to 525, and full height.
	 */
	private void adjustAspect() {
		topLeft.x = padding;
		topLeft.y = padding;
		bottomLeft.x = padding;
		topRight.y = padding;
		
			if (cropWidth/cropHeight > aspectRatio) {
				float realWidth = cropHeight * aspectRatio;
				bottomLeft.x = topLeft.x = left+ (cropWidth - Math.round(realWidth))/2;
				bottomLeft.y = bottomRight.y = bottom;
				bottomRight.x = topRight.x = cropHeight * aspectRatio + topLeft.x;
			}
			else {
				float realHeight = cropWidth / aspectRatio;
				topLeft.y = topRight.y = top + (cropHeight - Math.round(realHeight))/2;
				bottomLeft.y = bottomRight.y = topRight.y + cropWidth / aspectRatio;
				bottomRight.x = topRight.x = right;
			}
			updateHandleRects();
		
	}

	/**
	 * Uses strict comparisons, so a touch exactly on an edge counts as outside and does not start
	 * a move.
	 */
	boolean isInsideCrop(float x, float y) {
		boolean result = false;
		if (x > topLeft.x && x < bottomRight.x && 
				y > topLeft.y && y < bottomRight.y)
			result = true;
		
		return result;
	}
	
	/**
	 * Shrinks the step so that no edge leaves the image, keeping the crop size unchanged. For
	 * example, with topLeft.x = 30, left = 25 and diffX = -10, the step becomes -5.
	 */
	void moveCrop(float diffX, float diffY) {
		if (topLeft.x + diffX < left) diffX = left - topLeft.x;
		if (topLeft.y + diffY < top) diffY = top - topLeft.y;
		if (bottomRight.x + diffX > right) diffX = right - bottomRight.x;
		if (bottomRight.y + diffY > bottom) diffY = bottom - bottomRight.y;
		topLeft.x += diffX;
		topLeft.y += diffY;
		bottomLeft.x += diffX;
		bottomLeft.y += diffY;
		topRight.x += diffX;
		topRight.y += diffY;
		bottomRight.x += diffX;
		bottomRight.y += diffY;
		updateHandleRects();
	}
	
	/**
	 * Hit test on squared distance: a touch within handleRadius times the square root of 2 of a
	 * mid point counts. Checks run in a fixed order, so where areas overlap the first match wins.
	 */
	PointF findMidHandle(float x, float y) {
		if ((x - leftMid.x)*(x - leftMid.x) + (y - leftMid.y)*(y - leftMid.y) < handleRadius*handleRadius*2 ) 
			return leftMid;
		
		if ((x - topMid.x)*(x - topMid.x) + (y - topMid.y)*(y - topMid.y) < handleRadius*handleRadius*2 )
			return topMid;
		
		if ((x - rightMid.x)*(x - rightMid.x) + (y - rightMid.y)*(y - rightMid.y) < handleRadius*handleRadius*2 )
			return rightMid;
		
		if ((x - bottomMid.x)*(x - bottomMid.x) + (y - bottomMid.y)*(y - bottomMid.y) < handleRadius*handleRadius*2 )
			return bottomMid;
		
		return null;
	}
	
	/**
	 * Same radius test as findMidHandle; onTouchEvent calls this first, so corners take priority
	 * over mid handles.
	 */
	PointF findCornerHandle(float x, float y) {
		
		if ((x - topLeft.x)*(x - topLeft.x) + (y - topLeft.y)*(y - topLeft.y) < handleRadius*handleRadius*2 ) 
			return topLeft;
		
		if ((x - bottomLeft.x)*(x - bottomLeft.x) + (y - bottomLeft.y)*(y - bottomLeft.y) < handleRadius*handleRadius*2 )
			return bottomLeft;
		
		if ((x - topRight.x)*(x - topRight.x) + (y - topRight.y)*(y - topRight.y) < handleRadius*handleRadius*2 )
			return topRight;
		
		if ((x - bottomRight.x)*(x - bottomRight.x) + (y - bottomRight.y)*(y - bottomRight.y) < handleRadius*handleRadius*2 )
			return bottomRight;
		
		return null;
	}
	
	/**
	 * Rebuilds the four mid points and bar rects from topLeft, topRight and bottomLeft only;
	 * bottomRight is not read, so the corners must already agree.
	 */
	void updateHandleRects() {
		rightMid.x = topRight.x;
		leftMid.x = topLeft.x;
		topMid.y = topLeft.y;
		bottomMid.y = bottomLeft.y;
		rightMid.y = leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
		bottomMid.x = topMid.x = topLeft.x + (topRight.x - topLeft.x)/2;
		topHandle.set(topMid.x-handleHalfWidth, topMid.y-handleHalfHeight,
				topMid.x+handleHalfWidth, topMid.y+handleHalfHeight);
		bottomHandle.set( bottomMid.x-handleHalfWidth,
				bottomMid.y - handleHalfHeight,
				bottomMid.x + handleHalfWidth,
				bottomMid.y + handleHalfHeight);
		
		leftHandle.set(leftMid.x-handleHalfHeight, leftMid.y-handleHalfWidth,
				leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
		rightHandle.set(rightMid.x-handleHalfHeight, rightMid.y-handleHalfWidth,
				rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
	}
	
	/**
	 * Clamps the touch to the image, then maps a mid handle to the corner it moves, pinning the
	 * other axis so that only one edge moves.
	 */
	void dragHandle(PointF handle, float x, float y) {
		if (x < left) x = left;
		if (x > right) x = right;
		if (y < left) y = left;
		if (y > bottom) y = bottom;
		
		if (handle == leftMid) {
			handle = topLeft;
			y = topLeft.y;
		}
		else if (handle == topMid) {
			handle = topLeft;
			x = topLeft.x;
		}
		else if (handle == rightMid) {
			handle = bottomRight;
			y = bottomRight.y;
		}
		else if (handle == bottomMid) {
			handle = bottomRight;
			x = bottomRight.x;
		}
		
			// With a fixed ratio, y follows from the x change, so for ratio 2 a 20 px move of x
			// moves y 10 px. When that would pass the image edge, y is pinned there and x is
			// recomputed from the opposite corner.
			if (handle == topLeft) {
				if (mode != 0) {
					y = topLeft.y + (x - topLeft.x)/aspectRatio; 
					if (y < top) {
						y = top;
						x = topRight.x - (bottomLeft.y - y) * aspectRatio;
					}
				}
				// A move that leaves either side shorter than minCropSize is dropped entirely, and
				// the handles keep their previous places.
				if (x > topRight.x - minCropSize || y > bottomLeft.y - minCropSize) return;
				topLeft.x = bottomLeft.x = leftMid.x = x;
				topLeft.y = topRight.y = topMid.y = y;
			}
			else if (handle == bottomLeft) {
				if (mode != 0) {
					y = bottomLeft.y + (bottomLeft.x - x)/aspectRatio; 
					if (y > bottom) {
						y = bottom;
						x = bottomRight.x - (y - topLeft.y)*aspectRatio;
					}
				}
				if (x > bottomRight.x - minCropSize || y < topLeft.y + minCropSize) return;
				
				leftMid.x = bottomLeft.x = topLeft.x = x;
				bottomLeft.y = bottomMid.y = bottomRight.y = y;
			}
			else if (handle == topRight) {
				if (mode != 0) {
					y = topRight.y + (topRight.x - x)/aspectRatio; 
					if (y < top) {
						y = top;
						x = topLeft.x + (bottomRight.y - y)*aspectRatio;
					}
				}
				
				if (x < topLeft.x + minCropSize || y > bottomRight.y - minCropSize) return;
				rightMid.x = topRight.x = bottomRight.x = x;
				topRight.y = topMid.y = topLeft.y = y;
			}
			else if (handle == bottomRight) {
				if (mode != 0) {
					y = bottomRight.y + (x - bottomRight.x)/aspectRatio; 
					if (y > bottom) {
						y = bottom;
						x = bottomLeft.x + (bottom - topRight.y)*aspectRatio;
					}
				}
				
				if (x < bottomLeft.x + minCropSize || y < topRight.y + minCropSize) return;
				rightMid.x = topRight.x = bottomRight.x = x;
				bottomRight.y = bottomMid.y = bottomLeft.y = y;
			}
		
		updateHandleRects();
	}
/**
 * 
 * @return Relative position of bottom corner to top-bottom of the extracted portion of the whole (unscaled) image
 */
	public int getBottomPos() {
		// Converts a view coordinate to source pixels: subtract the offset, divide by scale,
		// round, then multiply by sourceScale. For example, with scale 0.5, bottomRight.y = 225,
		// top = 25 and sourceScale 2, the result is 400*2 = 800. Negative results become 0.
		int pos = Math.round((bottomRight.y - top)/scale)*sourceScale;
		if (pos < 0) pos = 0;
		return pos;
	}
	
	public int getLeftPos() {
		int pos = Math.round((topLeft.x - left)/scale)*sourceScale;
		if (pos < 0) pos = 0;
		
		return pos;
	}
	
	public int getRightPos() {
		int pos = Math.round((bottomRight.x - left)/scale)*sourceScale;
		if (pos < 0) pos = 0;
		
		return pos;
	}
	
	/**
	 * 
	 * @return Relative position of top corner to top-bottom of the extracted portion of the whole (unscaled) image
	 */
	public int getTopPos() {
		int pos = Math.round((topLeft.y - top)/scale)*sourceScale;
		if (pos < 0) pos = 0;
		return pos;
	}

	/**
	 * The darkening layer is bounded to the image rect, filled translucent black, and then cut by
	 * a DST_OUT rect, so after restore only the area outside the crop stays shaded.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled())
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		
		int layer = canvas.saveLayer(left, top, right, bottom, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawColor(0x95000000);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);	
		canvas.restoreToCount(layer);
		
		float x = topLeft.x;
		float y = topLeft.y;
		float deltaX = (topRight.x - topLeft.x)/3;
		float deltaY = (bottomLeft.y - topLeft.y)/3;
		// Four passes draw lines at 0, 1/3, 2/3 and 3/3 of each side: the outer border uses the 4
		// px strokePaint and the inner grid the 3 px borderPaint.
		for (int i = 0; i < 4; i ++) {
			if (i == 0 || i == 3) {
				canvas.drawLine(x, topLeft.y, x , bottomLeft.y, strokePaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, strokePaint);
			}
			else {
				canvas.drawLine(x, topLeft.y, x , bottomLeft.y, borderPaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);	
			}
			x += deltaX;
			y += deltaY;
		}
		
		
		canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);
		// Edge bars are drawn only in free mode, matching onTouchEvent, which looks for mid
		// handles only when mode is 0.
		if (mode == 0) {
			
			canvas.drawRoundRect(leftHandle, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(topHandle, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(rightHandle, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(bottomHandle, cornerRadius, cornerRadius, handlePaint);
		}
	}
	
	/**
	 * Replaces the measured size with the scaled bitmap plus half a handle of padding on each
	 * side; with no bitmap this is a handleSize square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    setMeasuredDimension(Math.round(bitmapWidth*scale) + handleSize, Math.round(bitmapHeight*scale) + handleSize);
	}
	
	/**
	 * Returns true for every event so the view keeps receiving MOVE and UP after DOWN, and each
	 * event triggers a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Check whether user presses in any point
				activeHandle = findCornerHandle(x, y);
				
				if (activeHandle == null) {//Not a corner 
					if (mode == 0) activeHandle = findMidHandle(x, y);
					if (activeHandle == null) {
						if (isInsideCrop(x, y))
							moving = true;
						else
							moving = false;
						lastX = x;
						lastY = y;
					}					
				}	
				break;
			case MotionEvent.ACTION_MOVE:
				if (activeHandle == null && moving) {
					moveCrop(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				}
				else { // Move the handle
					dragHandle(activeHandle, x, y);
					
				}
				break;
			case MotionEvent.ACTION_UP:
				moving = false;
				break;
		}
		 
		this.postInvalidate();
		return true;
	}
	
	// Change crop mode according to the selected option, 11 options from 0 to 10
	public void setMode(int selected) {
		// An out-of-range value keeps the current mode, yet the ratio is still reapplied and the
		// crop re-centred. Switching to mode 0 keeps the current rectangle, because adjustAspect
		// is skipped.
		if (selected >=0 && selected < 11)
			this.mode = selected;
		if (mode == 0) aspectRatio = 1;
		if (mode == 1)
			aspectRatio = 1;
		else if (mode == 2)
			aspectRatio = 2f;
		else if (mode == 3)
			aspectRatio = 1f/2;
		else if (mode == 4)
			aspectRatio = 3f/2;
		else if (mode == 5)
			aspectRatio = 2f/3;
		else if (mode == 6)
			aspectRatio = 4f/3;
		else if (mode == 7)
			aspectRatio = 3f/4;
		else if (mode == 8)
			aspectRatio = 4f/5;
		else if (mode == 9)
			aspectRatio = 5f/7;
		else if (mode == 10)
			aspectRatio = 16f/9;
		if (this.mode != 0)
			adjustAspect();
		this.postInvalidate();
	}
}
