package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.DrawableMapOverlay;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonFavoriteImageAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.member.WizardController;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Phonetic;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements
		OnMapReadyCallback, ODSelectionWSHelper.Delegate {

	private final static String TAG = MapProximityActivity.class
			.getSimpleName();

	private static final oStreet mFakeSearchingItem = new oStreet();
	private static final oStreet mFakeNoResultIem = new oStreet();

	private static int journeyId = 0;

	private static int selectType = -1;

	private class CrowdSourcingUpdateBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (crowdSourcingBadge != null) {
				// When the extra is missing, the badge shows 99. The saved-crowdsourcing menu
				// entry is shown only for a positive count.
				int nbBadgeUserSourcing = intent.getIntExtra(
						"nbBadgeUserSourcing", 99);
				crowdSourcingBadge.setText(String
						.valueOf(nbBadgeUserSourcing));
				MenuItem menuCrowdSourcingSaved = mainMenu
						.findItem(R.id.menu_mapproximity_crowdsourcing_saved);

				if (nbBadgeUserSourcing > 0) {
					menuCrowdSourcingSaved.setEnabled(true);
					menuCrowdSourcingSaved.setVisible(true);
				} else {
					menuCrowdSourcingSaved.setEnabled(false);
					menuCrowdSourcingSaved.setVisible(false);
				}
			}

		}
	}

	private class CrowdSourcingEventBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	}

	private Context context;

	private Resources mResources;

	private ProgressDialog progressDialog;

	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();

	private Set<Integer> listPlaces = new HashSet<Integer>();

	private Map<MenuItem, ProximityLayerType> layers = new HashMap<MenuItem, ProximityLayerType>();

	private SmartmovesDB DB = null;

	private IMapProximityItem selectedItem = null;

	private String sSearchText = "";
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();

	private boolean bSearchActived = false;
	private MapProximitySearchAdapter mSearchAdapter;
	private ListView lv_search;

	private int mLimitTo;
	private int mOneLimitTo;

	private final String BUNDLE_MAP_DISPLAY_TYPE = "MapDisplayType";

	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;

	// Options
	private boolean bikePathEnabled = false;

	private final int latitudeNbtitles = 1;
	private final int longitudeNbtitles = 1;
	private final int numberOfTiles = latitudeNbtitles * longitudeNbtitles;

	private ArrayList<DrawableMapOverlay> bikePathOverlays = new ArrayList<DrawableMapOverlay>();

	private boolean showAllDisruptionItems = false;

	private boolean carsharingEnabled = false;

	private boolean stopDetailsEnabled = false;
	private boolean showAllCrowdsourcingItems = false;
	private boolean crowdSourcingEnabled = false;
	private int initialMessageHeight = 0;
	private boolean bMessageDisplayed = false;

	private ArrayList<Integer> listPointsIdsFromSearch = new ArrayList<Integer>();

	private BroadcastReceiver crowdSourcingEventBroadcastReceiver = new CrowdSourcingEventBroadcastReceiver();

	private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver = new CrowdSourcingUpdateBroadcastReceiver();

	private boolean showStopPointMenuItem = true;
	private boolean showPublicPlaceMenuItem = true;

	private IMapProximityItem trackedItem = null;

	private Crouton crouton_loading = null;

	private WizardController wizardController = new WizardController();

	private int itemToFocus = -1;

	private Marker selectedMarker = null;

	private CustomItemizedOverlay.OnBalloonOpenListener balloonOpenListener = new CustomItemizedOverlay.OnBalloonOpenListener() {

		@Override
		public void onOpen(CustomItemizedOverlay<CustomOverlayItem> customItemizedOverlay) {
			CustomOverlayItem coi = customItemizedOverlay.getItem();
			if (coi != null) {
				MarkerItem item = coi.getMarkerItem();
				if (item != null) {
					selectedItem = getIMapProximityItemFromTypeAndId(
							item.getType(), item.getObjectId(), item.geoPoint);
				}
			}
		}
	};

	private CustomItemizedOverlay.OnBalloonOverlayViewCloseListener balloonCloseListener = new CustomItemizedOverlay.OnBalloonOverlayViewCloseListener() {

		@Override
		public void onClose(View view) {
			selectedItem = null;
		}
	};

	// =========================== Balloon actions =========================== //

	private final BalloonFavoriteImageAction favoriteAction = new BalloonFavoriteImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction favorite");
					// The clicked view's tag carries the marker the balloon belongs to. Without it
					// the click does nothing.
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							boolean bSet = toggleFavorite(context,
									mi.getType(), mi.getObjectId());
							final IMapProximityItem item = getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item != null) {
								final ImageView balloon_action_trigger = (ImageView) v.findViewById(R.id.balloon_action_trigger);
								if (balloon_action_trigger != null)
									balloon_action_trigger.setSelected(bSet);

								// The marker and its cached entries are dropped so that
								// refreshData recreates the marker with the updated favorite
								// state.
								removeMapItem(mi);
								listMarkerItems.remove(mi);

								listPlaces.remove(mi.getObjectId());

								refreshData();
							}
						}
					}
				}
			}, R.drawable.image_button_favorite);

	private final BalloonImageAction streetGoFromAction = new BalloonImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go from");
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							// When no stored street matches, a street is built from the marker's
							// title. Coordinates are always taken from the marker position.
							oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item == null) {
								item = new oStreet();
								item.setName(mi.title);
							}
							item.setLatitude(String.valueOf(mi.geoPoint.latitude));
							item.setLongitude(String.valueOf(mi.geoPoint.longitude));
							SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyId, item, true);
						}
					}
				}
			}, R.drawable.iti_from);

	private final BalloonImageAction streetGoToAction = new BalloonImageAction(
			R.layout.mapproximity_activity_action,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.getLogger().d(getClass().getSimpleName(), "BalloonAction street go to");
					final CustomMarker cOverlayItem = (CustomMarker) v.getTag();
					if (cOverlayItem != null) {
						final MarkerItem mi = cOverlayItem.getMarkerItem();
						if (mi != null) {
							oStreet item = (oStreet) getIMapProximityItemFromTypeAndId(mi.getType(), mi.getObjectId(), mi.geoPoint);
							if (item == null) {
								item = new oStreet();
								item.setName(mi.title);
							}
							item.setLatitude(String.valueOf(mi.geoPoint.latitude));
							item.setLongitude(String.valueOf(mi.geoPoint.longitude));
							SmartmovesMapActivity.sendJourneyFromMapAddress(v.getContext(), journeyId, item, false);
						}
					}
				}
			}, R.drawable.iti_to);

	private final BalloonAction[] addressActions = new BalloonAction[] {
			streetGoFromAction, streetGoToAction, positionAction };

	private final BalloonAction[] addressFromDbActions = new BalloonAction[] {
			streetGoFromAction, streetGoToAction, favoriteAction,
			positionAction };

	private BalloonAction[] stopsActions = new BalloonAction[] {
			goFromAction, goToAction, showHoursAction, favoriteAction,
			positionAction };

	private BalloonAction[] stopsActionsWithStopDetails = new BalloonAction[] {
			goFromAction, goToAction, showHoursAction, favoriteAction,
			stopDetailsAction, positionAction };
	private BalloonAction[] carsharingActions = new BalloonAction[] {
			goFromAction, goToAction, positionAction };
	private BalloonAction[] bikeStationActions = new BalloonAction[] {
			goFromAction, goToAction, favoriteAction,
			bikeStationDetailsAction, positionAction };
	private BalloonAction[] othersActions = new BalloonAction[] {
			goFromAction, goToAction, favoriteAction, positionAction };

	private final BalloonAction[] crowdActions = new BalloonAction[] { positionAction };

	private final BalloonAction[] departureActions = new BalloonAction[] { goFromAction };

	private final BalloonAction[] arrivalActions = new BalloonAction[] { goToAction };
	private PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(
			addressActions);

	// Adds a marker on the map for every item not displayed yet
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Logger.getLogger().d(getClass().getSimpleName(), "handleMessage()");

			int defradius = getResources().getInteger(
					R.integer.distance_default_proximity);

			boolean bInSearch = false;
			if (listPointsIdsFromSearch.size() > 0)
				bInSearch = true;

			int searchedId = -1;
			if (bInSearch)
				searchedId = listPointsIdsFromSearch.get(0).intValue();

			Logger.getLogger().d(getClass().getSimpleName(),
					"listMarkerItems has " + listMarkerItems.size() + " items");

			// The handler iterates over a copy, so changes to listMarkerItems made while markers
			// are being added cannot break the loop.
			ArrayList<MarkerItem> listMarkerItemsClone = new ArrayList<MarkerItem>(
					listMarkerItems);
			for (MarkerItem mItem : listMarkerItemsClone) {
				final CustomMarker cm = findMapItem(mItem);
				// Only items without a marker on the map get one, so running this handler again
				// adds no duplicates.
				if (null == cm) {
					final MarkerOptions markerOptions =
							getNewMarker(mItem.resIcon, 0, mItem.geoPoint, mItem.title, mItem.description);

					mItem.setCentered(false);
					BalloonAction[] actions = null;
					// A negative selectType is normal browsing, where the actions depend on the
					// item family. 0 offers only the departure action and 1 only the arrival
					// action. Any other value leaves actions null.
					if (selectType < 0) {
						if (mItem.getType() == ProximityFamily.STOPS) {

							if (stopDetailsEnabled) {
								actions = stopsActionsWithStopDetails;
							} else {
								actions = stopsActions;
							}

							// Flat stop markers are anchored at their centre (0.5, 0.5) rather
							// than the default bottom-centre. The item is flagged as centered to
							// match.
							if (flatStopMarker) {
								markerOptions.anchor(0.5f, 0.5f);
								mItem.setCentered(true);
							}

						} else if (mItem.getType() == ProximityFamily.CARSHARING) {
							actions = carsharingActions;
						} else if (mItem.getType() == ProximityFamily.STREET) {
							oStreet street = (oStreet) getIMapProximityItemFromTypeAndId(
									mItem.getType(), mItem.getObjectId(),
									mItem.geoPoint);
							// Streets loaded from the database can be added to favorites. Streets
							// the user added, or streets that cannot be resolved, get the address
							// actions without the favorite action.
							if (street != null && !street.getUserAdd()) {
								actions = addressFromDbActions;
							} else {
								actions = addressActions;
							}
						} else if (mItem.getType() != ProximityFamily.CROWDSOURCING
								&& mItem.getType() != ProximityFamily.DISRUPTIONS) {
							// Bike stations stored as places get the bike-station actions only
							// when the resource flag is on. A place missing from the DB falls back
							// to the generic actions.
							if (context.getResources()
									.getBoolean(
											R.bool.bikestation_selectionpanel_accessible_from_proximity)
									&& mItem.getType() == ProximityFamily.PLACES) {
								oPlace place = (oPlace) DB.getPlace(mItem
										.getObjectId());
								if (place == null)
									actions = othersActions;
								else {
									if (place.getCategoryType() == context
											.getResources()
											.getInteger(
													R.integer.category_place_bikestation))
										actions = bikeStationActions;
									else
										actions = othersActions;
								}
							} else {
								actions = othersActions;
							}
						}
						else {
							// Crowdsourcing and disruption markers get no balloon actions in
							// browsing mode.
							actions = null;
						}
					} else if (selectType == 0) {
						actions = departureActions;

					} else if (selectType == 1) {
						actions = arrivalActions;
					}

					final Marker marker = gMap.addMarker(markerOptions);

					CustomMarker so = new CustomMarker(marker, false, mItem,
							actions);
					mapItems.add(so);

					// itemToFocus is cleared once its marker is shown, so the info window and the
					// recentering happen only once per request.
					if (marker != null && mItem.getObjectId() == itemToFocus) {
						marker.showInfoWindow();
						displayAroundPosition(so, true);
						itemToFocus = -1;
					}

					Logger.getLogger().d(getClass().getSimpleName(),
							"add marker " + mItem.getObjectId() + " " + mItem.title + " to mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");

				} else {
					Logger.getLogger().d(getClass().getSimpleName(),
							"marker " + mItem.getObjectId() + " " + mItem.title + " already in mapItems at " + mItem.geoPoint.latitude + ":" + mItem.geoPoint.longitude + ", " + mapItems.size() + " elems");
				}
			}

			// The selected item's info window is reopened after markers are added, so a balloon
			// that was open stays visible after a refresh.
			if (selectedItem != null) {
				CustomMarker cm = findMapItemById(selectedItem.getId(),
						selectedItem.getProximityFamily());
				if (cm != null)
					cm.getMarkerObject().showInfoWindow();
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The map becomes focusable and clickable again only after the markers are placed.
			mapView.setFocusable(true);
			mapView.setClickable(true);
		}
	};

	private final Runnable scheduledProximityRefresh = new Runnable() {
		@Override
		public void run() {
			searchProximityByType(false, false);
		}
	};

	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared while the query runs. The search handler reads it to choose between the
			// "searching" and "no result" placeholders.
			bSearchActived = false;
			final List<IMapProximityItem> newFoundItems = new ArrayList<IMapProximityItem>();

			boolean hasNoLayer = true;

			for (MenuItem mi : layers.keySet()) {
				if (mi.isChecked()) {
					ProximityLayerType pt = layers.get(mi);
					// A layer's target category filters either by inclusion or by exclusion, never
					// both. The unused side is passed as null.
					String catIn = pt.isTargetCatExclusive() ? null : pt
							.getTargetCat();
					String catEx = pt.isTargetCatExclusive() ? pt
							.getTargetCat() : null;

					switch (pt.getFamily()) {
					case PLACES:
						newFoundItems.addAll(DB.getPlacesByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					case STOPS:

						newFoundItems.addAll(DB.getStopsByNameAsList(
								sSearchText, mLimitTo));
						hasNoLayer = false;
						break;
					case PARKINGS:

						newFoundItems.addAll(DB.getParkingsByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					case BIKESTATIONS:

						newFoundItems.addAll(DB.getBikeStationsByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;
					// Carsharing items are queried through the places table, using the layer's
					// category filter.
					case CARSHARING:

						newFoundItems.addAll(DB.getPlacesByNameAsList(
								sSearchText, mLimitTo, catIn, catEx));
						hasNoLayer = false;
						break;

					default:
						break;
					}
				}
			}

			int minAddressLength = mResources
					.getInteger(R.integer.address_length_to_launch_search);
			// Streets are searched only once the text reaches the configured minimum length. With
			// no layer checked, the street results use mOneLimitTo instead of mLimitTo.
			if (sSearchText.length() >= minAddressLength) {
				if (hasNoLayer) {
					newFoundItems.addAll(DB.getStreetsByNameAsList(
							sSearchText, mOneLimitTo));
				} else {
					newFoundItems.addAll(DB.getStreetsByNameAsList(
							sSearchText, mLimitTo));
				}
			}

			Logger.getLogger().d(getClass().getSimpleName(),
					"search has " + newFoundItems.size() + " items");

			// A query that finds nothing keeps the previous suggestions, unless the text is empty.
			// In that case the list is cleared.
			if (newFoundItems.size() > 0 || sSearchText.length() == 0) {
				suggestions.clear();
				suggestions.addAll(newFoundItems);
			}

			// Set just before the message is sent, so an empty list at that point means "no
			// result" rather than "still searching".
			bSearchActived = true;
			searchHandler.sendEmptyMessage(0);
		}
	};

	private Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The handler works on a clone, so sorting and placeholders never change the shared
			// suggestions list.
			ArrayList<IMapProximityItem> clonedSuggestions = (ArrayList<IMapProximityItem>) (suggestions
					.clone());
			Logger.getLogger().d(TAG,
					"we have " + clonedSuggestions.size() + " suggestions");
			// An empty result still shows one row: the "no result" placeholder after a search has
			// run, or the "searching" placeholder otherwise.
			if (clonedSuggestions.size() == 0) {
				if (bSearchActived) {
					clonedSuggestions.add(mFakeNoResultIem);
				} else {
					clonedSuggestions.add(mFakeSearchingItem);
				}
			} else {
				ArrayList<ISortable<?, String>> listObj = new ArrayList<ISortable<?, String>>();

				int sizeSuggestions = clonedSuggestions.size();
				Object o;
				for(int i=0;i<sizeSuggestions;i++) {
					o = clonedSuggestions.get(i);
					// Only these exact classes are kept. Subclasses and other IMapProximityItem
					// types are dropped from the displayed list.
					if (o.getClass().equals(oStop.class)) {
						oStop stop = (oStop) o;
						listObj.add(stop);
					} else if (o.getClass().equals(oBikeStation.class)) {
						oBikeStation bikestation = (oBikeStation) o;
						listObj.add(bikestation);
					} else if (o.getClass().equals(oParking.class)) {
						oParking parking = (oParking) o;
						listObj.add(parking);
					} else if (o.getClass().equals(oPlace.class)) {
						oPlace place = (oPlace) o;
						listObj.add(place);
					} else if (o.getClass().equals(oStreet.class)) {
						oStreet street = (oStreet) o;
						listObj.add(street);
					}
				}

				// Phonetic sorting is applied only to local results. With web-service
				// autocompletion the returned order is kept.
				if (!useWSAutocompeletion()) {
					Phonetic.sortListByPhoneticMatch(listObj, sSearchText);
				}

				clonedSuggestions.clear();
				ArrayList<IMapProximityItem> iMapProximityItems = new ArrayList<IMapProximityItem>();
				for (final ISortable<?, String> stringISortable : listObj)
					iMapProximityItems.add((IMapProximityItem) stringISortable);
				clonedSuggestions.addAll(iMapProximityItems);
			}

			// Reset after the results are shown, so a later message without a new search shows the
			// "searching" placeholder if the list is empty.
			bSearchActived = false;
			// The adapter is created on the first result. After that its contents are replaced in
			// place.
			if (mSearchAdapter == null) {
				mSearchAdapter = new MapProximitySearchAdapter(
						MapProximityActivity.this, 0, clonedSuggestions);
				lv_search.setAdapter(mSearchAdapter);
			} else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(clonedSuggestions);
			}
		}
	};

	private int waitMsTime = 250;
	private Handler mBicyclePathHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message schedules loadBicyclePath waitMsTime ms later (250 by default). Several
			// messages each trigger their own load.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBicyclePath();
				}
			}, waitMsTime);
		};
	};

	private final Runnable scheduledZoomAnim = new Runnable() {
		@Override
		public void run() {
			zoomAnimateToSpan(0);
		}
	};

}
