/*
 * Plans trips for one stored journey and shows the results. It loads the journey whose id arrives
 * in the intent, then sends a chain of journey-planner HTTP requests, one transport mode per call.
 * Each request is built in launchJourneySynthesis and sent through HttpAsync. The reply is parsed
 * and saved to the database on a worker thread in jsonLoaded, and synthesisHandler then takes over
 * on the main thread. There createJourney appends a swipeable summary row, and nextJourneyCall
 * picks the next mode until nCallResult reaches nCallResultLimit. The counters and the three
 * solution lists are shared by all these steps, and refreshDate resets them before a new chain.
 * Sub-screens opened with request code 0 report back through onActivityResult.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteJourney.SOURCE;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SlideAnim;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JourneySynthesisActivityOld extends JourneySynthesisActivity implements IJourneySelector{
	
	/**
	 * Marker passed to manageTrackedJourney when the call comes from onResume. It is negative so
	 * it cannot clash with the result codes 20, 90 and 140, which are the other case labels.
	 */
	private final static int ON_RESUME = -1000;

	//Context
	private Activity activity;
	private Context context;
	private ActionBar actionBar;
	//Button
	private Button btn_date;
	private Button btn_time;
	private Button btn_search;
	//EditText
	private EditText et_start;
	private EditText et_end;
	//TextView
	private TextView tv_type;
	private TextView tv_message;
	//LinearLayout
	private LinearLayout ll_results;
	private LinearLayout ll_title;
	private LinearLayout ll_separator;
	private LinearLayout ll_message;
	private LinearLayout ll_search;
	//ScrollView
	private ScrollView sv_results;
	//Other values
	private int initialMessageHeight=0;
	/**
	 * Ensures the loading crouton is created and shown only once per search, and that stopMessage
	 * only hides it when startMessage actually showed it.
	 */
	private boolean bMessageDisplayed = false;

	private SmartmovesDB DB = null;

	/**
	 * Number of planner calls finished in the current chain, counting calls with and without a
	 * solution. nextJourneyCall uses it to choose the next mode, and it is compared with
	 * nCallResultLimit to stop the chain.
	 */
	private int nCallResult = 0;
	/**
	 * Number of finished calls after which the chain stops. refreshDate resets it to 3, and
	 * launchJourneySynthesis overwrites it for modes 0 to 3.
	 */
	private int nCallResultLimit = 3;
	/**
	 * Index, in listLayoutResult and the parallel lists, of the row the user last touched. The
	 * touch listener sets it and the gesture detector reads it.
	 */
	private int nCurrentLayoutResult=0;
	/**
	 * Number of calls that produced a displayed solution. While it is zero, an empty or failed
	 * call shows the no-solution text and the search button instead of continuing.
	 */
	private int nCallSuccess = 0;

	//oUser
	private oUser user = null;
	//oJourney
	private oJourney journey = null;
	private oJourneyDetailed journeyDetailed=null;
	//sub-Activity result
	private int journeyDetailedId = Integer.MIN_VALUE;
	//Byte Json Response
	private byte[] jsonByteResponse = null;
	/**
	 * Body of the latest planner reply. The byte form is stored on the journey after the first
	 * success. The string form is kept in jsonResponses under the solution's id.
	 */
	private String jsonStringResponse="";

	//Dates
	private Date datetimeUser=null;
	/**
	 * Date of the last solution shown, set by createJourney. retryHandler reads it to start the
	 * next search a little after it.
	 */
	private Date lastDateTimeResult = new Date();

	//Lists
	private ArrayList<View> listLayoutResult = new ArrayList<View>();
	/**
	 * ListSolutions, listLayoutResult and ListSolutionsColor each get one entry per solution row,
	 * appended together in createJourney. The touch code indexes all three with
	 * nCurrentLayoutResult.
	 */
	private ArrayList<Object> ListSolutions = new ArrayList<Object>();
	private ArrayList<Integer> ListSolutionsColor = new ArrayList<Integer>();

	/**
	 * Delay in milliseconds before a relaunched or chained planner call. onCreate replaces this
	 * default with a resource value.
	 */
	private int waitRelaunch=100;

	//Others
	private int scrollState=0;
	/**
	 * Minimum finger travel in pixels before a drag counts as horizontal or vertical. It is loaded
	 * from resources in onCreate.
	 */
	private int scrollMoveMin=0;
	/**
	 * Mode code of the request in flight. jsonLoaded passes it to Journey.saveJourney so the saved
	 * solution carries the mode that produced it.
	 */
	private int journeyModeId=0;

	//Request
	private String sUserRequestId = "";

	/**
	 * Raw JSON per solution id. The touched row's reply is written back onto the journey before
	 * the detail screen opens, so that screen sees the matching reply.
	 */
	private SparseArray<String> jsonResponses = new SparseArray<String>();
	
	/**
	 * These flags are true when the straight-line distance, scaled by a per-mode coefficient, is
	 * under the user's maximum for walking, bike or car. They are only ever set to true, in
	 * launchJourneySynthesis, so once set they stay set while the activity lives.
	 */
	private boolean bDistanceWalkLight = false;
	private boolean bDistanceBikeLight = false;
	private boolean bDistanceVPLight = false;
	
	/**
	 * Set when Journey.saveJourney reports code 2. It selects the no-position message instead of
	 * the generic no-solution one.
	 */
	private boolean bNoSolutionNoPosition = false;
	
	/**
	 * The loading banner's view is inflated once in onCreate and reused by each startMessage call.
	 */
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private Crouton crouton_loading = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeysynthesis_activity);

		// The context and activity fields both point to this instance. The anonymous listeners
		// below use them instead of qualifying this.
		context = this;
		activity  = this;

		// Registers this instance in the G registry under its own class name and under the base
		// class name, so code that looks up either name reaches it.
		G.set(getClass().getName(), this);
		G.set(JourneySynthesisActivity.class.getName(), this);
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		waitRelaunch = getResources().getInteger(R.integer.journey_synthesis_wait_relaunch);

		scrollMoveMin = getResources().getInteger(R.integer.scroll_move_min);

		//EditText Start
		et_start = (EditText)findViewById(R.id.journeysynthesis_activity_et_start);
		
		//EditText Arrival
		et_end = (EditText)findViewById(R.id.journeysynthesis_activity_et_arrival);
		
		//Button Date
		btn_date = (Button)findViewById(R.id.journeysynthesis_activity_btn_date);
		//Button Time
		btn_time = (Button)findViewById(R.id.journeysynthesis_activity_btn_time);

		//TextView Type
		tv_type = (TextView)findViewById(R.id.journeysynthesis_activity_tv_type);

		//LinearLayout Results
		ll_results = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_results);

		//LinearLayout Title
		ll_title = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_title);
		//LinearLayout Separator
		ll_separator = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_separator);
		
		//ScrollView Results
		sv_results = (ScrollView) findViewById(R.id.journeysynthesis_activity_sv_results);
		
		//Message
		ll_message = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.journeysynthesis_activity_tv_message);
		//Search
		ll_search = (LinearLayout) findViewById(R.id.journeysynthesis_activity_ll_search);
		btn_search = (Button) findViewById(R.id.journeysynthesis_activity_btn_search);
		
		//Crouton
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
	
		// Measuring with unspecified specs records the message panel's natural height. The panel
		// is then collapsed to height 0 so it takes no room until needed.
		ll_message.measure(0, 0); //Unspecified measure specs
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		
		// Title and separator stay hidden until the first solution row has animated in.
		// createJourney makes them visible after the slide-in delay.
		ll_title.setVisibility(View.INVISIBLE);
		ll_separator.setVisibility(View.INVISIBLE);
		
		// Get Intent
		int journeyId = 0;
		// Without extras the id stays 0 and is looked up as is. updateStartEnd runs only when the
		// lookup returns a journey.
		Bundle infobunble = this.getIntent().getExtras();
		if(infobunble!=null) {
			journeyId = infobunble.getInt("journey_id");
		}

		DB = G.app.getDB();
		user = G.app.getUser_2();
		journey = (oJourney)DB.getJourney(journeyId);
		if (journey != null) {
			journey.refreshUserLocation(true);
			updateStartEnd();
		}

		// Focusing the start field opens the place selector with type 0. The choice comes back
		// through onActivityResult with request code 0 and result code 20. Clearing focus
		// afterwards lets a later tap gain focus again and reopen the selector.
		et_start.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Intent intentSelectStart = Tools.createIntentByPackage(JourneySynthesisActivityOld.this,JourneySelectActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleSelectStart = new Bundle();
					infobunbleSelectStart.putInt("type", 0);
					infobunbleSelectStart.putInt("journey_id",JourneySynthesisActivityOld.this.journey.getId());
					intentSelectStart.putExtras(infobunbleSelectStart);
					startActivityForResult(intentSelectStart, 0);
					AnimationTool.leftTransitionAnimation(activity);

					et_start.clearFocus();
				}   
			}
		});

		// Same as the start field, with type 1 so the selector edits the arrival.
		et_end.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Intent intentSelectEnd = Tools.createIntentByPackage(JourneySynthesisActivityOld.this,JourneySelectActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleSelectEnd = new Bundle();
					infobunbleSelectEnd.putInt("type", 1);
					infobunbleSelectEnd.putInt("journey_id",JourneySynthesisActivityOld.this.journey.getId());
					intentSelectEnd.putExtras(infobunbleSelectEnd);
					startActivityForResult(intentSelectEnd, 0);
					AnimationTool.leftTransitionAnimation(activity);

					et_end.clearFocus();
				}  
			}
		});

		//Button Date Listener
		btn_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DialogDate.buildDateChoice(activity, 0, true, false);
			}
		});

		//Button Time Listener
		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DialogDate.buildDateChoice(activity, 0, true, true);
			}
		});

		//Button Search
		btn_search.setOnClickListener(new View.OnClickListener() {
			// Retry after a no-solution result. Child 0 of the results layout is left in place and
			// only rows appended after it are removed. The search is then relaunched with the
			// current search date.
			public void onClick(View view) {
				ll_search.setVisibility(View.GONE);
				if (ll_results.getChildCount() > 1) {
					ll_results.removeViews(1, ll_results.getChildCount() -1);
				}
				launchJourneySynthesis(datetimeUser);
			}
		});

		//Date Time
		datetimeUser = new Date();
		String sTypeText = "";

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		// A stored journey hour is reused only if it is still in the future. Otherwise the current
		// time replaces it and is written back to the user. For example, a stored 08:00 when it is
		// now 09:15 gives a search at 09:15, and the user's hour becomes 09:15. Journey type 0
		// means departure and 1 means arrival. Any other type leaves the label empty.
		if (user != null && user.getJourneyHour().length() > 0) {
			Date datetimeTmp = null;
			try {
				datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (datetimeTmp != null) {//refresh time if expired
				if (datetimeTmp.after(datetimeUser)) {
					datetimeUser = datetimeTmp;
				} else {
					user.setJourneyHour(datetimeFormat.format(datetimeUser));
					G.app.updateUser(user);
				}
			}
			if (user.getJourneyType() == 0) {
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			} else if (user.getJourneyType() == 1) {
				sTypeText = context.getString(R.string.journey_activity_arrival_type);
			}
		} else {
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}
		tv_type.setText(sTypeText);

		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		// Get a user ref for request
		sUserRequestId = Tools.getUserRequestRef(context);
		
		//Launch the synthesis journey
		new Handler().postDelayed(new Runnable() {
			public void run() {
				launchJourneySynthesis(datetimeUser);
			}
		}, 500); 
	}


	public void updateStartEnd(){
		// Builds an HTML colour from the ARGB int. For example, 0xFF888888 becomes "#ff888888".
		String sColorGrey = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
		Drawable drawableStart = null;
		Drawable drawableEnd = null;
		Resources resources = activity.getResources();

		// Builds "<b>number name</b>" with the city appended in grey parentheses when present. For
		// a number 12, name N and city C it renders "12 N (C)" with the first part in bold. A null
		// name clears the text and the icon.
		if (journey.getStartName() != null){
			String sStart = "<b>";
			if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {
				sStart = sStart + journey.getStartNumber() + " ";
			}
			sStart = sStart + journey.getStartName() + "</b>";
			if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0) {
				sStart = sStart + "<font color=\"" + sColorGrey + "\"> (" + journey.getStartCityName() + ")</font>";
			}
			et_start.setText(Html.fromHtml(sStart));
			// Type icons appear only when the project flag is on. When it is off the drawable
			// stays null, so the setCompoundDrawables call below removes any previous icon. Codes
			// 1, 6 and any unknown code share the stop icon. The bounds are a square whose side is
			// the single-line image height.
			if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
				switch (journey.getStartType()) {
				case 1://Arret
				case 6://PAR
					drawableStart = resources.getDrawable(R.drawable.poi_stop);
					break;
				case 2://POI
					drawableStart = resources.getDrawable(R.drawable.poi_place);
					break;
				case 3://Adresse
				case 7://Intersection
					drawableStart = resources.getDrawable(R.drawable.poi_road);
					break;
				case 5://position
					drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);
					break;
				case 8:
					drawableStart = resources.getDrawable(R.drawable.poi_bike_park);
					break;
				case 9:
					drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);
					break;
				default:
					drawableStart = resources.getDrawable(R.drawable.poi_stop);
					break;
				}
				drawableStart.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height),(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			}
			et_start.setCompoundDrawables(drawableStart, null, null, null);
			et_start.setCompoundDrawablePadding(4);
		}else{
			et_start.setText("");
			et_start.setCompoundDrawables(null, null, null, null);
		}

		// Mirrors the start block for the arrival field, using the arrival fields and type.
		if (journey.getArrivalName() != null){
			String sEnd = "<b>";
			if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {
				sEnd = sEnd + journey.getArrivalNumber() + " ";
			}
			sEnd = sEnd + journey.getArrivalName() + "</b>";
			if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0) {
				sEnd = sEnd + "<font color=\"" + sColorGrey + "\"> (" + journey.getArrivalCityName() + ")</font>";
			}
			et_end.setText(Html.fromHtml(sEnd));
			if(getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics)){
				switch (journey.getArrivalType()) {
				case 1://Arret
				case 6://PAR
					drawableEnd = resources.getDrawable(R.drawable.poi_stop);
					break;
				case 2://POI
					drawableEnd = resources.getDrawable(R.drawable.poi_place);
					break;
				case 3://Adresse
				case 7://Intersection
					drawableEnd = resources.getDrawable(R.drawable.poi_road);
					break;
				case 5://position
					drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);
					break;
				case 8:
					drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);
					break;
				case 9:
					drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);
					break;
				default:
					drawableEnd = resources.getDrawable(R.drawable.poi_stop);
					break;
				}
				drawableEnd.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height),(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			}
			et_end.setCompoundDrawables(drawableEnd, null, null, null);
			et_end.setCompoundDrawablePadding(4);
		}else{
			et_end.setText("");
			et_end.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public void refreshData() {
		// Posts the work to the UI thread, so callers on any thread can trigger a full refresh.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshDate();
			}
		});
	}

	private void refreshDate() {
		// Redraws the start and end fields, then runs a full reset followed by a new search.
		updateStartEnd();
		refreshDate(true, null);
	}
	
	/**
	 * Clears every trace of the previous chain before either starting a new search or redisplaying
	 * one given solution. When bNewSynthesis is false, journeyDetailed is shown again through
	 * createJourney without any network call. The detail screen uses this path when it refreshed a
	 * solution whose id did not change.
	 */
	private void refreshDate(boolean bNewSynthesis, oJourneyDetailed journeyDetailed) {
		bNoSolutionNoPosition = false;
		//Reset layout
		ll_search.setVisibility(View.GONE);
		ll_title.setVisibility(View.GONE);
		ll_separator.setVisibility(View.GONE);
		
		// Get a user ref for request
		sUserRequestId = Tools.getUserRequestRef(context);
		
		// Refresh date
		String sTypeText="";

		// This fallback is used when the stored journey hour cannot be parsed.
		datetimeUser = new Date();

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		user = G.app.getUser_2();
		try {
			datetimeUser = datetimeFormat.parse(user.getJourneyHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(user.getJourneyType()==0){
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}else if(user.getJourneyType()==1){
			sTypeText = context.getString(R.string.journey_activity_arrival_type);
		}
		tv_type.setText(sTypeText);
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		if (ll_results.getChildCount() > 1) {
			ll_results.removeViews(1, ll_results.getChildCount() -1);
		}
		
		// Each solution from the previous chain is removed from the database unless it is planned
		// or tracked. Its steps and sections are deleted before the detailed journey that owns
		// them.
		for (Object obj : ListSolutions) {
			oJourneyDetailed oJD = (oJourneyDetailed) obj;
			oJourneyDetailed oJD1 = (oJourneyDetailed) DB.getJourneyDetailed(oJD.getId());
			if(!oJD1.isPlanned()) {
				if(!oJD1.isTracked()) {
					DB.removeJourneysDetailedStepByJourneyDetailed(oJD1.getId());
					DB.removeJourneysDetailedSectionByJourneyDetailed(oJD1.getId());
					DB.removeJourneyDetailed(oJD1.getId());
				}
			}
		}
		ListSolutions.clear();
		listLayoutResult.clear();
		nCallResult = 0;
		nCallResultLimit = 3;
		nCallSuccess = 0;

		// A new search waits waitRelaunch ms and then starts from the user's stored date.
		if (bNewSynthesis) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					launchJourneySynthesis(datetimeUser);
				}
			}, waitRelaunch); 
		} else {
			createJourney(journeyDetailed);
		}
	}
	
	/**
	 * The Handler is created while the activity is constructed, so its messages run on the main
	 * thread. On a message it waits waitRelaunch ms and then searches again from a later time: 60
	 * s after the original date if no call has finished yet, otherwise 60 s after the last result.
	 * newDateForSynthesis then shifts the time once more. For a departure search whose last result
	 * left at 10:00:00, the next request asks for 10:02.
	 */
	private Handler retryHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			//Wait and relaunch the journey call
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Date newDate = new Date();
					if (nCallResult == 0) {
						newDate = newDateForSynthesis(datetimeUser.getTime()+(60*1000));//+60sec
					} else {
						newDate = newDateForSynthesis(lastDateTimeResult.getTime()+(60*1000));//+60sec
					}

					launchJourneySynthesis(newDate);
				}
			}, waitRelaunch); 

			invalidateOptionsMenu();
		};
	};

	/**
	 * Runs on the main thread after jsonLoaded's worker has stored its parsed result in
	 * journeyDetailed. The first branch handles a call with no solution. If nothing has been shown
	 * yet, the chain ends there with the no-solution text and the search button. Otherwise the
	 * chain either stops at the limit or moves to the next mode.
	 */
	private Handler synthesisHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);


			if (journeyDetailed == null ){
				nCallResult++;
				if (nCallSuccess == 0) {
					String sNoSolutionDescription;
					if (bNoSolutionNoPosition) {
						sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
					} else {
						sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
					}
					ll_search.setVisibility(View.VISIBLE);
					TextView tv_nosolution = new TextView(context);
					tv_nosolution.setText(sNoSolutionDescription);
					tv_nosolution.setTypeface(null,Typeface.BOLD);
					tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
					tv_nosolution.setPadding(8, 0, 8, 0);
					ll_results.addView(tv_nosolution,ll_results.getChildCount());

					new Handler().postDelayed(new Runnable() {
						public void run() {
							stopMessage();
						}
					}, 150);
				} else {
					if (nCallResult>=nCallResultLimit) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								stopMessage();
							}
						}, 150);
					} else {
						nextJourneyCall();
					}
				}
			} else {
				if (nCallSuccess == 0) {
					//Save Json result
					journey = (oJourney)DB.getJourney(journey.getId());
					journey.setPlanTripResponse(jsonByteResponse);
					journey.save();

					if (journey.concernUserPosition() == true) {
						if (journey.concernUserPosition() == true) {
							Tools.addJourneyInHistoryForUserPosition(journey,journeyDetailed);	
						}
					}
				}
				// The JSON must be keyed by id before createJourney runs, because createJourney
				// tags the new row with it.
				jsonResponses.put(journeyDetailed.getId(), jsonStringResponse);

				long lNewDate = createJourney(journeyDetailed);
				nCallResult++;
				nCallSuccess++;

				// createJourney returns -1 only for a null solution, so here it carries the result
				// time in milliseconds and the chain goes on.
				if (lNewDate>-1) {
					if (nCallResult>=nCallResultLimit) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								stopMessage();
							}
						}, 150);
					} else {
						nextJourneyCall();
					}
				}
			}

			// Recomputes the menu so the favourite item appears once ListSolutions is no longer
			// empty.
			invalidateOptionsMenu();
		};
	};

	/**
	 * Success callback from HttpAsync. The bytes are decoded with the platform default charset.
	 * Parsing and saving run on a new thread to keep database and JSON work off the UI thread, and
	 * the result is handed back through synthesisHandler. The shared fields written here are read
	 * later by that handler.
	 */
	public void jsonLoaded(String tag[], final byte[] response, final String requestUrl) { 
		final String json = new String(response);
		jsonByteResponse = response;
		jsonStringResponse=json;
		if (json != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The pair's first value is a status code (2 flags a missing position). The
					// second value is the saved solution, or null when there is none.
					Pair<Integer,oJourneyDetailed> resultJourney = Journey.saveJourney(DB, journey, json, journeyModeId,requestUrl);
					journeyDetailed = resultJourney.second;
					if(resultJourney.first==2) bNoSolutionNoPosition = true;
					boolean problemFound = false;
					if (journeyDetailed != null) {
						if(journey.getType()==0){
							journeyDetailed.getDepartureDateAsDate();
						}else if(journey.getType()==1){
							journeyDetailed.getArrivalDateAsDate();
						}
					}
					if (!problemFound) {
						synthesisHandler.sendEmptyMessage(0);
					}
				}
			}).start(); 
		}
		invalidateOptionsMenu();
	} 

	/**
	 * Error callback from HttpAsync. It hides the loader after 150 ms. When no solution is shown
	 * yet, it adds the no-solution text and the search button. nextJourneyCall is not called, so a
	 * failed request ends the chain.
	 */
	public void jsonError(String tag[], Exception e) { 
		log("xmlError "+e.getMessage()); 

		new Handler().postDelayed(new Runnable() {
			public void run() {
				stopMessage();
			}
		}, 150);

		if (nCallSuccess == 0) {
			String sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
			ll_search.setVisibility(View.VISIBLE);
			TextView tv_nosolution = new TextView(context);
			tv_nosolution.setText(sNoSolutionDescription);
			tv_nosolution.setTypeface(null,Typeface.BOLD);
			tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			tv_nosolution.setPadding(8, 0, 8, 0);
			ll_results.addView(tv_nosolution,ll_results.getChildCount());
		}

		invalidateOptionsMenu();
	} 

	/**
	 * Picks the next mode from the journey's own mode and the number of calls already finished.
	 * Mode codes follow launchJourneySynthesis: 0 transit, 1 car, 2 bike, 3 bike sharing, 4 car
	 * plus transit, 5 bike plus transit, 6 bike sharing then transit, 7 transit then bike sharing,
	 * 8 walk. The call runs after waitRelaunch ms. Unknown base modes launch nothing.
	 */
	private void nextJourneyCall() {
		//Wait and launch the next journey call
		new Handler().postDelayed(new Runnable() {
			public void run() {

				ArrayList<String> transportModes = Settings.getTransportModes(JourneySynthesisActivityOld.this,false);
					
				// Transit base: the order is 7, then 6, then 4 if the car distance is short
				// enough, then walk. Without "VELOV" in the user's modes the counter jumps to 3,
				// which skips both bike-sharing calls. For example, after the first call with no
				// VELOV and bDistanceVPLight false, the counter goes from 1 to 3 to 4, so walk is
				// requested next. These jumps also count toward the limit check in
				// synthesisHandler.
				switch (journey.getModeId()) {
				case 0://Bus, tram
					if (!transportModes.contains("VELOV")) {
						nCallResult = 3;
					}
					if (nCallResult == 1) {
						launchJourneySynthesis(datetimeUser,7);
					} else if (nCallResult == 2) {
						launchJourneySynthesis(datetimeUser,6);
					} else if (nCallResult == 3) {
						if (!bDistanceVPLight) {
							nCallResult = 4;
						} else {
							launchJourneySynthesis(datetimeUser,4);
						}
					}
					if (nCallResult == 4) {
						launchJourneySynthesis(datetimeUser,8);
					}
					break;
				// Car base: bike is requested when the bike distance is short, otherwise car plus
				// transit. Transit and then walk follow. If the bike distance is short but BICYCLE
				// is not among the user's modes, the counter jumps to 2 and the bike step is
				// skipped.
				case 1://Car
					if (bDistanceBikeLight && !transportModes.contains("BICYCLE")) {
						nCallResult = 2;
					}
					if (nCallResult == 1) {
						if(bDistanceBikeLight){
							launchJourneySynthesis(datetimeUser,2);
						}else{
							launchJourneySynthesis(datetimeUser,4);
						}
					} else if (nCallResult == 2) {
						launchJourneySynthesis(datetimeUser,0);
					} else if (nCallResult == 3) {
						launchJourneySynthesis(datetimeUser,8);
					}
					break;
				// Bike base: bike plus transit, then walk.
				case 2://Bike
					if (nCallResult == 1) {
						launchJourneySynthesis(datetimeUser,5);
					} else if (nCallResult == 2) {
						launchJourneySynthesis(datetimeUser,8);
					}
					break;
				// Bike-sharing base: bike sharing then transit, then walk.
				case 3://Bike sharing
					if (nCallResult == 1) {
						launchJourneySynthesis(datetimeUser,6);
					} else if (nCallResult == 2) {
						launchJourneySynthesis(datetimeUser,8);
					}
					break;
				}
			}
		}, waitRelaunch); 
	}

	
	/**
	 * Appends one summary row for a solution and returns its reference time in milliseconds, or -1
	 * when jResult is null. The reference time is the departure time for departure searches and
	 * the arrival time for arrival searches. The journey is reloaded first so the type read here
	 * matches the stored one.
	 */
	@SuppressWarnings("null")
	private long createJourney(oJourneyDetailed jResult) {
		long l=0;
		Date datetimeResult = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.datetimeall_format));
		journey = (oJourney)DB.getJourney(journey.getId());

		// Null solution: hide the loader, and show the no-solution text only when no earlier call
		// succeeded.
		if (jResult == null) {
			l=-1;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					stopMessage();
				}
			}, 150);

			if (nCallSuccess == 0) {
				String sNoSolutionDescription;
				if (bNoSolutionNoPosition) {
					sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_no_position);
				} else {
					sNoSolutionDescription = activity.getString(R.string.journeysynthesis_activity_no_solution_description);
				}
				ll_search.setVisibility(View.VISIBLE);
				TextView tv_nosolution = new TextView(context);
				tv_nosolution.setText(sNoSolutionDescription);
				tv_nosolution.setTypeface(null,Typeface.BOLD);
				tv_nosolution.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				tv_nosolution.setPadding(8, 0, 8, 0);
				ll_results.addView(tv_nosolution,ll_results.getChildCount());
			}
		} else {
			// On a parse failure, or a type other than 0 or 1, the reference time stays at the
			// current time.
			try {
				switch (journey.getType()) {
				case 0: datetimeResult = dateFormat.parse(jResult.getDepartureDate());
					break;
				case 1: datetimeResult = dateFormat.parse(jResult.getArrivalDate());
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			ListSolutions.add(jResult);

			//Display little resume
			View layout_result = activity.getLayoutInflater().inflate(R.layout.journeysynthesis_display, null);
			// The row carries its raw JSON as its tag, taken from jsonResponses, which
			// synthesisHandler fills before calling here.
			layout_result.setTag(jsonResponses.get(jResult.getId()));
			LinearLayout layout1 = (LinearLayout)layout_result.findViewById(R.id.journeysynthesis_display_ll_mode);
			TextView tv_mode = (TextView)layout_result.findViewById(R.id.journeysynthesis_display_tv_mode);
			RelativeLayout rl_result = (RelativeLayout) layout_result.findViewById(R.id.journeysynthesis_display_rl_result);
			TextView tv_departure = (TextView)layout_result.findViewById(R.id.journeysynthesis_display_tv_departure);
			TextView tv_arrival = (TextView)layout_result.findViewById(R.id.journeysynthesis_display_tv_arrival);
			TextView tv_duration = (TextView)layout_result.findViewById(R.id.journeysynthesis_display_tv_duration);
			TextView tv_change = (TextView)layout_result.findViewById(R.id.journeysynthesis_display_tv_change);
			LinearLayout ll_modes = (LinearLayout)layout_result.findViewById(R.id.journeysynthesis_display_ll_modes);
			int i = nCallResult%2;
			// Every new row starts with the light background. The dark shade is only used when
			// rows are recoloured after a swipe-delete. Each row's colour is also stored so a
			// touch can restore it.
			int iColor = context.getResources().getColor(R.color.background_line_adapter_light);
			switch(jResult.getModeId()) {
			case 0:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_transit);
				break;
			case 1:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle);
				break;
			case 2:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle);
				break;
			case 3:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation);
				break;
			case 4:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_personalvehicle_and_transit);
				break;
			case 5:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_bicycle_and_transit);
				break;
			case 6:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_bikestation_and_transit);
				break;
			case 7:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_transit_and_bikestation);
				break;
			case 8:
				tv_mode.setText(R.string.journeysynthesis_activity_mode_walking);
				break;
			}
			ListSolutionsColor.add(iColor);
			rl_result.setBackgroundColor(iColor);
			// Keeps the text from the first space up to the last colon. A value whose time part is
			// 08:15:00 shows " 08:15", leading space included.
			tv_departure.setText(jResult.getDepartureDate().substring(jResult.getDepartureDate().indexOf(" "),jResult.getDepartureDate().lastIndexOf(":")));
			tv_arrival.setText(jResult.getArrivalDate().substring(jResult.getArrivalDate().indexOf(" "),jResult.getArrivalDate().lastIndexOf(":")));
			//Duration
			int journeyDuration = jResult.getDuration();
			// Durations are in minutes. For example, 45 becomes "45min" and 95 becomes "1h 35min".
			String strJourneyDuration = jResult.getDuration()+"min";
			if(journeyDuration>=60){
				int hours = (int) Math.floor(journeyDuration/60);
				int minutes = journeyDuration%60;
				strJourneyDuration = String.format("%dh %02dmin", hours, minutes);
			}
			tv_duration.setText(strJourneyDuration);
			tv_change.setText(Integer.toString(jResult.getChange()));
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(jResult.getId());
			int startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
			int endTimeColor = context.getResources().getColor(R.color.text_hour_passing);
			
			String sPreviousTransportMode = "";
			boolean bPrice = false;
			
			// The price is shown only when the app enables prices and the value parses above zero.
			// It is formatted with two decimals followed by the currency string. The price becomes
			// the first child of ll_modes, which is why bPrice shifts the child-count test in the
			// loop below by one.
			if(G.app.showPrice())
			if(jResult.getPrice()!=null){
				if(Double.parseDouble(jResult.getPrice())>0){
					Double dPrice = Double.parseDouble(jResult.getPrice());
		        	TextView tv_price = new TextView(context);
		        	tv_price.setText(String.format("%.2f", dPrice)+context.getResources().getString(R.string.currency));
		        	tv_price.setTextColor(ContextCompat.getColor(context, R.color.text));
		        	tv_price.setTypeface(null,Typeface.BOLD);
		        	tv_price.setPadding(2, 8, 8, 0);
		        	ll_modes.addView(tv_price);
		        	
		        	bPrice = true;
				}
			}
			
			if(cSections != null){
				if(cSections.getCount()>0){
					if(cSections.moveToFirst()){
						do{
							oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
							
							// A grey "+" goes before a section only when some mode is already
							// shown and the previous section was not walking. The last section
							// also needs to be non-walking itself. For example, sections BUS,
							// WALK, TRAM add a "+" before WALK only. WALK shows nothing outside
							// walk-only solutions, so the "+" ends up between the BUS and TRAM
							// entries.
							if((ll_modes.getChildCount()>0&&!bPrice)||(ll_modes.getChildCount()>1&&bPrice)){
								if(cSections.getPosition() == cSections.getCount() - 1){
				                	//last position
				                	if((objJourneyDetailedSection.getTransportMode().compareTo("WALK")!=0)&&(sPreviousTransportMode.compareTo("WALK")!=0)){
				                		TextView tv_modes = new TextView(context);
				                		tv_modes.setText("+");
					                	tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
					                	tv_modes.setPadding(2, 8, 4, 0);
					                	ll_modes.addView(tv_modes);
				                	}
				                } else {
				                	//other position
				                	if((sPreviousTransportMode.compareTo("WALK")!=0)){
				                		TextView tv_modes = new TextView(context);
				                		tv_modes.setText("+");
					                	tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
					                	tv_modes.setPadding(2, 8, 4, 0);
					                	ll_modes.addView(tv_modes);
				                	}
				                }
							}
			                
			                sPreviousTransportMode=objJourneyDetailedSection.getTransportMode();
			                
			                // Sections with a known line get the mode icon at a 0.1 resize factor
			                // and an optional disruption badge, followed by the bold line number.
			                // The badge is added only when both section dates differ from the
			                // literal text "null".
			                oLine line = (oLine)DB.getLine(objJourneyDetailedSection.getLineId());
			                if(line!=null){
				                int transportMode_PictureID = Picture.getPictureByTransportModeByName(context,Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(),objJourneyDetailedSection));
				                if(transportMode_PictureID > 0){
				                	ImageView img_mode = new ImageView(context);
				                	img_mode.setImageResource(transportMode_PictureID);
				                	img_mode.setPadding(10, 10, 10, 10);
				                	img_mode.setScaleType(ScaleType.CENTER_INSIDE);
				                	Resizer.resizeImageObject(img_mode, ((BitmapDrawable)img_mode.getDrawable()).getBitmap(), 0.1);
				                	ll_modes.addView(img_mode);
				                	if((objJourneyDetailedSection.getStartDate().compareTo("null")!=0)&&(objJourneyDetailedSection.getEndDate().compareTo("null")!=0)){
				                		Tools.setBadgeDisruption(context,line.getId(),img_mode,objJourneyDetailedSection.getStartDate(),objJourneyDetailedSection.getEndDate());
				                	}
				                }
			                	
			                	TextView tv_modes = new TextView(context);
			                	if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
									LineMacaroonManager.loadLineMacaroonOnView(tv_modes, line);
			                	}
			                	tv_modes.setText(line.getNumber());
			                	tv_modes.setTypeface(null,Typeface.BOLD);
			                	tv_modes.setPadding(2, 8, 4, 0);
			                	ll_modes.addView(tv_modes);
			                }else{
			                	//Section without known line (walk, bike, car...)
			                	if((objJourneyDetailedSection.getTransportMode().compareTo("WALK")!=0)||((jResult.getModeId()==8)&&(objJourneyDetailedSection.getTransportMode().compareTo("WALK")==0))){
					                int transportMode_PictureID = Picture.getPictureByTransportModeByName(context,Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(),objJourneyDetailedSection));
					                if(transportMode_PictureID > 0){
					                	ImageView img_mode = new ImageView(context);
					                	img_mode.setImageResource(transportMode_PictureID);
					                	img_mode.setPadding(2, 8, 4, 0);
					                	Resizer.resizeImageObject(img_mode, ((BitmapDrawable)img_mode.getDrawable()).getBitmap(), 0.1);
					                	ll_modes.addView(img_mode);
					                }
			                	}
			                	// A line id that is not found in the database is still shown,
			                	// prefixed with "?".
			                	if(objJourneyDetailedSection.getLineId()>0){
			                		TextView tv_modes = new TextView(context);
				                	tv_modes.setText("? "+objJourneyDetailedSection.getLineId());
				                	tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text));
				                	tv_modes.setTypeface(null,Typeface.BOLD);
				                	tv_modes.setPadding(2, 8, 4, 0);
				                	ll_modes.addView(tv_modes);
			                	}
			                	// Bike, car and walk-only legs show their distance. For example,
			                	// 800 becomes "800m" and 1500 becomes "1.5km". String.format uses
			                	// the default locale, so a French device shows "1,5km".
			                	if((objJourneyDetailedSection.getTransportMode().compareTo("BICYCLE")==0)||(objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE")==0)||((jResult.getModeId()==8)&&(objJourneyDetailedSection.getTransportMode().compareTo("WALK")==0))){
			                		int distance = objJourneyDetailedSection.getDistance();
						        	String sDescription = "";
						        	if(distance>=1000){
						        		double dDistance = distance/1000.0;
						        		String sDistance = String.format("%.1f", dDistance);
						        		sDescription+=sDistance+"km";
						        	}else{
						        		sDescription+=Integer.toString(distance)+"m";
						        	}
			                		
			                		TextView tv_distance = new TextView(context);
			                		tv_distance.setText(sDescription);
			                		tv_distance.setTextColor(ContextCompat.getColor(context, R.color.text));
			                		tv_distance.setTypeface(null,Typeface.BOLD);
			                		tv_distance.setPadding(2, 8, 4, 0);
			                		ll_modes.addView(tv_distance);
			                	}
			                }
							// The departure time is coloured from the first section's start-date
							// type and the arrival time from the last section's end-date type: 0
							// scheduled, 1 real-time, 2 predicted.
							if(cSections.getPosition() == 0){
								switch(objJourneyDetailedSection.getStartDateType()){
								case 0: startTimeColor = context.getResources().getColor(R.color.text_hour_passing);
									break;
								case 1: startTimeColor = context.getResources().getColor(R.color.text_hour_real);
									break;
								case 2: startTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
									break;
								}
							}
							if(cSections.getPosition() == cSections.getCount() - 1){
								switch(objJourneyDetailedSection.getEndDateType()){
								case 0: endTimeColor = context.getResources().getColor(R.color.text_hour_passing);
									break;
								case 1: endTimeColor = context.getResources().getColor(R.color.text_hour_real);
									break;
								case 2: endTimeColor = context.getResources().getColor(R.color.text_hour_predicted);
									break;
								}				
							}
			            } while (cSections.moveToNext());
			        }
				}
			}
			cSections.close();

			tv_departure.setTextColor(startTimeColor);
			tv_arrival.setTextColor(endTimeColor);

			listLayoutResult.add(layout_result);
			
			// The detector turns drags into row movement. A horizontal drag longer than
			// scrollMoveMin scrolls the touched row by the finger offset, unless the gesture is
			// already vertical. A vertical drag past the threshold, before any direction is fixed,
			// sets state 2 and lets the ScrollView intercept again. It returns false, so the touch
			// listener stays in charge.
			final GestureDetector myGestDetector = new GestureDetector(context,new SimpleOnGestureListener() {                    
		        @Override         
		        public boolean onScroll(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){ 
		        	View layout_result_current = listLayoutResult.get(nCurrentLayoutResult);
		        	int firstMoveX = (int)e1.getX();
		        	int secondMoveX = (int)e2.getX();
		        	int firstMoveY = (int)e1.getY();
		        	int secondMoveY = (int)e2.getY();
		        	if (layout_result_current != null) {
		        		if (firstMoveX != secondMoveX) {
		        			if (scrollState != 2) {
		        				int scrollX = (firstMoveX-secondMoveX);
		        				if(Math.abs(scrollX)>scrollMoveMin){
		        					layout_result_current.scrollTo(scrollX, 0);
		        					scrollState=1;
		        				}
		        			}
		        		}
		        	}
		        	if (firstMoveY != secondMoveY) {
		        		if (scrollState == 0) {
		        			int scrollY = (firstMoveY-secondMoveY);
		        			if(Math.abs(scrollY)>scrollMoveMin){
		        				scrollState=2;
		        				sv_results.requestDisallowInterceptTouchEvent(false);
		        			}
		        		}
		        	}
		            return false;         
		        } 
		    });
			
			layout_result.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, MotionEvent event) {
					// Until the gesture is known to be vertical, the parent is asked not to
					// intercept, so sideways drags reach this row instead of the ScrollView.
					if (scrollState != 2) {
						view.getParent().requestDisallowInterceptTouchEvent(true);
					}
					
					// Finds the touched row's index by identity. Every later lookup in the
					// parallel lists relies on it.
					for (int j=0;j<listLayoutResult.size();j++){
						if (listLayoutResult.get(j) == view) {
							nCurrentLayoutResult = j;
						}
					}
					RelativeLayout rl_background = (RelativeLayout) view.findViewById(R.id.journeysynthesis_display_rl_result);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rl_background.setBackgroundColor(context.getResources().getColor(R.color.background_button_touched));
						scrollState=0;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int sX = view.getScrollX();
						rl_background.setBackgroundColor(ListSolutionsColor.get(nCurrentLayoutResult));
						
						int slideDuration = Integer.parseInt(activity.getString(R.string.Animation_Slide_View_Duration));
						int screen_width = G.app.getWidthScreen();

						// A positive scroll means the finger moved left. Past two fifths of the
						// screen width the row is deleted, for example beyond 432 px on a 1080 px
						// screen. Shorter drags, and drags to the right, slide the row back to 0.
						if(sX>0){
							if(sX>(screen_width * 2) / 5){
								// The exit slide runs at half the usual duration. The view and its
								// list entries are removed only after the animation has had time
								// to finish. The remaining rows are then recoloured alternately
								// light and dark, starting with light.
								slideDuration/=2;
								SlideAnim slide = new SlideAnim(view, screen_width, slideDuration, true);
								slide.setDuration(slideDuration);
								view.startAnimation(slide);
								new Handler().postDelayed(new Runnable() {
										public void run() {
											ll_results.removeView(view);
											listLayoutResult.remove(nCurrentLayoutResult);
											ListSolutionsColor.remove(nCurrentLayoutResult);
											if(listLayoutResult.size()>0){
												for (int k=0;k<listLayoutResult.size();k++) {
													RelativeLayout rl_bg = (RelativeLayout) listLayoutResult.get(k).findViewById(R.id.journeysynthesis_display_rl_result);
													int iColor;
													if (k % 2 == 0) {
														iColor = context.getResources().getColor(R.color.background_line_adapter_light);
													} else {
														iColor = context.getResources().getColor(R.color.background_line_adapter_dark);
													}
													ListSolutionsColor.add(iColor);
													rl_bg.setBackgroundColor(iColor);
												}
											}
										}
									}, slideDuration);
								
								if(nCallResult>=nCallResultLimit){
									new Handler().postDelayed(new Runnable() {
										public void run() {
											switch(journey.getModeId()){
											}
										}
									}, waitRelaunch);
								}
								// Both counters drop by one, so the removed solution no longer
								// counts toward the limit or toward nCallSuccess.
								nCallResult--;
								nCallSuccess--;
								
								//Delete oJourneyDetailed
								oJourneyDetailed oJD = (oJourneyDetailed) ListSolutions.get(nCurrentLayoutResult);
								ListSolutions.remove(nCurrentLayoutResult);
								oJourneyDetailed oJD1 = (oJourneyDetailed) DB.getJourneyDetailed(oJD.getId());
								if(!oJD1.isPlanned()) {
									if(!oJD1.isTracked()) {
										DB.removeJourneysDetailedStepByJourneyDetailed(oJD1.getId());
										DB.removeJourneysDetailedSectionByJourneyDetailed(oJD1.getId());
										DB.removeJourneyDetailed(oJD1.getId());
									}
								}
							} else {
								SlideAnim slide = new SlideAnim(view, 0, slideDuration, true);
								slide.setDuration(slideDuration);
								view.startAnimation(slide);
							}
						}else{
							SlideAnim slide = new SlideAnim(view, 0, slideDuration, true);
							slide.setDuration(slideDuration);
							view.startAnimation(slide);
						}
						
						view.getParent().requestDisallowInterceptTouchEvent(false);
						
						// A release with no sideways offset counts as a tap and opens the detail
						// screen for that solution. The journey first gets the matching raw reply
						// so the detail screen works on the chosen response. The result returns
						// with request code 0, usually as code 90.
						if (sX == 0) {
							Intent intentJourneyDetailed = Tools.createIntentByPackage(JourneySynthesisActivityOld.this,JourneyDetailedActivity.class);
							Bundle infobunbleJourneyDetailed = new Bundle();
							oJourneyDetailed oJD = (oJourneyDetailed) ListSolutions.get(nCurrentLayoutResult);
							
							G.log(this, "Chosen journey detailed:" + oJD.toString());

							try {
								journey.setPlanTripResponse(jsonResponses.get(oJD.getId()));
								journey.save();
							}catch(UnsupportedEncodingException e){
								e.printStackTrace();
							}

							infobunbleJourneyDetailed.putInt("journeydetailed_id", oJD.getId());
							infobunbleJourneyDetailed.putString("intent_key_user_request_id",sUserRequestId);
							G.app.log("sUserRequestId "+sUserRequestId);
				        	intentJourneyDetailed.putExtras(infobunbleJourneyDetailed);
				        	G.set("new_intent",null);
				        	startActivityForResult(intentJourneyDetailed,0);
				        	AnimationTool.leftTransitionAnimation(activity);
						}
						scrollState=0;
					} else {
						// Moves and cancels restore the row's stored colour, undoing the pressed
						// highlight.
						rl_background.setBackgroundColor(ListSolutionsColor.get(nCurrentLayoutResult));
					}
					// Every event is also fed to the gesture detector, and the listener consumes
					// all of them.
					myGestDetector.onTouchEvent(event); 
					return true;
				}
			});
			
			// New rows go at the end, slide in from the left, and reveal the title and separator
			// once the animation duration has passed.
			ll_results.addView(layout_result,ll_results.getChildCount());
			
			int slideCreateDuration = Integer.parseInt(activity.getString(R.string.Animation_Slide_Create_View_Duration));
			
			Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);  
			anim.setDuration(slideCreateDuration);
			layout_result.startAnimation(anim);
			
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ll_title.setVisibility(View.VISIBLE);
					ll_separator.setVisibility(View.VISIBLE);
				}
			}, slideCreateDuration);

			// The reference time is both returned and remembered for retryHandler.
			l = datetimeResult.getTime();
			lastDateTimeResult = datetimeResult;
		}
		return l;
	}

	/**
	 * Moves a search date one minute away from the previous result. Departure searches add 60 s,
	 * arrival searches subtract 60 s, and other types are left unchanged.
	 */
	private Date newDateForSynthesis(long lNewDate) {
		switch (journey.getType()) {
		case 0: lNewDate+=60000;
			break;
		case 1: lNewDate-=60000;
			break;
		}
		return new Date(lNewDate);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		log("onResume");
		// Clears the "new_intent" entry that the launch code sets to null before starting a
		// sub-screen.
		G.del("new_intent");

		// Closes the screen, returning the journey, when manageTrackedJourney reports that a new
		// synthesis is not allowed.
		if(manageTrackedJourney(ON_RESUME))
			finishAndResult();
	}

	@Override
	public void onBackPressed() {
		// Back always goes through finishAndResult, so the caller receives the journey id with
		// result code 70.
		finishAndResult();
	}

	/**
	 * Every sub-screen here is started with request code 0. Result -1 is Activity.RESULT_OK and
	 * closes the app. Code 20 brings a changed start or end, code 90 a return from the detail
	 * screen, and code 140 a journey to hand back to the caller.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data)	{
		if(requestCode==0){
			if(resultCode==-1){
				finishApp(false);
			}else if(resultCode==20){
				// If the selector returned a journey id, that journey replaces the current one.
				// Otherwise the current journey is reloaded to pick up edits. A new search starts
				// only when start and arrival differ; identical points only produce a warning.
				if(data!=null && data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE)!=Integer.MIN_VALUE) {
					journey = (oJourney)DB.getJourney(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE));
					if(journey!=null) {
						journey.refreshUserLocation(true);
					}
				} else {
					journey = (oJourney)DB.getJourney(journey.getId());
					if (journey != null) {
						journey.refreshUserLocation(true);
					}
				}
				if(journey != null) {
					
					if(manageTrackedJourney(20)){
						finishAndResult();
						return;
					}
					
					updateStartEnd();
					
					if (!journey.areStartArrivalTheSame()) {
						refreshDate();
					} else {
						JourneyTools.warnSameStartEnd(context, journey);
					}
				}
			}else if(resultCode==90){
				if (data!=null) {
					// A new search runs only when the detail screen refreshed and reported a
					// different solution id from a previously known one. A refresh with the same
					// id redisplays that single solution. Without a refresh, only the start and
					// end fields are redrawn.
					boolean bNewSynthesis = false;
					Bundle extras = data.getExtras();
					boolean bRefreshed = extras.getBoolean("refreshed");
					int newJourneyDetailedId = extras.getInt("journeydetailed_id");
					if (journeyDetailedId != Integer.MIN_VALUE && newJourneyDetailedId != journeyDetailedId) {
						bNewSynthesis = true;
					}
					journeyDetailedId = newJourneyDetailedId;
					if (bRefreshed) {
						oJourneyDetailed journeyDetailed = (oJourneyDetailed)DB.getJourneyDetailed(journeyDetailedId);
						if (journeyDetailed != null) {
							journey = (oJourney)DB.getJourney(journeyDetailed.getJourneyId());
							if(journey!=null) {
								journey.refreshUserLocation(true);
								
								if(manageTrackedJourney(90)){
									finishAndResult();
									return;
								}
							}
						}
						
						updateStartEnd();
						
						refreshDate(bNewSynthesis, journeyDetailed);
					} else {
						journey = (oJourney)DB.getJourney(journey.getId());
						updateStartEnd();
					}
				}
			}else if(resultCode==140 && data!=null){
				Bundle infoBundle = data.getExtras();
				
				// A non-zero journey id closes this screen and returns that journey to the caller.
				if(infoBundle != null && infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") != 0) {
					journey = (oJourney)DB.getJourney(infoBundle.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
					if(journey!=null) {
						journey.refreshUserLocation(true);
						
						if(manageTrackedJourney(140)){
							finishAndResult();
							return;
						}
					}
					
					finishAndResult();
				}
			}
			invalidateOptionsMenu();
		}
	}

	/**
	 * Removes this instance's registry entry under its own class name. It then returns result code
	 * 70 with the journey id, to the parent activity when embedded in one, and closes with a right
	 * transition.
	 */
	public void finishAndResult(){
		G.del(getClass().getName());

		//Intent result data
		Intent intent = new Intent();
		intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		if(getParent()==null) setResult(70, intent);
		else getParent().setResult(70, intent);
		
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journey_synthesis_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keep a consistent behavior
		final boolean isDisplayed = super.onCreateOptionsMenu(menu);
		
		// The favourite item's state is set both at creation and on every invalidateOptionsMenu,
		// because it depends on the current journey and solution list.
		manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
		
		// Hides the planned-journeys entry when the project disables that feature.
		if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)){
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
        }
		
		JourneyActivity.manageRecentVisibility(menu);
		
		return isDisplayed;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Keep a consistent behavior
		final boolean isDisplayed = super.onPrepareOptionsMenu(menu);
		
		manageFavoriteMenuItem(menu.findItem(R.id.menu_journeysynthesis_favorite));
		
		return isDisplayed;
	}
	
	/**
	 * Shows the favourite item by default. It is hidden for journeys tied to the user's position
	 * and whenever no solution is listed. A journey already saved as a favourite gets the filled
	 * icon and the checked state, which onOptionsItemSelected reads to choose between removing and
	 * adding.
	 */
	private void manageFavoriteMenuItem(MenuItem favoriteItem){
		
		favoriteItem.setVisible(true);
		
		// Check if journey is already set as favorite
		if (journey != null) {
			if(journey.concernUserPosition() == true) {
				favoriteItem.setVisible(false);
			}else if(G.app.getDB().getFavoriteJourney(journey.getId())!=null){
				// If in favorite list ...
				favoriteItem.setIcon(R.drawable.favoris1); // Change image icon
				favoriteItem.setChecked(true); // Set checked for futur use
			}
		}
		
		if (ListSolutions.size() == 0) {
			favoriteItem.setVisible(false);
		}
	}
	
	/**
	 * Returns true when the caller must close the screen because the journey does not allow a new
	 * synthesis. From onResume it passes -1, and the other cases pass a string resource id. For
	 * codes 20 and 140 it also opens the detail screen of the journey currently being tracked.
	 */
	private boolean manageTrackedJourney(int fromWhere) {
		boolean managed = false;
		
		switch(fromWhere){
		case ON_RESUME:
			if(journey.doesNewSynthesisAllowed(-1) == false) {
				managed = true;
			}
			break;
		case 20:
		case 140:
			if(journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden) == false) {
				managed = true;
				
				oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
				
				Bundle bundle = new Bundle();
				bundle.putInt("journeydetailed_id",journeyTracked.getJourneyDetailedTracked().getId());
				
				IntentUtils.callExplicitIntentWithExtraBundle(this, JourneyDetailedActivity.class, bundle);
			}
			break;
		case 90:
			if(journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden) == false) {
				managed = true;
			}
			break;
		default:
			break;
		}
		
		return managed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;

		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.menu_journeysynthesis_favorite) {
			
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			final boolean favoriteAvailable = favoriteOnClickController.isFavoriteAvailable(context); 
			if (!favoriteAvailable) {
				ok = false;
				return ok;
			}
			
			// 1. Check if the favorite is already ON
			// 2. Change icon of the button
			// 3. Update favorite journey
			// Check if journey is already set as favorite
			if (journey != null) {
				
				// A checked item means the journey is already a favourite. Removing it changes the
				// icon only if at least one favourite was removed, then syncs with code 15. Adding
				// syncs with code 14.
				if(item.isChecked()){ // Remove
					
					final int amountRemoved = oFavorite.removeFavoriteWithToast(context,DB,journey);
					
					if(amountRemoved <= 0){
						// It is not possible to remove... nothing todo !
						return ok;
					} else { // All is good
					
						// Set image button
						item.setIcon(R.drawable.favoris2);
						
						AppMain app = G.app;
						app.TO_DELETE_synchronizeFavoriteToServer(15,journey.getId());
					}
					
				} else { // Set
					
					final oFavoriteJourney fj = new oFavoriteJourney();
					fj.setId(journey.getId());
					
					fj.insertFavoriteWithToast(context,DB);

					// Set image button
					item.setIcon(R.drawable.favoris1);
					
					AppMain app = G.app;
					app.TO_DELETE_synchronizeFavoriteToServer(14,journey.getId());
				}
			}
			
			// Flips the checked state so the next tap does the opposite action.
			item.setChecked(!item.isChecked()); // Inverse checked value
			
		} else if (itemId == R.id.menu_journeysynthesis_return) {
			// Replaces the journey with its return trip, saves it, and closes the screen so the
			// caller receives the return journey's id.
			if (journey != null) {
				oJourney returnJourney = journey.getReturn();
				returnJourney.save();
				journey = returnJourney;
				if(journey!=null) {
					journey.refreshUserLocation(true);
				}
				finishAndResult();
			}
		} else if (itemId == R.id.journey) {
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
		} else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		} else if (itemId == R.id.journey_recent) {
			// -------------------
			// ------ RECENT -----
			// -------------------

			if(DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this))==0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO,4000);
			}else{
				showRecentsInDialog();
			}
		} else if (itemId == R.id.journey_favorite) {
			// -------------------
			// ----- FAVORITE ----
			// -------------------

			if(DB.getFavoriteJourneysCount()==0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO,4000);
			}else{
				showFavoritesInDialog();
			}
		} else if (itemId == R.id.share) {
			// -------------------
			// ------ SHARE ------
			// -------------------
			
			Sharer.shareViewAsImage(this,findViewById(android.R.id.content).getRootView(),getString(R.string.share_standard_subject),getString(R.string.share_standard_message));
		} else if (itemId == R.id.refresh) {
			// -------------------
			// ------ REFRESH ----
			// -------------------
			
			refreshData();
		} else if (itemId == R.id.settings) {
			// -------------------
			// ------ SETTINGS ---
			// -------------------
			
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)){
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			}else{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (itemId == R.id.welcome_screen) {
			// -------------------
			// ------ HOME -------
			// -------------------
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			ok = super.onOptionsItemSelected(item);
		}

		return ok;
	}

	/**
	 * Show Recent journeys into a dialog
	 */
	private void showRecentsInDialog() {
		
		// Shows the history in the same dialog adapter used for favourites. Each history journey
		// is wrapped in an oFavoriteJourney marked with SOURCE.HISTORY. Picking an entry makes it
		// the current journey, runs a full refresh and dismisses the dialog.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.CustomDialogTheme));
		}else{
			builder = new AlertDialog.Builder(context);
		}

		final AlertDialog dialog;

		// Set title
		builder.setTitle(R.string.journey_activity_recent_dialog_title);
		
		final ListView lv_favorites = new ListView(this);
		
		final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		final List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
		for(oJourney j : journeys){
			final oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		// Set dialog interface elements
		builder.setView((View)lv_favorites);

		// Create the dialog
		dialog = builder.createAccessible();
		
		// Fill the results
		lv_favorites.setAdapter(fjdAdapter);
		
		lv_favorites.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				final oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				
				// Refresh journey solutions
				refreshData();
				
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
		
		dialog.show();
		
		// With the custom theme, the platform title divider is recoloured if it can be found. The
		// lookup returns 0 when there is no such id, which gives a null view and skips the
		// recolour.
		if(isCustomDialogActivated){
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Show favorites journeys into a dialog
	 */
	private void showFavoritesInDialog() {
		
		// Same flow as showRecentsInDialog, but filled from all saved favourite journeys.
		final boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.CustomDialogTheme));
		}else{
			builder = new AlertDialog.Builder(context);
		}
		
		final AlertDialog dialog;

		// Set title
		builder.setTitle(R.string.journey_activity_favorite_dialog_title);
		
		final ListView lv_favorites = new ListView(this);
		
		final List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
		
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		// Set dialog interface elements
		builder.setView((View)lv_favorites);

		// Create the dialog
		dialog = builder.createAccessible();
		
		// Fill the results
		lv_favorites.setAdapter(fjdAdapter);
		
		lv_favorites.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				final oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				
				// Refresh journey solutions
				refreshData();
				
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
		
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
		boolean ok = false;
		// Back is routed through onBackPressed so the key and the system back return the same
		// result.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			ok = true;
		} else {
			ok = super.onKeyDown(keycode, event);
		}

		return ok;
	}

	/**
	 * A mode of -1 means the journey's own mode is used.
	 */
	private void launchJourneySynthesis(Date date){
		launchJourneySynthesis(date, -1);
	}
	/**
	 * Builds and sends one planner request, then shows the loading banner. The reply comes back
	 * through jsonLoaded, or through jsonError on failure. The journey is reloaded, takes the
	 * user's departure or arrival type, and is saved before its fields are read. The date is sent
	 * as yyyy-MM-dd and the time as HH-mm, with a hyphen.
	 */
	private void launchJourneySynthesis(Date date,int ModeId){
		// Launch the solution search
		HttpAsync httpJourneySynthesis = new HttpAsync(){  
			public void onSuccess() { 
				jsonLoaded(tag, response, url); 
			} 
			public void onError() { 
				jsonError(tag, exception); 
			} 
		};
		
		String sDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String sTime = new SimpleDateFormat("HH-mm").format(date);

		String sStartType = "";
		String sArrivalType = "";
		String sType = "";
		String sStartRequest = "";
		String sArrivalRequest = "";
		
		journey = (oJourney)DB.getJourney(journey.getId());
		journey.setType(user.getJourneyType());	
		journey.refreshUserLocation(false);
		journey.save();
		
		switch (journey.getType()) {
		case 0: sType = "DepartureTime";
			break;
		case 1: sType = "ArrivalTime";
			break;
		}

		// Place types map to request types: 1 is a boarding position, 2, 8 and 9 are POIs, 3 and 7
		// are addresses, and 6 is a stop place.
		switch (journey.getStartType()) {
		case 1://Arret
			sStartType = "BOARDING_POSITION";
			break;
		case 2://POI
			sStartType = "POI";
			break;
		case 3://Adresse
		case 7://Intersection
			sStartType = "ADDRESS";
			break;
		case 6://PAR
			sStartType = "STOP_PLACE";
			break;
		case 8:
			sStartType = "POI";
			break;
		case 9:
			sStartType = "POI";
			break;
		}

		switch (journey.getArrivalType()) {
		case 1://Arret
			sArrivalType = "BOARDING_POSITION";
			break;
		case 2://POI
			sArrivalType = "POI";
			break;
		case 3://Adresse
		case 7://Intersection
			sArrivalType = "ADDRESS";
			break;
		case 6://PAR
			sArrivalType = "STOP_PLACE";
			break;
		case 8:
			sArrivalType = "POI";
			break;
		case 9:
			sArrivalType = "POI";
			break;
		}

		// Places with an id are sent as an id and a type, with any street number appended after
		// "$". Types 4 and 5 are sent as coordinates. For example, id X with number 12 as an
		// address gives "&DepId=X$12&DepType=ADDRESS".
		switch (journey.getStartType()) {
		case 1:case 2:case 3:case 6:case 7:case 8:case 9:
			sStartRequest = "&DepId="+journey.getStartId();
			if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) sStartRequest += "$"+journey.getStartNumber();
			sStartRequest += "&DepType="+sStartType;
			break;
		case 4:case 5:
			sStartRequest = "&DepLat="+journey.getStartLatitude()+"&DepLon="+journey.getStartLongitude();
			break;
		}

		switch (journey.getArrivalType()) {
		case 1:case 2:case 3:case 6:case 7:case 8:case 9:
			sArrivalRequest = "&ArrId="+journey.getArrivalId();
			if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) sArrivalRequest += "$"+journey.getArrivalNumber();
			sArrivalRequest += "&ArrType="+sArrivalType;
			break;
		case 4:case 5:
			sArrivalRequest = "&ArrLat="+journey.getArrivalLatitude()+"&ArrLon="+journey.getArrivalLongitude();
			break;
		}

		String sAlgo = "FASTEST";
		if (!Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
			sAlgo = "MINCHANGES";
		}
		// Bike and car maxima are converted from metres to whole kilometres by integer division,
		// so 2500 becomes 2. The walk maximum stays in metres.
		int MaxWalkDist = Settings.getMaximumWalkDistance(context);
		int MaxBikeDist = Settings.getMaximumBikeDistance(context)/1000;
		int MaxRouteDist = Settings.getMaximumCarDistance(context)/1000;
		
		Location locationStart = new Location("");
		Location locationArrival = new Location("");
		// Without all four coordinate strings the distance stays at Integer.MAX_VALUE, so none of
		// the flags below can be set from this call.
		int iDistanceStartArrival = Integer.MAX_VALUE;
		if (journey.getStartLatitude() != null 	&& journey.getStartLongitude() != null && journey.getArrivalLatitude() != null 
				&& journey.getArrivalLongitude() != null && journey.getStartLatitude().length() > 0 && journey.getStartLongitude().length() > 0 
				&& journey.getArrivalLatitude().length() > 0 && journey.getArrivalLongitude().length() > 0) {

			locationStart.setLatitude(Double.parseDouble(journey.getStartLatitude()));
			locationStart.setLongitude(Double.parseDouble(journey.getStartLongitude()));
			locationArrival.setLatitude(Double.parseDouble(journey.getArrivalLatitude()));
			locationArrival.setLongitude(Double.parseDouble(journey.getArrivalLongitude()));
			iDistanceStartArrival = (int)locationStart.distanceTo(locationArrival);

		}
		
		// The straight-line distance in metres is scaled by a per-mode coefficient from resources
		// and compared with the user's maximum. For example, with a coefficient of 1.3 and 4000 m
		// apart, 5200 m against a 6000 m bike maximum sets the bike flag.
		Double dDistanceStartArrivalWithCoeffBike = Double.parseDouble(activity.getString(R.string.coefficient_bike_to_compare_with_air_distance))*iDistanceStartArrival;
		Double dDistanceStartArrivalWithCoeffVP = Double.parseDouble(activity.getString(R.string.coefficient_car_to_compare_with_air_distance))*iDistanceStartArrival;
		
		if (iDistanceStartArrival < Settings.getMaximumWalkDistance(context)) {
			bDistanceWalkLight = true;
		}
		
		if (dDistanceStartArrivalWithCoeffBike < Settings.getMaximumBikeDistance(context)) {
			bDistanceBikeLight = true;
		}
		
		if (dDistanceStartArrivalWithCoeffVP < Settings.getMaximumCarDistance(context)) {
			bDistanceVPLight = true;
		}
		
		int BikeSpeedValue = Settings.getBikeSpeedValue(context);
		int iBikeType = Settings.getBikeTypeSelectedIndex(context);
		// Bike type 1 doubles the bike range and uses the last entry of the speed array.
		if(iBikeType==1){
			MaxBikeDist*=2;
			BikeSpeedValue = context.getResources().getIntArray(R.array.bike_speed_value)[context.getResources().getIntArray(R.array.bike_speed_value).length-1];
		}
		
		int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);
		int iCarLocation = Settings.getCarLocationSelectedIndex(context);
		
		String sBikePath = "";
		if (Settings.isBikePathSelected(context)) {
			sBikePath = "2";
		}
		
		String sLanguage = Locale.getDefault().getLanguage();
		String sModes="";
		
		// Joins the user's modes with "|" and adds five fixed modes. The string ends with
		// "FUNICULAR", with no trailing separator.
		ArrayList<String> list = Settings.getTransportModes(context,true);
		for(String s : list) {
			sModes+=s+"|";
		}
		sModes+="TROLLEY_BUS|";
		sModes+="SHUTTLE|";
		sModes+="TAXI|";
		sModes+="AIR|";
		sModes+="FUNICULAR";
		
		if (ModeId >= 0) {
			journeyModeId = ModeId;
		} else {
			journeyModeId = journey.getModeId();
		}
		
		// Modes 0 to 3 reset the call limit (plus one when walking is short enough), so the limit
		// can change as the chain moves through them. Modes 4 to 8 keep the limit already in
		// place. Bike uses 3 inside a chain and 2 when it is the journey's own mode.
		switch(journeyModeId) {
		case 0://Bus, tram
			nCallResultLimit = 4;
			if (bDistanceWalkLight) {
				nCallResultLimit += 1;
			}
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner) + 
					context.getString(R.string.url_uid) + sStartRequest + 
					sArrivalRequest + 
					"&Date=" + sDate + 
					"&" + sType+ "=" + sTime + 
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId +
					"&MaxWalkDist="+MaxWalkDist+
					"&CalcMode=" + "REALTIME" + 
					"&Language=" + sLanguage +
					"&Modes=" + sModes);
			break;
		case 1://Car
			nCallResultLimit = 3;
			if (bDistanceWalkLight) {
				nCallResultLimit += 1;
			}
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_cartrip) + 
					context.getString(R.string.url_uid) + sStartRequest + 
					sArrivalRequest + 
					"&Date=" + sDate + 
					"&" + sType+ "=" + sTime +
					"&Algorithm=" + sAlgo + 
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&Language=" + sLanguage);
			break;
		case 2://Bike
			if (ModeId >= 0) {
				nCallResultLimit = 3;
			} else {
				nCallResultLimit = 2;
			}
			if (bDistanceWalkLight) {
				nCallResultLimit += 1;
			}
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_biketrip) + 
					context.getString(R.string.url_uid) + sStartRequest + 
					sArrivalRequest + 
					"&Date=" + sDate + 
					"&"+ sType  + "=" + sTime + 
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&BikeVelocity=" + BikeSpeedValue +
					"&secureBikeLevel="+sBikePath+
					"&CalcMode=" + "REALTIME" + 
					"&Language=" + sLanguage);
			break;
		case 3://Bike sharing
			nCallResultLimit = 2;
			if (bDistanceWalkLight) {
				nCallResultLimit += 1;
			}
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_bikesharingtrip) + 
					context.getString(R.string.url_uid) + sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate +
					"&" + sType+ "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&MaxWalkDist=" + MaxWalkDist +
					"&BikeVelocity=" + BikeSpeedValue + 
					"&secureBikeLevel="+sBikePath+
					"&Language=" + sLanguage);
			break;
		case 4://Car/Bus, tram
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_plantripwithcar) + 
					context.getString(R.string.url_uid) + sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate + 
					"&" + sType + "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&MaxWalkDist=" + MaxWalkDist +
					"&MaxRouteDist=" + MaxRouteDist +
					"&StopPark=" + iCarLocation +
					"&before=1" +
					"&Language=" + sLanguage +
					"&Modes=" + sModes);
			break;
		case 5://Bike/Bus, tram
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_plantripwithbike) +
					context.getString(R.string.url_uid) + sStartRequest + 
					sArrivalRequest + 
					"&Date=" + sDate + 
					"&" + sType + "=" + sTime + 
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&MaxWalkDist=" + MaxWalkDist + 
					"&MaxBikeDist=" + MaxBikeDist +
					"&StopPark=" + iBikeLocation + 
					"&before=1" + 
					"&BikeVelocity=" + BikeSpeedValue + 
					"&secureBikeLevel="+sBikePath+
					"&Language=" + sLanguage +
					"&Modes=" + sModes);
			break;
		case 6://Bike sharing/Bus, tram
			// Modes 6 and 7 use the same endpoint and differ only in bikeorder: 1 puts the shared
			// bike first, 2 puts it last.
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_plantripwithbikesharing) + 
					context.getString(R.string.url_uid) + sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate + 
					"&" + sType+ "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&MaxWalkDist=" + MaxWalkDist + 
					"&MaxBikeDist=" + MaxBikeDist + 
					"&bikeorder=" + "1" + 
					"&BikeVelocity=" + BikeSpeedValue + 
					"&secureBikeLevel="+sBikePath+
					"&Language=" + sLanguage +
					"&Modes=" + sModes);
			break;
		case 7://Bus, tram/Bike sharing
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_plantripwithbikesharing) + 
					context.getString(R.string.url_uid) + sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate + 
					"&" + sType+ "=" + sTime +
					"&Algorithm=" + sAlgo + 
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&MaxWalkDist=" + MaxWalkDist + 
					"&MaxBikeDist=" + MaxBikeDist + 
					"&bikeorder=" + "2" + 
					"&BikeVelocity=" + BikeSpeedValue + 
					"&secureBikeLevel="+sBikePath+
					"&Language=" + sLanguage +
					"&Modes=" + sModes);
			break;
		case 8://Walk
			httpJourneySynthesis.request(
					context.getString(R.string.url_journey_planner_walktrip) + 
					context.getString(R.string.url_uid) + sStartRequest +
					sArrivalRequest +
					"&Date=" + sDate + 
					"&" + sType+ "=" + sTime +
					"&Algorithm=" + sAlgo +
					"&UserRequestRef=" + sUserRequestId + 
					"&CalcMode=" + "REALTIME" + 
					"&Language=" + sLanguage);
			break;
		}
		startMessage();
	}
	
	/**
	 * Shows an endless loading crouton with the in-progress text. The flag keeps repeated calls in
	 * one chain from stacking banners; stopMessage clears it.
	 */
	private void startMessage(){
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.journeysynthesis_activity_load_in_progress));
			crouton_loading.setConfiguration(new Configuration.Builder()
			.setDuration(Configuration.DURATION_INFINITE)
			.build());
			crouton_loading.show();
		}
	}
	
	private void stopMessage(){
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}
}
