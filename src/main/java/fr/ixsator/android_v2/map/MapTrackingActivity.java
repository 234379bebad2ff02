/*
 * Map that shows and follows the user's position. onCreate registers the screen in G for the GPS
 * logger and requests the map; onMapReady draws the user marker with circle and heading arrow and
 * centres on it if a position exists. Each later refreshPosition moves the marker and re-centres
 * when it moved.
 */
package fr.ixsator.android_v2.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.EventAwareMapView;

/**
 * Carte de suivi : la position de l'utilisateur, suivie a chaque nouvelle position enregistree par
 * le service GPS (refreshPosition).
 */
public class MapTrackingActivity extends ChildMapActivity {

	/** Type of map given to the markers of this screen. */
	private static final int MAP_ACTIVITY_TYPE = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maptracking_activity);

		showUpButton();

		// Registered for the GPS logger, which calls refreshPosition while this screen is shown.
		G.set(this.getClass().getName(), this);

		mapView = (EventAwareMapView) findViewById(R.id.maptracking_activity_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// No balloons: the only marker on this map is the user.
		initMap(googleMap, false);

		// Without a position yet, the camera stays at its default until a refreshPosition reports
		// a move.
		if (getUserPosition() != null) {
			drawUserPosition(MAP_ACTIVITY_TYPE, true, true);
			centerOnUser();
		}
	}

	/**
	 * Called by the GPS logger when a new position is stored: the user marker moves and the map
	 * follows it.
	 */
	public void refreshPosition() {
		// Circle, heading arrow and follow are all on, unlike the other child maps.
		moveUserMarker(true, true);
	}

	@Override
	protected int getMapActivityType() {
		return MAP_ACTIVITY_TYPE;
	}
}
