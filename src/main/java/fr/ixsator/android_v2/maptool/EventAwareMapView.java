/*
 * Extends the Google Maps Android MapView so callers can listen for camera center and zoom changes
 * and for long presses, and so an info window built from a View can receive touches. getMapAsync
 * wraps the caller's callback so init runs first, wiring camera and long-click listeners onto the
 * GoogleMap and reading thresholds from resources. setMarkerWithInfoWindow records the selected
 * marker, its window view and a vertical offset taken from its icon. dispatchTouchEvent then uses
 * these to translate touches into the window's coordinates.
 */
package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.api.events.OnTouchMapCenterChangedListener;
import fr.ixsator.android_v2.api.events.OnTouchZoomChangedListener;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.Tools;

public class EventAwareMapView extends MapView {
    private OnTouchZoomChangedListener zoomListener;
    private OnTouchMapCenterChangedListener mapCenterListener;
    private OnMapLongTouchListener mapLongTouchListener;
    private boolean flatStopMarker;
    /**
     * Previous camera state, compared on each camera change and then replaced.
     */
    private CameraPosition lastCameraPosition = null;
    private int waitTime = 250;
    private MapView mapView = null;
    private GoogleMap gMap = null;
    private int scrollMoveMin = 0;
    /**
     * Distance in pixels added between the marker point and the bottom of its info window when
     * translating touches.
     */
    private int bottomOffsetPixels = 0;
	private Marker marker;
	private View infoWindow;
	private CustomMarker customMarker;

    public EventAwareMapView(Context context) {
        super(context);
    }

    public EventAwareMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventAwareMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EventAwareMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void init(GoogleMap map) {
        gMap = map;

        gMap.getUiSettings().setMapToolbarEnabled(false);
        mapView = this;
        waitTime = getContext().getResources().getInteger(R.integer.map_wait_time);
        flatStopMarker = getResources().getBoolean(R.bool.specific_project_flat_stops);
        scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);

        // Seeded before the listener is set so the first change is compared against the starting
        // camera.
        lastCameraPosition = gMap.getCameraPosition();
        gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Center and zoom are checked separately, so one camera move can fire both
                // listeners, each with old and new values.
                if(!Tools.isSamePosition(lastCameraPosition.target, cameraPosition.target)) {
                    if (mapCenterListener != null)
                        mapCenterListener.onMapCenterChanged(mapView, lastCameraPosition.target, cameraPosition.target);
                }
                if(lastCameraPosition.zoom != cameraPosition.zoom){
                    if(zoomListener != null) {
                        zoomListener.onZoomChange(mapView, lastCameraPosition.zoom, cameraPosition.zoom);
                        // Both zoom callbacks receive the same old and new zoom values.
                        zoomListener.onZoomChanged(mapView, lastCameraPosition.zoom, cameraPosition.zoom);
                    }
                }
                // Updated even when no listeners are set, so a later listener only compares
                // against the most recent camera.
                lastCameraPosition = cameraPosition;
            }
        });

        gMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if(mapLongTouchListener != null)
                    mapLongTouchListener.onLongTouch(mapView, latLng);
            }
        });
    }

    public void setOnTouchZoomChangedListener(OnTouchZoomChangedListener listener) {
        zoomListener = listener;
    }

    public void setOnMapCenterChangedListener(OnTouchMapCenterChangedListener listener) {
        mapCenterListener = listener;
    }

    public void setOnMapLongTouchListener(OnMapLongTouchListener listener) {
        mapLongTouchListener = listener;
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // init runs before the caller's callback, so listeners and thresholds are in place
                // when the caller first uses the map.
                init(googleMap);
                callback.onMapReady(googleMap);
            }
        });
    }

	public void setMarkerWithInfoWindow(CustomMarker customMarker, View infoWindow) {
    	this.customMarker = customMarker;
    	marker = customMarker.getMarkerObject();
    	MarkerItem markerItem = customMarker.getMarkerItem();
    	bottomOffsetPixels = 0;
    	// A zero or negative resIcon leaves the offset at 0.
    	if(markerItem.resIcon>0) {
    		bottomOffsetPixels = getContext().getResources().getDrawable(markerItem.resIcon).getIntrinsicHeight();
    		
    		// Halved for centered markers and, when flat stops are configured, for stop markers; a
    		// 48 px icon then gives an offset of 24.
    		if (markerItem.isCentered() || (flatStopMarker && markerItem.getType()==ProximityFamily.STOPS))
    			bottomOffsetPixels = bottomOffsetPixels / 2;
    	}
		this.infoWindow = infoWindow;
	}
	
	public CustomMarker getSelectedCustomMarker(){
		return customMarker;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Forward the touch to the shown info window, translated into its coordinates
		if (marker != null && marker.isInfoWindowShown() && gMap !=null && infoWindow!=null) {
			Point point = gMap.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// Treats the window as centered above the marker point and raised by the offset.
			// Example: marker at (300,500), window 200x100, offset 24: a touch at (300,400)
			// becomes (100,24) in window coordinates.
			copyEv.offsetLocation(-point.x + infoWindow.getWidth()/2, -point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			// Only the copy is recycled; the original event is still available for the map below.
			copyEv.recycle();
		}
		// The map receives the event only when the info window did not handle it.
		return ret || super.dispatchTouchEvent(ev);
	}

    public static int getPixelsFromDp(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }
}
