/*
 * Scales bitmaps, drawables and view layout sizes, mostly relative to the screen width reported by
 * G.app. A size derived from a multiplicator is the screen width times that factor, truncated to
 * an int.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.ixsator.android_v2.app.G;

public class Resizer {

	public static void resizeImageObject(ImageView o, Bitmap bmp, double multiplicator) {
		int screen_width = G.app.getWidthScreen();
		// Picks the factor that makes the bitmap's width equal the screen width times
		// multiplicator, and applies it to both sides so the aspect ratio is kept. Example: on a
		// 1080-pixel screen, multiplicator 0.5 and a 270x135 bitmap give factor 2.0 and a 540x270
		// result.
		double bmp_multiplicator = (screen_width * multiplicator) / (double) bmp.getWidth();
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * bmp_multiplicator), (int) (bmp.getHeight() * bmp_multiplicator), true);
		o.setImageBitmap(resizedbitmap);
	}

	public static void resizeImageObject(ImageView o, Bitmap bmp, int width, int height) {
		@SuppressWarnings("unused")
		int screen_width = G.app.getWidthScreen();
		// Scales to exactly the size given, so the aspect ratio is not kept.
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
		o.setImageBitmap(resizedbitmap);
	}

	public static void resizeWidthObject(View o, double multiplicator) {
		int screen_width = G.app.getWidthScreen();
		// The view must already have layout params. They are modified in place, then set back so
		// the view applies the change.
		ViewGroup.LayoutParams params = o.getLayoutParams();
		params.width = (int) (screen_width * multiplicator);
		o.setLayoutParams(params);
	}

	public static void resizeObject(View o, double multiplicator) {
		int screen_width = G.app.getWidthScreen();
		ViewGroup.LayoutParams params = o.getLayoutParams();
		params.width = (int) (screen_width * multiplicator);
		// The height also comes from the screen width, so the view becomes square.
		params.height = (int) (screen_width * multiplicator);
		o.setLayoutParams(params);
	}

	public static Drawable resizeDrawable(Drawable image, int width, int height) {
		Drawable d = image;
		// The drawable must be a BitmapDrawable or the cast throws. Filtering is off, unlike the
		// ImageView helpers.
		Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), width, height, false);
	    
	    return new BitmapDrawable(bitmapOrig);
	}

	public static Drawable resizeDrawableDependingScreen(Drawable image, int width, int height, Activity activity) {
	    Drawable d = image;
	    Bitmap bitmapOrig = ((BitmapDrawable) d).getBitmap();
	    
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 

	    float dpWidth = metrics.widthPixels;
	    int density = metrics.densityDpi;
	    
	    Configuration configuration = activity.getResources().getConfiguration();
	    int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

	    // A third of the requested size is used only on screens with density at most xhigh, a
	    // small or normal layout size and fewer than 800 pixels of width. The division is integer,
	    // so 100x60 becomes 33x20. Every other screen gets the full size.
	    if(density <= DisplayMetrics.DENSITY_XHIGH){
	    	if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL){
				if(dpWidth < 800){
					width = width / 3;
					height = height / 3;
				}
	    	}
	    }

	    Bitmap bitmapOrig2 = Bitmap.createScaledBitmap(bitmapOrig, width, height, false);
	    return new BitmapDrawable(bitmapOrig2);
	}
}
