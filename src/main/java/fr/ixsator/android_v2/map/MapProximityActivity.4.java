package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ImageView;
import android.widget.SearchView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingMenuFactory;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Tools;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements
		OnMapReadyCallback, ODSelectionWSHelper.Delegate
{
	private static Activity activity;
	public static final String INTENT_EXTRA_ITEM = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_ITEM";
	public static final String INTENT_EXTRA_PROXIMITY_TYPES = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPES";
	private static int journeyId = 0;
	private Context context;
	private Menu mainMenu;
	private SearchView mSearchView;
	private Resources mResources;
	private MenuItem searchItem;
	private String streetSeparatorNumberName;

	//Lists
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<>();
	private Set<Integer> listStopPoints = new HashSet<>();
	private Set<Integer> listDisruptions = new HashSet<>();
	private Set<Integer> listCrowdsourcing = new HashSet<>();
	private Set<Integer> listPlaces = new HashSet<>();
	private Set<Integer> listBikeStations = new HashSet<>();
	private Set<Integer> listParkings = new HashSet<>();
	private Set<Integer> listCarSharing = new HashSet<>();

	private Map<MenuItem, ProximityLayerType> layers = new HashMap<>();
	private BadgeView crowdSourcingBadge;
	private ImageView imgMessagesIcon;

	private MarkerItem selectedMarkerItem;
	private boolean crowdSourcingEnabled;
	private MenuItem savedEventItem;
	private SmartmovesDB DB = null;
	private IMapProximityItem selectedItem = null;

	private CrowdSourcingMenuFactory mFactory;
	private Handler handler;

	private void createParkingMarkerItem(oParking parking)
	{
		int distance = parking.getDistance();
		String sDescription = "";
		oCity oCi = null;

		// The null check here comes after parking.getDistance() has already dereferenced parking,
		// so only the city lookup depends on it.
		if (parking != null)
			oCi = (oCity) DB.getCity(parking.getCityId());

		if (oCi != null)
			sDescription += oCi.getName() + "<br>";

		// Negative distances mean unknown and add no line; from 1000 m up the value is shown in km
		// with one decimal, e.g. 1234 becomes "1.2km" (the separator follows the default locale),
		// below that in whole metres, e.g. 850 becomes "850m".
		if (distance >= 0)
			if (distance >= 1000)
			{
				double dDistance = (double) distance / 1000.0f;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else
				sDescription += Integer.toString(distance) + "m<br>";

		if (G.app.getResources().getBoolean(R.bool.specific_project_parking_icon_status_actived) == true)
		{
			boolean noStatus = (parking.getStatus() == null);
			int freePlaces = parking.getFreePlaces();
			int carCapacity = parking.getCarCapacity();

			// The low threshold is a percentage of car capacity read from a string resource, e.g.
			// capacity 400 with a level of 10 gives 40.0; the resource must parse as an integer or
			// this throws NumberFormatException.
			double dPlacesLowLevel = (double) carCapacity * Integer.parseInt(context.getString(R.string.level_low_parking)) / 100.0f;
			sDescription += context.getString(R.string.parking_activity_free_places) + ":";

			// Grey means no status data, green means strictly more free places than the threshold,
			// red means at or below it, so a parking exactly at the threshold shows red.
			if (noStatus == true)
				sDescription += "<font color='" + mResources.getColor(R.color.text_grey) + "'><b> ";
			else if (freePlaces > dPlacesLowLevel)
				sDescription += "<font color='" + mResources.getColor(R.color.text_number_green) + "'><b> ";
			else
				sDescription += "<font color='" + mResources.getColor(R.color.text_number_red) + "'><b> ";

			sDescription += noStatus ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(parking.getFreePlaces());
			sDescription += "</b></font>";
		}

		// Parkings carry no marker status here; -1 is passed as for the other families.
		int status = -1;

		// Items without both coordinates get no marker, but their description is still built.
		if (parking.getLatitude() != null && parking.getLongitude() != null)
		{
			LatLng gp = Tools.getPoint(parking.getLatitude(), parking.getLongitude());
			listMarkerItems.add(new MarkerItem(parking.getMapIcon(), gp, parking.getName(), sDescription, ProximityFamily.PARKINGS, parking.getId(), status));
		}
	}

	private void createProximityMarkerItem(IMapProximityItem item,
			ProximityFamily family)
	{
		int distance = item.getDistance();
		int status = -1;
		String name = item.getName();

		// A street number is prefixed only when it is non-empty and not "0", e.g. number "12" and
		// name "Rue X" give "12" + separator + "Rue X".
		if (family == ProximityFamily.STREET
				&& ((oStreet) item).getNumber() != null
				&& ((oStreet) item).getNumber().length() > 0
				&& ((oStreet) item).getNumber().equals("0") == false)
			name = ((oStreet) item).getNumber()
					+ streetSeparatorNumberName + name;

		String sDescription = "";

		oCity oCi = null;

		if (item != null)
			oCi = (oCity) DB.getCity(item.getCityId());

		if (oCi != null)
			sDescription += oCi.getName() + "<br>";

		if (distance >= 0)
			if (distance >= 1000)
			{
				double dDistance = (double) distance / 1000.0f;
				String sDistance = String.format("%.1f", dDistance);
				sDescription += sDistance + "km<br>";
			} else
				sDescription += Integer.toString(distance) + "m<br>";

		if (item.getLatitude() != null && item.getLongitude() != null)
		{
			LatLng gp = Tools.getPoint(item.getLatitude(), item.getLongitude());
			listMarkerItems.add(new MarkerItem(item.getMapIcon(), gp, name,
					sDescription, family, item.getId(), status));
		}
	}

	private void createCrowdEventMarkerItem(oCrowdSourcingEvent event)
	{
		if (event != null)
		{
			int distance = event.getDistance();
			String sDescription = "";

			if (event.getStreetName() != null && !event.getStreetName().isEmpty())
				sDescription += event.getStreetName() + "<br>";
			if (distance >= 0)
				if (distance >= 1000)
				{
					double dDistance = (double) distance / 1000.0f;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else
					sDescription += Integer.toString(distance) + "m<br>";

			sDescription += context.getString(R.string.last_recorded_time, event.getLastRecordedTimeInMinute());

			if (event.getLatitude() != null && event.getLongitude() != null)
			{
				LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
				listMarkerItems.add(new MarkerItem(event.getMapIcon(), gp, event.getName(), sDescription,
						ProximityFamily.CROWDSOURCING, event.getId(), -1));
			}
		}
	}

	private void createDisruptionEventMarkerItem(oDisruptionEvent event)
	{
		if (event != null)
		{
			String mountainPassInfos = "";
			String sComment = "";
			String sTimeInfo = "";

			// With more than one comment each one is followed by a newline, and the trailing
			// newline is then trimmed, so comments end up joined by single newlines.
			for (oDisruptionEventComment oDisruptionEventComment1 : event.getComments())
			{
				sComment += oDisruptionEventComment1.getComment();
				sComment += event.getComments().size() > 1 ? "\n" : "";
			}

			if (sComment.endsWith("\n"))
				sComment = sComment.substring(0,sComment.length() - 1);

			SimpleDateFormat format = new SimpleDateFormat(mResources.getString(R.string.datetimefull_format),
					Locale.getDefault());

			if (event.getStartDate() != null)
				sTimeInfo += mResources.getString(R.string.mapproximity_activity_disruption_start) + " "
						+ format.format(event.getStartDate());

			if (event.getEndDate() != null)
				sTimeInfo += "<br>" + mResources.getString(R.string.mapproximity_activity_disruption_end)
						+ " " + format.format(event.getEndDate());

			if (event.getLatitude() != null && event.getLongitude() != null)
			{
				LatLng gp = Tools.getPoint(event.getLatitude(), event.getLongitude());
				// Special-equipment events override the type picto: when linked to a mountain-pass
				// disruption the marker moves to that pass's position and shows its first comment,
				// otherwise a snow-chains picto is used.
				int pictoResId = event.getType().getPictoResId();

				if (event.isSpecialEquipement())
				{
					oDisruptionEvent mountainPassLinked = DB
							.isSpecialEquipementDisruptionMountainPassLinked(event);

					if (mountainPassLinked != null)
					{
						pictoResId = R.drawable.disruption__snowtyres_map;

						// This assumes the linked event has at least one comment; an empty list
						// throws IndexOutOfBoundsException.
						mountainPassInfos += "<br>"
								+ mountainPassLinked.getComments().get(0).getComment();

						gp = Tools.getPoint(mountainPassLinked.getLatitude(),
								mountainPassLinked.getLongitude());
					} else
						pictoResId = R.drawable.disruption__snowchains_map;
				}

				// The joined comments become the marker title, and the verbose type plus start/end
				// dates form the description.
				listMarkerItems.add(new MarkerItem(pictoResId, gp, sComment,
						mResources.getString(event.getType().getVerboseTypeResId())
								+ "<br>" + sTimeInfo + mountainPassInfos,
						ProximityFamily.DISRUPTIONS, (int) event.getId(), -1));
			}
		}
	}

	// Removes the selected marker from both the list and the map and clears the selection; does
	// nothing when nothing is selected.
	private void destroyStreetMarker()
	{
		if (selectedMarkerItem != null)
		{
			listMarkerItems.remove(selectedMarkerItem);
			removeMapItem(selectedMarkerItem);

			selectedMarkerItem = null;
			selectedItem = null;
		}
	}

	// Posted to the UI thread so it can be called from any thread; it reloads proximity results
	// even when the position did not change.
	public void refreshData()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				G.log(this, "refreshData");
				refreshUserPosition(0);
				searchProximityByType(true, true);
			}
		});
	}

	// Reloads proximity results, and recentres when tracking is on, only when refreshUserPosition
	// reports a change.
	public void refreshPosition()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				G.log(this, "refreshPosition");

				if (refreshUserPosition(0))
				{
					searchProximityByType(true, true);
					if (trackUserPosition)
						centerOnUser(false);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		finishAndResult();
	}

	// Result code 40 goes to the parent activity when this one is embedded, otherwise to this
	// activity.
	public void finishAndResult()
	{
		G.del(this.getClass().getName());

		if (getParent() == null)
			setResult(40, new Intent());
		else
			getParent().setResult(40,
					new Intent());

		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results for request code 0 are handled; -1 is Activity.RESULT_OK, which closes the
		// app here.
		if (requestCode == 0)
		{
			if (resultCode == -1)
				finishApp(false);
			else if (resultCode == 160)
			{
				if (data != null)
				{
					Bundle infobunble = data.getExtras();
					if (infobunble != null)
					{
						int[] extraProximityTypes = infobunble
								.getIntArray(INTENT_EXTRA_PROXIMITY_TYPES);

						// A new set of proximity types resets all layers, marker lists and map
						// items before the new search, so markers of deselected types do not
						// linger.
						if (extraProximityTypes != null)
						{
							layers.clear();
							invalidateOptionsMenu();

							listMarkerItems.clear();
							listPlaces.clear();
							listDisruptions.clear();
							listCrowdsourcing.clear();
							listCarSharing.clear();
							listBikeStations.clear();
							listParkings.clear();
							listStopPoints.clear();

							removeMapItems();
						}

						selectedItem = (IMapProximityItem) infobunble
								.getSerializable(INTENT_EXTRA_ITEM);
						searchProximityByType();
						// The handler is signalled after the search is started.
						handler.sendEmptyMessage(0);
					}
				}
			} else if (resultCode == 270
					|| resultCode == 260
					|| resultCode == 280
					|| resultCode == 290
					|| resultCode == 300)
			{
				// For detail results data is dereferenced without a null check, unlike the 160
				// branch.
				Bundle bundle = data.getExtras();

				if (bundle != null)
				{
					int action = bundle
							.getInt("action");
					String backingClass = bundle.getString(
							"backing_class");

					// Actions 1 and 2 add the point to the journey, with z true only for action 1;
					// a poi_position, when present, overrides the item's stored coordinates.
					if (action == 1
							|| action == 2)
					{
						int id = bundle
								.getInt("point_id");
						int type = bundle
								.getInt("point_type");

						LatLng poi_position = bundle
								.getParcelable("poi_position");

						IMapProximityItem item;

						// Places are looked up by id alone; every other point is resolved by its
						// type and id.
						if (backingClass != null && backingClass
								.equals(oPlace.class.getName()))
						{
							item = (oPlace) DB.getPlace(id);
						} else
							item = (IMapProximityItem) DB.getITripPoint(type, id);

						if (item != null)
						{
							boolean z = action == 1;

							if (poi_position != null)
							{
								item.setLatitude(
										Double.toString(poi_position.latitude));
								item.setLongitude(
										Double.toString(poi_position.longitude));
							}

							updateAndSendJourney(context, item, z, journeyId);
						}
					}

					if (backingClass != null)
					{
						Collection<Integer> idsList = null;

						if (backingClass.equals(oPlace.class.getName()))
						{
							idsList = listPlaces;
						} else
						{
							// Places always map to listPlaces; otherwise the result code picks the
							// id set, and 300 leaves it null.
							switch (resultCode)
							{
							case 270:
								idsList = listStopPoints;
								break;
							case 260:
								idsList = listBikeStations;
								break;
							case 280:
								idsList = listParkings;
								break;
							case 290:
								idsList = listPlaces;
								break;
							case 300:
							default:
								break;
							}
						}

						// The selected marker is refreshed only when the favourite status changed.
						if (bundle.getBoolean("favote_status_did_change"))
						{
							refreshSelectedMarker(idsList);
						}
					}
				}
			}
		}

		if (mapView != null)
			mapView.requestLayout();
	}

	protected int getMenuLayoutResId()
	{
		return R.menu.menu_mapproximity_activity;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Without the crowdsourcing menu factory the custom menu is not built and only the
		// superclass menu is created.
		if (mFactory == null)
			return super.onCreateOptionsMenu(menu);

		if (mainMenu != null)
			mainMenu.clear();

		crowdSourcingBadge = mFactory.createMenu(menu, imgMessagesIcon, crowdSourcingBadge, savedEventItem);
		mainMenu = menu;
		searchItem = menu.findItem(R.id.menu_mapproximity_search);
		mSearchView = (SearchView) searchItem.getActionView();
		setupSearchView(searchItem);

		MenuItem typeSatellite = menu.findItem(R.id.map_type_satellite);
		typeSatellite.setChecked(isSatellite);

		MenuItem overflow = menu.findItem(R.id.more_overflow_item);
		SubMenu overflowMenu = overflow.getSubMenu();

		// Layers are rebuilt on every menu creation; each layer's hashCode is used as its menu
		// item id.
		layers.clear();
		String[] layerSeeds = getResources().getStringArray(
				R.array.mapproximity_layers);

		for (String layerSeed : layerSeeds)
		{
			ProximityLayerType layerType = ProximityLayerType.fromStringSeed(context, layerSeed);

			boolean isChecked;

			if (layerType.getFamily() == ProximityFamily.PLACES)
			{
				String query = "";
				String queryNoise = "";

				if (layerType.isTargetCatExclusive())
					queryNoise = layerType.getTargetCat();
				else
					query = layerType.getTargetCat();

				// Place layers are offered only when the database has places for their category,
				// filtered inclusively or exclusively by the layer's target category.
				if (!DB.testPlacesForEmptiness(query, queryNoise))
				{
					isChecked = SettingsManager.getBoolean(context, layerType
							.getSettingKey(), layerType.getDefaultSetting());

					MenuItem item = overflowMenu
							.add(R.id.map_display_filter,
									layerType.hashCode(),
									layerType.getDisplayOrder(),
									layerType.getTitle())
							.setIcon(layerType.getPic()).setCheckable(true)
							.setChecked(isChecked)

							.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
									| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

					// FORCED and FORCED_HIDDEN layers are always checked and cannot be toggled;
					// FORCED_HIDDEN is also hidden.
					switch (layerType.getVisibility())
					{
					case ENABLED:
						item.setEnabled(true);
						item.setVisible(true);
						break;
					case DISABLED:
						item.setEnabled(false);
						item.setVisible(true);
						break;
					case FORCED:
						item.setEnabled(false);
						item.setVisible(true);
						item.setChecked(true);
						break;
					case FORCED_HIDDEN:
						item.setEnabled(false);
						item.setVisible(false);
						item.setChecked(true);
						break;
					}

					layers.put(item, layerType);
				}
			} else
			{
				isChecked = SettingsManager.getBoolean(context, layerType
						.getSettingKey(), layerType.getDefaultSetting());
				MenuItem item = overflowMenu.add(R.id.map_display_filter,
						layerType.hashCode(), layerType.getDisplayOrder(),
						layerType.getTitle()).setIcon(layerType.getPic())
						.setCheckable(true).setChecked(isChecked)
						.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				switch (layerType.getVisibility())
				{
				case ENABLED:
					item.setEnabled(true);
					item.setVisible(true);
					break;
				case DISABLED:
					item.setEnabled(false);
					item.setVisible(true);
					break;
				case FORCED:
					item.setEnabled(false);
					item.setVisible(true);
					item.setChecked(true);
					break;
				case FORCED_HIDDEN:
					item.setEnabled(false);
					item.setVisible(false);
					item.setChecked(true);
					break;
				}

				layers.put(item, layerType);
			}
		}

		if (!crowdSourcingEnabled)
		{
			MenuItem menuCrowdSourcingSubmit = menu
					.findItem(R.id.menu_mapproximity_crowdsourcing_submit);
			menuCrowdSourcingSubmit.setEnabled(false);
			menuCrowdSourcingSubmit.setVisible(false);
		}

		// The saved-events entry is hidden when crowdsourcing is off or the badge shows 0; the
		// badge text must parse as an integer.
		if (!crowdSourcingEnabled
				|| Integer.parseInt(crowdSourcingBadge.getText().toString()) == 0)
		{
			MenuItem menuCrowdSourcingSaved = menu
					.findItem(R.id.menu_mapproximity_crowdsourcing_saved);
			menuCrowdSourcingSaved.setEnabled(false);
			menuCrowdSourcingSaved.setVisible(false);
		}

		// An empty bike-path URL resource hides the bike-path entry.
		if (G.app.context.getString(R.string.url_bikepath).length() == 0)
		{
			MenuItem menuBikePaths = menu.findItem(R.id.check_bike_paths);
			menuBikePaths.setEnabled(false);
			menuBikePaths.setVisible(false);
		}

		int trafficolorActived = G.app.context.getResources().getInteger(R.integer.specific_project_trafficolor_actived);

		// A trafficolor level of 0 hides the entry, 1 shows it disabled with a grey icon, and 2 or
		// more leaves it untouched.
		if (trafficolorActived < 2)
		{
			MenuItem menuTrafficolor = menu.findItem(R.id.check_trafficolor);
			menuTrafficolor.setEnabled(false);

			if (trafficolorActived == 0)
				menuTrafficolor.setVisible(false);

			Drawable resIcon = menuTrafficolor.getIcon();

			if (resIcon != null)
			{
				// mutate() keeps the grey filter from spreading to other users of the same
				// drawable.
				resIcon = resIcon.mutate();
				resIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				menuTrafficolor.setIcon(resIcon);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
}
