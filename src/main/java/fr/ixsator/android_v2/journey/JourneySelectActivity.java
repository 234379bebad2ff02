/*
 * Lets the user pick a journey's departure, its arrival or a point for a caller, by typing a name
 * and choosing among matching stops, bike stations, parkings, places and streets. Each text or
 * type change goes through onSearchAction, which cancels earlier work. It then either runs
 * selectRunnable on a single-thread executor against the local database, or sends a web service
 * request whose answer jsonLoaded converts on that executor. Both paths post Messages to
 * selectHandler, which fills the results adapter on the main thread; an empty field shows the
 * history adapter instead. Every choice ends in finishAndResult, which returns result code 20.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.muter.AccessibilityEventsFocusMuter;
import fr.ixsator.android_v2.adapter.DialogExpandableListAdapter;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.adapter.TypeAdapter;
import fr.ixsator.android_v2.api.IFavoriteExpandListItem;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogExpandableListView;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBaseStop;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Phonetic;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneySelectActivity extends AppActivity implements IJourneySelector {
   private static final String TAG = "JourneySelectActivity";
   public static final String EMPTY_STRING = "";
   public static final int blob = 8;

   /**
    * Database set from G.app in onCreate. Every lookup, favorite count and search query in the
    * activity goes through it.
    */
   protected SmartmovesDB DB = null;

   private ActionBar actionBar;
   private Activity activity;
   private Context context;
   private oUser user = null;
   private oJourney journey = null;
   /**
    * Selection mode read from the "type" extra. 0 fills the journey's start, 1 fills its arrival,
    * and 2 fills customSelectAnswerBundle for the caller instead of a journey.
    */
   private int selectType = 0;
   /**
    * Which object kinds are searched. The spinner sets 0 for all, 1 stops, 8 bike stations, 9
    * parkings, 2 places and 3 streets. Mode 2 takes it from the "search_type" extra, and the local
    * search and pointTypesParameter also accept 1000.
    */
   private int searchType = 0;
   private int scopingNetworkId = 0; 
   private int scopingTransportId = 0; 
   /**
    * Stop ids parsed from the comma-separated "scoping_stops_ids" extra. It stays null when the
    * extra is absent and is only handed to the history manager.
    */
   private Collection<Integer> scopingStopsIds = null; 
   /**
    * Answer for mode 2, created only in that mode. finishAndResult copies it into the result
    * intent only when no journey is loaded.
    */
   private Bundle customSelectAnswerBundle = null;
   /**
    * A single worker thread, so a local search pass and a web service response conversion never
    * run at the same time, and submitted tasks run in submission order.
    */
   private ExecutorService threadPoolExecutor = null;
   /**
    * Future of the local search submitted last. onSearchAction cancels it with interruption before
    * starting a new search.
    */
   private Future runningTaskFurure = null;
   /**
    * Per-category result cap. Each category list is cut to cursorLimit - 1 items, so with 100 at
    * most 99 stops are posted.
    */
   private int cursorLimit = 100;
   /**
    * Created only when externalTripPlanner is false. Every call on it in this class is guarded by
    * that same flag.
    */
   JourneyODHistoryManager historyManager = null;
   
   // Views
   private ClearableEditText et_select;
   private Spinner spinner_select;
   private ListView lv_select;
   private TextView tv_select;
   private ProgressBar pb_load;
   /**
    * Resource flag. When true, no history is kept or shown, and web service points that are
    * missing from the database are built from the JSON rather than looked up.
    */
   private Boolean externalTripPlanner;
   /**
    * Passed to both adapters through updateBooleanNumber.
    */
   private boolean numberWritten;
   
   // Adapter
   private SelectAdapter2 mAdapter; //For search
   private SelectAdapter2 mEmptyChoiceAdapter; //For history
   
   /**
    * Last non-empty local result per category. A later pass that finds nothing for a category
    * posts this list again, so the list does not blank while the user types. handlerClearText
    * empties these lists when the field is cleared.
    */
   ArrayList<Object> oldListStops = new ArrayList<Object>();
   ArrayList<Object> oldListBikeStations = new ArrayList<Object>();
   ArrayList<Object> oldListParkings = new ArrayList<Object>();
   ArrayList<Object> oldListPlaces = new ArrayList<Object>();
   ArrayList<Object> oldListStreets = new ArrayList<Object>();

   /**
    * Pending web service request. It is interrupted and dropped by each onSearchAction.
    */
   private HttpAsync wsRequest = null;
   /**
    * Seeded with the current time, then increased by one for each launch. Later requests therefore
    * always carry larger ids than earlier ones.
    */
   private long wsLastRequestId = System.currentTimeMillis();
   /**
    * Id of the newest response accepted by jsonLoaded. Responses with an id at or below it arrived
    * late and are ignored.
    */
   private long wsLastResponseId = -1;
   /**
    * Future and runnable of the response conversion in progress. jsonLoaded cancels and stops both
    * when a newer response arrives.
    */
   private Future wsResponseProcessTask = null;
   private StoppableRunnable wsResponseProcessRunnable = null;
   /**
    * Debounce timer. A new keystroke cancels the pending launch, so only the text present after
    * the configured delay is sent.
    */
   private Timer wsSearchTimer = null;
   
   /**
    * Bit set of SelectionExtraInfo values combined with setFlag on a web service street pick.
    * finishAndResult returns it in the result intent.
    */
   private long selectionExtraInfos = SelectionExtraInfo.NO_INFO;
   /**
    * Set only by onBackPressed. finishAndResult reads it to tell a back press from a real
    * selection.
    */
   private boolean backPressed = false;
   

   /**
    * Bit flags that describe the street picked through the web service. Example: DEPARTURE and
    * NO_NUMBER together give 0x1 | 0x4 = 0x5.
    */
   public enum SelectionExtraInfo {
      DEPARTURE(0x1), // Departure selected
      NO_NUMBER(0x4), // no number was available / selectable
      INVALID_NUMBER(0x8), // No number in DB for this number
      LONG_STREET(0x10), // Road length in DB is over a configured value
      NO_DATA_IN_DB(0x20); // Nothing in DB about this street
      
      
      /**
       * Value with no flag set, used as the starting value of selectionExtraInfos.
       */
      public static long NO_INFO = 0x0;
      private final long value;
      
      private SelectionExtraInfo(long v)  {
         value = v;
      }
      
      /**
       * Tests this flag's bit in a combined value. With flags 0x5, NO_NUMBER gives 0x4 & 0x5 = 4 >
       * 0, so true, while INVALID_NUMBER gives 0x8 & 0x5 = 0, so false.
       */
      public boolean isSet(long flags) {
         return (value & flags) > 0;
      }
      
      /**
       * Returns a new combined value and changes nothing in place, so callers must assign the
       * result back, as the click listener does.
       */
      protected long setFlag(long flags) {
         return flags | value;
      }
   }

   /**
    * Builds the screen in a fixed order. It reads the extras, prefills the field, builds the type
    * spinner and listeners, and creates the adapters and the executor. Only then does it run the
    * first search, since onSearchAction submits work to threadPoolExecutor.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.journeyselect_activity);

      context = this;
      activity = this;
      DB = G.app.getDB();

      actionBar = getActionBar();
      if (actionBar != null) {
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // Registers this activity in G under its class name. finishAndResult removes the entry with
      // G.del.
      G.set(getClass().getName(), this);
      tv_select = (TextView) findViewById(R.id.journeyselect_activity_tv_select_title);
      et_select = (ClearableEditText) findViewById(R.id.journeyselect_activity_et_select);
      // The clear button reports through handlerClearText, which resets the cached lists once the
      // field is empty.
      et_select.setHandlerClearText(handlerClearText);
      
      spinner_select = (Spinner) findViewById(R.id.journeyselect_activity_spinner_select);
      lv_select = (ListView) findViewById(R.id.journeyselect_activity_lv_select);
      pb_load = (ProgressBar) findViewById(R.id.journeyselect_activity_pb_load);
      pb_load.setVisibility(ProgressBar.INVISIBLE);

      // Both values come from boolean resources, so they are fixed per build rather than per
      // launch.
      externalTripPlanner = getResources().getBoolean(R.bool.externalTripPlanner);
      numberWritten = getResources().getBoolean(R.bool.specific_project_journey_select_display_street_number);
      
      String inputTitle = null;
      String inputHint = null;
      int journeyId = 0;

      // The "type" extra picks the mode. Mode 2 reads its title, hint, scoping and answer extras;
      // modes 0 and 1 only read "journey_id". With no extras at all, the mode stays 0 and
      // journeyId stays 0.
      Bundle infobunble = getIntent().getExtras();
      if (infobunble != null) {
         selectType = infobunble.getInt("type");
         // Caller-driven selection. The title, subtitle, hint, search type and scoping come from
         // the launching intent rather than from resources.
         if (selectType == 2) {
            inputTitle = infobunble.getString("input_title");
            String inputSubtitle = infobunble.getString("input_subtitle");
            inputHint = infobunble.getString("input_hint");
            searchType = infobunble.getInt("search_type");
            int objectType = infobunble.getInt("object_type");
            scopingNetworkId = infobunble.getInt("scoping_network_id");
            scopingTransportId = infobunble.getInt("scoping_transport_id");
            
            customSelectAnswerBundle = new Bundle();
            int customFlag = infobunble.getInt("custom_flag");
            // The flag is copied into the answer only when positive, so callers get "custom_flag"
            // back only when they sent one.
            if (customFlag > 0) {
               customSelectAnswerBundle.putInt("custom_flag", customFlag);
            }
            
            // Each comma-separated piece becomes an Integer, so "12,15" gives [12, 15]. A piece
            // that is not a number makes Integer.valueOf throw.
            String _scopingStopsIds = infobunble.getString("scoping_stops_ids");
            if (_scopingStopsIds != null) {
               scopingStopsIds = new ArrayList<Integer>();
               for(String id : _scopingStopsIds.split(",")) {
                  scopingStopsIds.add(Integer.valueOf(id));
               }
            }

            int objectId = infobunble.getInt("object_id");
            int objectNumber = infobunble.getInt("object_number");
            if (objectId > 0 && objectType > 0) {
               String sText = EMPTY_STRING;
               switch (objectType) {
               case 1:
                  oStop stop = (oStop) DB.getStop(objectId);
                  if (stop != null)
                     sText = stop.getLogicalName();
                  break;
               case 6:
                  oStop lStop = (oStop) DB.getStopByLogical(objectId);
                  if (lStop != null)
                     sText = lStop.getLogicalName();
                  break;
               case 2:
                  oPlace place = (oPlace) DB.getPlace(objectId);
                  if (place != null)
                     sText = place.getName();
                  break;
               case 3:
               case 7:
                  oStreet street = (oStreet) DB.getStreet(objectId);
                  if (objectNumber > 0)
                     sText = objectNumber + " ";
                  if (street != null)
                     sText += street.getName();
                  break;
               case 8:
            	  oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(objectId);
            	  if(bikestation != null)
            		  sText = bikestation.getName();
            	  break;
               case 9:
            	  oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(objectId);
            	  if(parking != null)
            		  sText = parking.getName();
            	  break;
               }
            }
            // In mode 2 the action bar shows the caller's title and subtitle, since onCreate
            // turned off the default title.
            actionBar.setTitle(inputTitle);
            actionBar.setSubtitle(inputSubtitle);
         } else {
            // Modes 0 and 1 edit an existing journey identified by this id, which stays 0 when the
            // extra is missing.
            journeyId = infobunble.getInt("journey_id");
         }
      }

      // The history is scoped by the same search type, network, transport and stop ids as the
      // search, so remembered choices match this selection context.
      if (!externalTripPlanner) {
         historyManager = new JourneyODHistoryManager(context, searchType, scopingNetworkId, scopingTransportId, scopingStopsIds);
      }
      
      // The title and hint tell departure from arrival. Mode 2 uses the caller's strings instead.
      if (selectType == 0) {
         tv_select.setText(R.string.journey_activity_start_title);
         et_select.setHint(R.string.journey_activity_start_hint);
      } else if (selectType == 1) {
         tv_select.setText(R.string.journey_activity_end_title);
         et_select.setHint(R.string.journey_activity_end_hint);
      } else if (selectType == 2) {
         tv_select.setText(inputTitle);
         et_select.setHint(inputHint);
      }

      // Only an Enter key-down is consumed, so Enter inserts nothing. Any other key returns false
      // and is handled normally.
      et_select.setOnKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean z;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) 
                  && (keyCode == KeyEvent.KEYCODE_ENTER)) {
               // The keyboard is hidden 300 ms after Enter rather than at once.
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     Tools.hideSoftKeyboard(activity, et_select);
                  }
               }, 300);               
               z = true;
            } else {
               z = false;
            }
            return z;
         }
      });

      user = G.app.getUser_2();
      // Loads the journey being edited and prefills the field with its current start or arrival
      // label. The type code chooses which table names the point.
      journey = (oJourney) DB.getJourney(journeyId);
      if (journey != null) {
         String sText = EMPTY_STRING;
         if (selectType == 0) {
            // Code 6 reads a logical stop and code 1 a physical stop's logical name. Codes 3 and 7
            // are streets, 2 places, 8 bike stations and 9 parkings; any other code leaves the
            // field empty.
            switch (journey.getStartType()) {
            case 1:
               oStop stop = (oStop) DB.getStop(journey.getStartId());
               if (stop != null)
                  sText = stop.getLogicalName();
               break;
            case 6:
               oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getStartId());
               if (lStop != null)
                  sText = lStop.getName();
               break;
            case 2:
               oPlace place = (oPlace) DB.getPlace(journey.getStartId());
               if (place != null)
                  sText = place.getName();
               break;
            case 3:
            case 7:
               oStreet street = (oStreet) DB.getStreet(journey.getStartId());
               // A stored street number is put before the name, so number "12" on street "Rue X"
               // prefills "12 Rue X"; an empty number gives only the name.
               if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
                  sText = journey.getStartNumber() + " ";
               if (street != null)
                  sText += street.getName();
               break;
            case 8:
               oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getStartId());
               if (bikestation != null)
                  sText = bikestation.getName();
               break;
            case 9:
               oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getStartId());
               if (parking != null)
                  sText = parking.getName();
               break;
            }
         } else if (selectType == 1) {
            switch (journey.getArrivalType()) {
            case 1:
               oStop stop = (oStop) DB.getStop(journey.getArrivalId());
               if (stop != null)
                  sText = stop.getLogicalName();
               break;
            case 6:
               oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getArrivalId());
               if (lStop != null)
                  sText = lStop.getName();
               break;
            case 2:
               oPlace place = (oPlace) DB.getPlace(journey.getArrivalId());
               if (place != null)
                  sText = place.getName();
               break;
            case 3:
            case 7:
               oStreet street = (oStreet) DB.getStreet(journey.getArrivalId());
               if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
                  sText = journey.getArrivalNumber() + " ";
               if (street != null)
                  sText += street.getName();
               break;
            case 8:
               oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getArrivalId());
               if (bikestation != null)
                  sText = bikestation.getName();
               break;
            case 9:
               oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getArrivalId());
               if (parking != null)
                  sText = parking.getName();
               break;
            }
         }
         // The text watcher is attached only further down, so this setText does not start a
         // search. The initial onSearchAction call near the end of onCreate searches the prefilled
         // text.
         et_select.setText(sText);
      }

      // The type spinner exists only for departure and arrival. Each optional entry is added when
      // its integer resource is above 1, and "all" and stops are always added.
      if (selectType != 2) {
         final ArrayList<HashMap<String, Object>> listSpin = new ArrayList<HashMap<String, Object>>();
         HashMap<String, Object> map = new HashMap<String, Object>();
         map.put("Type", getString(R.string.type_all));
         map.put("Icon", String.valueOf(R.drawable.toolbar_success_white));
         listSpin.add(map);
         // The "my location" entry appears only when this resource is above 1, and the spinner
         // listener checks the same value again.
         int myPositionActived = G.app.context.getResources().getInteger(R.integer.specific_project_myposition_actived);
         if (myPositionActived > 1) {
            map = new HashMap<String, Object>();
            map.put("Type", getString(R.string.my_location));
            map.put("Icon", String.valueOf(R.drawable.map_geolocalisation_white));
            listSpin.add(map);
         }
         map = new HashMap<String, Object>();
         map.put("Type", getString(R.string.type_stop));
         map.put("Icon", String.valueOf(R.drawable.poi_stop_white));
         listSpin.add(map);
         int bikestationActived = G.app.context.getResources().getInteger(R.integer.specific_project_bikestation_actived);
         if (bikestationActived > 1) {
        	 map = new HashMap<String, Object>();
        	 map.put("Type", getString(R.string.type_bikestation));
        	 map.put("Icon", String.valueOf(R.drawable.poi_bike_park_white));
        	 listSpin.add(map);
         }
         int parkingActived = G.app.context.getResources().getInteger(R.integer.specific_project_parking_actived);
         if (parkingActived > 1) {
        	 map = new HashMap<String, Object>();
        	 map.put("Type", getString(R.string.type_parking));
        	 map.put("Icon", String.valueOf(R.drawable.poi_park_and_ride_white));
        	 listSpin.add(map);
         }
         int publicPlacesActived = G.app.context.getResources().getInteger(R.integer.specific_project_publicplace_actived);
         if (publicPlacesActived > 1) {
            map = new HashMap<String, Object>();
            map.put("Type", getString(R.string.type_place));
            map.put("Icon", String.valueOf(R.drawable.poi_place_white));
            listSpin.add(map);
         }
         int streetsActived = G.app.context.getResources().getInteger(R.integer.specific_project_street_actived);
         if (streetsActived > 1) {
            map = new HashMap<String, Object>();
            map.put("Type", getString(R.string.type_street));
            map.put("Icon", String.valueOf(R.drawable.poi_road_white));
            listSpin.add(map);
         }
         // Two entries means "all" plus a single type, so "all" is dropped and the sole type
         // becomes the only choice. With only stops enabled, [all, stop] becomes [stop].
         if (listSpin.size() == 2) {
            listSpin.remove(0);
         }

         // Each spinner row binds the map's "Type" text and "Icon" drawable id, the id stored as a
         // string, to the row's text and icon views.
         TypeAdapter typeAdapter = new TypeAdapter(getApplicationContext(), 
               listSpin, 
               R.layout.type_display, 
               new String[] { "Type", "Icon" }, 
               new int[] { R.id.type_display_tv_text, R.id.type_display_iv_icon });

         typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         spinner_select.setAdapter(typeAdapter);

         // Maps the chosen label back to a searchType by comparing it, ignoring case, with the
         // same localized strings used to build the list. Choosing "my location" finishes at once
         // when a position is usable; otherwise it shows an alert and keeps the previous
         // searchType.
         spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
               String sType = (String) listSpin.get(position).get("Type");
               if (sType.compareToIgnoreCase(context.getString(R.string.type_all)) == 0) {
                  searchType = 0;
               } else if (sType.compareToIgnoreCase(context.getString(R.string.my_location)) == 0) {
                  int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
                  oPosition positionUser = G.app.getLastPosition();
                  oState state = (oState) G.app.getDB().getState();
                  // A position counts only when the state row exists, GPS is enabled, a last
                  // position exists, its latitude and longitude are both non-zero, and the feature
                  // resource is above 1.
                  if (state != null && state.isGpsEnabled() && positionUser != null && positionUser.getLatitude() != 0.0 && positionUser.getLongitude() != 0.0 && myPositionActived > 1) {
                     if (journey == null) {
                        journey = new oJourney();
                     }
                     // The boolean tells setAsMyPosition whether the departure (mode 0) or the
                     // arrival is being set. The journey is saved before the activity returns its
                     // id.
                     journey.setAsMyPosition(activity, selectType == 0, positionUser);
                     journey.save();
                     finishAndResult();
                  } else
                     Tools.showCroutonInCurrentActivity(R.string.journey_select_activity_no_location, Style.ALERT,
                           4000);
               } else if (sType.compareToIgnoreCase(context.getString(R.string.type_stop)) == 0) {
                  searchType = 1;
               } else if (sType.compareToIgnoreCase(context.getString(R.string.type_bikestation)) == 0) {
            	   searchType = 8;
               } else if (sType.compareToIgnoreCase(context.getString(R.string.type_parking)) == 0) {
            	   searchType =9;
               } else if (sType.compareToIgnoreCase(context.getString(R.string.type_place)) == 0) {
                  searchType = 2;
               } else if (sType.compareToIgnoreCase(context.getString(R.string.type_street)) == 0) {
                  searchType = 3;
               }
               // Searching all types uses the cursor_limit resource. A single type uses
               // cursor_limit_one_type, so one category can show a different number of results.
               if(searchType == 0){
            	   cursorLimit = context.getResources().getInteger(R.integer.cursor_limit);
               }
               else{
            	   cursorLimit = context.getResources().getInteger(R.integer.cursor_limit_one_type);
               }
               // Re-runs the search with the new type. This also runs after the "my location"
               // branch, which may already have started finishing the activity.
               onSearchAction();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
         });
      } else {
         spinner_select.setVisibility(View.GONE);
      }

      // Every text change starts a new search. onSearchAction cancels the one still running, so
      // only the latest text produces results.
      et_select.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count){
            onSearchAction();
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after){}

         @Override
         public void afterTextChanged(Editable s){}
      });

      // Turns the clicked row into an id, type code, name, coordinates, street number and city. It
      // records the use in history, then writes the values to the journey (modes 0 and 1) or to
      // the answer bundle (mode 2). Last, it returns at once or after geocoding a street.
      lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Object o = arg0.getItemAtPosition(position);
            int id = 0;
            String name = EMPTY_STRING;
            
            int type = 0;
            String sLatitude = EMPTY_STRING;
            String sLongitude = EMPTY_STRING;
            String sStreetNumber = EMPTY_STRING;            
            String cityname = EMPTY_STRING;
            oCity oCi = null;
            
            int historyId = -1;
            int historyType = -1;
            int historyNumber = -1;
            
            // Classes are compared exactly, so subclasses of these types match none of the
            // branches. History always records a stop by its logical id with code 6, even when
            // mode 2 returns the physical stop id with code 1.
            if (o.getClass().equals(oStop.class)) {
               oStop stop = (oStop) o;
               historyId = stop.getLogicalId();
               historyType = 6;
               if (selectType == 2) {
                  oCi = (oCity) DB.getCity(stop.getCityId());
                  id = stop.getId();
                  name = stop.getLogicalName();
                  sLatitude = "" + stop.getLatitude();
                  sLongitude = "" + stop.getLongitude();
                  type = 1;
               } else {
                  oCi = (oCity) DB.getCity(stop.getCityId());
                  name = stop.getLogicalName();
                  sLatitude = stop.getLatitude();
                  sLongitude = stop.getLongitude();
                  id = stop.getLogicalId();
                  type = 6;
               }
            } else if (o.getClass().equals(oLogicalStop.class)) {
               oLogicalStop logicalStop = (oLogicalStop) o;
               oCi = (oCity) DB.getCity(logicalStop.getCityId());
               id = logicalStop.getId();
               name = logicalStop.getName();
               sLatitude = logicalStop.getLatitude();
               sLongitude = logicalStop.getLongitude();
               type = 6;
            } else if (o.getClass().equals(oPlace.class)) {
               oPlace place = (oPlace) o;
               oCi = (oCity) DB.getCity(place.getCityId());
               id = place.getId();
               name = place.getName();
               sLatitude = place.getLatitude();
               sLongitude = place.getLongitude();
               type = 2;
            } else if (o.getClass().equals(oExternalTripPoint.class)) {
               oExternalTripPoint externalTripPoint = (oExternalTripPoint) o;
               cityname = externalTripPoint.getCityName();
               id = externalTripPoint.getId();
               name = externalTripPoint.getName();
               sLatitude = externalTripPoint.getLatitude();
               sLongitude = externalTripPoint.getLongitude();
               type = externalTripPoint.getType();
            } else if (o.getClass().equals(oBikeStation.class)) {
               oBikeStation bikeStation = (oBikeStation) o;
               oCi = (oCity) DB.getCity(bikeStation.getCityId());
               id = bikeStation.getId();
               name = bikeStation.getName();
               sLatitude = bikeStation.getLatitude();
               sLongitude = bikeStation.getLongitude();
               type = 8;
            } else if (o.getClass().equals(oParking.class)) {
               oParking parking = (oParking) o;
               oCi = (oCity) DB.getCity(parking.getCityId());
               id = parking.getId();
               name = parking.getName();
               sLatitude = parking.getLatitude();
               sLongitude = parking.getLongitude();
               type = 9;
            } else if (o.getClass().equals(oStreet.class)) {
               oStreet street = (oStreet) o;
               oCi = (oCity) DB.getCity(street.getCityId());

               id = street.getId();
               name = street.getName();
               type = 3;
               // The number is taken from the typed text, for example "12" from "12 rue x". A
               // number returned with the street replaces it further down in web service mode.
               sStreetNumber = Tools.getStreetNumberPattern(et_select.getText().toString());
               
               // Web service search mode
               if (getResources().getBoolean(R.bool.journey_select_use_ws)) {
                  // Web service mode uses the coordinates from the response and collects
                  // SelectionExtraInfo flags that tell the caller how precise this street pick is.
                  sLatitude = street.getLatitude();
                  sLongitude = street.getLongitude();
                  
                  // Track on which selection the extra info is needed
                  if (selectType == 0) {
                     // DEPARTURE tells the caller that the flags describe the start rather than
                     // the arrival.
                     selectionExtraInfos = SelectionExtraInfo.DEPARTURE.setFlag(selectionExtraInfos);
                  }
                  if (TextUtils.isEmpty(sStreetNumber)) {
                     selectionExtraInfos = SelectionExtraInfo.NO_NUMBER.setFlag(selectionExtraInfos);
                  }
                  // LONG_STREET is set when the street length from the response reaches the
                  // configured minimum. Streets without a length in the response got -1 from
                  // getTripPoint.
                  if (street.getLength() >= getResources().getInteger(R.integer.journey_select_long_road_min_length)) {
                     selectionExtraInfos = SelectionExtraInfo.LONG_STREET.setFlag(selectionExtraInfos);
                  }
                  
                  // A number returned by the web service wins over the typed one. A typed number
                  // the service did not return flags INVALID_NUMBER, so "12 rue x" with no number
                  // on the street keeps "12" and sets that flag.
                  if (!TextUtils.isEmpty(street.getNumber())) {
                     sStreetNumber = street.getNumber();
                  } else if (!TextUtils.isEmpty(sStreetNumber)) {
                     selectionExtraInfos = SelectionExtraInfo.INVALID_NUMBER.setFlag(selectionExtraInfos);
                  }

                  // A number that does not parse, such as "12bis", leaves historyNumber at -1, so
                  // the history records number 0.
                  if (sStreetNumber != null && sStreetNumber.length() > 0) {
                     try {
                        historyNumber = Integer.parseInt(sStreetNumber);
                     } catch (Exception ex) { }
                  }

                  // If street starts and ends on same number and this one is lower than 1, report it
                  if (street.getStartNumber() == street.getEndNumber() && street.getStartNumber() < 1) {
                     selectionExtraInfos = SelectionExtraInfo.NO_DATA_IN_DB.setFlag(selectionExtraInfos);
                  }
                  
                  // Home, work and favorite streets use the user's stored coordinates. The values
                  // are also written onto the street object because the mode 2 branch below reads
                  // them from it.
                  if(Tools.isHomeAddress(street)){
                 	 	sLatitude = user.getAddressLatitude();
                   		street.setLatitude(sLatitude);
                   		sLongitude = user.getAddressLongitude();
                   		street.setLongitude(sLongitude);
                  } else if (Tools.isWorkAddress(street)) {
                   		sLatitude = user.getWorkLatitude();
                   		street.setLatitude(sLatitude);
                   		sLongitude = user.getWorkLongitude();
                   		street.setLongitude(sLongitude);
                  } else if (street.isFavorite()) {
                  	 	// Use the stored position of the favorite
                  	 	oFavoriteStreet favoriteStreet = DB.getFavoriteStreet(street);
                  	 	if (favoriteStreet != null) {
                  	 		sLatitude = favoriteStreet.getLatitude();
                  	 		street.setLatitude(sLatitude);
                  	 		sLongitude = favoriteStreet.getLongitude();
                  	 		street.setLongitude(sLongitude);
                  	 	}
                  	 }
               }
            }
            // History falls back to the selected id and type when no history-specific values were
            // set, and stores a street number only when it is positive.
            if(!externalTripPlanner){
               historyManager.registerODnewUsage(
                     (historyId!=-1)?historyId:id, 
                     (historyType!=-1)?historyType:type, 
                     (historyNumber>0)?historyNumber:0, 
                     sLatitude, 
                     sLongitude);
            }
            // City id stays 0 and the name stays whatever the object supplied when no city was
            // found.
            int cityid = 0;
            if (oCi != null) {
               cityid = oCi.getId();
               cityname = oCi.getName();
            }
            // Modes 0 and 1 need a journey to fill, so one is created when the activity was opened
            // without a stored journey.
            if (journey == null && selectType != 2) {
               journey = new oJourney();
            }

            // Only the side being edited is written. The other end of the journey keeps its stored
            // values.
            if (selectType == 0) {
               journey.setStartId(id);
               journey.setStartType(type);
               journey.setStartName(name);
               journey.setStartCityId(cityid);
               journey.setStartCityName(cityname);
               journey.setStartLatitude(sLatitude);
               journey.setStartLongitude(sLongitude);
               journey.setStartNumber(sStreetNumber);
            } else if (selectType == 1) {
               journey.setArrivalId(id);
               journey.setArrivalType(type);
               journey.setArrivalName(name);
               journey.setArrivalCityId(cityid);
               journey.setArrivalCityName(cityname);
               journey.setArrivalLatitude(sLatitude);
               journey.setArrivalLongitude(sLongitude);
               journey.setArrivalNumber(sStreetNumber);
            } else if (selectType == 2) {
               // Mode 2 returns only identifiers and names here. Coordinates are added by the
               // branches below or by the geocoder.
               customSelectAnswerBundle.putInt("id", id);
               customSelectAnswerBundle.putString("name", name);
               customSelectAnswerBundle.putInt("city_id", cityid);
               customSelectAnswerBundle.putString("city_name", cityname);
            }
            // Saved before returning, because the caller receives only the journey id and reads
            // the rest from storage.
            if(journey != null) {
            	journey.save();
            }
            
            // Streets are geocoded when address location is on and either the web service is off
            // or it supplied no coordinates at all. computeStreetLocationAndFinish then fills the
            // position and finishes the activity itself.
            boolean useWsAddressLocation = getResources().getBoolean(R.bool.journey_select_use_ws_address_location);
            if (useWsAddressLocation &&
                  (type == 3) &&
            	  ((getResources().getBoolean(R.bool.journey_select_use_ws) == false) || ((sLatitude == null) && (sLongitude == null)))) {
            	
            	// The street is reloaded by id and given the chosen number, so the geocoder looks
            	// up that exact address.
            	oStreet objStreet= (oStreet) DB.getStreet(id);
            	if (objStreet == null) {
            		Tools.showCroutonInCurrentActivity(R.string.Error, Style.ALERT, 4000);
            	} else {
            		objStreet.setNumber(sStreetNumber);
            		computeStreetLocationAndFinish(objStreet);
            	}
            } else if(type == 3 && selectType == 2) {
               // Mode 2 street without geocoding returns the street's own coordinates and number,
               // which the home, work or favorite branch may have replaced.
               oStreet street = (oStreet) o;
               customSelectAnswerBundle.putString("lat", street.getLatitude());
               customSelectAnswerBundle.putString("lon", street.getLongitude());
               customSelectAnswerBundle.putString("sn", street.getNumber());
               customSelectAnswerBundle.putInt("type", 3);
               finishAndResult();
            } else if(type == 2 && selectType == 2) {// Public place need lat/lng
               oPlace place= (oPlace) o;
               customSelectAnswerBundle.putString("lat", place.getLatitude());
               customSelectAnswerBundle.putString("lon", place.getLongitude());
               customSelectAnswerBundle.putInt("type", 2);
               finishAndResult();
            } else {
               // Every other case has all it needs and returns at once.
               finishAndResult();
            }
         }
      });

      // Scrolling the results hides the keyboard so more rows are visible.
      lv_select.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            Tools.hideSoftKeyboard(activity, et_select);
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
      });

      // Both adapters use the same row layout. The history one also gets the history manager and
      // starts filled with the most used origins and destinations.
      mAdapter = new SelectAdapter2(activity, R.layout.journeyselect_display);
      mEmptyChoiceAdapter = new SelectAdapter2(activity, R.layout.journeyselect_display, historyManager);
      mAdapter.updateBooleanNumber(numberWritten);
      mEmptyChoiceAdapter.updateBooleanNumber(numberWritten);

      // Without history management the history adapter stays empty, so an empty field shows an
      // empty list.
      if (!externalTripPlanner) {
         mEmptyChoiceAdapter.addAll(historyManager.getMostUsedODs());
      }

      lv_select.setAdapter(mAdapter);
      
      // Search starts as "all types", matching the spinner's first entry, until the spinner
      // listener changes it.
      cursorLimit = context.getResources().getInteger(R.integer.cursor_limit);
      threadPoolExecutor = Executors.newSingleThreadExecutor();

      // With prefilled text this runs a search at once; with an empty field it shows the history
      // list.
      onSearchAction();

      // When the caller asks, accessibility focus goes to the title, and events from the edit
      // field are muted for 1000 ms so its focus does not take over.
      boolean focusOnTile = infobunble != null && infobunble.getBoolean("accessbility_focus_on_title", false);
      if (focusOnTile) {
         new AccessibilityEventsFocusMuter(this, et_select, 1000).mute();
         AccessibilityHelper.setFocusOn(tv_select);
         Logger.getLogger().d(TAG, "Set accessbility focus on title");
      }
   }

   /**
    * Removes the "new_intent" marker that the map menu action stores before starting the map
    * screen.
    */
   @Override
   public void onResume() {
      super.onResume();
      log("onResume");
      G.del("new_intent");
   }

   /**
    * The flag lets finishAndResult fall back to "my position" for an empty departure. Back always
    * returns a result rather than cancelling.
    */
   @Override
   public void onBackPressed() {
      backPressed = true;
      finishAndResult();
   }

   /**
    * Request code 0 is the map screen started from the menu. RESULT_OK ends the whole app and code
    * 40 carries a map selection. Code 80 carries a favorite name to search for.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 0) {
         if (resultCode == RESULT_OK) {
            finishApp(false);
         } else if (resultCode == 40) {
            // Prefers the journey id returned by the map and otherwise reloads the journey being
            // edited, so the changes made there are seen.
            if (data != null && data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE) != Integer.MIN_VALUE)
               journey = (oJourney) DB.getJourney(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE));
            else 
               journey = (oJourney) DB.getJourney(journey.getId());
            // The activity returns only when the edited end now has a position; otherwise the user
            // stays on the search screen.
            if (journey != null) {
               Boolean bPositionFound = false;
               if (selectType == 0) {
                  // An end counts as set when its type is 4 or its id is no longer
                  // Integer.MIN_VALUE.
                  if (journey.getStartType() == 4 || journey.getStartId() != Integer.MIN_VALUE)
                     bPositionFound = true;
               } else if (selectType == 1) {
                  if (journey.getArrivalType() == 4 || journey.getArrivalId() != Integer.MIN_VALUE)
                     bPositionFound = true;
               }
               if (bPositionFound) {
                  finishAndResult();
               }
            }
         } else if (resultCode == 80) {            
            // Writing the favorite name into the field fires the text watcher, which searches for
            // it.
            if (data != null && data.getStringExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT_FAVORITE_NAME") != null) {
               et_select.setText(data.getStringExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_FROM_JOURNEY_SELECT_FAVORITE_NAME"));
            }
         }
      }
   }
   
   /**
    * Builds the result intent with the mode, either the journey id or the mode 2 answer bundle,
    * and the extra-info flags. It then hides the list with an animation and finishes once the
    * animation duration has passed, with no transition.
    */
   public void finishAndResult() {
      G.del(getClass().getName());
      
      Intent intent = new Intent();
      intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_SELECT_TYPE", selectType);
      
      if (journey != null) {
         // Pressing back on an empty departure field sets the departure to the user's position
         // before the journey id is returned.
         if(backPressed && selectType == 0 && et_select.getText().toString().length() <= 0) {
            journey.setDepartureAsMyPosition(context);
            journey.save();
         }
         // Only the id is returned; the caller reads the updated journey from storage.
         intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
      } else if (customSelectAnswerBundle != null) {
         intent.putExtras(customSelectAnswerBundle);
      }
      
      // The flags are sent even when none is set, as 0.
      intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_SELECTION_EXTRA_INFOS", selectionExtraInfos);

      // When this activity is hosted by a parent activity, the result is set on the parent.
      if (getParent() == null) {
         setResult(20, intent);
         setResult(20, intent);
         onPause();
      } else {
         getParent().setResult(20, intent);
      }
      Tools.hideSoftKeyboard(activity, et_select);
      // The duration is stored as a string resource, so a value that is not a number makes
      // parseLong throw here.
      long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
      Tools.hideElementWithAnimation(lv_select, animationDuration);
      // finish waits for the hide animation. overridePendingTransition(0, 0) removes the default
      // closing animation.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            activity.finish();
            overridePendingTransition(0, 0);
         }
     }, animationDuration);     
   }

   /**
    * Hides the planned journey entry when that feature is off. JourneyActivity decides whether the
    * recent item is visible.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      boolean isDisplayed = super.onCreateOptionsMenu(menu);
      // The item is also disabled, so it cannot be selected even if shown.
      if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
         MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
         menuJourneyPlanned.setEnabled(false);
         menuJourneyPlanned.setVisible(false);
      }
      JourneyActivity.manageRecentVisibility(menu);
      return isDisplayed;
   }

   /**
    * Favorite counts are read through protected methods so a subclass can change which favorites
    * the dialog offers. showFavoriteDialog calls each count twice, once to decide whether to open
    * and once to build the groups.
    */
   protected int getFavoriteStopsCount() {
      return DB.getFavoriteStopsCount();
   }

   protected int getFavoriteBikeStationsCount() {
      return DB.getFavoriteBikeStationsCount();
   }

   protected int getFavoriteParkingsCount() {
      return DB.getFavoriteParkingsCount();
   }

   protected int getFavoritePlacesCount() {
      return DB.getFavoritePlacesCount();
   }

   protected int getFavoriteStreetsCount() {
      return DB.getFavoriteStreetsCount();
   }

   protected int getFavoriteSpecificsCount() {
      return DB.getFavoriteSpecificsCount();
   }

   /**
    * Each root item becomes a group header in the favorites dialog. showFavoriteDialog sets its
    * display name after creating it.
    */
   protected IFavoriteExpandListItem getRootFavoriteStop() {
      return new oFavoriteStop();
   }

   protected IFavoriteExpandListItem getRootFavoriteBikeStation() {
      return new oFavoriteBikeStation();
   }

   protected IFavoriteExpandListItem getRootFavoriteParking() {
      return new oFavoriteParking();
   }

   protected IFavoriteExpandListItem getRootFavoritePlace() {
      return new oFavoritePlace();
   }

   protected IFavoriteExpandListItem getRootFavoriteStreet() {
      return new oFavoriteStreet();
   }

   protected IFavoriteExpandListItem getRootFavoriteSpecific() {
      return new oFavoriteSpecific();
   }

   /**
    * Parses the number. "0" and "00" give true, "12" gives false, and "abc" or null give false,
    * because parseInt throws NumberFormatException for both.
    */
   private static boolean isZeroNumber(String number) {
      try {
         return Integer.parseInt(number) == 0;
      } catch (NumberFormatException e) {
         return false;
      }
   }


   /**
    * Computes position of given street and close
    * @param objStreet
    */
   private void computeStreetLocationAndFinish(oStreet objStreet) {
      // The geocoder runs in the background. onPostExecute writes the found coordinates into the
      // edited end of the journey, or into the answer in mode 2, saves, and only then finishes.
      GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
   	  searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
   		@Override
   		public void onPreExecute() {
   		}
   		
   		@Override
   		public void onPostExecute(oStreet result) {
   			String sStreetNumber = EMPTY_STRING;
   			// The typed number is read back from the journey so the check below knows whether a
   			// number was asked for. In mode 2 it stays empty and no message is shown.
   			if (selectType == 0) {
   				journey.setStartLatitude(result.getLatitude());
   				journey.setStartLongitude(result.getLongitude());
   				sStreetNumber = journey.getStartNumber();
   			} else if (selectType == 1) {
   				journey.setArrivalLatitude(result.getLatitude());
   				journey.setArrivalLongitude(result.getLongitude());
   				sStreetNumber = journey.getArrivalNumber();
               } else if (selectType == 2) {
                  customSelectAnswerBundle.putString("lat", result.getLatitude());
                  customSelectAnswerBundle.putString("lon", result.getLongitude());
                  customSelectAnswerBundle.putString("sn", result.getNumber());
                  customSelectAnswerBundle.putInt("type", 3);
               }
   			
   			// Saved before finishAndResult, which returns only the journey id.
   			if(journey != null) {
   			   journey.save();
   			}
   			
   			// Shows an info message when a number was asked for but the geocoder returned none or
   			// "0". A number that is not numeric does not count as "0".
   			if (sStreetNumber != null && sStreetNumber.length() > 0) {
   			   // With "12" asked for and the geocoder returning "0" or no number, the message is
   			   // shown. A returned "12b" does not parse, isZeroNumber gives false, and no message
   			   // appears.
   			   if (result.getNumber() == null || 
   			         (result.getNumber() != null && isZeroNumber(result.getNumber()))) {
   			      Tools.showCroutonInCurrentActivity(R.string.journey_select_activity_no_number_found,
   			            Style.INFO, 4000);
   			   }
   			}
   			
   			// Finishing happens here, not in the caller, because the coordinates only exist once
   			// the background lookup completes.
   			finishAndResult();
      	}   		
   	  });
   	  searchLocationAsync.execute(objStreet);
   	}

	/**
	 * Show favorites in dialog
	 */
	private void showFavoriteDialog() {
		// Hides the keyboard first so the dialog is not covered.
		Tools.hideSoftKeyboard(this, et_select);
		// With no favorites of any kind, only an info message is shown and no dialog opens.
		if (getFavoriteStopsCount() == 0
				&& getFavoriteBikeStationsCount() == 0
				&& getFavoriteParkingsCount() == 0
				&& getFavoritePlacesCount() == 0
				&& getFavoriteStreetsCount() == 0
				&& getFavoriteSpecificsCount() == 0) {
			Tools.showCroutonInCurrentActivity(
					
					R.string.journey_select_activity_no_favorite, Style.INFO,
					4000);
		} else {
			// Builds an expandable list with one group per favorite category that has entries,
			// shown in an accessible dialog.
			ExpandableListView favoritesExpandableList = new ExpandableListView(
					this);
			DialogExpandableListView builder = new DialogExpandableListView(
					this, favoritesExpandableList);
			builder.setTitle(R.string.journey_select_activity_choose_favorite);

			IFavoriteExpandListItem stops = getRootFavoriteStop();
			stops.setName(getString(R.string.favorites_home_activity_stops));

			IFavoriteExpandListItem bikeStations = getRootFavoriteBikeStation();
			bikeStations.setName(getString(R.string.favorites_home_activity_vls_station));

			IFavoriteExpandListItem parking = getRootFavoriteParking();
			parking.setName(getString(R.string.favorites_home_activity_parkings));

			IFavoriteExpandListItem place = getRootFavoritePlace();
			place.setName(getString(R.string.favorites_home_activity_public_places));

			IFavoriteExpandListItem street = getRootFavoriteStreet();
			street.setName(getString(R.string.favorites_home_activity_addresses));

			IFavoriteExpandListItem specific = getRootFavoriteSpecific();
			specific.setName(getString(R.string.favorites_home_activity_specifics));

			// Empty categories are skipped, so the group order is stops, bike stations, parkings,
			// places, streets, specifics, minus the empty ones.
			ArrayList<IFavoriteExpandListItem> groups = new ArrayList<IFavoriteExpandListItem>();
			if (getFavoriteStopsCount() > 0) {
				groups.add(stops);
			}
			if (getFavoriteBikeStationsCount() > 0) {
				groups.add(bikeStations);
			}
			if (getFavoriteParkingsCount() > 0) {
				groups.add(parking);
			}
			if (getFavoritePlacesCount() > 0) {
				groups.add(place);
			}
			if (getFavoriteStreetsCount() > 0) {
				groups.add(street);
			}
			if (getFavoriteSpecificsCount() > 0) {
				groups.add(specific);
			}

			// Held in a final local because the child click listener reads the clicked item
			// through it.
			final DialogExpandableListAdapter adapter = new DialogExpandableListAdapter(
					this, groups);

			favoritesExpandableList.setAdapter(adapter);

			// The dialog is created before the click listener is set so the listener can dismiss
			// it.
			final AlertDialog dialog = builder.create();

			/**
			 * Click on a favorite
			 */
			favoritesExpandableList
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(
								ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
							// Maps a favorite to the journey fields by its type code, then returns
							// the same way as a list selection.
							IFavoriteExpandListItem item = (IFavoriteExpandListItem) adapter
									.getChild(groupPosition, childPosition);

							// Common information
							oCity oCi = item.getCity();
							int cityid = 0;
							String cityname = EMPTY_STRING;
							String sLatitude = EMPTY_STRING;
							String sLongitude = EMPTY_STRING;
							int journeyId = 0;
							int journeyType = 0;

							if (oCi != null) {
								cityid = oCi.getId();
								cityname = oCi.getName();
							}

							oStreet street = null;

							// Specific information
							switch (item.getType()) {
							// Stop favorites are stored on the journey by their stop's logical id.
							// Coordinates stay empty for them.
							case 1:
							case 6:
								oFavoriteStop favoriteStop = (oFavoriteStop) DB.getFavoriteStopByItemId(item.getId());
								if (favoriteStop != null) {
									oBaseStop stop = favoriteStop.getStop();
									journeyId = stop.getLogicalId();
									journeyType = item.getType();
								}
								break;
							// Places, bike stations and parkings all take coordinates from the
							// place table with the favorite's id.
							case 2:
							case 8:
							case 9:
								oPlace place = (oPlace) DB.getPlace(item.getId());
								sLatitude = place.getLatitude();
								sLongitude = place.getLongitude();
								journeyId = item.getId();
								journeyType = item.getType();
								break;
							// The street loaded here is the one geocoded below for type 3.
							case 3:
								street = (oStreet) DB.getStreet(item.getId());
								sLatitude = street.getLatitude();
								sLongitude = street.getLongitude();
								journeyId = item.getId();
								journeyType = item.getType();
								break;
							// Specific favorites use their reference id and the id of their
							// favorite type as the journey type.
							case 10:
								oFavoriteSpecific favoriteSpecific = (oFavoriteSpecific) item;
								favoriteSpecific.getFavoriteType();
								sLatitude = favoriteSpecific.getLatitude();
								sLongitude = favoriteSpecific.getLongitude();
								journeyId = favoriteSpecific.getReferenceId();
								journeyType = favoriteSpecific.getFavoriteType()
										.getId();
								break;
							}

							// Mode 2 creates no journey, so the favorite only dismisses the dialog
							// and returns without filling the answer bundle.
							if (journey == null && selectType != 2) {
								journey = new oJourney();
							}
							if (selectType == 0) {
								journey.setStartId(journeyId);
								journey.setStartType(journeyType);
								journey.setStartName(item.getName());
								// A numbered street favorite is labelled with its number first, so
								// number "12" on "Rue X" gives the name "12 Rue X".
								if (item.getType() == 3
										&& item instanceof oFavoriteStreet) {
									oFavoriteStreet streetTmp = (oFavoriteStreet) item;
									String number = streetTmp.getNumber();
									if (number != null && !number.isEmpty()) {
										journey.setStartName(streetTmp
												.getNumber()
												+ " "
												+ streetTmp.getName());
									}
								}
								journey.setStartCityId(cityid);
								journey.setStartCityName(cityname);
								journey.setStartLatitude(sLatitude);
								journey.setStartLongitude(sLongitude);
								Logger.getLogger().d("DEPARTURE SELECT",
										journey.toString());
							} else if (selectType == 1) {
								journey.setArrivalId(journeyId);
								journey.setArrivalType(journeyType);
								journey.setArrivalName(item.getName());
								if (item.getType() == 3
										&& item instanceof oFavoriteStreet) {
									oFavoriteStreet streetTmp = (oFavoriteStreet) item;
									String number = streetTmp.getNumber();
									if (number != null && !number.isEmpty()) {
										journey.setArrivalName(streetTmp
												.getNumber()
												+ " "
												+ streetTmp.getName());
									}
								}
								journey.setArrivalCityId(cityid);
								journey.setArrivalCityName(cityname);
								journey.setArrivalLatitude(sLatitude);
								journey.setArrivalLongitude(sLongitude);
							}
							// Saved before returning, because the caller reads the journey by id.
							if (journey != null) {
								journey.save();
							}
							// Dismissed before finishing so the dialog is not left attached to a
							// finishing activity.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Street favorites are geocoded, and finishing happens in that
							// callback; other types return at once.
							if (item.getType() == 3) {
								computeStreetLocationAndFinish(street);
							} else {
								finishAndResult();
							}
							return true;
						}
					});

			// Shown before the divider lookup, because the dialog's views are built when it is
			// shown.
			dialog.show();
			
			// Get the Alert Dialog divider Id
	      int dividerId = getResources().getIdentifier("titleDivider", "id",
	            "android");
	      // Get the Aler Dialog divider view
	      View dividerView = dialog.findViewById(dividerId);
	      // The title divider is found by its platform id name. It is recolored only when a view
	      // with that id exists in this dialog.
	      if (dividerView != null) {
	         dividerView.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
	      }
		}
	}

	/**
	 * Handles the menu. Most items start another screen or open a dialog, and unknown ids go to
	 * the superclass; every handled id returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean bReturn = true;
		int itemId = item.getItemId();
		
		// The map screen receives the mode shifted by one and the journey id, and answers through
		// onActivityResult with request code 0.
		if (itemId == R.id.menu_journeyselect_map) {
            Intent intentMapProximity = Tools
                  .createIntentByPackage(this, MapProximityActivity.class);
            G.set("new_intent", null);

            Bundle infobunbleMapProximity = new Bundle();
            // Mode 0 is sent as 1 and mode 1 as 2.
            infobunbleMapProximity.putInt("type", selectType + 1);
            // Without a journey, the map screen is not started at all.
            if (journey != null) {
                infobunbleMapProximity.putInt("journey_id", journey.getId());
                intentMapProximity.putExtras(infobunbleMapProximity);

                startActivityForResult(intentMapProximity,
                        0);
                AnimationTool.leftTransitionAnimation(activity);
            }

      } else if (itemId == R.id.menu_journeyselect_favorite) {
         // Favorites are chosen in a dialog here, without leaving the screen.
         showFavoriteDialog();
      } else if (itemId == R.id.journey) {
         IntentUtils.callExplicitIntent(this, JourneyActivity.class);
      } else if (itemId == R.id.journey_planned) {
         IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
       
      } else if (itemId == R.id.journey_recent) {      
    	 // Checks the history count with the same item limit and retention time used by
    	 // showRecentsInDialog, so the dialog never opens empty.
    	 if(DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0){
    		 Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
         }else {
        	 showRecentsInDialog();
         }        
      } else if (itemId == R.id.journey_favorite) {    	     	
    	 // Shows an info message instead of an empty favorites dialog.
    	 if(DB.getFavoriteJourneysCount() == 0){
    		 Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
         }else {
        	 showFavoritesInDialog();
         }
      } else if (itemId == R.id.share) {
         // Shares a screenshot of the whole window with the standard subject and message.
         Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
      } else if (itemId == R.id.refresh) {
		} else if (itemId == R.id.settings) {
			// A resource decides between journey-specific settings and the general settings
			// screen.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)) {
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (itemId == R.id.welcome_screen) {
			// All activities are cleared before the home screen opens.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else {
			// Ids not handled here go to the parent activity's menu handling.
			bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;
	}

	/**
	 * Lists recent journeys in a dialog. Each one is wrapped as an oFavoriteJourney tagged with
	 * the HISTORY source, so the favorites adapter can show it.
	 */
	private void showRecentsInDialog(){
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        
        // A resource picks the custom dialog theme; the divider is recolored only in that case.
        if(isCustomDialogActivated) {
           builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
           builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(R.string.journey_activity_recent_dialog_title);
                
        final ListView lv_favorites = new ListView(this);
        final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
               
        // Fetches at most history_number_of_items journeys within the retention time from
        // settings.
        List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items),Settings.getHistoryRetainTimeValue(this));
        for(oJourney j : journeys){
           oFavoriteJourney fj = new oFavoriteJourney();
           fj.setId(j.getId());
           // Only the id and source are set; the adapter and getJourney work from these two
           // values.
           fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
           favoritesJourneys.add(fj);
        }        
        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
        
        builder.setView(lv_favorites);
        // createAccessible builds the dialog, and the adapter and listener are attached
        // afterwards.
        final AlertDialog dialog = builder.createAccessible(); 

        lv_favorites.setAdapter(fjdAdapter);
        
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
              // Picking a recent journey opens the journey screen with its id. The selection
              // screen itself stays open and returns nothing.
              oFavoriteJourney fj = fjdAdapter.getItem(position);        
              journey = fj.getJourney();         
              Bundle infoBundle = new Bundle();
              infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",journey.getId());
              // The extra key is the same one finishAndResult uses for the journey id.
              IntentUtils.callExplicitIntentWithExtraBundle(JourneySelectActivity.this, JourneyActivity.class, infoBundle);
           	
           	  if (dialog != null && dialog.isShowing()) {
  	              dialog.dismiss();
  	           }
           }
        });      
        dialog.show();
        
        if(isCustomDialogActivated) {
        	// Get the Alert Dialog divider Id
        	int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        	// Get the Aler Dialog divider view
        	View dividerView = dialog.findViewById(dividerId);
        	if (dividerView != null) {
        		dividerView.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
        	}
        }

	}
	
	/**
	 * Same flow as showRecentsInDialog, but the list holds every saved favorite journey as
	 * returned by the database.
	 */
	private void showFavoritesInDialog(){
	   boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
       AlertDialog.Builder builder;  
       if(isCustomDialogActivated) {
          builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
       } else {
          builder = new AlertDialog.Builder(context);
       }
       
       builder.setTitle(R.string.journey_activity_favorite_dialog_title);
       
       final ListView lv_favorites = new ListView(this);
       final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
      
       // Copied into a new list owned by the adapter.
       favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
       
       final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
       
       builder.setView(lv_favorites);
       final AlertDialog dialog = builder.createAccessible(); 

       lv_favorites.setAdapter(fjdAdapter);
       
       lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
             oFavoriteJourney fj = fjdAdapter.getItem(position);        
             // Replaces the edited journey with the favorite before opening the journey screen
             // with its id.
             journey = fj.getJourney();         
             Bundle infoBundle = new Bundle();
             infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",journey.getId());
             IntentUtils.callExplicitIntentWithExtraBundle(JourneySelectActivity.this, JourneyActivity.class, infoBundle);
        	 if (dialog != null && dialog.isShowing()) {
	              dialog.dismiss();
	         }
          }
       });      
       dialog.show();
       if(isCustomDialogActivated) {
          // Get the Alert Dialog divider Id
    	  int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
          // Get the Aler Dialog divider view
          View dividerView = dialog.findViewById(dividerId);
          if (dividerView != null) {
             dividerView.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
          }
       }
   }
	
	/**
	 * What to do when a key down event occurs
	 * If click back
	 * 
	 * @param int
	 *            keycode
	 * @param KeyEvent
	 *            event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bReturn;
		// Consumed here, so the default back handling does not also run.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keycode, event);
		}
		return bReturn;
	}


	/**
	 * Runs on the main thread and applies search output in arrival order. arg1 == 2 empties the
	 * list, and a non-null obj adds items. arg2 == 0 marks local results that need sorting, and
	 * arg1 == 1 hides the progress bar.
	 */
	private Handler selectHandler = new Handler() {
	   @Override
	   public void handleMessage(Message msg){
		  super.handleMessage(msg);
		  // Clear messages carry no obj, so clearing is all they do.
		  if(msg.arg1 == 2){
			 mAdapter.clear();
			 Logger.getLogger().d(TAG, "Adapter has been cleared");
		  }

		  // Results are dropped while the field is empty or only spaces, so a late message cannot
		  // refill the list after the user cleared it.
		  if(msg.obj != null && Tools.removeMultipleWhiteSpaces(et_select.getText().toString()).length() > 0){  
			 
			 // Phonetic sorting compares against the street-name part of the text, without the
			 // number.
			 String sStreet = Tools.getStreetNamePattern(et_select.getText().toString());
			 ArrayList<ISortable<?,String>> listObj = new ArrayList<ISortable<?,String>>();

			 ArrayList<Object> listNewObj = (ArrayList<Object>)msg.obj;
			 int i=0;
			 int sizeAdapter = mAdapter.getCount();
			 Object o=null;
			 // Merges the items already shown with the new batch. With 3 shown and 2 new, indexes
			 // 0 to 2 read the adapter and 3 to 4 read new items 0 and 1.
			 for(i=0; i<listNewObj.size()+sizeAdapter; i++){
				 if(i>=sizeAdapter){
					 o =listNewObj.get(i-sizeAdapter);
				 }else{
					 o = mAdapter.getItem(i);
				 }

				 // Only known result types are kept; anything else is logged and dropped.
				 if (o.getClass().equals(oStop.class)) {
				    oStop stop = (oStop) o;
					listObj.add(stop);
				 }else if (o.getClass().equals(oLogicalStop.class)) {
				    oLogicalStop stop = (oLogicalStop) o;
					listObj.add(stop);
				 }else if (o.getClass().equals(oBikeStation.class)) {
				    oBikeStation bikestation = (oBikeStation) o;
					listObj.add(bikestation);
				 }else if (o.getClass().equals(oParking.class)) {
				    oParking parking = (oParking) o;
					listObj.add(parking);
				 }else if (o.getClass().equals(oPlace.class)) {
				    oPlace place = (oPlace) o;
					listObj.add(place);
				 }else if (o.getClass().equals(oStreet.class)) {
				    oStreet street = (oStreet) o;
				    listObj.add(street);
				 }else if (o.getClass().equals(oExternalTripPoint.class)) {
				    oExternalTripPoint externalTripPoint = (oExternalTripPoint) o;
					listObj.add(externalTripPoint);
				 }else {
					// Logged rather than thrown, so one unexpected object does not stop the merge.
					Logger.getLogger().d(TAG, "Ignoring object of class " + o.getClass().getName());
				 }
			 }

			 // Only local results are sorted, by phonetic closeness and then by history. Web
			 // service batches keep the server's order.
			 if(msg.arg2 == 0) {
				Logger.getLogger().d(TAG, "Performing phonetic sort");
				Phonetic.sortListByPhoneticMatch(listObj, sStreet);
				if (!externalTripPlanner) { // Reorder list
				   historyManager.reorderODListWithBestEntriesAtFirst(listObj);
				}				
			 }
			 // The adapter is rebuilt from the merged list, so every category message re-sorts
			 // everything shown so far.
			 mAdapter.clear();
			 mAdapter.addAll(listObj);
			 Logger.getLogger().d(TAG, "Adapter now have " + listObj.size() + " item(s)");
		  }

		  // Progress is hidden only by an explicit end message, after the last category message
		  // was queued.
		  if(msg.arg1 == 1){
			  pb_load.setVisibility(ProgressBar.INVISIBLE);
		  }
	   }
	};
	

	/**
	 * Local search. It cleans the typed text and queries each enabled category. It splits rows
	 * into exact and phonetic matches, caps them, and posts each category to selectHandler as soon
	 * as it is ready. isStopped() checks between steps end an outdated pass early.
	 */
	private StoppableRunnable selectRunnable = new StoppableRunnable() {
	   @Override 
	   public void stoppableRun() {
         // A RuntimeException still hides the progress bar, so a failing query does not leave the
         // spinner running.
         try {
		   Logger.getLogger().d(TAG, "Begining background local search");
		   ArrayList<Object> ListStops = new ArrayList<Object>();
		   ArrayList<Object> ListBikeStations = new ArrayList<Object>();
		   ArrayList<Object> ListParkings = new ArrayList<Object>();
		   ArrayList<Object> ListPlaces = new ArrayList<Object>();
		   ArrayList<Object> ListStreets = new ArrayList<Object>();
		   
		   // The edit text is read on the worker thread when the pass starts; later typing starts
		   // a new pass.
		   String sSelect = et_select.getText().toString();	
		   
		   //Remove unused word
		   if(sSelect.length() > 1){
			   // A listed word is removed only with a space on each side. If the array held "de",
			   // "gare de lyon" would become "gare lyon", while a leading or trailing "de" stays.
			   CharSequence[] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
			   for (CharSequence wordToRemove : wordsToRemove) {
				   if(sSelect.contains(" " + wordToRemove + " ")){
					   sSelect = sSelect.replace(" " + wordToRemove + " ", " ");
				   }
			   }
		   }
		   // Collapses repeated spaces left by the removals.
		   sSelect = Tools.removeMultipleWhiteSpaces(sSelect);
		   
		   // The text is split into a name part for the queries and a number part, which selects
		   // the numbered street query.
		   String sStreet = Tools.getStreetNamePattern(sSelect);
		   String sStreetNumber = Tools.getStreetNumberPattern(sSelect);

		   // Posted before any category message, so the list empties first; the handler processes
		   // messages in order.
		   clearAdapter();
		   	
		   // Stop query. Exact matches come first, phonetic-only matches are appended after them,
		   // and the total is capped.
		   if ((searchType == 0) || (searchType == 1)) {
		      // Cursor over stops matching the name part. addStopsInList closes it when it runs to
		      // the end.
		      Cursor cStops = DB.getStopsByName(sStreet, -1, true);
		      if (isStopped())
		         return;
		      ArrayList<ISortable<?,String>> stops = new ArrayList<ISortable<?,String>>();
		      ArrayList<ISortable<?,String>> stopsPhonetic = new ArrayList<ISortable<?,String>>();
		      // The full cleaned text, not the name part, drives the word matching.
		      addStopsInList(cStops, stops, stopsPhonetic, "oStop.logicalname", sSelect, this);
		      if (isStopped())
		         return;
		      
		      // Phonetic-only stops are appended after exact ones so they rank lower.
		      stops.addAll(stopsPhonetic);
		      
		      if (isStopped())
		         return;

		      // No match reposts the previous stop list. Otherwise at most cursorLimit - 1 are
		      // sent, so 150 stops with a limit of 100 send 99.
		      if(stops.size() == 0)
			     ListStops = oldListStops;
		      else if(stops.size() > cursorLimit - 1)
			     ListStops.addAll(stops.subList(0, cursorLimit - 1));
		      else
			     ListStops.addAll(stops);

		      // Only a non-empty result replaces the cache. The message list and the cache are the
		      // same object.
		      if(stops.size() > 0)	
		    	  oldListStops = ListStops;
		      // Each category is posted as soon as it is ready, so stops can appear before the
		      // slower categories finish.
		      Message msg = Message.obtain();
		      msg.obj = ListStops;
		      selectHandler.sendMessage(msg);
		   }
		   
		   
		   // Bike station query. It works like the stop query, but exact matches are trimmed to
		   // 200 before phonetic ones are added.
		   if ((searchType == 0) || (searchType == 8)) {
		      Cursor cBikestations = DB.getBikeStationAvailabilitiesAndPlacesByName(sStreet, -1, true);
		      if (isStopped())
		            return;
		      
		      ArrayList<ISortable<?,String>> bikestations = new ArrayList<ISortable<?,String>>();
		      ArrayList<ISortable<?,String>> bikestationsPhonetic = new ArrayList<ISortable<?,String>>();
		      addBikeStationsInList(cBikestations, bikestations, bikestationsPhonetic, "oBikeStation.name", sSelect, this);
		      if (isStopped())
		         return;
		      
		      // Trimming before appending keeps room for phonetic matches when the cap allows it.
		      // 250 exact and 30 phonetic become 230, of which a limit of 100 keeps the first 99,
		      // all exact.
		      while (bikestations.size() > 200)
		         bikestations.remove(bikestations.size() - 1);
		      
		      if (isStopped())
		         return;
		      
		      // Appended after the exact matches, so they rank lower.
		      bikestations.addAll(bikestationsPhonetic);
		      
		      if (isStopped())
		         return;

		      // Same cache-or-cap rule as stops.
		      if (bikestations.size() == 0)
		         ListBikeStations = oldListBikeStations;
		      else if (bikestations.size() > cursorLimit - 1)
		         ListBikeStations.addAll(bikestations.subList(0, cursorLimit - 1));
		      else
		         ListBikeStations.addAll(bikestations);

		      if (bikestations.size() > 0)
		         oldListBikeStations = ListBikeStations;
		      
		      Message msg = Message.obtain();
		      msg.obj = ListBikeStations;
		      selectHandler.sendMessage(msg);
		   }
		   
		   
		   // Parking query, with the same trimming, appending and caching as bike stations.
		   if ((searchType == 0) || (searchType == 9)) {
		      Cursor cParkings = DB.getParkingAvailabilitiesAndPlacesByName(sStreet, -1, true);
		      if (isStopped())
		            return;
		      
		      ArrayList<ISortable<?,String>> parkings = new ArrayList<ISortable<?,String>>();
		      ArrayList<ISortable<?,String>> parkingsPhonetic = new ArrayList<ISortable<?,String>>();
		      addParkingsInList(cParkings, parkings, parkingsPhonetic, "oParking.name", sSelect, this);
		      if (isStopped())
		         return;
		      
		      while (parkings.size() > 200)
		         parkings.remove(parkings.size() - 1);
		      
		      if (isStopped())
		         return;
		      
		      parkings.addAll(parkingsPhonetic);
		      
		      if (isStopped())
		         return;

		      if (parkings.size() == 0)
		         ListParkings = oldListParkings;
		      else if (parkings.size() > cursorLimit - 1)
		         ListParkings.addAll(parkings.subList(0, cursorLimit - 1));
		      else
		         ListParkings.addAll(parkings);

		      if (parkings.size() > 0)
		         oldListParkings = ListParkings;
		      
		      Message msg = Message.obtain();
		      msg.obj = ListParkings;
		      selectHandler.sendMessage(msg);
		   }
		   
		   
		   // Place query, also run for searchType 1000. The three category ids from resources go
		   // to getAllPlacesByName together with its flags.
		   if ((searchType == 0) || (searchType == 2) || (searchType == 1000)) {
               String[] categories = new String[3];
               categories[0] = JourneySelectActivity.this.context.getString(R.integer.category_place_bikestation);
               categories[1] = JourneySelectActivity.this.context.getString(R.integer.category_place_parkandride);
               categories[2] = JourneySelectActivity.this.context.getString(R.integer.category_place_parking);		      
		      // Cursor over matching places, closed by addPlacesInList when it runs to the end.
		      Cursor cPlaces = DB.getAllPlacesByName(sStreet, -1, true, categories, true);
		      if (isStopped())
		            return;
		      
		      ArrayList<ISortable<?,String>> places = new ArrayList<ISortable<?,String>>();
		      ArrayList<ISortable<?,String>> placesPhonetic = new ArrayList<ISortable<?,String>>();
		      addPlacesInList(cPlaces, places, placesPhonetic, "oStop.name", sSelect, this);
		      if (isStopped())
		         return;
		      
		      // Same 200-item trim before phonetic places are appended.
		      while (places.size() > 200)
		         places.remove(places.size() - 1);
		      
		      if (isStopped())
		         return;
		      
		      places.addAll(placesPhonetic);
		      
		      if (isStopped())
		         return;

		      if (places.size() == 0)
		         ListPlaces = oldListPlaces;
		      else if (places.size() > cursorLimit - 1)
		         ListPlaces.addAll(places.subList(0, cursorLimit - 1));
		      else
		         ListPlaces.addAll(places);

		      if (places.size() > 0)
		         oldListPlaces = ListPlaces;
		      
		      Message msg = Message.obtain();
		      msg.obj = ListPlaces;
		      selectHandler.sendMessage(msg);
		   }
		   
		   
		   // Street query, also run for searchType 1000.
		   if ((searchType == 0) || (searchType == 3) || (searchType == 1000)) {
		      Cursor cStreets;
		      // With a number in the text, such as "12 rue x", streets are queried by name and
		      // number; otherwise by name only.
		      if (sStreetNumber.length() > 0)
		         cStreets = DB.getStreetsByNameAndNumber(sStreet, sStreetNumber, -1, true);
		      else
		         cStreets = DB.getStreetsByName(sStreet, -1, true);
		      if (isStopped())
		            return;
		      
		      ArrayList<ISortable<?,String>> streets = new ArrayList<ISortable<?,String>>();
		      ArrayList<ISortable<?,String>> streetsPhonetic = new ArrayList<ISortable<?,String>>();
		      addStreetsInList(cStreets, streets, streetsPhonetic, "oStreet.name", sSelect, this);
		      if (isStopped())
		         return;
		      
		      while (streets.size() > 200)
		         streets.remove(streets.size() - 1);
		      
		      if (isStopped())
		         return;
		      
		      streets.addAll(streetsPhonetic);
		      
		      if (isStopped())
		         return;

		      if (streets.size() == 0)
		         ListStreets = oldListStreets;
		      else if (streets.size() > cursorLimit - 1)
		         ListStreets.addAll(streets.subList(0, cursorLimit - 1));
		      else
		         ListStreets.addAll(streets);

		      if (streets.size() > 0)
		         oldListStreets = ListStreets;
		      
		      Message msg = Message.obtain();
		      msg.obj = ListStreets;
		      selectHandler.sendMessage(msg);
		   }
		   
		   // Queued after the last category message, so the progress bar hides only once every
		   // result has been applied.
		   endProgress();
		   Logger.getLogger().d(TAG, "Ending background local search");
         } catch (RuntimeException ex) {
            endProgress();
            Logger.getLogger().e(TAG, "Error in local background search", ex);
         } finally {
            // Logged on every exit, including early returns after a stop request.
            Logger.getLogger().d(TAG, "Exiting background local search");
         }
	   }
	};
	
	
	/**
	 * Fired by the edit field's clear button. When the field really is empty, the cached lists and
	 * the results adapter are emptied, so the next search cannot fall back to stale results.
	 */
	private Handler handlerClearText = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(et_select.getText().toString().length() == 0){
				oldListStops.clear();
				oldListBikeStations.clear();
				oldListParkings.clear();
				oldListPlaces.clear();
				oldListStreets.clear();
				mAdapter.clear();				
			}
		}
	};

	
	/**
	 * Asks selectHandler to empty the results list on the main thread; callable from any thread.
	 */
	private void clearAdapter(){
		Message msg = Message.obtain();	
		msg.arg1 = 2;
		selectHandler.sendMessage(msg);
	}
	
	
	/**
	 * Asks selectHandler to hide the progress bar on the main thread; callable from any thread.
	 */
	private void endProgress(){
		Message msg = Message.obtain();		
		msg.arg1 = 1;
		selectHandler.sendMessage(msg);
	}

	
	/**
	 * Stores a web service intersection as a place, plus a category row with the same id, so later
	 * searches find it locally.
	 */
	private oPlace insertIntersection(int id, JSONObject jTripPoint) {
	   oPlace place;
	   place = new oPlace();
	   place.setId(id);
	   place.setName(jTripPoint.optString("Name", EMPTY_STRING));
	   place.setCategoryType(getResources().getInteger(R.integer.category_place_intersection));
	   place.setLatitude(jTripPoint.optString("Latitude", EMPTY_STRING));
	   place.setLongitude(jTripPoint.optString("Longitude", EMPTY_STRING));
	   // A missing LocalityId becomes 0. A value that is not a number makes parseInt throw.
	   place.setCityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));
	   DB.insertPlace(place);
	   
	   // The category row uses the place id, which links the two records.
	   oCategoryPlace categoryPlace = new oCategoryPlace();
   	   categoryPlace.setId(id);
   	   categoryPlace.setType(getResources().getInteger(R.integer.category_place_intersection));
   	   DB.insertCategoryPlace(categoryPlace);
   	   
	   Logger.getLogger().d(TAG, "Sucessfully added intersection: " + id + ", " + place.getName());
	   
	   return place;
	}
	
	/**
	 * Resolves a web service place by category. It returns the type code paired with the object,
	 * or null when nothing is found.
	 */
	private Pair<Integer,Object> placeForCategory(int id, int category, JSONObject jTripPoint) {
	   int tpType;
	   Object obj;
	   // A bike station place maps to code 8 only when searching all types or bike stations;
	   // otherwise it falls to the generic place branch. Park and ride works the same way with
	   // code 9.
	   if ((searchType == 0 || searchType == 8) && category == getResources().getInteger(R.integer.category_place_bikestation)) {
		   tpType = 8;
		   obj = DB.getBikeStation(id);
	   } else if ((searchType == 0 || searchType == 9) && category == getResources().getInteger(R.integer.category_place_parkandride)) {
		   tpType = 9;
		   obj = DB.getParking(id);
	   } else {
	      // Everything else is returned as a place with code 2.
	      tpType = 2;
		  // The external planner builds the point from the JSON without reading the database.
		  if (externalTripPlanner) {
			  oExternalTripPoint externalTripPoint = new oExternalTripPoint();
			  JSONObject jTripPointLocality = null;
			  try {
				jTripPointLocality = jTripPoint.getJSONObject("Locality");
			  } catch (JSONException e) {
				e.printStackTrace();
			  }
			  
			  externalTripPoint.setId(id);
			  externalTripPoint.setType(tpType);
			  externalTripPoint.setName(jTripPoint.optString("Name", EMPTY_STRING));
			  // When the Locality object or its Name is missing, the city name becomes the literal
			  // "CityName". A missing Locality is also printed as a stack trace.
			  externalTripPoint.setCityName((jTripPointLocality != null)?jTripPointLocality.optString("Name", "CityName"):"CityName");
			  externalTripPoint.setLatitude(jTripPoint.optString("Latitude", EMPTY_STRING));
			  externalTripPoint.setLongitude(jTripPoint.optString("Longitude", EMPTY_STRING));
			  externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));
			  obj = externalTripPoint;
		  }else {
		     // Places come from the database. Missing intersections are inserted from the JSON,
		     // while other missing categories give null.
		     obj = DB.getPlace(id);
		     // Only the intersection category is added locally; any other place that is not found
		     // is logged below.
		     if (category == getResources().getInteger(R.integer.category_place_intersection)) {
		        if (obj == null) {
		           obj = insertIntersection(id, jTripPoint);
		        } else {
		           Logger.getLogger().d(TAG, "Found intersection: " + id + ", " + ((oPlace)obj).getName());
		        }
		     }
		  }
	   }
	   // Logged, and null is returned so jsonLoaded skips the entry.
	   if (obj == null) {
		  Logger.getLogger().e(TAG, "Place not found in db for id: " + id + " category: " + category, null);
	   }
	   return (obj != null) ? new Pair<Integer,Object>(tpType, obj) : null;
	}
	
	/**
	 * Converts one web service JSON item to a local object by its "__type". Road, Place,
	 * LogicalStop and PhysicalStop are handled; any other type, or an id of 0 or less, gives null.
	 */
	private Pair<Integer,Object> getTripPoint(JSONObject jTripPoint) {
	   Object obj = null;
	   int tpType = -1;
	   // optInt returns 0 for a missing "Id", which the check below rejects.
	   int id = jTripPoint.optInt("Id");
	   String type = jTripPoint.optString("__type");
	   if (id > 0 && type != null ) {
		  // A road found locally takes its number, length and coordinates from the response. An
		  // unknown road is built from the JSON only for the external planner.
		  if (type.equals("Road")) {
		     tpType = 3;
	     	 obj = DB.getStreet(id);
	     	 if (obj != null) {  
	     	    String number = jTripPoint.optString("Number");
	     	    // A number of "0" counts as no number, so the street keeps none.
	     	    if (!TextUtils.isEmpty(number) && !number.equals("0")) {
	     	       ((oStreet)obj).setNumber(number);
	     	    }
	     	    ((oStreet)obj).setLength(jTripPoint.optInt("Length", -1));
	     	    
	     	   // Coordinates in the response replace the stored ones only when present, since
	     	   // optString gives "" for a missing key.
	     	   String sLatitude = jTripPoint.optString("Latitude");
	       	   String sLongitude = jTripPoint.optString("Longitude");
	       	   if (sLatitude.length() > 0)
	       		  ((oStreet)obj).setLatitude(sLatitude);
	       	   if (sLongitude.length() > 0)
	       		 ((oStreet)obj).setLongitude(sLongitude);
	     	 } else if (externalTripPlanner) {
	     		// Built only from the id, name and coordinates in the JSON. No city is set, so a
	     		// selection saves city id 0.
	     		obj = new oStreet();
	     		((oStreet)obj).setId(id);
	     		((oStreet)obj).setName(jTripPoint.optString("Name", EMPTY_STRING));
	     		String sLatitude = jTripPoint.optString("Latitude");
		       	String sLongitude = jTripPoint.optString("Longitude");
		       	if (sLatitude.length() > 0)
		       		((oStreet)obj).setLatitude(sLatitude);
		       	if (sLongitude.length() > 0)
		       		((oStreet)obj).setLongitude(sLongitude);
	     	 }
		  } else if (type.equals("Place")) {
		     // Places are resolved by their CategoryId; a missing value gives 0.
		     return placeForCategory(id, jTripPoint.optInt("CategoryId"), jTripPoint);
		  } else if (type.equals("LogicalStop")) {
			// Logical stops from the external planner become external trip points with code 6. The
			// city name is empty when no Locality object is present.
			if (externalTripPlanner) {
				tpType = 6;
				JSONObject jLocality = jTripPoint.optJSONObject("Locality");
				oExternalTripPoint externalTripPoint = new oExternalTripPoint();
				externalTripPoint.setId(id);
				externalTripPoint.setType(tpType);
				externalTripPoint.setName(jTripPoint.optString("Name", EMPTY_STRING));
				if(jLocality != null){
					externalTripPoint.setCityName(jLocality.optString("Name", EMPTY_STRING));
				}else{
					externalTripPoint.setCityName(EMPTY_STRING);
				}
				externalTripPoint.setLatitude(jTripPoint.optString("Latitude", EMPTY_STRING));
				externalTripPoint.setLongitude(jTripPoint.optString("Longitude", EMPTY_STRING));
				externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));
				obj = externalTripPoint;
			}else {
				tpType = 6;
				// Local logical stops keep their stored data, except coordinates that the response
				// supplies.
				obj = DB.getLogicalStop(id);
				if (obj != null) {
					String sLatitude = jTripPoint.optString("Latitude");
					String sLongitude = jTripPoint.optString("Longitude");
					if (sLatitude.length() > 0)
						((oLogicalStop)obj).setLatitude(sLatitude);
					if (sLongitude.length() > 0)
						((oLogicalStop)obj).setLongitude(sLongitude);
				}    		  
			}
     	  } else if (type.equals("PhysicalStop")) {
	     	// Physical stops are taken from the database as stored, with code 1.
	     	tpType = 1;
	     	obj = DB.getStop(id);
	      }
      // Logged with the type code, which is -1 for an unknown "__type".
      if (obj == null) {
    	Logger.getLogger().e(TAG, "Object not found in db for id: " + id + " type: " + tpType, null);
      }
    }
    // Pairs the type code with the object. Callers skip null entries.
    return (obj != null) ? new Pair<Integer,Object>(tpType, obj) : null;
  }
	
	/**
	 * Compares the local name of an object with the name sent by the web service, and logs any
	 * mismatch as an error. Nothing is returned or changed.
	 */
	private void checkName(Object obj, String wsName, int tpId, int tpType) {
	   String name = null;
	   if (obj instanceof oStop) {
		   name = ((oStop)obj).getLogicalName();
	   } else if (obj instanceof oLogicalStop) {
           name = ((oLogicalStop)obj).getName();
	   } else if (obj instanceof oPlace) {
		   name = ((oPlace)obj).getName();
	   } else if (obj instanceof oStreet) {
		   name = ((oStreet)obj).getName();
	   }
	   // Both names must be present; an object of another class has no local name and is never
	   // reported.
	   if (wsName != null & name != null && !name.equals(wsName)) {
         Logger.getLogger().e(TAG, "Name mismatch for " + tpType + ":" + tpId + " '" + name + "' vs '" + wsName + "'", null);
	   }
	}

	/**
	 * Sends one web service batch to selectHandler with arg2 = 1, so it is added in server order
	 * without phonetic sorting.
	 */
	private void pushTripPoints(List<Object> tripPoints) {
		Message msg = Message.obtain();
		// Copied because the caller clears and reuses its list right after this call.
		msg.obj = new ArrayList<Object>(tripPoints);
		msg.arg2 = 1;
	    selectHandler.sendMessage(msg);
	}

	/**
	 * Accepts a web service answer only if it is newer than the last one accepted. It then stops
	 * any conversion in progress and converts the new answer in batches on the executor.
	 */
	private void jsonLoaded(String[] tag, final byte[] response, final long requestId) {
		// Late answers to older requests are ignored, so typing "ab" then "abc" never shows "ab"
		// results over "abc" results.
		if (requestId <= wsLastResponseId) {
           Logger.getLogger().d(TAG, "Aborting process of reposne of request " + requestId + " (last: " + wsLastResponseId + ")");
           return;
		}
		// Recorded before the conversion starts, so an even older response that arrives meanwhile
		// is rejected too.
		this.wsLastResponseId = requestId;
		// The future is cancelled with interruption and the runnable is told to stop, so the older
		// conversion leaves its loop at the next isStopped() check.
		if (this.wsResponseProcessTask != null) {
			this.wsResponseProcessTask.cancel(true);
		}
		if (this.wsResponseProcessRunnable != null) {
			this.wsResponseProcessRunnable.stop();
		}

        // Decodes the JSON, empties the list, then pushes converted trip points in groups of
        // three. An empty answer only empties the list. Any parse error is logged and ends the
        // conversion.
        StoppableRunnable wsResponseProcessRunnable = new StoppableRunnable() {
		   @Override
		   public void stoppableRun() {
			  try {
			     // Decoded with the platform default charset.
			     String json = new String(response);
				 if (json != null) {
			        try {
			           // WSHelper checks the answer and gives the data array, or null when there
			           // is none.
			           JSONArray jArrayData = WSHelper.getCheckedArrayData(context, json);
				       if (jArrayData != null) {
				          Logger.getLogger().d(TAG, "Processing WS reponse: " + jArrayData.length() + " item(s): " + requestId);
				          // The list is emptied only once a valid answer is in hand, so the old
				          // results stay visible until then.
				          clearAdapter();
				          List<Object> tripPoints = new ArrayList<Object>();		     	
				          for (int i = 0; i < jArrayData.length(); ++i) {
				             if (isStopped()) {
				                Logger.getLogger().d(TAG, "WS reponse process interrupted: " + requestId);
				                break;
				             }
				             JSONObject jTripPoint = jArrayData.getJSONObject(i);
				             Pair<Integer,Object> obj = getTripPoint(jTripPoint);
				             if (obj != null) {
				                tripPoints.add(obj.second);
					    	   // Batches of three let results appear while the rest converts.
					    	   // Seven points are pushed as 3, 3 and a final 1.
					    	   if (tripPoints.size() == 3) {
					    		  pushTripPoints(tripPoints);
					    		  tripPoints.clear();
					    	   }
					       }
				          }
				          if (!tripPoints.isEmpty()) {
				             pushTripPoints(tripPoints);
				          }
				       } else if (WSHelper.isEmptyAnswer(context, json)) {
				          // An empty answer clears the list, so no results from an earlier keyword
				          // stay visible.
				          clearAdapter();
				          Logger.getLogger().d(TAG, "WS empty reponse " + requestId);
				       }	        	
			        } catch (Exception ex) { // Error reading response, this is not fatal
			           // Logged only; the list keeps what was pushed before the error.
			           Logger.getLogger().e(TAG, "Error reading WS response", ex);
			        }
				 }
			  } finally {
				 // Only the newest request hides the progress bar, so an older one finishing does
				 // not hide it while a newer one is pending.
				 if (requestId == wsLastRequestId) {
					endProgress();
				 }
			  }
		   }
		};
		this.wsResponseProcessRunnable = wsResponseProcessRunnable;
		wsResponseProcessTask = threadPoolExecutor.submit(wsResponseProcessRunnable);
	}
	
    /**
     * Logs the failure, or the abort when no exception is given. The progress bar is hidden only
     * for the newest request.
     */
    private void jsonError(String[] tag, Exception e, long requestId) {
    	if (e != null) Logger.getLogger().e(TAG, "Error waiting for WS response", e);  
    	else Logger.getLogger().d(TAG, "Aborted WS request: " + requestId);
        if (requestId == wsLastRequestId) {
  	      endProgress();
        }
    }

    /**
     * True when no state row exists or its data value is not 0. onSearchAction uses the web
     * service only then.
     */
    private boolean hasData() {
       oState state = (oState) G.app.getDB().getState();
       return (state == null || state.getData() != 0);
    }
	
    	/**
    	 * Maps searchType to the point types sent to the web service. Searching all types sends an
    	 * empty value, and unknown codes do too.
    	 */
    	private String pointTypesParameter(){
    		String pointTypes = "";
    		
    		switch(searchType){
    		case 0: //string.type_all
    			pointTypes = "";
    			break;
    		case 1: //string.type_stop
    			pointTypes = "Boarding_Position";
    			break;
    		case 2: //string.type_place
    			pointTypes = "Poi";
    			break;
    		case 3: //string.type_street
    		case 7:
    			pointTypes = "Address";
    			break;
    		case 6:
    		   pointTypes = "Stop_Place";
    		   break;
    		case 8:
    		   pointTypes = "Poi";
    		   break;
    		case 9:
    		   pointTypes = "Poi";
    		   break;
    		// searchType 1000 asks for addresses and places together.
    		case 1000:
    		   pointTypes = "Address|Poi";
    		   break;
    		}
    		
    		return pointTypes;
    	}
    	
    	/**
    	 * Joins the category ids configured for a place type with "|".
    	 */
    	private String getCategoryIdsFor(String placeType){
    		return Tools.getCategoryIdsFor(context, placeType, "|");
    	}
    	
    	/**
    	 * Only place, bike station and parking searches restrict categories; every other
    	 * searchType sends an empty value.
    	 */
    	private String categoryIdsParameter(){
    		String categoryIds = "";

    		switch(searchType){
    		case 2:			
    			categoryIds = getCategoryIdsFor("place");
    			break;
    		case 8:
    			categoryIds = getCategoryIdsFor("bikestation");
    			break;
    		case 9:
    			categoryIds = getCategoryIdsFor("parkandride");
    			break;
    		}
    		
    		return categoryIds;
    	}
    
    /**
     * Uses the resource setting to choose between the web service and the database.
     */
    private void onSearchAction() {
       onSearchAction(null);
    }
    
	/**
	 * Restarts searching for the current text. It cancels all earlier work first. Non-empty text
	 * then goes to the web service, directly or after the debounce delay, or to the local
	 * database; empty text shows history. A null useWS defers to the resource.
	 */
	private void onSearchAction(Boolean useWS) {
	   // Interrupting the pending request stops it from delivering an answer for outdated text.
	   if (wsRequest != null) {
		  wsRequest.interrupt();
		  wsRequest = null;
	   }
	   // Cancelled with interruption so a query blocked in the database can end early.
	   if (runningTaskFurure != null) {
		  runningTaskFurure.cancel(true);
		  runningTaskFurure = null;
	   }
	   // Asks the shared local-search runnable to stop; its loops check isStopped() between steps.
	   if(selectRunnable != null){
	      selectRunnable.stop();
	      selectHandler.removeCallbacks(selectRunnable);
	   }
	   
	   
	   // Spaces-only text counts as empty.
	   String keyword = Tools.removeMultipleWhiteSpaces(et_select.getText().toString());
	   if (keyword.length() > 0) {
		  // Shows the results adapter, emptied, before any new result arrives.
		  switchToChoiceAdapter();
		
		  // Ask server or the DB ?
		  boolean serverSearch;
		  serverSearch = (useWS != null) ? useWS : getResources().getBoolean(R.bool.journey_select_use_ws);
		  // The web service is used only when enabled and local data exists.
		  if (serverSearch && hasData()) { 
		     //WS Search
			 // Is there a timeout to let user type something ?
			 if (wsSearchTimer != null) {
		        wsSearchTimer.cancel();
			 }
			 // Debounce delay. With a delay of, say, 500 ms, typing "a" then "ab" quickly cancels
			 // the first timer, and only "ab" is requested.
			 long ms = getResources().getInteger(R.integer.journey_select_ws_launch_timeout_ms);
			 // A delay of 0 or less sends the request at once on this thread.
			 if (ms > 0) {
	   	        wsSearchTimer = new Timer();
	   	        wsSearchTimer.schedule(new WSSearchLaunch(keyword), ms);
	   	        Logger.getLogger().d(TAG, "WS search launch rescheduled in " + ms + " ms");
			 } else {
		        // Also called from WSSearchLaunch on the main thread, after the delay.
		        wsSearchLaunch(keyword);
		        Logger.getLogger().d(TAG, "WS search directly launched");
			 }
		  } else { // DB Search
	         Logger.getLogger().d(TAG, "Launching local search");
		     // Shown before the task is submitted; endProgress from the search hides it.
		     pb_load.setVisibility(ProgressBar.VISIBLE);
		     // The same runnable instance is resubmitted for every local search.
		     runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
		  }
	   } else {
		  // Clears the list and hides the progress bar through the handler, so queued results from
		  // the stopped search cannot restore it.
		  clearAdapter();
		  endProgress();
		  switchToHistoryAdapter();
	   }
	}
	
	/**
	 * Adds a stop only when the number of phonetic words found, in the stop's phonetic logical
	 * name and in its city's phonetic name, reaches the number of words searched. A word found in
	 * both counts twice. The cursor is closed at the end.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?,String>> list, String sortOrder, String originalSearch) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		
		if ((cStops != null) && cStops.moveToFirst()) {
		   do {
			  oCity objCity;
			  oStop objStop;
			  objStop = new oStop();
				
			  objStop.setCityId(cStops.getInt(1));
			  objStop.setLogicalNamePhonetic(cStops.getString(9));
			  objCity = objStop.getCity();
			  
			  int countWordCommon = 0;
			  for(String phoneticW : listPhoneticWords){
				  if(objStop.getLogicalNamePhonetic().contains(phoneticW)){
					  countWordCommon++;
				  }
				  if(objCity.getNamePhonetic().contains(phoneticW)){
					  countWordCommon++;
				  }
			  }
			  
			  // With two search words, one word found in both the stop and the city gives 2 and
			  // passes, even though the other word is missing.
			  if(countWordCommon >= sizePhoneticWords){
				  objStop = DB.buildStopFromCursor(cStops);
				  objStop.setOrder(sortOrder);
				  list.add(objStop);
		      }
		   } while (cStops.moveToNext());
		}
		// Closed after iteration; the stop object was only filled from columns 1 and 9 until the
		// row matched.
		cStops.close();
	}
	
	/**
	 * Sorts matching stops into exact and phonetic-only lists. A row needs at least one phonetic
	 * word in its name or city. After that, plain lowercase text decides where it goes in list, or
	 * whether it goes to listPhonetic. It returns early, without closing the cursor, when sr is
	 * stopped.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?,String>> list, ArrayList<ISortable<?,String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		
		// Single-word queries are matched against the whole lowercased search text.
		String s = originalSearch.toLowerCase();
		if ((cStops != null) && cStops.moveToFirst()) {
		   // Starts at end of cursor
		   cStops.moveToLast();
		   // Walks from the last row to the first. Because prefix matches are inserted at index 0,
		   // they end up in the cursor's original order.
		   while (!cStops.isBeforeFirst()) {
		      // Checked once per row, so a newer search can end a long scan quickly.
		      if (sr.isStopped())
		         return;
		      oCity objCity;
		      oStop objStop = new oStop();
		      objStop.setCityId(cStops.getInt(1));
			  objStop.setLogicalNamePhonetic(cStops.getString(9));
			  objCity = objStop.getCity();
			  
			  int countWordCommonPhonetic = 0;
			  for (String phoneticW : listPhoneticWords) {
			     if (objStop != null && objStop.getLogicalNamePhonetic() != null) {
			        if (objStop.getLogicalNamePhonetic().contains(phoneticW)) {
			           countWordCommonPhonetic++;
			        }
			     }
			     if (objCity != null && objCity.getNamePhonetic() != null) {
	                  if (objCity.getNamePhonetic().contains(phoneticW)) {
	                      countWordCommonPhonetic++;
	                  }
			     }
			  }
			  
			  // Rows with no phonetic word in common are dropped, and only matching rows are fully
			  // built from the cursor.
			  if (countWordCommonPhonetic > 0) {
			     objStop = DB.buildStopFromCursor(cStops);
				 objStop.setOrder(sortOrder);
				  
				 String logicalName = EMPTY_STRING, cityName = EMPTY_STRING;
				 if (objStop.getLogicalName() != null) {
				    logicalName = objStop.getLogicalName().toLowerCase();
				 }
				 // The second counted field is the stop's own name from getName, not a city name.
				 if (objStop.getName() != null) {
	                cityName = objStop.getName().toLowerCase();
				 }
				 
				 // One word: a name containing the text goes to list, at the front when it starts
				 // with the text; anything else goes to listPhonetic.
				 if (sizePhoneticWords <= 1) {
			        if (logicalName.contains(s)) {
			           if (logicalName.startsWith(s) || logicalName.startsWith(" " + s))
			              list.add(0, objStop);
			           else
			              list.add(objStop);
			        } else {
			           listPhonetic.add(objStop);				    	
			        }
			     } else {
			        int countWordCommon = 0;
			        for (String word : listWords) {					    		
			           if (logicalName.contains(word)) {
			              countWordCommon++;
			           }
			           if (cityName.contains(word)) {
			              countWordCommon++;
			           }
			        }
			        // Several words: rows with every word form a ranked block at the start of
			        // list. Rows with some words go to the end, and rows with none go to
			        // listPhonetic.
			        if (countWordCommon >= sizeWords) {
			           // A row with more hits than any before goes first, and the block grows.
			           // With counts 2, 2, 3, 3 arriving as A, B, C, D the list becomes [C, A, D,
			           // B].
			           if(countWordCommon > bestWordsLevel){
			        	  list.add(0, objStop);
			              bestWordsPosition++;
			           	  bestWordsLevel = countWordCommon;
			           }else{
			        	  list.add(bestWordsPosition, objStop);
			           }
			        } else {
			           // Partial matches stay in list but after the ranked block.
			           if (countWordCommon > 0) {
			              list.add(objStop);
			           } else {
			              listPhonetic.add(objStop);
			           }
			        }
			     }
			  }
			  // Steps backwards; the loop ends once the cursor is before the first row.
			  cStops.moveToPrevious();
		   }
		}
		cStops.close();
	}
	
	/**
	 * Same all-words phonetic filter as the four-argument addStopsInList, for places read from
	 * columns 1 and 7.
	 */
	private void addPlacesInList(Cursor cPlaces, ArrayList<ISortable<?,String>> list, String sortOrder, String originalSearch) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);

		int sizePhoneticWords = listPhoneticWords.size();

		if ((cPlaces != null) && cPlaces.moveToFirst()) {
		   do {
            oCity objCity;
            oPlace objPlace;
            objPlace = new oPlace();
      
            objPlace.setCityId(cPlaces.getInt(1));
            objPlace.setNamePhonetic(cPlaces.getString(7));
            objCity = objPlace.getCity();

            int countWordCommon = 0;
            for (String phoneticW : listPhoneticWords) {
               if (objPlace.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
               if (objCity.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
            }

            // Passes when the hits in the place name and city name together reach the number of
            // search words.
            if (countWordCommon >= sizePhoneticWords) {
               objPlace = DB.buildPlaceFromCursor(cPlaces);
               objPlace.setOrder(sortOrder);
               list.add(objPlace);
            }
		   } while (cPlaces.moveToNext());
		}
		cPlaces.close();
	}
	
	/**
	 * Same placement rules as the six-argument addStopsInList, but rows are read front to back.
	 * Prefix matches inserted at index 0 therefore end up in reverse cursor order, and the second
	 * counted field is the city name.
	 */
	private void addPlacesInList(Cursor cPlaces, ArrayList<ISortable<?,String>> list, ArrayList<ISortable<?,String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		
		// Lowercased once and reused for every row.
		String s = originalSearch.toLowerCase();
        if ((cPlaces != null) && cPlaces.moveToFirst()) {
           do {
              if (sr.isStopped())
                 return;
              oCity objCity;
              oPlace objPlace;
              objPlace = new oPlace();
        
              objPlace.setCityId(cPlaces.getInt(1));
              objPlace.setNamePhonetic(cPlaces.getString(7));
              objCity = objPlace.getCity();
              
              int countWordCommonPhonetic = 0;
              for (String phoneticW : listPhoneticWords) {
                  if (objPlace.getNamePhonetic() != null) {
                     if (objPlace.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
                  if (objCity != null && objCity.getNamePhonetic() != null) {
                     if (objCity.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
               }

          	  // At least one phonetic word must appear in the place or its city before the row is
          	  // built.
          	  if (countWordCommonPhonetic > 0) {
		         objPlace = DB.buildPlaceFromCursor(cPlaces);
		         objPlace.setOrder(sortOrder);
		         
			     // The name is lowercased for containment checks; a missing city counts as an
			     // empty name.
			     String logicalName = objPlace.getName().toLowerCase(), cityName = null;
			     if (objCity != null && objCity.getName() != null) {
			        cityName = objCity.getName().toLowerCase();
			     } else {
			        cityName = EMPTY_STRING;
			     }
			     if (sizePhoneticWords <= 1) {
		            if (logicalName.contains(s)) {
		               if (logicalName.startsWith(s) || logicalName.startsWith(" " + s))
		                  list.add(0, objPlace);
		               else
		                  list.add(objPlace);
		            } else {
		               listPhonetic.add(objPlace);				    	
		            }
		         } else {
		            int countWordCommon = 0;
		            for (String word : listWords) {					    		
			           if (logicalName.contains(word)) {
			              countWordCommon++;
			           }
			           if (cityName.contains(word)) {
			              countWordCommon++;
			           }
				    }
				    // Same ranked block as for stops: more hits than before go to index 0, and
				    // equal or fewer hits go to the block's current end.
				    if (countWordCommon >= sizeWords) {
				       if(countWordCommon > bestWordsLevel){
				          list.add(0, objPlace);
				          bestWordsPosition++;
				       	  bestWordsLevel = countWordCommon;
				       }else{
				          list.add(bestWordsPosition, objPlace);
				       }
				    } else {
				       if (countWordCommon > 0) {
				          list.add(objPlace);
				       } else {
				          listPhonetic.add(objPlace);
				       }
				    }
		         }		      
		   	  }
           } while (cPlaces.moveToNext());
        }
        cPlaces.close();
	}
	
	/**
	 * Same all-words phonetic filter for bike stations, read from columns 1 and 10.
	 */
	private void addBikeStationsInList(Cursor cBikeStations, ArrayList<ISortable<?,String>> list, String sortOrder, String originalSearch) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);

		int sizePhoneticWords = listPhoneticWords.size();

		if ((cBikeStations != null) && cBikeStations.moveToFirst()) {
		   do {
            oCity objCity;
            oBikeStation objBikeStation;
            objBikeStation = new oBikeStation();
      
            objBikeStation.setCityId(cBikeStations.getInt(1));
            // Bike station rows keep their phonetic name in column 10.
            objBikeStation.setNamePhonetic(cBikeStations.getString(10));
            objCity = objBikeStation.getCity();

            int countWordCommon = 0;
            for (String phoneticW : listPhoneticWords) {
               if (objBikeStation.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
               if (objCity.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
            }

            if (countWordCommon >= sizePhoneticWords) {
               objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
               objBikeStation.setOrder(sortOrder);
               list.add(objBikeStation);
            }
		   } while (cBikeStations.moveToNext());
		}
		cBikeStations.close();
	}
	
	/**
	 * Same placement rules as addPlacesInList, for bike stations, reading front to back and
	 * checking sr before each row.
	 */
	private void addBikeStationsInList(Cursor cBikeStations, ArrayList<ISortable<?,String>> list, ArrayList<ISortable<?,String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		
		String s = originalSearch.toLowerCase();
        if ((cBikeStations != null) && cBikeStations.moveToFirst()) {
           do {
              if (sr.isStopped())
                 return;
              oCity objCity;
              oBikeStation objBikeStation;
              objBikeStation = new oBikeStation();
        
              objBikeStation.setCityId(cBikeStations.getInt(1));
              objBikeStation.setNamePhonetic(cBikeStations.getString(10));
              objCity = objBikeStation.getCity();
              
              int countWordCommonPhonetic = 0;
              for (String phoneticW : listPhoneticWords) {
                  if (objBikeStation.getNamePhonetic() != null) {
                     if (objBikeStation.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
                  if (objCity != null && objCity.getNamePhonetic() != null) {
                     if (objCity.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
               }

          	  if (countWordCommonPhonetic > 0) {
		         objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
		         objBikeStation.setOrder(sortOrder);
		         
			     // Lowercased name and city name, with a missing city giving an empty name, feed
			     // the word counts below.
			     String name = objBikeStation.getName().toLowerCase(), cityName = null;
			     if (objCity != null && objCity.getName() != null) {
			        cityName = objCity.getName().toLowerCase();
			     } else {
			        cityName = EMPTY_STRING;
			     }
			     if (sizePhoneticWords <= 1) {
		            if (name.contains(s)) {
		               if (name.startsWith(s) || name.startsWith(" " + s))
		                  list.add(0, objBikeStation);
		               else
		                  list.add(objBikeStation);
		            } else {
		               listPhonetic.add(objBikeStation);				    	
		            }
		         } else {
		            int countWordCommon = 0;
		            for (String word : listWords) {					    		
			           if (name.contains(word)) {
			              countWordCommon++;
			           }
			           if (cityName.contains(word)) {
			              countWordCommon++;
			           }
				    }
				    if (countWordCommon >= sizeWords) {
				       if(countWordCommon > bestWordsLevel){
				          list.add(0, objBikeStation);
				          bestWordsPosition++;
				       	  bestWordsLevel = countWordCommon;
				       }else{
				          list.add(bestWordsPosition, objBikeStation);
				       }
				    } else {
				       if (countWordCommon > 0) {
				          list.add(objBikeStation);
				       } else {
				          listPhonetic.add(objBikeStation);
				       }
				    }
		         }		      
		   	  }
           } while (cBikeStations.moveToNext());
        }
        cBikeStations.close();
	}
	
	/**
	 * Same all-words phonetic filter for parkings, read from columns 1 and 12.
	 */
	private void addParkingsInList(Cursor cParkings, ArrayList<ISortable<?,String>> list, String sortOrder, String originalSearch) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);

		int sizePhoneticWords = listPhoneticWords.size();

		if ((cParkings != null) && cParkings.moveToFirst()) {
		   do {
            oCity objCity;
            oParking objParking;
            objParking = new oParking();
      
            objParking.setCityId(cParkings.getInt(1));
            // Parking rows keep their phonetic name in column 12.
            objParking.setNamePhonetic(cParkings.getString(12));
            objCity = objParking.getCity();

            int countWordCommon = 0;
            for (String phoneticW : listPhoneticWords) {
               if (objParking.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
               if (objCity.getNamePhonetic().contains(phoneticW)) {
                  countWordCommon++;
               }
            }

            if (countWordCommon >= sizePhoneticWords) {
               objParking = DB.buildParkingFromCursor(cParkings);
               objParking.setOrder(sortOrder);
               list.add(objParking);
            }
		   } while (cParkings.moveToNext());
		}
		cParkings.close();
	}
	
	/**
	 * Same placement rules as addPlacesInList, for parkings.
	 */
	private void addParkingsInList(Cursor cParkings, ArrayList<ISortable<?,String>> list, ArrayList<ISortable<?,String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		
		String s = originalSearch.toLowerCase();
        if ((cParkings != null) && cParkings.moveToFirst()) {
           do {
              if (sr.isStopped())
                 return;
              oCity objCity;
              oParking objParking;
              objParking = new oParking();
        
              objParking.setCityId(cParkings.getInt(1));
              objParking.setNamePhonetic(cParkings.getString(12));
              objCity = objParking.getCity();
              
              int countWordCommonPhonetic = 0;
              for (String phoneticW : listPhoneticWords) {
                  if (objParking.getNamePhonetic() != null) {
                     if (objParking.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
                  if (objCity != null && objCity.getNamePhonetic() != null) {
                     if (objCity.getNamePhonetic().contains(phoneticW)) {
                        countWordCommonPhonetic++;
                     }
                  }
               }

          	  if (countWordCommonPhonetic > 0) {
		         objParking = DB.buildParkingFromCursor(cParkings);
		         objParking.setOrder(sortOrder);
		         
			     String name = objParking.getName().toLowerCase(), cityName = null;
			     if (objCity != null && objCity.getName() != null) {
			        cityName = objCity.getName().toLowerCase();
			     } else {
			        cityName = EMPTY_STRING;
			     }
			     if (sizePhoneticWords <= 1) {
		            if (name.contains(s)) {
		               if (name.startsWith(s) || name.startsWith(" " + s))
		                  list.add(0, objParking);
		               else
		                  list.add(objParking);
		            } else {
		               listPhonetic.add(objParking);				    	
		            }
		         } else {
		            int countWordCommon = 0;
		            for (String word : listWords) {					    		
			           if (name.contains(word)) {
			              countWordCommon++;
			           }
			           if (cityName.contains(word)) {
			              countWordCommon++;
			           }
				    }
				    if (countWordCommon >= sizeWords) {
				       if(countWordCommon > bestWordsLevel){
				          list.add(0, objParking);
				          bestWordsPosition++;
				       	  bestWordsLevel = countWordCommon;
				       }else{
				          list.add(bestWordsPosition, objParking);
				       }
				    } else {
				       if (countWordCommon > 0) {
				          list.add(objParking);
				       } else {
				          listPhonetic.add(objParking);
				       }
				    }
		         }		      
		   	  }
           } while (cParkings.moveToNext());
        }
        cParkings.close();
	}
	
	/**
	 * Same all-words phonetic filter for streets, read from columns 2 and 6.
	 */
	private void addStreetsInList(Cursor cStreets, ArrayList<ISortable<?,String>> list, String sortOrder, String originalSearch) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		
		if ((cStreets != null) && cStreets.moveToFirst()) {
		   do {
			  oCity objCity;
			  oStreet objStreet;
			  objStreet = new oStreet();
				  
			  // Street rows keep their city id in column 2, unlike the other cursors, which use
			  // column 1.
			  objStreet.setCityId(cStreets.getInt(2));
			  objStreet.setNamePhonetic(cStreets.getString(6));
			  objCity = objStreet.getCity();

			  int countWordCommon = 0;
			  for(String phoneticW : listPhoneticWords){
				  if(objStreet.getNamePhonetic().contains(phoneticW)){
					  countWordCommon++;
				  }
				  if(objCity.getNamePhonetic().contains(phoneticW)){
					  countWordCommon++;
				  }
			  }
			  
			  if(countWordCommon >= sizePhoneticWords){
				  objStreet = DB.buildStreetFromCursor(cStreets);
				  objStreet.setOrder(sortOrder);
				  list.add(objStreet);
			  }
	      } while (cStreets.moveToNext());
		}
		cStreets.close();
	}
	
	/**
	 * Same placement rules as addPlacesInList, for streets, with the lowercased street name and
	 * the city name as the counted fields.
	 */
	private void addStreetsInList(Cursor cStreets, ArrayList<ISortable<?,String>> list, ArrayList<ISortable<?,String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		
		String s = originalSearch.toLowerCase();
       if ((cStreets != null) && cStreets.moveToFirst()) {
           do {
              if (sr.isStopped())
                 return;
              oCity objCity;
           	  oStreet objStreet;
           	  objStreet = new oStreet();
   			  
   			  objStreet.setCityId(cStreets.getInt(2));
   			  objStreet.setNamePhonetic(cStreets.getString(6));
   			  objCity = objStreet.getCity();

   			  int countWordCommonPhonetic = 0;
   			  for(String phoneticW : listPhoneticWords){
           	     if (objStreet.getNamePhonetic() != null) {
           	        if(objStreet.getNamePhonetic().contains(phoneticW)){
           		        countWordCommonPhonetic++;
           	        }
           	     }
         	     if (objCity != null && objCity.getNamePhonetic() != null) {
        		    if(objCity.getNamePhonetic().contains(phoneticW)){
        			   countWordCommonPhonetic++;
        		    }
         	     }
   			  }
           	  if(countWordCommonPhonetic > 0){ 		  			  
           		  objStreet = DB.buildStreetFromCursor(cStreets);
       			  objStreet.setOrder(sortOrder);
       			  
  				 String name = objStreet.getName().toLowerCase(), cityName = null;
  				 if (objCity != null && objCity.getName() != null) {
  				    cityName = objCity.getName().toLowerCase();
  				 } else {
  				    cityName = EMPTY_STRING;
  				 }
                 // One word means containment in the name decides between list and listPhonetic; a
                 // prefix match goes to the front.
                 if(sizePhoneticWords <= 1){
                    if (name.contains(s)) {
                       if(name.startsWith(s) || name.startsWith(" " + s)){
        				  list.add(0, objStreet);
                       }else{
        				  list.add(objStreet);
                       }				    	
                    }else{
        			   listPhonetic.add(objStreet);
                    }
                 }else{					    	
     				int countWordCommon = 0;
     				for(String word : listWords){					    		
     			    	if(name.contains(word)){
     			    		countWordCommon++;
         			    }
         			   	if(cityName.contains(word)){
         			   		countWordCommon++;
             			}
     				}
     				
     				if(countWordCommon >= sizeWords){
     					if(countWordCommon > bestWordsLevel){
     					    list.add(0, objStreet);
     					    bestWordsPosition++;
     						bestWordsLevel = countWordCommon;
     					}else{
     					    list.add(bestWordsPosition, objStreet);
     					}    					    	
     				}else{
     					if(countWordCommon > 0){
     					    list.add(objStreet);
     					}else{
     					    listPhonetic.add(objStreet);
     					}
     				}
                 }		      
           	  }
           } while (cStreets.moveToNext());
       }
       cStreets.close();
	}
	
	/**
	 * Menu resource inflated by AppActivity for this screen.
	 */
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journeyselect_activity;
	}

	/**
	 * Sends the keyword to the web service under a new request id. The callbacks pass that id to
	 * jsonLoaded or jsonError, which use it to ignore outdated answers.
	 */
	private void wsSearchLaunch(String keyword) {
	  // Each launch takes the next id, so ids only grow and the last launch always has the
	  // largest.
	  final long requestId = this.wsLastRequestId + 1;
	  this.wsLastRequestId = requestId;
	  
	  String pointTypes = pointTypesParameter();
	  String categoryIds = categoryIdsParameter();
	  Logger.getLogger().d(TAG, "Launching remote search " + requestId + " / " + pointTypes);
	  // The request object is kept so onSearchAction can interrupt it.
	  this.wsRequest = new HttpAsync() {
	     @Override
	     public void onSuccess() {
		    jsonLoaded(tag, response, requestId);
		 }
		 @Override
		 public void onError() {
		    jsonError(tag, exception, requestId);
		 }
	  };
      try {
		 // The keyword is URL-encoded as UTF-8, so "rue x" is sent as "rue+x". An unsupported
		 // encoding is only logged and no request is sent.
		 String url = WsUrl.getTripPoints(URLEncoder.encode(keyword, "utf-8"), pointTypes, categoryIds, "");
         Logger.getLogger().d(TAG, "Request url: " + url);
		 // Shown just before the request. jsonLoaded or jsonError hides it for the newest request.
		 pb_load.setVisibility(ProgressBar.VISIBLE);
		 wsRequest.request(url);
      } catch (UnsupportedEncodingException e) {
		 Logger.getLogger().e(this.getClass().getSimpleName(), "An error occurs", e);
      }
	}

	/**
	 * Switch to the choices adapter
	 */
	private void switchToChoiceAdapter() {
		// Emptied before being attached, so the merge in selectHandler starts from the new
		// search's results only.
		mAdapter.clear();
		lv_select.setAdapter(mAdapter);
	}

	/**
	 * Switch to the empty adapter
	 */
	private void switchToHistoryAdapter() {
		// The history adapter keeps its contents, so it reappears unchanged each time the field is
		// emptied.
		lv_select.setAdapter(mEmptyChoiceAdapter);
	}
	
	/**
	 * Timer task that starts the delayed web service search for the keyword captured when it was
	 * scheduled.
	 */
	private class WSSearchLaunch extends TimerTask {

		private String keyword;
		
		WSSearchLaunch(String keyword) {
			this.keyword = keyword;
		}
		
		@Override
		public void run() {
			// The timer thread is not the main thread, so the launch, which touches views and
			// request fields, is moved to the main thread.
			runOnUiThread(new Runnable() {
		        @Override 
		        public void run() { 
		           wsSearchLaunch(WSSearchLaunch.this.keyword);
		        }
		     });
		}
	}
}
