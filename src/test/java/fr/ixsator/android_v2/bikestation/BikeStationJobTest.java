package fr.ixsator.android_v2.bikestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceBikeStationAvailibility;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikeStationJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	@Test
	public void bikeStationOfTheNearbyMapShowsItsFreeBikesAndDocks() throws Exception {
		Activity home = AppStart.home();
		Device.startOnLine(43.4050, 5.0480);
		poll();

		AppStart.tap(home.findViewById(fr.ixsator.android_v2.busetang.R.id.home_ll_aProximite));
		Activity map = AppStart.next(home, 5_000);
		GoogleMap gMap = Device.map(map);
		AppStart.waitFor(() -> Device.marker(gMap, "Vélo Hôtel de Ville") != null, 10_000);
		Marker station = Device.marker(gMap, "Vélo Hôtel de Ville");

		gMap.performMarkerClick(station);
		gMap.performInfoWindowClick(station);
		Activity panel = AppStart.next(map, 5_000);
		assertTrue(panel instanceof MapSelectionBikeStationActivity);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.mapselection_bikestation_activity_linear_bikes).getVisibility());
		int bikes = number(panel, R.id.mapselection_bikestation_activity_tv_available_bikes);
		int docks = number(panel, R.id.mapselection_bikestation_activity_tv_available_docks);
		// The station by the town hall has 10 docks, each with a bike or free; its balloon tells the same
		assertEquals(10, bikes + docks);
		assertTrue(station.getSnippet(), station.getSnippet().endsWith("Vélos disponibles :: " + bikes + " Places libres :: " + docks));
	}

	@Test
	public void availabilityIsAskedAgainAMinuteLater() throws Exception {
		AppStart.home();
		Device.startOnLine(43.4050, 5.0480);
		poll();
		// The last answer came 90 s ago: in the foreground the app asks every 60 s
		SmartmovesDB db = G.app.getDB();
		oRecordedTime recorded = (oRecordedTime) db.getRecordedTime();
		SimpleDateFormat format = new SimpleDateFormat(G.app.context.getString(R.string.date_format) + " : " + G.app.context.getString(R.string.timeall_format));
		recorded.setBikeStationAvailability(format.format(new Date(System.currentTimeMillis() - 90_000)));
		db.updateRecordedTime(recorded);
		db.removeAllBikeStationAvailabilities();
		poll();
		Cursor availabilities = db.getBikeStationAvailabilities();
		assertEquals(5, availabilities.getCount());
		availabilities.close();
	}

	/** The availability alarm goes off and its service does its work. */
	private static void poll() throws InterruptedException {
		Device.fireAlarms(ServiceBikeStationAvailibility.class);
		Device.runServices(ServiceBikeStationAvailibility.class);
		Device.waitUntilDone(ServiceBikeStationAvailibility.class);
	}

	private static int number(Activity activity, int id) {
		return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
	}
}
