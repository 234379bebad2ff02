package fr.ixsator.android_v2.sqlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.busetang.home.HomeActivity;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.launch.DataBaseUpdateActivity;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.NaturalOrderComparator;
import fr.ixsator.android_v2.tool.Tools;
import standin.backend.BackendStandIn;

/**
 * The rules of the network database that the journeys, timetables and the map rest on: the copy of
 * the downloaded file, the search by name (accents, phonetic spelling, house number, categories)
 * and the order of the lines. Run on the sample network that the start downloads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkDatabaseRulesTest {

	private SmartmovesDB DB;

	@Before
	public void start() throws Exception {
		BackendStandIn.start();
		AppStart.runUntil(HomeActivity.class, 120_000);
		DB = G.app.getDB();
	}

	@After
	public void end() {
		Device.endProcess();
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private static List<String> column(Cursor c, String name) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return values;
	}

	private String firstStop(String search) {
		List<oStop> stops = DB.getStopsByNameAsList(search, 10);
		return stops.isEmpty() ? null : stops.get(0).getLogicalName();
	}

	private static List<String> numbers(List<oLine> lines) {
		List<String> numbers = new ArrayList<String>();
		for (oLine line : lines) {
			numbers.add(line.getNumber());
		}
		return numbers;
	}

	@Test
	public void theDownloadedFileIsCopiedWhole() {
		// network_data.sql: 4 communes, 18 logical stops with 2 sides each, 19 places, 5 lines
		// with 2 directions, 10 streets, 6 modes, 1 network; then the SNCF network: 3 communes,
		// 5 stations of one stop point each, 1 train line with 2 directions
		assertEquals(7, count(DB.getAllCities()));
		assertEquals(41, count(DB.getAllStops()));
		assertEquals(19, count(DB.getAllPlaces()));
		assertEquals(6, count(DB.getAllLines()));
		assertEquals(10, count(DB.getAllStreets()));
		assertEquals(6, count(DB.getAllTransportModes()));
		assertEquals(2, count(DB.getAllNetworks()));
		assertEquals(74, count(DB.getDB().rawQuery("SELECT * FROM LineStop", null)));
		assertEquals(12, count(DB.getDB().rawQuery("SELECT * FROM LineSens", null)));
	}

	@Test
	public void anUpdateThatFailsKeepsTheNetworkAndSaysSo() throws Exception {
		// The network installed is older than the one served: at the next start, the app downloads
		// the served one (the patch is not found) and opens the update screen.
		DB.getDB().execSQL("UPDATE Db SET dbnetworkversion = '0'");
		Activity download = AppStart.runUntil(DataBaseDownloadActivity.class, 60_000);
		View button = download.findViewById(R.id.database_download_btn_download);
		AppStart.waitFor(() -> button.isEnabled() && button.isShown(), 10_000);
		button.performClick();
		Intent[] update = new Intent[1];
		AppStart.waitFor(() -> (update[0] = shadowOf(download).getNextStartedActivity()) != null, 30_000);

		// the file downloaded is of an older format: its stop points have no virtual flag (PTAVIRTUEL)
		File file = new File(Environment.getExternalStorageDirectory(), G.app.context.getString(R.string.db_name) + ".sqlite");
		file.delete();
		SQLiteDatabase older = SQLiteDatabase.openOrCreateDatabase(file, null);
		older.execSQL("CREATE TABLE COMMUNE (COM_ID INTEGER PRIMARY KEY, COM_LIBELLE TEXT, COM_CODEINSEE TEXT, PhoneticString TEXT)");
		older.execSQL("INSERT INTO COMMUNE VALUES (1, 'Martigues', '13056', ' MRTK ')");
		older.execSQL("CREATE TABLE ARRETLOGIQUE (ALNO INTEGER PRIMARY KEY, ALNOM TEXT, PhoneticString TEXT)");
		older.execSQL("CREATE TABLE POINTARRET (PTANO INTEGER PRIMARY KEY, COMIDENT INTEGER, ALNO INTEGER, TRANO INTEGER, PTANOM TEXT, LATITUDE REAL, LONGITUDE REAL)");
		older.close();

		Activity screen = AppStart.open(update[0]);
		assertEquals(DataBaseUpdateActivity.class, screen.getClass());
		TextView text = (TextView) screen.findViewById(R.id.database_updating_tv_updating);
		AppStart.waitFor(() -> screen.getString(R.string.Error).equals(text.getText().toString()), 10_000);
		assertEquals(7, count(DB.getAllCities()));
		assertEquals(41, count(DB.getAllStops()));
	}

	@Test
	public void stopsAreFoundWithoutAccentsAndBySound() {
		assertEquals("Hôpital des Rayettes", firstStop("hopital"));
		assertEquals("Jonquières Église", firstStop("jonquieres eglise"));
		assertEquals("Saint-Mitre Remparts", firstStop("saint mitre"));
		assertEquals("Ferrières Marché", firstStop("feriere marche"));
	}

	@Test
	public void streetsAreFoundByNameWithinTheirHouseNumbers() {
		// as the journey search splits the text: "12 rue jean jaures" = number 12 + street name
		String typed = "12 rue jean jaures";
		assertEquals("12", Tools.getStreetNumberPattern(typed));
		assertEquals(Arrays.asList("Rue Jean Jaurès"), column(DB.getStreetsByNameAndNumber(
				Tools.getStreetNamePattern(typed), Tools.getStreetNumberPattern(typed), -1, true), "streetname"));
		// Rue Jean Jaurès goes from 1 to 75
		assertEquals(0, count(DB.getStreetsByNameAndNumber("rue jean jaures", "200", -1, true)));
	}

	@Test
	public void placesOfExcludedCategoriesStayOutWhenTheCityMatches() {
		// a parking in Martigues, next to the places of the sample
		DB.getDB().execSQL("INSERT INTO Place (placeid, placecityid, placename, placelatitude, placelongitude, placenamephonetic, placecategorytype)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {100, 1, "Parking du Port", "43.4050", "5.0500",
				Tools.getPhoneticWordsPattern("Parking du Port"), 2});
		// the journey search: every place but bike stations, park and rides and parkings
		String[] excluded = {"4", "3", "2"};
		// the places of Martigues match by their city, the parking does not
		assertEquals(Arrays.asList("Mairie de Martigues"), column(DB.getAllPlacesByName("parking martigues", -1, true, excluded, true), "placename"));
	}

	@Test
	public void linesAreFilteredByNameWithoutAccents() {
		// the timetables' line filter: "%" + typed text + "%"
		ArrayList<String> modes = new ArrayList<String>(Arrays.asList("BUS", "TRAM"));
		List<oNetwork> networks = DB.getAllNetworksAsListPopulatedWithFilteredLines("%hopital%", new int[] {1}, modes);
		assertEquals(Arrays.asList("1"), numbers(networks.get(0).getLines()));
		networks = DB.getAllNetworksAsListPopulatedWithFilteredLines("%Chateauneuf%", new int[] {1}, modes);
		assertEquals(Arrays.asList("B"), numbers(networks.get(0).getLines()));
	}

	@Test
	public void linesAreSortedByModeThenByNumber() {
		List<oLine> lines = DB.getAllLinesAsList();
		Collections.reverse(lines);
		// tramway first, then the buses: numbers in numeric order, letters after numbers; then the train
		assertEquals(Arrays.asList("A", "1", "2", "3", "B", "TER"), numbers(Tools.getSortedLines(lines)));

		List<String> numbers = new ArrayList<String>(Arrays.asList("10", "b", "2", "10A", "1", "C"));
		Collections.sort(numbers, NaturalOrderComparator.CASEINSENSITIVE_NUMERICAL_ORDER);
		assertEquals(Arrays.asList("1", "2", "10", "10A", "b", "C"), numbers);
	}
}
