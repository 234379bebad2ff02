/*
 * Shows every stop of one line in one direction, with passing times fetched for a date and time
 * the user can choose. onCreate reads the line and direction ids from the extras and fills the
 * header, favorite state and stop list from the local database. It also wires the sticky header,
 * the adapter and the listeners. Each resume or refresh re-parses the user's saved hour and calls
 * launchJourneyHour, which reloads the stops from the database and sends an HTTP request answered
 * in jsonLoaded or jsonError. jsonLoaded merges the times into the items, filters and sorts them,
 * computes distances and updates the adapter. ListLinesStops is the one list all these methods
 * mutate in place.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.accessibility.muter.AccessibilityEventsAbsListViewMuter;
import fr.ixsator.android_v2.adapter.LineStopsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oJourneyHour;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.StikkyHeaderListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle callbacks, the HTTP callbacks and the sort and menu handlers all work on the
 * fields below, mainly ListLinesStops and the sort flags, so their order of calls matters.
 */
public class HourLineStopsActivity extends AppActivity {

	/**
	 * Clé de l'extra contenant l'identifiant de la ligne.
	 */
	public static final String INTENT_EXTRA_LINE_ID = "line_id";
	//. Controls
	private Context context;
	/**
	 * Holds the same instance as context; both are set at the start of onCreate and used by
	 * listeners and helpers that need an Activity.
	 */
	private Activity activity;
	private ImageView iv_icon, iv_eventIcon, iv_name, iv_hour, iv_distance, iv_sensNavIcon;
	private ImageButton imgbtn_favorite;
	private TextView tv_lineNumber, tv_lineName, tv_empty, tv_name, tv_hour, tv_sens, tv_distance, tv_message;
    private LinearLayout ll_distance, ll_empty, ll_name, ll_hour, ll_sort, ll_sens, ll_message, lv_header;
	private ActionBar actionBar;
	private ListView lv_linestops;
    private FrameLayout layout_container;
    /**
     * Created at the end of onCreate; updateAdapter calls mute on it before invalidating the list,
     * so updateAdapter must not run before onCreate has built it.
     */
    private AccessibilityEventsAbsListViewMuter lv_linestopsAccessibilityMuter;

	/**
	 * Inflated once in onCreate and reused for every loading crouton that startMessage builds.
	 */
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;

	private Button btn_date;
	private Button btn_time;

	/**
	 * Natural height of the message panel, measured in onCreate just before the panel is collapsed
	 * to zero height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * True between startMessage and stopMessage, so only one loading crouton is built at a time.
	 */
	private boolean bMessageDisplayed = false;
	
	//. Objects
	private ArrayList<Object> ListLinesStops = new ArrayList<>();
	/**
	 * Local database, read for the line, direction, favorites and stops, and queried again by the
	 * name comparator for each comparison.
	 */
	private SmartmovesDB DB = null;
	private oUser user = null;
	private oLine objLine = null;
	private oLineSens objLineSens = null;
	/**
	 * Both ids stay 0 when the starting intent carried no extras; sensId changes later only
	 * through a direction result in onActivityResult.
	 */
	private int lineId = 0;
	private int sensId = 0;
	/**
	 * Index in ListLinesStops of the last item updateDistances flagged as nearest; it is the
	 * scroll target of updateAdapter and keeps its old value when no stop matches.
	 */
	private int index_nearset = 0;
	/**
	 * Stop id nearest to the user, -1 until updateDistances finds one; when there is no position
	 * it falls back to the first stop's id, and API version 0 sends it in the request URL.
	 */
	private int stopid_min = -1;
	/**
	 * Set only in onCreate; refreshDate and onResume declare locals with the same name and never
	 * touch this field.
	 */
	private Date datetimeUser;
	/**
	 * Date passed to the last request; launchJourneyHour skips a new request within 30 s of it.
	 * Setting it to null forces the next request, and the map menu entry sends it as the journey
	 * date.
	 */
	private Date dLastCallJourneyHour = null;
	/**
	 * Each sortList call sorts with the current flag and then flips it, so consecutive taps on a
	 * column alternate the order.
	 */
	private boolean bSortDistance = true;
	private boolean bSortName = true;
	private boolean bSortHour = false;
	/**
	 * Column used by the last sort: 0 distance, 1 name, 2 hour; jsonLoaded re-sorts the reloaded
	 * list by it.
	 */
	private int sort = 2;
	/**
	 * Both are created lazily by startRefreshItemAnimation and then reused on every refresh.
	 */
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
    private Crouton crouton_loading = null;
    /**
     * Project switches read once in onCreate; they control which items jsonLoaded removes after a
     * load.
     */
    private boolean duplicatedStopsRemoved = false;
    private boolean hideTimelessStops = false;
    /**
     * Starts false and is only ever set to true, in jsonLoaded, when a vehicle journey attribute
     * has the key PANAM; it is passed on to the stop screen and drives the event icon.
     */
    private boolean isEventIconVisible = false;
    /**
     * Overwritten by each vehicle journey in a response, so the last journey decides whether the
     * extended-date dialog opens.
     */
    private boolean isDateExtended = false;
    /**
     * JourneyId of the last vehicle journey in the latest response, or -1; the map entry sends it
     * only when it is 0 or more.
     */
    private int journeyId = -1;
    /**
     * Set in onResume and cleared by resetAccessbilityFocus, so focus moves to the line name once
     * per resume, after that load ends.
     */
    private boolean bLaunchingOnResume;
    /**
     * Read from resources in onCreate; when true, updateAdapter scrolls to the nearest stop, and
     * when false the scroll to the top for accessibility IMEs is scheduled instead.
     */
    private boolean bNearestStopHighlight = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourlinestops_activity);
		setTitle(R.string.accessibility_title_schedule_line);
		//. Context
		context = this;
		activity = this;
		// Registers this instance in G under the class name; onBackPressed removes the entry
		// again.
		G.set(getClass().getName(), this);
		//. Config de l'ActionBar
		actionBar= getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		//. Bind les controls
        layout_container = (FrameLayout) findViewById(R.id.layout_container);
		lv_header = (LinearLayout) findViewById(R.id.header);
		lv_linestops = (ListView) findViewById(R.id.hourlinestops_activity_lv_stops);
		iv_icon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_icon);
		iv_eventIcon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_event_icon);
		tv_lineNumber = (TextView) findViewById(R.id.hourlinestops_activity_tv_line_number);
		tv_lineName = (TextView) findViewById(R.id.hourlinestops_activity_tv_line_name);
        tv_sens = (TextView) findViewById(R.id.hourlinestops_activity_tv_sens);
        imgbtn_favorite = (ImageButton) findViewById(R.id.hourlinestops_activity_imgbtn_iconfav);
        ll_sort = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_sort);
        ll_name = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_name);
        ll_hour = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_hour);
		iv_name = (ImageView) findViewById(R.id.hourlinestops_activity_iv_sort_name);
		iv_hour = (ImageView) findViewById(R.id.hourlinestops_activity_iv_sort_hour);
		tv_name = (TextView) findViewById(R.id.hourlinestops_activity_tv_name);
		tv_hour = (TextView) findViewById(R.id.hourlinestops_activity_tv_hour);
        btn_date = (Button) findViewById(R.id.hourlinestops_activity_btn_date);
        btn_time = (Button) findViewById(R.id.hourlinestops_activity_btn_time);
		ll_message = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.hourlinestops_activity_tv_message);
		ll_sens = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_sens);
		iv_sensNavIcon = (ImageView) findViewById(R.id.hourlinestops_activity_iv_sens);
	    crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		ll_empty = (LinearLayout) findViewById(R.id.hourlinestops_activity_ll_stops_empty);
		tv_empty = (TextView) findViewById(R.id.hourlinestops_activity_tv_stops_empty);
		//. Configure loading
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		//. Resize
		Resizer.resizeObject(imgbtn_favorite, 0.15);
		//. Récupération des paramètres
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			// A missing key leaves the id at 0, the default value of getInt.
			lineId = infobunble.getInt("line_id");
			sensId = infobunble.getInt("sens_id");
		}
		bNearestStopHighlight = G.app.getResources().getBoolean(R.bool.specific_project_line_stops_nearest_stop_highlight);
		//. Base de données
		DB = G.app.getDB();
		user = G.app.getUser_2();
        duplicatedStopsRemoved = G.app.context.getResources().getBoolean(R.bool.specific_project_hour_duplicated_stops_removed);
        hideTimelessStops = G.app.context.getResources().getBoolean(R.bool.specific_project_hour_hide_timeless_stops);
        //. Chargement des données de la ligne
		objLine = (oLine) DB.getLine(lineId);
		objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);
		oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
		//. Chargement des données des stops
		Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId,sensId);
		addLinesStopsInList(cLineStops,ListLinesStops);
		//. Remplissage de l'entête
		if(objLine != null){
			String s = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.header_text_color));
			if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
				LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
			}
			// An empty line number hides the number view; the name-only switch at the end of
			// onCreate can hide it again even when a number exists.
			if(objLine.getNumber().length() > 0){
				tv_lineNumber.setVisibility(View.VISIBLE);
			}else{
				tv_lineNumber.setVisibility(View.GONE);
			}
            tv_lineNumber.setText(objLine.getNumber());
            tv_lineName.setText(objLine.getName());
            //. Set Icon
			int transportMode_PictureID = Picture.getPictureByTransportModeById(context, objLine.getTransportModeId());
			// Only a positive picture id is shown; the bitmap cast that follows requires the icon
			// drawable to be a BitmapDrawable.
			if(transportMode_PictureID > 0){
				iv_icon.setImageResource(transportMode_PictureID);
				Resizer.resizeImageObject(iv_icon, ((BitmapDrawable)iv_icon.getDrawable()).getBitmap(), 0.1);
				Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
			}
			// The event icon view can be absent from the layout, so it is checked for null before
			// use.
			if(iv_eventIcon != null) {
            	if(objLine.isCityEventLine()){
					iv_eventIcon.setVisibility(View.VISIBLE);
					Resizer.resizeImageObject(iv_eventIcon, ((BitmapDrawable)iv_eventIcon.getDrawable()).getBitmap(), 0.1);
				} else {
					iv_eventIcon.setVisibility(View.GONE);
				}
            }
		}
		if(objLineSens != null){
			// The direction name is wrapped in bold tags and rendered through Html.fromHtml after
			// the localized prefix.
			tv_sens.setText(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" +objLineSens.getName() + "</b>" ));
		}
		setFavoriteSelected(objFavoriteLine != null);
        StikkyHeaderListView stikkyHeaderListView = null;
        // The sticky header and the adapter are set only when the database gave stops;
        // updateAdapter skips the adapter update when none was set.
        if(ListLinesStops.size() > 0){
            // The minimum header height is the hour column's text size plus 12 dp in pixels; for
            // example, a 42 px text size on a density-3 screen gives 42 + 36 = 78 px.
            stikkyHeaderListView = (StikkyHeaderListView) StikkyHeaderBuilder.stickTo(lv_linestops)
                    .setHeader(R.id.header, layout_container)
                    .minHeightHeader((int) (tv_hour.getTextSize()
                            + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, getResources().getDisplayMetrics())))
                    .build();
			// The adapter is backed by ListLinesStops; updateAdapter later finds it through the
			// HeaderViewListAdapter wrapper and pushes the list back into it.
			LineStopsAdapter adapter = new LineStopsAdapter(this, R.layout.hourlinestops_display, ListLinesStops);
			lv_linestops.setAdapter(adapter);
		}else{
			// With no stops in the database, the empty panel replaces the list and the sort row is
			// hidden.
			manageLinearLayoutData(false //aucun arret
			);
			tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_stops));
		}
        lv_linestops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position counts header views, so they are subtracted to index
                // ListLinesStops; with one header, a tap at position 3 opens item 2.
                int i = position - lv_linestops.getHeaderViewsCount();
                oJourneyHour objJourneyHour = (oJourneyHour) ListLinesStops.get(i);
                // Clears the new_intent entry before starting the stop screen; onResume deletes
                // that entry again.
                G.set("new_intent",null);
                Bundle infobunbleHourStop = new Bundle();
                infobunbleHourStop.putInt("line_id", lineId);
                infobunbleHourStop.putInt("sens_id", sensId);
                infobunbleHourStop.putInt("stop_id", objJourneyHour.getStopId());
                infobunbleHourStop.putBoolean("is_event_icon_visible", isEventIconVisible);
                // Opens the stop schedule with the current line, direction, tapped stop id and
                // event-icon state.
                IntentUtils.callExplicitIntentWithExtraBundle(HourLineStopsActivity.this, HourStopActivity.class, infobunbleHourStop);

                AnimationTool.leftTransitionAnimation(activity);
            }
        });
        // The sticky header argument is null when the database returned no stops, because it is
        // built only in the non-empty branch.
        lv_linestopsAccessibilityMuter = new AccessibilityEventsAbsListViewMuter(activity, lv_linestops, 1000L, true, true, stikkyHeaderListView);
		//. Mise en place de l'icone favori
		imgbtn_favorite.setTag(objLine);
		imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
		//. Ajout des listeners
		ll_name.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	sortByName();
		    }
	    });
		ll_hour.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view){
			   sortByHour();
		    }
	    });
        //. Ajout des boutons date et heure
        btn_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both buttons open the same chooser and differ only in the last flag, which is
				// false for the date and true for the time.
				DialogDate.buildDateChoice(activity, 1, false, false);
			}
        });
        btn_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogDate.buildDateChoice(activity, 1, false, true);
			}
        });
        //. Chargement  de l'heure par défaut
		datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		// A saved hour in the past is overwritten with now; for example, a saved 08:00 viewed at
		// 10:00 stores 10:00 in the user object.
		if(user != null && !user.getHourHour().equals("")){
			Date datetimeTmp = null;
			try {
				datetimeTmp = datetimeFormat.parse(user.getHourHour());
			} catch (ParseException e) {
				e.printStackTrace();
			}
            if(datetimeTmp != null){
            	if(datetimeTmp.after(datetimeUser)){
            		datetimeUser = datetimeTmp;
            	}else{
            		user.setHourHour(datetimeFormat.format(datetimeUser));
            	}
            }
		}
    	btn_date.setText(dateFormat.format(datetimeUser));
    	btn_time.setText(timeFormat.format(datetimeUser));
    	// An info crouton tells the user when the line has exactly one direction; this cursor is
    	// closed a few lines further down.
    	Cursor cLineSens = DB.getLineSens(lineId);
    	if(cLineSens != null){
			if(cLineSens.getCount() == 1 && cLineSens.moveToFirst()){
	    		Tools.showCroutonInCurrentActivity(R.string.hourline_activity_one_sens, Style.INFO, 1000);
	    	}
    	}
    	// The hour arrow starts in the state matching the default sort on column 2.
    	iv_hour.setImageResource(R.drawable.tri_b_color);

        if(cLineSens != null){
            cLineSens.close();
        }
    	// When enabled, tapping the direction row opens the direction chooser with request code 0
    	// and finish_on_selection; onActivityResult handles its result code 230.
    	if(getResources().getBoolean(R.bool.intra_panel_line_directions_choice)){
    		ll_sens.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(HourLineStopsActivity.this, HourLineSensActivity.class);
    				G.set("new_intent",null);
    				Bundle bundle = new Bundle();
    				bundle.putInt("line_id", lineId);
    				bundle.putBoolean("finish_on_selection", true);
    				intent.putExtras(bundle);
    				startActivityForResult(intent,0);
    				AnimationTool.leftTransitionAnimation(activity);
    			}
    		});
    	}else{
    		iv_sensNavIcon.setVisibility(View.GONE);
    	}

		// With no nearest-stop highlight and an accessibility IME running, the list scrolls back
		// to the top after one second.
		if(!bNearestStopHighlight && InputMethodHelper.accessibilityIMEisRunning(context)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_linestops.smoothScrollToPosition(0);
					Logger.getLogger().d("Stikky", "List scroll to 0 (4)");
				}
			}, 1000);
		}

		if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)){
			tv_lineNumber.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the button's selected state and its accessibility description in step, so screen
	 * readers announce add or remove to match.
	 */
	private void setFavoriteSelected(boolean selected){
		imgbtn_favorite.setSelected(selected);
		imgbtn_favorite.setContentDescription(getString(selected ? R.string.favorites_remove_accessibility : R.string.favorites_add_accessibility));
	}
	
	/**
	 * Works only while the name arrow is visible. sortList(1) flips bSortName after sorting, so
	 * the flag read here is the new one. Starting from true, the list sorts A to Z, the flag
	 * becomes false and tri_b_color is shown.
	 */
	private void sortByName() {
		if(iv_name != null && iv_name.getVisibility() == View.VISIBLE) {
			sortList(1);
			sort = 1;//. Sort name
			if (bSortName == false){
				iv_name.setImageResource(R.drawable.tri_b_color);
			}else {
				iv_name.setImageResource(R.drawable.tri_c_color);
			}
			iv_hour.setImageResource(R.drawable.tri_a_grey);
		}
	}
	
	/**
	 * Falls back to the hour sort when the project has no distance column; otherwise it applies
	 * the same flag and arrow scheme as the other columns.
	 */
	private void sortByDistance() {
		if (!getResources().getBoolean(R.bool.specific_project_hour_show_distance_column)) {
			sortByHour();
		}else{
			sortList(0);
			sort = 0;//. Sort distance
			if (bSortDistance == false){
				iv_distance.setImageResource(R.drawable.tri_b_color);
			}else {
				iv_distance.setImageResource(R.drawable.tri_c_color);
			}
			iv_name.setImageResource(R.drawable.tri_a_grey);
			iv_hour.setImageResource(R.drawable.tri_a_grey);
		}
	}
	
	/**
	 * Works only while the hour arrow is visible; as for names, tri_b_color follows an ascending
	 * pass because sortList has already flipped bSortHour.
	 */
	private void sortByHour() {
		if(iv_hour != null && iv_hour.getVisibility() == View.VISIBLE) {
			sortList(2);
			sort = 2;//. Sort hour
			if (bSortHour == false){
				iv_hour.setImageResource(R.drawable.tri_b_color);
			}else {
				iv_hour.setImageResource(R.drawable.tri_c_color);
			}
			iv_name.setImageResource(R.drawable.tri_a_grey);
		}
	}

	/**
	 * Runs on the UI thread. stopRefreshItemAnimation posts its work 500 ms later, so the icon
	 * spins for about half a second after refreshDate returns.
	 */
	public void refreshData()	{
		this.runOnUiThread(new Runnable() {
			public void run() {
				//. Lancement de l'animation
				startRefreshItemAnimation();
				//. Lancement de la requête
				refreshDate();
				//. Stop de l'animation
				stopRefreshItemAnimation();
			}
		});
	}

	/**
	 * Recomputes distances from the app's last position and scrolls to the nearest stop when
	 * highlighting is enabled.
	 */
	public void refreshPosition(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				updateDistances();
				updateAdapter(index_nearset);
			}
		});
	}
	
	/**
	 * Re-reads the user and parses the saved hour, falling back to now when it is empty or
	 * unparsable. Unlike onCreate it does not reject past hours, and the request remains subject
	 * to the 30 s rule in launchJourneyHour.
	 */
	private void refreshDate() {
		Date datetimeUser = new Date();
		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		user = G.app.getUser_2();
		if(user != null && !user.getHourHour().equals("")){
			try {
				datetimeUser = datetimeFormat.parse(user.getHourHour());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
    	btn_date.setText(dateFormat.format(datetimeUser));
    	btn_time.setText(timeFormat.format(datetimeUser));
		launchJourneyHour(datetimeUser);
	}

	/**
	 * Runs only for the first load completed after a resume, because it clears bLaunchingOnResume.
	 */
	private void resetAccessbilityFocus(){
		if(bLaunchingOnResume){
			bLaunchingOnResume = false;
			AccessibilityHelper.setFocusOn(tv_lineName);
		}
	}
	
	/**
	 * Every failure path follows the same order: clear the list, push it to the adapter, hide the
	 * loading crouton, reset focus, then show the empty panel with a message.
	 */
	public void jsonLoaded(final String[] tag, final byte[] response) {
		// The response bytes are decoded with the platform default charset.
		String json = new String(response);
		
		if(json != null){
		  	int lastStopId = 0;

		  	String strIsDateExtended;
			try {
				JSONObject jMain = new JSONObject(json);
				// A Data key that is missing or not an object makes getJSONObject throw, which
				// sends control to the catch block and its empty passing-time message.
				JSONObject jObjectList = jMain.getJSONObject("Data");
				JSONArray jArrayJourneyHour = null;
                // For API version 2, these are the stops the server lists for the line;
                // afterwards, local items matching none of them are dropped.
                ArrayList<oJourneyHour> arrayLineStops = new ArrayList<>();
				// Defaults to 0 when StatusCode is absent, which later selects the data-error
				// message in the API 2 empty case.
				int iStatusCode = jMain.optInt("StatusCode", 0);

				if(jObjectList == null) {
					ListLinesStops.clear();
					updateAdapter(-1);
					stopMessage();

					resetAccessbilityFocus();

					manageLinearLayoutData(false);
					tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
					return;
				}

				// API version 0 reads StopPassingTimeList and version 2 reads Hours plus
				// LineStops; any other version leaves the array null and ends in the data-error
				// branch below.
				if(G.app.getApiVersionHour() == 0){
					if (jObjectList.isNull("StopPassingTimeList")) {
						ListLinesStops.clear();
						updateAdapter(-1);
						stopMessage();

						resetAccessbilityFocus();

						manageLinearLayoutData(false);
						tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
						return;
					}
					jArrayJourneyHour = jObjectList.optJSONArray("StopPassingTimeList");
				} else if(G.app.getApiVersionHour() == 2){
					if (jObjectList.isNull("Hours")) {
						ListLinesStops.clear();
						updateAdapter(-1);
						stopMessage();

						resetAccessbilityFocus();

						// Status codes 200 and 300 mean the request worked but has no times, so
						// the passing-time message is shown; any other code shows the data-error
						// message.
						if(iStatusCode == 200 || iStatusCode == 300){
							//no data for line stops
							if(!jObjectList.isNull("TotalVehicleJourneys")){
								manageLinearLayoutData(false);
								tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_passing_time));
							} else {
                                manageLinearLayoutData(false);
                                tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_passing_time));
							}
						} else {
							manageLinearLayoutData(false);
							tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
						}
						return;
					}
					jArrayJourneyHour = jObjectList.optJSONArray("Hours");
					//. LineStops
					JSONArray jArrayLineStops = jObjectList.optJSONArray("LineStops");

                    // Each LineStops entry becomes a light object holding only stop, line, order
                    // and direction, to be matched later by contains.
                    for (int m = 0; m< jArrayLineStops.length(); m ++){
                        JSONObject jLineStops = jArrayLineStops.getJSONObject(m);
                        int stopid = jLineStops.optInt("StopId");
                        int lineid = jLineStops.optInt("LineId");
                        int order = jLineStops.optInt("Order");
                        int direction = jLineStops.optInt("Direction");

                        oJourneyHour oJH = new oJourneyHour();
                        oJH.setStopId(stopid);
                        oJH.setLineId(lineid);
                        oJH.setOrder(order);
                        oJH.setDirection(direction);
                        arrayLineStops.add(oJH);
                    }
				}

				if(jArrayJourneyHour == null) {
					ListLinesStops.clear();
					updateAdapter(-1);
					stopMessage();

					resetAccessbilityFocus();

					manageLinearLayoutData(false);
					tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
					return;
				}

				//Recharge la liste des stops depuis la DB
				Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId, sensId);
				addLinesStopsInList(cLineStops, ListLinesStops);
				//parse stops
				JSONArray jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneys");
				for(int i = 0; i < jArrayJourneyHour.length(); i++){
					boolean bFindStop = false;
					int index = -1;
					JSONObject jJourneyHour = jArrayJourneyHour.getJSONObject(i);
					oJourneyHour oJH = new oJourneyHour();
					int stopid = jJourneyHour.optInt("StopId");
					// Each entry goes to the first item with the same stop id and a passing time
					// of -1. After that item gets a time, a later entry for the same stop fills
					// the next matching item, so a stop listed twice on the line takes successive
					// entries.
					for(int j = 0; j < ListLinesStops.size(); j++){
						oJourneyHour oJHinList = (oJourneyHour) ListLinesStops.get(j);
						if(oJHinList.getStopId() == stopid && oJHinList.getPassingTime() == -1){
							oJH = oJHinList;
							index = j;
							bFindStop = true;
							break;
						}
					}
					// For version 0, a field is copied only when present and its text does not
					// contain null; a RealTime of -1 is skipped as well.
					if(G.app.getApiVersionHour() == 0){
						if(	jJourneyHour.has("PassingTime")
							&&
							!jJourneyHour.getString("PassingTime").contains("null")){
							oJH.setPassingTime(jJourneyHour.getInt("PassingTime"));
						}
						if(	jJourneyHour.has("RealTime")
							&&
							!jJourneyHour.getString("RealTime").contains("null")
							&&
							jJourneyHour.getInt("RealTime") != -1){
							oJH.setActualTime(jJourneyHour.getInt("RealTime"));
						}
						if(	jJourneyHour.has("ExpectedTime")
							&&
							!jJourneyHour.getString("ExpectedTime").contains("null")){
							oJH.setExpectedTime(jJourneyHour.getInt("ExpectedTime"));
						}
					} else if(G.app.getApiVersionHour() == 2){
						// For version 2, the passing time takes the first candidate whose text
						// lacks null, in this order: aimed arrival, aimed departure, theoric
						// arrival, theoric departure.
						if(	jJourneyHour.has("AimedArrivalTime")
                            ||
                            jJourneyHour.has("AimedDepartureTime")
                            ||
							jJourneyHour.has("TheoricArrivalTime")
							||
							jJourneyHour.has("TheoricDepartureTime"))
						{
							//PassingTime
							if(	!jJourneyHour.optString("AimedArrivalTime").contains("null")){
								oJH.setPassingTime(jJourneyHour.optInt("AimedArrivalTime"));
							} else if(!jJourneyHour.optString("AimedDepartureTime").contains("null")){
                                oJH.setPassingTime(jJourneyHour.optInt("AimedDepartureTime"));
                            } else if(	!jJourneyHour.optString("TheoricArrivalTime").contains("null")){
								oJH.setPassingTime(jJourneyHour.optInt("TheoricArrivalTime"));
							} else if(	!jJourneyHour.optString("TheoricDepartureTime").contains("null")){
								oJH.setPassingTime(jJourneyHour.optInt("TheoricDepartureTime"));
							}
						}
						//RealTime
						if(	jJourneyHour.has("RealArrivalTime")
							||
							jJourneyHour.has("RealDepartureTime"))
						{
							if(	!jJourneyHour.optString("RealArrivalTime").contains("null")){
								oJH.setActualTime(jJourneyHour.optInt("RealArrivalTime"));
							} else if( !jJourneyHour.optString("RealDepartureTime").contains("null")){
								oJH.setActualTime(jJourneyHour.optInt("RealDepartureTime"));
							}
						}
						//ExpectedTime
						if( jJourneyHour.has("PredictedArrivalTime")
							||
							jJourneyHour.has("PredictedDepartureTime"))
						{
							if( !jJourneyHour.optString("PredictedArrivalTime").contains("null")){
								oJH.setExpectedTime(jJourneyHour.optInt("PredictedArrivalTime"));
							} else if(  !jJourneyHour.optString("PredictedDepartureTime").contains("null")){
								oJH.setExpectedTime(jJourneyHour.optInt("PredictedDepartureTime"));
							}
						}
					}
					// An entry with no matching item was filled into a fresh object that is
					// dropped here, yet its stop id still becomes lastStopId.
					if(bFindStop){
						ListLinesStops.set(index, oJH);
					}
					// After the loop this holds the stop id of the last entry in the hours array,
					// and it is copied into every item just below.
					lastStopId = stopid;
				}

				//mise du dernier arret dans tous les objets !
				for(int j = 0; j < ListLinesStops.size(); j++){
					oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(j);
					oJH.setLastStopId(lastStopId);
					ListLinesStops.set(j, oJH);
				}
                //. Suppression des stops sans horaire et des stops doublons
                for(int k = ListLinesStops.size()-1; k>=0; k--){
					boolean bRemoved = false;

					oJourneyHour oJH = (oJourneyHour) ListLinesStops.get(k);

					// With hideTimelessStops on, an item is dropped only when passing, real and
					// expected times are all negative.
					if(hideTimelessStops && oJH.getPassingTime() < 0 && oJH.getActualTime() < 0 && oJH.getExpectedTime() < 0){
						ListLinesStops.remove(k);
						bRemoved = true;
					} else if(duplicatedStopsRemoved && k > 0){
						oJourneyHour oJHprevious = (oJourneyHour) ListLinesStops.get(k-1);
						if(oJH != null && oJH.getStop() != null && oJH.getStop().getLatitude() != null && oJH.getStop().getLongitude() != null
								&& oJHprevious != null && oJHprevious.getStop() != null && oJHprevious.getStop().getLatitude() != null && oJHprevious.getStop().getLongitude() != null
								&& oJH.getStop().getName() != null && oJHprevious.getStop().getName() != null
								&& oJH.getStop().getCity() != null && oJHprevious.getStop().getCity() != null){
							if(oJH.getStop().getLatitude().compareTo(oJHprevious.getStop().getLatitude()) == 0
									&& oJH.getStop().getLongitude().compareTo(oJHprevious.getStop().getLongitude()) == 0
									&& oJH.getStop().getName().compareTo(oJHprevious.getStop().getName()) == 0
									&& oJH.getStop().getCity().getId() == oJHprevious.getStop().getCity().getId()){
								ListLinesStops.remove(k-1);
								bRemoved = true;
								k--;
							}
						}
					}
					//Si on est en API_2
                    // on va rechercher l'objet JourneyHour à supprimer dans la liste arrayLineStops
                    if(!bRemoved && G.app.getApiVersionHour() == 2){
                        oJourneyHour oJHLightToCompare = new oJourneyHour();
                        oJHLightToCompare.setStopId(oJH.getStopId());
						oJHLightToCompare.setLineId(oJH.getLineId());
						oJHLightToCompare.setOrder(oJH.getOrder());
						oJHLightToCompare.setDirection(oJH.getDirection());

                        if(!contains(arrayLineStops,oJHLightToCompare)){
                            //suppression de l'objet
                            ListLinesStops.remove(k);
                        }
                    }
				}

				// Each vehicle journey overwrites isDateExtended and journeyId. optString returns
				// an empty string for a missing key, and parseBoolean reads that as false.
				if(jArrayVehicleJourney != null){
					for (int l = 0; l < jArrayVehicleJourney.length(); l++) {
						JSONObject jVehicleJourney = jArrayVehicleJourney.optJSONObject(l);
						if (jVehicleJourney != null) {
							strIsDateExtended = jVehicleJourney.optString("IsDateExtended");
							if (strIsDateExtended != null) {
								isDateExtended = Boolean.parseBoolean(strIsDateExtended);
							}

							journeyId = jVehicleJourney.optInt("JourneyId", -1);

							JSONArray jArrayVehicleJourneyAttributes = jVehicleJourney.optJSONArray("VehicleJourneyAttributes");
							if (jArrayVehicleJourneyAttributes != null) {
								for (int m = 0; m < jArrayVehicleJourneyAttributes.length(); m++) {
									JSONObject jVehicleJourneyAttribute = jArrayVehicleJourneyAttributes.optJSONObject(m);
									if (jVehicleJourneyAttribute != null) {
										String name = jVehicleJourneyAttribute.optString("Key");
										if (name != null && TextUtils.equals(name, "PANAM"))
										{
											isEventIconVisible = true;
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Parse errors, including a missing Data object or hours array, leave an empty
				// list and the passing-time message.
				e.printStackTrace();
				ListLinesStops.clear();
				updateAdapter(-1);
				stopMessage();

				resetAccessbilityFocus();

				manageLinearLayoutData(false);
				tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_passing_time));
				return;
			}
			//. Tri
			if(sort == 1){
				bSortName = !bSortName;
			}else if(sort == 0){
				bSortDistance = !bSortDistance;
			}else if(sort == 2){
				bSortHour = !bSortHour;
			}
			sortList(sort);
			//. Mise à jour des distances
			updateDistances();			
			//. Mise à jour de l'IHM
			updateAdapter(index_nearset);
			updateEventIconVisibility();
            checkDateExtendedForPopUp();
		}

		// Also reached after a successful merge; an empty result still shows the data-error panel.
		stopMessage();
		resetAccessbilityFocus();

		if(ListLinesStops != null && ListLinesStops.size() > 0){
			manageLinearLayoutData(true);
		} else {
			updateAdapter(-1);
			manageLinearLayoutData(false);
			tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
		}
	}
	
	/**
	 * Network failures clear the list and show the data-error message, following the same sequence
	 * as the failed parses in jsonLoaded.
	 */
	public void jsonError(final String[] tag, Exception e) {
		log("xmlError " + e.getMessage());
		ListLinesStops.clear();
		updateAdapter(-1);
		stopMessage();

		resetAccessbilityFocus();

		manageLinearLayoutData(false);
		tv_empty.setText(getString(R.string.hourstop_realtime_activity_empty_error_data));
	}
	
	@Override
	public void onResume() {
		//. Instantiate parent
		super.onResume();
		//. Log
		log("onResume");
		//. Reset new intent.
		G.del("new_intent");

		Date datetimeUser = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog), Locale.getDefault());
		user = G.app.getUser_2();
		if(user != null && !user.getHourHour().equals("")){
			try {
				datetimeUser = dateFormat.parse(user.getHourHour());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		bLaunchingOnResume = true;
		launchJourneyHour(datetimeUser);
	}
	
	@Override
	public void onBackPressed() {
		G.del(getClass().getName());
	    finishAndResult();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				finishApp(false);
			}else if(resultCode == 50){
				//. Finish with favorite update
				oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
				setFavoriteSelected(objFavoriteLine != null);
			}else if(resultCode == 230){
				// sens_id defaults to 1 when the extra is missing; -1 or the current direction
				// leaves everything unchanged.
				int _sensId = data.getIntExtra("sens_id", 1);
				if(_sensId != -1 && _sensId != sensId) {
					sensId = _sensId;
					objLineSens = (oLineSens) DB.getLineSensBySens(lineId, sensId);
					if(objLineSens != null){
						tv_sens.setText(Html.fromHtml(getString(R.string.hourlinestops_activity_sens) + " <b>" +objLineSens.getName() + "</b>" ));
					}
					dLastCallJourneyHour = null;
				}
				//. Finish with favorite update
				oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
				setFavoriteSelected(objFavoriteLine != null);
			}
		}
	}
	
	/**
	 * Cet methode permet de fermer l'activity en renvoyant un résultat a l'activity parent.
	 */
	public void finishAndResult() {
		// RESULT_FIRST_USER + 9 is 10; when the activity is embedded, the result is set on the
		// parent instead.
		if(getParent() == null) {
			setResult(Activity.RESULT_FIRST_USER + 9, new Intent());
		} else {
			getParent().setResult(Activity.RESULT_FIRST_USER + 9, new Intent());
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	/**
	 * Needs a cursor whose columns 0 to 6 are, in order, line id, stop id, order, direction, first
	 * flag, latitude and longitude, as the getLineStopsBySensWithPosition cursor supplies. The
	 * list is always cleared, and the cursor is closed at the end.
	 */
	private void addLinesStopsInList(Cursor cLinesStops, ArrayList<Object> list){
		list.clear();//. Clear de la liste
		if(cLinesStops != null){ if(cLinesStops.getCount() > 0){ if(cLinesStops.moveToFirst()) {
			do{
				oJourneyHour objJourneyHour = new oJourneyHour(); objJourneyHour.setLineId(cLinesStops.getInt(0));
				objJourneyHour.setStopId(cLinesStops.getInt(1));
				objJourneyHour.setOrder(cLinesStops.getInt(2));
				objJourneyHour.setDirection(cLinesStops.getInt(3));
				objJourneyHour.setFirst(cLinesStops.getInt(4));
				objJourneyHour.setStopLatitude(cLinesStops.getString(5));
				objJourneyHour.setStopLongitude(cLinesStops.getString(6));
				list.add(objJourneyHour);
			}while(cLinesStops.moveToNext());
		}}}
		cLinesStops.close();
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourlinestops_activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.menu_hourlinestops_map:
				Intent intentMapLineStops = Tools.createIntentByPackage(this, MapLineStopActivity.class);
		        G.set("new_intent", null);
		        Bundle infobunbleMapLineStops = new Bundle();
		        infobunbleMapLineStops.putInt("line_id", lineId);
		        infobunbleMapLineStops.putInt("sens_id", sensId);
				// The map gets the last requested date in the alternate date format, and a list of
				// zero or one journey ids.
				if(dLastCallJourneyHour != null){
					SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format_alt));
					infobunbleMapLineStops.putString("journey_date", dateFormat.format(dLastCallJourneyHour));
				}
				ArrayList<Integer> journeyIds = new ArrayList<>();
				if(journeyId >= 0) {
					journeyIds.add(journeyId);
				}
				infobunbleMapLineStops.putSerializable("journey_id", journeyIds);
		        intentMapLineStops.putExtras(infobunbleMapLineStops);
            	startActivityForResult(intentMapLineStops,0);
				AnimationTool.leftTransitionAnimation(activity);
				break;

			case R.id.menu_exit_application:
				finishApp();
				break;
				
			// Both refresh entries call refreshData, so the 30 s rule also applies to manual
			// refreshes.
			case R.id.menu_hourlinestops_refresh:
				//. Click on icon refresh
				refreshData();
				break;
			
			case R.id.hour_line_favorite:
				if(DB.getFavoriteLinesCount() == 0){
					Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
				}else{
					Tools.showFavoritesLinesInDialog(
						context, 
						context.getResources().getString(R.string.hourline_activity_favorite_dialog_title), 
						HourLineSensActivity.class,
						false
					);
				}
				break;
				
			case R.id.hour_stop_favorite:
				if(DB.getFavoriteStopsCount() == 0){
					Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
				}else{
					Tools.showFavoritesStopsInDialog(
						context, 
						context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title), 
						HourStopPhysicalActivity.class, 
						false
					);
				}
				break;
				
			case R.id.hour_line:
				// Project switches are checked in priority order: department, then city, then
				// single network, then the default line list.
				if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
					if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)){
						if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)){
							IntentUtils.callExplicitIntent(this, HourLineActivity.class);
						}else{
							IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
						}
					}else{
						IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);
					}
				}else{
					IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
				}
				break;
		
			case R.id.hour_stop:
				IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
				break;

			case R.id.share:
				Sharer.shareViewAsImage(this,
						findViewById(android.R.id.content).getRootView(),
						getString(R.string.share_standard_subject),
						getString(R.string.share_standard_message));
				break;

			case R.id.refresh:
				refreshData();
				break;

			case R.id.settings:
				if(getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
					Bundle bundle = new Bundle();
					bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
					IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
				}else{
					IntentUtils.callExplicitIntent(this, SettingsActivity.class);
				}
				break;

			case R.id.welcome_screen:
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
	    boolean result;
		switch(keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        	onBackPressed();
	            result = true;
	        break;
	       default:
	    	   result = super.onKeyDown(keycode, event);
	        break;
	    }
	    return result;
	}
	
	/**
	 * Skips the request when the requested date is within 30 s of the previous one. For example,
	 * after 10:00:00, a request for 10:00:20 is skipped (20 000 ms) and one for 10:00:31 is sent.
	 * stopid_min is computed from the current list before the reload, then the list is rebuilt
	 * without times and shown.
	 */
	private void launchJourneyHour(Date date){

		if(dLastCallJourneyHour == null || (dLastCallJourneyHour != null && (Math.abs(date.getTime() - dLastCallJourneyHour.getTime()) > 30 * 1000 ))){
			dLastCallJourneyHour = date;
			HttpAsync httpJourneyHour = new HttpAsync() {
				@Override
				public void onSuccess() {
					jsonLoaded(tag, response);
				}

				@Override
				public void onError() {
					jsonError(tag, exception);
				}
			};
			updateDistances();
			//Ajout de la liste des stops chargé depuis la DB
			Cursor cLineStops = DB.getLineStopsBySensWithPosition(lineId,sensId);
			addLinesStopsInList(cLineStops, ListLinesStops);
			updateAdapter(-1);

			// Version 0 sends the nearest stop id with line, direction and date, while version 2
			// sends line, date and direction.
			if(G.app.getApiVersionHour() == 0){
				httpJourneyHour.request(WsUrl.getJourneyHourUrlString(lineId, sensId, stopid_min, date));
			} else if(G.app.getApiVersionHour() == 2) {
				httpJourneyHour.request(WsUrl.getLineHours(lineId, date, sensId));
			}
			// The empty panel is hidden while the loading crouton is shown; jsonLoaded or
			// jsonError decides what follows.
			ll_empty.setVisibility(View.GONE);

			startMessage();
		}
	}
	
	/**
	 * The crouton has infinite duration, so it stays until stopMessage hides it.
	 */
	private void startMessage() {
		if(!bMessageDisplayed) {
			bMessageDisplayed = true;

			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.hourlinestops_activity_load_in_progress));
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
		}
	}

    /**
     * Clearing the flag lets the next startMessage build a new crouton around the shared loading
     * view.
     */
    private void stopMessage() {
        if(bMessageDisplayed) {
			Crouton.hide(crouton_loading);

			//Masque à nouveau le crouton après un délai
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(crouton_loading != null) {
						Crouton.hide(crouton_loading);
					}
				}
			}, 2500);


			bMessageDisplayed = false;
		}
    }
	
	/**
	 * Does nothing unless the GPS provider is enabled, and uses the app's last stored position
	 * rather than a fresh fix. Distances are whole meters from Location.distanceTo. Stops with
	 * missing or empty coordinates keep their old distance and cannot become nearest.
	 */
	private void updateDistances(){		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled){
			int distance=1;
			int k = 0;
			int distance_min = Integer.MAX_VALUE;
			stopid_min = -1;
			oJourneyHour oJH = null;
			oPosition positionUser = G.app.getLastPosition();
			Location locationUser = new Location("");
			Location locationStop = null;
			if(positionUser != null){
				locationUser.setLatitude(positionUser.getLatitude());
				locationUser.setLongitude(positionUser.getLongitude());
			}
			if(positionUser != null){
			  for(k = 0; k < ListLinesStops.size(); k++){
				  oJH = (oJourneyHour) ListLinesStops.get(k);
				  locationStop = new Location("");
				  if(oJH != null){
					  if(oJH.getStopLatitude() != null && oJH.getStopLongitude() != null){
						if(oJH.getStopLatitude().length() > 0 && oJH.getStopLongitude().length() > 0){
							locationStop.setLatitude(Double.parseDouble(oJH.getStopLatitude()));
							locationStop.setLongitude(Double.parseDouble(oJH.getStopLongitude()));
							distance = (int) locationStop.distanceTo(locationUser);
							if(distance < distance_min){
								distance_min = distance;
								stopid_min = oJH.getStopId();
							}
							oJH.setDistance(distance);
							ListLinesStops.set(k, oJH);
						}
					  }
				  }
			  }	
			}
			//. Set near item
			for(k=0;k < ListLinesStops.size();k++){
				oJH = (oJourneyHour) ListLinesStops.get(k);
				if(oJH.getStopId() == stopid_min){
					oJH.setNearestStop(true);
					ListLinesStops.set(k, oJH);
					index_nearset = k;
				}else{
					oJH.setNearestStop(false);
				}
			}
			//. Si pas de position
			if(stopid_min == -1 && ListLinesStops.size() > 0){
				oJH = (oJourneyHour) ListLinesStops.get(0);
				stopid_min = oJH.getStopId();
			}
		}
	}
	
	/**
	 * The cast expects the ListView to wrap its adapter in a HeaderViewListAdapter. A selection of
	 * -1 refreshes the items without scrolling; 0 or more scrolls only when nearest-stop
	 * highlighting is on.
	 */
	private void updateAdapter(int selection){
        LineStopsAdapter adapterLineStops = lv_linestops.getAdapter() == null ? null
                : (LineStopsAdapter) ((HeaderViewListAdapter) lv_linestops.getAdapter()).getWrappedAdapter();
        if(adapterLineStops != null){
			adapterLineStops.updateDataList(ListLinesStops);
            adapterLineStops.notifyDataSetChanged();
        }
		//. Invalidate
        lv_linestopsAccessibilityMuter.mute();
        lv_linestops.invalidateViews();
		//. Set selection
		if(selection >= 0 && bNearestStopHighlight){
			lv_linestops.smoothScrollToPositionFromTop(selection, 0);
		}
	}

	/**
	 * Applies the flag set by jsonLoaded; it runs after each successful parse.
	 */
	private void updateEventIconVisibility() {
		if(isEventIconVisible) {
			iv_eventIcon.setVisibility(View.VISIBLE);
		} else {
			iv_eventIcon.setVisibility(View.GONE);
		}
	}

	private void checkDateExtendedForPopUp() {
		// Skipped while the activity is finishing, so no dialog opens on a screen that is closing;
		// a project switch selects the custom dialog or the standard alert.
		if(isDateExtended && !isFinishing()) {
			if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				DialogUpdate d = new DialogUpdate(this, R.string.Warning, R.string.schedules_date_extended, 0, R.string.dialog_popup_ok);
				d.show();
			}else{
				AlertDialog.Builder AlertD = new AlertDialog.Builder(this);
				AlertD	.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.Warning)
						.setMessage(R.string.schedules_date_extended)
						.setPositiveButton(R.string.Ok, null)
						.show();
			}
		}
	}

	/**
	 * Sorts with the column's current flag, flips that flag, and refreshes the adapter without
	 * scrolling.
	 */
	private void sortList(int type){
		switch(type){
		case 0://Distance
			sortListByDistance(ListLinesStops,bSortDistance);
			bSortDistance = !bSortDistance;
			break;
			
		case 1://Name
			sortListByName(ListLinesStops,bSortName);
			bSortName = !bSortName;
			break;
		case 2://Hour
			sortListByHour(ListLinesStops,bSortHour);
			bSortHour = !bSortHour;
			break;
		}
		updateAdapter(-1);
	}
	
	/**
	 * Despite the name, desc true gives increasing distance and false decreasing; with distances
	 * 50, 10 and 30, true yields 10, 30, 50.
	 */
	private void sortListByDistance(ArrayList<Object> list, final boolean desc){
		if(list.size() > 0){
			Collections.sort(list, new Comparator<Object>() {
			    @Override
			    public int compare(Object o1, Object o2) {
			    	int iDesc = 1;
			    	if(desc == false){
			    		iDesc = -1;
			    	}
			    	int result;
			    	oJourneyHour b1 = (oJourneyHour) o1;
			    	oJourneyHour b2 = (oJourneyHour) o2;
			    	
			    	if(b1.getDistance() > b2.getDistance()){
			    		result = iDesc * 1;
			    	}else if(b1.getDistance()==b2.getDistance()){
			    		result = 0;
			    	}else{
			    		result = iDesc * -1;
			    	}	
			         return result;
			    }
			});
		}
	}
	
	/**
	 * Loads both stops from the database on every comparison and compares their logical names
	 * ignoring case; desc true gives A to Z.
	 */
	private void sortListByName(ArrayList<Object> list, final boolean desc){
		if(list.size() > 0){
			Collections.sort(list, new Comparator<Object>() {
			    @Override
			    public int compare(Object o1, Object o2) {
			    	int result;
			    	oJourneyHour j1 = (oJourneyHour) o1;
			    	oJourneyHour j2 = (oJourneyHour) o2;
					oStop b1 = (oStop)DB.getStop(j1.getStopId());
			    	oStop b2 = (oStop) DB.getStop(j2.getStopId());
			    	result = desc ? b1.getLogicalName().compareToIgnoreCase(b2.getLogicalName()) :
					        		b2.getLogicalName().compareToIgnoreCase(b1.getLogicalName());
			        return result;
			    }
			});
		}
	}
	
	/**
	 * Orders by the stop's order on the line, not by passing time; desc true gives increasing
	 * order. Collections.sort is stable, so equal orders keep their relative positions.
	 */
	private void sortListByHour(ArrayList<Object> list, final boolean desc){
		if(list.size() > 0){
			Collections.sort(list, new Comparator<Object>() {
			    @Override
			    public int compare(Object o1, Object o2) {
			    	int iDesc = 1;
			    	if(desc == false){
			    		iDesc = -1;
			    	}
			    	int result = 0;
			    	oJourneyHour b1 = (oJourneyHour) o1;
			    	oJourneyHour b2 = (oJourneyHour) o2;
			    	if(b1.getOrder() > b2.getOrder()){
			    		result = iDesc * 1;
			    	}else if(b1.getOrder()==b2.getOrder()){
			    		result = 0;
			    	}else{
			    		result = iDesc * -1;
			    	}
			        return result;
			    }
			});
		}
	}
	
	/**
	 * Works only when the options menu exists and contains the refresh item; it replaces the
	 * item's action view with a rotating image.
	 */
	private void startRefreshItemAnimation(){
		if(mainMenu != null && mainMenu.findItem(R.id.menu_hourlinestops_refresh) != null) {
			MenuItem item = mainMenu.findItem(R.id.menu_hourlinestops_refresh);
			// Get our refresh item, and replace it with a rotating icon
			if (ivRefresh == null) {
				// Get our inflater
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate the layout
				ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}
			if (rotationAnimation == null) {
				rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}
			ivRefresh.startAnimation(rotationAnimation);
			item.setActionView(ivRefresh);
		}
	}
	
	/**
	 * After 500 ms it clears the animation and restores the item's default action view.
	 */
	private void stopRefreshItemAnimation(){
		new Handler().postDelayed(new Runnable() {
		   @Override
		   public void run() {
				if(mainMenu != null && mainMenu.findItem(R.id.menu_hourlinestops_refresh) != null) {
					MenuItem item = mainMenu.findItem(R.id.menu_hourlinestops_refresh);
					//Stop the animation of the action view.
					if (item.getActionView() != null) {
						item.getActionView().clearAnimation();
					}
					//Put back the refresh arrow.
					item.setActionView(null);
				}
		   }
		}, 500);
	}
    /**
     * Matches on stop, line and direction only; a null element matches only a null query.
     */
    private <T> boolean contains(ArrayList<oJourneyHour> arrayLineStops, oJourneyHour oJH) {
        if (oJH == null) {
            for (oJourneyHour e : arrayLineStops) {
                if (e == null) {
                    return true;
                }
            }
        } else {
            for (oJourneyHour e : arrayLineStops) {
				if(e.getStopId() == oJH.getStopId()
				&& e.getLineId() == oJH.getLineId()
				&& e.getDirection() == oJH.getDirection()) {
					return true;
                }
            }
        }
        return false;
    }

	/**
	 * With data, the header wraps its content and the sort row shows. Without data, the header
	 * fills the frame so the empty message covers the screen.
	 */
	private void manageLinearLayoutData(boolean data) {
		if(data) {
			lv_header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			ll_empty.setVisibility(View.GONE);
			ll_sort.setVisibility(View.VISIBLE);
		}else{
			lv_header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			ll_empty.setVisibility(View.VISIBLE);
			ll_sort.setVisibility(View.GONE);
		}
	}
}
