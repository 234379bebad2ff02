/*
 * Drives the disruptions screens end to end: the home tile, then the choices list, then the public
 * transport list grouped by line, then the detail of an expanded line. The disruption service the
 * screen starts is run by hand, and the test polls the database before reading the choices,
 * because the lists show what that service saved. The expandable list is measured and laid out by
 * hand before its rows are read, since only laid-out rows exist as its children. clickRow is
 * shared with the road events test.
 */
package fr.ixsator.android_v2.disruptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.svc.ServiceDisruption;

/**
 * Home, "Perturbations" tile, "Transports en commun": the disruptions in force, grouped by line, and
 * the detail of a line's disruption.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisruptionsJobTest {

	@Test
	public void homeTileShowsTheDisruptionsInForceByLineAndTheirDetail() throws Exception {
		Activity home = AppStart.home();
		AppStart.tap(home.findViewById(R.id.home_ll_disruptions));
		Activity choices = AppStart.next(home, 10_000);

		// The screen asks ServiceDisruption for the network's disruptions; Android would run it.
		runStartedServices(ServiceDisruption.class);
		// Polls for up to 30 s, so the choices are not used before at least one disruption is
		// stored.
		AppStart.waitFor(() -> G.app.getDB().getDisruptionsCount() > 0, 30_000);

		ListView lv = (ListView) choices.findViewById(R.id.disruptions_home_activity_lv_disruptions_choices);
		clickRow(lv, choices.getString(R.string.disruptions_home_activity_choice_public_transport));
		Activity transit = AppStart.next(choices, 10_000);
		assertTrue(transit instanceof DisruptionsTransitActivity);

		// Lines 2 and A are disrupted now; the night works announced on line 1 have not begun.
		ExpandableListView elv = (ExpandableListView) transit.findViewById(R.id.disruptions_publictransport_activity_elv_disruptions_publictransport);
		// The group rows exist as children only after this pass, and only rows that fit in the
		// laid-out height are read below.
		layout(transit);
		List<String> numbers = new ArrayList<>();
		// Visible children are read, so this holds only while every group fits on screen.
		for (int i = 0; i < elv.getChildCount(); i++) {
			numbers.add(AppStart.text(elv.getChildAt(i), R.id.disruption_publictransport_activity_tv_line_num));
		}
		assertEquals(List.of("2", "A"), numbers);

		// Tapping line 2 opens its disruption: an alert, valid until tonight, on line 2, its middle stop
		// (Quai Brescon) not served.
		elv.performItemClick(elv.getChildAt(0), 0, elv.getItemIdAtPosition(0));
		layout(transit);
		View detail = elv.getChildAt(1);
		// The expected end of validity is today's date at 23:59, formatted with the app's display
		// format and the default locale, so it matches whatever day the test runs.
		Calendar tonight = Calendar.getInstance();
		tonight.set(Calendar.HOUR_OF_DAY, 23);
		tonight.set(Calendar.MINUTE, 59);
		assertEquals(transit.getString(R.string.disruption__alert), AppStart.text(detail, R.id.disruption_detail_tv_type));
		assertEquals(transit.getString(R.string.disruptions_alerts_activity_valid_until)
				+ new SimpleDateFormat(transit.getString(R.string.datetime_display_format), Locale.getDefault()).format(tonight.getTime()),
				AppStart.text(detail, R.id.disruption_detail_tv_end_validity));
		assertEquals("2", AppStart.text(detail, R.id.disruption__detail_list_line_tv_line_num));
		String stops = AppStart.text(detail, R.id.disruption__detail_list_line_tv_stops);
		assertTrue(stops, stops.contains("Quai Brescon"));
	}

	/**
	 * Clicks the first row whose item, turned into a string, equals the label, so the adapter's
	 * items must print as their labels. A fresh row view is built from the adapter for the click,
	 * so the row need not be on screen; when nothing matches, an AssertionError names the label.
	 */
	static void clickRow(ListView lv, String label) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (label.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Runs the services of that class that the app started, as Android would. */
	private static void runStartedServices(Class<? extends Service> type) {
		Intent intent;
		// Each call removes one intent from the queue, so intents for other classes are dropped,
		// not kept for later.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				// Each matching intent gets a new service, created and given one start command
				// with no flags and start id 1.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			}
		}
	}

	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force a 480 by 1600 pixel root, whatever the content asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}
}
