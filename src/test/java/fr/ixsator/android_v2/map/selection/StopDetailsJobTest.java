package fr.ixsator.android_v2.map.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;

/**
 * Nearby map, a stop's balloon, its selection panel, "Plus d'informations": the stop's accessibility
 * and amenities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopDetailsJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void moreInformationShowsTheStopsAccessibilityAndAmenities() throws Exception {
		// The town hall stop: blind, deaf and wheelchair access (no help for mental illness); a
		// shelter, a bike rack and a bench, no washroom.
		Dialog dialog = moreInformation("Hôtel de Ville");
		LinearLayout accessibility = (LinearLayout) dialog.findViewById(R.id.stop_details_ll_accessibility);
		LinearLayout amenities = (LinearLayout) dialog.findViewById(R.id.stop_details_ll_amenities);
		AppStart.waitFor(() -> accessibility.getChildCount() > 0, 10_000);
		assertEquals(3, accessibility.getChildCount());
		assertEquals(View.VISIBLE, amenities.getVisibility());
		assertEquals(3, amenities.getChildCount());
	}

	@Test
	public void moreInformationShowsTheAmenitiesOfAStopWithoutAccessibilityData() throws Exception {
		// The bus station stop: its accessibility is not known; a shelter, a washroom and a bench.
		Dialog dialog = moreInformation("Gare Routière");
		LinearLayout amenities = (LinearLayout) dialog.findViewById(R.id.stop_details_ll_amenities);
		AppStart.waitFor(() -> amenities.getChildCount() > 0, 10_000);
		assertEquals(View.VISIBLE, amenities.getVisibility());
		assertEquals(3, amenities.getChildCount());
	}

	/** From the home, by the town hall of Martigues: the nearby map, that stop's panel, "Plus d'informations". */
	private static Dialog moreInformation(String stopName) throws Exception {
		Activity home = AppStart.home();
		// By the town hall of Martigues
		Device.startOnLine(43.4050, 5.0480);
		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		GoogleMap gMap = Device.map(map);
		AppStart.waitFor(() -> Device.marker(gMap, stopName) != null, 10_000);

		Marker stop = Device.marker(gMap, stopName);
		gMap.performMarkerClick(stop);
		gMap.performInfoWindowClick(stop);
		Activity panel = AppStart.next(map, 5_000);
		assertTrue(panel instanceof MapSelectionStopActivity);

		ListView actions = (ListView) panel.findViewById(R.id.mapselection_lv_actions);
		int row = -1;
		for (int i = 0; i < actions.getCount(); i++) {
			if (panel.getString(R.string.mapselection_stop_activity_more_info)
					.equals(AppStart.text(actions.getAdapter().getView(i, null, actions), R.id.mapselection_list_default_item_tv_text))) {
				row = i;
			}
		}
		actions.performItemClick(actions.getAdapter().getView(row, null, actions), row, actions.getItemIdAtPosition(row));
		return ShadowDialog.getLatestDialog();
	}
}
