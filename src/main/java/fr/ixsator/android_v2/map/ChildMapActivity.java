/*
 * Base for map screens opened from another screen. Subclasses call showUpButton and loadLineStops
 * in onCreate, then initMap from onMapReady, which stores the map in gMap and may install a
 * balloon adapter. Each subclass registers itself in G under its class name, and the GPS logger
 * then calls refreshPosition, which uses moveUserMarker. Back removes that registration and closes
 * the screen, and a child started with request code 0 that returns RESULT_OK closes the
 * application through finishApp.
 */
package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;

import java.util.List;

/**
 * Carte ouverte depuis un autre ecran (arrets d'une ligne, prochains passages, parkings et stations
 * velo, suivi) : la carte prete, la position de l'utilisateur suivie, le retour ferme l'ecran, et un
 * ecran fils qui ferme l'application ferme celui-ci aussi.
 */
public abstract class ChildMapActivity extends SmartmovesMapActivity implements OnMapReadyCallback {

	/**
	 * Reads the stops of the line direction that have a position, in their order on the line.
	 */
	protected void loadLineStops(int lineId, int sens, List<oStop> stops) {
		// Stops are appended to the caller's list, which is not cleared; calling twice would
		// duplicate every stop.
		SmartmovesDB DB = G.app.getDB();
		Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sens);
		if (cLineStops != null) {
			if (cLineStops.moveToFirst()) {
				do {
					// Column 1 is the stop id.
					oStop stop = (oStop) DB.getStop(cLineStops.getInt(1));
					// Stops the database cannot build, or without latitude or longitude, are
					// skipped, so every stop in the list can be placed on the map.
					if (stop != null && stop.getLatitude() != null && stop.getLongitude() != null) {
						stops.add(stop);
					}
				} while (cLineStops.moveToNext());
			}
			// The cursor is closed even when it had no rows; a null cursor adds nothing.
			cLineStops.close();
		}
	}

	/** Action bar without title, with the Up button. */
	protected void showUpButton() {
		// getActionBar returns null when the window has no action bar; the screen then simply has
		// no Up button.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * The map is ready: kept in gMap, without rotation; with balloons, a marker of the screen shows
	 * its balloon (BalloonV2Factory).
	 */
	protected void initMap(GoogleMap googleMap, boolean withBalloons) {
		gMap = googleMap;
		// Initialises the Maps library classes, such as bitmap descriptors, before markers are
		// built.
		MapsInitializer.initialize(this);

		if (withBalloons) {
			// The Maps API calls getInfoWindow first; when it returns null, it calls
			// getInfoContents, and when both return null it shows its default window.
			gMap.setInfoWindowAdapter(new InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					CustomMarker selectedMarker = findMapItem(marker);
					View v = null;
					if (selectedMarker != null) {
						v = BalloonV2Factory.getView(ChildMapActivity.this, selectedMarker);
						// The balloon view is recorded against its marker on the map view, which
						// keeps the pair of the open balloon.
						mapView.setMarkerWithInfoWindow(selectedMarker, v);
					}
					return v;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});
		}
		// Rotation is turned off, so the map always keeps north up.
		gMap.getUiSettings().setRotateGesturesEnabled(false);
	}

	/**
	 * A new position from the GPS logger: the user marker moves (with its circle and heading arrow
	 * when asked) and, when it moved and follow is set, the map centres on it.
	 */
	protected void moveUserMarker(final boolean circleAndNavigation, final boolean follow) {
		// Map objects must be changed on the UI thread, so the update is posted there whatever
		// thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gMap != null && getUserPosition() != null) {
					// The same flag turns on both the accuracy circle and the heading arrow; the
					// map only follows when refreshUserPosition reports a move and follow is true.
					if (refreshUserPosition(getMapActivityType(), circleAndNavigation, circleAndNavigation) && follow) {
						centerOnUser(false);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the "new_intent" entry that MapLineStopActivity sets before opening a child
		// screen.
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Removes the registration that subclasses add under their class name in onCreate, so the
		// GPS logger stops calling this screen.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key goes through onBackPressed, so both paths clear the registration and play
		// the same transition.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child closing the application closes this screen too.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}
}
