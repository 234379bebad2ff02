package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.tool.AnimationTool;

/**
 * Carte de suivi : la position de l'utilisateur, suivie a chaque nouvelle position enregistree par
 * le service GPS (refreshPosition).
 */
public class MapTrackingActivity extends SmartmovesMapActivity implements OnMapReadyCallback {

	/** Type of map given to the markers of this screen. */
	private static final int MAP_ACTIVITY_TYPE = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maptracking_activity);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Registered for the GPS logger, which calls refreshPosition while this screen is shown.
		G.set(this.getClass().getName(), this);

		mapView = (EventAwareMapView) findViewById(R.id.maptracking_activity_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		MapsInitializer.initialize(this);
		gMap.getUiSettings().setRotateGesturesEnabled(false);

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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gMap != null && getUserPosition() != null) {
					if (refreshUserPosition(MAP_ACTIVITY_TYPE, true, true)) {
						centerOnUser(false);
					}
				}
			}
		});
	}

	@Override
	protected int getMapActivityType() {
		return MAP_ACTIVITY_TYPE;
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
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
