/*
 * Shows one section of a detailed journey and keeps its step list refreshed. onCreate reads the
 * detailed journey, section and position ids from the intent extras, loads the matching records
 * from the local database, and calls updateUi. updateUi fills the header views and the
 * sticky-header step list from journeyDetailedSection. A repeating Timer posts to the UI thread to
 * re-read the GPS state and switch the step adapter between tracking and hour display; touching
 * the list, onPause and onResume stop or restart that timer. refreshData either rebuilds from the
 * tracked journey, closes with a delegate-refresh result, or runs an asynchronous hour refresh
 * whose success callback reloads the section and calls updateUi again.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsStatus;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesJourneysDialogAdapter;
import fr.ixsator.android_v2.adapter.JourneyDetailedSectionAdapter;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.settings.SettingsJourneyActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DropDownAnim;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.RefreshHoursAsync;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Registered as a GPS callback in onCreate and unregistered only in the quit-dialog handlers of
 * finishApp; of the callback methods, only onGpsStatusChanged has a body.
 */
public class JourneyDetailedSectionActivity extends AppActivity implements IServiceGpsCallback {
	/**
	 * Constants
	 */
	public static final String	EXTRA_DELEGATE_REFRESH = JourneyDetailedSectionActivity.class.getName() + ".EXTRA_DELEGATE_REFRESH";
	
	
	/**
	 * Managers
	 */
	private ActionBar			actionBar;
	
	/**
	 * Layouts
	 */
	private ListView 		lv_steps;
	private LinearLayout	ll_message;
	private TextView		tv_message;
	private LinearLayout	ll_disrupt;
	private TextView 		TVinfos;
	private ImageView		IVnetworkicon;
	private ImageView		IVeventicon;
	private TextView 		TVlinenum;
	private TextView 		TVlinenum2;
	private TextView 		TVlinename;
	private TextView 		tv_departuretime;
	private TextView 		tv_arrivaltime;
	private ImageView 		iv_iconmain;
	private TextView 		tv_departure;
	private TextView 		tv_arrival;
	private ImageView 		iv_disrupt;
	private TextView 		tv_disrupt;
	private FrameLayout layout_container;
	private FrameLayout lv_header;
	public View Vwheelchair;
	public View Vbikeonboard;
	private LinearLayout LLdateextended;
	public View VlineInfos;
	
	/**
	 * Natural height of the message bar, measured in onCreate before the bar is collapsed to zero;
	 * the slide animations grow it back to this height or shrink it from this height.
	 */
	private int					initialMessageHeight = 0;
	/**
	 * Guards the message bar so a show or hide animation is not started twice in a row.
	 */
	private boolean				bMessageDisplayed = false;
	
	/**
	 * Miscellaneous
	 */
	private Context 				context;
	private Activity				activity;
	private SmartmovesDB 			DB = null;
	private oUser 					user = null;
	private oJourney 				journey = null;
	private oJourneyDetailed 		journeyDetailed = null;
	private oJourneyDetailedSection journeyDetailedSection = null;
	/**
	 * Kept so refreshHoursLoaded can re-read the same section from the database after the hours
	 * refresh; refreshData replaces it when it switches to the tracked journey.
	 */
	private int						journeyDetailedSectionId = 0;
	/**
	 * Rows of the step list. updateUi appends to it through
	 * JourneyDetailedSectionTools.addStepsInList without clearing it, so every caller that
	 * rebuilds the screen clears it first.
	 */
	private ArrayList<Object> 		ListSteps = new ArrayList<Object>();
	private SimpleDateFormat 		dateFormat;
	private Date					datetimeUser=null;
	/**
	 * Position from the intent; it is passed on to the map screen and, minus two, used to find the
	 * section inside the tracked journey.
	 */
	private int						journeyDetailedSectionPosition = 0;
	/**
	 * Period in milliseconds of the step-refresh timer, read from an integer resource; when it is
	 * zero or negative no refresh timer is ever scheduled.
	 */
	private int						thermometer_ui_refresh_interval = 0;
	/* Attachement de la taskTime à la classe */
	private Timer				timerUpdateAdapter = null;
	/**
	 * Set to true after a successful hours refresh and returned to the caller in the "refreshed"
	 * extra.
	 */
	private boolean					refreshed = false;
	/**
	 * Tracking
	 */
	private Boolean  			mThermometerTracking = null;
	private Timer    			mThermometerTrackingTimer = null;
	/**
	 * Read from a resource in seconds and multiplied by 1000 where it is passed to Timer.schedule.
	 */
	private int      			thermometer_invalidation_time = 0; // en secondes
	/**
	 * Mirrors gpsState: true when gpsState is true. The step adapter receives its negation as the
	 * tracking flag.
	 */
	private boolean				thermometerInHourMode = true;
	private boolean 			gpsState = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.journeydetailedsection_activity);
		
		setTitle(R.string.accessibility_title_journey_section_detailed);
		
		// A single formatter, built from the time_format resource, is used for both the departure
		// and the arrival times.
		dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.time_format));
		context = this;
		activity = this;
		
		// Add activity in the stacks
		G.set(this.getClass().getName(), this);
		// Registers this activity for GPS service callbacks; the registration is removed in the
		// handlers of the quit dialog.
		G.addServiceCallBack(this);
		
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ll_message = (LinearLayout) findViewById(R.id.journeydetailedsection_activity_ll_message);
        tv_message = (TextView) findViewById(R.id.journeydetailedsection_activity_tv_message);
	    		
		// measure(0, 0) passes unspecified size specs, so the measured height is the bar's natural
		// height; the bar is then set to height 0 so it starts hidden.
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		
		TVinfos = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_infos);
		IVnetworkicon = (ImageView)activity.findViewById(R.id.journeydetailedsection_activity_iv_network);
		IVeventicon = (ImageView)activity.findViewById(R.id.journeydetailedsection_activity_iv_event);
		TVlinenum = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_line_number);
		TVlinenum2 = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_line_number_2);
		TVlinename = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_line_name);
		tv_departuretime = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_departure_time);
		tv_arrivaltime = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_arrival_time);
		iv_iconmain = (ImageView)activity.findViewById(R.id.journeydetailedsection_activity_iv_icon);
		layout_container = (FrameLayout) findViewById(R.id.layout_container);
		lv_header = (FrameLayout) findViewById(R.id.header);
		lv_steps  = (ListView)activity.findViewById(R.id.journeydetailedsection_activity_lv_steps);
		tv_departure = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_departure);
		tv_arrival = (TextView)activity.findViewById(R.id.journeydetailedsection_activity_tv_arrival);
		ll_disrupt = (LinearLayout)activity.findViewById(R.id.journeydetailedsection_activity_ll_disrupt);
		iv_disrupt = (ImageView) activity.findViewById(R.id.journeydetailedsection_activity_iv_disrupt);
		tv_disrupt = (TextView) activity.findViewById(R.id.journeydetailedsection_activity_tv_disrupt);
		Vwheelchair=activity.findViewById(R.id.journeydetailedsection_activity_wheelchair_ll);
		Vbikeonboard=activity.findViewById(R.id.journeydetailedsection_activity_bikeonboard_ll);
		LLdateextended=(LinearLayout) activity.findViewById(R.id.journeydetailedsection_activity_front_ll_date_extended);
		VlineInfos = activity.findViewById(R.id.journeydetailedsection_activity_front_ll_info_line);

		// Retreive current journeyDetailed and step
		int journeyDetailedId = 0;
		// Without extras, all three ids stay 0.
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null)
		{
			journeyDetailedId = infobunble.getInt("journeydetailed_id");
			journeyDetailedSectionId = infobunble.getInt("journeydetailedsection_id");
			journeyDetailedSectionPosition = infobunble.getInt("journeysection_position");
		}

		DB = G.app.getDB();
		user = G.app.getUser_2();
		
		journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
		// Returning here keeps the lookups below and updateUi, which read journeyDetailed, from
		// running.
		if (journeyDetailed == null) { // Something is wrong, don't let this go on
			finish();
			return;
		}
		journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
		journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(journeyDetailedSectionId);

		// Both thermometer values are read once; later timers reuse them.
		thermometer_ui_refresh_interval = context.getResources().getInteger(R.integer.thermometer_ui_refresh_interval);
		thermometer_invalidation_time = context.getResources().getInteger(R.integer.thermometer_invalidation_time);

		updateUi();
	}

	/**
	 * Rebuilds every view from journeyDetailedSection. The running refresh timer is cancelled
	 * first and a new one is started at the end, so repeated calls from the refresh paths leave
	 * only one timer.
	 */
	private void updateUi() {
		if (timerUpdateAdapter != null) {
			timerUpdateAdapter.cancel();
			timerUpdateAdapter = null;
		}
		String sStartName = "";
		String sStartCity = "";
		String sEndName = "";
		String sEndCity = "";
		String sStepStart = "";
		String sStepEnd = "";
		int nStartCityId = 0;
		int nEndCityId = 0;

		// Mode de transport
		String trMode = journeyDetailedSection.getTransportMode();

		// Départ de l'étape		
		switch(journeyDetailedSection.getStartType()) {
		// Endpoint type codes choose the lookup: 2 is a place, 1 a stop by id, 6 a stop by logical
		// id, and 3 or 7 a street. Any other code leaves the name empty and the city id 0.
		case 2:
			oPlace oStartPl = (oPlace) DB.getPlace(journeyDetailedSection.getStartId());
			if (oStartPl != null) {
				nStartCityId = oStartPl.getCityId();
				sStartName = oStartPl.getName();
			}
			break;
		case 1:
			oStop oStartSt = (oStop) DB.getStop(journeyDetailedSection.getStartId());
			if (oStartSt != null) {
				nStartCityId = oStartSt.getCityId();
				sStartName = oStartSt.getLogicalName();
			}
			break;
		case 6:
			oStop oStartLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getStartId());
			if (oStartLo != null) {
				nStartCityId = oStartLo.getCityId();
				sStartName = oStartLo.getLogicalName();
			}
			break;
		case 3:
		case 7:
			oStreet oStartStr = (oStreet) DB.getStreet(journeyDetailedSection.getStartId());
			if (oStartStr != null) {
				nStartCityId = oStartStr.getCityId();
				sStartName = oStartStr.getName();
			}
			break;
		}
		// The city is looked up even when the id is still 0; if no city comes back, the city name
		// stays empty.
		oCity oStartCi = (oCity) DB.getCity(nStartCityId);
		if (oStartCi != null) {
			sStartCity = oStartCi.getName();
		}
		
		// toHexString writes the full ARGB int, so an opaque grey 0xFF999999 gives "#ff999999",
		// with the alpha byte included in the font color.
		final String sColorGrey = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));

		// Ordonnancement du départ de l'étape
		if (sStartName != null && sStartName.length() > 0)
			sStepStart = context.getString(R.string.journeydetailed_display_from) + " "
						+ "<b>" + sStartName + "</b>"
						+ "<font color=\"" + sColorGrey + "\"> (" + sStartCity +")" + "</font>";

		// Affichage du nom de départ de l'étape
		tv_departure.setText(Html.fromHtml(sStepStart));
		
		// Label accessibility for the departure text
		int transportDescription = SectionType.fromName(trMode).getLabel();
		// The transport label is read aloud before the departure text; with no label (id 0 or
		// less), only the displayed text is used.
		if (transportDescription > 0) {
			tv_departure.setContentDescription(context.getString(transportDescription) + " " + tv_departure.getText());
		} else {
			tv_departure.setContentDescription(tv_departure.getText());
		}
		
		// Arrivée de l'étape
		switch(journeyDetailedSection.getEndType()) {
		// Same type-code mapping as for the departure, applied to the end id.
		case 2:
			oPlace oEndPl = (oPlace) DB.getPlace(journeyDetailedSection.getEndId());
			if (oEndPl != null) {
				nEndCityId = oEndPl.getCityId();
				sEndName = oEndPl.getName();
			}
			break;
		case 1:
			oStop oEndSt = (oStop) DB.getStop(journeyDetailedSection.getEndId());
			if (oEndSt != null) {
				nEndCityId = oEndSt.getCityId();
				sEndName = oEndSt.getLogicalName();
			}
			break;
		case 6:
			oStop oEndLo = (oStop) DB.getStopByLogical(journeyDetailedSection.getEndId());
			if (oEndLo != null) {
				nEndCityId = oEndLo.getCityId();
				sEndName = oEndLo.getLogicalName();
			}
			break;
		case 3:
		case 7:
			oStreet oEndStr = (oStreet) DB.getStreet(journeyDetailedSection.getEndId());
			if (oEndStr != null) {
				nEndCityId = oEndStr.getCityId();
				sEndName = oEndStr.getName();
			}
			break;
		}
		oCity oEndCi = (oCity) DB.getCity(nEndCityId);
		if (oEndCi != null) {
			sEndCity = oEndCi.getName();
		}

		// Ordonnancement de l'arrivée de l'étape
		if (sEndName != null && sEndName.length() > 0)
			sStepEnd = context.getString(R.string.journeydetailed_display_to) + " "
						+ "<b>" + sEndName + "</b>" 
						+ "<font color=\"" + sColorGrey + "\"> (" + sEndCity +")" + "</font>";

		// Affichage du nom d'arrivée de l'étape
		tv_arrival.setText(Html.fromHtml(sStepEnd));

		// Heure de départ de l'étape
		Date startDate = journeyDetailedSection.getStartDateAsDate();
		// A section without a start or end date shows an empty time rather than the previous
		// value.
		if (startDate != null) {
			tv_departuretime.setText(dateFormat.format(startDate));
		} else {
			tv_departuretime.setText("");
		}

		// Heure d'arrivée de l'étape
		Date endDate = journeyDetailedSection.getEndDateAsDate();
		if (endDate != null) {
			tv_arrivaltime.setText(dateFormat.format(endDate));
		} else {
			tv_arrivaltime.setText("");
		}

		// Picto mode transport
		int transportMode_PictureID = Picture.getPictureByTransportModeByName(context, Tools.getObjectDataMode(trMode, journeyDetailedSection));
		// The icon is changed only when a drawable resource is found for the mode; BOARDING_TIME
		// and PARKING_TIME show the watch icon instead of their mode picture.
		if(transportMode_PictureID > 0){
			if(trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME")))
				iv_iconmain.setImageResource(R.drawable.watch);
			else
				iv_iconmain.setImageResource(transportMode_PictureID);
			// Scales the image view from the bitmap now set, by a factor of 0.1; the cast needs
			// the drawable to be a BitmapDrawable.
			Resizer.resizeImageObject(iv_iconmain,((BitmapDrawable) iv_iconmain.getDrawable()).getBitmap(),0.1);
		}
		// Label accessibility for the image view
		if (transportDescription > 0) {
			iv_iconmain.setContentDescription(context.getString(transportDescription));
		} else {
			iv_iconmain.setContentDescription("");
		}
		

		// Infos complémentaires
		oLine oL = (oLine) DB.getLine(journeyDetailedSection.getLineId());
		// All optional views are hidden before they are filled, so a rebuild never leaves views
		// showing from an earlier pass.
		IVnetworkicon.setVisibility(View.GONE);
		IVeventicon.setVisibility(View.GONE);
		TVlinenum.setVisibility(View.GONE);
		Vwheelchair.setVisibility(View.GONE);
		Vbikeonboard.setVisibility(View.GONE);
		LLdateextended.setVisibility(View.GONE);
		VlineInfos.setVisibility(View.GONE);
		String string_currency = context.getResources().getString(R.string.currency);

		// Lines are joined with "<br>" only once sInfos is non-empty, so the text never starts
		// with a break.
		String sInfos="";
		
		// Réseau ou ville
		if (oL != null) {
			String sDetailNetwork = null;
			// The operator line and its network icon appear only when the project flag is set and
			// the network record exists.
			if(context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_transporter)){
				oNetwork oN = (oNetwork) DB.getNetwork(oL.getNetworkId());
				if (oN != null) {
					sDetailNetwork = context.getString(R.string.journeydetailed_display_operated_by) + oN.getName();
					int networkPic = Picture.getPictureByNetwork(context, oL.getNetworkId());
					if(networkPic > 0) {
						IVnetworkicon.setImageResource(networkPic);
						IVnetworkicon.setVisibility(View.VISIBLE);
					}
				}
			}

			// The event icon shows if either the line or the section itself is flagged as an
			// event.
			if (oL.isCityEventLine() || journeyDetailedSection.isCityEventSection()) {
				IVeventicon.setVisibility(View.VISIBLE);
			}
			// Nom de la direction de la ligne
			String sLineDirection = context.getString(R.string.journeydetailed_activity_direction_up_to);
			// Direction text, first match wins: last stop name when its id is positive, else the
			// destination if non-empty, else the name of the line direction record. If none
			// matches, only the prefix remains.
			if (journeyDetailedSection.getLastStopId() > 0) {
				sLineDirection += journeyDetailedSection.getLastStopName();
			} else if (!StringUtils.isEmpty(journeyDetailedSection.getDestination())) {
				sLineDirection += journeyDetailedSection.getDestination();
			}
			else{
				oLineSens oLS = (oLineSens) DB.getLineSensBySens(journeyDetailedSection.getLineId(), journeyDetailedSection.getDirection());
				if (oLS != null)
					sLineDirection += oLS.getName();
			}

			// Numéro de ligne
			String sLineNumber = "";
			// With the project flag off, the line number is used. With it on, the section's
			// activity code is used unless it is empty, in which case the line number is used.
			if(!context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)){
				sLineNumber = oL.getNumber();
				
			}else {
				if(StringUtils.isEmpty(journeyDetailedSection.getCodeActivity())){
					sLineNumber = oL.getNumber();
					
				}else{
					sLineNumber = journeyDetailedSection.getCodeActivity();
				}
			}
			
			// TVlinenum2 always shows a non-empty number. The bar copy TVlinenum is shown only
			// under the flag, with an empty description so the number is not read aloud twice.
			if (sLineNumber.length() > 0){
				TVlinenum2.setText(sLineNumber);
				TVlinenum2.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, sLineNumber));
				
				/**
				 * Tricks to show the line number in the bar.
				 */
				if(context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_line_number)){
					TVlinenum.setText(sLineNumber);
					TVlinenum.setVisibility(View.VISIBLE);
					TVlinenum.setContentDescription("");
					
				}

			}

			// Nom de la ligne
			TVlinename.setText(oL.getName());
			VlineInfos.setVisibility(View.VISIBLE);
			// Résumé de l'étape

			// Ligne : transporteur et direction
			if (!TextUtils.isEmpty(sDetailNetwork))
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + sDetailNetwork;
			if (!TextUtils.isEmpty(sLineDirection))
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + sLineDirection;
			// The price string is parsed before it is shown; for example, "1.5" becomes "1.50"
			// followed by the currency string. String.format uses the default locale, so the
			// decimal separator may be a comma.
			if (G.app.showPrice() && journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
				Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency + "</b>";
			}

			// Durée de l'étape
			String sStepDuration = "";
			{
				// The duration is in minutes; a negative value hides the line, while 0 is still
				// shown.
				int durationMin = journeyDetailedSection.getDuration();
				if(durationMin >= 0) {
					sStepDuration = context.getString(R.string.journeysynthesis_activity_result_span_unit_min, String.valueOf(durationMin));
				}
			}
			if (!TextUtils.isEmpty(sStepDuration))
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + sStepDuration + "</font></b>";
		}
		
		else if(journeyDetailedSection.getTransportMode().compareTo("WALK") == 0
				|| journeyDetailedSection.getTransportMode().compareTo(("BICYCLE")) == 0
				|| journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) {
			// Without a line, walking, cycling and private-vehicle sections show a price and a
			// distance instead of line details; other modes leave sInfos empty.
			String sStepDistance = "";
			
			if (G.app.showPrice() && journeyDetailedSection.getPrice() != null && Double.parseDouble(journeyDetailedSection.getPrice()) > 0) {
				Double dPrice = Double.parseDouble(journeyDetailedSection.getPrice());
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + "<b>" + String.format("%.2f", dPrice) + string_currency + "</b>";
			}
			int distance = journeyDetailedSection.getDistance();
			// The distance is in metres: 2340 becomes "2.3km" with one decimal place, and 850
			// stays "850m".
			if(distance >= 1000) {
				double dDistance = (distance / 1000.0d);
				String sDistance = String.format("%.1f", dDistance);
				sStepDistance += sDistance + "km";
			} else {
				sStepDistance += Integer.toString(distance) + "m";
			}
			if (!TextUtils.isEmpty(sStepDistance))
				sInfos += (sInfos.isEmpty() ? "" : "<br>") + "<b><font color=\"" + sColorGrey + "\">" + sStepDistance + "</font></b>";
		}
		
		// Set even when both branches were skipped, which clears any earlier text.
		TVinfos.setText(Html.fromHtml(sInfos));
		// end Infos complémentaires
		
		// Vélos autorisés
		if (journeyDetailedSection.isBikesPermittedSection()){
			// The bike, wheelchair and extended-date views each follow their section flag on every
			// rebuild.
			Vbikeonboard.setVisibility(View.VISIBLE);
		} else {
			Vbikeonboard.setVisibility(View.GONE);
		}
		//Accessible
		if(journeyDetailedSection.isAccessibleSection()){
			Vwheelchair.setVisibility(View.VISIBLE);
		}else {
			Vwheelchair.setVisibility(View.GONE);
		}
		if(journeyDetailedSection.isDateExtended()){
				LLdateextended.setVisibility(View.VISIBLE);
		}else {
			LLdateextended.setVisibility(View.GONE);
		}
		// Perturbations de l'étape
		ll_disrupt.setVisibility(View.GONE);
		// The disruption icon is scaled by the same 0.1 factor as the main icon.
		Resizer.resizeImageObject(iv_disrupt,((BitmapDrawable) iv_disrupt.getDrawable()).getBitmap(),0.1);
		// Disruptions are looked up only for a section with a line, with both dates present (not
		// the literal string "null"), and that is not walking. Tools may reveal ll_disrupt and add
		// a badge to the main icon.
		if (oL != null && journeyDetailedSection.getStartDate().compareTo("null") != 0 && journeyDetailedSection.getEndDate().compareTo("null") != 0 &&
				journeyDetailedSection.getTransportMode().compareTo("WALK") != 0) {
			Tools.setSectionDisruption(context, oL.getId(), ll_disrupt, tv_disrupt, journeyDetailedSection.getStartDate(), journeyDetailedSection.getEndDate());
			Tools.setBadgeDisruption(context, oL.getId(), iv_iconmain, journeyDetailedSection.getStartDate(), journeyDetailedSection.getEndDate());
		}
		// =========================
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());
		if(cSections != null) {
			if(cSections.getCount() > 0) {
				if(cSections.moveToFirst()) {
					do {
						oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
						if(objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) Tools.keepScreenOn(activity, true);
					} while (cSections.moveToNext());
				}
			}
		}
		cSections.close();
		// =========
		/**
		 * Gestion de l'état du thermometre
		 */
		gpsState = Tools.gpsStateForThermometer(activity, gpsState, false);
		if(gpsState){
			thermometerInHourMode = true;
		}
		else
		{
			thermometerInHourMode = false;
		}
		
		// =========================
		Cursor cSteps = DB.getJourneysDetailedStepByJourneyDetailedSection(journeyDetailedSection.getId());
		// Appends the step rows read from the cursor to ListSteps.
		JourneyDetailedSectionTools.addStepsInList(cSteps, ListSteps, context, journeyDetailedSection);

		// =========================
		if (ListSteps.size() > 0) {
			// The adapter starts in tracking mode when the thermometer is not in hour mode.
			JourneyDetailedSectionAdapter adapter = new JourneyDetailedSectionAdapter(this, R.layout.journeydetailedsection_display, ListSteps, !thermometerInHourMode, false);
			StikkyHeaderBuilder.stickTo(lv_steps)
				   .setHeader(R.id.header, layout_container)
				   .minHeightHeader(0)
				   .build();
			lv_steps.setAdapter(adapter);
			// ACTION_DOWN cancels the refresh timer so rows are not redrawn while the user
			// scrolls. ACTION_UP restarts it with its first run after half an interval: with 10000
			// ms, the first run comes at 5000 ms and then every 10000 ms. Returning false lets the
			// list handle the touch as usual.
			lv_steps.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
							if(timerUpdateAdapter != null) {
								timerUpdateAdapter.cancel();
								timerUpdateAdapter = null;
								
							}
						
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						if(timerUpdateAdapter == null){
							if(thermometer_ui_refresh_interval > 0) {
								timerUpdateAdapter = new Timer();
								timerUpdateAdapter.schedule(new UpdateJourneyDetailedSectionTimeTask(), thermometer_ui_refresh_interval / 2, thermometer_ui_refresh_interval);
							}
						}
					}
					
					return false;
				}
			});
		}

		// This timer is created whenever the interval is positive, even when ListSteps is empty
		// and no adapter was set. Its task skips a tick when no adapter is set, and otherwise casts
		// lv_steps.getAdapter() to HeaderViewListAdapter, relying on the header builder above
		// having wrapped the adapter.
		if(thermometer_ui_refresh_interval > 0) {
			timerUpdateAdapter = new Timer();
			timerUpdateAdapter.schedule(new UpdateJourneyDetailedSectionTimeTask(), thermometer_ui_refresh_interval, thermometer_ui_refresh_interval);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each call here logs the lifecycle event.
		log("onResume");

		/* Clean event intent */
		G.del("new_intent");

		// isCurrentlyTracked also reloads journeyDetailed from the database as a side effect.
		if(isCurrentlyTracked()){
			oState oS = (oState) DB.getState();
		}

		/* Si necessaire relance de la tache pour le rafraichissement de l'heure */
		if(timerUpdateAdapter == null) {
			if(thermometer_ui_refresh_interval > 0) {
				timerUpdateAdapter = new Timer();
				timerUpdateAdapter.schedule(new UpdateJourneyDetailedSectionTimeTask(), 100, thermometer_ui_refresh_interval);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		log("onPause");

		/* Si necessaire bloque la tache pour le rafraichissement de l'heure */
		if(timerUpdateAdapter != null) {
			// The timer is set to null so that onResume knows to create a new one.
			timerUpdateAdapter.cancel();
			timerUpdateAdapter = null;
		}
		
		// Traitement de la mise à jour du statut du thermometre
		if(mThermometerTrackingTimer != null) {
				mThermometerTrackingTimer.cancel();
		}
		
	}
	
	/* Renvoie la validité du tracking sur cette étape du journeyDetailed */
	private boolean isCurrentlyTracked() {
		boolean toto = false;
		if(journeyDetailed != null){
			journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailed.getId());
			if(journeyDetailed != null){
				toto = journeyDetailed.isTracked();
			}
		}
		return toto ;
	}

	/* update data of activity */
	public void refreshData() {
		// All the work is posted to the UI thread because it touches views and the adapter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (journeyDetailed != null)
				{
					final oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();

					// The list adapter is wrapped in a HeaderViewListAdapter, so the step adapter
					// is reached through getWrappedAdapter.
					final JourneyDetailedSectionAdapter adapter = lv_steps.getAdapter() == null ? null : (JourneyDetailedSectionAdapter)((HeaderViewListAdapter) lv_steps.getAdapter()).getWrappedAdapter();
					if (journeyTracked != null && isCurrentlyTracked())
					{
						journeyDetailed = journeyTracked.getJourneyDetailedTracked();
						// Takes the section at the stored position minus two in the tracked
						// journey's detailed journey; for example, position 5 reads position 3.
						journeyDetailedSection = DB.getJourneysDetailedSectionByJourneyDetailedAndPosition(journeyDetailed.getId(), journeyDetailedSectionPosition - 2);
						journeyDetailedSectionId = journeyDetailedSection.getId();
						journey = journeyTracked;
						
						if (adapter != null)
							adapter.setTracking(true);
						
						// Cleared before updateUi, which only appends rows.
						ListSteps.clear();
						updateUi();
					}
					else if (journeyDetailed != null
							&& journeyDetailed.getJourney().getStartType() == 5
							&& journeyDetailed.isPureRI())
					{
						// don't refresh data
						// close activity and inform the activity button that it must update the data
						Intent data = new Intent();
						// For a journey with start type 5 that is pure RI, the screen closes with
						// result code 170 and this extra instead of refreshing.
						data.putExtra(EXTRA_DELEGATE_REFRESH, true);
						finishAndResult(170, data);
					}
					else
					{
						if (adapter != null)
							adapter.setTracking(false);
						
						// Untracked case: the hours are refreshed in the background, and the
						// success and error callbacks both hide the loading crouton of this task.
						refreshHoursAsync = new RefreshHoursAsync(JourneyDetailedSectionActivity.this, journeyDetailed) {
							public void onSuccess() {
								refreshHoursLoaded();
							}
							public void onError() {
								refreshHoursError();
							}
						};
						refreshHoursAsync.execute();
					}
				}
			}
		});
	}
	/**
	 * Holds the latest refresh task so its callbacks can hide its crouton; each refreshData call
	 * replaces it.
	 */
	private RefreshHoursAsync refreshHoursAsync;
	/**
	 * Reloads the section by its id, clears the rows, marks the screen as refreshed and rebuilds
	 * it. The confirmation is shown for 1000 ms only while the app is in the foreground.
	 */
	public void refreshHoursLoaded() {
		journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(journeyDetailedSectionId);
		
		// recalcul le UI
		ListSteps.clear();
		refreshed = true;
		updateUi();
		Crouton.hide(refreshHoursAsync.crouton);
		if (G.app.isForeground)
			Tools.showCroutonInCurrentActivity(R.string.journeydetailedsection_activity_journey_refreshed, Style.INFO, 1000);
	}
	public void refreshHoursError() {
		Crouton.hide(refreshHoursAsync.crouton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the map screen opened from the menu; an OK result from it ends the
		// app.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK)
				finishApp(false);
		}
	}
	
	/**
	 * Asks for confirmation through the custom dialog or the platform alert, depending on a
	 * project flag. Yes unregisters the GPS callback, launches "app_state_background" on the
	 * service and finishes the application; No does nothing.
	 */
	@Override
	public void finishApp() {
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) 
		{
			final DialogYesNo d = new DialogYesNo(context);
			final JourneyDetailedSectionActivity activity = this;
			d.setActionYes(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (d.getDialog() != null) d.getDialog().dismiss();
					// Remove activity in the stacks
					G.removeServiceCallBack((IServiceGpsCallback)activity);
					G.app.svc.launch("app_state_background", 1);
					G.app.applicationFinish();
				}
			});
			d.show();
		}
		else {
			final JourneyDetailedSectionActivity activity = this;
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.quit)
			.setMessage(R.string.really_quit)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) dialog.dismiss();
					// Remove activity in the stacks
					G.removeServiceCallBack((IServiceGpsCallback)activity);
					G.app.svc.launch("app_state_background", 1);
					G.app.applicationFinish();
				}
	
			}).setNegativeButton(R.string.no, null).show();
		}
	}
	
	/**
	 * Result code 170 carries the "refreshed" flag back to the caller. When the activity is hosted
	 * in a parent, the result is set on the parent instead.
	 */
	public void finishAndResult()
	{
		G.del(this.getClass().getName());
		Intent intent = new Intent();
		intent.putExtra("refreshed", refreshed);
		if(getParent() == null){ 
			setResult(170, intent);
		}else{
			getParent().setResult(170, intent);
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	/**
	 * Same closing steps as finishAndResult(), but the caller chooses the code and the data;
	 * refreshData uses it for the delegate-refresh result.
	 */
	private void finishAndResult(int resultCode, Intent data)
	{
		G.del(this.getClass().getName());
		if (getParent() == null)
			setResult(resultCode, data);
		else
			getParent().setResult(resultCode, data);
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journeydetailedsection_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		// When planned journeys are disabled for the project, their menu item is both disabled and
		// hidden.
		if (!G.app.context.getResources().getBoolean(R.bool.specific_project_journey_planned_actived)) {
			MenuItem menuJourneyPlanned = menu.findItem(R.id.journey_planned);
			menuJourneyPlanned.setEnabled(false);
			menuJourneyPlanned.setVisible(false);
		}
		
		JourneyActivity.manageRecentVisibility(menu);
           
		return isDisplayed;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
        int itemId = item.getItemId();
        // The map is opened for result with request code 0, which onActivityResult matches. If
        // journeyDetailed is null, control falls through to the final return false.
        if (itemId == R.id.menu_journeydetailedsection_map) {
			if (journeyDetailed != null)
			{
				Intent intentMapJourney = Tools.createIntentByPackage(context, JourneyMapActivity.class);
				Bundle infobunbleMapJourney = new Bundle();
				infobunbleMapJourney.putInt("journeydetailed_id", journeyDetailed.getId());
				infobunbleMapJourney.putInt("journeysection_position", journeyDetailedSectionPosition);
				intentMapJourney.putExtras(infobunbleMapJourney);
				G.set("new_intent", null);
				startActivityForResult(intentMapJourney, 0);
				AnimationTool.leftTransitionAnimation(activity);
				return true;
			}
        } else if (itemId == R.id.menu_exit_application) {
			finishApp();
			return true;
        } else if (itemId == R.id.refresh || itemId == R.id.menu_journeydetailedsection_refresh) {
			refreshData();
			return true;
        } else if (itemId == R.id.journey) {
			IntentUtils.callExplicitIntent(this, JourneyActivity.class);
			return true;
        } else if (itemId == R.id.journey_planned) {
			IntentUtils.callExplicitIntent(this, JourneyDetailedPlannedActivity.class);
			return true;
        } else if (itemId == R.id.journey_recent) {
			// History is counted with the configured item limit and retention time; when it is
			// empty, a crouton is shown for 4000 ms and no dialog opens.
			int nbRecentData = DB.getJourneyHistoryCount(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
			if (nbRecentData == 0) {
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_recent, Style.INFO, 4000);
				return true;
			}
			showRecentsInDialog();
			return true;
        } else if (itemId == R.id.journey_favorite) {
			int nbFavoriteJourneys = DB.getFavoriteJourneysCount();
			if (nbFavoriteJourneys == 0) {
				Tools.showCroutonInCurrentActivity(R.string.journey_activity_no_favorite, Style.INFO, 4000);
				return true;
			}
			showFavoritesInDialog();
			return true;
        } else if (itemId == R.id.share) {
			// Shares an image rendered from the root view of the screen.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
			return true;
        } else if (itemId == R.id.settings) {
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_on_journey))
				IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			else
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			return true;
        } else if (itemId == R.id.welcome_screen) {
			// Clears the activity stack before the home screen is opened.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			return true;
        } else {
			return super.onOptionsItemSelected(item);
        }
        return false;
    }
	
	/**
	 * Recents in dialog layout
	 */
	private void showRecentsInDialog() {
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		}else {
			builder = new AlertDialog.Builder(context);
		}

		builder.setTitle(R.string.journey_activity_recent_dialog_title);
		ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		List<oJourney> journeys = DB.getJourneyHistory(getResources().getInteger(R.integer.history_number_of_items), Settings.getHistoryRetainTimeValue(this));
		for (oJourney j : journeys) {
			oFavoriteJourney fj = new oFavoriteJourney();
			fj.setId(j.getId());
			fj.setSource(oFavoriteJourney.SOURCE.HISTORY);
			favoritesJourneys.add(fj);
		}
		
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				
				Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedSectionActivity.this, JourneyActivity.class, infoBundle);
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
		
		if(isCustomDialogActivated){
			// The platform title divider is found by its name at runtime and tinted only if it
			// exists.
			int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
			  titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_accent));
			}
		}

	}
	
	/**
	 * Favorites in dialog layout
	 */
	private void showFavoritesInDialog() {
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if(isCustomDialogActivated){
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		}else {
			builder = new AlertDialog.Builder(this);
		}

		builder.setTitle(R.string.journey_activity_favorite_dialog_title);
		ListView lv_favorites = new ListView(this);
		List<oFavoriteJourney> favoritesJourneys = new ArrayList<oFavoriteJourney>();
		favoritesJourneys.addAll(DB.getAllFavoritesJourneysAsList());
		
		final FavoritesJourneysDialogAdapter fjdAdapter = new FavoritesJourneysDialogAdapter(this, -1, favoritesJourneys);
		builder.setView(lv_favorites);
		final AlertDialog dialog = builder.createAccessible();
		lv_favorites.setAdapter(fjdAdapter);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				oFavoriteJourney fj = fjdAdapter.getItem(position);
				journey = fj.getJourney();
				
				Bundle infoBundle = new Bundle();
				infoBundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
				IntentUtils.callExplicitIntentWithExtraBundle(JourneyDetailedSectionActivity.this, JourneyActivity.class, infoBundle);
				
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
	public boolean onKeyDown(int keycode, KeyEvent event) {
	    // The hardware Back key goes through onBackPressed, so closing always sets the result.
	    if (keycode == KeyEvent.KEYCODE_BACK) {
	        onBackPressed();
	        return true;
	    }
	    return super.onKeyDown(keycode, event);
	}
	
	/* Executed when user press HARD-Android Back */
	@Override
	public void onBackPressed() {
		// Finish activity
		finishAndResult();
	}
	
	private void startMessage() {
		if (!bMessageDisplayed)
		{
			bMessageDisplayed = true;
			int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_Duration));
			
			tv_message.setText(context.getString(R.string.journeydetailed_activity_load_in_progress));
			ll_message.clearAnimation();
			DropDownAnim animVisible = new DropDownAnim(ll_message, initialMessageHeight, true);
			animVisible.setDuration(slideDuration);
			ll_message.startAnimation(animVisible);
		}
	}
	private void stopMessage() {
		if (bMessageDisplayed) {
			int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_Duration));
			
			ll_message.clearAnimation();
			DropDownAnim animGone = new DropDownAnim(ll_message, initialMessageHeight, false);
			animGone.setDuration(slideDuration);
			ll_message.startAnimation(animGone);
			bMessageDisplayed = false;
		}
	}
	/**
	 * Closes the screen the same way as Back, including the result.
	 */
	public void kill() {
		finishAndResult();
	}

	/**
	 * The position and provider callbacks of IServiceGpsCallback are left empty here.
	 */
	@Override
	public void refreshPosition() {

	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onGpsStatusChanged(boolean started, int event) {
		// Logs a new GPS status unless the event is a satellite update whose started value matches
		// mThermometerTracking.
		if (GpsStatus.GPS_EVENT_SATELLITE_STATUS != event
				|| !Boolean.valueOf(started).equals(mThermometerTracking)) {
			G.log(this, "Nouveau status gps: started=" + started);
		}
	}
	
	private void scheduleThemometerMethodUpdate(boolean started) {
		// Traitement de la mise à jour du statut du thermometre
		if(mThermometerTrackingTimer != null) {
			mThermometerTrackingTimer.cancel();
		}
		mThermometerTrackingTimer = new Timer();
		
		// Tracking de l'heure d'appel de l'update
		// Lancé avec un décalage d'invalidation (en millisecondes)
		mThermometerTrackingTimer.schedule(new UpdateThermometerStatus(started), (started?thermometer_invalidation_time/2:thermometer_invalidation_time)*1000);
	}
	
	/**
	 * Runs on the Timer thread: it stores the new thermometer basis and, unless mock settings are
	 * on or the app is in the background, shows a 4000 ms found or lost alert.
	 */
	class UpdateThermometerStatus extends TimerTask
	{
		private boolean newStatus;
		public UpdateThermometerStatus(boolean status)
		{
			this.newStatus = status;
		}
		
		@Override
		public void run() {
			
			G.log(this,"On base maintenant le thermometre sur:"+(newStatus?"position":"heure"));
			mThermometerTracking = newStatus;
			int idMessage = R.string.tracking_thermometer_gps_found;
			if(!mThermometerTracking) idMessage = R.string.tracking_thermometer_gps_lost;
			if(!Tools.isMockSettingsON(G.app.context))
				if (G.app.isForeground)
					Tools.showCroutonInCurrentActivity(idMessage, de.keyboardsurfer.android.widget.crouton.Style.ALERT, 4000);

		}
		
	}
	
	/**
	 * Timer task that posts each run to the UI thread, skips it while the list has no adapter,
	 * re-evaluates the GPS state, and switches the adapter's tracking flag before asking it to
	 * redraw.
	 */
	class UpdateJourneyDetailedSectionTimeTask extends TimerTask {
		
		@Override
		public void run() {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (lv_steps.getAdapter() == null)
						return;
					final JourneyDetailedSectionAdapter adapterJourneyDetailedSection = (JourneyDetailedSectionAdapter) ((HeaderViewListAdapter) lv_steps.getAdapter()).getWrappedAdapter();
					gpsState = Tools.gpsStateForThermometer(activity, gpsState, true);
					if(gpsState)
						thermometerInHourMode = true;
					else
						thermometerInHourMode = false;
					// notifyDataSetChanged makes the rows redraw with the current tracking flag on
					// every run.
					adapterJourneyDetailedSection.setTracking(!thermometerInHourMode);
					adapterJourneyDetailedSection.notifyDataSetChanged();
				}
			});
		}
		
	}
}
