/*
 * Parent of the favorites screens that builds and handles their options menu. After the parent
 * menu is created, per-project resource values decide which favorite categories stay active.
 * Parkings, bike stations, public places and streets each read an integer, and the journeys entry
 * reads a boolean. Item selection sends each favorite category to its own screen. It also handles
 * exit, share, settings, refresh and a return to the home screen, and passes any other item up to
 * the parent class.
 */
package fr.ixsator.android_v2.favorites;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

/**
 * Base activity for the favorites screens, sharing their options menu
 */
public abstract class AFavoritesActivity extends AppActivity {
	
	/*
	 *** Menu creation
	 */
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The parent call runs first and its result is returned unchanged at the end, so this
		// method only adjusts items and never decides whether the menu is shown.
		boolean retVal = super.onCreateOptionsMenu(menu);
		
	  // Specific: disable and change icon of the Parkings menu item
		int parking_actived = G.app.context.getResources().getInteger(R.integer.specific_project_parking_actived);
		// A value of 2 or more leaves the item as it is. A value of 1 keeps it visible but
		// disabled and greyed, and 0 also hides it; for example, 1 gives a grey, unclickable
		// Parkings entry.
		if (parking_actived < 2) {
			MenuItem menuParkings = menu.findItem(R.id.favorites_parkings);
			menuParkings.setEnabled(false);
			if (parking_actived==0) {
				menuParkings.setVisible(false);
			}
			Drawable resIcon = menuParkings.getIcon();
			if (resIcon != null) {
				// mutate() gives this icon its own state before tinting, so the grey filter does
				// not spread to other drawables loaded from the same resource.
				resIcon = resIcon.mutate();
				// SRC_IN replaces the colour of every opaque pixel with grey while keeping the
				// icon's shape and transparency.
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuParkings.setIcon(resIcon);
			}
		}
		
	  // Specific: disable and change icon of the Bikestations menu item
		int bikestation_actived = G.app.context.getResources().getInteger(R.integer.specific_project_bikestation_actived);
		// Same three-way rule as parkings: below 2 disables and greys the item, and exactly 0 also
		// hides it.
		if (bikestation_actived < 2) {
			MenuItem menuBikeStations = menu.findItem(R.id.favorites_bikestations);
			menuBikeStations.setEnabled(false);
			if (bikestation_actived==0) {
				menuBikeStations.setVisible(false);
			}
			Drawable resIcon = menuBikeStations.getIcon();
			if (resIcon != null) {
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuBikeStations.setIcon(resIcon);
			}
		}
		

	  // Specific: disable and change icon of the Public places menu item
		int publicplace_actived = G.app.context.getResources().getInteger(R.integer.specific_project_publicplace_actived);
		// Public places follow the same rule, keyed on the favorites_publicsplaces item id.
		if (publicplace_actived < 2) {
			MenuItem menuPublicPlaces = menu.findItem(R.id.favorites_publicsplaces);
			menuPublicPlaces.setEnabled(false);
			if (publicplace_actived==0) {
				menuPublicPlaces.setVisible(false);
			}
			Drawable resIcon = menuPublicPlaces.getIcon();
			if (resIcon != null) {
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuPublicPlaces.setIcon(resIcon);
			}
		}
		

	  // Specific: disable and change icon of the Streets menu item
		int street_actived = G.app.context.getResources().getInteger(R.integer.specific_project_street_actived);
		// The streets category uses the favorites_adresses item id, under the same below-2 and
		// equal-0 rule.
		if (street_actived < 2) {
			MenuItem menuStreets = menu.findItem(R.id.favorites_adresses);
			menuStreets.setEnabled(false);
			if (street_actived==0) {
				menuStreets.setVisible(false);
			}
			Drawable resIcon = menuStreets.getIcon();
			if (resIcon != null) {
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuStreets.setIcon(resIcon);
			}
		}
		
	  // Specific: project without trip planner, hide the Journeys menu item

		if (G.app.context.getResources().getBoolean(R.bool.specific_project_no_trip_planner)) {
			MenuItem menuJourney = menu.findItem(R.id.favorites_journeys);
			menuJourney.setEnabled(false);
			menuJourney.setVisible(false);
			Drawable resIcon = menuJourney.getIcon();
			if (resIcon != null) {
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuJourney.setIcon(resIcon);
			}
		}
		
		return retVal;
	}
	
	/*
	 *** Select actions
	 */
	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retVal = true; // Handled here unless delegated to super
		int itemId = item.getItemId();
		// Ids are checked in sequence, and every matched branch leaves retVal true, so the
		// selection is reported as consumed.
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		}
		else if (itemId == R.id.favorites_stops) {
			IntentUtils.callExplicitIntent(this, FavoritesStopsActivity.class);
		}
		else if (itemId == R.id.favorites_lines) {
			IntentUtils.callExplicitIntent(this, FavoritesLinesActivity.class);
		}
		else if (itemId == R.id.favorites_journeys) {
			IntentUtils.callExplicitIntent(this, FavoritesJourneysActivity.class);
		}
		else if (itemId == R.id.favorites_bikestations) {
			IntentUtils.callExplicitIntent(this, FavoritesBikeStationsActivity.class);
		}
		else if (itemId == R.id.favorites_parkings) {
			IntentUtils.callExplicitIntent(this, FavoritesParkingsActivity.class);
		}
		else if (itemId == R.id.favorites_publicsplaces) {
			IntentUtils.callExplicitIntent(this, FavoritesPlacesActivity.class);
		}
		else if (itemId == R.id.favorites_adresses) {
			IntentUtils.callExplicitIntent(this, FavoritesStreetsActivity.class);
		}
		else if (itemId == R.id.share) {
			// The root of the content view is captured so the whole visible screen is shared as an
			// image, with the standard subject and message strings.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), 
					getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}		
		else if (itemId == R.id.refresh) {
			// Nothing to do, the item is consumed
		}
		else if (itemId == R.id.settings ) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}	
		else if (itemId == R.id.welcome_screen) {
			// Existing activities are cleared before the home screen is launched.
			G.app.clearAllActivities();
	        IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else {
			// Unmatched ids fall through to the parent class, and its answer is returned.
			retVal = super.onOptionsItemSelected(item);
		}		
		return retVal;
	}
}
