package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.map.Device;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tracking.TrackingJobTest;
import fr.ixsator.android_v2.widget.JourneySynthesisResultView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneyJobTest {

	@After
	public void end() {
		Device.endProcess();
	}

	/**
	 * Home tile, departure and arrival picked in the local search, the planner's three successive
	 * solutions (line 1 runs from Hôpital des Rayettes, its first stop, to Canto-Perdrix, 5 stops
	 * later, every 20 minutes), then the detail of the first one, whose hours the user refreshes.
	 */
	@Test
	public void plansAJourneyBetweenTwoStopsAndShowsItsDetail() throws Exception {
		Activity detail = openFirstSolution();
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		View row = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
		assertTrue(AppStart.text(row, R.id.journeydetailed_display_tv_departure).contains("Hôpital des Rayettes"));
		assertTrue(AppStart.text(row, R.id.journeydetailed_display_tv_arrival).contains("Canto-Perdrix"));
		assertEquals("1", AppStart.text(row, R.id.journeydetailed_display_tv_line_number));
		int departure = minutes(AppStart.text(row, R.id.journeydetailed_display_tv_departure_time));
		assertTrue(departure % 20 == 0 && departure >= 6 * 60 && departure <= 21 * 60);
		assertEquals(departure + 15, minutes(AppStart.text(row, R.id.journeydetailed_display_tv_arrival_time)));

		// "Actualiser": the course's hours are read again (GetJourneyLineHours) and the list redrawn.
		boolean[] redrawn = { false };
		sections.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		AppStart.waitFor(() -> redrawn[0], 10_000);
		row = sections.getAdapter().getView(sections.getHeaderViewsCount(), null, sections);
		assertEquals(departure, minutes(AppStart.text(row, R.id.journeydetailed_display_tv_departure_time)));
	}

	/**
	 * A tap on the ride's row of the detail opens the journey's map on that section: one page for
	 * the overview, the departure, each section and the arrival, the stops of the ride on the map.
	 */
	@Test
	public void opensTheJourneyMapOnASection() throws Exception {
		Activity detail = openFirstSolution();
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		sections.performItemClick(null, sections.getHeaderViewsCount(), 0);
		Activity map = AppStart.next(detail, 10_000);
		ViewPager pager = (ViewPager) map.findViewById(R.id.journeymap_activity_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Étape", pager.getAdapter().getPageTitle(2).toString());
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.journeymap_activity_mapview)).getMap();
		AppStart.waitFor(() -> googleMap != null && !googleMap.getMarkers().isEmpty(), 10_000);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : googleMap.getMarkers()) {
			titles.add(marker.getTitle());
		}
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Hôpital des Rayettes", "Gare Routière", "Canto-Perdrix")));
	}

	/**
	 * The detail's date: a tap on the departure box already ticked ticks the arrival box, and the
	 * journey is then asked for by its arrival.
	 */
	@Test
	public void theDateDialogKeepsTheDepartureOrArrivalLeftTicked() throws Exception {
		Activity detail = openFirstSolution();
		detail.findViewById(R.id.journeydetailed_activity_btn_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox departure = (CheckBox) dialog.findViewById(R.id.datetime_cb_start);
		CheckBox arrival = (CheckBox) dialog.findViewById(R.id.datetime_cb_end);
		assertTrue(departure.isChecked());
		departure.performClick();
		assertTrue(arrival.isChecked());
		assertEquals(1, G.app.getUser_2().getJourneyType());
	}

	/**
	 * From a public place to an address: a walk to the stop nearest the hospital, a bus (line 1 or
	 * 3) to the stop nearest number 12 of the street, a walk to the address.
	 */
	@Test
	public void plansAJourneyFromAPlaceToAnAddress() throws Exception {
		Activity journey = openJourneyScreen();
		pickRow(journey, R.id.journey_activity_et_start, "Centre hosp", "Centre hospitalier");
		pickRow(journey, R.id.journey_activity_et_end, "12 rue de la republique", "Rue de la République");
		Activity detail = searchAndOpenFirst(journey);
		assertEquals("[WALK, BUS, WALK]", modes(detail).toString());
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		View ride = sections.getAdapter().getView(sections.getHeaderViewsCount() + 1, null, sections);
		assertTrue(AppStart.text(ride, R.id.journeydetailed_display_tv_departure).contains("Hôpital des Rayettes"));
		assertTrue(AppStart.text(ride, R.id.journeydetailed_display_tv_arrival).contains("Hôtel de Ville"));
	}

	/**
	 * In the detail of the bus ride from Hôpital des Rayettes to Canto-Perdrix, the arrival changed
	 * to an address: the journey is searched again, now ends with a walk to the address, and the ride
	 * to Canto-Perdrix is no longer listed.
	 */
	@Test
	public void changingTheArrivalInTheDetailNoLongerListsTheFormerRide() throws Exception {
		Activity detail = openFirstSolution();
		oJourneyDetailedSection ride = section(detail, 0);
		AppStart.tap(detail.findViewById(R.id.journeydetailed_activity_et_arrival));
		Activity select = AppStart.next(detail, 10_000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_select)).setText("12 rue de la republique");
		ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_select);
		AppStart.waitFor(() -> row(list, "Rue de la République") >= 0, 10_000);
		list.performItemClick(null, row(list, "Rue de la République"), 0);
		AppStart.returnResult(detail, select);
		AppStart.waitFor(() -> !modes(detail).isEmpty(), 10_000);
		List<String> modes = modes(detail);
		assertEquals("WALK", modes.get(modes.size() - 1));
		for (int i = 0; i < modes.size(); i++) {
			assertTrue(section(detail, i).getEndType() != ride.getEndType() || section(detail, i).getEndId() != ride.getEndId());
		}
	}

	/** From "Ma position", by Croix-Sainte: a walk to that stop, then line 2 to Quai Brescon. */
	@Test
	public void plansAJourneyFromMyPosition() throws Exception {
		Activity home = AppStart.home();
		Device.startOnLine(43.4190, 5.0575);
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		assertEquals("Ma position", ((TextView) journey.findViewById(R.id.journey_activity_et_start)).getText().toString());
		pick(journey, R.id.journey_activity_et_end, "Quai B", "Quai Brescon");
		Activity detail = searchAndOpenFirst(journey);
		assertEquals("[WALK, BUS]", modes(detail).toString());
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		View ride = sections.getAdapter().getView(sections.getHeaderViewsCount() + 1, null, sections);
		assertEquals("2", AppStart.text(ride, R.id.journeydetailed_display_tv_line_number));
		assertTrue(AppStart.text(ride, R.id.journeydetailed_display_tv_departure).contains("Croix-Sainte"));
	}

	/**
	 * The journey from "Ma position" planned from its detail's menu, then made a favourite from the
	 * planned journeys' menu: its start and arrival are written again on the row.
	 */
	@Test
	public void makesAPlannedJourneyFromMyPositionAFavourite() throws Exception {
		Activity home = AppStart.home();
		Device.startOnLine(43.4190, 5.0575);
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		pick(journey, R.id.journey_activity_et_end, "Quai B", "Quai Brescon");
		Activity detail = searchAndOpenFirst(journey);
		TrackingJobTest.quickAction(detail, R.string.journeydetailed_activity_plan_journey);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.journey_planned));
		Activity planned = AppStart.next(detail, 10_000);
		ListView list = (ListView) planned.findViewById(R.id.journeydetailed_planned_activity_lv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.journeydetailed_planned_display_iv_menu).performClick();
		ArrayList<View> items = new ArrayList<View>();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(items, planned.getString(R.string.favorites_home_activity_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		items.get(0).performClick();
		oJourneyDetailed plannedJourney = (oJourneyDetailed) list.getAdapter().getItem(0);
		assertTrue(G.app.getDB().getFavoriteJourney(plannedJourney.getJourneyId()) != null);
		assertTrue(AppStart.text(row, R.id.journeydetailed_planned_display_tv_arrival_name).contains("Quai Brescon"));
	}

	/**
	 * 1.2 km from Croix-Sainte, the nearest stop, beyond the 1 km walk of the settings: no
	 * solution, then the search again without the user's filters (a walk of up to 3 km) finds one
	 * and warns that it ignores the preferences.
	 */
	@Test
	public void retriesWithoutTheWalkLimitWhenNoStopIsNearEnough() throws Exception {
		Activity home = AppStart.home();
		Device.startOnLine(43.4300, 5.0600);
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);
		pick(journey, R.id.journey_activity_et_end, "Quai B", "Quai Brescon");
		Activity detail = searchAndOpenFirst(journey);
		assertEquals("[WALK, BUS]", modes(detail).toString());
		assertTrue(section(detail, 0).getDistance() > 1000);
		assertEquals(journey.getString(R.string.display_alternative_options_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Between two places 2 km apart, by car to the park and ride nearest the arrival then on foot,
	 * by bike, and by shared bike from the station nearest the start to the one nearest the end.
	 */
	@Test
	public void plansAJourneyByCarByBikeAndByBikeSharing() throws Exception {
		Activity journey = openJourneyScreen();
		pickRow(journey, R.id.journey_activity_et_start, "Lycee Paul", "Lycée Paul Langevin");
		pickRow(journey, R.id.journey_activity_et_end, "Stade Francis", "Stade Francis Turcan");

		// By car, "OK", then where to park: the park and ride
		chooseMode(journey, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity detail = searchAndOpenFirst(journey);
		assertEquals("[BOARDING_TIME, PRIVATE_VEHICLE, PARKING_TIME, WALK]", modes(detail).toString());
		assertEquals("Parc relais Gare Routière", section(detail, 1).getSteps().get(0).getEndName());

		chooseMode(journey, 2);
		assertEquals("[BICYCLE]", modes(searchAndOpenFirst(journey)).toString());

		chooseMode(journey, 3);
		detail = searchAndOpenFirst(journey);
		assertEquals("[WALK, BICYCLE, WALK]", modes(detail).toString());
		assertTrue(section(detail, 1).getSteps().get(0).getStartName().startsWith("Vélo "));
	}

	/**
	 * "Actualiser" once the first solution is listed: the search starts again and the list holds
	 * the three new solutions, 20 minutes apart, none of the first search's.
	 */
	@Test
	public void refreshingWhileSolutionsComeListsEachSolutionOnce() throws Exception {
		Activity journey = openJourneyScreen();
		pick(journey, R.id.journey_activity_et_start, "Rayettes", "Hôpital des Rayettes");
		pick(journey, R.id.journey_activity_et_end, "Canto", "Canto-Perdrix");
		journey.findViewById(R.id.journey_activity_btn_search).performClick();
		Activity synthesis = AppStart.next(journey, 10_000);
		ViewGroup results = (ViewGroup) synthesis.findViewById(R.id.journeysynthesis_activity_hll_results);
		AppStart.waitFor(() -> results.getChildCount() > 0, 30_000);
		synthesis.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		AppStart.waitFor(() -> results.getChildCount() >= 3, 30_000);
		long settled = System.currentTimeMillis() + 3_000;
		AppStart.waitFor(() -> System.currentTimeMillis() > settled, 10_000);
		assertEquals(3, results.getChildCount());
		for (int i = 1; i < 3; i++) {
			oJourneyDetailed solution = ((JourneySynthesisResultView) ((ViewGroup) results.getChildAt(i)).getChildAt(0)).getJourney();
			oJourneyDetailed previous = ((JourneySynthesisResultView) ((ViewGroup) results.getChildAt(i - 1)).getChildAt(0)).getJourney();
			assertEquals(20 * 60_000, solution.getDepartureDateAsDate().getTime() - previous.getDepartureDateAsDate().getTime());
		}
	}

	static Activity openJourneyScreen() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		return AppStart.next(home, 10_000);
	}

	/** The journey screen's mode row, then that mode in its dialog. */
	public static void chooseMode(Activity journey, int position) {
		AppStart.tap(journey.findViewById(R.id.journey_activity_rl_mode));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** "Rechercher", then the detail of the first solution listed. */
	public static Activity searchAndOpenFirst(Activity journey) throws Exception {
		journey.findViewById(R.id.journey_activity_btn_search).performClick();
		Activity synthesis = AppStart.next(journey, 10_000);
		ViewGroup results = (ViewGroup) synthesis.findViewById(R.id.journeysynthesis_activity_hll_results);
		AppStart.waitFor(() -> results.getChildCount() > 0, 30_000);
		results.getChildAt(0).performClick();
		return AppStart.next(synthesis, 10_000);
	}

	static oJourneyDetailedSection section(Activity detail, int i) {
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		return (oJourneyDetailedSection) sections.getAdapter().getItem(sections.getHeaderViewsCount() + i);
	}

	/** The transport mode of each section of the detail. */
	static List<String> modes(Activity detail) {
		ListView sections = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		List<String> modes = new ArrayList<String>();
		for (int i = 0; i < sections.getAdapter().getCount() - sections.getHeaderViewsCount() - sections.getFooterViewsCount(); i++) {
			modes.add(section(detail, i).getTransportMode());
		}
		return modes;
	}

	public static Activity openFirstSolution() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);

		pick(journey, R.id.journey_activity_et_start, "Rayettes", "Hôpital des Rayettes");
		pick(journey, R.id.journey_activity_et_end, "Canto", "Canto-Perdrix");

		// One solution every 20 minutes, each 15 minutes long, the first one not before the asked time.
		Date asked = new Date(System.currentTimeMillis() - 60_000);
		journey.findViewById(R.id.journey_activity_btn_search).performClick();
		Activity synthesis = AppStart.next(journey, 10_000);
		ViewGroup results = (ViewGroup) synthesis.findViewById(R.id.journeysynthesis_activity_hll_results);
		AppStart.waitFor(() -> results.getChildCount() == 3, 30_000);
		for (int i = 0; i < 3; i++) {
			oJourneyDetailed solution = ((JourneySynthesisResultView) ((ViewGroup) results.getChildAt(i)).getChildAt(0)).getJourney();
			assertEquals(15 * 60_000, solution.getArrivalDateAsDate().getTime() - solution.getDepartureDateAsDate().getTime());
			assertEquals(0, solution.getChange());
			if (i == 0) {
				assertTrue(solution.getDepartureDateAsDate().after(asked));
			} else {
				oJourneyDetailed previous = ((JourneySynthesisResultView) ((ViewGroup) results.getChildAt(i - 1)).getChildAt(0)).getJourney();
				assertEquals(20 * 60_000, solution.getDepartureDateAsDate().getTime() - previous.getDepartureDateAsDate().getTime());
			}
		}

		results.getChildAt(0).performClick();
		return AppStart.next(synthesis, 10_000);
	}

	/**
	 * Focuses the departure or arrival field, types in the selection screen it opens, taps the stop
	 * row and hands the screen's answer back to the journey screen.
	 */
	static void pick(Activity journey, int fieldId, String typed, String stopName) throws Exception {
		journey.findViewById(fieldId).requestFocus();
		Activity select = AppStart.next(journey, 10_000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_select)).setText(typed);
		ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_select);
		AppStart.waitFor(() -> list.getAdapter().getCount() > 0, 10_000);
		assertEquals(stopName, ((oStop) list.getAdapter().getItem(0)).getLogicalName());
		list.performItemClick(null, 0, 0);
		AppStart.returnResult(journey, select);
		assertTrue(((TextView) journey.findViewById(fieldId)).getText().toString().startsWith(stopName));
	}

	/** Types in the selection screen and taps the first row whose title holds that name. */
	public static void pickRow(Activity journey, int fieldId, String typed, String name) throws Exception {
		journey.findViewById(fieldId).requestFocus();
		Activity select = AppStart.next(journey, 10_000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_select)).setText(typed);
		ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_select);
		AppStart.waitFor(() -> row(list, name) >= 0, 10_000);
		list.performItemClick(null, row(list, name), 0);
		AppStart.returnResult(journey, select);
		assertTrue(((TextView) journey.findViewById(fieldId)).getText().toString().contains(name));
	}

	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = AppStart.text(list.getAdapter().getView(i, null, list), R.id.journeyselect_display_tv_title);
			if (title != null && title.contains(name)) {
				return i;
			}
		}
		return -1;
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
