package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.widget.JourneySynthesisResultView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneyJobTest {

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
	}

	public static Activity openFirstSolution() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_trajet));
		Activity journey = AppStart.next(home, 10_000);

		pick(journey, R.id.journey_activity_et_start, "Rayettes", "Hôpital des Rayettes");
		pick(journey, R.id.journey_activity_et_end, "Canto", "Canto-Perdrix");

		journey.findViewById(R.id.journey_activity_btn_search).performClick();
		Activity synthesis = AppStart.next(journey, 10_000);
		ViewGroup results = (ViewGroup) synthesis.findViewById(R.id.journeysynthesis_activity_hll_results);
		AppStart.waitFor(() -> results.getChildCount() == 3, 30_000);
		// One solution every 20 minutes, each 15 minutes long, the first one not before the asked time.
		Date asked = new Date(System.currentTimeMillis() - 60_000);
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

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
