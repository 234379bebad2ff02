/*
 * Follows a favourite line through its whole life: it is starred from the timetables, listed in
 * the favourite lines, removed there, and the empty state is then shown; the public places
 * category is opened last. Each step checks both the screen and the database through
 * G.app.getDB(), so the star, the list and storage must agree. openLine is public because the
 * timetable tests reuse it to reach a line's directions screen from the home.
 */
package fr.ixsator.android_v2.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.hour.HourLineActivity;
import fr.ixsator.android_v2.hour.HourLineSensActivity;

/**
 * A user stars line 2 in the timetables, finds it in the favourite lines, then removes it there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesJobTest {

	@Test
	public void starALineThenSeeItAndRemoveItInFavourites() throws Exception {
		Activity home = AppStart.home();

		// Timetables: search "Croix" and open line 2, then tap its star.
		Activity sens = openLine(home, "Croix");
		View star = sens.findViewById(R.id.hourlinesens_activity_imgbtn_iconfav);
		star.performClick();
		assertTrue(star.isSelected());
		assertNotNull(G.app.getDB().getFavoriteLine(2));
		// Finished so that the favourites are opened from the home.
		sens.finish();

		// Favourites: the lines category lists it.
		AppStart.tap(home.findViewById(R.id.home_ll_favoris));
		Activity favorites = AppStart.next(home, 10_000);
		assertTrue(favorites instanceof FavoritesHomeActivity);
		View btnLines = favorites.findViewById(R.id.favorites_home_activity_btn_lines);
		// The lines button must be enabled now that a line is starred.
		assertTrue(btnLines.isEnabled());
		btnLines.performClick();
		Activity favLines = AppStart.next(favorites, 10_000);
		ListView list = favLines.findViewById(R.id.favorites_activity_lv);
		// Waits for exactly one row, the starred line.
		AppStart.waitFor(() -> list.getChildCount() == 1, 5_000);
		View row = list.getChildAt(0);
		assertEquals("Croix-Sainte - Paradis Saint-Roch", AppStart.text(row, R.id.favorites_lines_display_tv_line_name));

		// Remove it from the row's actions, which a tap on the row unfolds.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		View unfavorite = row.findViewById(R.id.favorites_action_iv_unfavorite);
		assertTrue(unfavorite.isShown());
		unfavorite.performClick();
		// Storage and the adapter must both be empty before the empty text is checked.
		AppStart.waitFor(() -> G.app.getDB().getFavoriteLinesCount() == 0 && list.getAdapter().getCount() == 0, 10_000);
		assertTrue(favLines.findViewById(R.id.favorites_activity_tv_empty).isShown());
		favLines.finish();

		// The public places category opens too (empty).
		favorites.findViewById(R.id.favorites_home_activity_btn_public_places).performClick();
		Activity favPlaces = AppStart.next(favorites, 10_000);
		assertTrue(favPlaces instanceof FavoritesPlacesActivity);
		assertTrue(favPlaces.findViewById(R.id.favorites_activity_tv_empty).isShown());
	}

	/** Timetables: search the line and open its first direction (the screen with the line's star). */
	public static Activity openLine(Activity home, String search) throws Exception {
		AppStart.tap(home.findViewById(R.id.home_ll_horaires));
		Activity lines = AppStart.next(home, 10_000);
		assertTrue(lines instanceof HourLineActivity);
		((TextView) lines.findViewById(R.id.hourline_et_line)).setText(search);
		ExpandableListView elv = lines.findViewById(R.id.hourline_elv_line);
		// Waits for a first group that has at least one child, so the position below exists.
		AppStart.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() > 0
				&& elv.getExpandableListAdapter().getChildrenCount(0) > 0, 5_000);
		// Group 0, child 0 is turned into a flat list position.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// getChildAt counts only visible rows, so the first visible position is subtracted to
		// reach that row's view.
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		Activity sens = AppStart.next(lines, 10_000);
		assertTrue(sens instanceof HourLineSensActivity);
		return sens;
	}
}
