/*
 * Draws a route as one polyline. The constructor builds a single stroke Paint from the colour,
 * alpha and width. Each draw pass projects every GeoPoint to screen pixels and joins them into a
 * Path drawn in one call. The list is kept by reference, so later changes the caller makes to it
 * show on the next draw.
 */
package fr.ixsator.android_v2.road;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Draws a route on the map: a line through the given points, with the given colour, opacity and
 * width (in pixels).
 */
public class RoutePathOverlay extends Overlay {

	private final List<GeoPoint> points;
	private final Paint paint;

	/**
	 * @param points points of the route, in order
	 * @param mapView map the route is drawn on
	 * @param alpha opacity, from 0 (transparent) to 255 (opaque)
	 * @param color colour of the line
	 * @param width width of the line in pixels
	 */
	public RoutePathOverlay(List<GeoPoint> points, MapView mapView, int alpha, int color, int width) {
		this.points = points;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		// setAlpha runs after setColor because setColor also sets the alpha from the colour;
		// swapping the two would discard the alpha argument.
		paint.setAlpha(alpha);
		paint.setStrokeWidth(width);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// A route has no shadow, and needs at least two points.
		if (shadow || points == null || points.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point screenPoint = new Point();
		for (int i = 0; i < points.size(); i++) {
			// One Point is reused for every projection, since toPixels writes its result into the
			// given Point.
			projection.toPixels(points.get(i), screenPoint);
			if (i == 0) {
				path.moveTo(screenPoint.x, screenPoint.y);
			} else {
				path.lineTo(screenPoint.x, screenPoint.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
