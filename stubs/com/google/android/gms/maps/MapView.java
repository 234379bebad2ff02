/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * An empty FrameLayout holding a GoogleMap. getMapAsync answers from the main looper. The camera
 * is saved by onSaveInstanceState and restored by onCreate.
 */
public class MapView extends FrameLayout {

	private static final String	STATE_LATITUDE	= "com.google.android.gms.maps.MapView.latitude";
	private static final String	STATE_LONGITUDE	= "com.google.android.gms.maps.MapView.longitude";
	private static final String	STATE_ZOOM		= "com.google.android.gms.maps.MapView.zoom";
	private static final String	STATE_TILT		= "com.google.android.gms.maps.MapView.tilt";
	private static final String	STATE_BEARING	= "com.google.android.gms.maps.MapView.bearing";

	private final GoogleMap	map;
	private final Handler	mainHandler	= new Handler(Looper.getMainLooper());

	public MapView(Context context) {
		super(context);
		map = new GoogleMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new GoogleMap(this);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new GoogleMap(this);
	}

	/**
	 * The options are dropped in this stub, while the real MapView builds its map from them.
	 */
	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		map = new GoogleMap(this);
	}

	/** The map, at once (the older synchronous access). */
	public GoogleMap getMap() {
		return map;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			LatLng target = new LatLng(savedInstanceState.getDouble(STATE_LATITUDE), savedInstanceState.getDouble(STATE_LONGITUDE));
			CameraPosition camera = new CameraPosition(target, savedInstanceState.getFloat(STATE_ZOOM),
					savedInstanceState.getFloat(STATE_TILT), savedInstanceState.getFloat(STATE_BEARING));
			map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
		}
	}

	/**
	 * This and the three lifecycle methods below do nothing in this stub, while the real MapView
	 * passes each of them on to its map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDouble(STATE_LATITUDE, camera.target.latitude);
		outState.putDouble(STATE_LONGITUDE, camera.target.longitude);
		outState.putFloat(STATE_ZOOM, camera.zoom);
		outState.putFloat(STATE_TILT, camera.tilt);
		outState.putFloat(STATE_BEARING, camera.bearing);
	}
}
