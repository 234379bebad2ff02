/*
 * Draws a filled, outlined circle with a radius in meters around a GeoPoint on a MapView, and
 * gives helpers for the circle's bounding box in E6 degrees and for testing whether a point lies
 * in a circle. Each helper projects the center to pixels and turns meters into pixels using the
 * equator scale divided by the cosine of the latitude. The paints and the path are built once in
 * the constructor and reused on every draw.
 */
package fr.ixsator.android_v2.maptool;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.tool.Tools;

public class CircleOverlay extends Overlay {
	
	/**
	 * Screen size read once at construction and not updated afterwards.
	 */
	protected int screenWidth = 0;
	protected int screenHeight =0;
    protected GeoPoint mPosition;
    protected int mMetersRadius;
    protected Paint circlePaint;
    protected Paint circlePaintStroke;
    
    /**
     * Reused for each frame, so draw resets it before adding the circle.
     */
    protected Path CirclePath;
    
    public CircleOverlay(GeoPoint position, int metersRadius) {
        mPosition = position;
        mMetersRadius = metersRadius;
        circlePaint = new Paint();
        circlePaintStroke = new Paint();
        Resources res = G.app.context.getResources();
        screenWidth = G.app.getWidthScreen();
        screenHeight = G.app.getHeightScreen();
        CirclePath = new Path();
        
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint.setColor(res.getColor(R.color.circle_user_position_fill));
		
		circlePaintStroke.setStyle(Paint.Style.STROKE);
		circlePaintStroke.setColor(res.getColor(R.color.circle_user_position_stroke));
    }
    
    public Rect getCircleMinMaxCoord(MapView mapV) {
    	Projection projection = mapV.getProjection();
		Point pt = new Point();
		projection.toPixels(mPosition, pt);
		// Equator pixels are scaled by 1/cos(latitude) for the map's stretch away from the
		// equator: at latitude 60°, cos is 0.5, so the pixel radius doubles.
		float circleRadiusInPixel = projection.metersToEquatorPixels(mMetersRadius) * (1/(float)Math.cos((float) Math.toRadians(mPosition.getLatitudeE6()/1e6)));
		
		// The pixel square around the center is cast to int and then converted back to geographic
		// coordinates.
		int circleMinX = (int)(pt.x - circleRadiusInPixel);
		int circleMinY = (int)(pt.y - circleRadiusInPixel);
		int circleMaxX = (int)(pt.x + circleRadiusInPixel);
		int circleMaxY = (int)(pt.y + circleRadiusInPixel);
		
		GeoPoint min = projection.fromPixels(circleMinX, circleMinY);
		GeoPoint max = projection.fromPixels(circleMaxX, circleMaxY);
		
		int minlat = min.getLatitudeE6(); 
		int minlong = min.getLongitudeE6();
		int maxlat = max.getLatitudeE6();
		int maxlong = max.getLongitudeE6();
		
		// Pixel y grows downward, so after these swaps minlat holds the larger latitude and
		// minlong the smaller longitude.
		if (minlat < maxlat) { int tmp = maxlat; maxlat = minlat; minlat = tmp; }
		if (minlong > maxlong) { int tmp = maxlong; maxlong= minlong; minlong = tmp; }
	
		// The Rect holds E6 degrees, not pixels: left is minlat, top is minlong, right is maxlat
		// and bottom is maxlong.
		Rect coords = new Rect(minlat, minlong, maxlat, maxlong);
    	return coords;
    }

    @Override
    public void draw(Canvas canvas, MapView mapV, boolean shadow) {

        // Drawing happens only in the non-shadow pass, so the circle is painted once per frame.
        if (!shadow) {
        	Tools.setHardwareAccelerated(mapV, true);

           Projection projection = mapV.getProjection();
           Point pt = new Point();
           projection.toPixels(mPosition, pt);
           float circleRadiusInPixel = projection.metersToEquatorPixels(mMetersRadius) * (1/(float)Math.cos((float) Math.toRadians(mPosition.getLatitudeE6()/1e6)));

           CirclePath.reset();
           CirclePath.addCircle(pt.x, pt.y, circleRadiusInPixel, Path.Direction.CW);
           
           RectF rectf;
           if((Activity) G.get(MapProximityActivity.class.getName()) != null  &&
        		   G.app.getOrientation((Activity) G.get(MapProximityActivity.class.getName())) != 0)
        		   rectf = new RectF(0f, 0f, screenHeight, screenWidth);
        	   else
        		   rectf = new RectF(0f, 0f, screenWidth, screenHeight);
           
           Path path=new Path();
           path.addRect(rectf, Path.Direction.CW);
           
           // Fill is drawn before stroke, so the outline sits on top.
           canvas.drawPath(CirclePath, circlePaint);
           canvas.drawPath(CirclePath, circlePaintStroke);
           super.draw(canvas, mapV, shadow);
       }
    }
    
    /**
     * accept a GeoPoint and returns true if it is into the circle, from radius and center of circle 
     * 
     * */
    public static boolean isIntoCircle(Projection projection, GeoPoint point, GeoPoint circleCenter,double circleRadius){
    	Point pt = new Point();
		projection.toPixels(point, pt);
		Point ptCircle = new Point();
		projection.toPixels(circleCenter, ptCircle);
		// Same meters-to-pixels conversion as draw, using the latitude of the given center; the
		// radius is narrowed to float.
		float circleRadiusInPixel = projection.metersToEquatorPixels((float) circleRadius) * (1/(float)Math.cos((float) Math.toRadians(circleCenter.getLatitudeE6()/1e6)));
	
		return isIntoCircle(pt.x, pt.y, ptCircle.x, ptCircle.y, circleRadiusInPixel);
    }
    
    private static boolean isIntoCircle(double x, double y,double xCircle, double yCircle,double rCircle){
    
    // Euclidean distance in screen pixels; the boundary counts as inside, so a point 3 px right
    // and 4 px down from the center is 5 px away and is inside for any radius of 5 px or more.
    double dist = Math.sqrt(Math.pow(x - xCircle, 2) + Math.pow(y - yCircle, 2));
    
    return dist<=rCircle;
}
}
