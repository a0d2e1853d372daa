/*
 * Renders a horizontal progress bar into a new ARGB bitmap and returns it rotated by the given
 * angle.
 */
package com.bravavio.library.misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageOperations {

	public static Bitmap ProgressBitmap(int progressColor, int borderColor, int backgroundColor, int pixelWidth, int pixelHeight, float progress, int rotationDeg) {
	    Bitmap fBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(fBitmap);
		    
	    Paint paint = new Paint();
	    
	    // set smooth rendering
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    paint.setStyle(Paint.Style.FILL);
	    
	    // fill background
	    paint.setColor(backgroundColor);
	    // The background is painted first so the progress fill lands on top of it.
	    c.drawRect(new Rect(0, 0, pixelWidth, pixelHeight), paint);
	    
	    // fill progress
	    paint.setColor(progressColor);
	    // progress is a fraction of the width: 200 px at 0.25 fills 0 to 50 px; values outside
	    // 0..1 are not clamped.
	    int w = Math.round(pixelWidth * progress);
	    c.drawRect(new Rect(0, 0, w, pixelHeight), paint);
	    
	    // draw border
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(borderColor);
	    c.drawRect(new Rect(0, 0, w, pixelHeight), paint);
	    
	    // rotate by the given angle
	    Matrix matrix = new Matrix();
	    matrix.postRotate(rotationDeg);
	    
	    // scaled copy at the same size
	    fBitmap = Bitmap.createScaledBitmap(fBitmap, pixelWidth, pixelHeight, true);

		// Applying the rotation matrix here yields a bitmap sized to the rotated bounds, so 90
		// degrees turns a 200x40 bar into 40x200.
		return Bitmap.createBitmap(fBitmap, 0, 0, fBitmap.getWidth(), fBitmap.getHeight(), matrix, true);
	}
	
	
}
