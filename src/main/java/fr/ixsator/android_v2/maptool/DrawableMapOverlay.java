/*
 * Draws one bitmap, centred on a fixed geographic point, on each non-shadow draw pass. draw
 * projects the point to screen pixels through the MapView's current projection and offsets the
 * bitmap by half its size. The image follows the map when it pans but keeps its pixel size at
 * every zoom.
 */
package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws an image on the map (for example the road traffic image of the visible area), centred on
 * a geographic position, at the image's size in pixels.
 */
public class DrawableMapOverlay extends Overlay {

	private final GeoPoint center;
	private final Bitmap bitmap;

	/**
	 * @param context context of the map
	 * @param center position of the centre of the image
	 * @param bitmap image to draw
	 */
	public DrawableMapOverlay(Context context, GeoPoint center, Bitmap bitmap) {
		this.center = center;
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || bitmap == null) {
			return;
		}
		Point screenPoint = new Point();
		mapView.getProjection().toPixels(center, screenPoint);
		// Half-size offsets centre the image: a 100x60 bitmap with the point at (200,300) is drawn
		// from (150,270).
		canvas.drawBitmap(bitmap, screenPoint.x - bitmap.getWidth() / 2f, screenPoint.y - bitmap.getHeight() / 2f, null);
	}
}
