package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sharer {

	/**
	 * Share an image in different external apps
	 * 
	 * @param context
	 * @param bmp : The image to share
	 * @param subject
	 * @param message
	 */
	public static void shareViewAsImage(Context context, Bitmap bmp, String subject, String message) {
		// The bitmap is written to a fixed file in external storage before sharing, so each share
		// overwrites the previous image.
		Sharer.share(context, Sharer.screenShot(bmp), subject, message);
	}
	
	/**
	 * Share an image in different external apps
	 * 
	 * @param context
	 * @param view : The drawable View to share
	 * @param subject
	 * @param message
	 */
	public static void shareViewAsImage(Context context, View view, String subject, String message) {
		Sharer.share(context, Sharer.screenShot(view), subject, message);
	}
	
	/**
	 * Share an image in different external apps
	 * @param context
	 * @param screenShot
	 * @param subject
	 * @param message
	 */
	private static void share(Context context, File screenShot, String subject, String message) {
		// A null file means the bitmap could not be written; no chooser is shown then and the
		// caller gets no signal.
		if (screenShot != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
	        share.setType("image/*");
	        // The stream extra carries a file URI, so the receiving app reads the image straight
	        // from external storage.
	        Uri uri = Uri.fromFile(screenShot);
	        share.putExtra(Intent.EXTRA_STREAM, uri);
	        share.putExtra(Intent.EXTRA_SUBJECT, subject);
	        share.putExtra(Intent.EXTRA_TEXT, message);
	        context.startActivity(Intent.createChooser(share, context.getString(R.string.Share)));
		}
	} 
		
	/**
	 * Capture a screenshot of a specified view, and store it in the external storage
	 * @param v
	 * @return the stored file, or null if the view is null
	 */
	public static File screenShot(View v) {
		File screenShotFile = null; 
        if (v != null) {
        	// The drawing cache is only built while enabled, so it is switched on just for the
        	// capture and switched off right after, which drops the cached bitmap.
        	v.setDrawingCacheEnabled(true);
    		// The cached bitmap is copied before the cache is disabled, because disabling it may
    		// recycle the cache.
    		screenShotFile = screenShot(v.getDrawingCache());
    		v.setDrawingCacheEnabled(false);
        }
        return screenShotFile;
    }
	
	/**
	 * Store in the external storage the given bitmap 
	 * @param b
	 * @return the stored file
	 */
	private static File screenShot(Bitmap b) {
	    File screenShotFile = null;
		try
	    {
	        File filepath = Environment.getExternalStorageDirectory();
	        // The folder and the file are both named after the app, so every capture lands on the
	        // same path.
	        File dir = new File(filepath.getAbsolutePath() + "/" + G.app.context.getString(R.string.app_name) + "/");
	        dir.mkdirs();
	        screenShotFile = new File(dir, G.app.context.getString(R.string.app_name) + ".jpeg");
	        // A copy is compressed so the source bitmap, possibly a view cache about to be
	        // released, is not used after this call.
	        Bitmap bitmap = Bitmap.createBitmap(b);
	        FileOutputStream fos = new FileOutputStream(screenShotFile);
	        // JPEG quality 75 of 100; any alpha channel is lost in this format.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
	        fos.flush();
	        fos.close();
	    }
	    catch (IOException e)
	    {
	        // On write failure the file object is still returned even though its content may be
	        // missing or partial.
	        e.printStackTrace();
	    }
	    return screenShotFile;
	}  
	
	/**
	 * Scale an instance of bitmap by the specified final Height with consideration of screen density
	 * @param photo
	 * @param newHeight
	 * @param context
	 * @return the scaled bitmap
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {           
	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        
	    // Height is given in dp; with density 2.0, newHeight 50 gives h = 100 px.
	    int h= (int) (newHeight*densityMultiplier);
	    // Width keeps the aspect ratio: a 400x200 photo scaled to h = 100 gives w = 200.
	    int w= (int) (h * photo.getWidth()/ ((double) photo.getHeight()));
	    photo=Bitmap.createScaledBitmap(photo, w, h, true);
	    return photo;
	}
}
