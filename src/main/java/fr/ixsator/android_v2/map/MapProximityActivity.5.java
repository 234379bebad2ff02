package fr.ixsator.android_v2.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventSavedListActivity;
import fr.ixsator.android_v2.crowdsourcing.dialog.CrowdSourcingDialogBoxController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate{
	
	// TAG
	private static Activity activity;
	private static final String TAG = MapProximityActivity.class.getSimpleName();
	
	// CONSTANTES INTENT
	/** clé de l'extra portant le MapProximityListScope passé à la liste */
    public static final String INTENT_EXTRA_MAP_PROXIMITY_ITEMS = G.app.getPackageName() + ".map.MapProximityActivity.INTENT_EXTRA_MAP_PROXIMITY_ITEMS";
	
	private Context context;
	
	// [1.1] MENU
	private Menu mainMenu;

	// [1.2] LAYER
	/**
	 * MAP PROXIMITY layer menu to layer type correspondance
	 */
	private Map<MenuItem, ProximityLayerType> layers = new HashMap<>();
    
	// [1.3] MAP, MARKER & CIRCLE
	private ArrayList<MarkerItem> listMarkerItems = new ArrayList<MarkerItem>();	// liste des MarkerItems affichés
	private MarkerItem selectedMarkerItem;
	private GroundOverlay trafficImageOverlay = null;				// image overlay affichant le traffic geoserver
	private boolean loadTrafficInProgess = false;	// true pendant un chargement du trafic
	private HttpAsync httpRoadTraffic = null;	// chargement http du trafic
	
	// [1.1.3] DRAWER
	/**
	 * seekbar de distance
	 */
	private SeekBar sb_distance;

	protected float mPreviousZoomLevel = (float) -1.0;
	
	// [1.1.4] DB
	private SmartmovesDB DB = null;
	private boolean trafficolorEnabled = false; // calque appelé Trafficolor
	
	// [1.1.5] AOI
	private Circle mUserSearchCircle = null;
	
	// [1.1.6] API - LOGIC
	private IMapProximityItem selectedItem = null; 	// l'objet actuellement sélectionné (peut être null)
	
	// [1.1.7] SEARCH
	private SearchView mSearchView;
	private ListView lv_search;
	private LinearLayout ll_search;
	private SelectAdapter2 mEmptyChoiceAdapter;
	private String sSearchText = "";
	private MapProximitySearchAdapter mSearchAdapter;
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
	private ExecutorService threadPoolExecutor = null;
	private Future runningTaskFurure = null;
	private boolean bSearchActived = false;
	
	// [1.1.8] CROWDSOURCING
	private boolean crowdSourcingEnabled;
	private ArrayList<Integer> listPointsIdsFromSearch;
	private BroadcastReceiver crowdSourcingEventBroadcastReceiver;
	private BroadcastReceiver crowdSourcingBadgeUpdateBroadcastReceiver;
	private BadgeView crowdSourcingBadge;
	
	// [1.1.9] SELECTION BY WEBSERVICE
	private ODSelectionWSHelper odSelectionWSHelper;
	
	// [x] TRACKED
	private static boolean bTracked = false;
	private IMapProximityItem trackedItem;
	private static final oStreet mFakeSearchingItem = new oStreet();// élément factice affiché pendant une recherche
	
	// [x] OBTENTION MIN MAX LAT/LON
	private int minLatitude;				// latitude minimale d'affichage map
	private int minLongitude;
	private int maxLatitude;				// latitude maximale d'affichage map
	private int maxLongitude;
	
	// [1.1.10] SEEKBAR PROGRESS
	private int mSeekBarProgress;
	
	// [x] HANDLE SEARCH RUNNABLE
	private Runnable searchRunnable;
	private Handler searchHandler;
	
	// +------------------------------------------------
	// [1.2] MENU
	// +------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// [1.2] CAS OPTION MENU CATEGORIE LAYER
		ProximityLayerType layerType = layers.get(item);
		if(layerType != null) {
			destroyStreetMarker();
			
			// The checked state is toggled by hand because checkable option items do not flip
			// themselves; the saved setting below reads the new state, so this must run first.
			item.setChecked(!item.isChecked());
			
			// Unchecking a layer drops the current selection, since the selected item may belong
			// to the layer being hidden.
			if (!item.isChecked())
	    		selectedItem = null;
			
			searchProximityByTypeWithoutMove();
			// Each layer toggle closes the overflow menu; reopening it lets the user tick several
			// layers in a row.
			reOpenOptionMenu();
			
			SettingsManager.saveBoolean(context, layerType.getSettingKey(), item.isChecked());
		}
		
		// [1.3] CAS STANDARD TRAITEMENTS OPTION MENU
		else {
			switch (item.getItemId()) {
				case R.id.menu_mapproximity_list:
					openPOIsList();
				break;
				case R.id.check_bike_paths:
					item.setChecked(!item.isChecked());
					updateOverlayForProximityType(6, item.isChecked());	// 6 : pistes cyclables
					searchProximityByTypeWithoutMove();
					reOpenOptionMenu();
				break;
				
				case R.id.check_trafficolor:
					item.setChecked(!item.isChecked());
					if (item.isChecked()) {
						trafficolorEnabled = true;
						loadTraffic(true);
					} else {
						if (trafficImageOverlay != null) {
							trafficImageOverlay.remove();
							trafficImageOverlay = null;
						}
						trafficolorEnabled = false;
						loadGoogleMapTraffic();
					}
				break;
					
				case  R.id.menu_mapproximity_crowdsourcing_saved:
					if(crowdSourcingEnabled)
						startActivity(new Intent(this, CrowdSourcingEventSavedListActivity.class));
				break;
					
				case R.id.menu_mapproximity_crowdsourcing_submit:			
					if(crowdSourcingEnabled){
						CrowdSourcingDialogBoxController crowdSourcingDialogBoxController = new CrowdSourcingDialogBoxController(getFragmentManager());
						crowdSourcingDialogBoxController.createSubmitDialog();
					}
				break;
					
				case  R.id.caption:
					showMapLegend();
				break;
					

				case  R.id.menu_mapproximity_search:
					onSearchRequested();
				break;
					
				case R.id.map_type_satellite:
					isSatellite = !isSatellite;
					item.setChecked(isSatellite);
					gMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
					Settings.saveSatellitePreferredMapType(this, isSatellite);
				break;		
				
				case R.id.menu_mapproximity_quit:
					finishApp();
				break;
				
				case R.id.share:
					shareMapSnapshot();
				break;
				
				case R.id.refresh:
					refreshData();
				break;
				
				case R.id.settings:
					IntentUtils.callExplicitIntent(this, SettingsActivity.class);
					break;
				case R.id.welcome_screen:
					G.app.clearAllActivities();
					IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				break;
				default:
				break;
			}
			// The superclass is also given every standard menu id after the local handling, and
			// its result becomes the return value. Layer items skip it and always report handled.
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * ouvre la liste des POIs dans les bornes courantes
	 */
	private void openPOIsList() {
		Bundle infoBundle = new Bundle();
		

		// [1.1] DETERMINATION DES BORNES LATITUDES ET LONGITUDE
		if (mUserSearchCircle!=null) {
			// When a search circle is shown, its bounding rect replaces the stored map bounds, so
			// the list is scoped to the circle rather than the visible area.
			Rect coords = Tools.getCircleMinMaxCoord(mUserSearchCircle, gMap);
			minLatitude = coords.bottom;
			maxLatitude = coords.top;
			minLongitude = coords.left;
			maxLongitude = coords.right;
		}
		// Bounds are held as integer microdegrees; dividing by 1e6 gives degrees, e.g. 48856614
		// becomes 48.856614. Min and max are re-sorted because the circle rect stores bottom as
		// min latitude and top as max, so the order is not guaranteed to match.
		double minLat = Math.min(minLatitude, maxLatitude)/1e6;
		double maxLat = Math.max(minLatitude, maxLatitude)/1e6;
		double minLong = Math.min(minLongitude, maxLongitude)/1e6;
		double maxLong = Math.max(minLongitude, maxLongitude)/1e6;
			
		
		//liste de ce qui est coché
		Iterator<MenuItem> it = layers.keySet().iterator();
		Set<ProximityLayerType> proximityTypes = new HashSet<ProximityLayerType>();
		while (it.hasNext()) {
			MenuItem keyItem = it.next();
			if (keyItem.isChecked())
				proximityTypes.add(layers.get(keyItem));
		}
		
		// The tracked item is used as the list centre only when both coordinates are present; they
		// are parsed from strings, so a non-numeric value throws here.
		if(bTracked && trackedItem != null && trackedItem.getLatitude() != null && trackedItem.getLongitude() != null) {
			Location locationTracked = new Location("");
			locationTracked.setLatitude(Double.parseDouble(trackedItem.getLatitude()));
			locationTracked.setLongitude(Double.parseDouble(trackedItem.getLongitude()));
			// A negative seekbar progress means no distance limit, so Integer.MAX_VALUE is passed
			// instead of a radius. Otherwise progress is scaled by 10, e.g. progress 25 gives a
			// distance of 250.
			if(mSeekBarProgress>=0)
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(sb_distance.getProgress()*10, locationTracked, minLat, maxLat, minLong, maxLong));
			else
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, locationTracked, minLat, maxLat, minLong, maxLong));
				
		} else {
			if(mSeekBarProgress>=0)
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(sb_distance.getProgress()*10, null, minLat, maxLat, minLong, maxLong));
			else
				infoBundle.putSerializable(INTENT_EXTRA_MAP_PROXIMITY_ITEMS, new MapProximityListScope(Integer.MAX_VALUE, null, minLat, maxLat, minLong, maxLong));
		}
		
		IntentUtils.callExplicitIntentWithExtraBundle(this, MapProximityListActivity.class, infoBundle);
			
	}
	private void shareMapSnapshot() {
		GoogleMap map = mapView.getMap();
		if(map != null){
			map.snapshot(new GoogleMap.SnapshotReadyCallback() {
				
				@Override
				public void onSnapshotReady(Bitmap bmp) {
					Sharer.shareViewAsImage(MapProximityActivity.this, bmp, getString(R.string.share_standard_subject), getString(R.string.share_standard_message));					
				}
			});
		}
	}
	
	/**
	 * réouvre le menu d'options en cliquant sur l'item overflow
	 */
	private void reOpenOptionMenu() {
		// The reopen is posted with a 1 ms delay so the click runs after the current menu has
		// finished closing; calling it directly would act on the menu still being dismissed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.more_overflow_item).callOnClick();
			}
		}, 1);
	}

	
	/** [1.1] picto menu */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// MENU PICTO
		if(keycode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			// The hardware menu key opens the overflow menu, but only on the first press and not
			// on key repeats. Every key returns true, so keys other than menu, back and escape are
			// consumed without effect.
			findViewById(R.id.more_overflow_item).callOnClick();
		}
		// BACK PICTO
		else if(keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_ESCAPE)
			onBackPressed();
		
		return true;
	}
	/** [2.1] RESUME */
	@Override
	public void onResume() {
		super.onResume();
		
		G.del("new_intent");
		
		if(crowdSourcingEnabled){
			// Both crowdsourcing receivers are registered on every resume and only when
			// crowdsourcing is enabled.
			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingEventBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_EVENT_UPDATE"));
			LocalBroadcastManager.getInstance(this).registerReceiver(crowdSourcingBadgeUpdateBroadcastReceiver, new IntentFilter("BROADCAST_CROWD_SOURCING_BADGE_UPDATE"));
			if(crowdSourcingBadge != null){
				int size = DB.getAllUserSourcingEventsNotSubmitted().size();
				crowdSourcingBadge.setText(String.valueOf(size));
				// The badge count decides whether the saved events entry is shown: it is visible
				// and enabled only when at least one event has not been submitted.
				MenuItem menuCrowdSourcingSaved = mainMenu.findItem(R.id.menu_mapjourney_crowdsourcing_saved);
				if(menuCrowdSourcingSaved!=null){
					if(size>0){
						menuCrowdSourcingSaved.setEnabled(true);
						menuCrowdSourcingSaved.setVisible(true);
					}else{
						menuCrowdSourcingSaved.setEnabled(false);
						menuCrowdSourcingSaved.setVisible(false);
					}
				}
			}
		}
	}
	
	
	// +------------------------------------------------
	// [1.3] SEARCH
	// +------------------------------------------------
	@SuppressLint("NewApi")
	private void setupSearchView(MenuItem searchItem) {
		String sHint = "";
		mSearchView.setQueryHint(sHint);
		
		// change look and feel of magnifying icon
		try {
			// Private SearchView fields are reached by reflection to restyle the icon. If a
			// platform version renames them, the exceptions are swallowed and the default look
			// stays.
			Field searchField = SearchView.class.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchBtn = (ImageView) searchField.get(mSearchView);
			searchBtn.setImageResource(R.drawable.ic_action_search);
				
			searchField = SearchView.class.getDeclaredField("mSearchPlate");
			searchField.setAccessible(true);
			LinearLayout searchPlateLayout = (LinearLayout) searchField.get(mSearchView);
		
		} catch (NoSuchFieldException nsfe) {
			// Do nothing
		} catch (IllegalAccessException iae) {
			// Do nothing
		}
		
		// Perform auto-complete, or nothing
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			// submit request 
			// on appuie sur la loupe pour rechercher
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Hiding the keyboard is delayed by 300 ms so it runs after the SearchView has
				// finished handling the submit.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Tools.hideSoftKeyboard(activity,
								mSearchView);
					}
				}, 300);
				
				// Returning true marks the submit as consumed, so the SearchView does not launch
				// its default search intent.
				return true;
			}
			
			// text change
			// while writing
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0)
				{
					sSearchText = newText;
	
					// retrait des mots declassant
					if (sSearchText.length()>1) {
						// Listed filler words are removed only when surrounded by spaces, so a
						// word at the very start or end of the query is kept, as is the same text
						// inside a longer word.
						CharSequence[] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
						for (CharSequence wordToRemove : wordsToRemove) {
							if (sSearchText.contains(" "+wordToRemove+" ")) {
								sSearchText = sSearchText.replace(" "+wordToRemove+" ", " ");
							}
						}
					}
					sSearchText = Tools.removeMultipleWhiteSpaces(sSearchText);
					Tools.getStreetNamePattern(sSearchText);
					Tools.getStreetNumberPattern(sSearchText);
					
					onSearchAction();
				}
				else
					lv_search.setAdapter(mEmptyChoiceAdapter);
				// Returning false leaves the SearchView to apply its default handling of the text
				// change as well.
				return false;
			}
		});
		
		
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				ll_search.setVisibility(View.GONE);
				if (mSearchAdapter != null) {
					mSearchAdapter.clear();
				}
				removeSearchedElements();
				return false;
			}
		});
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchAdapter != null && suggestions.size()>0) {
					ll_search.setVisibility(View.VISIBLE);
				}
				else {
					ll_search.setVisibility(View.VISIBLE);
					lv_search.setAdapter(mEmptyChoiceAdapter);
				}
			}
		});
	}
	private boolean useWSAutocompeletion() {
		return getResources().getBoolean(R.bool.map_proximity_search_use_ws) 
				&& odSelectionWSHelper.hasData();
	}
	private void onSearchAction() {
		// Any pending or running search is cancelled before a new one starts, so results from an
		// older query cannot overwrite the list for the current text.
		bSearchActived = false;
		ll_search.setVisibility(View.VISIBLE);
		if (runningTaskFurure!=null)
			runningTaskFurure.cancel(true);
		if(searchRunnable != null)
			searchHandler.removeCallbacks(searchRunnable);
		odSelectionWSHelper.abortRunningRequest();
		
		if (sSearchText.length() > 0) {
			// A single placeholder item is shown while results load; the adapter is reused when it
			// already exists so the list keeps one adapter instance.
			ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			waitingSuggestions.add(mFakeSearchingItem);
			if(mSearchAdapter == null)
				mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
			else {
				mSearchAdapter.clear();
				mSearchAdapter.addAll(waitingSuggestions);
			}
			lv_search.setAdapter(mSearchAdapter);
			
			if(!useWSAutocompeletion()) {	// SEARCH LOCALLY
				Logger.getLogger().d(TAG, "Launching local search");
				runningTaskFurure = threadPoolExecutor.submit(searchRunnable);
			} else if(setWSHelperParameters()) {
                odSelectionWSHelper.runNewRequest(sSearchText);
            }
		} else {
			searchHandler.sendEmptyMessage(0);
			lv_search.setAdapter(mEmptyChoiceAdapter);
		}
	}
	// Collects the web service types and categories from the checked layers. Only the emptiness of
	// the type set affects the result.
	private boolean setWSHelperParameters() {
		final ArrayList<IMapProximityItem> list = new ArrayList<IMapProximityItem>();
		final Collection<Integer> types = new HashSet<Integer>();
		final Collection<Integer> categories = new HashSet<Integer>();
		for(MenuItem item: layers.keySet()) {
			ProximityLayerType proximityType = layers.get(item);
			if(item.isChecked()) {
				// TYPE
				switch (proximityType.getFamily()) {
					// Layer families map to web service type codes: stops 1, places 2, streets 3,
					// bike stations 8. Other families add no type.
					case STOPS:         types.add(1);	break;
					case PLACES:        types.add(2);	break;
					case BIKESTATIONS:  types.add(8);	break;
					case STREET:		types.add(3);	break;
					default:							break;
				}
				// CAT
				if(!proximityType.isTargetCatExclusive())
					categories.add(Integer.parseInt(proximityType.getTargetCat()));
			} else {
				Logger.getLogger().d(TAG, "setWSHelperParameters: ignoring unchecked type: " + getString(proximityType.getTitle()) + "="+proximityType.getTargetCat());
			}
		}
		if(types.isEmpty())
			return false;
		return true;
	}
    
	// [1.3]
	private void removeSearchedElements() {
		Logger.getLogger().d(getClass().getSimpleName(), "removeSearchedElements()");
		if (selectedMarkerItem!=null)
			destroyStreetMarker();
		// enleve les elements rechercher
		if (listPointsIdsFromSearch.size()>0) {
			for (Integer pointId : listPointsIdsFromSearch) {
				int objectIdToRemove = pointId;
				// enleve le marker s'il existe
				for(MarkerItem i : new ArrayList<MarkerItem>(listMarkerItems)) {
					if(i.getObjectId() == objectIdToRemove) {
						listMarkerItems.remove(i);
						removeMapItem(i);
					}
				}
			}
			listPointsIdsFromSearch.clear();
			mapView.invalidate();
		}
	}
	
	
    @Override
	protected boolean isRouteDisplayed() {
    	return false;
    }

	/* TRAFFIC++ */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        return new GoogleMap.OnCameraChangeListener()
        {
        	@Override
            public void onCameraChange(CameraPosition position)
            {
            	// A zoom change forces a full traffic reload, while a pan reuses the zoom flag as
            	// false. The first camera change always counts as a zoom change because the
            	// previous level starts at -1.
            	boolean zoomLevelHasChanged = position.zoom != mPreviousZoomLevel;
            	mPreviousZoomLevel = position.zoom;
    			// No new traffic load starts while one is in progress, so rapid camera moves do
    			// not pile up requests.
    			if (trafficolorEnabled && !loadTrafficInProgess)
    				loadTraffic(zoomLevelHasChanged);
            }
        };
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Any traffic download in progress is stopped and the overlay reference dropped when state
		// is saved, so a late response cannot add an overlay to a map that is being torn down.
		super.onSaveInstanceState(outState);
		
		// TRAFFIC++ : arrêt du chargement en cours
		if (httpRoadTraffic != null) {
			httpRoadTraffic.interrupt();
			httpRoadTraffic = null;
		}
		trafficImageOverlay = null;
	}
	/* <\> TRAFFIC++ */
	private void loadTraffic(boolean zoomLevelHasChanged) {
		// 2 : geoserver, 3 : trafic google
		int trafficolorActived = G.app.context.getResources().getInteger(R.integer.specific_project_trafficolor_actived);
		// The project setting picks the traffic source: 2 loads the geoserver image overlay, 3
		// turns on the map's own traffic layer. Any other value loads nothing.
		if (trafficolorActived == 2)
			loadGeoServerTrafficolor(zoomLevelHasChanged);
		else if (trafficolorActived == 3)
			loadGoogleMapTraffic();
	}
    
	/* [1.2.2] LOAD GOOGLE TRAFFIC */
	private void loadGoogleMapTraffic() {
		// Also called when trafficolor is switched off, with the flag already false, so it turns
		// the map's traffic layer off.
		gMap.setTrafficEnabled(trafficolorEnabled);
	}
}
