/*
 * Shows one computed itinerary result read from the local database: its start and end, the chosen
 * date and time, total distance and duration, and a list of its sections. onCreate reads the
 * result id from the intent extras, fills the header and the list, then builds the quick-action
 * popup; after that, menu items, popup actions and child-activity results drive every refresh. A
 * refresh takes one of three paths: it re-reads the tracked result, it re-queries only the section
 * hours through RefreshHoursAsync, or launchJourneyDetailed builds a new planner request whose
 * JSON answer jsonLoaded saves and reloads. The fields journey, journeyDetailed and ListSections
 * are shared across the methods, and each call to isCurrentlyTracked replaces journeyDetailed with
 * a fresh database copy. The activity finishes with result code 90, 140 or 240, which tells the
 * calling screen what to do next.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.ActionIconsDialog;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.EditTextAsButton;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneyDetailedAdapter;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.WebPageActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.ws.WsUrl;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Implements IServiceGpsCallback and registers itself as a callback in onCreate; of those
 * callbacks, only onGpsStatusChanged does any work here.
 */
public class JourneyDetailedActivity extends AppActivity implements IServiceGpsCallback
{
	private static final String TAG = "JourneyDetailedActivity";
	private Context context;
	private Activity activity;
	private FrameLayout layout_container;
	private FrameLayout lv_header;
	private EditTextAsButton et_start; 
	private EditTextAsButton et_end;
	private Button btn_date;
	private Button btn_time;
	private TextView tv_type;
	private TextView tv_distance;
	private TextView tv_duration;
	private SwipeListView lv_results;
	private LinearLayout ll_message;
	private TextView tv_message;
	private ImageView ivActionMenu;
	private ActionBar actionBar;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	/**
	 * Height that ll_message measures to in onCreate, read before its layout height is forced to 0
	 * to collapse it.
	 */
	private int initialMessageHeight = 0;
	/**
	 * Guards the loading crouton: startMessage shows it only when this is false, and stopMessage
	 * hides it only when this is true, so at most one loading message is on screen.
	 */
	private boolean bMessageDisplayed = false;
	private SmartmovesDB DB = null;
	private oUser user = null;
	private oJourney journey = null;
	private oJourneyDetailed journeyDetailed = null;
	/**
	 * Date and time shown on btn_date and btn_time. onCreate sets it to now or to a later saved
	 * hour, and refreshDate re-reads it from the user settings and passes it to
	 * launchJourneyDetailed.
	 */
	private Date datetimeUser = null;
	/**
	 * Becomes true once refreshDate has run a new search, and is returned to the caller as the
	 * "refreshed" extra by the no-argument finishAndResult.
	 */
	private boolean bRefreshed = false;
	/**
	 * Sections of the current result in display order, each an oJourneyDetailedSection stored as
	 * Object. Every reload clears it, refills it through addSectionsInList, then calls
	 * updateAdapter, which hands the adapter a copy.
	 */
	private ArrayList<Object> ListSections = new ArrayList<Object>();
	/**
	 * Reference sent as UserRequestRef in every planner request. onCreate sets it and refreshDate
	 * renews it before each new search.
	 */
	private String sUserRequestId = "";
	/**
	 * Taken from the "intent_key_user_request_id" extra in onCreate and set to null each time
	 * refreshData runs.
	 */
	private String sPreviousUserRequestId = null;
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	private ActionItem favoriteItem = null;
	private ActionItem saveItem = null;
	private ActionItem trackingItem = null;
	private ActionItem plannedItem = null;
	private ActionItem diagnosticMailItem = null;
	private ActionItem alertItem = null;
	/**
	 * Cancelled and set back to null in onPause, so the null check in onResume sees that no timer
	 * is running.
	 */
	private Timer timerUpdateAdapter = null;
	/**
	 * Read from an integer resource in onCreate; onResume checks that it is above 0.
	 */
	private int thermometer_ui_refresh_interval = 0;
	private Crouton crouton_loading = null;
	private ProgressDialog trackingProgressDialog ;
	/**
	 * Nullable: it stays null until tracking is toggled from the popup, becomes true after
	 * enabling and false after disabling, and UpdateThermometerStatus overwrites it.
	 * onGpsStatusChanged compares against it.
	 */
	private Boolean mThermometerTracking = null ; 
	private Timer mThermometerTrackingTimer = null ; 
	private int thermometer_invalidation_time = 0 ; 
	/**
	 * Set to true by addSectionsInList when any loaded section has its date-extended flag equal to
	 * 1. Nothing in this class sets it back to false, so once set, every later call to
	 * checkIfSectionHasDateExtended shows the warning again.
	 */
	private boolean hasSectionWithDateExtended = false;
	/**
	 * Resource flag read in onCreate. When it is true, the date and time buttons pass false
	 * instead of true as the third argument of DialogDate.buildDateChoice.
	 */
	private boolean activateStartEndHourType=false;

	/**
	 * Settings signature captured when the settings menu item opens the settings screen. Result
	 * code 190 compares it with the current signature; it is -1 until the first capture.
	 */
	private int signature = -1;

	/**
	 * Fills the screen from the result whose id is passed as "journeydetailed_id". If no extras
	 * are present the id stays 0, and if the database returns nothing the activity finishes
	 * without building anything. Otherwise it wires the header controls, picks the displayed date,
	 * loads the sections, sets up swipe or accessible item handling, and applies any pending
	 * automatic plan.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeydetailed_activity);
		setTitle(R.string.accessibility_title_journey_detailed);
		context = this;
		activity = this;
    	// Stockage du context et de l'activity
    	G.set(getClass().getName(), this);

		// Enregistrer l'activité comme celle qui recevra les informations
		G.addServiceCallBack(this);

		// Preparing actionBar
		actionBar = getActionBar();
		// The title is hidden and the up arrow shown; the screen title set earlier is still used
		// for accessibility.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		et_start = (EditTextAsButton) findViewById(R.id.journeydetailed_activity_et_start);
		et_end =  (EditTextAsButton) findViewById(R.id.journeydetailed_activity_et_arrival);
		btn_date = (Button) findViewById(R.id.journeydetailed_activity_btn_date);
		btn_time = (Button) findViewById(R.id.journeydetailed_activity_btn_time);
		tv_type = (TextView) findViewById(R.id.journeydetailed_activity_tv_type);
		tv_distance = (TextView) findViewById(R.id.journeydetailed_activity_tv_distance);
		tv_duration = (TextView) findViewById(R.id.journeydetailed_activity_tv_duration);
		layout_container = (FrameLayout) findViewById(R.id.layout_container);
		lv_header = (FrameLayout) findViewById(R.id.header);
		lv_results = (SwipeListView) findViewById(R.id.journeydetailed_activity_lv_results);
		ll_message = (LinearLayout) findViewById(R.id.journeydetailed_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.journeydetailed_activity_tv_message);
		ivActionMenu = (ImageView) findViewById(R.id.journeydetailed_activity_iv_actionmenu);
		// The loading crouton view is inflated once, with no parent, and reused by every
		// startMessage call; only its text is changed each time.
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

		// Read once here. Each later click on the date or time buttons reads this field to choose
		// the dialog variant.
		activateStartEndHourType = getResources().getBoolean(R.bool.specific_project_active_module_to_separate_start_end_trip);
		
		// Mesure de la hauteur du message avant de le masquer
		ll_message.measure(0, 0);
		// measure(0, 0) passes a measure spec of 0, which is MeasureSpec.UNSPECIFIED with size 0,
		// so the view reports its full content height. Setting the height to 0 on the next line
		// then collapses the banner while keeping it in the layout.
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// On récupère les paramètres
		int journeydetailed_id = 0;
		// Without extras, journeydetailed_id stays 0 and sPreviousUserRequestId keeps its initial
		// null.
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null)
		{
			journeydetailed_id = infobunble.getInt("journeydetailed_id");
			sPreviousUserRequestId = infobunble.getString("intent_key_user_request_id");
		}

		// Accès à la BDD
		DB = G.app.getDB();
		// Récupération des réglages de l'utilisateur
		user = G.app.getUser_2();

		// Récupération du journeyDetailed dans la BDD
		journeyDetailed = (oJourneyDetailed)DB.getJourneyDetailed(journeydetailed_id);
		
		// No stored result for this id: finish() is called and everything else in onCreate sits in
		// the else branch, so nothing else is built.
		if (journeyDetailed == null)
		{
			
			finish();
		}
		else
		{
			// Récupération du journey dans la BDD
			journey = (oJourney)DB.getJourney(journeyDetailed.getJourneyId());
			// The parent journey is loaded through the result's journey id. The header is filled
			// and the user's location refreshed only when that journey exists.
			if (journey != null)
			{
				updateStartEnd();
				journey.refreshUserLocation(true);
			}

			// Tapping the start field opens JourneySelectActivity with type 0 and the current
			// journey id under request code 0. onActivityResult handles the returned code 20 by
			// reloading the journey and searching again.
			et_start.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intentSelectStart = Tools.createIntentByPackage(activity, JourneySelectActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleSelectStart = new Bundle();
					infobunbleSelectStart.putInt("type", 0);
					infobunbleSelectStart.putInt("journey_id", journey.getId());
					intentSelectStart.putExtras(infobunbleSelectStart);
					startActivityForResult(intentSelectStart, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});
			// Same as the start field, but type 1 selects the arrival.
			et_end.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intentSelectEnd = Tools.createIntentByPackage(activity, JourneySelectActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleSelectEnd = new Bundle();
					infobunbleSelectEnd.putInt("type", 1);
					infobunbleSelectEnd.putInt("journey_id", journey.getId());
					intentSelectEnd.putExtras(infobunbleSelectEnd);
					startActivityForResult(intentSelectEnd, 0);
					AnimationTool.leftTransitionAnimation(activity);
				}
			});
			// The fourth argument of buildDateChoice is false for the date button and true for the
			// time button. The third argument is true only when start and end hour types are not
			// kept separate.
			btn_date.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(activateStartEndHourType)
					{
						DialogDate.buildDateChoice(activity, 0, false, false);
					}
					else
					{
						DialogDate.buildDateChoice(activity, 0, true, false);
					}
				}
			});
			btn_time.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(activateStartEndHourType)
					{
						DialogDate.buildDateChoice(activity, 0, false, true);
					}
					else
					{
						DialogDate.buildDateChoice(activity, 0, true, true);
					}
				}
			});
			// The type label opens the departure or arrival hour-type dialog under request code 0.
			tv_type.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DialogDate.buildStartEndHourDialog(activity, 0, true);
				}
			});
			// Defaults to the current time; the user's saved hour replaces it only if that hour
			// lies in the future.
			datetimeUser = new Date();
			String sTypeText = "";
			SimpleDateFormat datetimeFormat = new SimpleDateFormat( context.getString(R.string.time_format_dialog) );
			SimpleDateFormat dateFormat = new SimpleDateFormat( context.getString(R.string.date_format) );
			SimpleDateFormat timeFormat = new SimpleDateFormat( context.getString(R.string.time_format) );
			// Lecture de la date du journeyDetailed
			if (user != null && user.getJourneyHour().length() > 0)
			{
				Date datetimeTmp = null;
				try
				{
					// If parsing fails, the trace is printed, datetimeTmp stays null, and the
					// current time is kept without touching the user record.
					datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				if (datetimeTmp != null)
				{
					// Example: a saved hour of 18:00 read at 17:30 is kept and displayed. A saved
					// hour of 09:00 read at 17:30 is overwritten with the current time and written
					// back to the user record, so the past hour is not offered again.
					if (datetimeTmp.after(datetimeUser))
					{
						datetimeUser = datetimeTmp;
					}
					else
					{
						user.setJourneyHour(datetimeFormat.format(datetimeUser));
						G.app.updateUser(user);
					}
				}
	
				// Journey type 0 shows the departure label and 1 the arrival label; any other
				// value leaves the label empty.
				if (user.getJourneyType() == 0)
				{
					sTypeText = context.getString(R.string.journey_activity_departure_type);
				}
				else if (user.getJourneyType() == 1)
				{
					sTypeText = context.getString(R.string.journey_activity_arrival_type);
				}
			}
			else
			{
				// With no user, or an empty saved hour, the screen defaults to the departure label
				// and the current time.
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			}
			tv_type.setText(sTypeText);
	
			// Display duration and distances
			String sDistance = context.getString(R.string.journeydetailed_activity_distance) + " "
					+ Tools.getHumanDistance(journeyDetailed.getDistance());
			// Distance and duration come from the stored result and are formatted by the Tools
			// helpers, each after its resource prefix and a space.
			String sDuration = context.getString(R.string.journeydetailed_activity_duration) + " "
					+ Tools.getHumanDuration(context, journeyDetailed.getDuration());
	
			tv_distance.setText(sDistance);
			tv_duration.setText(sDuration);
			// Date and time use separate resource formats, so the two buttons can show different
			// parts of the same instant.
			btn_date.setText(dateFormat.format(datetimeUser));
			btn_time.setText(timeFormat.format(datetimeUser));
	
			// Mode de rafraichissement de la liste 
			gpsState = Tools.gpsStateForThermometer( activity , gpsState , false);
	
			// On affiche la themometre en fonction du gps
			if(gpsState)
			{
				// The GPS state picks the thermometer mode. With GPS the sections are shown in
				// hour mode; without it the adapter is built with its tracking flag set, because
				// it receives !thermometerInHourMode.
				thermometerInHourMode = true;
			}
			else
			{
				thermometerInHourMode = false;
			}
	
			// Récupération des étapes
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
	
			// Ajout des étapes dans la liste
			addSectionsInList(cSections,ListSections);
	
			// Création de l'adapter et du listener
			if(context.getResources().getBoolean(R.bool.externalTripPlanner) == true)
			{
				// When the external trip planner flag is set, sections whose transport mode is
				// WALK (in any letter case) and whose distance is 0 are removed before display.
				for(int i = 0 ; i < ListSections.size()  ; i++)
				{
					oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) ListSections.get(i);
					if(journeyDetailedSection.getTransportMode().equalsIgnoreCase("WALK") && journeyDetailedSection.getDistance()==0)
					{
						ListSections.remove(i);
					}
				}
			}
			
			// With no sections, no adapter or list listener is installed, so
			// lv_results.getAdapter() stays null; updateAdapter and the timer task check for that.
			if (ListSections.size() > 0)
			{
				// The adapter receives a copy of ListSections; later changes to the field reach it
				// only through updateAdapter. The last argument is passed as -1.
				JourneyDetailedAdapter adapter = new JourneyDetailedAdapter(this,R.layout.journeydetailed_display,new ArrayList<Object>(ListSections),!thermometerInHourMode,-1);
	
				// Swipe handling is installed only when no accessibility input method is running;
				// in that mode item clicks go through ActionIconsDialog instead.
				if (!InputMethodHelper.accessibilityIMEisRunning(context))
				{
					lv_results.setSwipeListViewListener(new BaseSwipeListViewListener()
					{
					    @Override
					    public void onStartTouch()
					    {
					        Log.d("SwipeList_onStartTouch", "Start Touch");
					    }
	
					    @Override
					    public void onStopTouch()
					    {
					        Log.d("SwipeList_onStopTouch", "Stop Touch");
					    }
	
					    @Override
					    public void onOpened(int position, boolean toRight)
					    {
					        Log.d("SwipeList_onOpened", "Position " + position + " ; ToRight " + toRight);
					    }
	
					    @Override
					    public void onClosed(int position, boolean fromRight)
					    {
					        Log.d("SwipeList_onClosed", "Position " + position + " ; FromRight " + fromRight);
					    }
	
					    @Override
					    public void onListChanged()
					    {
					    }
	
					    @Override
					    public void onMove(int position, float x)
					    {
					        Log.d("SwipeList_onMove", "Position " + position + " ; X " + x);
					    }
	
					    @Override
					    public void onStartOpen(int position, int action, boolean right)
					    {
					        Log.d("SwipeList_onStartOpen", "Position " + position + " ; Action " + action + " ; Right " + right);
					    }
	
					    @Override
					    public void onStartClose(int position, boolean right)
					    {
					        Log.d("SwipeList_onStartClose", "Position " + position + " ; Right " + right);
					    }
	
					    @Override
					    public void onClickFrontView(int position)
					    {
					    	// Tapping the front of a row opens the map centred on that section, as
					    	// computed in openMap.
					    	openMap(position);
					    }
	
					    @Override
					    public void onClickBackView(int position)
					    {
					    }
	
					    @Override
					    public void onDismiss(int[] reverseSortedPositions)
					    {
							// The positions arrive sorted from largest to smallest, so removing
							// them in that order leaves the smaller indices still valid. The
							// adapter is unwrapped from the HeaderViewListAdapter that the list
							// wraps around it.
							JourneyDetailedAdapter adapterJourneyDetailed = (JourneyDetailedAdapter) ((HeaderViewListAdapter) lv_results.getAdapter()).getWrappedAdapter();
					    	
							for (int position : reverseSortedPositions)
							{
								ListSections.remove(position);
							}
							
							adapterJourneyDetailed.notifyDataSetChanged();
					    }
					});
				}
				
				// The header frame is made to scroll with lv_results, down to a minimum height of
				// 0. This runs before setAdapter; elsewhere the list's adapter is always cast to
				// HeaderViewListAdapter, the wrapper ListView uses once header or footer views
				// exist.
				StikkyHeaderBuilder.stickTo(lv_results).setHeader(R.id.header, layout_container).minHeightHeader(0).build();
				
				lv_results.setAdapter(adapter);
	
				// In accessibility mode, tapping a row opens a dialog of the action icons found in
				// the row's back view. Icons whose parent is GONE are left out, and choosing one
				// clicks that parent. Swiping is also turned off.
				if (InputMethodHelper.accessibilityIMEisRunning(context))
				{
					lv_results.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							new ActionIconsDialog(context,true){
								@Override
								protected void onActionSelected(ImageView icon){
									((View)icon.getParent()).callOnClick();//Go to the section detail
								}
								@Override
								protected boolean isValidIcon(ImageView icon) {
									return ((View)icon.getParent()).getVisibility()!=View.GONE;
								}
							}.showDialog(view.findViewById(R.id.journeydetailed_display_ll_back));
						}
					});
					lv_results.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);//Disable drag action
				}
			}
	
			// Runs after the sections are loaded, so a date-extended section found by
			// addSectionsInList produces the warning on first display.
			checkIfSectionHasDateExtended();
			
			// A fresh request reference is taken even though no request is sent here, so the first
			// refresh reuses it.
			sUserRequestId = Tools.getUserRequestRef(context);
	
			// Builds the quick-action popup once per onCreate; its items are cached in fields and
			// reused.
			manageActionMenu();
	
			// Both thermometer timings come from integer resources.
			thermometer_ui_refresh_interval = context.getResources().getInteger(R.integer.thermometer_ui_refresh_interval);
			thermometer_invalidation_time = context.getResources().getInteger(R.integer.thermometer_invalidation_time);
			
			if(this.journey!=null && this.journeyDetailed!=null)
			{
				
			}
			
			//Initialisation de l'itinéraire planifié automatique
			if(    (SettingsManager.getInt(context,"SETTINGS_KEY_AUTOMATIC_PLAN",-1)==journeyDetailed.getJourneyId())
			   &&  (SettingsManager.getInt(context,"SETTINGS_JOURNEY_DETAILED_PLANNED_ID",-1)!=-1)
			  )
			{
				// Reached when the saved automatic-plan journey id equals this result's journey id
				// and a planned result id was saved. The previously planned result is marked not
				// planned and this one planned, so exactly one of the two carries the flag, and a
				// short confirmation is shown.
				int previousJourneyDetailedId = SettingsManager.getInt(context, "SETTINGS_JOURNEY_DETAILED_PLANNED_ID");
				oJourneyDetailed previousJourneyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(previousJourneyDetailedId);
				previousJourneyDetailed.setIsPlanned(false);
				DB.updateJourneyDetailedPlanned(previousJourneyDetailed);
				journeyDetailed.setIsPlanned(true);
				DB.updateJourneyDetailedPlanned(journeyDetailed);
				Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_added, Style.INFO, 1000);
			}
			// sauvegarde des valeurs par défaut
			SettingsManager.saveInt( context, "SETTINGS_KEY_AUTOMATIC_PLAN"         , -1);
			// Both keys go back to -1 every time a result is displayed, so a pending automatic
			// plan is applied at most once.
			SettingsManager.saveInt( context, "SETTINGS_JOURNEY_DETAILED_PLANNED_ID", -1);
			
			if(InputMethodHelper.accessibilityIMEisRunning(context))
			{
				
				// In accessibility mode the list is scrolled to its first row one second after
				// creation.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						lv_results.smoothScrollToPosition(0);
						Logger.getLogger().d(TAG, "List scroll to 0 (5)");
					}
					
				}, 1000);
			
			}
		}
	}

	/**
	 * Converts a list position to a section index by subtracting the header rows, then opens
	 * JourneyMapActivity for that section's result. Example: with one header row, tapping position
	 * 3 gives index 2 and sends journeysection_position 4, since the map receives the index plus
	 * 2. Positions at or past the end of ListSections are ignored.
	 */
	private void openMap(int position)
	{
		int i = position - lv_results.getHeaderViewsCount();
		
		if (i < ListSections.size())
		{
			Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
			Bundle infobunbleMapJourney = new Bundle();
			infobunbleMapJourney.putInt("journeydetailed_id", ((oJourneyDetailedSection) ListSections.get(i)).getJourneyDetailedId());
			infobunbleMapJourney.putInt("journeysection_position", i + 2);
			intentMapJourney.putExtras(infobunbleMapJourney);
			G.set("new_intent", null);
			startActivityForResult(intentMapJourney, 0);
			AnimationTool.leftTransitionAnimation(activity);
		}
	}

	/**
	 * Writes the journey's start and arrival into the two header fields as HTML: the optional
	 * number and the name in bold, then the city in grey brackets. Example: number "12", name
	 * "Station Road", city "Northtown" gives "<b>12 Station Road</b>" followed by " (Northtown)"
	 * in grey. When the project flag is set, a type icon is drawn to the left; a null name clears
	 * both the text and the icon.
	 */
	public void updateStartEnd()
	{
		// The colour int is written as hex with no padding. Example: 0xFF808080 becomes
		// "#ff808080", which is then used in the font tag.
		String sColorGrey = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
		Resources resources = activity.getResources();
		
		// Displaying start
		if (journey.getStartName() != null)
		{
			Drawable drawableStart = null;
			
			String sStart = "<b>";
			// Displaying start number
			if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
			{
				sStart += journey.getStartNumber() + " ";
			}
			sStart += journey.getStartName() + "</b>";

			if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0)
			{
				sStart += "<font color=\"" + sColorGrey + "\"> (" + journey.getStartCityName() + ")</font>";
			}

			et_start.setText(Html.fromHtml(sStart));

			// Without this flag drawableStart stays null, so the setCompoundDrawables call below
			// removes any icon.
			if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics))
			{
				// Start type to icon: 1 and 6 use the stop icon, 2 uses the place icon chosen by
				// start id, 3 and 7 the road icon, 5 the geolocation icon, 8 the bike park icon, 9
				// the park-and-ride icon, and any other value the stop icon.
				switch (journey.getStartType())
				{
					case 1:
					case 6:
					{
						drawableStart = resources.getDrawable(R.drawable.poi_stop);
						break;
					}
					case 2:
					{
						drawableStart = resources.getDrawable(Tools.getPlaceIcon(journey.getStartId()));
						break;
					}
					case 3:
					case 7:
					{
						drawableStart = resources.getDrawable(R.drawable.poi_road);
						break;
					}
					case 5:
					{
						drawableStart = resources.getDrawable(R.drawable.map_geolocalisation);
						break;
					}
					case 8:
					{
						drawableStart = resources.getDrawable(R.drawable.poi_bike_park);
						break;
					}
					case 9:
					{
						drawableStart = resources.getDrawable(R.drawable.poi_park_and_ride);
						break;
					}
					default:
					{
						drawableStart = resources.getDrawable(R.drawable.poi_stop);
					}
				}
				// setCompoundDrawables draws with the bounds already set on the drawable, so a
				// square bound of the single-line image height is set here first.
				drawableStart.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			}
			
			et_start.setCompoundDrawables(drawableStart, null, null, null);
			et_start.setCompoundDrawablePadding(4);
		}
		else
		{
			et_start.setText("");
			et_start.setCompoundDrawables (null, null, null, null);
		}
		
		
		// Displaying end
		if (journey.getArrivalName() != null)
		{
			// The arrival block repeats the start logic with the arrival getters and type-to-icon
			// table.
			Drawable drawableEnd = null;
			
			String sEnd = "<b>";
			// Displaying end number
			if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
			{
				sEnd += journey.getArrivalNumber() + " ";
			}
			sEnd += journey.getArrivalName() + "</b>";

			if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0)
			{
				sEnd += "<font color=\"" + sColorGrey + "\"> (" + journey.getArrivalCityName() + ")</font>";
			}

			et_end.setText(Html.fromHtml(sEnd));

			if (getResources().getBoolean(R.bool.specific_project_journey_show_start_end_type_pics))
			{
				switch (journey.getArrivalType())
				{
					case 1:
					case 6:
					{
						drawableEnd = resources.getDrawable(R.drawable.poi_stop);
						break;
					}
					case 2:
					{
						drawableEnd = resources.getDrawable(Tools.getPlaceIcon(journey.getArrivalId()));
						break;
					}
					case 3:
					case 7:
					{
						drawableEnd = resources.getDrawable(R.drawable.poi_road);
						break;
					}
					case 5:
					{
						drawableEnd = resources.getDrawable(R.drawable.map_geolocalisation);
						break;
					}
					case 8:
					{
						drawableEnd = resources.getDrawable(R.drawable.poi_bike_park);
						break;
					}
					case 9:
					{
						drawableEnd = resources.getDrawable(R.drawable.poi_park_and_ride);
						break;
					}
					default:
					{
						drawableEnd = resources.getDrawable(R.drawable.poi_stop);
					}
				}
				// Same square sizing as the start icon.
				drawableEnd.setBounds(0, 0, (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height), (int)resources.getDimension(R.dimen.app_Single_Line_Image_Height));
			}
			
			et_end.setCompoundDrawables(drawableEnd, null, null, null);
			et_end.setCompoundDrawablePadding(4);
		}
		else
		{
			et_end.setText("");
			et_end.setCompoundDrawables (null, null, null, null);
		}
	}

	
	/**
	 * Pushes a fresh copy of ListSections into the list's adapter, redraws the rows and repeats
	 * the date-extended check. When the list was created without an adapter because no sections
	 * existed, only the redraw and the check run.
	 */
	private void updateAdapter()
	{
		JourneyDetailedAdapter adapterJourneyDetailed = null;
		if (lv_results.getAdapter() != null)
			adapterJourneyDetailed = (JourneyDetailedAdapter) ((HeaderViewListAdapter) lv_results.getAdapter()).getWrappedAdapter();
		if (adapterJourneyDetailed != null)
		{
			// A copy is passed, so the adapter keeps its own list until the next update even if
			// ListSections is cleared in between.
			adapterJourneyDetailed.updateDataList(new ArrayList<Object>(ListSections));
			adapterJourneyDetailed.notifyDataSetChanged();
		}
		lv_results.invalidateViews();
		checkIfSectionHasDateExtended();
	}

	/**
	 * Shows one warning, in either the project's custom dialog or the standard builder, when any
	 * loaded section carried the date-extended flag; it does nothing otherwise.
	 */
	private void checkIfSectionHasDateExtended() {
		if(hasSectionWithDateExtended){
			if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
				DialogUpdate d = new DialogUpdate( this, R.string.Warning, R.string.trips_date_extended, 0, R.string.dialog_popup_ok);
				d.show();
			} else {
				new AlertDialog.Builder(this)
				   .setIcon(android.R.drawable.ic_dialog_alert)
				   .setTitle(R.string.Warning)
				   .setMessage(R.string.trips_date_extended)
				   .setPositiveButton(R.string.Ok, null)
				   .show();
			}
		}
	}


	/**
	 * Entry point for a full refresh. A tracked result is re-read from the tracked journey; any
	 * other result is searched again through refreshDate. Afterwards the header controls are
	 * enabled or disabled to match. Activity.runOnUiThread runs the block at once on the UI thread
	 * and posts it from any other thread.
	 */
	public void refreshData()
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The previous request reference is dropped before any refresh.
				sPreviousUserRequestId = null;
				if(isCurrentlyTracked())
				{
					refreshTracking();
				}
				else
				{
					refreshDate();
				}
				manageUi();
			}
		});
	}

	/**
	 * Kept in a field so the success and error callbacks can hide the crouton owned by this task.
	 */
	private RefreshHoursAsync refreshHoursAsync;
	
	/**
	 * Refreshes only the section hours of the current result through RefreshHoursAsync. The task's
	 * onSuccess reloads the sections and onError only hides its crouton.
	 */
	private void refreshHours()
	{
		// Refresh of the section hours, the results are handled in onSuccess() and onError()
		refreshHoursAsync = new RefreshHoursAsync(this, journeyDetailed){
			@Override
			public void onSuccess()
			{
				refreshHoursLoaded();
			}
			@Override
			public void onError()
			{
				refreshHoursError();
			}
			
		};
		
		refreshHoursAsync.execute();
	}
	
	/**
	 * Runs after the hours were refreshed: it reloads the sections from the database into
	 * ListSections, updates the list, hides the task's crouton, and shows a short confirmation
	 * only while the app is in the foreground.
	 */
	public void refreshHoursLoaded()
	{
		// Réinitialisation de la listeSections
		ListSections.clear();
		// Récupération des étapes
		Cursor cSections;
		cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		// Ajout des étapes dans la liste
		addSectionsInList(cSections,ListSections);

		// Mise à jour de l'adapteur
		updateAdapter();
		
		Crouton.hide(refreshHoursAsync.crouton);
		
		if(G.app.isForeground)
		{
	        Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
		}
	}
	
	/**
	 * On failure the loading crouton is hidden and the list keeps its previous hours.
	 */
	public void refreshHoursError()
	{
		Crouton.hide(refreshHoursAsync.crouton);
	}

	/**
	 * Returns whether the current result is tracked. It re-reads journeyDetailed from the database
	 * on every call and stores the fresh copy, or null if the row is gone, in the field; callers
	 * therefore see an updated journeyDetailed afterwards. With no current result it returns
	 * false.
	 */
	private boolean isCurrentlyTracked()
	{
		boolean tracked =  false ; 
		// Récupération du journeyDetailed dans la BDD
		if(journeyDetailed!=null)
		{
			journeyDetailed = (oJourneyDetailed)DB.getJourneyDetailed(journeyDetailed.getId());
			tracked = journeyDetailed != null ? journeyDetailed.isTracked() : false ;
		}
		return tracked ; 
	}
		
	/**
	 * Clears the journey's stale tracked result first, then reloads the tracked data only when
	 * some journey is being tracked and the current result is tracked.
	 */
	public void refreshDataIfRequired()
	{
		journey.cleanJourneyDetailedTracked();
		oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
		if (journeyTracked != null && isCurrentlyTracked() )
		{
			refreshTracking();
		}			
	}

	
	/**
	 * Switches the screen to the globally tracked journey and its tracked result, reloads that
	 * result's sections and rebuilds the menu. Callers in this class call it only after
	 * isCurrentlyTracked has returned true.
	 */
	public void refreshTracking()
	{ 
		oJourney journeyTracked =JourneyTracking.getCurrentlyTrackedJourney();
		
		journeyDetailed = journeyTracked.getJourneyDetailedTracked();
		journey = journeyTracked;
		// Réinitialisation de la listeSections
		ListSections.clear();

		// Récupération des étapes
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());

		// Ajout des étapes dans la liste
		addSectionsInList(cSections,ListSections);

		// Mise à jour de l'adapteur
		updateAdapter();
		// The options menu is rebuilt, because menu state depends on which result is now shown.
		invalidateOptionsMenu();
	}

	/**
	 * Replaces the refresh menu item's icon with a spinning image. The image and the clockwise
	 * animation are created once and reused, and the animation repeats forever until
	 * stopRefreshItemAnimation clears it. It does nothing before the menu exists.
	 */
	private void startRefreshItemAnimation()
	{
		if (mainMenu != null && mainMenu.findItem(R.id.menu_journeydetailed_refresh) != null)
		{
			MenuItem item = mainMenu.findItem(R.id.menu_journeydetailed_refresh);
			item.setActionView(null);

			if (ivRefresh == null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				ivRefresh = (ImageView)inflater.inflate(R.layout.icon_refresh, null);
			}

			if (rotationAnimation == null)
			{
				rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}

			item.setActionView(ivRefresh);
			ivRefresh.startAnimation(rotationAnimation);
		}
	}

	/**
	 * Stops the spin 500 ms later by clearing the animations and restoring the menu item's normal
	 * icon.
	 */
	private void stopRefreshItemAnimation()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				if (mainMenu != null && mainMenu.findItem(R.id.menu_journeydetailed_refresh) != null)
				{
					MenuItem item = mainMenu.findItem(R.id.menu_journeydetailed_refresh);

					if (item.getActionView() != null)
					{
						item.getActionView().clearAnimation();
					}
					ivRefresh.clearAnimation();
					item.setActionView(null);
				}
			}
		}, 500);

	}


	/**
	 * Ends this screen with result code 240, passing the current journey id when there is one, so
	 * the results list can run the new search itself.
	 */
	private void backToSynthesisForRefresh() {
		Logger.getLogger().d(TAG, "Back to synthesis for refresh");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(journey != null){
			bundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		}
		intent.putExtras(bundle);
		finishAndResult(240, intent);
	}


	private void refreshDate()
	{

		// When this project flag is set, every date or place change ends the screen instead of
		// searching here.
		if(context.getResources().getBoolean(R.bool.specific_project_journey_detailed_any_update_lead_back_to_synthesis))
		{
			backToSynthesisForRefresh(); // The synthesis is the one mainly in charge of the computation and call journeyDetailed to be updated
		}
		else
		{
			if(journey!=null)
			{
				// The user's position is refreshed first, since a start or arrival of type 5 is
				// sent as coordinates.
				journey.refreshUserLocation(true);
			}
			// Marks that a new search ran, so finishAndResult returns refreshed=true.
			bRefreshed = true;
			sUserRequestId = Tools.getUserRequestRef(context);
	
			String sTypeText = "";
			datetimeUser = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat( context.getString(R.string.time_format_dialog) );
			SimpleDateFormat dateFormat = new SimpleDateFormat( context.getString(R.string.date_format) );
			SimpleDateFormat timeFormat = new SimpleDateFormat( context.getString(R.string.time_format) );
	
			// The user is read again so a date, time or type just chosen in the dialogs is used.
			user = G.app.getUser_2();
			try
			{
				// If the saved hour does not parse, the trace is printed and the search uses the
				// current time set just above.
				datetimeUser = datetimeFormat.parse(user.getJourneyHour());
	
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
	
			if (user.getJourneyType() == 0)
			{
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			}
			else if (user.getJourneyType() == 1)
			{
				sTypeText = context.getString(R.string.journey_activity_arrival_type);
			}
			tv_type.setText(sTypeText);
			btn_date.setText(dateFormat.format(datetimeUser));
			btn_time.setText(timeFormat.format(datetimeUser));
	
			if (journeyDetailed != null)
			{
				journeyDetailed = (oJourneyDetailed)DB.getJourneyDetailed(journeyDetailed.getId());
				// The old result is deleted, steps first, then sections, then the result row,
				// unless it is planned or tracked; those are kept while a new result is searched.
				if (journeyDetailed.isPlanned() == false && journeyDetailed.isTracked()==false)
				{ 
					DB.removeJourneysDetailedStepByJourneyDetailed(journeyDetailed.getId());
					DB.removeJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
					DB.removeJourneyDetailed(journeyDetailed.getId());
				}
			}
	
			// Sends the new planner request; jsonLoaded or jsonError handles the answer.
			launchJourneyDetailed(datetimeUser);
		}
	}

	/**
	 * Handles a planner answer. The response bytes are decoded with the platform's default charset
	 * and saved through either the merged or the plain parser, which returns a status and the new
	 * result. The raw JSON is also stored on the journey. When the parser yields no result, a
	 * no-solution message is shown; otherwise the sections, distance and duration are reloaded. In
	 * every case the list is updated, the loading message hidden and the menu rebuilt.
	 */
	public void jsonLoaded(String[] tag, byte[] response, int modeId, String requestUrl)
	{
		String json = new String(response);
		boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

		
		// Ajout du json
		if (json != null)
		{
			// The current result's mode wins over the mode that came with the request.
			int iModeId = modeId;
			if (journeyDetailed != null)
				iModeId = journeyDetailed.getModeId();
				
			// On appelle la fonction pour le sauvegarder le journey et récupérer le journeyDetailed
			Pair<Integer,oJourneyDetailed> resultJourney;
			// The unified flag must match the one used in launchJourneyDetailed, since the two
			// planner formats differ.
			if(riUnifiedEnabled)
			{	
				resultJourney = Journey.saveMergedJourney(DB, journey, json, iModeId, requestUrl);
			}
			else	
			{
				resultJourney = Journey.saveJourney(DB, journey, json, iModeId, requestUrl);
			}
			
			// On stocke le journeyDetailed et le journey pour y avoir accès partout
			journeyDetailed = resultJourney.second;
			// If saving fails with an encoding error, the trace is printed and the flow continues
			// with the result already parsed.
			try {
				journey.setPlanTripResponse(json);
				journey.save();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Réinitialisation de la listeSections
			ListSections.clear();
			    
	
			// No result: a status of 2 picks the message for no solution without a position, and
			// any other status the plain no-solution message. The list is left empty.
			if (journeyDetailed == null)
			{
				if(resultJourney.first.intValue() == 2)
				{
					Tools.showCroutonInCurrentActivity(R.string.journeysynthesis_activity_no_solution_no_position,
							Style.INFO, 4000);
				}
				else
				{
					Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_no_solution,
						Style.INFO, 4000);
				}

			}
			else
			{
				
				// Récupération des étapes
				Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
	
				// Ajout des étapes dans la liste
				addSectionsInList(cSections,ListSections);
	
				// Display duration and distances
				String sDistance = context.getString(R.string.journeydetailed_activity_distance) + " "
						+ Tools.getHumanDistance(journeyDetailed.getDistance());
				String sDuration = context.getString(R.string.journeydetailed_activity_duration) + " "
						+ Tools.getHumanDuration(context, journeyDetailed.getDuration());
	
				tv_distance.setText(sDistance);
				tv_duration.setText(sDuration);
			}
		}
		// Runs on both branches, so an empty result also leaves an empty list and hides the
		// loading crouton.
		updateAdapter();		
		stopMessage();
		invalidateOptionsMenu();

	}
	
	/**
	 * Network or parse failure: the current result is dropped and the list emptied, so the map
	 * action and popup items that need a result stop working until a later search succeeds.
	 */
	public void jsonError(String[] tag, Exception e, int modeId)
	{
		log("jsonError " + e.getMessage());
		journeyDetailed =null ;
		// Réinitialisation de la listeSections
		ListSections.clear();
		Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_network_error, Style.INFO, 4000);
		updateAdapter();
		stopMessage();
		invalidateOptionsMenu();
	}
	
	/**
	 * Shifts a time by one minute according to the journey type: 60000 ms is added for type 0 and
	 * subtracted for type 1; other types leave it unchanged. Example: 10:00:00 with type 0 gives
	 * 10:01:00, and with type 1 gives 09:59:00.
	 */
	private Date newDateForDetailed(long lNewDate)
	{
		// Lecture de la date du journeyDetailed
		switch (journey.getType())
		{
			case 0:
				lNewDate += 60000;
				break;
			case 1:
				lNewDate -= 60000;
				break;
		}
		return new Date(lNewDate);
	}

	/**
	 * Last GPS state seen by Tools.gpsStateForThermometer. It is passed back into that call each
	 * time as the previous state.
	 */
	private boolean gpsState = true;
    /**
     * True when the thermometer shows hours, false when it follows position; the adapter's
     * tracking flag is always its negation.
     */
    private boolean thermometerInHourMode = true;
	
	/**
	 * Timer task that re-evaluates the GPS state and switches the adapter between hour mode and
	 * tracking mode.
	 */
	class UpdateJourneyDetailedTimeTask extends TimerTask
	{
		@Override
		public void run()
		{
			// TimerTask.run executes on the timer's own thread, so the work is posted to the UI
			// thread before it touches the list.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
                    // No adapter exists when the result had no sections; the task then does
                    // nothing.
                    if (lv_results.getAdapter() == null)
                        return;
                    JourneyDetailedAdapter adapterJourneyDetailed  = (JourneyDetailedAdapter) ((HeaderViewListAdapter) lv_results.getAdapter()).getWrappedAdapter();
                    gpsState = Tools.gpsStateForThermometer(activity , gpsState , true);
                    
                    if(gpsState){
                        thermometerInHourMode = true;
                    } else {
                        thermometerInHourMode = false;
                    }
                    
                    adapterJourneyDetailed.setTracking(!thermometerInHourMode);
                    adapterJourneyDetailed.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Each time the screen comes back, focus is taken from the start and end fields when in touch
	 * mode, and the header controls are re-enabled or disabled according to the tracking state.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		G.del("new_intent");
		if(timerUpdateAdapter == null && thermometer_ui_refresh_interval > 0)
		{
		}
		
		View content = findViewById(android.R.id.content);
		// Only in touch mode: a keyboard or accessibility user keeps their focus position.
		if(content.isInTouchMode()) {
			View focused = getCurrentFocus();
			if(focused == et_start || focused == et_end) {
				focused.clearFocus();
			}
		}
	  	
        manageUi();
	}

	/**
	 * Stops the adapter timer and any thermometer timer while the screen is not visible.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		log("onPause");
		// Suppression du timer de l'heure
		if (timerUpdateAdapter != null)
		{
			timerUpdateAdapter.cancel();
			timerUpdateAdapter = null;
		}

		// Stop du timer pour la mise à jour du thermometre
		if( mThermometerTrackingTimer!=null )
			mThermometerTrackingTimer.cancel();		
	}

	/**
	 * Back always returns result 90 with the refreshed flag and current result id, via
	 * finishAndResult.
	 */
	@Override
	public void onBackPressed()
	{
		finishAndResult();
	}

	/**
	 * Handles every child screen launched with request code 0 and dispatches on the result code.
	 * RESULT_OK quits the app, 20 follows a start or arrival change, 150 a switch to another
	 * result, 170 a refresh from the section screen, 140 is passed straight back, and 190 follows
	 * a settings change. Any other code reloads the journey header. Open swipe rows are closed
	 * afterwards in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 0)
		{
			if (resultCode == RESULT_OK)
			{
				finishApp(false);
			}

			// Retour de la sélection du départ ou de l'arrivée
			else if (resultCode == 20)
			{
				// When the selector returns a journey id, that journey replaces the current one;
				// otherwise the current journey is reloaded by its own id to pick up the edits.
				if(data !=null && data.getIntExtra( "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID" , Integer.MIN_VALUE)!=Integer.MIN_VALUE )
				{
					journey = (oJourney) DB.getJourney(data.getIntExtra( "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID" , Integer.MIN_VALUE));
					if(journey!=null)
						journey.refreshUserLocation(true);
				}
				else if (journey != null)
				{
					journey = (oJourney) DB.getJourney(journey.getId());
					if(journey!=null)
						journey.refreshUserLocation(true);
				}
				
				// Mise à jour de départ et arrivée
				if(journey!=null)
				{
					updateStartEnd();
					
					// Si les points de départ et d'arrivée sont identiques on prévient
					if(! journey.areStartArrivalTheSame())
					{
						// Réinitialisation de la listeSections
						ListSections.clear();
						// Only when start and arrival differ are the list cleared and a new search
						// run; identical points produce a warning and no request.
						updateAdapter();
						refreshDate();
						invalidateOptionsMenu();
					}
					else
					{
						JourneyTools.warnSameStartEnd(context, journey);
					}
	
				}
			}
			// Changement d'itinéraire détaillé
			else if (resultCode == 150)
			{
				if (journeyDetailed != null)
				{
					// On conserve l'id courant au cas où l'intent ne renvoie rien
					int journeyDetailedIdCurrent = journeyDetailed.getId();
							
					// The new result is applied only when the extra is present. A tracked result
					// is reloaded from tracking; otherwise a new search runs only if the id
					// actually changed.
					if(data !=null && data.getIntExtra( "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID" , Integer.MIN_VALUE)!=Integer.MIN_VALUE )
					{
						journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(data.getIntExtra( "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID" , Integer.MIN_VALUE));

						// Le changement de journey detailed implique une actualisation complète si nécessaire
						// Si on passe sur un itineraire tracked on rafraichit en
						if(isCurrentlyTracked())
						{
							refreshTracking();
						}
						else if(journeyDetailed!=null && journeyDetailed.getId()!=journeyDetailedIdCurrent) // directement si cela change d'itineraire manuel
						{
							refreshDate();
							invalidateOptionsMenu();
						}
					
						manageUi();
					}
				}
			}
			
			// Rafraichissement d'un itineraire tracked depuis le liste des étapes
			else if  (resultCode == 170 && data!=null)
			{
				// The section screen already refreshed: the result is re-read and its sections
				// reloaded without a network request.
				if( data.getBooleanExtra("refreshed" , false) )
				{
					if(journeyDetailed != null)
					{
						journeyDetailed = (oJourneyDetailed)DB.getJourneyDetailed(journeyDetailed.getId());
						invalidateOptionsMenu();
						ListSections.clear();
						Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
						addSectionsInList(cSections,ListSections);
						updateAdapter();
					}						
				}
				else if ( data.getBooleanExtra(JourneyDetailedSectionActivity.EXTRA_DELEGATE_REFRESH, false) == true)
				{
					// Same choice as the menu refresh. For an untracked, unfinished result, a full
					// search runs when the start is the user's position (type 5) on a pure RI
					// result, and only the hours are refreshed otherwise; a tracked or finished
					// result gets a full refresh.
					if(isCurrentlyTracked()==false && journeyDetailed!=null && ((journeyDetailed==null || journeyDetailed.isFinished() == false)))
					{
						if(journeyDetailed!=null && journeyDetailed.getJourney().getStartType()==5 && journeyDetailed.isPureRI()){
							refreshData();
						} else {
							refreshHours();
						}
					}
					else
					{
						refreshData();
					}
				}
			}

			// On veut revenir sur l'écran de résultats
			else if (resultCode == 140)
			{
				// Result 140 and its data are handed unchanged to this screen's caller.
				finishAndResult(140, data);
			}
			// Verification du changement de préférence 
			else if (resultCode == 190)
			{
				// Settings changed while away: if the signature taken before opening settings
				// differs, the screen returns to the results list for a new search.
				int newSignature = SettingsManager.getSignature(context);
				if(signature != newSignature)
				{
					backToSynthesisForRefresh();
				}
			}
			else
			{
				journey = (oJourney)DB.getJourney(journey.getId());
				updateStartEnd();
			}
		}
		// The delay lets the returning screen settle before any swiped-open rows are closed.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_results.closeOpenedItems();
            }
        }, 250);
	}

    /**
     * Blocks changes to date, time, start and arrival while the result is tracked. Each of the
     * four isCurrentlyTracked calls re-reads the result from the database.
     */
    private void manageUi() {
        btn_date.setEnabled(!isCurrentlyTracked());
        btn_time.setEnabled(!isCurrentlyTracked());
        et_start.setEnabled(!isCurrentlyTracked());
        et_end.setEnabled(!isCurrentlyTracked());
    }
	
	/**
	 * Asks for confirmation before quitting. On yes, it reports the background state with value 1L
	 * and finishes the application. The standard-dialog branch also unregisters this activity's
	 * GPS callback first.
	 */
	@Override
	public void finishApp()
	{
		if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
			final DialogYesNo d = new DialogYesNo(context);
			
			d.setActionYes(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.getDialog().dismiss();
					
			        G.app.svc.launch("app_state_background", 1L);
			        G.app.applicationFinish();
				}
			});
			d.show();
		} else {
			final JourneyDetailedActivity activity = this;
			
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
		            if(dialog!=null)
		                dialog.dismiss();
					G.removeServiceCallBack((IServiceGpsCallback)activity);
		            G.app.svc.launch("app_state_background", 1L);
		            G.app.applicationFinish();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
		}
	}

	
	/**
	 * Returns code 90 with the refreshed flag and, when a result exists, its id. The result goes
	 * to the parent activity when this one is embedded. A home screen is ensured before finishing.
	 */
	public void finishAndResult()
	{
		G.del(this.getClass().getName());
		Intent intentDetailed = new Intent();
		intentDetailed.putExtra("refreshed", bRefreshed);
		if (journeyDetailed != null)
		{
			intentDetailed.putExtra("journeydetailed_id", journeyDetailed.getId());
		}
		
		// Support ActionBar
		if (getParent() == null)
		{
			setResult(90, intentDetailed);
		}
		else
		{
			getParent().setResult(90, intentDetailed);
		}

		verifyHome();
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}


	/**
	 * Same finishing sequence but with the caller's code and data; it is used for 140 and 240.
	 */
	private void finishAndResult(int resultCode, Intent data) {
		G.del(this.getClass().getName());
		// Support ActionBar
		if (getParent() == null)
		{
			setResult(resultCode, data);
		}
		else
		{
			getParent().setResult(resultCode, data);
		}
		
		verifyHome();
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId()
	{
		// The inherited menu setup inflates this layout.
		return R.menu.menu_journeydetailed_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base class inflates the menu first; the items below are then adjusted.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);

		// Kept so the refresh animation methods can find the refresh item.
		mainMenu = menu;
		
		// Favoris
		manageFavoriteMenuItem(menu.findItem(R.id.menu_journeydetailed_favorite));
		
		// Retour
		MenuItem menuReturn = menu.findItem(R.id.menu_journeydetailed_return);
		// The return-journey action is offered only through the quick-action popup, so its menu
		// item is hidden here.
		menuReturn.setVisible(false);

		// Journey planned if need
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived))
		{
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
		}
		
		// Displaying recent item if needed
		JourneyActivity.manageRecentVisibility(menu);
		
		return isDisplayed;
	}

	
	/**
	 * Hide the favorite menu item.
	 */
	private void manageFavoriteMenuItem(MenuItem favoriteItem)
	{
		favoriteItem.setVisible(false);
	}
	
	/**
	 * Dispatches toolbar and overflow menu items. Unknown items go to the base class; the map and
	 * favorite items report unhandled when they cannot act.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_journeydetailed_map)
		{
			// The map needs a result; without one the item is reported as unhandled.
			if (journeyDetailed == null)
			{
				handled = false;
			}
			else
			{
				Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
				Bundle infobunbleMapJourney = new Bundle();
				infobunbleMapJourney.putInt("journeydetailed_id", journeyDetailed.getId());
				intentMapJourney.putExtras(infobunbleMapJourney);
				G.set("new_intent", null);
				startActivityForResult(intentMapJourney, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		}
		else if (itemId == R.id.menu_exit_application)
		{
			finishApp();
		}
		else if (itemId == R.id.menu_journeydetailed_favorite)
		{
			FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
			if(!favoriteOnClickController.isFavoriteAvailable(context))
			{
				handled=false;
			}
			else
			{
				// The checked state records whether the journey is a favorite. The icon and the
				// sync call follow it: 15 is sent on removal and 14 on addition.
				if (item.isChecked())
				{
					// On enlève des favoris
					int nResult = oFavorite.removeFavoriteWithToast(context, DB, journey);
					// When nothing was removed, the method returns at once and the checked state
					// is not flipped.
					if (nResult > 0)
					{
						item.setIcon(R.drawable.favoris2);
	
						AppMain.TO_DELETE_synchronizeFavoriteToServer(15, journey.getId());
					}
					else
					{
						// Sinon rien n'a été supprimé
						return handled;
					}
				}
				else
				{
					
					// On ajoute aux favoris
					oFavoriteJourney favoriteJourney = new oFavoriteJourney();
					favoriteJourney.setId(journey.getId());
					favoriteJourney.insertFavoriteWithToast(context, DB);

					item.setIcon(R.drawable.favoris1);
	
					AppMain.TO_DELETE_synchronizeFavoriteToServer(14, journey.getId());
				}
				item.setChecked(!item.isChecked());
			}
		}
		else if (itemId == R.id.menu_journeydetailed_return)
		{
			if (journey != null)
			{
				// The reverse journey is saved before its id is put in the result, and code 140
				// then sends the caller to the results for it.
				oJourney returnJourney = journey.getReturn();
				returnJourney.save();

				Bundle infoBunble = new Bundle();
				infoBunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", returnJourney.getId());

				Intent intent = new Intent();
				intent.putExtras(infoBunble);
				finishAndResult(140, intent);
			}
		}

		// Synchronisation
		else if ( itemId == R.id.menu_journeydetailed_refresh || itemId == R.id.refresh )
		{
			// For an untracked, unfinished result, a full search runs only when the start is the
			// user's position (type 5) on a pure RI result; otherwise only the hours are
			// refreshed. A tracked, missing or finished result goes through refreshData.
			if(	!isCurrentlyTracked()
					&& journeyDetailed!=null
					&& (
					     (journeyDetailed==null || journeyDetailed.isFinished() == false) 
					   )
			  )
			{
				if(journeyDetailed!=null && journeyDetailed.getJourney().getStartType()==5 && journeyDetailed.isPureRI()){
					refreshData();
				} else {
					refreshHours();
				}
			}
			else
			{
				refreshData();
			}
		} 
		
		else if (itemId == R.id.journey)
		{
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
		}
		
		else if (itemId == R.id.journey_planned)
		{
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		}
		
		else if (itemId == R.id.journey_recent)
		{
			// With no journey in the history window, a message is shown instead of an empty
			// dialog.
			if(DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this))==0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent,Style.INFO,4000);
			}else{
				showRecentsInDialog();
			}
		}
		
		else if (itemId == R.id.journey_favorite)
		{
			if(DB.getFavoriteJourneysCount()==0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite,Style.INFO,4000);
			}else{
				showFavoritesInDialog();
			}

		}

		else if (itemId == R.id.share)
		{
			// Shares an image of the whole root view with the standard subject and message.
			Sharer.shareViewAsImage(JourneyDetailedActivity.this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		
		else if (itemId == R.id.settings)
		{
			// The signature is captured before settings open, so result 190 can tell whether
			// anything changed.
			signature = SettingsManager.getSignature(context);
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey))
			{
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			}
			else
			{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		}

		else if (itemId == R.id.welcome_screen)
		{
				// All activities are cleared before the home screen opens.
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		
	
		return handled;
	}
	
	/**
	 * Lists recent journeys in a dialog. Picking one makes it the current journey, runs a full
	 * refresh and redraws the header.
	 */
	private void showRecentsInDialog() {
		// Création du dialog
		final AlertDialog dialog;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		
		if(isCustomDialogActivated) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		}
		else {
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setTitle(R.string.journey_activity_recent_dialog_title);

		ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();

		List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items),
                Settings.getHistoryRetainTimeValue(this));
		// History journeys are wrapped as oFavoriteJourney with source HISTORY, so the favorites
		// dialog adapter can list them.
		for(oJourney j : journeys){
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		builder.setView(lv_favorites);
		dialog = builder.createAccessible();

		// On renseigne l'adapter
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				// refreshData runs its block straight away on the UI thread, so the new journey's
				// search starts before updateStartEnd redraws the header.
				journey = fj.getJourney();
				refreshData();
				updateStartEnd();
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});

		dialog.show();
		
		if(isCustomDialogActivated) {
			// Tint cannot be done before, if it was done, it would not be kept
			// after potential orientation changes
			// So we need to wait for the dialog to be shown
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	/**
	 * Same dialog as the recents one but filled with every saved favorite journey.
	 */
	private void showFavoritesInDialog()
	{
		// Création du dialog
		final AlertDialog dialog;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		
		if(isCustomDialogActivated) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		}
		else {
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setTitle(R.string.journey_activity_favorite_dialog_title);

		ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();

		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());

		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);

		builder.setView(lv_favorites);
		dialog = builder.createAccessible();

		// On renseigne l'adapter
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				refreshData();
				updateStartEnd();
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});

		dialog.show();
		
		if(isCustomDialogActivated) {
			// Tint cannot be done before, if it was done, it would not be kept
			// after potential orientation changes
			// So we need to wait for the dialog to be shown
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean handled;
		// The back key goes through onBackPressed, so it returns the same result 90.
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keycode, event);
		}
		
		return handled;
	}

	/**
	 * Builds and sends one planner request for the current journey at the given date. The
	 * departure or arrival type is saved on the journey first and the loading message shown. Start
	 * and arrival are encoded by id or by coordinates, user settings are turned into query
	 * parameters, and one endpoint is chosen per mode id, or the single unified endpoint when that
	 * flag is on. Nothing is sent when the journey is null.
	 */
	private void launchJourneyDetailed(Date date)
	{

		// The key is chosen by whether the planner URL contains "preprod.".
		String threeScaleKey = "&user_key=" + Tools.getThreeScaleKey(context, context.getString(R.string.url_journey_planner).contains("preprod."));

		// The date is sent as yyyy-MM-dd and the time as hour and minute joined by a dash; the
		// unified request joins both with an underscore.
		String sDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String sTime = new SimpleDateFormat("HH-mm").format(date);
		
		// Gestion du départ, de l'arrivée
		String sStartType = "";
		String sArrivalType = "";
		String sType = "";
		String sStartRequest = "";
		String sArrivalRequest = "";
		
		boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);
		

		if (journey != null)
		{
			// Enregistrement du type de l'itinéraire (départ ou arrivée)
			journey.setType(user.getJourneyType());
			// The user's current departure or arrival choice is stored on the journey before the
			// request is built from it.
			journey.save();
			startMessage();

			// Déterminer le type du départ pour la requête
			switch (journey.getType())
			{
				// Type 0 asks for a departure time and type 1 for an arrival time; the parameter
				// name depends on the unified flag. Any other type leaves sType empty.
				case 0:
					if(riUnifiedEnabled){
						sType = "DEPARTURE";
					} else {
						sType = "DepartureTime";
					}
					break;
				case 1:
					if(riUnifiedEnabled){
						sType = "ARRIVAL";
					} else {
					sType = "ArrivalTime";
					}
					break;
			}

			// On fait correspondre les types entre le schéma SmartCatchDB et les
			// webService
			switch (journey.getStartType())
			{
				// Local place type to planner type: 1 is BOARDING_POSITION, 2, 8 and 9 are POI, 3
				// and 7 are ADDRESS, and 6 is STOP_PLACE. Types 4 and 5 have no type string
				// because they are sent as coordinates.
				case 1:
					sStartType = "BOARDING_POSITION";
					break;
				case 2:
					sStartType = "POI";
					break;
				case 3:
				case 7:
					sStartType = "ADDRESS";
					break;
				case 6:
					sStartType = "STOP_PLACE";
					break;
				case 8:
					sStartType = "POI";
					break;
				case 9:
					sStartType = "POI";
					break;
			}
			// On fait correspondre les types entre le schéma SmartCatchDB et les
			// webServices
			switch (journey.getArrivalType())
			{
				case 1:
					sArrivalType = "BOARDING_POSITION";
					break;
				case 2:
					sArrivalType = "POI";
					break;
				case 3:
				case 7:
					sArrivalType = "ADDRESS";
					break;
				case 6:
					sArrivalType = "STOP_PLACE";
					break;
				case 8:
					sArrivalType = "POI";
					break;
				case 9:
					sArrivalType = "POI";
					break;
			}

			// Départ par identifiant ou par coordonnées
			switch (journey.getStartType())
			{
				// Places with an id are sent by id, with the street number appended after "$" when
				// there is one. Example (non-unified): id 123, number "4", type 3 gives
				// "&DepId=123$4&DepType=ADDRESS".
				case 1:
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
				case 9:
					if(riUnifiedEnabled){
						sStartRequest = "&DepartureId=" + journey.getStartId();
						if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
						{
							sStartRequest += "$" + journey.getStartNumber(); 
						}
						sStartRequest += "&DepartureType=" + sStartType;
					} else {
						sStartRequest = "&DepId=" + journey.getStartId();
				
						if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0)
						{
							sStartRequest += "$" + journey.getStartNumber(); 
						}
						sStartRequest += "&DepType=" + sStartType;
					}
					break;
				// Types 4 and 5 are sent by latitude and longitude.
				case 4:
				case 5:
					if(riUnifiedEnabled){
						sStartRequest = "&DepartureLatitude=" + journey.getStartLatitude() + "&DepartureLongitude=" + journey.getStartLongitude();
					} else {
						sStartRequest = "&DepLat=" + journey.getStartLatitude() + "&DepLon=" + journey.getStartLongitude();
					}
					break;
			}
	
			// Arrivée par identifiant ou par coordonnées
			switch (journey.getArrivalType())
			{
				case 1:
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
				case 9:
					if(riUnifiedEnabled){
						sArrivalRequest = "&ArrivalId=" + journey.getArrivalId();
						if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
						{
							sArrivalRequest += "$" + journey.getArrivalNumber();
						}
						sArrivalRequest += "&ArrivalType=" + sArrivalType;
					} else {
						sArrivalRequest = "&ArrId=" + journey.getArrivalId();
        				
						if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0)
						{
							sArrivalRequest += "$" + journey.getArrivalNumber();
						}
						sArrivalRequest += "&ArrType=" + sArrivalType;
					}
					break;
				case 4:
				case 5:
					if (riUnifiedEnabled){
						sArrivalRequest = "&ArrivalLatitude=" + journey.getArrivalLatitude() + "&ArrivalLongitude=" + journey.getArrivalLongitude();
					} else {
						sArrivalRequest = "&ArrLat=" + journey.getArrivalLatitude() + "&ArrLon=" + journey.getArrivalLongitude();
					}
					break;
			}

			// The algorithm is FASTEST only when the trip option setting equals the "fastest"
			// value; any other setting sends MINCHANGES.
			String sAlgo = "FASTEST";
			if (Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_fastest)) == false)
			{
				sAlgo = "MINCHANGES";
			}

			int MaxWalkDist = Settings.getMaximumWalkDistance(context);
			int MaxBikeDist = Settings.getMaximumBikeDistance(context);
			int MaxRouteDist = Settings.getMaximumCarDistance(context);
			if( riUnifiedEnabled == false ){
				// The non-unified planner takes bike and car distances divided by 1000, using
				// integer division. Example: 2500 becomes 2.
				MaxBikeDist = MaxBikeDist / 1000;
			    MaxRouteDist = MaxRouteDist / 1000;
			}
			int BikeSpeedValue = Settings.getBikeSpeedValue(context);
            
            int WalkSpeedValue = Settings.getWalkSpeedValue(context);

		    // Besoin de passer la valeur totale
		    int iBikeType = Settings.getBikeTypeSelectedIndex(context);
		    // Bike type index 1 doubles the bike distance after the division. Example: 5 becomes
		    // 10.
		    if(iBikeType == 1){
		        MaxBikeDist*=2;
		    }

			int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);

			String sParkType="CategoryTypes=";
			String bikeParkType="CategoryTypes=";
			int iCarLocation = Settings.getCarLocationSelectedIndex(context);

			if (riUnifiedEnabled){
			    sParkType="&StopToPlaceCar=";
			    bikeParkType="&StopToPlaceBike=";
			}
			// Non-unified: car location 1 sends "CategoryTypes=6", and car location 2 sends
			// "CategoryTypes=11" with iCarLocation rewritten to 1 for the StopPark parameter.
			// Every other case appends the raw indexes, and in unified mode the car and bike
			// prefixes are "&StopToPlaceCar=" and "&StopToPlaceBike=".
			if( riUnifiedEnabled == false && iCarLocation == 1 ){
			    sParkType += "6";
			} else if( riUnifiedEnabled == false && iCarLocation == 2 ){
			    iCarLocation = 1;
			    sParkType += "11";
			} else {
			    sParkType += iCarLocation;
			    bikeParkType += iBikeLocation;
			}

            
			/// For secureBikeLevel we need the default settings from ressources
			String sSecureBikeLevel = Integer.toString(context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
			
            // A selected bike-path setting overrides the resource default with "2".
            if(Settings.isBikePathSelected(context)){
            	sSecureBikeLevel = "2";
            }
        
            String sLanguage = Locale.getDefault().getLanguage();

            boolean ignoreFilters = false;
            String sModes = "";
            String sTripModes = "";
            // Modes are joined with "|" and the resource's additional modes appended. Example:
            // ["BUS", "TRAM"] gives "BUS|TRAM|" followed by that resource text.
            ArrayList<String> arrayModes = Settings.getTransportModes(context, true, ignoreFilters, false);
            for (String sMode : arrayModes)
            {
            	sModes += sMode + "|";
            }
            sModes += context.getString(R.string.journey_default_additionnal_modes);

            // The same modes fetched through the three-argument overload; this string is used only
            // by the unified request.
            ArrayList<String> arrayTripModes = Settings.getTransportModes(context, true, ignoreFilters);
            for (String sTripMode : arrayTripModes)
            {
                sTripModes += sTripMode + "|";
            }
            
            String forbiddenOperators = "";
            List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
            
            context.getString(R.string.specific_project_cityevent_network_suffix);
            
            // Each provider whose setting is false is added to the forbidden list, and providers
            // without a stored setting count as allowed. Example: providers 4 and 9 switched off
            // give "&ForbiddenOperatorIds=4|9".
            for (oTransport provider : providers)
        	{
        		String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_"+provider.getShortIdTransport();
        		if (ignoreFilters || SettingsManager.getBoolean(context, settingKey, true))
        		{
        			continue;
        		}

    			if (forbiddenOperators.isEmpty())
    			{
    				forbiddenOperators+="&ForbiddenOperatorIds=" ;
        		}
    			else
    			{
    				forbiddenOperators+="|";
    			}
    			
    			
    			forbiddenOperators+= provider.getId();
    		}
            
            boolean bikeOnBoard;
            // Bike on board counts only when the setting exists and is true.
            if (SettingsManager.contains( context , "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")
            		&& SettingsManager.getBoolean( context , "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD")){
            	bikeOnBoard = true;
            } else {
            	bikeOnBoard = false;
            }
            
// lancement de la requête au WS

            int modeid = 0;
            // The current result's mode is preferred, then the journey's mode, then 0.
            if (journeyDetailed != null)
            	modeid = journeyDetailed.getModeId();
            else if (journey != null)
            	modeid = journey.getModeId(); 

            
            String vehicleJourneyAttribute = "";
            // Bike on board is sent as a vehicle attribute only for modes 0 and 5; wheelchair adds
            // "pmr". Example: both active on mode 0 give
            // "&VehicleJourneyAttribute=BikeOnBoard|pmr".
            if( (modeid == 0 || modeid == 5) && bikeOnBoard){
            	vehicleJourneyAttribute = "&VehicleJourneyAttribute=BikeOnBoard";
            }
            
            if( SettingsManager.contains( context , "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")
            		&& SettingsManager.getBoolean( context , "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")){
            	if(vehicleJourneyAttribute.isEmpty()){
            		vehicleJourneyAttribute = "&VehicleJourneyAttribute=pmr";
            	} else {
            		vehicleJourneyAttribute = vehicleJourneyAttribute + "|pmr";
            	}
            	
            }
            
            String sAccessibility = "";
            // The unified request carries wheelchair access as a separate parameter.
            if(riUnifiedEnabled
            		&& SettingsManager.contains( context , "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")
            		&& SettingsManager.getBoolean( context , "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")){
            	sAccessibility = "&Accessibility=WheelChair";
            }

            String sBikeOnBoard = "";
            if(bikeOnBoard){
            	sBikeOnBoard =  "&BikeOnBoard=1";
            }
            
            int boardingTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
            int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);

            // The "no car mode" setting sends zero boarding and parking times.
            if( SettingsManager.getBoolean( context ,"SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")  )
            {
	        	boardingTime = 0;
	        	parkTime = 0;
            }
            String goThrough = "";

            // GoThrough is "true" with the parking car mode and empty otherwise.
            if( SettingsManager.getBoolean( context , "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING"))
            {
            	goThrough = "true";
            }
            
            // When the server decides velocity, BikeVelocity is left out of the bike requests.
            boolean velocityServerside = context.getResources().getBoolean(R.bool.specific_project_journey_velocity_decided_serverside);
            // Appended to every non-unified request except modes 13 and 14; the unified request
            // does not carry it.
            String maxTrips = "&MaxTrips=3";
            
            // The mode id travels with the request, so both callbacks receive the mode the request
            // was built for.
            HttpAsyncJourneyDetailed httpJourneyDetailed = new HttpAsyncJourneyDetailed(modeid)
			{
				@Override
				public void onSuccess()
				{
					jsonLoaded(tag, response, mModeId, url);
				}
				
				@Override
				public void onError()
				{
					jsonError(tag,exception,mModeId);
				}
			};
				
			if(!riUnifiedEnabled){
				// Gestion du type de mode
					switch (modeid)
					{
						// Mode 0: multimodal request with walk limits, modes, forbidden operators,
						// disruptions and vehicle attributes.
						case 0:
							// Appel par multimodal
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo + "&UserRequestRef="
	                                + sUserRequestId + threeScaleKey
	                                + "&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed=" +  WalkSpeedValue
	                                + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage
		                            + "&Modes=" + sModes
	                                + forbiddenOperators
                                    + "&Disruptions=1"
                                    + vehicleJourneyAttribute
                                    + maxTrips);
		
							break;
		
						// Mode 1: car-only request with boarding and parking times and the park
						// type parameter.
						case 1:
							// Appel voiture
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_cartrip)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&CalcMode="
		                            + "REALTIME" + "&Language=" + sLanguage 
	                                + "&BoardingTime=" + boardingTime + "&ParkTime=" + parkTime
	                                + "&GoThrough=" + goThrough + "&" + sParkType
	                                + maxTrips);
		
							break;
		
						case 2:
							// Appel vélo simple
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_biketrip)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo + "&UserRequestRef="
	                                + sUserRequestId + threeScaleKey + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue)
	                                + "&MaxBikeDist=" + MaxBikeDist + "&secureBikeLevel="
	                                + sSecureBikeLevel + "&CalcMode=" + "REALTIME" + "&Language="
		                            + sLanguage
	                                + maxTrips);
		
							break;
		
						case 3:
							// Appel vélib seul
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_bikesharingtrip)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo + "&UserRequestRef="
	                                + sUserRequestId + threeScaleKey + "&CalcMode=" + "REALTIME"
	                                + "&MaxWalkDist=" + MaxWalkDist + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&secureBikeLevel="
	                                + sSecureBikeLevel + "&Language=" + sLanguage
	                                + maxTrips);
		
							break;
	
						// Mode 4: car plus transit. StopPark carries the car location after the
						// index-2 rewrite above.
						case 4:
							// Appel de tracé avec voiture
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithcar)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&CalcMode="
		                            + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist + "&MaxRouteDist="
		                            + MaxRouteDist + "&WalkSpeed=" + WalkSpeedValue + "&StopPark=" + iCarLocation
		                            + "&before=1&Language=" + sLanguage
		                            + "&Modes=" + sModes 
	                                + "&BoardingTime=" + boardingTime + "&ParkTime=" + parkTime
	                                + "&" + sParkType
	                                + forbiddenOperators
	                                + "&Disruptions=1"
	                                + vehicleJourneyAttribute
	                                + maxTrips);
		
							break;
		
						// Mode 5: bike plus transit. StopPark carries the bike location index.
						case 5:
							// Appel de tracé avec vélo
		
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbike)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&CalcMode="
		                            + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed="
		                            + WalkSpeedValue + "&MaxBikeDist=" + MaxBikeDist + "&StopPark="
	                                + iBikeLocation + "&before=1"
	                                + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue)
	                                + "&secureBikeLevel=" + sSecureBikeLevel
	                                + "&Language=" + sLanguage + "&Modes=" + sModes
	                                + forbiddenOperators
	                                + "&Disruptions=1"
	                                + vehicleJourneyAttribute
	                                + maxTrips);
		
		
							break;
		
						// Modes 6 and 7 use the same endpoint and differ by bikeorder 1 or 2; mode
						// 7 also sends the walk speed.
						case 6:
							// Appel de tracé avec Vélib
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&CalcMode="
		                            + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist="
	                                + MaxBikeDist + "&bikeorder=1"
	                                + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue)
	                                + "&secureBikeLevel=" + sSecureBikeLevel
	                                + "&Language=" + sLanguage + "&Modes=" + sModes
	                                + forbiddenOperators
	                                + "&Disruptions=1"
	                                + vehicleJourneyAttribute
	                                + maxTrips);
		
							break;
		
						case 7:
							// Appel de tracé avec Vélib
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithbikesharing)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&CalcMode="
		                            + "REALTIME" + "&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist="
	                                + MaxBikeDist + "&bikeorder=2"
	                                + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue)
	                                + "&WalkSpeed=" + WalkSpeedValue
	                                + "&secureBikeLevel=" + sSecureBikeLevel
	                                + "&Language=" + sLanguage + "&Modes=" + sModes
	                                + forbiddenOperators
	                                + "&Disruptions=1"
	                                + vehicleJourneyAttribute
	                                + maxTrips);
		
							break;
		
						case 8:
							// Appel Mode marche
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_walktrip)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey
	                                + "&WalkSpeed=" + WalkSpeedValue
	                                + "&MaxWalkDist=" + MaxWalkDist
	                                + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage
	                                + maxTrips);
		
							break;
		
						// Modes 13 and 14 use their own endpoints and omit MaxTrips.
						case 13:
							// Appel par ToD sans voiture
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_todtrip)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&MaxWalkDist="
	                                + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&MaxRouteDist=" + MaxRouteDist
		                            + "&CalcMode=" + "REALTIME" + "&Language=" + sLanguage);
		
							break;
		
						case 14:
							// Appel par ToD avec voiture
		
							httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_plantripwithtod)
	                                + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date="
		                            + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo
		                            + "&UserRequestRef=" + sUserRequestId + threeScaleKey + "&MaxWalkDist="
	                                + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&CalcMode="
		                            + "REALTIME" + "&before=1&Language=" + sLanguage + "&Modes="
		                            + sModes);
		
							break;
					}
			} else {
	        	
	        	// Unified planner: one endpoint for every mode, with the date and time in one
	        	// parameter and the type in DateType.
	        	httpJourneyDetailed.request(context.getString(R.string.url_journey_planner_unified_plantrip)
	        			+ context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest + "&Date=" + sDate + "_" + sTime
	        			+ "&DateType=" + sType
						+ "&Algorithm=" + sAlgo + threeScaleKey + "&UserRequestRef=" + sUserRequestId
						+ "&MaxWalkDistance=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue
						+ "&MaxBikeDistance=" + MaxBikeDist + "&MaxCarDistance=" + MaxRouteDist + "&BikeSpeed="
						+ BikeSpeedValue + "&BikeSecurityLevel=" + sSecureBikeLevel + "&TripModes=" + sTripModes
						+ forbiddenOperators + sParkType + bikeParkType + sAccessibility + sBikeOnBoard
						+ "&Modes=" + sModes);
				
			}

		}
	}

	// Déclenchement d'un nouveau message "Recherche d'itinéraires"
	private void startMessage()
	{

		// Shows the loading crouton once. Its duration is -1, which Crouton treats as infinite, so
		// it stays until stopMessage hides it.
		if (bMessageDisplayed == false)
		{
			bMessageDisplayed = true;
			
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.journeydetailed_activity_load_in_progress));
	        crouton_loading.setConfiguration(new Configuration.Builder().setDuration(-1).build());
	        crouton_loading.show();
		}
	}

	// Suppression du message "Recherche d'itinéraires"
	private void stopMessage()
	{
		// Hides the loading crouton only if one is showing and resets the guard for the next
		// search.
		if (bMessageDisplayed == true)
		{
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}

	/**
	 * Reads every row of the cursor into section objects appended to the given list in cursor
	 * order. A private-vehicle section keeps the screen on, and a date-extended section sets the
	 * warning flag. The cursor is closed after reading.
	 */
	private void addSectionsInList(Cursor cSections, ArrayList<Object> list) {
		if (cSections != null)
		{
			if (cSections.getCount() > 0)
			{
				if (cSections.moveToFirst())
				{
					do
					{
						// Transformation des données en objet
						oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
	
						if (objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0)
						{ // On garde l'écran allumé si l'utilisateur se déplace en voiture
							Tools.keepScreenOn(activity, true);
						}
						
						if(objJourneyDetailedSection.getIsDateExtended() == 1){
							hasSectionWithDateExtended = true;
						}
						
						list.add(objJourneyDetailedSection);
					}
					while (cSections.moveToNext());
				}
			}
		}
		// The cursor is closed here, so callers must not reuse it.
		cSections.close(); 
	}



	/**
	 * Replaces "my location" (type 5) on the journey's start or arrival with the real place at the
	 * matching end of the result, so the journey can be saved as a favorite or planned. It returns
	 * true when such a place was found, or when the journey does not involve the user's position
	 * but has sections. The journey is written to the database and the header redrawn whenever it
	 * involves the user's position and sections exist.
	 */
	private boolean resolveMyLocation()
	{
		boolean ok = false;
		
		// Find mylocation and get the corresponding city for saving it in favorite
		if (journey.concernUserPosition() && ListSections.size() > 0)
		{
			// My location is the start: we use the start of the first section
			if (journey.getStartType() == 5)
			{
				// The start comes from the first section's start point.
				oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(0);
				journey.setStartType(oJDS.getStartType());
				journey.setStartId(oJDS.getStartId());
				String sStartName = "";
				String sStartCity = "";
				int nStartCityId = 0;

				switch(oJDS.getStartType())
				{
					case 1:
					{
						oStop oSt = (oStop) DB.getStop(oJDS.getStartId());
						if (oSt != null)
						{
							nStartCityId = oSt.getCityId();
							sStartName = oSt.getLogicalName();
						}
						else
							journey.setStartType(5); 
						break;
					}
					case 2:
					case 8:
					case 9:
					{
			        	// Types 2, 8 and 9 are looked up as a parking, then a bike station, then a
			        	// place. The first match gives the name and city; with no match the type
			        	// falls back to 5.
			        	oParking oPa = DB.getParking(oJDS.getStartId());
			        	if(oPa!=null)
			        	{
			        		nStartCityId = oPa.getCityId();
			        		sStartName = oPa.getName(); 
			        	}
			        	else
			        	{
			        		oBikeStation oBi = DB.getBikeStation(oJDS.getStartId());
			        		if(oBi!=null)
			        		{
			        			nStartCityId = oBi.getCityId();
			        			sStartName = oBi.getName() ;
			        		}
			        		else
			        		{
					        	oPlace oPl = (oPlace) DB.getPlace(oJDS.getStartId());
					        	if (oPl != null)
					        	{
					        		nStartCityId = oPl.getCityId();
					        		sStartName = oPl.getName();
					        	}
					        	else
					        		journey.setStartType(5);
			        		}
			        	}
			        	break;
					}
					case 3:
					case 7:
					{
						oStreet oS = (oStreet) DB.getStreet(oJDS.getStartId());
						if (oS != null)
						{
							nStartCityId = oS.getCityId();
							sStartName = oS.getName();
							// A street number is placed before the street name. Example: "7" and
							// "Main Street" give "7 Main Street".
							if (oS.getNumber() != null && ! oS.getNumber().isEmpty())
								sStartName = oS.getNumber() + " " + sStartName; 
						}
						else
							journey.setStartType(5); 
						break;
					}
					case 6:
					{
						oStop oSl = (oStop) DB.getStopByLogical(oJDS.getStartId());
						if (oSl != null)
						{
							nStartCityId = oSl.getCityId();
							sStartName = oSl.getLogicalName(); 
						}
						else
							journey.setStartType(5); 
						break;
					}
					default:
						journey.setStartType(5);
						break;
				}
				
				// The city is looked up even when nothing was found; its id is then 0.
				oCity oCi = (oCity) DB.getCity(nStartCityId) ;
				if (oCi != null)
					sStartCity = oCi.getName();
				// Name and city are stored only if the place was resolved; a type still at 5
				// leaves the journey as "my location" and the result false.
				if(journey.getStartType() != 5)
				{
					journey.setStartCityId(nStartCityId);
					journey.setStartCityName(sStartCity);
					journey.setStartName(sStartName);
					ok = true;
				}
			}
			// My location is the arrival: we use the end of the last section
			else if (journey.getArrivalType() == 5)
			{
				// The arrival comes from the last section's end point, with the same lookups as
				// the start.
				oJourneyDetailedSection oJDS = (oJourneyDetailedSection) ListSections.get(ListSections.size()-1);
				journey.setArrivalType(oJDS.getEndType());
				journey.setArrivalId(oJDS.getEndId());
				String sArrivalName = "";
				String sArrivalCity = "";
				int nArrivalCityId = 0;

				switch(oJDS.getEndType())
				{
					case 1:
					{
						oStop oSt = (oStop) DB.getStop(oJDS.getEndId());
						if (oSt != null)
						{
							nArrivalCityId = oSt.getCityId();
							sArrivalName = oSt.getLogicalName();
						}
						else
							journey.setArrivalType(5); 
						break;
					}
					case 2:
					case 8:
					case 9:
					{
			        	oParking oPa = DB.getParking(oJDS.getEndId());
			        	if(oPa!=null)
			        	{
			        		nArrivalCityId = oPa.getCityId();
			        		sArrivalName = oPa.getName(); 
			        	}
			        	else
			        	{
			        		oBikeStation oBi = DB.getBikeStation(oJDS.getEndId());
			        		if(oBi!=null)
			        		{
			        			nArrivalCityId = oBi.getCityId();
			        			sArrivalName = oBi.getName() ;
			        		}
			        		else
			        		{
					        	oPlace oPl = (oPlace) DB.getPlace(oJDS.getEndId());
					        	if (oPl != null)
					        	{
					        		nArrivalCityId = oPl.getCityId();
					        		sArrivalName = oPl.getName();
					        	}
					        	else
					        		journey.setArrivalType(5);
			        		}
			        	}
			        	break;
					}
					case 3:
					case 7:
					{
						oStreet oS = (oStreet) DB.getStreet(oJDS.getEndId());
						if (oS != null)
						{
							nArrivalCityId = oS.getCityId();
							sArrivalName = oS.getName();
							if (oS.getNumber() != null && ! oS.getNumber().isEmpty())
								sArrivalName = oS.getNumber() + " " + sArrivalName; 
						}
						else
							journey.setArrivalType(5); 
						break;
					}
					case 6:
					{
						oStop oSl = (oStop) DB.getStopByLogical(oJDS.getEndId());
						if (oSl != null)
						{
							nArrivalCityId = oSl.getCityId();
							sArrivalName = oSl.getLogicalName(); 
						}
						else
							journey.setArrivalType(5); 
						break;
					}
					default:
						journey.setArrivalType(5);
						break;
				}
				
				oCity oCi = (oCity) DB.getCity(nArrivalCityId) ;
				if (oCi != null)
					sArrivalCity = oCi.getName();
				if(journey.getArrivalType() != 5)
				{
					journey.setArrivalCityId(nArrivalCityId);
					journey.setArrivalCityName(sArrivalCity);
					journey.setArrivalName(sArrivalName);
					ok = true;
				}
			}

			// Save new info in the journey
			G.app.getDB().updateJourney(journey, journey.getId());
			// The header is redrawn with the resolved names.
			updateStartEnd();
		}
		else if (ListSections.size()>0) // journey do not concern my position but we can plan with
			ok = true;
		else // journey do not concern my position and ListSections.size() <= 0
			ok = false;
		
		return ok;
	}

	/**
	 * Builds the quick-action popup opened by ivActionMenu. The favorite, return-journey and
	 * optional save items come first, then feedback, tracking, planned, diagnostic mail and alarm
	 * items, each present only when its project flag is set. Items kept in fields are created once
	 * and reused. One listener dispatches on the item's action id.
	 */
	private void manageActionMenu() {

		final JourneyDetailedQuickAction mQuickAction = new JourneyDetailedQuickAction(this);
		
        final Resources resources = getResources();
		
        // The item is cached because the listener and preShow read its view later.
        if(favoriteItem == null){
        	favoriteItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_FAVORITE, getString(R.string.favorites_home_activity_title), getResources().getDrawable(R.drawable.favoris2));
        }
		mQuickAction.addActionItem(favoriteItem);
		
		// Save is offered only when journeys are not recorded automatically.
		if(!Settings.areJourneysAutomaticalyRecorded(this)) {
		    if(saveItem == null){
		    	saveItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_SAVE, getString(R.string.save), resources.getDrawable(R.drawable.toolbar_save));
		    }
			mQuickAction.addActionItem(saveItem);
		}
		
		// The return-journey item is always present.
		mQuickAction.addActionItem(new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_RETURN_JOURNEY, getString(R.string.journeydetailed_activity_return_journey), resources.getDrawable(R.drawable.iti_return_trip)));
		
        boolean hasFeedback = G.app.context.getResources().getBoolean(R.bool.specific_project_feedback_actived);
        if (hasFeedback)
        {
            mQuickAction.addActionItem(new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_FEEDBACK, getString(R.string.settings_activity_opinion), resources.getDrawable(R.drawable.social_comment)));
        }
        
        boolean hasTracking = G.app.context.getResources().getBoolean(R.bool.specific_project_tracking_actived);
        if(hasTracking)
        {
        	
    		if(trackingItem == null){
        		trackingItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_TRACKING, getString(R.string.journeydetailed_activity_tracking), getResources().getDrawable(R.drawable.iti_smart_assistant));
        	}
        	mQuickAction.addActionItem(trackingItem);
        }
        
    	boolean hasPlanned = G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived);
        if(hasPlanned){
        	if(plannedItem == null){
        		plannedItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_PLANNED, getString(R.string.journeydetailed_activity_plan_journey), getResources().getDrawable(R.drawable.iti_plan));
        	}
        	mQuickAction.addActionItem(plannedItem);
        }
        boolean hasDiagnosticMail = G.app.context.getResources().getBoolean(R.bool.specific_project_journey_diagnostic_mail_actived);
        if(hasDiagnosticMail){
        	if(diagnosticMailItem == null){
        		diagnosticMailItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_DIAGNOSTIC_MAIL, getString(R.string.journeydetailed_activity_diagnostic_mail), getResources().getDrawable(R.drawable.social_mail));
        	}
        	mQuickAction.addActionItem(diagnosticMailItem);
            Logger.getLogger().d(TAG, "Succesfully added diag mail item");
        }
        
        boolean hasAlert = G.app.context.getResources().getBoolean(R.bool.specific_project_journey_arrival_alarm_actived);
        if(hasAlert){
        	if(alertItem == null){
        		alertItem = new ActionItem(JourneyDetailedQuickAction.ACTION_ITEM_ALARM, getString(R.string.journeydetailed_activity_alarm), getResources().getDrawable(R.drawable.misc_alarm));
        	}
        	mQuickAction.addActionItem(alertItem);
            Logger.getLogger().d(TAG, "Succesfully added arrival alarm item");
        }
        
        // Each branch acts on the current journey or result at click time, not at build time.
        mQuickAction.setOnActionItemClickListener(new OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction quickAction, int pos, final int actionId) {
                quickAction.getActionItem(pos);

                switch (actionId) {
                    case JourneyDetailedQuickAction.ACTION_ITEM_FAVORITE:
                    	
                        if (journey != null) {

                        	final View favoriteView = favoriteItem.getView();
                        	
                            // Find mylocation and get the corresponding city for saving it in favorite
                        	if (resolveMyLocation()) {
                            
                            	// Favorites change only when the user's position resolves to a
                            	// real place and the favorite feature is available; the icon,
                            	// accessibility text and sync code (15 on removal, 14 on addition)
                            	// follow the database state.
                            	FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
                            	if(favoriteOnClickController.isFavoriteAvailable(context))
                            	{
									if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
		                                // On enlève des favoris
		                                int nResult = oFavorite.removeFavoriteWithToast(context, DB, journey);
		                                if (nResult > 0) {
		                                    if(favoriteView != null && favoriteView.findViewById(R.id.iv_icon) != null){
		                                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris2);
		                                    }
		                                    // Envoi de la notification pour sync serveur
		                                    AppMain.TO_DELETE_synchronizeFavoriteToServer(15, journey.getId());
				                            if(favoriteView != null) {
		                                    	favoriteView.setContentDescription(getString(R.string.favorites_add_accessibility)); 
		                                    }
		                                }
		                                else
		                                {
		                                	// Nothing was removed, so the menu is left as it is.
		                                	break;
		                                }
		                            }
		                            else
		                            {
		                                // On ajoute aux favoris
	                                    oFavoriteJourney favoriteJourney = new oFavoriteJourney();
	                                    favoriteJourney.setId(journey.getId());
	                                    favoriteJourney.insertFavoriteWithToast(context, DB);
	
	                                    if(favoriteView!=null && favoriteView.findViewById(R.id.iv_icon) != null){
	                                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris1);
	                                    }
	
										// Envoi de la notification pour sync serveur
										AppMain.TO_DELETE_synchronizeFavoriteToServer(14, journey.getId());
			                            if(favoriteView != null) {
	                                    	favoriteView.setContentDescription(getString(R.string.favorites_remove_accessibility)); 
	                                    }
		                            }
		                            invalidateOptionsMenu();
                            	}
                            }
                        }
                        
                        break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_SAVE:
                        // The save item hides itself once the journey is marked saved by the user.
                        if(journey != null) {
                            journey.setSavedByUser(true);
                            journey.save();
                            saveItem.getView().setVisibility(View.GONE);
                        }
                        break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_RETURN_JOURNEY:
                        if (journey != null) {

                        	oJourney returnJourney;
                        	
                        	// A journey created by tracking reverses its parent journey. If the
                        	// parent cannot be loaded, an error is logged and the journey's own
                        	// reverse is used.
                        	if (journey.getTrackingParentJourneyId()>0)
                        	{
                        		try
                        		{
                        	        returnJourney = (( oJourney )DB.getJourney(journey.getTrackingParentJourneyId())).getReturn();
                        		}
                        		catch (NullPointerException e) 
                        		{
                        			G.app.err("La trajet parent d'id="+journey.getTrackingParentJourneyId()+" pour le trajet d'id="+journey.getId()+" ne semble pas exister c'est bizarre");
                        	        returnJourney = journey.getReturn();
                        		}
                        	}
                        	else
                        	{
                        	    returnJourney = journey.getReturn();
                        	}
                        	
                            // The reverse journey is saved, then its id is returned with code 140,
                            // as in the menu's return item.
                            returnJourney.save();

                            Bundle infoBunble = new Bundle();
                            infoBunble.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", returnJourney.getId());

                            Intent intent = new Intent();
                            intent.putExtras(infoBunble);
                            finishAndResult(140, intent);
                        }
                        break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_FEEDBACK :
                        // The popup is closed before the rating dialog opens.
                        if (mQuickAction != null) {
                            mQuickAction.dismiss();
                        }
                            showJourneyRating();
                        break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_DIAGNOSTIC_MAIL:
                    	if (journeyDetailed != null)
                    		openDiagnosticMail();
                    	break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_ALARM:
                    	if (journeyDetailed != null)
                    		setAlarm();
                    	break;
                    case JourneyDetailedQuickAction.ACTION_ITEM_TRACKING:
                    	// Three outcomes: another result is already tracked, so a message is
                    	// shown; this result is tracked, so tracking is disabled; otherwise
                    	// tracking is enabled after a GPS check. The success and error runnables
                    	// below close the progress dialog.
                    	oJourney currentlyTrackedJourney = JourneyTracking.getCurrentlyTrackedJourney();
                    	if(     currentlyTrackedJourney!=null 
                    			&& journeyDetailed!=null 
                    			&& currentlyTrackedJourney.getJourneyDetailedTracked()!=null 
                    			&& currentlyTrackedJourney.getJourneyDetailedTracked().getId()!=journeyDetailed.getId()	
                    	   )
                     	{
                    		Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_already_tracking, Style.INFO, 1000);
                    	}
                     	else if (isCurrentlyTracked() )
                    	{
                    		// The deactivation progress dialog can be cancelled by the user; the
                    		// activation one cannot.
                    		trackingProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.journeydetailed_activity_tracking_deactivation), true, true);
                    		journey.disableTracking(
                    				disableTrackingSuccess,
                    				disableTrackingError
                    			);
                    		
                    		mThermometerTracking = false;
                    	}
                    	else { // Trop préventif  
	                    	
	                    	// A stored GPS state of 0 shows a prompt offering the location
	                    	// settings and stops without enabling tracking.
	                    	oState state = (oState) G.app.getDB().getState(); 
	                    	if( state!=null&& state.getGps() == 0 )
	                    	{ 
	                    		
	                    		if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
	                    			final DialogYesNo dialogYesNo = new DialogYesNo(context, R.string.user_activate_gps_service_title, R.string.user_activate_gps_service_message, R.string.dialog_cancel_button, R.string.dialog_show_gps_settings);
	                    			dialogYesNo.setActionYes(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if(dialogYesNo.getDialog() != null)
												dialogYesNo.getDialog().dismiss();
											// Opens the system location settings screen.
											startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));										
										}
									});
	                                dialogYesNo.getDialog().setCanceledOnTouchOutside(false);
	                    			dialogYesNo.show();
	                    		} else {
	                    			new AlertDialog.Builder(context)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.user_activate_gps_service_title)
	                                .setMessage(R.string.user_activate_gps_service_message)
								    .setPositiveButton(R.string.dialog_ok_button, null)
									.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
				
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											if(dialog != null)
											{
												dialog.dismiss();
											}
											startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}
									})
									.show();
	                    		}
								
								break ; 
							}
	                    	
	                    	trackingProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.journeydetailed_activity_tracking_activation), true);
                    		journey.enableTracking(
                    				journeyDetailed,
                    				enableTrackingSuccess,
                    				enableTrackingError
                    			);
	                    	
	                    	// The thermometer is switched to position mode as soon as enabling
	                    	// starts.
	                    	mThermometerTracking = true;
                    	}
                    	break;
                    	
                    case JourneyDetailedQuickAction.ACTION_ITEM_PLANNED:
                    	
                    	// Plans or unplans the result and changes the item's title to match. A
                    	// finished result cannot be planned, and the user's position is resolved
                    	// before planning so the stored journey names a real place.
                    	final View plannedView = plannedItem.getView();
                    	
                    	if (journeyDetailed == null)
                    	{
                    		break;
                    	}
                    	if (journeyDetailed.isFinished() == true)
                    	{
                    		Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_finished, Style.ALERT, 4000);
                    	}
                    	else if (journeyDetailed.isPlanned())
                        {
                    		((TextView)plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_plan_journey);
                            journeyDetailed.setIsPlanned(false);
                            DB.updateJourneyDetailedPlanned(journeyDetailed);
                            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_removed, Style.INFO, 1000);
                        }
                        else
                        {
                        	((TextView)plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_journey_planned);
                        	resolveMyLocation();
                        	journeyDetailed.setIsPlanned(true);
                            DB.updateJourneyDetailedPlanned(journeyDetailed);
                            Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_journey_planned_added, Style.INFO, 1000);
                        }
                    	
                    	break;
                }
            }
        });

        // Click sur l'icône action
        ivActionMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mQuickAction.show(v);
                }
            });
        ivActionMenu.setContentDescription(getString(R.string.journeydetailed_activity_show_quick_action_title_help));
	}

	/**
	 * After tracking is enabled: the progress dialog is closed, the persistent notification shown,
	 * member tracking started and the GPS service restarted, then the header controls are locked.
	 */
	private Runnable enableTrackingSuccess = new Runnable() {
		
		@Override
		public void run() {
			if( trackingProgressDialog!=null && trackingProgressDialog.isShowing() )
			{
				trackingProgressDialog.dismiss();
			}	
			
			JourneyTracking.enablePersistentNotification(G.app.context, journeyDetailed);
			
			ServiceMain.startServiceMemberTracking();
			// Début du tracking de la position
			ServiceMain.stopServiceGps();
			// The GPS service is stopped and then started again.
			ServiceMain.startServiceGps();

			Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_success, Style.INFO, 4000);
			
			commonPostTracking();
		}
	} ; 
	
	/**
	 * On failure only the dialog is closed and an alert shown; the controls are refreshed so they
	 * match the stored state.
	 */
	private Runnable enableTrackingError = new Runnable() {
		
		@Override
		public void run() {
			if( trackingProgressDialog!=null && trackingProgressDialog.isShowing() )
			{
				trackingProgressDialog.dismiss();
			}
			
			Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_fail, Style.ALERT, 4000);

			commonPostTracking();
		}
	} ; 
	
	/**
	 * After tracking is disabled, the notification is removed and member tracking stopped.
	 */
	private Runnable disableTrackingSuccess = new Runnable() {
		
		@Override
		public void run() {
			if( trackingProgressDialog!=null && trackingProgressDialog.isShowing() )
			{
				trackingProgressDialog.dismiss();
			}
			

			JourneyTracking.disablePersistentNotification(JourneyDetailedActivity.this);
			ServiceMain.stopServiceMemberTracking();
	
			Tools.showCroutonInCurrentActivity(R.string.journeydetailed_activity_tracking_disabled, Style.INFO, 4000);
			
			commonPostTracking();
		}
	} ; 
	
	/**
	 * Even when disabling fails, member tracking is stopped and the notification removed.
	 */
	private Runnable disableTrackingError = new Runnable() {
		
		@Override
		public void run() {
			if( trackingProgressDialog!=null && trackingProgressDialog.isShowing() )
			{
				trackingProgressDialog.dismiss();
			}
			
			ServiceMain.stopServiceMemberTracking();
			JourneyTracking.disablePersistentNotification(JourneyDetailedActivity.this) ;

			commonPostTracking();
		}
	} ; 
	
	/**
	 * Shared end of every tracking outcome: the controls are set for the new state and the dialog
	 * reference is dropped.
	 */
	private void commonPostTracking()
	{
        manageUi();		
		trackingProgressDialog = null ; 
	}
	
 
	/**
	 * Opens the five-star rating dialog. Each star view shares one listener, which sends a
	 * pre-filled mail and closes the dialog.
	 */
	private void showJourneyRating() {
		// Création du dialog
		final AlertDialog dialog;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		
		if(isCustomDialogActivated) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		}
		else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(R.string.journeydetailed_activity_rating_dialog_title);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.journeydetailed_activity_rating, null);


		// One listener serves all five star views; the clicked view's tag gives the star count.
		RatingOnClickListener ratingOnClickListener = new RatingOnClickListener();
        view.findViewById(R.id.journeydetailed_activity_rating_five_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_four_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_three_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_two_stars).setOnClickListener(ratingOnClickListener);
        view.findViewById(R.id.journeydetailed_activity_rating_one_star).setOnClickListener(ratingOnClickListener);

		builder.setView(view);
		dialog = builder.createAccessible();
        // The dialog exists only after createAccessible, so it is handed to the listener
        // afterwards.
        ratingOnClickListener.setDialog(dialog);

		dialog.show();
		
		if(isCustomDialogActivated) {
			// Tint cannot be done before, if it was done, it would not be kept
			// after potential orientation changes
			// So we need to wait for the dialog to be shown
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null)
			{
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}

	}


    /**
     * Click handler for the rating stars. It fills a mail template with user, journey and result
     * details and sends it to the contact address.
     */
    private class RatingOnClickListener implements View.OnClickListener {

        private AlertDialog dialog;
        /**
         * Template whose ${...} keys are filled by getMailMessage through StrSubstitutor.
         */
        private final String mailMessage = getString(R.string.rating_dialog_user_id)+"${abo_id} \n"
                +getString(R.string.rating_dialog_departure_id) +"${id_start} \n"
                +getString(R.string.rating_dialog_departure_type)+"${type_start} \n"
                +getString(R.string.rating_dialog_arrival_id)   +"${id_end} \n"
                +getString(R.string.rating_dialog_arrival_type) +"${type_end} \n"
                +getString(R.string.rating_dialog_date_and_time)+"${date_time} \n"
                +getString(R.string.rating_dialog_departure_time)+"${hour_start} \n"
                +getString(R.string.rating_dialog_arrival_time) +"${hour_end} \n"
                +getString(R.string.rating_dialog_comment)      +"${nb_stars} "
                +getString(R.string.rating_dialog_stars);

        public RatingOnClickListener(){
        }

        public void setDialog(AlertDialog dialog){
            this.dialog = dialog;
        }

        public AlertDialog getDialog(){
            return dialog;
        }

        @Override
        public void onClick(View v){

            oUser user;
            // The screen's user is used when present; otherwise it is fetched again. Without a
            // user no mail is sent, but the dialog is still closed.
            if(  JourneyDetailedActivity.this.user!=null  )
                user = JourneyDetailedActivity.this.user ;
            else
                user = G.app.getUser_2();

            if (user != null) {
	            Context vcontext = v.getContext();
                String msg = getMailMessage(user.getAbnId(), (String) v.getTag());
                String email = vcontext.getString(R.string.settings_contact_us_email);
                String subject = vcontext.getString(R.string.journeydetailed_activity_rating_subject);
                Tools.sendMail(vcontext, email, subject, msg, "Envoyez votre avis");
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Fills the template. The subscriber id always comes from the user; the journey fields,
         * the date and the hours use empty strings or a fixed text when the journey or result is
         * null.
         */
        private String getMailMessage(int abnId, String stars) {
            final HashMap<String, String> valuesMap = new HashMap<String, String>();

            // User Id
            valuesMap.put("abo_id", String.valueOf(abnId));
            // Journey tab
            if( journey!=null ){
	            valuesMap.put("id_start", String.valueOf(journey.getStartId()));
	            valuesMap.put("type_start", String.valueOf(journey.getStartType()));
	            valuesMap.put("id_end", String.valueOf(journey.getArrivalId()));
	            valuesMap.put("type_end", String.valueOf(journey.getArrivalType()));
            }
            else { // empty in case null
            	valuesMap.put("id_start", "");
            	valuesMap.put("type_start", "");
            	valuesMap.put("id_end", "");
            	valuesMap.put("type_end", "");
            }
            // journeyDetailed tab
            if(journeyDetailed!=null){
	            valuesMap.put("date_time", String.valueOf(journeyDetailed.getDateTime()));
            }
            else {
            	valuesMap.put("date_time", "");
            }
            valuesMap.put("hour_start", journeyDetailed!=null ? journeyDetailed.getDepartureDate() : "inconnue (trajet sans solution)");
            valuesMap.put("hour_end", journeyDetailed!=null ? journeyDetailed.getArrivalDate() : "inconnue (trajet sans solution)" );
            
            valuesMap.put("nb_stars", stars);

            // StrSubstitutor replaces each ${key} with the matching map value and leaves unknown
            // keys as they are.
            final StrSubstitutor sub = new StrSubstitutor(valuesMap);
            return sub.replace(mailMessage);
        }
    }

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * If no home activity is registered under either name form, one is started before this screen
	 * finishes.
	 */
	private void verifyHome()
	{
		if (G.app.getActivityByName(G.app.context.getPackageName()+Tools.getSubNameAndSimpleNameForClass (HomeActivity.class)) == null
				&& G.app.getActivityByName(HomeActivity.class.getName()) == null)
		{
			G.set("new_intent", null);
			
			Intent intentHome = Tools.createIntentByPackage(activity, HomeActivity.class);
			startActivity(intentHome);
		}
	}

	/**
	 * Position, provider and status callbacks do nothing on this screen.
	 */
	@Override
	public void refreshPosition()
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Logs the new GPS status unless the event is 4 and the started flag equals
	 * mThermometerTracking. While mThermometerTracking is null, every event is logged.
	 */
	@Override
	public void onGpsStatusChanged(boolean started, int event)
	{
		if( (4!=event) || Boolean.valueOf(started).equals(mThermometerTracking)==false )
		{
			G.log(this, "Nouveau status gps: started="+started);	
		}
	}
	
	/**
	 * Cancels any pending thermometer timer.
	 */
	private void scheduleThemometerMethodUpdate( boolean started )
	{
		
		// Cancel any current task 
		if( mThermometerTrackingTimer!=null )
			mThermometerTrackingTimer.cancel();

	}
		
	
	/**
	 * Timer task that switches the thermometer between position and hour mode. It shows the GPS
	 * found or lost alert only when mock settings are off and the app is in the foreground.
	 */
	class UpdateThermometerStatus extends TimerTask
	{
		private boolean newStatus;
		
		public UpdateThermometerStatus(boolean status)
		{
			newStatus = status;
		}

		@Override
		public void run()
		{
			G.log(this, "On base maintenant le thermometre sur:" + (newStatus ? "position" : "heure"));
			mThermometerTracking = newStatus;
			int idMessage = mThermometerTracking ? R.string.tracking_thermometer_gps_found : R.string.tracking_thermometer_gps_lost;
			if(Tools.isMockSettingsON(G.app.context)==false && G.app.isForeground)
			{
				Tools.showCroutonInCurrentActivity(idMessage, Style.ALERT, 4000);
			}
		}
	}

	/**
	 * Quick-action popup whose preShow updates the favorite, save, tracking and planned items to
	 * the current state each time it opens.
	 */
	private class JourneyDetailedQuickAction extends QuickAction {

        /**
         * Action ids matched by the listener in manageActionMenu.
         */
        public static final int ACTION_ITEM_FAVORITE = 1;
        public static final int ACTION_ITEM_SAVE = 2;
        public static final int ACTION_ITEM_RETURN_JOURNEY =3;
        public static final int ACTION_ITEM_FEEDBACK = 4;
        public static final int ACTION_ITEM_TRACKING = 5;
        public static final int ACTION_ITEM_PLANNED = 6;
        public static final int ACTION_ITEM_DIAGNOSTIC_MAIL = 7;
        public static final int ACTION_ITEM_ALARM = 8;
        public JourneyDetailedQuickAction(Context context) {
            super(context);
        }

        /**
         * Runs before every display, so the icons and visibility reflect changes made since the
         * popup was built.
         */
        @Override
        protected void preShow() {
            super.preShow();
            manageFavorite();
            manageSave();
            manageTracking();
        	if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived))
                managePlanned();
        }

        /**
         * The favorite item is hidden for a journey that matches tracking and whenever there is no
         * result; otherwise its icon shows whether the journey is a favorite.
         */
        private void manageFavorite(){
        	
            final View favoriteView = favoriteItem.getView();
            if(favoriteView!=null) {
            	favoriteView.setVisibility(View.VISIBLE);
            	if (journey != null) {
                    if(journey.matchTracking())
                    {
                    	favoriteView.setVisibility(View.GONE);
                    }
                    else if (G.app.getDB().getFavoriteJourney(journey.getId()) != null) {
                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris1);
                        favoriteView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((ImageView) favoriteView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.favoris2);
                        favoriteView.setVisibility(View.VISIBLE);
                    }
                }
                if (journeyDetailed == null) {
                    favoriteView.setVisibility(View.GONE);            	
                }
            }            	
        }

        /**
         * Save stays visible only until the journey is saved by the user.
         */
        private void manageSave() {
            if(saveItem != null && journey != null && !journey.isSavedByUser()) {
            	saveItem.getView().setVisibility(View.VISIBLE);
            } else if(saveItem != null) {
            	saveItem.getView().setVisibility(View.GONE);
            }
        }

        /**
         * A tracked result shows the disabled assistant icon and any other result the normal one.
         */
        private void manageTracking() {
            if(trackingItem !=  null && trackingItem.getView()!=null) {
            	
            	final View trackingView = trackingItem.getView();
            	
            	// Disable tracking if requested && if there is a tracking ONGOING
            	if (trackingItem != null && isCurrentlyTracked()){
            		((ImageView)trackingView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.iti_smart_assistant_disabled);
            	}else if (trackingItem != null){
            		((ImageView)trackingView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.iti_smart_assistant);
            	}
            }
        }

        /**
         * The planned item's title shows whether the result is currently planned.
         */
        private void managePlanned() {
            View plannedView = plannedItem.getView();
            if(plannedView!=null){
                if(journeyDetailed!=null && journeyDetailed.isPlanned()){
                	// On positionne l'icone et son texte sur planifié
                	((TextView)plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_journey_planned);
                }
                else{
                	((TextView)plannedView.findViewById(R.id.tv_title)).setText(R.string.journeydetailed_activity_plan_journey);
                }
            }
        }
    }

    /**
     * Sends diagnostics for the result's request URL. With the web feedback flag it opens a page
     * built from that URL; otherwise it mails a body generated by JourneyRequestHelper. A failure
     * while parsing or sending is logged and nothing is sent.
     */
    private void openDiagnosticMail() {
	    if(getResources().getBoolean(R.bool.specific_project_use_web_feedback_page)) {
	    	String url = WsUrl.getFeedback(journeyDetailed.getRequestUrl());
	    	Intent browserIntent = Tools.createIntentByPackage(this, WebPageActivity.class);
	    	browserIntent.putExtra( "WebPageActivity.EXTRA_WEB_URL" , url);
	    	startActivity(browserIntent);
	    	AnimationTool.leftTransitionAnimation(this);
	    	return;
	    }

		// The support address and the copy address both come from Tools for this result.
		Pair<String, String> contact = Tools.getSupportEmailAddress(journeyDetailed);
		String address = contact.first;
		String cc = contact.second;

		String subject = getString(R.string.journey_diag_mail_subject);
	    JourneyRequestHelper helper = new JourneyRequestHelper(context, journeyDetailed.getRequestUrl());
	    try {
	    	helper.parse();
	    	String msg = helper.generateMessageBody(journeyDetailed);
	    	Tools.sendMail(context, address, cc, subject, msg, subject);
	    } catch(Exception e) {
	    	Logger.getLogger().e(TAG, "Error attempting to send diagnostic mail", e);
	    }
	}

    /**
     * Sets two alarms a resource-defined number of minutes before arrival: a wake-up broadcast to
     * JourneyAlarmReceiver and, if a clock app is present, an alarm in that app.
     */
    private void setAlarm()
    {
    	int delayMin = getResources().getInteger(R.integer.specific_project_journey_arrival_alarm_default_time);
    	String message = getString(R.string.journeydetailed_activity_alarm_message, String.valueOf(delayMin));
    	
    	Intent myIntent = new Intent(G.app.context, JourneyAlarmReceiver.class);
    	myIntent.putExtra("JourneyAlarmReceiver.EXTRA_ALARM_MESSAGE", message);
    	AlarmManager systemService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	
    	// Get the information about the alarm time
    	Date arrival = journeyDetailed.getArrivalDateAsDate();
    	// Example: 10 minutes gives 600000 ms, so an arrival at 18:30 fires at 18:20.
    	long delay = delayMin * 60L * 1000L; //minutes * secondes * millisecondes
    	long fireTime = arrival.getTime() - delay;
    	// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing matching
    	// intent, so only the latest message is kept.
    	systemService.set(AlarmManager.RTC_WAKEUP, fireTime, PendingIntent.getBroadcast(G.app.context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    	message = getString(R.string.journeydetailed_activity_alarm_message_alt, journey.getArrivalName());
    	
    	// Set the alarm through the device's clock application
    	Calendar fireDate = Calendar.getInstance();
    	fireDate.setTimeInMillis(fireTime);
    	// The clock alarm uses the hour and minute of the same fire time and a message naming the
    	// arrival.
    	Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
    	i.putExtra(AlarmClock.EXTRA_HOUR, fireDate.get(Calendar.HOUR_OF_DAY));
    	i.putExtra(AlarmClock.EXTRA_MINUTES, fireDate.get(Calendar.MINUTE));
    	i.putExtra(AlarmClock.EXTRA_MESSAGE, message);
    	// The success message appears only if some app handles the clock intent; with none, the
    	// exception is ignored and nothing is shown.
    	try
		{
    		startActivity(i);
    		String successMessage = getString(R.string.journeydetailed_activity_alarm_set_success, String.valueOf(delayMin));
    		Tools.showCroutonInCurrentActivity(successMessage, Style.INFO, 4000);
		}
		catch (ActivityNotFoundException e){// No clock application available: ignored
		}
    }
    
    /**
     * Request type that keeps the mode id it was built with, so jsonLoaded and jsonError receive
     * it back.
     */
    private class HttpAsyncJourneyDetailed extends HttpAsync {
    	
    	protected int mModeId;
    	
    	public HttpAsyncJourneyDetailed(int modeId)
    	{
    		mModeId = modeId;
    	}
    }
    
}
