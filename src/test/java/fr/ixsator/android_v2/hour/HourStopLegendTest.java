package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.favorites.FavoritesJobTest;
import fr.ixsator.android_v2.tool.LegendActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourStopLegendTest {

	/** A stop's timetable, menu "Légende": the page that tells its colours and symbols. */
	@Test
	public void stopTimetableLegendOpensItsPage() throws Exception {
		Activity directions = FavoritesJobTest.openLine(AppStart.home(), "Rayettes");
		((ListView) directions.findViewById(R.id.hourlinesens_activity_lv_sens)).performItemClick(null, 0, 0);
		Activity stops = AppStart.next(directions, 10_000);
		ListView lvStops = stops.findViewById(R.id.hourlinestops_activity_lv_stops);
		AppStart.waitFor(() -> lvStops.getAdapter() != null && lvStops.getAdapter().getCount() > lvStops.getHeaderViewsCount(), 10_000);
		// The first stop is the first row after the list's headers.
		lvStops.performItemClick(null, lvStops.getHeaderViewsCount(), 0);
		Activity stop = AppStart.next(stops, 10_000);

		shadowOf(stop).clickMenuItem(R.id.caption);
		Activity legend = AppStart.next(stop, 5_000);
		assertTrue(legend instanceof LegendActivity);
		assertEquals(stop.getString(R.string.caption), legend.getTitle().toString());
		// The shadow gives the URL the legend's web view last loaded.
		String url = shadowOf((WebView) legend.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/hour_stop_activity_legend.html", url);
		String page;
		// The asset prefix is cut off to get the path under the assets, and try-with-resources
		// closes the stream.
		try (InputStream in = legend.getAssets().open(url.substring("file:///android_asset/".length()))) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("Légende des horaires"));
		assertTrue(page.contains("vert : heure en temps réel"));
	}
}
