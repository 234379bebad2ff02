package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class BitmapUtils {

	public static BitmapDrawable rotateDrawable(Context context, int drawableId, float degree) {
        Bitmap arrowBitmap = BitmapFactory.decodeResource(context.getResources(),
        		drawableId);
        // Create blank bitmap of equal size which will be drawn upon
        Bitmap resultBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The copy keeps the source size and config; clearing it to transparent leaves a blank
        // canvas for the rotated image.
        resultBitmap.eraseColor(0x00000000);
        Canvas tempCanvas = new Canvas(resultBitmap);
        // Rotate around the center of the canvas
        Matrix mat = new Matrix();
        // Pivot is the canvas centre, so corners of a non-square image rotated off-axis are
        // clipped to the original bounds.
        mat.setRotate(normalizeDegree(degree),
                tempCanvas.getWidth() / 2,
                tempCanvas.getHeight() / 2);
        // Draw the bitmap with matrix applied
        tempCanvas.drawBitmap(arrowBitmap, mat, null);
        
        return new BitmapDrawable(context.getResources(), resultBitmap);
	}
	
	/**
	 * Angles in [0, 180] pass through; anything else gets 360 added, e.g. -90 becomes 270, while
	 * 200 becomes 560.
	 */
	public static float normalizeDegree(float drawableDegree) {
		if (drawableDegree >= 0 && drawableDegree <= 180) {
			return drawableDegree;
		} else {
			return 180 + (drawableDegree + 180);
		}
	}
	
	// créer et écrire sur un drawable
	public static Drawable writeOnDrawable(Context context, Drawable drawableToCast, String chaine) {
 
		// Fixed 15x15 overlay with 10px text, so long strings are cut off at the edges.
		Bitmap bm = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bm);
 
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTextSize(10);
 
		drawableToCast.draw(canvas);
 
		// Text is centre-aligned on the horizontal middle of the
		// bitmap.
		canvas.drawText(chaine, bm.getWidth() / 2, bm.getHeight() / 2,  paint);
 
		// The overlay is layered on top of the original drawable, which draws underneath.
		return new LayerDrawable(new Drawable[]{drawableToCast, new BitmapDrawable(context.getResources(), bm)});
	 
	}
	
}
