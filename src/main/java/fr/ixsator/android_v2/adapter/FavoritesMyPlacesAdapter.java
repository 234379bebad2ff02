/*
 * Builds and shows the user's saved locations list, with one row per place, street, parking or
 * bike-station favourite. refresh reads each favourite kind from the database, drops entries that
 * match the user's home or work settings, removes repeats and sorts by name, then number, then
 * city. It then inserts home and work rows at the top. getView binds each row's text, icon and
 * action buttons, which open a proximity map, start a journey from or to the favourite, remove it,
 * or open a selection screen. The flags haveHomeAdress and haveWorkAdress are set by refresh and
 * read by setPlaceIcon while rows are drawn, so row icons depend on the most recent refresh.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.favorites.FavoritesPlacesActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionPlaceActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStreetActivity;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over oFavorite items; implementing RefreshableAdapter lets the favourites activity
 * ask it to rebuild its contents through refresh.
 */
public class FavoritesMyPlacesAdapter extends ArrayAdapter<oFavorite> implements FavoritesPlacesActivity.RefreshableAdapter
{
	private static final String TAG = FavoritesMyPlacesAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Read once from a project boolean resource. When true, rows use the standalone remove icon,
	 * the slide menu is hidden, and tapping the name opens the matching selection screen.
	 */
	private boolean isExpendableSlideUnactivated;
	/**
	 * Set during refresh by addHomeAndWorkAdress only when a home entry was found in the database;
	 * setPlaceIcon uses it with haveWorkAdress to pick the icons of the first rows.
	 */
	private boolean haveHomeAdress = false;
	private boolean haveWorkAdress = false;
	/**
	 * Text placed between a street number and the street name in a row label, read from a string
	 * resource so each project can set its own.
	 */
	private String streetSeparatorNumberName;

	public FavoritesMyPlacesAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.mContext = context;
		isExpendableSlideUnactivated = G.app.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
		streetSeparatorNumberName = context.getString(R.string.street_separator_number_name);
	}

	/**
	 * Unwraps a favourite into the trip point it wraps, testing each subclass in turn. Any other
	 * subclass, or null, gives null. Every getTripPoint* helper goes through here, so a new
	 * favourite kind must be added to this chain to be shown, sorted or used in a journey.
	 */
	private ITripPoint getTripPoint(oFavorite favorite)
	{
		ITripPoint place = null;
		if (favorite instanceof oFavoritePlace)
			place = ((oFavoritePlace) favorite).getPlace();
		else if (favorite instanceof oFavoriteStreet)
			place = ((oFavoriteStreet) favorite).getStreet();
		else if (favorite instanceof oFavoriteBikeStation)
			place = ((oFavoriteBikeStation) favorite).getBikeStation();
		else if (favorite instanceof oFavoriteParking)
			place = ((oFavoriteParking) favorite).getParking();
		return place;
	}

	private int getTripPointType(oFavorite favorite)
	{
		ITripPoint tp = getTripPoint(favorite);
		// Returns -1 when there is no trip point, so none of the type checks against 2, 3, 8 or 9
		// elsewhere match.
		return tp != null ? tp.getType() : -1;
	}

	private int getTripPointId(oFavorite favorite)
	{
		ITripPoint tp = getTripPoint(favorite);
		return tp != null ? tp.getId() : 0;
	}

	private String getTripPointName(oFavorite favorite)
	{
		ITripPoint tp = getTripPoint(favorite);
		return tp != null ? tp.getDisplayName() : null;
	}

	private oCity getTripPointCity(oFavorite favorite)
	{
		ITripPoint tp = getTripPoint(favorite);
		return tp != null ? tp.getCity() : null;
	}

	/**
	 * Only street favourites have a number. A missing number or one that fails to parse, for
	 * example "12b", gives 0, so the sort treats it the same as a street with no number.
	 */
	private int getTripPointNumber(oFavorite favorite)
	{
		if (favorite instanceof oFavoriteStreet)
		{
			String sNumber = ((oFavoriteStreet) favorite).getNumber();
			if (!TextUtils.isEmpty(sNumber))
			{
				try
				{
					return Integer.parseInt(sNumber);
				}
				catch (final NumberFormatException ignore)
				{
				}
			}
		}
		return 0;
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder
	{
		public TextView tv_p_name;
		public ImageView iv_icon;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_near_this;
		public ImageView iv_action_from_this;
		public ImageView iv_action_to_this;
		public Button btn_action;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		oFavorite favorite = getItem(position);

		ViewHolder holder;

		// A null convertView means no recycled row is available. Inflate and cache a new one;
		// otherwise reuse the holder stored in the tag.
		if (convertView == null)
		{
			LayoutInflater _inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = _inflator.inflate(R.layout.favorites__my_places_display, null);
			TextView tvPName = (TextView) convertView.findViewById(R.id.favorites_my_places_display_name);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.favorites_my_places_display_iv_icon);

			ImageView ivActionUnfavorite = (ImageView) convertView.findViewById(R.id.favorites_action_iv_unfavorite);
			ImageView ivActionNearThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_near_this);
			ImageView ivActionFromThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_from_this);
			ImageView ivActionToThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_to_this);
			ImageView actionUnfavoriteWithoutSlide = (ImageView) convertView.findViewById(R.id.favorites_my_places_remove_favorite);

			// Icon visibility is set only when a row is inflated. Recycled rows keep that setting
			// because the resource value does not change at run time.
			boolean displayIcon = G.app.getResources().getBoolean(R.bool.display_icon_in_favorite);
			ivIcon.setVisibility(displayIcon ? View.VISIBLE : View.GONE);
			Button btnAction = (Button) convertView.findViewById(R.id.favorites_my_places_display_menu_btn_trigger);

			holder = new ViewHolder();
			holder.tv_p_name = tvPName;

			holder.iv_icon = ivIcon;
			// Both remove icons exist in the layout, and the flag picks which one the holder
			// wires, so the rest of getView only touches holder.iv_action_unfavorite.
			if (isExpendableSlideUnactivated)
			{
				holder.iv_action_unfavorite = actionUnfavoriteWithoutSlide;
			}
			else
			{
				holder.iv_action_unfavorite = ivActionUnfavorite;
			}
			holder.iv_action_near_this = ivActionNearThis;
			holder.iv_action_from_this = ivActionFromThis;
			holder.iv_action_to_this = ivActionToThis;
			holder.btn_action = btnAction;

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Favourites with no trip point skip text and icon binding; only the tags and listeners
		// below are set for them.
		if (getTripPoint(favorite) != null)
		{
			int colorGrey = mContext.getResources().getColor(R.color.text_grey);
			String sCity = "";
			oCity city = getTripPointCity(favorite);
			if (city != null)
			{
				// The city suffix is HTML using the integer colour value from resources. For a
				// city named "Lyon" the label ends with " (Lyon)" drawn in that colour, after the
				// bold name.
				sCity = new StringBuilder().append("<font color=\"").append(colorGrey).append("\"> (").append(city.getName()).append(")</font>").toString();
			}

			// type 3: street address
			if (getTripPointType(favorite) == 3)
			{
				oFavoriteStreet favoriteStreet = (oFavoriteStreet) favorite;
				// A street with a non-empty number shows the number, the separator and the name in
				// bold; for number "12" and name "Main St" the bold text is "12", the separator,
				// then "Main St".
				if (favoriteStreet != null && favoriteStreet.getNumber() != null && favoriteStreet.getNumber().length() > 0)
				{
					holder.tv_p_name.setText(Html.fromHtml(new StringBuilder().append(" <b>").append(favoriteStreet.getNumber()).append(streetSeparatorNumberName)
							.append(getTripPointName(favorite)).append("</b>").append(sCity).toString()));
				}
				else
				{
					holder.tv_p_name.setText(Html.fromHtml(new StringBuilder().append(" <b>").append(getTripPointName(favorite)).append("</b>").append(sCity).toString()));
				}
			}
			else
			{
				holder.tv_p_name.setText(Html.fromHtml(new StringBuilder().append(" <b>").append(getTripPointName(favorite)).append("</b>").append(sCity).toString()));
			}

			// The trip point's own icon is applied first; setPlaceIcon then replaces it by type
			// and by row position. A non-positive id clears the image so a recycled row does not
			// keep an old icon.
			int iconId = getTripPoint(favorite).getRawIcon();
			if(iconId > 0)
			{
				holder.iv_icon.setImageResource(iconId);
			}
			else
			{
				holder.iv_icon.setImageDrawable(null);
			}
			setPlaceIcon(holder.iv_icon, favorite, position);
			// Visibility is reset to visible before the check because recycled rows may still be
			// hidden. Home and work entries keep the remove icon hidden, so they cannot be removed
			// from this list.
			holder.iv_action_unfavorite.setVisibility(View.VISIBLE);
			if (Tools.isHomeAddress(getTripPoint(favorite)) || Tools.isWorkAddress(getTripPoint(favorite)))
				holder.iv_action_unfavorite.setVisibility(View.GONE);
		}

		// ==== configure listeners ====
		holder.iv_action_unfavorite.setTag(favorite);
		// Each action view carries the row's favourite in its tag, and click handlers read it back
		// at click time. This keeps the correct item when a row view is recycled for another
		// position.
		holder.iv_action_near_this.setTag(favorite);
		holder.iv_action_from_this.setTag(favorite);
		holder.iv_action_to_this.setTag(favorite);
		holder.tv_p_name.setTag(favorite);

		if (isExpendableSlideUnactivated)
		{
			// With the slide disabled, the whole slide menu container is hidden, leaving only the
			// standalone remove icon and the name tap.
			convertView.findViewById(R.id.favorites_display_menu).setVisibility(View.GONE);
		}

		// The remove listener is built with this adapter, the row view and the trigger button, and
		// it is rebuilt on every bind.
		holder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(mContext, this, convertView, holder.btn_action));
		holder.iv_action_unfavorite.setContentDescription(mContext.getString(R.string.favorites_remove_accessibility));

		holder.iv_action_near_this.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				oFavorite favorite = (oFavorite) v.getTag();

				ITripPoint tripPoint = getTripPoint(favorite);
				// A street without stored coordinates is geocoded in the background before the map
				// opens. Other trip points, and streets that already have coordinates, open the
				// map at once.
				if (tripPoint.getType() == 3 && (((oStreet) tripPoint).getLatitude() == null || ((oStreet) tripPoint).getLongitude() == null))
				{
					final oStreet street = (oStreet) tripPoint;
					GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(FavoritesMyPlacesAdapter.this.mContext);
					searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onPostExecute(oStreet results) {
							// The log reads the street's own latitude and longitude after the task
							// ends. The map is opened with that same street object whatever the
							// task returned, since the results argument is not used.
							Logger.getLogger().d(TAG, "Street coordinates obtained: " + (street.getLatitude() != null && street.getLongitude() != null));
							showFavoriteOnMap(favorite, street);
						}
					});
					Logger.getLogger().d(TAG, "Attempting to get street coordinates");
					searchLocationAsync.execute(street);
				}
				else
				{
					Logger.getLogger().d(TAG, tripPoint.getType() != 3 ? "A public place" : "A street with known position");
					showFavoriteOnMap(favorite, tripPoint);
				}
			}

		});
		holder.iv_action_near_this.setContentDescription(mContext.getString(R.string.accessibility_favorite_map));

		holder.iv_action_from_this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// true makes the favourite the journey start; the to-this handler below passes
				// false to make it the arrival.
				sendJourney(v, true);
			}
		});
		holder.iv_action_from_this.setContentDescription(mContext.getString(R.string.accessibility_favorite_jplanner_from));

		holder.iv_action_to_this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendJourney(v, false);
			}

		});
		holder.iv_action_to_this.setContentDescription(mContext.getString(R.string.accessibility_favorite_jplanner_to));

		if (isExpendableSlideUnactivated)
		{
			// The name opens the info panel only in no-slide mode. The null checks cover rows
			// whose favourite or trip point is missing.
			holder.tv_p_name.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					oFavorite favorite = (oFavorite) v.getTag();
					if (favorite != null)
					{
						ITripPoint tripPoint = getTripPoint(favorite);
						if (tripPoint != null)
						{
							openInfoPanel(mContext, tripPoint);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Picks the selection screen by trip point type: 2 place, 3 street, 8 bike station, 9 parking.
	 * When a last known user position exists and the point has both coordinates, it stores the
	 * straight-line distance on the trip point before passing id and distance in the extras.
	 */
	private void openInfoPanel(Context context, ITripPoint tripPoint)
	{
		oPosition positionUser;
    	Class<? extends Activity> activityClass = null;

    	switch(tripPoint.getType()){
    	case 2:
    		activityClass = MapSelectionPlaceActivity.class;
    		break;
    	case 3:
    		activityClass = MapSelectionStreetActivity.class;
    		break;
    	case 8:
    		activityClass = MapSelectionBikeStationActivity.class;
    		break;
    	case 9:
    		activityClass = MapSelectionParkingActivity.class;
    		break;
    	}

    	positionUser = G.app.getLastPosition();
    	Location locationUser = new Location("");
    	Location locationStop;
    	if(positionUser!=null && tripPoint.getLatitude()!=null && tripPoint.getLongitude()!=null)
    	{
    		locationUser.setLatitude(positionUser.getLatitude());
    		locationUser.setLongitude(positionUser.getLongitude());
    		locationStop = new Location("");
    		// Coordinates are held as strings and parsed here; a non-numeric value makes
    		// Double.parseDouble throw NumberFormatException.
    		locationStop.setLatitude(Double.parseDouble(tripPoint.getLatitude()));
    		locationStop.setLongitude(Double.parseDouble(tripPoint.getLongitude()));
    		// Location.distanceTo gives metres as a float, and the int cast truncates, so 152.8 m
    		// is stored as 152. Without a position the trip point keeps whatever distance it
    		// already had.
    		tripPoint.setDistance((int)locationStop.distanceTo(locationUser));
    	}

    	LatLng position = null;
    	Intent intent = Tools.createIntentByPackage(this.mContext, activityClass);

    	Bundle bundle = new Bundle();
		bundle.putInt("poi_id", tripPoint.getId());
		bundle.putInt("poi_distance",tripPoint.getDistance());
		bundle.putBoolean("from_favorite", true);
    	if(position != null)
    	{
    		bundle.putParcelable("poi_position", position);
    	}
    	// from_favorite tells the selection screen it was opened from this list; the result code 0
    	// is shared with the other launches in this adapter.
    	intent.putExtras(bundle);

		((Activity)context).startActivityForResult(intent, 0);
	}

	/**
	 * Opens the proximity map centred on the favourite. The proximity type is 5 for type 2
	 * favourites and 7 for all others, and both the local id and the server id are passed. The
	 * trip point is cast to Serializable for the bundle, which throws ClassCastException if an
	 * implementation is not serializable.
	 */
	private void showFavoriteOnMap(oFavorite favorite, ITripPoint tripPoint)
	{
		// recherche proximité
		Intent intentMapProximity = Tools.createIntentByPackage(mContext, MapProximityActivity.class);
		// The global "new_intent" entry is cleared before each launch; sendJourney does the same
		// before opening the journey screen.
		G.set("new_intent", null);

		Bundle infobunbleMapProximity = new Bundle();
		infobunbleMapProximity
				.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, (getTripPointType(favorite) == 2 ? 5
						: 7));
		infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_ID, favorite.getId());
		infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_FAVORITE_SERVER_ID, favorite.getServerId());
		infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, (Serializable) tripPoint);
		infobunbleMapProximity.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
		intentMapProximity.putExtras(infobunbleMapProximity);
		((Activity) mContext).startActivityForResult(intentMapProximity, 0);
		AnimationTool.leftTransitionAnimation((Activity) mContext);
	}

	/**
	 * Builds a journey with the favourite as start or arrival, saves it, and opens the journey
	 * screen with only the journey id in the extras. When the favourite is the arrival, the
	 * departure is set to the user's position.
	 */
	private void sendJourney(View v, boolean isStart)
	{
		oFavorite favorite = (oFavorite) v.getTag();

		if (getTripPoint(favorite) != null)
		{
			oCity pCity = getTripPointCity(favorite);
			if (pCity == null)
				pCity = (oCity) G.app.getDB().getCity(0); // no city --> fall back to city id 0

			oJourney journey = new oJourney();
			if (isStart)
			{
				// Street favourites also copy their number and coordinates, so the journey can
				// point to the exact address and not just the street.
				journey.setStartId(getTripPointId(favorite));
				journey.setStartType(getTripPointType(favorite));
				journey.setStartName(getTripPointName(favorite));
				journey.setStartCityId(pCity.getId());
				journey.setStartCityName(pCity.getName());
				if (favorite instanceof oFavoriteStreet)
				{
					journey.setStartNumber(((oFavoriteStreet) favorite).getNumber());
					journey.setStartLatitude(((oFavoriteStreet) favorite).getLatitude());
					journey.setStartLongitude(((oFavoriteStreet) favorite).getLongitude());
				}
			}
			else
			{
				// Add default departure : my position
				journey.setDepartureAsMyPosition(mContext);

				journey.setArrivalId(getTripPointId(favorite));
				journey.setArrivalType(getTripPointType(favorite));
				journey.setArrivalName(getTripPointName(favorite));
				journey.setArrivalCityId(pCity.getId());
				journey.setArrivalCityName(pCity.getName());
				if (favorite instanceof oFavoriteStreet)
				{
					journey.setArrivalNumber(((oFavoriteStreet) favorite).getNumber());
					journey.setArrivalLatitude(((oFavoriteStreet) favorite).getLatitude());
					journey.setArrivalLongitude(((oFavoriteStreet) favorite).getLongitude());
				}
			}
			// The journey is saved before its id is read for the intent, so the journey screen
			// finds it by id.
			journey.save();

			Intent intentSelectStart = Tools.createIntentByPackage(mContext, JourneyActivity.class);

			G.set("new_intent", null);

			Bundle infobunbleSelectStart = new Bundle();
			// The extra key is a literal string, so it must match exactly the key the journey
			// screen reads.
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);

			((Activity) mContext).startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation((Activity) mContext);
		}
	}

	@Override
	public void refresh()
	{
		List<oFavorite> favorites = new ArrayList<oFavorite>();
		oUser user = G.app.getUser_2();
		// Without a user, all home and work ids and types stay 0. No type test below matches 0, so
		// nothing is filtered out.
		int userHomeId = 0;
		int userHomeType = 0;
		int userHomeStreetNumber = 0;
		int userWorkId = 0;
		int userWorkType = 0;
		int userWorkStreetNumber = 0;
		if (user != null)
		{
			userHomeId = user.getStreetId();
			userHomeType = user.getHomeType();
			userHomeStreetNumber = user.getStreetNumber();
			userWorkId = user.getWorkStreetId();
			userWorkType = user.getWorkType();
			userWorkStreetNumber = user.getWorkStreetNumber();
		}

		/* remove possible duplicates */

		for (oFavoritePlace favoritePlace : G.app.getDB().getAllFavoritesPlacesAsList())
		{
			// A place is skipped when it is the user's home or work place, meaning type 2 with the
			// same id. The inner scan marks it duplicated only when an entry already in the list
			// has type 3 and the same id.
			if (!((userHomeType == 2 && userHomeId == favoritePlace.getId()) || (userWorkType == 2 && userWorkId == favoritePlace.getId())))
			{
				boolean duplicated = false;
				for (oFavorite favorite : favorites)
				{
					if (favorite.getType() == 3 && favorite.getId() == favoritePlace.getId())
					{
						duplicated = true;
					}
				}
				if (!duplicated)
				{
					favorites.add(favoritePlace);
				}
			}

		}

		List<oFavoriteStreet> listFavoriteStreet = G.app.getDB().getAllFavoritesStreetsAsList();
		List<oFavoriteStreet> listFavoriteStreetWithoutDuplicadedItems = new ArrayList<oFavoriteStreet>();
		for (oFavoriteStreet favoriteStreet : listFavoriteStreet)
		{
			// List.contains relies on the favourite class's equals. The first of any equal entries
			// is kept and the database order is preserved. The scan is quadratic, which is fine
			// for short favourite lists.
			if (!listFavoriteStreetWithoutDuplicadedItems.contains(favoriteStreet))
			{
				listFavoriteStreetWithoutDuplicadedItems.add(favoriteStreet);
			}
		}

		for (oFavoriteStreet favoriteStreet : listFavoriteStreetWithoutDuplicadedItems)
		{
			String sNumber = favoriteStreet.getNumber();
			if (sNumber == null)
				sNumber = "0";
			int iNumber = Tools.tryParse(sNumber, 0); // "" --> 0

			// A street favourite is dropped when it matches the home or work street (type 3, same
			// id) and the number rule holds. A non-positive profile number matches only a
			// favourite with no number, and a positive one must be equal. Example: home street 42
			// with number 10 drops favourite 42 with "10", but keeps 42 with "12" and 42 with "".
			if (!((userHomeType == 3 && userHomeId == favoriteStreet.getId() && ((userHomeStreetNumber <= 0 && iNumber == 0) || (userHomeStreetNumber > 0 && iNumber == userHomeStreetNumber))) || (userWorkType == 3 && userWorkId == favoriteStreet.getId() && ((userWorkStreetNumber <= 0 && iNumber == 0) || (userWorkStreetNumber > 0 && iNumber == userWorkStreetNumber))))) {
				favorites.add(favoriteStreet);
			}
		}

		List<oFavoriteParking> listFavoriteParking = G.app.getDB().getAllFavoritesParkingsAsList();
		List<oFavoriteParking> listFavoriteParkingWithoutDuplicadedItems = new ArrayList<oFavoriteParking>();

		for (oFavoriteParking favoriteParking : listFavoriteParking)
		{
			if (!listFavoriteParkingWithoutDuplicadedItems.contains(favoriteParking))
			{
				listFavoriteParkingWithoutDuplicadedItems.add(favoriteParking);
			}
		}

		for (oFavoriteParking favoriteParking : listFavoriteParkingWithoutDuplicadedItems)
		{
			// Parkings are filtered only against the work setting (type 9); bike stations below
			// likewise only against type 8. No home check applies to either kind.
			if (!((userWorkType == 9 && userWorkId == favoriteParking.getId())))
			{
				favorites.add(favoriteParking);
			}
		}

		List<oFavoriteBikeStation> listFavoriteBikeStation = G.app.getDB().getAllFavoritesBikeStationsAsList();
		List<oFavoriteBikeStation> listFavoriteBikeStationWithoutDuplicadedItems = new ArrayList<oFavoriteBikeStation>();

		for (oFavoriteBikeStation favoriteBikeStation : listFavoriteBikeStation)
		{
			if (!listFavoriteBikeStationWithoutDuplicadedItems.contains(favoriteBikeStation))
			{
				listFavoriteBikeStationWithoutDuplicadedItems.add(favoriteBikeStation);
			}
		}

		for (oFavoriteBikeStation favoriteBikeStation : listFavoriteBikeStationWithoutDuplicadedItems)
		{
			if (!((userWorkType == 8 && userWorkId == favoriteBikeStation.getId())))
			{
				favorites.add(favoriteBikeStation);
			}
		}

		// Sort order is name, then street number, then city name. Null names sort as empty
		// strings. For two "Main St" entries numbered 5 and 12 the difference is -7, so 5 comes
		// first. City names are compared only when both are non-empty; otherwise equal entries
		// keep their relative order.
		Collections.sort(favorites, new Comparator<oFavorite>()
		{
			@Override
			public int compare(oFavorite lhs, oFavorite rhs)
			{
				int diff = 0;
				String lName = getTripPointName(lhs);
				if (lName == null)
					lName = "";
				String rName = getTripPointName(rhs);
				if (rName == null)
					rName = "";

				diff = lName.compareTo(rName);

				if (diff == 0)
				{ // same name -> compare by number
					int lNumber = getTripPointNumber(lhs);
					int rNumber = getTripPointNumber(rhs);
					diff = lNumber - rNumber;

					if (diff == 0)
					{ // same number -> compare by city name
						oCity lCity = getTripPointCity(lhs);
						oCity rCity = getTripPointCity(rhs);

						if (lCity != null && lCity.getName() != null && lCity.getName().length() != 0 && rCity != null && rCity.getName() != null && rCity.getName().length() != 0)
						{
							diff = lCity.getName().compareTo(rCity.getName());
						}
					}
				}

				return diff;
			}
		});

		// Flags are reset so a removed home or work setting stops affecting icons. Work is
		// inserted first and home second, both at index 0, so with both present home ends up at
		// row 0 and work at row 1, which is what setPlaceIcon expects.
		haveHomeAdress = false;
		haveWorkAdress = false;
		addHomeAndWorkAdress(favorites, true);
		addHomeAndWorkAdress(favorites, false);

		// Replaces the adapter contents and notifies the list so every visible row is rebound with
		// the new data and flags.
		this.clear();
		this.addAll(favorites);
		this.notifyDataSetChanged();
	}

	/**
	 * Prepends the user's home or work entry, chosen by the work flag. It returns with no change
	 * when there is no user. For an address it loads the street by id and fills in the number and
	 * coordinates from the user profile; for a place it loads the place. Other favourite types add
	 * nothing, and a flag is set only when the database returns an entry.
	 */
	private void addHomeAndWorkAdress(List<oFavorite> favorites, boolean work)
	{
		// Get home or work adress ID

		int id;
		oUser user = G.app.getUser_2();
		if (user == null)
		{
			return;
		}
		if (work)
		{
			id = user.getWorkStreetId();
		}
		else
		{
			id = user.getStreetId();
		}

		if (id > 0 || user != null)
		{
			// Load street and save the whole infos
			FavoriteTypeEnum favType = FavoriteTypeEnum.fromTypeId(work ? user.getWorkType() : user.getHomeType());

			switch (favType)
			{
			case ADDRESS:
				oStreet street = (oStreet) G.app.getDB().getStreet(id);

				if (street != null)
				{
					// The street number comes from getNumber, which looks up the user and the same
					// database entry again and returns the number part only.
					street.setNumber(getNumber(work));
					street.setLatitude(work ? user.getWorkLatitude() : user.getAddressLatitude());
					street.setLongitude(work ? user.getWorkLongitude() : user.getAddressLongitude());
					// Index 0 puts the entry above the sorted favourites; the second call pushes
					// the first one down to row 1.
					favorites.add(0, new oFavoriteStreet(street));

					if (work)
					{
						haveWorkAdress = true;
					}
					else
					{
						haveHomeAdress = true;
					}
				}
				break;
			case POI:
				oPlace poi = (oPlace) G.app.getDB().getPlace(id);

				if (poi != null)
				{
					favorites.add(0, new oFavoritePlace(poi));

					if (work)
					{
						haveWorkAdress = true;
					}
					else
					{
						haveHomeAdress = true;
					}
				}
				break;
			}
		}

	}

	/**
	 * The type-specific icon is set first, then overwritten for the leading rows when home or work
	 * entries exist. The position check assumes refresh put home and work at the top.
	 * haveHomeAdress and haveWorkAdress are reset at each refresh, so they reflect only the
	 * latest one.
	 */
	private void setPlaceIcon(ImageView icon, oFavorite favorite, int position)
	{
		// Places and streets show their category icon when the project resource enables categories
		// and the wrapped object exists; otherwise a generic place or road icon. Parkings and bike
		// stations keep the icon set in getView unless the position rule below replaces it.
		if (getTripPointType(favorite) == 2)
		{
			oPlace place = ((oFavoritePlace) favorite).getPlace();

			if (place != null && G.app.context.getResources().getBoolean(R.bool.specific_project_journey_select_show_places_categories))
				setImage(icon, place.getRawIcon());
			else
				setImage(icon, R.drawable.poi_place);
		}
		else if (getTripPointType(favorite) == 3)
		{
			oStreet street = ((oFavoriteStreet) favorite).getStreet();

			if (street != null && G.app.context.getResources().getBoolean(R.bool.specific_project_journey_select_show_places_categories))
				setImage(icon, street.getRawIcon());
			else
				setImage(icon, R.drawable.poi_road);
		}

		// icon if have work and home adress
		if (haveHomeAdress && haveWorkAdress)
		{
			if (position == 0)
				setImage(icon, R.drawable.nav_home_favoris);
			else if (position == 1)
				setImage(icon, R.drawable.misc_work);
		}
		// icon if have only home adress
		else if (haveHomeAdress)
		{
			if (position == 0)
				setImage(icon, R.drawable.nav_home_favoris);
		}
		// icon if have only work address
		else if (haveWorkAdress)
		{
			if (position == 0)
				setImage(icon, R.drawable.misc_work);
		}
	}

	/**
	 * Return the street number of the home or work address, or an empty
	 * string when the user has no street number or the address is a place.
	 *
	 * @param work true for the work address, false for the home address
	 * @return the street number
	 */
	private String getNumber(boolean work)
	{
		// get user
		oUser user = G.app.getUser_2();

		// Get home or work id type

		int id;
		if (work)
		{
			id = user.getWorkStreetId();
		}
		else
		{
			id = user.getStreetId();
		}

		String[] address = null;

		if (id > 0)
		{
			// Load street or place

			FavoriteTypeEnum favType = FavoriteTypeEnum.fromTypeId(work ? user.getWorkType() : user.getHomeType());

			switch (favType)
			{
			case ADDRESS:
				oStreet street = (oStreet) G.app.getDB().getStreet(id);

				if (street != null)
				{
					int snr = work ? user.getWorkStreetNumber() : user.getStreetNumber();
					// A non-positive profile number gives an empty string, so 0 shows no number;
					// 10 gives "10". A place entry always gets an empty number.
					String number = snr > 0 ? String.valueOf(snr) : "";
					String city = "";
					if (street.getCity() != null)
					{
						city = street.getCity().getName();
					}

					address = new String[] { number, street.getName(), city };
				}
				break;
			case POI:
				oPlace poi = (oPlace) G.app.getDB().getPlace(id);

				if (poi != null)
				{
					String city = "";
					if (poi.getCity() != null)
					{
						city = poi.getCity().getName();
					}

					address = new String[] { "", poi.getName(), city };
				}
				break;
			}
		}

		// Only the number slot is returned; the name and city slots are filled but not read here.
		return address[0];

	}

	/**
	 * Decodes the resource to a bitmap. When BitmapFactory returns null, as it does for resources
	 * that are not bitmaps such as XML drawables, it falls back to setImageResource so those icons
	 * still show.
	 */
	private void setImage(ImageView iv, int resId)
	{
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), resId);

		if (icon != null)
			iv.setImageDrawable(new BitmapDrawable(mContext.getResources(), icon));
		else
			iv.setImageResource(resId);
	}
}
