/*
 * Drives the screen where a journey is set up: departure, arrival, date and time, travel mode,
 * then a search. onCreate restores the user's departure/arrival type and hour, and loads the
 * journey whose id came in the intent. Without one it creates and saves a new journey, possibly
 * starting from the current position, then wires every listener. Tapping a start or end field
 * opens JourneySelectActivity for a result, and onActivityResult reloads the journey from the
 * database and redraws it through updateForJourney. Origin and destination are swapped through
 * swapOD, reached from the menu animation or from ODDragListener's drop. The journey field and
 * selectedMode are shared by all listeners and dialogs, and selectedMode is a position in the
 * filtered list that getDefaultModes and getDefaultModeIds must build in the same order.
 */
package fr.ixsator.android_v2.journey;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.api.IJourneySelector;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.AppNotifsInterceptor;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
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
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.widget.DraggableLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the IJourneySelector callbacks (refreshDataFrom...Selector), through which the date,
 * time and start/end dialogs ask for a redraw. Implements AppNotifsInterceptor, which lets the
 * screen hold back application notifications once after a selection returns.
 */
public class JourneyActivity extends AppActivity implements IJourneySelector, AppNotifsInterceptor{
	private static final String TAG = JourneyActivity.class.getSimpleName();
	static final int DATE_DIALOG_ID = 0;
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	/**
	 * Taken from G.app in onCreate; every journey, stop, place, favorite and history lookup in
	 * this class goes through it.
	 */
	private SmartmovesDB DB = null;
	private Button btn_date, btn_time;
	private TextView tv_type;
	private LinearLayout ll_search, ll_options, ll_mode, ll_start_end;
	private DraggableLinearLayout dll_start, dll_end;
	/**
	 * Positions saved when a start or end field gains focus, before the fields are animated away.
	 * onActivityResult uses dll_end_x/dll_end_y to move the end field back after it was slid into
	 * the start field's place.
	 */
	private float dll_start_x, dll_start_y;
	private float dll_end_x, dll_end_y;
	private Button btn_search;
	private EditText et_start, et_end;
	private RelativeLayout rl_mode, rl_preferences;
	/**
	 * Instant shown on the date and time buttons. It starts as now, and onCreate moves it one hour
	 * ahead for arrival searches or to a later stored hour. refreshDate replaces it with the
	 * stored hour.
	 */
	private Date datetimeUser = new Date();
	private oUser user = null;
	/**
	 * Journey being edited. It is replaced after each selection screen returns, by swapOD, and by
	 * a pick in the favorites/recents dialogs, so listeners must read the field at call time
	 * rather than cache it.
	 */
	private oJourney journey = null;



	/**
	 * Set on ACTION_DOWN and cleared on cancel or any other unhandled action. A dialog or screen
	 * therefore opens on ACTION_UP only when the press began on the same row and was not
	 * interrupted.
	 */
	private boolean bItemModesTouched = false;
	private boolean bItemPreferencesTouched = false;
	private TextView tv_modes;
	/**
	 * Position of the current mode in the filtered list from getDefaultModes, not the mode id
	 * stored on the journey. updateMainMode converts the id into this position.
	 */
	private int selectedMode = 0;

	/**
	 * Cleared after a selection screen returns with result code 20. mayShowAppNotifs() reads it
	 * and sets it back to true, so one query is suppressed.
	 */
	private boolean mayShowAppNotifs = true;
	/**
	 * Read from a resource flag. When true, the date and time buttons pass false as the third
	 * argument of buildDateChoice, and tapping the type label opens the start/end hour dialog.
	 */
	private boolean activateStartEndHourType = false;
	/**
	 * Order matters here: the user and DB must be loaded before the date block, and the journey
	 * must be set before updateMainMode, which reads its mode id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_activity);
		this.setTitle(R.string.accessibility_title_journey_home);
		this.context = this;
		this.activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Registers this instance in G under its class name; onBackPressed removes the same key.
		G.set(this.getClass().getName(), this);

		this.btn_date = (Button) findViewById(R.id.journey_activity_btn_date);
		this.btn_time = (Button) findViewById(R.id.journey_activity_btn_time);
		this.tv_type = (TextView) findViewById(R.id.journey_activity_tv_type);
		this.ll_search = (LinearLayout) findViewById(R.id.journey_activity_ll_search);
		this.btn_search = (Button) findViewById(R.id.journey_activity_btn_search);
		this.et_start = (EditText) findViewById(R.id.journey_activity_et_start);
		this.et_end = (EditText) findViewById(R.id.journey_activity_et_end);
		// Removing the key listener stops keyboard editing, but the fields can still take focus,
		// and gaining focus is what opens the selection screen through the focus listeners below.
		this.et_start.setKeyListener(null);
		this.et_end.setKeyListener(null);
		this.dll_start = (DraggableLinearLayout) findViewById(R.id.journey_activity_ll_start);
		this.dll_end = (DraggableLinearLayout) findViewById(R.id.journey_activity_ll_end);
		this.ll_options = (LinearLayout) findViewById(R.id.journey_activity_ll_options);
		this.ll_mode = (LinearLayout) findViewById(R.id.journey_activity_ll_mode);
		this.rl_mode = (RelativeLayout) findViewById(R.id.journey_activity_rl_mode);
		this.rl_preferences = (RelativeLayout) findViewById(R.id.journey_activity_rl_preferences);
		this.tv_modes = (TextView) findViewById(R.id.journey_activity_tv_mode);

		activateStartEndHourType = getResources().getBoolean(R.bool.specific_project_active_module_to_separate_start_end_trip);

		DB = G.app.getDB();
		user = G.app.getUser_2();
		String sTypeText = "";

		// DATE

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		// Now plus one hour, used as the default shown instant for arrival searches.
		Calendar calAddOneHour = Calendar.getInstance();
		calAddOneHour.setTime(new Date());
		calAddOneHour.add(Calendar.HOUR_OF_DAY, 1);
		Date dateAddOneHour = calAddOneHour.getTime();

		// With no user, the label falls back to the departure text and the shown instant stays at
		// now.
		if(user != null){
			//si forçage activé alors on applique la configuration imposé à chaque ouverture de la page d'itinéraire
			if(context.getResources().getBoolean(R.bool.specific_project_journey_departure_arrival_forced)){
				int type = context.getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default);
				user.setJourneyType(type);
				G.app.updateUser(user);
				Logger.getLogger().d(TAG, "User journey type forced to "+type);
			}
			
			// Type 0 shows the departure text and type 1 the arrival text with the instant moved
			// one hour ahead; any other value leaves the label empty.
			if(user.getJourneyType() == 0){
				sTypeText = context.getString(R.string.journey_activity_departure_type);
			}else if(user.getJourneyType() == 1){
				sTypeText = context.getString(R.string.journey_activity_arrival_type);
				datetimeUser = dateAddOneHour;
			}

			// A stored hour is used only when it is later than the computed instant; otherwise the
			// stored hour is overwritten with that instant. Example: at 10:00 with arrival type
			// the instant is 11:00, and a stored 10:30 is not after it, so 11:00 is saved back. A
			// parse failure leaves the stored value unchanged.
			if(user.getJourneyHour().length() > 0){
				Date datetimeTmp = null;
				try {
					datetimeTmp = datetimeFormat.parse(user.getJourneyHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(datetimeTmp != null){
					if(datetimeTmp.after(datetimeUser)){
						datetimeUser = datetimeTmp;
					}else{
						user.setJourneyHour(datetimeFormat.format(datetimeUser));
						G.app.updateUser(user);
					}
				}
			}
		}else{
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}

		tv_type.setText(sTypeText);
		// Date and time are shown separately, each formatted from the same instant with its own
		// pattern.
		btn_date.setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));

		Bundle infobunble = getIntent().getExtras();

		// Bundle.getInt returns 0 for a missing key, so an absent, zero or negative id all take
		// the new-journey branch.
		if(infobunble != null && infobunble.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID") > 0){
			this.journey = (oJourney) DB.getJourney(infobunble.getInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID"));
			// updateForJourney does nothing when the lookup returned null.
			updateForJourney();
		}else{
			this.journey = new oJourney();
			
			// Prefill with the current position needs four things: a stored state with GPS
			// enabled, a last position, non-zero latitude and longitude, and a configured value
			// above 1. Example: a configured value of 1 never prefills.
			int myPositionActived = G.app.getResources().getInteger(R.integer.specific_project_myposition_actived);
			oPosition positionUser = G.app.getLastPosition();
			oState state = (oState) G.app.getDB().getState();
			if(state != null && state.isGpsEnabled() && positionUser != null
					&& positionUser.getLatitude() != 0
					&& positionUser.getLongitude() != 0
					&& myPositionActived > 1
					){
				journey.setAsMyPosition(this, true, positionUser);
				updateForJourney();
			}
			
			// Saved so its id can be sent as journey_id to the selection, search and map screens.
			journey.save();
		}
		
		//Gestion du visuel pour les modes dans l'itineraire
		if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_mode_options_actived)){
			ll_mode.setVisibility(View.GONE);
		}
		updateMainMode();


		// Returns true for every event so the row gets the whole gesture. ACTION_MOVE keeps both
		// the highlight and the pending flag, so a finger sliding within the press still opens the
		// mode dialog on release.
		rl_mode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rl_mode.setBackgroundColor(context.getResources().getColor(R.color.background_touch));
					bItemModesTouched = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					rl_mode.setBackgroundColor(Color.TRANSPARENT);
					if(bItemModesTouched){
						launchDialogMode();
						bItemModesTouched = false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}else{
					rl_mode.setBackgroundColor(Color.TRANSPARENT);
					bItemModesTouched = false;
				}

				return true;
			}			
		});

		rl_preferences.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					rl_preferences.setBackgroundColor(context.getResources().getColor(R.color.background_touch));
					bItemPreferencesTouched = true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					rl_preferences.setBackgroundColor(Color.TRANSPARENT);
					if(bItemPreferencesTouched){
						// Each launched screen is preceded by G.set("new_intent", null), and
						// onResume deletes that key again.
						Intent intentSettingsJourney = Tools.createIntentByPackage(JourneyActivity.this, SettingsJourneyActivity.class);
						G.set("new_intent", null);
						// Request code 0 is used for every screen launched here; onActivityResult
						// tells the outcomes apart only by result code.
						startActivityForResult(intentSettingsJourney, 0);
						AnimationTool.leftTransitionAnimation(activity);
						bItemPreferencesTouched = false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}else{
					rl_preferences.setBackgroundColor(Color.TRANSPARENT);
					bItemPreferencesTouched = false;
				}

				return true;
			}			
		});

		// For one specific url_uid value the preferences row is hidden.
		if(context.getString(R.string.url_uid).equals("ITINISERE")){
			rl_preferences.setVisibility(View.GONE);
		}

		//LISTENER

		et_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					dll_start_x = dll_start.getX();
					dll_start_y = dll_start.getY();
					dll_end_x = dll_end.getX();
					dll_end_y = dll_end.getY();
					// The duration comes from a string resource; a non-numeric value would make
					// Long.parseLong throw NumberFormatException.
					long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.hideElementWithAnimation(ll_options, animationDuration);
					Tools.hideElementWithAnimation(ll_search, animationDuration);
					Tools.hideElementWithAnimation(dll_end, animationDuration);
					// Delaying by the animation duration lets the hide animation finish before the
					// next screen covers this one.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intentSelectStart = Tools.createIntentByPackage(JourneyActivity.this, JourneySelectActivity.class);
							G.set("new_intent", null);
							Bundle infobunbleSelectStart = new Bundle();
							infobunbleSelectStart.putInt("type", 0);
							infobunbleSelectStart.putInt("journey_id", journey.getId());
							intentSelectStart.putExtras(infobunbleSelectStart); 
							startActivityForResult(intentSelectStart, 0);

							// no transition animation
							overridePendingTransition(0, 0);
							// Focus is cleared so that a later tap on the field gains focus again
							// and retriggers this listener.
							et_start.clearFocus();
						}
					}, animationDuration);
				}
			}
		});

		// Mirror of the start listener with type 1. It also hides the start field and slides the
		// end field into its place, which onActivityResult undoes using the saved
		// dll_end_x/dll_end_y.
		et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					dll_start_x = dll_start.getX();
					dll_start_y = dll_start.getY();
					dll_end_x = dll_end.getX();
					dll_end_y = dll_end.getY();
					long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.hideElementWithAnimation(ll_options, animationDuration);
					Tools.hideElementWithAnimation(ll_search, animationDuration);
					Tools.hideElementWithAnimation(dll_start, animationDuration);
					Tools.moveElementWithAnimation(dll_end, dll_start, animationDuration);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// A journey is created and saved here if none exists, so a valid id
							// can be passed on.
							if(journey == null){
								journey = new oJourney();
								journey.save();
							}
							Intent intentSelectEnd = Tools.createIntentByPackage(JourneyActivity.this, JourneySelectActivity.class);
							G.set("new_intent", null);
							Bundle infobunbleSelectEnd = new Bundle();
							infobunbleSelectEnd.putInt("type", 1);
							infobunbleSelectEnd.putInt("journey_id", journey.getId());
							intentSelectEnd.putExtras(infobunbleSelectEnd); 
							startActivityForResult(intentSelectEnd, 0);
							// no transition animation
							overridePendingTransition(0, 0);
							et_end.clearFocus();
						}
					}, animationDuration);
				}
			}
		});


		// The fourth argument is false here and true for the time button. The third is the inverse
		// of activateStartEndHourType.
		btn_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(activateStartEndHourType){
					DialogDate.buildDateChoice(activity, 0, false, false);
				}else{
					DialogDate.buildDateChoice(activity, 0, true, false);
				}
			}	
		});
		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(activateStartEndHourType){
					DialogDate.buildDateChoice(activity, 0, false, true);
				}else{
					DialogDate.buildDateChoice(activity, 0, true, true);
				}
			}	
		});
		if(activateStartEndHourType){
			tv_type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogDate.buildStartEndHourDialog(activity, 0, true); 
				}
			});
		}

		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The doesNewSynthesisAllowed check comes first; if it refuses, nothing else
				// happens on this click.
				if(journey != null && journey.doesNewSynthesisAllowed(R.string.tracking_new_synthesis_forbidden)) {
					// A search starts only when both names are set and differ. Otherwise a missing
					// departure is reported before a missing arrival, and identical ends get a
					// warning.
					if(journey.getStartName() != null && journey.getArrivalName() != null){
						if(journey.areStartArrivalTheSame()){
							JourneyTools.warnSameStartEnd(context, journey);
						}else{
							Intent intentSearch = Tools.createIntentByPackage(context, JourneySynthesisActivity.class);
							G.set("new_intent", null);
							Bundle infobunbleSearch = new Bundle();
							infobunbleSearch.putInt("journey_id", journey.getId());
							intentSearch.putExtras(infobunbleSearch);
							startActivityForResult(intentSearch, 0);
							AnimationTool.leftTransitionAnimation(activity);
						}
					}else{
						if(journey.getStartName() == null){
							Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_departure, Style.INFO, 1000);
						}else if(journey.getArrivalName() == null){
							Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_arrival, Style.INFO, 1000);
						}else if(journey.areStartArrivalTheSame()){
							JourneyTools.warnSameStartEnd(context, journey);
						}
					}
				}
			}
		});
		
		//Ajout du drag & drop
		this.ll_start_end = (LinearLayout) findViewById(R.id.journey_activity_ll_start_end);
		// The drag listener sits on the common container, so drag events over the whole start/end
		// area reach it with coordinates relative to that container.
		ll_start_end.setOnDragListener(new ODDragListener<DraggableLinearLayout>(dll_start, dll_end));
		
		requestPermission(136);
	} // onCreate

	@Override
	public void refreshData() {
		// Posted to the UI thread so the text updates in refreshDate run on the thread that owns
		// the views.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshDate(); 
			}
		});
	}

	public void comingFromDateSelector(){

	}

	@Override
	public void refreshDataFromDateSelector() {
		comingFromDateSelector();
		refreshData();
	}

	public void comingFromTimeSelector(){

	}

	@Override
	public void refreshDataFromTimeSelector() {
		comingFromTimeSelector();
		refreshData();
	}
	
	@Override
	public void refreshDataFromStartEndSelector() {
		this.refreshData();
	}

	/**
	 * Unlike onCreate, the stored hour is taken as is, with no comparison to now. On a parse
	 * failure the shown instant stays at now. The user from G.app is dereferenced without a null
	 * check.
	 */
	private void refreshDate(){

		String sTypeText = "";

		// DATE


		datetimeUser = new Date();

		SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		user = G.app.getUser_2();
		if(user.getJourneyType() == 0){
			sTypeText = context.getString(R.string.journey_activity_departure_type);
		}else if(user.getJourneyType() == 1){
			sTypeText = context.getString(R.string.journey_activity_arrival_type);
		}

		try {
			datetimeUser = datetimeFormat.parse(user.getJourneyHour());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		tv_type.setText(sTypeText);
		btn_date .setText(dateFormat.format(datetimeUser));
		btn_time.setText(timeFormat.format(datetimeUser));
	}

	@Override
	public void onResume(){
		super.onResume();
		log("onResume");
		G.del("new_intent");
		// Forces onCreateOptionsMenu to run again, so the favorite icon reflects the current
		// favorite and history counts after returning from another screen.
		this.invalidateOptionsMenu();
	}

	/**
	 * Removes journeys lacking a start or arrival before leaving, then unregisters from G and
	 * finishes with a right transition.
	 */
	@Override
	public void onBackPressed(){
		cleanHazardJourneys();
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// All child screens are started with request code 0. RESULT_OK means the whole app should
		// finish. Codes 20, 70, 40 and 140 mean the journey may have changed and must be reloaded.
		if (requestCode == 0) {
			//Fin complète
			if (resultCode == RESULT_OK) {
				finishApp(false);
			}else if (resultCode == 20 || resultCode == 70 || resultCode == 40 || resultCode == 140) {

				// Integer.MIN_VALUE marks a missing extra. When a returned id exists it replaces
				// the journey; otherwise the current journey is reloaded by its own id to pick up
				// changes saved by the child screen.
				if(data != null && data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
					this.journey = (oJourney) DB.getJourney(data.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", Integer.MIN_VALUE));
				} else {
					this.journey = (oJourney) DB.getJourney(journey.getId());
				}

				updateForJourney();
				
				// Only code 20 restores the views hidden by the focus listeners. An end field at
				// alpha 0 means the start was being chosen. A start field at alpha 0 means the end
				// was chosen, so the end field is also moved back to its saved position.
				if(resultCode == 20){
					long animationDuration = Long.parseLong(activity.getString(R.string.Animation_Hide_Duration));
					Tools.showElementWithAnimation(ll_options, animationDuration);
					Tools.showElementWithAnimation(ll_search, animationDuration);

					if(dll_end.getAlpha() == 0){
						Tools.showElementWithAnimation(dll_end, animationDuration);
					}
					else if(dll_start.getAlpha() == 0){
						Tools.showElementWithAnimation(dll_start, animationDuration);
						Tools.moveElementWithAnimation(dll_end, dll_end_x, dll_end_y, animationDuration);
					}
					
					// The extra is a bit set of SelectionExtraInfo flags, with NO_INFO when
					// absent.
					handleSelectionExtraInfos(data.getLongExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_SELECTION_EXTRA_INFOS", JourneySelectActivity.SelectionExtraInfo.NO_INFO));
					// Suppresses application notifications for the next mayShowAppNotifs() query
					// only.
					mayShowAppNotifs = false;
				}
				
			}
		}
	}


	/**
	 * The title depends only on the DEPARTURE flag. The text depends on the remaining flags. With
	 * a number given, missing data chooses case4 or case5 and an invalid number chooses case7 or
	 * case6. With no number, a long street chooses case2 or case3. Any other combination shows
	 * nothing. Example: NO_NUMBER unset, NO_DATA_IN_DB set, LONG_STREET unset gives case5.
	 */
	private void handleSelectionExtraInfos(long infos) {
		String title, text=null;
		if (JourneySelectActivity.SelectionExtraInfo.DEPARTURE.isSet(infos))
			title = getResources().getString(R.string.journey_activity_departure_street);
		else
			title = getResources().getString(R.string.journey_activity_arrival_street);

		if (!JourneySelectActivity.SelectionExtraInfo.NO_NUMBER.isSet(infos)) {
			if (JourneySelectActivity.SelectionExtraInfo.NO_DATA_IN_DB.isSet(infos)) {
				if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos))
					text = getResources().getString(R.string.journey_activity_street_test_case4); // number and 'long' street
				else
					text = getResources().getString(R.string.journey_activity_street_test_case5); // number and 'short' street
			} 
			else if (JourneySelectActivity.SelectionExtraInfo.INVALID_NUMBER.isSet(infos)) {
				if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos)) {
					text = getResources().getString(R.string.journey_activity_street_test_case7);
				}
				else {
					text = getResources().getString(R.string.journey_activity_street_test_case6);
				}
			}
		} 
		else if (JourneySelectActivity.SelectionExtraInfo.LONG_STREET.isSet(infos)) {
			if (JourneySelectActivity.SelectionExtraInfo.NO_DATA_IN_DB.isSet(infos))
				text = getResources().getString(R.string.journey_activity_street_test_case2); // no number, 'long' street, no data in db
			else
				text = getResources().getString(R.string.journey_activity_street_test_case3); // no number, 'long' street, data in db
		} 

		if (text != null && !text.isEmpty()) {
			// show a popup with explanations
			if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
				// The dialog is built with generic resource ids, and its title and description are
				// then overwritten with the computed strings.
				DialogUpdate d = new DialogUpdate(this, R.string.dialog_popup_switch_title, R.string.dialog_popup_switch_desc, 0, R.string.dialog_popup_ok);
				d.setTitleText(title);
				d.setDescText(text);
				d.show();
			}else{
				new AlertDialog.Builder(this).setTitle(title)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				})
				.show();	
			}
		}
	}



	/**
	 * Redraws both fields from the journey. A label is built as HTML, a bold optional number plus
	 * name followed by the city in grey parentheses. Example: number "12", name "Main St", city
	 * "Town" gives "<b>12 Main St</b><font color=...> (Town)</font>". The icon is then chosen by
	 * place type: 1 stop, 2 place, 6 logical stop, 3 and 7 street, 5 geolocation, 8 bike station,
	 * 9 parking.
	 */
	private void updateForJourney() {
		if(journey != null) {
			// Integer.toHexString on an ARGB color includes the alpha byte, e.g. 0xFF888888
			// becomes "#ff888888".
			String sColorGrey =  "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
			Resources resources = activity.getResources();
			
			if (journey.getStartName() != null) {
				String sStart = "<b>";

				if (journey.getStartNumber() != null && journey.getStartNumber().length() > 0) {		
					sStart += journey.getStartNumber() + " ";
				}
				sStart += journey.getStartName()+"</b>";

				if (journey.getStartCityName() != null && journey.getStartCityName().length() > 0) {
					sStart += "<font color=\""+sColorGrey+"\"> ("+journey.getStartCityName()+")</font>";
				}

				et_start.setText(Html.fromHtml(sStart));
				
				// retrieve the correct logo
				int resStart = 0;

				switch(journey.getStartType()){
				case 1:
					oStop stop = (oStop) DB.getStop(journey.getStartId());
					resStart = stop.getIcon();
					break;
				case 2:
					oPlace place = (oPlace) DB.getPlace(journey.getStartId());
					resStart = place.getIcon();
					break;
				case 6:
					oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getStartId());
					resStart = lStop.getIcon();
					break;
				case 3:
				case 7:
					oStreet street = (oStreet) DB.getStreet(journey.getStartId());
					resStart = street.getIcon();
					break;
				case 5:
					resStart = R.drawable.map_geolocalisation;
					break;
					
				case 8:
					oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getStartId());
					resStart = bikestation.getIcon();
					break;
					
				case 9:
					oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getStartId());
					resStart = parking.getIcon();
					break;
				}

				// The icon is sized to a square whose side is the single-line image height, so
				// setCompoundDrawables can use those bounds.
				Drawable drawableStart = resources.getDrawable(resStart);
				drawableStart.setBounds(
						0, 
						0, 
						(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height), 
						(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height)
                );
				et_start.setCompoundDrawables(drawableStart, null, null, null);
				et_start.setCompoundDrawablePadding(6);
			} else {
				// With no name the text and icon are both cleared, so a previous journey's value
				// does not linger.
				et_start.setText("");
				et_start.setCompoundDrawables(null, null, null, null);
			}

			// Same construction as the start field, using the arrival getters.
			if(journey.getArrivalName() != null){
				String sEnd = "<b>";

				if (journey.getArrivalNumber() != null && journey.getArrivalNumber().length() > 0) {		
					sEnd += journey.getArrivalNumber() + " ";
				}

				sEnd += journey.getArrivalName()+"</b>";

				if (journey.getArrivalCityName() != null && journey.getArrivalCityName().length() > 0) {
					sEnd += "<font color=\""+sColorGrey+"\"> ("+journey.getArrivalCityName()+")</font>";
				}

				et_end.setText(Html.fromHtml(sEnd));

				// retrieve the correct logo
				int resEnd = 0;

				switch(journey.getArrivalType()){
				case 1:
					oStop stop = (oStop) DB.getStop(journey.getArrivalId());
					resEnd = stop.getIcon();
					break;
				case 2:
					oPlace place = (oPlace) DB.getPlace(journey.getArrivalId());
					resEnd = place.getIcon();
					break;
				case 6:
					oLogicalStop lStop = (oLogicalStop) DB.getLogicalStop(journey.getArrivalId());
					resEnd = lStop.getIcon();
					break;
				case 3:
				case 7:
					oStreet street = (oStreet) DB.getStreet(journey.getArrivalId());
					resEnd = street.getIcon();
					break;
				case 5:
					resEnd = R.drawable.map_geolocalisation;
					break;
					
				case 8:
					oBikeStation bikestation = (oBikeStation) DB.getBikeStationAvailabilityAndPlaceById(journey.getArrivalId());
					resEnd = bikestation.getIcon();
					break;
					
				case 9:
					oParking parking = (oParking) DB.getParkingAvailabilityAndPlaceById(journey.getArrivalId());
					resEnd = parking.getIcon();
					break;
				}

				Drawable drawableEnd = resources.getDrawable(resEnd);
				drawableEnd.setBounds(
						0, 
						0, 
						(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height), 
						(int)resources.getDimension(R.dimen.app_Single_Line_Image_Height)
                );
				et_end.setCompoundDrawables(drawableEnd, null, null, null);
				et_end.setCompoundDrawablePadding(4);
			} else {
				et_end.setText("");
				et_end.setCompoundDrawables(null, null, null, null);
			}


		}
	}

	/**
	 * Asks for confirmation in either the custom or the standard dialog. On yes it removes
	 * incomplete journeys, launches "app_state_background" with 1L on G.app.svc, and finishes the
	 * application. No does nothing.
	 */
	@Override
	public void finishApp() {
		if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)){
			final DialogYesNo dialogYesNo = new DialogYesNo(context);
			dialogYesNo.setActionYes(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialogYesNo.getDialog()!=null)
						dialogYesNo.getDialog().dismiss();
					cleanHazardJourneys();
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}
			});
			dialogYesNo.show();
		}else{
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(dialog!=null)
						dialog.dismiss();
					cleanHazardJourneys();
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}

			})
			.setNegativeButton(R.string.no, null)
			.show();
		}
	}
	
	/**
	 * The swap replaces the journey with the one returned by getReturn, saves it, and redraws. The
	 * views stay in place and only their content changes.
	 */
	private void swapOD(){
		if(this.journey != null){
			oJourney returnJourney = journey.getReturn();
			returnJourney.save();
			journey = returnJourney;
			updateForJourney();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			// Several items only open another screen through IntentUtils; each branch sets retour
			// to true except the fallback to the superclass.
			finishApp();
		}else if (itemId == R.id.menu_journey_favorite) {
			// The "no favorite" notice needs all three: no favorites, recording enabled, and an
			// empty history. With recording disabled and no favorites, the dialog still opens and
			// shows its own empty message.
			if(DB.getFavoriteJourneysCount() == 0 &&
					getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording) &&
					DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 1000);
			}else{
				showFavoritesAndRecentsInDialog();
			}
		}else if (itemId == R.id.swap_od) {
			swapODWithAnimation();
		}else if (itemId == R.id.journey) {
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
		}else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
		}else if (itemId == R.id.journey_recent) {
			if(DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 1000);
			}else{
				showRecentsInDialog();
			}
		}else if (itemId == R.id.menu_journey_map) {
			Intent intentMapProximity = new Intent(this, MapProximityActivity.class);
			G.set("new_intent", null);
			Bundle infobunbleMapProximity = new Bundle();
			// The map screen opens only when a journey exists, and it receives that journey's id.
			if(journey != null){
				infobunbleMapProximity.putInt("journey_id", journey.getId());
				intentMapProximity.putExtras(infobunbleMapProximity);
				startActivityForResult(intentMapProximity, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		} else if(item.getItemId() == R.id.journey_favorite){
			if(DB.getFavoriteJourneysCount() == 0){
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 1000);
			}else{
				showFavoritesInDialog();
			}
		} else if(item.getItemId() == R.id.share){
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView() , getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if(item.getItemId() == R.id.refresh) {
			// nothing to do on refresh
		} else if(item.getItemId() == R.id.settings){
			if(G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey)){
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			}else{
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		}  else if(item.getItemId() == R.id.welcome_screen){
			// Every tracked activity is cleared before Home opens, so Back will not return here.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}else {
			retour = super.onOptionsItemSelected(item);
		}
		return retour;
	}

	/**
	 * Merges the favorites with history entries, which are wrapped as oFavoriteJourney carrying
	 * only the id and SOURCE.HISTORY. The adapter resolves each entry to its journey. An empty
	 * list shows a message instead of the ListView. A pick replaces the journey, redraws both
	 * fields and the mode, then dismisses.
	 */
	private void showFavoritesAndRecentsInDialog(){
		boolean showRecent = getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording);
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle((showRecent)?R.string.journey_activity_favorite_recent_dialog_title:R.string.journey_activity_favorite_dialog_title);

		final ListView lv_favorites = new ListView(this);

		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
		if(showRecent){
			List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
			for (oJourney j : journeys) {
				oFavoriteJourney fj = new oFavoriteJourney();
				fj.setId(j.getId());
				fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
				favoritesJourneys.add(fj);
			}
		}
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		if(favoritesJourneys.size() > 0){
			builder.setView(lv_favorites);
		}else{
			builder.setMessage((showRecent)?R.string.journey_activity_no_recent:R.string.journey_activity_no_favorite);
		}

		// The dialog is created before the item listener is set, so the final variable can be
		// dismissed from inside that listener.
		final AlertDialog dialog = builder.createAccessible();

		lv_favorites.setAdapter(fjdAdapter); 
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				updateForJourney();
				updateMainMode();

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// The platform's title divider is looked up by name after show, because the view exists
		// only then. The null check covers themes without it.
		dialog.show();
		if(isCustomDialogActivated){
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	/**
	 * Same flow as the favorites-and-recents dialog, restricted to history entries.
	 */
	private void showRecentsInDialog(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.journey_activity_recent_dialog_title);

		final ListView lv_favorites = new ListView(this);

		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
		for (oJourney j : journeys) {
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		if(favoritesJourneys.size() > 0){
			builder.setView(lv_favorites);
		}else{
			builder.setMessage(R.string.journey_activity_no_recent);
		}

		final AlertDialog dialog = builder.createAccessible();

		lv_favorites.setAdapter(fjdAdapter); 
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				updateForJourney();
				updateMainMode();

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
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

	/**
	 * Same flow as the favorites-and-recents dialog, restricted to stored favorites.
	 */
	private void showFavoritesInDialog(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);

		final ListView lv_favorites = new ListView(this);

		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		if(favoritesJourneys.size() > 0){
			builder.setView(lv_favorites);
		}else{
			builder.setMessage(R.string.journey_activity_no_favorite);
		}

		final AlertDialog dialog = builder.createAccessible();

		lv_favorites.setAdapter(fjdAdapter); 
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				updateForJourney();
				updateMainMode();

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean m = super.onCreateOptionsMenu(menu);
		MenuItem menuFavorite = menu.findItem(R.id.menu_journey_favorite);
		// The favorite icon shows as disabled only when there are no favorites and no history
		// entries in the retained window.
		menuFavorite.setIcon((DB.getFavoriteJourneysCount() == 0 && DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this)) == 0) ? R.drawable.favoris_icon_disabled : R.drawable.favoris_icon);
		MenuItem menuJourney = menu.findItem(R.id.journey);
		// The journey item is hidden here because it would reopen this same screen.
		menuJourney.setEnabled(false);
		menuJourney.setVisible(false);
		//Gestion de l'affichage du module 'planned'
		if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)){
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
		}
		//Gestion de l'affichage du module 'recent'
		manageRecentVisibility(menu);
		return m;
	}

	/**
	 * Static so any menu can apply it. The null check lets it run on menus that lack the recent
	 * item.
	 */
	public static void manageRecentVisibility(Menu menu){
		if(!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording)){
			MenuItem menuRecent = menu.findItem(R.id.journey_recent);
			if(menuRecent != null){
				menuRecent.setEnabled(false);
				menuRecent.setVisible(false);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean retour;
		// Back is routed through onBackPressed so incomplete journeys are removed on this path
		// too.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			retour = true;
		} else {
			retour = super.onKeyDown(keycode, event);
		}
		return retour;
	}


	/**
	 * The list is the filtered mode names with selectedMode checked. A tap updates the label and
	 * selectedMode, then saves the journey with the id found at the same position in modeIds. It
	 * saves before OK, so Cancel does not undo it. Example: with car disabled the modes are
	 * [transit, bicycle] and the ids [0, 2], so tapping position 1 stores id 2.
	 */
	private void launchDialogMode(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		final CharSequence[] modes = getDefaultModes();
		final Integer[] modeIds = getDefaultModeIds();

		builder.setSingleChoiceItems(modes, selectedMode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				CharSequence mode = modes[position];
				tv_modes.setText(mode);
				selectedMode = position;
				journey.setModeId(modeIds[position]);
				journey.save();

				//On fixe le paramètre CAR ou BIKE lorsque les moyen de transports sélectionnés changent
				if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(mode.toString())){
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR", true);
				}
				else if(getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(mode.toString()) || getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(mode.toString())){
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE", true);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV", true);
				}
			}
		});

		//Gestion du bouton Ok lors du choix du mode
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK opens the car sub-choice only when that module is active and the checked mode
				// is personal vehicle.
				if(getResources().getBoolean(R.bool.specific_project_car_mode_activated)){
					if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modes[selectedMode].toString())){						
						launchDialogSpecificCarMode();
					}
				}
			}
		});

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setTitle(getString(R.string.journey_activity_mode_dialog));
		final AlertDialog dialog = builder.showAccessible();
		if(isCustomDialogActivated){
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	/**
	 * The preselected item is the first flag found true, checked in the order none, street,
	 * parking; with none set it stays 0. A tap writes the three flags as exclusive and saves a
	 * location index of 0 for none or street and 1 for parking. Items are matched by text, so
	 * their order in the array does not matter. OK and Cancel do nothing, because the settings are
	 * already saved on each tap.
	 */
	private void launchDialogSpecificCarMode(){
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		
		AlertDialog.Builder builder;
		if(isCustomDialogActivated)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		else
			builder = new AlertDialog.Builder(context);

		final CharSequence[] modes = getDefaultSpcificCarModes();		

		int selectedSpecificCarMode = 0;
		if(SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")){
			selectedSpecificCarMode = 0;
		}else if(SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET")){
			selectedSpecificCarMode = 1;
		}else if(SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")){
			selectedSpecificCarMode = 2;
		}

		builder.setSingleChoiceItems(modes, selectedSpecificCarMode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				CharSequence mode = modes[position];	

				if(getString(R.string.journeysynthesis_activity_specific_car_mode_none).equalsIgnoreCase(mode.toString())){
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", true);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", false);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", false);
					SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 0);
				}

				if(getString(R.string.journeysynthesis_activity_specific_car_mode_street).equalsIgnoreCase(mode.toString())){
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", false);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", true);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", false);
					SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 0);
				}
				
				if(getString(R.string.journeysynthesis_activity_specific_car_mode_parking).equalsIgnoreCase(mode.toString())){
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE", false);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_STREET", false);
					SettingsManager.saveBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING", true);
					SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", 1);
				}
			}
		});

		//Gestion du bouton Ok lors du choix du mode
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setTitle(getString(R.string.journeysynthesis_activity_specific_car_mode_title));
		final AlertDialog dialog = builder.showAccessible();
		if(isCustomDialogActivated){
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journey_activity;
	}

	/**
	 * Walks every stored journey. A journey missing a start or arrival name has its detailed
	 * journeys deleted, steps and sections first, but only those neither planned nor tracked. The
	 * journey row itself is deleted whether or not any detailed rows remain. Both cursors are
	 * closed after iteration.
	 */
	private void cleanHazardJourneys() {
		Cursor cJourneys = DB.getAllJourneys(); 
		if (cJourneys.moveToFirst()) {
			do {
				oJourney oJ = DB.buildJourneyFromCursor(cJourneys);
				if(oJ.getStartName() == null || oJ.getArrivalName() == null){

					Cursor cJourneysDetailed = DB.getJourneysDetailedByJourneyId(oJ.getId());
					if (cJourneysDetailed.moveToFirst()) {
						do {
							oJourneyDetailed oJD = DB.buildJourneyDetailedFromCursor(cJourneysDetailed);
							if(!oJD.isPlanned() && !oJD.isTracked()){
								//Remove data in local database
								DB.removeJourneysDetailedStepByJourneyDetailed(oJD.getId());
								DB.removeJourneysDetailedSectionByJourneyDetailed(oJD.getId());
								DB.removeJourneyDetailed(oJD.getId());
							}
						}while (cJourneysDetailed.moveToNext());  
					}
					cJourneysDetailed.close();

					DB.removeJourney(oJ.getId());
				}
			}while (cJourneys.moveToNext());  
		}
		cJourneys.close();
	}

	/**
	 * Displays the mode of the current journey.
	 */
	private void updateMainMode(){
		CharSequence[] modeList = getDefaultModes();
		Integer[] modeListId = getDefaultModeIds();

		// selectedMode holds the list position of the journey's mode, as launchDialogMode uses
		// it. Positions differ from ids when a mode is disabled, e.g. ids 0,1,2 with car
		// disabled give positions 0,1 for ids 0,2.
		int modeId = journey.getModeId();
		// When the journey's mode id is not among the enabled ids, selectedMode and the label keep
		// their previous values.
		for(int i=0;i<modeListId.length;i++){
			if(modeListId[i] == modeId){
				selectedMode = i;
				tv_modes.setText(modeList[i]);
				break;
			}
		}		
	}

	private void setModeToTransit(){
		CharSequence[] modeList = getDefaultModes();
		for(int i=0;i<modeList.length;i++){
			CharSequence mode = modeList[i];	
			if(getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(mode.toString())){
				selectedMode = i;
				tv_modes.setText(modeList[selectedMode]);
				break;
			}
		}
	}

	//La liste peut evoluer suivant la configuration de l'appli > Recuperation des modes de transports disponibles
	private CharSequence[] getDefaultModes(){
		CharSequence[] modesDefault = getResources().getTextArray(R.array.mode);
		List<CharSequence> modesToKeep = new ArrayList<CharSequence>();
		for(int i=0;i<modesDefault.length;i++){
			if(getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(modesDefault[i].toString())){
				modesToKeep.add(modesDefault[i]);
			}else if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_car_actived)){
					modesToKeep.add(modesDefault[i]);
				}
			}else if(getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bike_actived)){
					modesToKeep.add(modesDefault[i]);
				}
			}else if(getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bikestation_actived)){
					modesToKeep.add(modesDefault[i]);
				}
			}
		}
		return modesToKeep.toArray(new CharSequence[modesToKeep.size()]);
	}

	//La liste peut evoluer suivant la configuration de l'appli > Recuperation des identifiants des modes de transports disponibles
	private Integer[] getDefaultModeIds(){
		CharSequence[] modesDefault = getResources().getTextArray(R.array.mode);
		List<Integer> modesToKeep = new ArrayList<Integer>();
		for(int i=0;i<modesDefault.length;i++){
			if(getString(R.string.journeysynthesis_activity_mode_transit).equalsIgnoreCase(modesDefault[i].toString())){
				modesToKeep.add(0);
			}else if(getString(R.string.journeysynthesis_activity_mode_personalvehicle).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_car_actived)){
					modesToKeep.add(1);
				}
			}else if(getString(R.string.journeysynthesis_activity_mode_bicycle).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bike_actived)){
					modesToKeep.add(2);
				}
			}else if(getString(R.string.journeysynthesis_activity_mode_bikestation).equalsIgnoreCase(modesDefault[i].toString())){
				if(getResources().getBoolean(R.bool.specific_project_journey_settings_bikestation_actived)){
					modesToKeep.add(3);
				}
			}
		}
		return modesToKeep.toArray(new Integer[modesToKeep.size()]);
	}

	//Recuperation de tous les modes voiture spécifiques
	private CharSequence[] getDefaultSpcificCarModes(){
		// Returns the full array unfiltered, in array order.
		CharSequence[] modesDefault = getResources().getTextArray(R.array.specificcarmode);
		List<CharSequence> modesToKeep = new ArrayList<CharSequence>();
		for(int i=0;i<modesDefault.length;i++){
			modesToKeep.add(modesDefault[i]);
		}
		return modesToKeep.toArray(new CharSequence[modesToKeep.size()]);
	}
	
	/**
	 * Animates the start field to the end field's position and the end field to the start field's,
	 * over 500 ms. When the start animation ends, swapOD exchanges the data and both views snap
	 * back. The views never trade places; only their content does. A cancel restores the views
	 * without swapping.
	 */
	private void swapODWithAnimation(){

		final float dllStartX = dll_start.getX();
		final float dllStartY = dll_start.getY();
		final int dllStartWidth = dll_start.getWidth();
		final int dllStartHeight = dll_start.getHeight();
		final float dllEndX = dll_end.getX();
		final float dllEndY = dll_end.getY(); 

		// Pivot is half of width plus x, e.g. x 20 and width 300 give 160.
		dll_start.setPivotX((dllStartWidth+dllStartX)/2);
		dll_start.setPivotY((dllStartHeight+dllStartY)/2);

		dll_start.animate() 
		.scaleX(0.98f) 
		.x(dllEndX) 
		.y(dllEndY)
		.setDuration(500)
		.setListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				dll_start.setAlpha(0.4f);
			}
			public void onAnimationRepeat(Animator animation) {

			}
			public void onAnimationEnd(Animator animation) {
				swapOD();
				dll_start.setX(dllStartX);
				dll_start.setY(dllStartY);
				dll_start.setScaleX(1.0f);
				dll_start.setAlpha(1.0f);
			}
			public void onAnimationCancel(Animator animation) {
				dll_start.setX(dllStartX);
				dll_start.setY(dllStartY);
				dll_start.setScaleX(1.0f);
				dll_start.setAlpha(1.0f);
			}
		})
		.start();

		dll_end.animate() 
		.scaleX(1.02f) 
		.x(dllStartX)
		.y(dllStartY)
		.setDuration(500)
		.setListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {

			}
			public void onAnimationRepeat(Animator animation) {

			}
			public void onAnimationEnd(Animator animation) {
				dll_end.setX(dllEndX);
				dll_end.setY(dllEndY);
				dll_end.setScaleX(1.0f);
			}
			public void onAnimationCancel(Animator animation) {
				dll_end.setX(dllEndX);
				dll_end.setY(dllEndY);
				dll_end.setScaleX(1.0f);
			}
		})
		.start();

	}


	/**
	 * Lets the user drag one field over the other's row to swap origin and destination. Original
	 * positions arrive through DimensionsKnownListener. During the drag the other view slides into
	 * the vacated row, a drop across rows calls swapOD, and the drag end restores both views to
	 * their recorded positions.
	 */
	class ODDragListener<T extends DraggableLinearLayout> implements View.OnDragListener, DraggableLinearLayout.DimensionsKnownListener{
		private T mViewTop;
		private T mViewBottom;
		/**
		 * Duration of each slide animation, shorter than the 500 ms reset delay used when the drag
		 * ends.
		 */
		private final int mAnimationTimeMs = 400;
		private int mViewTopHeight;
		private float mViewTopY;
		private float mViewTopX;
		private float mViewBottomY;
		private float mViewBottomX;
		/**
		 * True while the non-dragged view sits in the dragged view's row. It toggles on each
		 * crossing, so each crossing animates once.
		 */
		private boolean mMoved;
		
		public ODDragListener(T dll_start, T dll_end){
			mViewTop = dll_start;
			mViewBottom = dll_end;

			mViewTop.setDimensionsKnownListener(this);
			mViewBottom.setDimensionsKnownListener(this);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onDrag(final View v, DragEvent event) {
			boolean result = false;
			int action = event.getAction(); 
			// The drag's local state is taken to be the dragged layout and compared with both
			// views.
			final T draggedView = (T)(event.getLocalState());
			ObjectAnimator mAnimationViewTopUpToDown;
			ObjectAnimator mAnimationViewTopDownToUp;
			ObjectAnimator mAnimationViewBottomUpToDown;
			ObjectAnimator mAnimationViewBottomDownToUp;

			switch(action){
			// The dragged view is hidden while the drag shadow moves. Returning true only for one
			// of the two views makes the platform send later events only for those drags.
			case DragEvent.ACTION_DRAG_STARTED:
				if (draggedView.equals(mViewTop)) {
					mViewTop.setVisibility(View.INVISIBLE);
					result = true;
				} else if (draggedView.equals(mViewBottom)) {
					mViewBottom.setVisibility(View.INVISIBLE);
					result = true;
				}
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				// The top view crosses when y passes mViewBottomY, and the bottom view crosses
				// when y passes the top view's bottom edge. Example: top at y 0, height 100, and
				// bottom at y 110. Dragging the top to y 120 slides the bottom up to 0; going back
				// to 90 slides it down to 110.
				if (mMoved) {
					//revenu dans le rang haut, l'élément du bas reprend sa place
					if (draggedView.equals(mViewTop) && (event.getY() < mViewBottomY)) {			
						mAnimationViewBottomUpToDown = ObjectAnimator.ofFloat(mViewBottom, "y", mViewBottomY);
						mAnimationViewBottomUpToDown.setDuration(mAnimationTimeMs);
						mAnimationViewBottomUpToDown.start();
						mMoved = false;
						result = true;
					}
					//revenu dans le rang bas, l'élément du haut reprend sa place
					else if (draggedView.equals(mViewBottom) && (event.getY() > (mViewTop.getBottom()))) { 
						mAnimationViewTopDownToUp = ObjectAnimator.ofFloat(mViewTop, "y", mViewTopY);
						mAnimationViewTopDownToUp.setDuration(mAnimationTimeMs);
						mAnimationViewTopDownToUp.start();
						mMoved = false;
						result = true;
					}
				}
				else {
					//déplacé dans le rang bas, l'élément du bas monte
					if (draggedView.equals(mViewTop) && (event.getY() > mViewBottomY)) {
						mAnimationViewBottomDownToUp = ObjectAnimator.ofFloat(mViewBottom, "y", mViewTopY);
						mAnimationViewBottomDownToUp.setDuration(mAnimationTimeMs);
						mAnimationViewBottomDownToUp.start();
						mMoved = true;
						result = true;
					}
					//déplacé dans le rang haut, l'élément du haut descend
					else if (draggedView.equals(mViewBottom) && (event.getY() < mViewTop.getBottom())) {
						mAnimationViewTopUpToDown = ObjectAnimator.ofFloat(mViewTop, "y", mViewBottomY);
						mAnimationViewTopUpToDown.setDuration(mAnimationTimeMs);
						mAnimationViewTopUpToDown.start();
						mMoved = true;
						result = true;
					}
				}
				break;
			case DragEvent.ACTION_DROP: 
				//L'image avait changé de rang
				result = true;
				// The same crossing tests decide the swap. A drop back in the original row changes
				// nothing.
				if( (draggedView.equals(mViewTop) && (event.getY() > mViewBottomY)) ||
						(draggedView.equals(mViewBottom) && (event.getY() < mViewTop.getBottom())) ){
					swapOD();
				}
				mViewTop.clearAnimation();
				mViewBottom.clearAnimation();
				break;			
			case DragEvent.ACTION_DRAG_ENDED:
				result = false;
				if (draggedView.equals(mViewTop)) {
					mViewTop.setVisibility(View.VISIBLE);
					result = true;
				} else if (draggedView.equals(mViewBottom)) {
					mViewBottom.setVisibility(View.VISIBLE);
					result = true;
				}
				
				// Positions are reset at once and again after 500 ms, later than the 400 ms
				// slides, so a slide still running when the drag ends cannot leave a view
				// displaced.
				mViewTop.setX(mViewTopX);
				mViewTop.setY(mViewTopY);
				mViewBottom.setX(mViewBottomX);
				mViewBottom.setY(mViewBottomY);
				final View vv = v;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mViewTop.setX(mViewTopX);
						mViewTop.setY(mViewTopY);
						mViewBottom.setX(mViewBottomX);
						mViewBottom.setY(mViewBottomY);
						
						mViewTop.invalidate();
						mViewBottom.invalidate();
						vv.invalidate();
						
					}
				}, 500);
				
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				result = false;
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				result = false;
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		@Override
		public void onDimensionsKnownListener(DraggableLinearLayout dll) {
			if (dll != null) {
				if (dll.equals(mViewTop)) {
					mViewTopX = dll.getX();
					mViewTopY = dll.getY();
					mViewTopHeight = dll.getHeight();
				} else if (dll.equals(mViewBottom)) {
					mViewBottomX = dll.getX();
					mViewBottomY = dll.getY();
				}
			}
		}
	}

	@Override
	public boolean mayShowAppNotifs() {
		Logger.getLogger().d(TAG, "mayShowAppNotifs': "+mayShowAppNotifs);
		final boolean may = mayShowAppNotifs;
		mayShowAppNotifs = true;
		return may;
	}

}
