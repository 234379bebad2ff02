/*
 * Lets the user pick a journey's start or arrival point on a map, by long-touching it or by
 * searching street names, and saves the choice into that journey. onCreate reads the journey and
 * the side being set from the launching intent. The options menu wires a SearchView whose text
 * changes run a street query on one background thread and post results through a Handler into a
 * suggestion list. Picking a suggestion geocodes it, adds a balloon marker and zooms to frame it
 * with the user. The balloon's validate button writes the point into the journey, saves it and
 * finishes with result code 30.
 */
package fr.ixsator.android_v2.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.MapProximitySearchAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.maptool.BalloonItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomItemizedOverlay;
import fr.ixsator.android_v2.maptool.CustomOverlayItem;
import fr.ixsator.android_v2.maptool.EventAwareMapViewOld;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Classe en charge d'afficher la carte centré sur la position GPS. 
 */
public class MapAddressActivity extends SmartmovesMapActivity 
{

	/**
	 * Maximum number of streets a name search returns, read from resources when the search view is
	 * set up.
	 */
	private int mLimitTo;
	/**
	 * Container of the suggestion list; hidden whenever the search is cleared, closed or a
	 * suggestion is resolved.
	 */
	private LinearLayout ll_search;
	private ListView lv_search;
	
	/**
	 * Placeholder rows for the suggestion list; they are static, so every instance shares them,
	 * and setupSearchView gives them their text and the INVALID_STREET_ID sentinel.
	 */
	private static final oStreet mFakeAddressSearchingItem = new oStreet();
	private static final oStreet mFakeAddressNoResultIem = new oStreet();
	
	private static final oStreet mFakeSearchingItem = new oStreet();
	private static final oStreet mFakeNoResultIem = new oStreet();
	
	/**
	 * Sentinel id carried by placeholder rows, so clicking one does not start a geocoding lookup.
	 */
	private static final int INVALID_STREET_ID = -1454554;
	/**
	 * Margin in microdegrees added on each side of the zoom span; 1000 is 0.001 degrees.
	 */
	private static final int latPadding = 1000;
	private static final int longPadding = 1000;
	
	private List<Overlay> mapOverlays;
	/**
	 * The overlay list kept in mapOverlays is the one this view draws from, so clearing it clears
	 * the map.
	 */
	protected EventAwareMapViewOld mapView;
	private MapController mc;
	/**
	 * Overlay holding the marker of the resolved search result; null when no such marker is shown.
	 */
	private CustomItemizedOverlay<CustomOverlayItem> addressOverlay;
	
	private Context context;
	private Resources mResources;
	
	private SmartmovesDB DB = null;	
	private oJourney journey = null;
	
	/**
	 * Latest created instance, set in onCreate.
	 */
	public static MapAddressActivity pointer; 	
	

	/**
	 * Gates the menu-key handling in onKeyDown; the overflow popup is only opened while this is
	 * true.
	 */
	private boolean bPopupCreated = false;
	private SearchView mSearchView;
	private String sSearchText = "";
	/**
	 * Street results written by the background search and read by searchHandler on the UI thread,
	 * which works on a clone of it.
	 */
	private ArrayList<IMapProximityItem> suggestions = new ArrayList<IMapProximityItem>();
	private MapProximitySearchAdapter mSearchAdapter;
	private ExecutorService threadPoolExecutor = null;
	/**
	 * Pending or running background search, cancelled when a newer query arrives.
	 */
	private Future runningTaskFurure = null;
	/**
	 * False while a search is in progress and true once its results are stored; searchHandler uses
	 * it to choose between the searching and no-result placeholders.
	 */
	private boolean bSearchActived = false;
	int iProgressChoice = 0;
	private ImageView ivCenterOnUser;
	private ActionBar actionBar;
	private Activity activity;
	/**
	 * Any other value leaves the journey unchanged on validation and sets no query hint.
	 */
	private int selectType = 0;   // 0= depart   1: arrivée
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapaddress_activity);
        AppActivity.setActionBarHomeBackground(this);
        
        pointer = this; 
        activity = this;
        
		context = this;		
		mResources = getResources();
        
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        

		
        // Registers this activity in G under its class name; finishAndResult removes the entry
        // with G.del.
        G.set(this.getClass().getName(), this);     
        int journeyId = 0;
        Bundle infobunble = getIntent().getExtras();
        // Without extras both values stay 0, so the start point of the journey with id 0 is
        // edited.
        if(infobunble != null)
        {
        	selectType = infobunble.getInt("type");      	
        	journeyId = infobunble.getInt("journey_id");      	
        }    
        
        DB = G.app.getDB();
        journey = (oJourney) DB.getJourney(journeyId);
                                
        mapView = (EventAwareMapViewOld) findViewById(R.id.mapadress_activity_map);
        mapOverlays = mapView.getOverlays();
        
        mapView.setBuiltInZoomControls(false);
        mapView.setFocusable(true);
        mapView.setClickable(true);		
        
        mc = mapView.getController();
       
        // The listener was built from balloonActions during field initialisation, so the validate
        // button is already wired here.
        mapView.setOnMapLongTouchListener(placeStreetOnLongTouchListener);
        
        G.app.getLastPosition();
        
    }

	/**
	 * Action button shown in a marker balloon. The clicked view's tag is taken as the balloon's
	 * CustomOverlayItem; its marker is resolved to a stored street by type and id or, when none is
	 * found, to a new oStreet carrying only the marker title. Name, city name (empty when there is
	 * no city), coordinates and id become the journey's start or arrival, with type 4, depending
	 * on selectType, before the journey is saved and the activity finishes.
	 */
	private final BalloonImageAction validateAction = new	BalloonImageAction(R.layout.mapproximity_activity_action,
		new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)	
			{
				Object obj = v.getTag();
				CustomOverlayItem cOverlayItem = null;
				MarkerItem markerItem = null;
				oStreet item = null; 
				if(obj != null)
				{
					cOverlayItem = (CustomOverlayItem) obj;
					if(cOverlayItem != null)
					{
						markerItem = cOverlayItem.getMarkerItem();
						if(markerItem != null)
						{
							item = (oStreet) SmartmovesMapActivity.getIMapProximityItemFromTypeAndId(markerItem.getType(), markerItem.getObjectId(), markerItem.geoPoint);
							
							if (item == null)
							{
								item = new oStreet();
								item.setName(markerItem.title);
							}
							
							if (selectType == 0)
							{								
								journey.setStartType(4);
								journey.setStartName(item.getName());
								if(item.getCity() != null)
								{
									journey.setStartCityName(item.getCity().getName());
								}
								else
								{
									journey.setStartCityName("");
								}
								journey.setStartLatitude(item.getLatitude());
								journey.setStartLongitude(item.getLongitude());
								journey.setStartId(item.getId());
							}
							else if (selectType == 1)
							{
								journey.setArrivalType(4);
								journey.setArrivalName(item.getName());
								if(item.getCity() != null)
								{
									journey.setArrivalCityName(item.getCity().getName());
								}
								else
								{
									journey.setArrivalCityName("");
								}
								journey.setArrivalLatitude(item.getLatitude());
								journey.setArrivalLongitude(item.getLongitude());
								journey.setArrivalId(item.getId());
							}								
							
							// Saved even when selectType is neither 0 nor 1, in which case no
							// field was changed.
							journey.save();
							
							finishAndResult();
						}
					}
				}	
			}		
		}, R.drawable.iti_journey_white);	
	
	/**
	 * Field initialisers run in textual order, so this array must follow validateAction and the
	 * long-touch listener must follow this array; otherwise they would capture null.
	 */
	private final BalloonAction[] balloonActions = new BalloonAction[] {
		validateAction
	};
	
	private final PlaceStreetOnLongTouch placeStreetOnLongTouchListener = new PlaceStreetOnLongTouch(balloonActions);

    /**
     * Removes every overlay from the map, the user position marker included, hiding the balloon of
     * any balloon overlay first so no popup stays on screen once its overlay is gone. Removal goes
     * through the iterator so the list can be changed while it is walked without a
     * ConcurrentModificationException.
     */
    private void clearMap()
    {
    	if(!mapOverlays.isEmpty()) 
    	{
    		Iterator<Overlay> it = mapOverlays.iterator();
    		while (it.hasNext())
    		{
    			Overlay overlay = it.next();
    			if(overlay != null)
    			{
    				if(overlay instanceof BalloonItemizedOverlay<?>)
    				{
    					CustomItemizedOverlay<CustomOverlayItem> cOverlay = null;
    					cOverlay = (CustomItemizedOverlay<CustomOverlayItem>) overlay;
    					if(cOverlay != null)
    					{
    						cOverlay.hideBalloon();
    					}
    				}
    			}
    			it.remove();
    		}
    	}    	
    	// Forces a redraw so the removed overlays disappear at once.
    	mapView.invalidate();
    }
    
    @Override
    public void onBackPressed() 
	{
		finishAndResult();
	}
    
    /**
     * Ends the screen with result code 30 and the edited journey's id under the IJourneySelector
     * extra key, after removing the G entry made in onCreate. When the activity is hosted inside a
     * parent activity, the result is set on the parent, since that is the one that returns to the
     * caller.
     */
    public void finishAndResult() 
	{	
		G.del(this.getClass().getName());		

		Intent intent = new Intent();
		intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

    	if(getParent() == null)
		{
    		setResult(30, intent);
		}
    	else
		{
    		getParent().setResult(30, intent);
		}		
				
    	finish();
    	
		AnimationTool.rightTransitionAnimation(activity);	
    }
    
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {		 
		 // Request code 0 coming back with RESULT_OK makes the whole application exit; any other
		 // result is ignored.
		 switch (requestCode) 
		 {
		 	case 0:
		 		if (resultCode == Activity.RESULT_OK) 
		 			finishApp(false);
		 		break;
		 	default:
		 		break;
		 }	 
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu1)
	 {	      
		 MenuInflater mi1 = getMenuInflater();
		 
		 mi1.inflate(R.menu.menu_mapaddress_activity, menu1);
		 final MenuItem searchItem = menu1.findItem(R.id.menu_mapaddress_search);
	     // Not iconified, so the search text field is shown expanded straight away.
	     mSearchView = (SearchView) searchItem.getActionView();
	     mSearchView.setIconifiedByDefault(false);
	     
	     setupSearchView(searchItem);    
	     return super.onCreateOptionsMenu(menu1);
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) 
	 {
		 boolean result = true;
		 int itemId = item.getItemId();
		 
		 // The exit item closes the application; every other item, home-as-up included, goes to
		 // the superclass.
		 if(itemId == R.id.menu_exit_application)
		 {
			 finishApp();
		 }
		 else
		 {		 
			 result = super.onOptionsItemSelected(item);
		 }
		 return result;
	 }
	 
	/**
	 * Every key is consumed by returning true, so keys other than menu and back get no default
	 * handling; back goes through onBackPressed to finishAndResult.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		if( keycode == KeyEvent.KEYCODE_MENU)
		{
			if(bPopupCreated)
			{
				//Gestion du menu POP UP qui n'est pas géré automatiquement
				findViewById(R.id.more_overflow_item).callOnClick();
			}		
		}
		else if(keycode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
		}
		
		return true;
	}
	
	/**
	 * Affiche la position de l'utilisateur avec les paramètres par défaut
	 */
	private void drawUserPosition()
	{
		super.drawUserPosition(3, true, false);
	}	
	
	
	/**
	 * Traitement à la reprise
	 */		
	@Override
	public void onResume() 
	{
		super.onResume();
		// Drops any new_intent entry held in G.
		G.del("new_intent");
	}	
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		// Reports that no route is displayed on this map.
		return false;
	}
	
	private void setupSearchView(MenuItem searchItem) {
	
		mLimitTo = mResources.getInteger(R.integer.quick_search_one_limit_to);
		
		// The shared placeholders are relabelled from the current resources each time the menu is
		// built.
		mFakeAddressSearchingItem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_in_progress));
		mFakeAddressNoResultIem.setName(mResources.getString(R.string.maproadtraffic_activity_address_search_no_result));
		
		mFakeAddressSearchingItem.setId(INVALID_STREET_ID);
		mFakeAddressNoResultIem.setId(INVALID_STREET_ID);
		
		mFakeSearchingItem.setName(mResources.getString(R.string.mapproximity_activity_search_in_progress));
		mFakeNoResultIem.setName(mResources.getString(R.string.mapproximity_activity_search_no_result));
		
		mFakeSearchingItem.setId(INVALID_STREET_ID);
		mFakeNoResultIem.setId(INVALID_STREET_ID);
		
		ll_search = (LinearLayout) findViewById(R.id.mapaddress_activity_search_suggestions_ll);
		lv_search = (ListView) findViewById(R.id.mapaddress_activity_search_suggestions_lv);
		// On a click any previous marker is removed first; only a real street, with an id other
		// than INVALID_STREET_ID, is then geocoded in the background, and placeholder or
		// non-street rows do nothing further.
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				
				removeStreetMarkerItem();
				
				IMapProximityItem item = mSearchAdapter.getItem(position);
				boolean matched = false;
				
				switch(item.getProximityFamily()){
				
					case STREET:
						
						oStreet street = (oStreet) item;
						
						if(street.getId() != INVALID_STREET_ID) {
							
							GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
							searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {

								@Override
                                public void onPreExecute() {
									
                                }

								@Override
                                public void onPostExecute(oStreet result)
                                {
									// Once geocoded, the street gets its distance and a marker
									// whose first balloon is opened, the search collapses with
									// keyboard and list hidden, and the map zooms to frame it with
									// the user.
									setDistance(result);
									createStreetMarkerItem(result);
									
									if (addressOverlay != null)
									{
										addressOverlay.openBalloon(0);
									}
									
									mSearchView.onActionViewCollapsed();
									Tools.hideSoftKeyboard(MapAddressActivity.this, mSearchView);
									ll_search.setVisibility(View.GONE);
									zoomAnimateToItem(result);
									
                                }
								
							});
							
							searchLocationAsync.execute(street);
						}
						break;
					default:
						matched = false;
				}
				
				if(matched)
				{
					mSearchView.onActionViewCollapsed();
					Tools.hideSoftKeyboard(MapAddressActivity.this, mSearchView);
					ll_search.setVisibility(View.GONE);
					zoomAnimateToItem(item);
				}				
			}
		});		

		mSearchView = (SearchView) searchItem.getActionView();
		
		if (selectType == 0){			
			mSearchView.setQueryHint(this.getString(R.string.mapadress_activity_search_start_hint));			
		}
		else if (selectType == 1){
			mSearchView.setQueryHint(this.getString(R.string.mapadress_activity_search_end_hint));
		}
		            
		try 
		{
		    // SearchView keeps its search button in a private field, so reflection is used to swap
		    // its icon; if the field is missing or inaccessible the exception is swallowed and the
		    // default icon stays.
		    Field searchField = SearchView.class.getDeclaredField("mSearchButton");
		    searchField.setAccessible(true);
		    ImageView searchBtn = (ImageView)searchField.get(mSearchView);
		    searchBtn.setImageResource(R.drawable.loupe_icon);
		    
		    Field searchPlateField = SearchView.class.getDeclaredField("mSearchPlate");
		    searchPlateField.setAccessible(true);
		} 
		catch 
		(NoSuchFieldException e) {} catch (IllegalAccessException e) {}   
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Hides the keyboard after 300 ms; returning true marks the submit as handled, so
				// SearchView takes no default action.
				new Handler().postDelayed(new Runnable() {

					@Override
                    public void run() {
						Tools.hideSoftKeyboard(activity, mSearchView);
                    }
					
				}, 300);
				
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Emptied text resets the map: clearMap also removes the user marker, so it is
				// redrawn, and the search marker reference is dropped because its overlay is gone.
				if(newText.length() == 0)
				{
					ll_search.setVisibility(View.GONE);
					
					clearMap();
					
					drawUserPosition();
					
			        addressOverlay = null;
											
					
				// Sinon je lance une recherche sur le text
				}
				else if(newText.length() > 0)
				{
					// Runs of spaces are collapsed before the text becomes the query.
					sSearchText = Tools.removeMultipleWhiteSpaces(newText);
					onSearchAction();
				}
				else
				{
					ll_search.setVisibility(View.GONE);
				}				
				return false;
			}
		});
		
		
		// Closing hides and empties the suggestions and removes the search marker; returning false
		// keeps SearchView's default close behaviour.
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				
				ll_search.setVisibility(View.GONE);
				
				if(mSearchAdapter != null){
					mSearchAdapter.clear();
				}

				removeStreetMarkerItem();
				
				return false;
			}
		});
	}
	
	/**
	 * Search run on the executor thread. Results replace the shared suggestions only when some
	 * were found or the text is empty, so a non-empty query with no hits leaves the previous list
	 * in place. The flag turns true only after the list is updated, and the UI is then notified
	 * through searchHandler.
	 */
	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			
			bSearchActived = false;
			
			List<oStreet> newFoundStreets = DB.getStreetsByNameAsList(sSearchText, mLimitTo);

			if(newFoundStreets.size() > 0 || sSearchText.length() == 0){
				
				suggestions.clear();
				suggestions.addAll(newFoundStreets);
			}
			
			bSearchActived = true;
			searchHandler.sendEmptyMessage(0);
		}
	};
	
	
	/**
	 * Created with the activity on the UI thread, so handleMessage updates the adapter there. It
	 * copies suggestions so the adapter gets its own list rather than the one the worker writes;
	 * an empty copy shows the no-result row if a search has completed and the searching row
	 * otherwise, and the flag is then cleared so a later empty refresh shows searching.
	 */
	private Handler searchHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			ArrayList<IMapProximityItem> clonedSuggestions = (ArrayList<IMapProximityItem>) suggestions.clone();			
						
			if(clonedSuggestions.size() == 0){
				
				if(bSearchActived){					
					clonedSuggestions.add(mFakeNoResultIem);
				}
				else{
					clonedSuggestions.add(mFakeSearchingItem);
				}
			}

			bSearchActived = false;

			// The adapter is created on first use and refilled afterwards, so the ListView keeps a
			// single adapter.
			if (mSearchAdapter == null)
            {
	            mSearchAdapter = new MapProximitySearchAdapter(MapAddressActivity.this, 0, clonedSuggestions);
	            lv_search.setAdapter(mSearchAdapter);
            }
			else
            {
	            mSearchAdapter.clear();
				mSearchAdapter.addAll(clonedSuggestions);
            }		
			
		}		
	};
	
	
	/** Méthode déclenchée lors d'une modification du texte de recherche **/
	private void onSearchAction(){
		
		bSearchActived = false;
		
		// cancel(true) interrupts a search for older text that is still running; on the
		// single-thread executor a queued one is simply dropped.
		if(runningTaskFurure != null){
			runningTaskFurure.cancel(true);
		}
		
		if(searchRunnable != null){
			searchHandler.removeCallbacks(searchRunnable);
		}
		
		// Non-empty text first shows a single searching row and makes the list visible, then
		// submits the query; empty text only refreshes the list from the current suggestions.
		if (sSearchText.length() > 0){ 
									
			ArrayList<IMapProximityItem> waitingSuggestions = new ArrayList<IMapProximityItem>();
			waitingSuggestions.add(mFakeSearchingItem);

			if (mSearchAdapter == null)
            {
				mSearchAdapter = new MapProximitySearchAdapter(this, 0, waitingSuggestions);
	            lv_search.setAdapter(mSearchAdapter);
            }
            else
            {
	            mSearchAdapter.clear();
	            mSearchAdapter.addAll(waitingSuggestions);
            }
			
			ll_search.setVisibility(View.VISIBLE);
			
			// One lazily created single-thread executor, so searches run one after another and
			// never overlap on the shared suggestions list.
			if (threadPoolExecutor == null) {
				threadPoolExecutor = Executors.newSingleThreadExecutor();
			}
			runningTaskFurure = threadPoolExecutor.submit(searchRunnable);			
		}
		else{
			searchHandler.sendEmptyMessage(0);
		}		
	}

	
	private void zoomAnimateToItem(IMapProximityItem item){
		
		// Coordinates are scaled by 1e6 to the integer microdegrees GeoPoint uses, the item's
		// parsed from strings and the user's from doubles. Example: item latitude 48.8566 and user
		// 48.85 give 48856600 and 48850000, padded to 48849000 and 48857600.
		oPosition positionUser = getUserPosition();
		
		//Zoom to span
		int minLatitude = (int) (Math.min(Double.parseDouble(item.getLatitude()) * 1e6, positionUser.getLatitude() * 1e6));
		int maxLatitude = (int) (Math.max(Double.parseDouble(item.getLatitude()) * 1e6, positionUser.getLatitude() * 1e6));
		
		int minLongitude = (int) (Math.min(Double.parseDouble(item.getLongitude()) * 1e6, positionUser.getLongitude() * 1e6));
		int maxLongitude = (int) (Math.max(Double.parseDouble(item.getLongitude()) * 1e6, positionUser.getLongitude() * 1e6));

		minLatitude = Math.min(minLatitude, maxLatitude);
		maxLatitude = Math.max(maxLatitude, minLatitude);
		minLongitude = Math.min(minLongitude, maxLongitude);
		maxLongitude = Math.max(minLongitude, maxLongitude);

		
		// Add padding !!!
		minLatitude -= latPadding;
		maxLatitude += latPadding;
		minLongitude -= longPadding;
		maxLongitude += longPadding;
		
		// Zooms to the padded span and centres on its midpoint; in the latitude example the span
		// is 8600 and the centre 48853300.
		mc.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
        mc.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
        
        if (this.ivCenterOnUser != null) {
            this.ivCenterOnUser.setSelected(false);
        }
        // Turning tracking off keeps refreshPosition from re-centring on the user and undoing this
        // zoom.
        this.trackUserPosition = false;       
	}
	
	    
    /**
     * Calcule la description (ville et distance) d'une rue sélectionnée
     * @param s
     */
    private void createStreetMarkerItem(oStreet s)
	{
		if (s != null)
        {
			int distance = s.getDistance();
			
			String sDescription = "";
			oCity oCi = null;
			
			if (s != null)
			{
				// The city name is looked up in the database by the street's city id; a missing
				// city leaves it out.
				oCi = (oCity) DB.getCity(s.getCityId());
			}
			if (oCi != null)
            {
				sDescription += oCi.getName() + "<br>";
            }
			// A negative distance adds nothing; from 1000 m up it is shown in km with one decimal
			// in the default locale, so 1534 becomes 1.5 (or 1,5) km, and below that in whole
			// metres, such as 850m.
			if (distance >= 0)
			{
				if (distance >= 1000)
				{
					double dDistance = distance / 1000.0;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km" + "<br>";
				}
				else
				sDescription += Integer.toString(distance) + "m" + "<br>";
			}
			
			
			
        }
	}
    
    /**
     * Suppression du marker sur un éventuel point de la carte.
     * methode appelé lors d'un OnCloseListener()
     */
	private void removeStreetMarkerItem()
	{		
		// The balloon is hidden before the overlay is removed so it does not linger, and the
		// reference is cleared so later calls do nothing.
		if (addressOverlay != null)
        {
        	// on cache le Balloon et on le vire complètement
			addressOverlay.hideBalloon();
            mapView.getOverlays().remove(addressOverlay);
            addressOverlay = null;
        }
	}
	
	/**
	 * Rafraichit le point gps et centralise automatiquement si besoin
	 */
	public void refreshPosition()
	{
		Runnable runnableGPS = new Runnable() {
			 
			public void run() {
				
				if(refreshUserPosition(3, true, false) && trackUserPosition) {
					centerOnUser(false);
				}
			}
		};
		runOnUiThread(runnableGPS);
	}    
}
