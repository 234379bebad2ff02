/* Stand-in for the Google Maps Android API v2 (not available here): keeps what the app gives it; draws no map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of a MapView. It keeps the camera, the markers, polylines, circles and ground overlays
 * the app adds, until their remove() or clear(). Camera moves are applied at once; the camera
 * change listener and the animation callbacks are then called from the main looper, as the real
 * map does after drawing. A camera update started while another one's callback is pending cancels
 * it (onCancel). User actions on the map (taps, drags, the location button) can be played with the
 * perform... methods.
 */
public final class GoogleMap {

	public static final int	MAP_TYPE_NONE		= 0;
	public static final int	MAP_TYPE_NORMAL		= 1;
	public static final int	MAP_TYPE_SATELLITE	= 2;
	public static final int	MAP_TYPE_TERRAIN	= 3;
	public static final int	MAP_TYPE_HYBRID		= 4;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final View								view;
	private final Handler							mainHandler		= new Handler(Looper.getMainLooper());
	private final UiSettings						uiSettings		= new UiSettings();

	private final Map<String, Marker>				markers			= new LinkedHashMap<String, Marker>();
	private final Map<String, Polyline>				polylines		= new LinkedHashMap<String, Polyline>();
	private final Map<String, Circle>				circles			= new LinkedHashMap<String, Circle>();
	private final Map<String, GroundOverlay>		groundOverlays	= new LinkedHashMap<String, GroundOverlay>();
	private int										nextId;

	private CameraPosition							camera			= new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
	private int										mapType			= MAP_TYPE_NORMAL;
	private boolean									trafficEnabled;
	private boolean									myLocationEnabled;
	private boolean									indoorEnabled	= true;
	private boolean									buildingsEnabled	= true;
	private Location								myLocation;
	private Marker									infoWindowMarker;

	private InfoWindowAdapter						infoWindowAdapter;
	private OnCameraChangeListener					onCameraChangeListener;
	private OnInfoWindowClickListener				onInfoWindowClickListener;
	private OnMapClickListener						onMapClickListener;
	private OnMapLongClickListener					onMapLongClickListener;
	private OnMarkerDragListener					onMarkerDragListener;
	private OnMyLocationButtonClickListener			onMyLocationButtonClickListener;
	private OnMyLocationChangeListener				onMyLocationChangeListener;

	/** The animation whose callback has not run yet, and that callback. */
	private Runnable								pendingFinish;
	private CancelableCallback						pendingCallback;

	private final Marker.Host						markerHost		= new Marker.Host() {
		@Override
		public void onRemove(Marker marker) {
			markers.remove(marker.getId());
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
			}
		}

		@Override
		public void onShowInfoWindow(Marker marker) {
			infoWindowMarker = marker;
			// The window's view is asked for as the real map does, to render it.
			if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
				infoWindowAdapter.getInfoContents(marker);
			}
		}

		@Override
		public void onHideInfoWindow(Marker marker) {
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoWindowMarker == marker;
		}
	};

	GoogleMap(View view) {
		this.view = view;
	}

	// ----- camera

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height(), density());
	}

	public void moveCamera(CameraUpdate update) {
		cancelPendingAnimation();
		applyCamera(update);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		cancelPendingAnimation();
		applyCamera(update);
		if (callback != null) {
			final CancelableCallback finished = callback;
			pendingCallback = callback;
			pendingFinish = new Runnable() {
				@Override
				public void run() {
					if (pendingFinish == this) {
						pendingFinish = null;
						pendingCallback = null;
					}
					finished.onFinish();
				}
			};
			mainHandler.post(pendingFinish);
		}
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored: the camera jumps at once and onFinish follows from the main
		// looper, whereas the library animates over that many milliseconds.
		animateCamera(update, callback);
	}

	private void cancelPendingAnimation() {
		if (pendingFinish != null) {
			mainHandler.removeCallbacks(pendingFinish);
			CancelableCallback cancelled = pendingCallback;
			pendingFinish = null;
			pendingCallback = null;
			cancelled.onCancel();
		}
	}

	private void applyCamera(CameraUpdate update) {
		camera = update.apply(camera, width(), height(), density());
		final CameraPosition changed = camera;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(changed);
				}
			}
		});
	}

	/** The map's width in pixels, or the screen's while the view has not been laid out. */
	private int width() {
		int width = view.getWidth();
		return width > 0 ? width : metrics().widthPixels;
	}

	private int height() {
		int height = view.getHeight();
		return height > 0 ? height : metrics().heightPixels;
	}

	private float density() {
		return metrics().density;
	}

	private DisplayMetrics metrics() {
		return view.getResources().getDisplayMetrics();
	}

	// ----- shapes

	private String newId(String prefix) {
		return prefix + (nextId++);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(newId("m"), options, markerHost);
		markers.put(marker.getId(), marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		final String id = newId("pl");
		Polyline polyline = new Polyline(id, options, new Runnable() {
			@Override
			public void run() {
				polylines.remove(id);
			}
		});
		polylines.put(id, polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		final String id = newId("ci");
		Circle circle = new Circle(id, options, new Runnable() {
			@Override
			public void run() {
				circles.remove(id);
			}
		});
		circles.put(id, circle);
		return circle;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		final String id = newId("go");
		GroundOverlay overlay = new GroundOverlay(id, options, new Runnable() {
			@Override
			public void run() {
				groundOverlays.remove(id);
			}
		});
		groundOverlays.put(id, overlay);
		return overlay;
	}

	/** Removes every marker, polyline, circle and ground overlay. */
	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		groundOverlays.clear();
		infoWindowMarker = null;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		// The library's GoogleMap has no such getter; this one, like getGroundOverlays and
		// getPolylines, returns a new list, so changing it leaves the map as it is.
		return new ArrayList<Marker>(markers.values());
	}

	/** The ground overlays on the map, in the order they were added. */
	public List<GroundOverlay> getGroundOverlays() {
		return new ArrayList<GroundOverlay>(groundOverlays.values());
	}

	/** The polylines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines.values());
	}

	// ----- settings

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isIndoorEnabled() {
		return indoorEnabled;
	}

	public boolean setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
		return true;
	}

	public boolean isBuildingsEnabled() {
		return buildingsEnabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No permission is checked in this stub; the library throws SecurityException when this is
		// enabled without a location permission granted.
		myLocationEnabled = enabled;
	}

	/**
	 * With the my-location layer on: the last location given to performMyLocationChange, else the
	 * device's last known one (GPS, then network); null otherwise.
	 */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		if (myLocation != null) {
			return myLocation;
		}
		try {
			LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// No location permission: no location.
		} catch (IllegalArgumentException e) {
			// Provider unknown on this device.
		}
		return null;
	}

	/** Answers from the main looper with an image of the map's size (an empty map). */
	public void snapshot(final SnapshotReadyCallback callback) {
		final int width = Math.max(1, width());
		final int height = Math.max(1, height());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			}
		});
	}

	// ----- listeners

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	/** The map counts as loaded at once: the callback is called from the main looper. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	// ----- user actions, as the map would report them

	/** A tap on a marker: its info window opens (closing any other). */
	public void performMarkerClick(Marker marker) {
		// No marker click listener is asked and the camera does not move; on a tap the library
		// first calls its OnMarkerClickListener and, unless that returns true, also centres the
		// camera on the marker.
		if (infoWindowMarker != null && infoWindowMarker != marker) {
			infoWindowMarker.hideInfoWindow();
		}
		marker.showInfoWindow();
	}

	/** A long press on the map at that point. */
	public void performMapLongClick(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	/** The my-location layer has a new fix: the map keeps it and hands it to the listener. */
	public void performMyLocationChange(Location location) {
		myLocation = location;
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}

	/** A tap on the open info window of the marker. */
	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
