/*
 * Shows candidate itineraries for one saved journey and fetches them one transport mode at a time
 * with HTTP requests whose URLs JourneySynthesisTools builds. startJourneySynthesis builds a queue
 * of mode ids. nextJourneyCall, launchJourneySynthesis, jsonLoaded and synthesisHandler then form
 * a loop: pop a mode, send a request, parse and store the reply on a worker thread, append results
 * to ListSolutions, and schedule the next call until enough results are found or the queue runs
 * out. Every request carries an id from InterruptionHandler, and each stage returns early once
 * that id is interrupted, which is how refreshDate and finishAndResult stop a running chain.
 * Start, end, date and time are edited through other screens, and onActivityResult reacts to their
 * result codes, usually by restarting the search.
 */
package fr.ixsator.android_v2.journey;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneySynthesisAdapterV2;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;

/**
 * Implements InterruptionHandler.Listener so that interrupting a request id can stop its HTTP call
 * through onInterruption.
 */
public class JourneySynthesisActivityNew extends JourneySynthesisActivity implements IJourneySelector, InterruptionHandler.Listener {

	/**
	 * Intent extra keys; onCreate reads the journey id with the literal "journey_id", which equals
	 * ARG_JOURNEY_ID.
	 */
	public static final String ARG_FRAGMENT_ID = "fragment_id";
	public static final String ARG_JOURNEY_ID = "journey_id";
	public static final String ARG_JOURNEY_NOW_MODE = "journey_now_mode";
	public static final String ARG_TIME_OFFSET = "time_offset";
	public static final String ARG_TITLE = "title";
	private static final String TAG = JourneySynthesisActivityNew.class.getSimpleName();

	/**
	 * Database handle taken from G.app in onCreate; the journey is reloaded from it in
	 * launchJourneySynthesis and createJourney before being used.
	 */
	private SmartmovesDB DB = null;
	private Context context;
	private Activity activity; //this

	private EditText et_start;
	private EditText et_end;
	private Button btn_date;
	private Button btn_time;
	private TextView tv_type;

	private LinearLayout ll_top;
	private LinearLayout ll_title;
	private LinearLayout ll_separator;
	private LinearLayout ll_message;
	private TextView tv_message;
	private LinearLayout ll_search;
	private Button btn_search;

	private ListView lv_results;
	private ScrollView sv_results;
	private TextView tv_nosolution;

	private ActionBar actionBar;

	/**
	 * Number of results added to ListSolutions in the current chain; nextJourneyCall compares it
	 * with desiredResults, and it is reset whenever a chain starts or the list is cleared.
	 */
	private int nCallSuccess = 0;
	/**
	 * Target result count; onCreate replaces it with an integer resource, so 3 only holds before
	 * that.
	 */
	private int desiredResults = 3;
	private boolean retryWithDifferentDate;
	/**
	 * Filters selection mode for retries
	 */
	private JourneyRetryMode retryWithoutFilters;

	/**
	 * True while the chain runs with the normal filters; false once the mode queue was rebuilt
	 * with retryWithoutFilters, which also flags the URL and the save step to ignore filters.
	 */
	private boolean chainFirstTry = true;
	/**
	 * Allows one relaunch per call when a result has an incoherent time; nextJourneyCall sets it
	 * back to true before each new call.
	 */
	private boolean callFirstTry = true;
	/**
	 * Mode ids still to query; nextJourneyCall consumes it, and synthesisHandler can clear it
	 * early to stop the remaining modes.
	 */
	private Queue<Integer> transportModes;

	/**
	 * Random number in 1..999999 drawn per chain and passed with every response to the save
	 * methods of Journey.
	 */
	private int uniqueId = 0;
	/**
	 * When true, nextJourneyCall keeps calling past desiredResults as long as modes remain.
	 */
	private boolean moreSolutions = false;

	private oUser user = null;
	private oJourney journey = null;
	private List<oJourneyDetailed> journeyDetailedList = null;

	/**
	 * Search date chosen by the user; each call for a new mode starts from it.
	 */
	private Date datetimeUser = null;
	/**
	 * Date of the current call; createJourney moves it to each stored result's time, and a call
	 * repeating the same mode continues from it.
	 */
	private Date lastCallDateTime = null;

	/**
	 * Mode of the last launched request, or -1 when a chain starts, so the first popped mode never
	 * counts as a repeat.
	 */
	private int lastCallMode = -1;
	/**
	 * Number of identical consecutive modes merged into the last call; reused when that call is
	 * relaunched with a shifted date.
	 */
	private int lastCallResCount = 0;

	/**
	 * Most recent result passed to createJourney; jsonLoaded compares a new first result with it
	 * to detect the same journey coming back again.
	 */
	private oJourneyDetailed lastJourneyDetailedResult;

	/**
	 * Backing list of the results adapter; createJourney appends to it, and refreshDate empties it
	 * after deleting unsaved entries from the database.
	 */
	private ArrayList<oJourneyDetailed> ListSolutions = new ArrayList<oJourneyDetailed>();

	/**
	 * Negative marker passed to manageTrackedJourney from onResume, distinct from the result codes
	 * 20, 90, 140 and 240 that method also handles.
	 */
	private static final int ON_RESUME = -1000;
	/**
	 * Delay in milliseconds before each chained call and before restarts; onCreate overwrites it
	 * from a resource.
	 */
	private int waitRelaunch = 50;

	/**
	 * Request reference from Tools.getUserRequestRef, renewed on each refreshDate and sent in
	 * every URL of that search.
	 */
	private String sUserRequestId = "";

    /**
     * Issues request ids, keeps each request's HttpAsync as custom data and calls back
     * onInterruption for this activity.
     */
    private InterruptionHandler itHandler = new InterruptionHandler(this);

	/**
	 * Natural height of ll_message, measured in onCreate just before the bar is collapsed to zero.
	 */
	private int initialMessageHeight = 0;

	/**
	 * Guards startMessage and stopMessage so that only one loading crouton is shown, and it is
	 * hidden only once.
	 */
	private boolean bMessageDisplayed = false;

	/**
	 * Id of the detailed journey last reported with result code 90; MIN_VALUE until the first such
	 * report, which keeps that first report from counting as a change.
	 */
	private int journeyDetailedId = Integer.MIN_VALUE;

	private int scrollState = 0;
	private int scrollMoveMin = 0;

	private View crouton_loading_view;
    private TextView crouton_loading_tv;

	private SparseArray<String> jsonResponses = new SparseArray<String>();

	private boolean bDistanceWalkLight = false;
	private boolean bDistanceBikeLight = false;
	private boolean bDistanceVPLight = false;

    /**
     * Selects the no-position text in noSolution; refreshDate resets it to false.
     */
    private boolean bNoSolutionNoPosition = false;

	/**
	 * Resource flag read in onCreate; it inverts the third argument the date and time buttons pass
	 * to DialogDate.buildDateChoice.
	 */
	private boolean activateStartEndHourType = false;

	/**
	 * Loading banner with infinite duration; it stays until stopMessage hides it.
	 */
	private Crouton crouton_loading = null;

	/**
	 * Settings signature saved when the journey settings screen is opened; result code 190
	 * refreshes only if the current signature differs.
	 */
	private int signature = -1;

	@SuppressLint("HandlerLeak")
	private Handler synthesisHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// A request cancelled while its worker ran stops here, before any result is added.
				if (itHandler.isInterrupted(msg.arg1)) return;

				// For departures (type 0) the chain's reference time is the first result's
				// departure; for arrivals it is the last result's arrival.
				if (journeyDetailedList != null && !journeyDetailedList.isEmpty()) {
					long lNewDate;
					if (user.getJourneyType() == 0) {
						lNewDate = journeyDetailedList.get(0).getDepartureDateAsDate().getTime();
					} else {
						lNewDate = journeyDetailedList.get(journeyDetailedList.size() - 1).getArrivalDateAsDate().getTime();
					}

					// Each result is shown and counted; createJourney also moves lastCallDateTime
					// to that result's time, which the next call of the same mode starts from.
					for (oJourneyDetailed journeyDetailed : journeyDetailedList) {
						createJourney(journeyDetailed);
						nCallSuccess++;
					}

					if (lNewDate > -1) {
						// On a retry without filters whose mode reports stopAfterOneResultIsFound,
						// a single found result empties the queue, so no other modes are tried.
						if (!chainFirstTry && nCallSuccess > 0 && retryWithoutFilters.stopAfterOneResultIsFound()) {
							transportModes.clear();//ignore other transport modes
						}
						// With the unified flag on, the queue is emptied after any non-empty
						// response, so the nextJourneyCall below ends the chain.
						if (activity.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled)) {
							transportModes.clear();
						}
						// nextJourneyCall either launches the next mode or, with the queue empty
						// or enough results found, finishes the chain.
						nextJourneyCall(msg.arg1);
					} else {
						itHandler.releaseCustomData(msg.arg1);
					}

				} else {
					Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "journeyDetailedList is null or empty");

					// An empty or missing list still advances the chain, so a mode without results
					// does not stall it.
					nextJourneyCall(msg.arg1);
				}
				activity.invalidateOptionsMenu();

			} catch (RuntimeException e) {
				itHandler.releaseCustomData(msg.arg1);
				throw e;
			} finally {
				// launchJourneySynthesis disabled the top controls; they are re-enabled here
				// whatever the outcome.
				enabledTopLayout(ll_top, true);
			}
		}};

	/**
	 * Wires views and listeners, loads the journey named in the extras, picks the initial search
	 * date and starts the first search 500 ms later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeysynthesis_activity_v2);
		setTitle(R.string.accessibility_title_journey_synthesis);

		this.context = this;
		this.activity = this;

		// Passes this activity to G.set under both its own class name and the parent class name;
		// finishAndResult deletes both keys.
		G.set(this.getClass().getName(), this);
		G.set(JourneySynthesisActivity.class.getName(), this);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		this.waitRelaunch = this.getResources().getInteger(R.integer.journey_synthesis_wait_relaunch);
		this.scrollMoveMin = this.getResources().getInteger(R.integer.scroll_move_min);
		desiredResults = this.context.getResources().getInteger(R.integer.journey_synthesis_wanted_result_count);

		// retry with different date, or without filters
		retryWithDifferentDate = this.context.getResources().getBoolean(R.bool.specific_project_journey_allow_retries);
		// Maps an integer resource to the JourneyRetryMode that decides whether, and for which
		// modes, a chain is retried without filters.
		retryWithoutFilters = JourneyRetryMode.fromId(this.context.getResources()
				.getInteger(R.integer.specific_project_journey_retry_without_filters));

		et_start = (EditText) findViewById(R.id.journeysynthesis_activity_et_start);
		et_end = (EditText) findViewById(R.id.journeysynthesis_activity_et_arrival);
		btn_date = (Button) findViewById(R.id.journeysynthesis_activity_btn_date);
		btn_time = (Button) findViewById(R.id.journeysynthesis_activity_btn_time);
		tv_type = (TextView) findViewById(R.id.journeysynthesis_activity_tv_type);

		ll_top = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_top);
		ll_title = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_title);
		ll_separator = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_separator);
		ll_message = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.journeysynthesis_activity_tv_message);
		ll_search = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_search);
		btn_search = (Button) findViewById(R.id.journeysynthesis_activity_btn_search);

		 // The loading view is inflated once and reused by every crouton that startMessage
		 // creates.
		 crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
	     crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

		 activateStartEndHourType = this.getResources().getBoolean(R.bool.specific_project_active_module_to_separate_start_end_trip);

		lv_results = (ListView) findViewById(R.id.journeysynthesis_activity_lv_results);
		tv_nosolution = (TextView) findViewById(R.id.journeysynthesis_activity_empty_list);

		// The adapter is built on ListSolutions, and list changes appear once updateAdapter
		// notifies it.
		JourneySynthesisAdapterV2 adapter = new JourneySynthesisAdapterV2(context, R.layout.journeysynthesis_display, ListSolutions);
		lv_results.setAdapter(adapter);

		lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openJourneyDetails((oJourneyDetailed) lv_results.getAdapter().getItem(position));
			}});

		// Measuring with unspecified specs records the message bar's natural height; a zero-height
		// layout then hides the bar.
		ll_message.measure( 0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 0));

		// Without extras the id stays 0 and DB.getJourney(0) decides what is loaded; if journey is
		// null, updateStartEnd is skipped.
		int journeyId = 0;
		Bundle infobunble = getIntent().getExtras();
		if(infobunble != null){
			journeyId = infobunble.getInt("journey_id");
		}

		DB = G.app.getDB();
		user = G.app.getUser_2();

		journey = (oJourney) DB.getJourney(journeyId);
		if (journey != null) {
			journey.refreshUserLocation(true);
			updateStartEnd();
		}

		// Focusing the start field opens JourneySelectActivity with type 0 and request code 0;
		// clearing focus afterwards lets the next tap gain focus and open it again.
		et_start.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intentSelectStart = Tools.createIntentByPackage(JourneySynthesisActivityNew.this, JourneySelectActivity.class);
            		G.set("new_intent", null);
					Bundle infobunbleSelectStart = new Bundle();
					infobunbleSelectStart.putInt("type", 0);
					infobunbleSelectStart.putInt("journey_id", journey.getId());
					intentSelectStart.putExtras(infobunbleSelectStart);
					startActivityForResult(intentSelectStart, 0);
					AnimationTool.leftTransitionAnimation(activity);
					et_start.clearFocus();
				}
			}});

		// Same flow for the arrival field with type 1; the chosen place comes back through
		// onActivityResult.
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intentSelectEnd = Tools.createIntentByPackage(JourneySynthesisActivityNew.this, JourneySelectActivity.class);
            		G.set("new_intent", null);
					Bundle infobunbleSelectEnd = new Bundle();
					infobunbleSelectEnd.putInt("type", 1);
					infobunbleSelectEnd.putInt("journey_id", journey.getId());
					intentSelectEnd.putExtras(infobunbleSelectEnd);
					startActivityForResult(intentSelectEnd, 0);
					AnimationTool.leftTransitionAnimation(activity);
					et_end.clearFocus();
				}
			}});

		// The third argument is the inverse of activateStartEndHourType; the fourth is false here
		// and true for the time button.
		btn_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(activateStartEndHourType)
					DialogDate.buildDateChoice(activity, 0, false, false);
				else
					DialogDate.buildDateChoice(activity, 0, true, false);
			}});

		btn_time.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(activateStartEndHourType)
					DialogDate.buildDateChoice(activity, 0, false, true);
				else
					DialogDate.buildDateChoice(activity, 0, true, true);
			}});

		tv_type.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialogDate.buildStartEndHourDialog(activity, 0, true);
			}});

		// A manual search hides the retry bar that noSolution showed, then runs a full search.
		btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ll_search.setVisibility(View.GONE);
				startJourneySynthesis();
			}});

		datetimeUser = new Date();
		String sTypeText = "";

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

        // The default search time is now, or now plus one hour for arrival searches (type 1). A
        // stored hour replaces it only if it is later; otherwise the default is written back to
        // the user. Example: at 10:00 with type 1 the default is 11:00; a stored 10:30 is not
        // after it, so the user's hour becomes 11:00.
        Calendar calAddOneHour = Calendar.getInstance();
        calAddOneHour.setTime(new Date());
        calAddOneHour.add(Calendar.HOUR_OF_DAY, 1);
         calAddOneHour.getTime();

		if (user != null){
			if (user.getJourneyType() == 0) {
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			} else if (user.getJourneyType() == 1) {
				sTypeText = context.getString(R.string.journey_activity_arrival_type);
                datetimeUser = calAddOneHour.getTime();
			}

			// getJourneyHour must be non-null here; a string that fails to parse leaves the
			// default in place.
			if (user.getJourneyHour().length() > 0) {
				Date datetimeTmp = null;
				try {
					datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (datetimeTmp != null) {
					if(datetimeTmp.after(datetimeUser)){
						datetimeUser = datetimeTmp;
					}else {
						user.setJourneyHour(datetimeFormat.format(datetimeUser));
						G.app.updateUser(user);
					}
				}
			}
		} else {
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}

		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		sUserRequestId = Tools.getUserRequestRef(context);

		// The first search starts 500 ms later on this thread's looper, after onCreate has
		// returned.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				startJourneySynthesis();
			}}, 500);

	}

	/**
	 * Renders the start and the arrival as a bold number and name plus the city in grey brackets,
	 * each with a square icon on the left; a missing name clears the field and its icon. journey
	 * must be non-null.
	 */
	public void updateStartEnd(){
		// Integer.toHexString of the ARGB colour gives its hex digits; for example 0xFF808080
		// becomes "#ff808080".
		String sColorGrey = "#" + Integer.toHexString(activity.getResources().getColor(R.color.text_grey));
		Resources resources = activity.getResources();

		if (journey.getStartName() != null) {
			String sStart = "<b>";
			if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {
				sStart += journey.getStartNumber() + " ";
			}

			sStart += journey.getStartName() + "</b>";
			if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0) {
				sStart += "<font color=\""+sColorGrey+"\"> (" + journey.getStartCityName() + ")</font>";
			}

			et_start.setText(Html.fromHtml(sStart));

            Drawable drawableStart;
            // With type pictures on, the start type picks the icon: 2 asks Tools.getPlaceIcon with
            // the start id, 3 and 7 give a road, 5 geolocation, 8 bike park, 9 park and ride, and
            // 1, 6 or any other value a stop.
            if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
                switch (journey.getStartType()) {
                    case 1:
                        drawableStart = resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 2:
                        drawableStart = resources.getDrawable(Tools.getPlaceIcon(journey.getStartId()));
                        break;
                    case 3:
                        drawableStart = resources.getDrawable(R.drawable.poi_road);
                        break;
                    case 5:
                        drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);
                        break;
                    case 8:
                        drawableStart = resources.getDrawable(R.drawable.poi_bike_park);
                        break;
                    case 9:
                        drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);
                        break;
                    case 6:
                        drawableStart = resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 7:
                        drawableStart = resources.getDrawable(R.drawable.poi_road);
                        break;
                    default:
                        drawableStart = resources.getDrawable(R.drawable.poi_stop);
                }
            } else {
                // Without type pictures, a second flag picks between the generic from icon and the
                // stop icon.
                if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_stas_picts)){
                    drawableStart = resources.getDrawable(R.drawable.ic_from);
                } else {
                    drawableStart = resources.getDrawable(R.drawable.poi_stop);
                }
            }

			// setCompoundDrawables draws with the drawable's own bounds, so they are set first to
			// a square of the single-line image height.
			drawableStart.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));

			et_start.setCompoundDrawables(drawableStart, null, null, null);
			et_start.setCompoundDrawablePadding(4);

		} else {
			et_start.setText("");
			et_start.setCompoundDrawables(null, null, null, null);
		}

		// The arrival side follows the same rules with the arrival fields and the to icon.
		if (journey.getArrivalName() != null) {
			String sEnd = "<b>";
			if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {
				sEnd += journey.getArrivalNumber() + " ";
			}

			sEnd += journey.getArrivalName() + "</b>";
			if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0) {
				sEnd += "<font color=\""+sColorGrey+"\"> (" + journey.getArrivalCityName() + ")</font>";
			}

			et_end.setText(Html.fromHtml(sEnd));

            Drawable drawableEnd;
            if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
                switch (journey.getArrivalType()) {
                    case 1:
                        drawableEnd = resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 2:
                        drawableEnd = resources.getDrawable(Tools.getPlaceIcon(journey.getArrivalId()));
                        break;
                    case 3:
                        drawableEnd = resources.getDrawable(R.drawable.poi_road);
                        break;
                    case 5:
                        drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);
                        break;
                    case 8:
                        drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);
                        break;
                    case 9:
                        drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);
                        break;
                    case 6:
                        drawableEnd = resources.getDrawable(R.drawable.poi_stop);
                        break;
                    case 7:
                        drawableEnd = resources.getDrawable(R.drawable.poi_road);
                        break;
                    default:
                        drawableEnd = resources.getDrawable(R.drawable.poi_stop);
                }
            } else {
                if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_stas_picts)){
                    drawableEnd = resources.getDrawable(R.drawable.ic_to);
                } else {
                    drawableEnd = resources.getDrawable(R.drawable.poi_stop);
                }
            }

            drawableEnd.setBounds(0, 0, (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int) resources.getDimension(R.dimen.app_Single_Line_Image_Height));

			et_end.setCompoundDrawables(drawableEnd, null, null, null);
			et_end.setCompoundDrawablePadding(4);
		} else {
			et_end.setText("");
			et_end.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Opens the detail screen for one result with request code 0; its answer comes back through
	 * onActivityResult.
	 */
	private void openJourneyDetails(oJourneyDetailed journeyDetailed) {
		Intent intentJourneyDetailed = Tools.createIntentByPackage(context, JourneyDetailedActivity.class);
		Bundle infobunbleJourneyDetailed = new Bundle();
		infobunbleJourneyDetailed.putInt("journeydetailed_id", journeyDetailed.getId());
		intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
		G.set("new_intent", null);
		((Activity)context).startActivityForResult(intentJourneyDetailed, 0);
		AnimationTool.leftTransitionAnimation(this);
	}

	@Override
	public void refreshData() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				refreshDate();
			}});
	}

	private void refreshDate() {
		refreshDate(true, null);
	}

	/**
	 * Cancels running requests, rereads date and type from the user, deletes unsaved results and
	 * empties the list. It then either starts a new search after waitRelaunch or, when
	 * bNewSynthesis is false, shows only the given detailed journey.
	 */
	private void refreshDate(boolean bNewSynthesis, oJourneyDetailed journeyDetailed) {
		if (itHandler != null) itHandler.interruptRunningRequests();

        bNoSolutionNoPosition = false;
        ll_search.setVisibility(View.GONE);

		sUserRequestId = Tools.getUserRequestRef(context);
		String sTypeText = "";
		datetimeUser = new Date();

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		user = G.app.getUser_2();

		try {
			// If the stored hour does not parse, datetimeUser stays at the current time set above.
			datetimeUser = datetimeFormat.parse(user.getJourneyHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (user.getJourneyType() == 0) {
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		} else if (user.getJourneyType() == 1) {
			sTypeText = context.getString(R.string.journey_activity_arrival_type);
		}

		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		// Results that are neither planned nor tracked are deleted with their steps and sections
		// before the record itself; planned or tracked ones stay in the database and only leave
		// the list.
		for (Object obj : ListSolutions) {
			if (obj != null) {
				oJourneyDetailed oJD = (oJourneyDetailed) obj;
				oJourneyDetailed oJD1 = (oJourneyDetailed) DB.getJourneyDetailed(oJD.getId());
				if ((oJD1 != null) && (!oJD1.isPlanned()) && (!oJD1.isTracked())) {
					DB.removeJourneysDetailedStepByJourneyDetailed(oJD1.getId());
					DB.removeJourneysDetailedSectionByJourneyDetailed(oJD1.getId());
					DB.removeJourneyDetailed(oJD1.getId());
				}
			}
		}
		ListSolutions.clear();
		updateAdapter();
		nCallSuccess = 0;

		if (bNewSynthesis) {
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					startJourneySynthesis();
				}}, waitRelaunch);
		} else {
			// With a null journeyDetailed, createJourney adds nothing and the list stays empty.
			createJourney(journeyDetailed);
		}
	}

	/**
	 * The no-connection text overrides both other texts; the search bar is shown so the user can
	 * retry.
	 */
	private void noSolution() {
        String sNoSolutionDescription;
        if (bNoSolutionNoPosition) {
            sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
        } else {
            sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
        }
		if(!DataTool.checkDataConnectionState(context))
			sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description_cause_no_internet);

		tv_nosolution.setText(sNoSolutionDescription);

		// With the empty view set, the list shows the message while it has no rows; updateAdapter
		// removes the empty view again.
		lv_results.setEmptyView(tv_nosolution);
		ll_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread whatever thread calls it; hides the empty message, hands ListSolutions
	 * to the adapter and redraws the rows.
	 */
	private void updateAdapter(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "updateAdapter");
				JourneySynthesisAdapterV2 adapterJourneyDetailed = ((JourneySynthesisAdapterV2)lv_results.getAdapter());
				if(adapterJourneyDetailed != null) {
					lv_results.setEmptyView(null);
					tv_nosolution.setVisibility(View.GONE);
					adapterJourneyDetailed.updateDataList(ListSolutions);
					adapterJourneyDetailed.notifyDataSetChanged();
				}
				lv_results.invalidateViews();
			}});
	}

	/**
	 * Moves a date one minute later for departure journeys (type 0) and one minute earlier for
	 * arrival journeys (type 1); other types leave it unchanged. Example: 36000000 with type 0
	 * gives 36060000.
	 */
	private Date newDateForSynthesis(long lNewDate) {
		switch (journey.getType()) {
		case 0:
			lNewDate = lNewDate + (1000*60*1);
			break;
		case 1:
			lNewDate = lNewDate - (1000*60*1);
			break;}
		return new Date(lNewDate);
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		G.del("new_intent");
		if(journey != null && manageTrackedJourney(ON_RESUME)){
			this.finishAndResult();
		}
	}

    @Override
    public void onBackPressed() {
        this.finishAndResult();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {

			if(resultCode == RESULT_OK) {
				// RESULT_OK from a child screen closes the application through finishApp(false).
				finishApp(false);
			} else if(resultCode == 20) {
				// Code 20 reloads the journey whose id the child returned, or the current one when
				// no id came back, then searches again unless start and end are the same place.
				if(data != null && data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",Integer.MIN_VALUE)!=Integer.MIN_VALUE) {
					journey = (oJourney) DB.getJourney(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",Integer.MIN_VALUE));
					if(journey != null) journey.refreshUserLocation(true);
				} else {
					journey = (oJourney) DB.getJourney(journey.getId());
					if(journey != null) journey.refreshUserLocation(true);
				}

				if(journey != null){
					if(this.manageTrackedJourney(20)){
						this.finishAndResult();
						return;
					}
					updateStartEnd();
					if(!journey.areStartArrivalTheSame()) {
						refreshDate();
                        } else {
						JourneyTools.warnSameStartEnd(context, journey);
					}
				}

			} else if(resultCode == 240) {//Refresh from DetailedActivity
				// Code 240 follows the same path but needs an id other than 0 and restarts through
				// refreshData; data must be non-null here.
				Bundle infoBundle = data.getExtras();
				if(infoBundle != null && infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") != 0) {
					journey = (oJourney) DB.getJourney(infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
					if(journey != null) {
						if(this.manageTrackedJourney(240)){
							this.finishAndResult();
							return;
						}
						Logger.getLogger().d(TAG,"Refreshing on detailed request");
						journey.refreshUserLocation(true);
						updateStartEnd();
						if(!journey.areStartArrivalTheSame()) {
							refreshData();
		                } else {
							JourneyTools.warnSameStartEnd(context, journey);
						}
					}
				}

			} else if(resultCode == 90) {
				// Code 90 carries a refreshed flag and a detailed journey id. A full new search
				// runs only if an earlier id was recorded and the new one differs; otherwise
				// refreshDate lists just the returned journey. Without the flag only the start and
				// end fields are reloaded.
				if(data!=null){
					boolean bNewSynthesis = false;
					Bundle extras = data.getExtras();
					boolean bRefreshed = extras.getBoolean("refreshed");
					int newJourneyDetailedId = extras.getInt("journeydetailed_id");
					// Example: a first report with id 12 while MIN_VALUE is stored gives false; a
					// later report with id 15 gives true.
					if(journeyDetailedId != Integer.MIN_VALUE && newJourneyDetailedId != journeyDetailedId){
						bNewSynthesis = true;
					}
					journeyDetailedId = newJourneyDetailedId;
					if(bRefreshed) {

						// If the detailed journey no longer exists, journeyDetailed is null and
						// refreshDate(false, null) leaves the list empty.
						oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
						if(journeyDetailed != null) {
							journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
							if(journey != null){
								journey.refreshUserLocation(true);
								if(this.manageTrackedJourney(90)){
									this.finishAndResult();
									return;
								}
							}
						}
						updateStartEnd();
						refreshDate(bNewSynthesis, journeyDetailed);

					} else {

						journey = (oJourney) DB.getJourney(journey.getId());
						updateStartEnd();

					}
				}

			} else if(resultCode == 140) {
				if(data != null) {
					Bundle infoBundle = data.getExtras();
					// Code 140 with a non-zero id switches to that journey and always closes the
					// screen, either through the tracked-journey branch or through the
					// finishAndResult that follows.
					if(infoBundle != null && infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") != 0) {
						journey = (oJourney) DB.getJourney(infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
						if(journey != null) {
							journey.refreshUserLocation(true);
							if(this.manageTrackedJourney(140)){
								this.finishAndResult();
								return;
							}
						}
						this.finishAndResult();
					}
				}

			} else if(resultCode == 190) {//From Settings
				// The signature saved when the journey settings opened is compared, so unchanged
				// settings start no new search.
				int newSignature = SettingsManager.getSignature(context);
				if(signature != newSignature) {
					refreshData();
				}
			}
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Returns the current journey id under result code 70, to the parent activity when there is
	 * one, cancels running requests and closes with a right transition. journey must be non-null.
	 */
	public void finishAndResult(){
		G.del(this.getClass().getName());
		G.del(JourneySynthesisActivity.class.getName());
		Intent intent = new Intent();
		intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		if(getParent() == null) setResult(70, intent);
        else getParent().setResult(70, intent);
		if (itHandler != null) itHandler.interruptRunningRequests();
        this.finish();
        AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journey_synthesis_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Favorite handling runs only when the favorite menu flag is on; the planned-journey item
		// is hidden and disabled when that feature is off.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		if(this.getResources().getBoolean(R.bool.specific_project_journeysynthesis_menu_favorite_enable)) {
			manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
		}

		if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
		}
		JourneyActivity.manageRecentVisibility(menu);
		return isDisplayed;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onPrepareOptionsMenu(menu);
		if(this.getResources().getBoolean(R.bool.specific_project_journeysynthesis_menu_favorite_enable)) {
			manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
		}
		return isDisplayed;
	}

	/**
	 * The favorite item is hidden for journeys based on the user's position and while no result is
	 * listed. A journey already saved as a favorite gets the filled icon and a checked state,
	 * which onOptionsItemSelected toggles.
	 */
	private void manageFavoriteMenuItem(MenuItem favoriteItem){
		favoriteItem.setVisible(true);
		if (journey != null) {
			if (journey.concernUserPosition()) {
				favoriteItem.setVisible(false);
			} else {
				if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
					favoriteItem.setIcon(R.drawable.favoris1);
					favoriteItem.setChecked(true);
				}
			}
		}
		if(ListSolutions.size() == 0)
			favoriteItem.setVisible(false);
	}

	/**
	 * Returns true when the journey forbids a new search. For codes 20, 140 and 240 it also opens
	 * the detail screen of the currently tracked journey; 90 and ON_RESUME only report it; any
	 * other code returns false.
	 */
	private boolean manageTrackedJourney (int fromWhere){// Dont allow new Synthesis if forbidden by Settings or Personalisation. Open Detailed if Tracked journey
		boolean managed = false;
		switch(fromWhere){
		case 240 :
		case 20 :
		case 140 :
			if(!journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)){
				managed = true;
				oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
				Bundle bundle = new Bundle();
				// Assumes a tracked journey with a tracked detailed journey exists whenever a new
				// search is refused.
				bundle.putInt("journeydetailed_id", journeyTracked.getJourneyDetailedTracked().getId());
				IntentUtils.callExplicitIntentWithExtraBundle(this, JourneyDetailedActivity.class, bundle);
			}
			break;
		case 90 :
			if(!journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)){
				managed = true;
			}
			break;
		case ON_RESUME :
			if(!journey.doesNewSynthesisAllowed(-1)){
				managed = true;
			}
			break;
		}		
		return managed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			this.finishApp();

		} else if (itemId == R.id.menu_journeysynthesis_favorite) {
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			if (!favoriteOnClickController.isFavoriteAvailable(context)) {
				handled = false;
			}else {
				if (journey != null) {
					// A checked item means the journey is a favorite. A removal that deletes
					// nothing returns early, so the check state is not flipped.
					if (item.isChecked()) {
						if (oFavorite.removeFavoriteWithToast(context, DB, this.journey) > 0) {
							item.setIcon(R.drawable.favoris2);
							AppMain.TO_DELETE_synchronizeFavoriteToServer(15, journey.getId());
						} else
							return handled;
					} else {
						oFavoriteJourney favoriteJourney = new oFavoriteJourney();
						favoriteJourney.setId(journey.getId());
						favoriteJourney.insertFavoriteWithToast(context, DB);
						item.setIcon(R.drawable.favoris1);
						AppMain.TO_DELETE_synchronizeFavoriteToServer(14, journey.getId());
					}
				}
				// The check state mirrors the favorite state and is flipped after an add or a
				// successful removal.
				item.setChecked(!item.isChecked());
			}
		} else if (itemId == R.id.menu_journeysynthesis_return) {
			if (journey != null) {
				// The return journey is saved, becomes the current journey and goes back to the
				// caller through finishAndResult.
				oJourney returnJourney = journey.getReturn();
				returnJourney.save();
				journey = returnJourney;
				if(journey != null) {
					journey.refreshUserLocation(true);
				}
				finishAndResult();
			}

		} else if (itemId == R.id.journey) {
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);

		} else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);

		} else if (itemId == R.id.journey_recent) {
			// Recents are counted with the same item limit and retention period the dialog uses,
			// so an empty history shows a notice instead of an empty dialog.
			if(DB.getJourneyHistoryCount(
					getResources().getInteger(R.integer.history_number_of_items),
					Settings.getHistoryRetainTimeValue(this)) == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
			} else {
				showRecentsInDialog();
			}

		} else if (itemId == R.id.journey_favorite) {
			if(DB.getFavoriteJourneysCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
			}else{
				showFavoritesInDialog();
			}

		} else if (itemId == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

		} else if (itemId == R.id.refresh) {
			refreshData();

		} else if (itemId == R.id.settings) {
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)) {
				// The signature is recorded only on this path, before the journey settings screen
				// opens.
				signature = SettingsManager.getSignature(context);
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}

		} else if (itemId == R.id.welcome_screen) {
			// Clears all activities through G.app before opening HomeActivity.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * History journeys are wrapped as oFavoriteJourney with source HISTORY so that the favorites
	 * dialog adapter can list them. Picking one makes it the current journey, restarts the search
	 * and closes the dialog.
	 */
	private void showRecentsInDialog(){
        AlertDialog.Builder builder;
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        if(isCustomDialogActivated)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.journey_activity_recent_dialog_title);
        final ListView lv_favorites = new ListView(this);
        final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items),Settings.getHistoryRetainTimeValue(this));
        for(oJourney j : journeys){
            oFavoriteJourney fj = new oFavoriteJourney();
            fj.setId(j.getId());
            fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
            favoritesJourneys.add(fj);
        }

        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

        builder.setView(lv_favorites);

        // The dialog is built before the list gets its listener, so the listener can dismiss it.
        final AlertDialog dialog = builder.createAccessible();

        lv_favorites.setAdapter(fjdAdapter);

        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oFavoriteJourney fj = fjdAdapter.getItem(position);
                journey = fj.getJourney();
                refreshData();
                updateStartEnd();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }});

        dialog.show();

        // The platform title divider is looked up by name after show, when the view exists; the
        // null check covers themes without one.
        if(isCustomDialogActivated){
            int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
            }
        }
    }

	/**
	 * Same dialog as showRecentsInDialog, filled with all saved favorite journeys instead of
	 * history.
	 */
	private void showFavoritesInDialog(){
        AlertDialog.Builder builder;
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        if(isCustomDialogActivated)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.CustomDialogTheme));
        else
            builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.journey_activity_favorite_dialog_title);
        final ListView lv_favorites = new ListView(this);
        final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
        favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());

        final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

        builder.setView(lv_favorites);

        final AlertDialog dialog = builder.createAccessible();

        lv_favorites.setAdapter(fjdAdapter);

        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oFavoriteJourney fj = fjdAdapter.getItem(position);
                journey = fj.getJourney();
                refreshData();
                updateStartEnd();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }});

        dialog.show();

        if(isCustomDialogActivated){
            int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
            }
        }
    }

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
		}else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	//Loading message
	private void startMessage() {
		// Disables the start and end fields and shows an infinite loading crouton; the flag makes
		// repeated calls within one search do nothing.
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			et_end.setEnabled(false);
			et_start.setEnabled(false);
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.journeysynthesis_activity_load_in_progress));
						crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

	private void stopMessage() {
		// Hides the crouton and re-enables the fields only if startMessage showed it.
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			et_end.setEnabled(true);
			et_start.setEnabled(true);
			bMessageDisplayed = false;
		}
	}

	/**
	 * Builds the mode queue with no retry. A null queue ends at noSolution; an empty one is
	 * rebuilt once without filters when retryWithoutFilters allows, which sets chainFirstTry to
	 * false. A non-empty queue resets the chain state and starts it with request id -1, so the
	 * first launch gets a new id.
	 */
	private void startJourneySynthesis() {

		startMessage();

		transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, JourneyRetryMode.NO_RETRY);

		chainFirstTry = true;
		if (transportModes == null) {
			this.noSolution();
		} else {

			if (transportModes.isEmpty() && retryWithoutFilters.allowsRetries()){// try again, without filters
				chainFirstTry = false;
				transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, retryWithoutFilters);
			}

			if (transportModes == null || transportModes.isEmpty()){// no solutions for no filters
				this.noSolution();
			} else {
				lastCallMode = -1;
				nCallSuccess = 0;
				// A new random id marks the results stored during this chain.
				uniqueId = Tools.getRandomNumber(1, 999999);
				lastCallDateTime = new Date(datetimeUser.getTime());
				nextJourneyCall(-1);
			}
		}
	}

	/**
	 * Sends one HTTP request for modeId at date asking for resCount results. A negative requestId
	 * draws a new id from itHandler; a given id is reused, so relaunches stay cancellable under
	 * the same id. The top controls stay disabled until the handler or the error path re-enables
	 * them.
	 */
	private void launchJourneySynthesis(Date date, final int modeId, int requestId, int resCount) {
		final int finalRequestId;
		if (requestId < 0) {
			finalRequestId = itHandler.newRequestId();
		} else {
			finalRequestId = requestId;
		}

		enabledTopLayout(ll_top, false);

		// Both callbacks forward the HttpAsync fields tag, response, exception and url, together
		// with the request id captured here.
		HttpAsync httpJourneySynthesis = new HttpAsync() {

			@Override
			public void onSuccess() {
				Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "journeySynthesis success");
				jsonLoaded(tag, response, finalRequestId, url);
			}

			@Override
			public void onError() {
				Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "journeySynthesis error");
				jsonError(tag, exception, finalRequestId);
			}
		};

		Logger.getLogger().d(getClass().getSimpleName(), "launchJourneySynthesis " + finalRequestId + " with mode " + modeId);

		// Storing the HttpAsync under the id lets interruptRunningRequests reach it through
		// onInterruption.
		itHandler.setCustomData(finalRequestId, httpJourneySynthesis);

		// The journey is reloaded, given the user's current journey type and saved before the URL
		// is built, so the request and the stored journey agree on departure or arrival.
		journey = (oJourney) DB.getJourney(journey.getId());
		journey.setType(user.getJourneyType());
		journey.refreshUserLocation(false);
		journey.save();
		lastCallMode = modeId;

		try {
			// The last argument is true once the chain runs without filters; a runtime failure
			// here only releases the id's data.
			httpJourneySynthesis.request(JourneySynthesisTools.generateSynthesisUrl(context, journey, date, modeId,
					sUserRequestId, resCount, chainFirstTry ? false : true));

		} catch (RuntimeException e) {
			Logger.getLogger().e(getClass().getSimpleName(), "launchJourneySynthesis error", e);

			itHandler.releaseCustomData(finalRequestId);
		}
	}

	/**
	 * Called when a response arrives. For an interrupted id it only re-enables the controls.
	 * Otherwise parsing and saving run on a new worker thread, which either relaunches the same
	 * call or posts the results to synthesisHandler with the request id in arg1.
	 */
	public void jsonLoaded(String[] tag, byte[] response, int requestId, final String requestUrl) {
		try {
			if (itHandler.isInterrupted(requestId)) {
				enabledTopLayout(ll_top, true);
				return;
			}
			final String json = new String(response);
			if (json != null) {
				final int finalRequestId = requestId;
				new Thread(new Runnable(){

					@Override
					public void run() {

						Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "save journey");

						Pair<Integer, List<oJourneyDetailed>> resultJourneys;
						// With the unified flag the reply is stored as merged journeys, otherwise
						// per mode. Both receive the mode, whether filters are ignored (the retry
						// mode ignores them for this mode and the chain runs without filters), the
						// URL, the current result count and the chain's uniqueId.
						if (activity.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled)) {
							resultJourneys = Journey.saveMergedJourneys(DB, journey, json, lastCallMode,
									retryWithoutFilters.ignoreFilterForMode(lastCallMode) && !chainFirstTry,
									requestUrl, nCallSuccess, uniqueId, null);
						} else {
							resultJourneys = Journey.saveJourneys(DB,
									journey, json, lastCallMode,
									retryWithoutFilters.ignoreFilterForMode(lastCallMode) && !chainFirstTry,
									requestUrl, nCallSuccess, uniqueId);
						}
						Logger.getLogger().d("TEST_NUM", "Num " + nCallSuccess);

						// journeyDetailedList is shared: it is written here on the worker and read
						// by synthesisHandler after the message is sent.
						journeyDetailedList = resultJourneys.second;

						if (activity.getResources().getBoolean(R.bool.specific_project_journey_fix_incoherent_time_results)) {
							if (journeyDetailedList != null && journeyDetailedList.size() > 0
									&& journeyDetailedList.get(0) != null
									&& journeyDetailedList.get(journeyDetailedList.size() - 1) != null) {

								Date dateResult;
								// The compared time is the first departure for departures and the
								// last arrival for arrivals, as in synthesisHandler.
								if (user.getJourneyType() == 0) {
									dateResult = journeyDetailedList.get(0).getDepartureDateAsDate();
								} else {
									dateResult = journeyDetailedList.get(journeyDetailedList.size() - 1).getArrivalDateAsDate();
								}

								Date dateCall = lastCallDateTime;

								long timeResult = (dateResult.getTime()/60) * 1000L;
								long timeCall = (dateCall.getTime()/60) * 1000L;


								// A departure result earlier than the call time, or an arrival
								// result later than it, is dropped. Only the first such case per
								// call relaunches with a shifted date; a second one falls through
								// and sends an empty list on.
								if (activity.getResources().getBoolean(R.bool.specific_project_journey_fix_incoherent_time_results)
										&& (((timeCall > timeResult) && (user.getJourneyType() == 0)) || ((timeCall < timeResult) && (user.getJourneyType() == 1)))) {
									journeyDetailedList = null;

									Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "incoherent times: timeCall=" + timeCall + " timeResult=" + timeResult);

									if (callFirstTry) {
										callFirstTry = false;
										// Relaunches go through runOnUiThread because new
										// Handler() needs a Looper, and this worker thread never
										// prepares one.
										runOnUiThread(new Runnable(){
											public void run() {
												new Handler().postDelayed(new Runnable(){
													@Override
													public void run() {
														// The relaunch keeps the request id and the merged
														// result count and moves only the call date.
														lastCallDateTime = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
														launchJourneySynthesis(lastCallDateTime, lastCallMode, finalRequestId, lastCallResCount);
													}}, waitRelaunch);}});
										return;
									}
								}

								// A first result equal to the last one shown means the same
								// journey came back; the call is relaunched from a shifted date
								// instead of adding it again.
								if (journeyDetailedList != null && journeyDetailedList.get(0)!= null && journeyDetailedList.get(0).equals(lastJourneyDetailedResult)){
									runOnUiThread(new Runnable(){
										public void run() {
											new Handler().postDelayed(new Runnable(){
												@Override
												public void run() {
													lastCallDateTime = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
													launchJourneySynthesis(lastCallDateTime, lastCallMode, finalRequestId, lastCallResCount);
												}}, waitRelaunch);}});
									return;
								}
							}
						}

						// msg.what holds the first value of the save result; synthesisHandler
						// reads only arg1 and the shared list.
						Message msg = new Message();
						msg.what = resultJourneys.first;
						msg.arg1 = finalRequestId;
						synthesisHandler.sendMessage(msg);
					}}).start();
			}

			activity.invalidateOptionsMenu();

		} catch (RuntimeException e) {
			itHandler.releaseCustomData(requestId);
			throw e;
		}
	}

	/**
	 * A failed request is logged and the chain moves on to the next mode with the same id; the
	 * controls are re-enabled even if that throws.
	 */
	public void jsonError(String[] tag, Exception e, int requestId) {
		try {
			if (e != null) {
				Logger.getLogger().e(TAG, "xmlError " + e.getMessage(), e);
			}

			nextJourneyCall(requestId);

			activity.invalidateOptionsMenu();

		} catch (RuntimeException re) {
			itHandler.releaseCustomData(requestId);
			throw re;
		} finally {
			enabledTopLayout(ll_top, true);
		}
	}

	/**
	 * Does nothing for an interrupted id. After waitRelaunch it pops the next mode while modes
	 * remain and fewer than desiredResults were found. Repeating the last mode continues from
	 * lastCallDateTime shifted by JourneySynthesisTools; a new mode starts again from
	 * datetimeUser.
	 */
	private void nextJourneyCall(final int requestId) {
		if (itHandler.isInterrupted(requestId)) return;

		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if (transportModes != null && !transportModes.isEmpty() &&
						(desiredResults > nCallSuccess || moreSolutions)) {

					Date callDate;
					int callMode = transportModes.remove();
					if (callMode == lastCallMode) {
						callDate = JourneySynthesisTools.newDateForSynthesis(lastCallDateTime.getTime(), journey);
					} else {
						lastCallDateTime = new Date(datetimeUser.getTime());
						callDate = new Date(datetimeUser.getTime());
					}

					callFirstTry = true;
					Logger.getLogger().d(JourneySynthesisActivityNew.this.getClass().getSimpleName(), "new call " + (callDate.getTime() / 60000));
			
					lastCallResCount = 1;
			
					// With the plan-trip flag, modes 0, 4 and 5 absorb identical modes queued
					// right after them into one call that asks for more results. Example: the
					// queue 0, 0, 2 pops 0, removes the second 0 and launches mode 0 with resCount
					// 2, leaving 2 for the next call.
					if (activity.getResources().getBoolean(R.bool.specific_project_journey_use_plantrip_call)
							&& (callMode == 0 || callMode == 5 || callMode == 4)) {
						// group consecutive identical modes into a single call
						while (!transportModes.isEmpty() && transportModes.peek().intValue() == callMode) {
							transportModes.remove();
							lastCallResCount++;
						}
					}

					launchJourneySynthesis(callDate, callMode, requestId, lastCallResCount);

				} else {
					// The chain is over. With no result at all and filters still on, the queue is
					// rebuilt once without filters and restarted; otherwise noSolution runs when
					// nothing was found, and the loading banner is hidden.
					itHandler.releaseCustomData(requestId);
					if (!moreSolutions && transportModes != null && transportModes.peek() != null) {
					}
					if (nCallSuccess <= 0) {
						if (retryWithoutFilters.allowsRetries()
								&& chainFirstTry) {
							// Try again, without filters
							chainFirstTry = false;
							transportModes = JourneySynthesisTools.generateModesOrder(context, user, journey, retryWithoutFilters);
							lastCallMode = -1;
							nCallSuccess = 0;
							lastCallDateTime = new Date(datetimeUser.getTime());
							// Passing -1 gives the retried chain a fresh request id.
							nextJourneyCall(-1);
							return;
						}
						noSolution();
					}
					stopMessage();
				}
			}}, waitRelaunch);
	}

	/**
	 * Recurses through nested LinearLayouts and enables or disables every other child; a child of
	 * another container type is toggled itself, but its own children are not visited.
	 */
	private void enabledTopLayout(LinearLayout ll, boolean enabled) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			View view = ll.getChildAt(i);
			if (view != null) {
				if (view instanceof LinearLayout) {
					enabledTopLayout((LinearLayout)view, enabled);
				} else {
					view.setEnabled(enabled);
				}
			}
		}
	}

	@Override
	public void onInterruption(int requestId, Object customData) {
		((HttpAsync) customData).interrupt();
	}

	/**
	 * Adds one result to the list and moves lastCallDateTime and lastJourneyDetailedResult to it.
	 * Returns its departure (type 0) or arrival (type 1) time in milliseconds, or -1 for a null
	 * result; if the date fails to parse or the type is neither, the current time is used.
	 */
	private long createJourney(oJourneyDetailed jResult) {
		long lNewDate = -1;
		Date datetimeResult = new Date();

		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));

		// Reloaded so that getType reflects the type saved in launchJourneySynthesis.
		journey = (oJourney) DB.getJourney(journey.getId());
		if (jResult == null) {
			lNewDate = -1;
		} else {
			Logger.getLogger().d(getClass().getSimpleName(), "createJourney " + jResult.getId());

			try {
				switch (journey.getType()) {
				case 0:
					datetimeResult = dateFormat.parse(jResult.getDepartureDate());
					break;
				case 1:
					datetimeResult = dateFormat.parse(jResult.getArrivalDate());
					break;}
			} catch (ParseException e) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
			}

			ListSolutions.add(jResult);
			updateAdapter();
			lNewDate = datetimeResult.getTime();
			Logger.getLogger().d(getClass().getSimpleName(), "createJourney lNewDate=" + (lNewDate/60000));
			lastCallDateTime = datetimeResult;
			lastJourneyDetailedResult = jResult;
		}
		return lNewDate;
	}
}
