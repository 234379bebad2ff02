/*
 * Shows the timetable of one stop on one line and direction for a chosen day, as a table with one
 * row per hour and the minutes beside it. The constructor reads the line, direction and stop ids,
 * picks a date, and calls launchStopHour, which sends the HTTP request and shows a loading
 * crouton. On success, jsonLoaded parses the JSON response in one of two layouts, chosen by
 * G.app.getApiVersionHour() being 0 or 2. It assigns a colour per destination, sorts the stop
 * hours, builds the table rows and highlights the next departure, and launchStopHour then
 * broadcasts that departure's train number. The direction maps, journey ids, train numbers and
 * vehicle journeys are instance state filled by jsonLoaded and read by its later steps, the
 * direction caption dialog and the getters. refreshDate resets the direction state and repeats the
 * request with the user's stored time.
 */
package fr.ixsator.android_v2.hour.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogUpdate;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.VehicleJourney;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.DialogDate;
import fr.ixsator.android_v2.tool.DialogDirectionColor;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timetable page built once per stop; the context it receives must be an Activity because several
 * steps cast it.
 */
public class HourStopPageView extends AbstractHourStopPageView {
	private static final String TAG = HourStopPageView.class.getSimpleName();
	
	private Context context;
	
	/**
	 * One JourneyPatternInfo per distinct destination; the direction caption dialog reads this
	 * set, and only refreshDate replaces it.
	 */
	private Set<JourneyPatternInfo> journeyPatternInfoSet = new HashSet<JourneyPatternInfo>();
	/**
	 * Keyed by journey pattern id; each value holds a single entry mapping that pattern's shared
	 * JourneyPatternInfo to the vehicle journey ids of its stop hours.
	 */
	private Map<String, Map<JourneyPatternInfo, List<String>>> directionList = new HashMap<String, Map<JourneyPatternInfo, List<String>>>();
	/**
	 * Filled from the "Id" and "TrainNumber" fields of each journey pattern entry, then looked up
	 * with the highlighted stop's vehicle journey id.
	 */
	private Map<Integer, String> trainNumberList = new HashMap<Integer, String>();	// Id, Train number
	
	/**
	 * Natural height of the message panel, measured before the panel is collapsed to zero height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * Guards startMessage and stopMessage so that repeated calls neither create a second crouton
	 * nor hide one twice.
	 */
	private boolean bMessageDisplayed = false;
	
	private int lineId = 0;
	private int sensId = 0;
	private int stopId = 0;
	
	private oUser user = null;
	
	// view
	private View root;
	private TableLayout tl_hour;
	private TableLayout tl_minute;
	private Button btn_datetime;
	private Button btn_direction;
	private TextView tv_hour;
	private LinearLayout ll_special;
	private TextView tv_special;
	private LinearLayout ll_message;
	private TextView tv_message;
	
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	
	/**
	 * Date of the latest request, returned by getLastCallDate.
	 */
	private Date dLastCallStopHour = null;
	/**
	 * Distinct non-negative JourneyId values from the last response; getJourneyIds hands out a
	 * copy.
	 */
	private List<Integer> journeyIds = new ArrayList<Integer>();
	
	private Crouton crouton_loading = null;
	
	/**
	 * Vehicle journeys read in API version 0, used to give each stop hour its transport mode.
	 */
	private List<VehicleJourney> vehicleJourneyList = new ArrayList<VehicleJourney>();
	
	/**
	 * Set from the journey pattern entries of the last response; when true,
	 * checkDateExtendedForPopUp shows a warning.
	 */
	private boolean isDateExtended = false;
	
	/**
	 * Train number of the highlighted next departure; after a load it is broadcast only when
	 * non-empty.
	 */
	private String vehicleNumber = "";
	
	/**
	 * Action of the local broadcast that carries the train number in the "number" extra.
	 */
	public final static String ACTION_BROADCAST_OVERRIDE_LINE_NUMBER = "ACTION_BROADCAST_OVERRIDE_LINE_NUMBER";

	public HourStopPageView(Context _context, Bundle infobundle) {
		super(_context, infobundle);
		context = _context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		root = inflater.inflate(R.layout.hourstop_activity_page_hour, null);
        tl_hour = (TableLayout)root.findViewById(R.id.hourstop_activity_tl_hour);
        tl_minute = (TableLayout)root.findViewById(R.id.hourstop_activity_tl_minute);
        btn_datetime = (Button)root.findViewById(R.id.hourstop_activity_btn_datetime);
        btn_direction = (Button)root.findViewById(R.id.hourstop_activity_btn_direction);
        tv_hour = (TextView)root.findViewById(R.id.hourstop_activity_tv_hour);
        ll_special = (LinearLayout)root.findViewById(R.id.hourstop_activity_ll_special);
        tv_special = (TextView)root.findViewById(R.id.hourstop_activity_tv_special2);
        ll_message = (LinearLayout)root.findViewById(R.id.hourstop_activity_ll_message);
        tv_message = (TextView)root.findViewById(R.id.hourstop_activity_tv_message);
        
        // Crouton loading's view
        crouton_loading_view = ((Activity) context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
        crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

		// Measuring with 0 for both specs means an unspecified size, so this records the panel's
		// natural height before the next step collapses it to 0.
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();

		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        
		user = G.app.getUser_2();
		
		tv_special.setText(context.getString(R.string.hourstop_activity_special_tod));

		// A null bundle leaves all three ids at 0, and Bundle.getInt also returns 0 for a missing
		// key.
		if(infobundle != null) {
			lineId = infobundle.getInt("line_id");
			sensId = infobundle.getInt("sens_id");
			stopId = infobundle.getInt("stop_id");
		}

		btn_datetime.setOnClickListener(new View.OnClickListener() { 
	        @Override
	        public void onClick(View v)
	        {
	        	DialogDate.buildDateChoice((Activity)context, 1, false, false);
	        }
		});
		
		btn_direction.setOnClickListener(new View.OnClickListener() { 
	        @Override
	        public void onClick(View v)
	        {
	        	DialogDirectionColor.buildDirectionCaption((Activity)context, R.string.direction, journeyPatternInfoSet);
	        }
		});

		// Show the direction caption button only when several colours are enabled
		if(!G.app.getResources().getBoolean(R.bool.journey_pattern_several_color)) {
			btn_direction.setVisibility(View.GONE);
		}
		else {
			btn_direction.setVisibility(View.VISIBLE);
		}

		// The request date defaults to now, and the user's stored time replaces it only when it
		// parses and lies in the future. Otherwise the stored value is overwritten with now; a
		// stored time an hour ago, for example, becomes the current time. A parse failure keeps
		// now without rewriting anything.
		Date datetimeUser = new Date();
		String sButtonDateTimeText = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

		if (user != null)
		{
			if(user.getHourHour().length() > 0)
			{
				Date datetimeTmp = null;
				try
				{
					datetimeTmp = dateFormat.parse(user.getHourHour());

				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				if(datetimeTmp != null)
				{
					if(datetimeTmp.after(datetimeUser)) {
						datetimeUser = datetimeTmp;
					}
					else {
						user.setHourHour(dateFormat.format(datetimeUser));
					}
				}
			}
		}

		// The button text is a leading space followed by the date in the date_format resource.
		sButtonDateTimeText += " " + new SimpleDateFormat(context.getString(R.string.date_format)).format(datetimeUser);
		
		btn_datetime.setText(sButtonDateTimeText);

		launchStopHour(datetimeUser);
	}
	
	@Override
	public void onResume()
	{
	}
	
	/**
	 * Unlike the constructor, this uses the stored user time even when it is in the past and never
	 * rewrites it; if the time fails to parse, the request falls back to now. Both direction
	 * collections are replaced first so that colours are assigned afresh.
	 */
	public void refreshDate()
	{
		this.journeyPatternInfoSet = new HashSet<HourStopPageView.JourneyPatternInfo>();
		this.directionList = new HashMap<String, Map<JourneyPatternInfo,List<String>>>();
		
		String sButtonDateTimeText = "";
		
		Date datetimeUser = new Date();
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));

		user = G.app.getUser_2();

		try
		{
			datetimeUser = dateFormat.parse(user.getHourHour());

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		sButtonDateTimeText += " " + new SimpleDateFormat(context.getString(R.string.date_format)).format(datetimeUser);


		btn_datetime.setText(sButtonDateTimeText);

		launchStopHour(datetimeUser);
	}

	/**
	 * Parses the response in three passes over the JSON: patterns give colours and ids, stop hours
	 * are counted per pattern to find the dominant direction, and then each stop hour becomes an
	 * oStopHour. The stop hours are then sorted and laid out into hour rows and minute rows. A
	 * JSONException stops parsing, but the stop hours built before it are still drawn.
	 */
	public void jsonLoaded(String[] tag, byte[] response)
	{
		String json = new String(response);
		ArrayList<oStopHour> stopHours = new ArrayList<oStopHour>();
		
		if (json != null)
		{
			ArrayList<View> rowListHour = new ArrayList<View>();
			ArrayList<View> rowListMinute = new ArrayList<View>();
			TableRow rowHour = null;
			TableRow rowMinute = null;
			// The -1 trackers make the first drawn stop always open a new hour row, and they let
			// that stop be highlighted whenever now is before it.
			Integer tmpHour = -1;
			Integer tmpMinute = -1;
			Integer tmpTotalMinute = -1;
			
			Date DateTimeCurrent = new Date();
			
			Integer HourCurrent = DateTimeCurrent.getHours();

			
			Integer MinuteCurrent = DateTimeCurrent.getMinutes();
			// Current time as minutes since midnight, the same unit as the stop times; 14:05 gives
			// 845.
			Integer TotalMinuteCurrent = HourCurrent * 60 + MinuteCurrent;
			Map<VehicleJourney,List<oStopHour>> mapTrainJourney = new HashMap<VehicleJourney, List<oStopHour>>();
			
			// Alternates the minute rows between light and dark backgrounds, starting with light.
			boolean bColorOnceEveryTwo = true;
			boolean specialTod = false;
			
			tl_hour.removeAllViews();
			tl_minute.removeAllViews();
			journeyIds.clear();
			directionList.clear();
			
			Context context = this.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			JSONObject jMain;
			try
			{
				jMain = new JSONObject(json);

				// Without a "Data" object nothing is parsed, and the empty tables lead to the "no
				// hour" message.
				JSONObject jObjectList = jMain.optJSONObject("Data");
				if (jObjectList != null)
				{
					JSONArray jArrayStopHour = null;
					// getJSONArray throws when the key is missing, which ends parsing through the
					// catch; any API version other than 0 or 2 leaves the arrays null.
					if(G.app.getApiVersionHour() == 0 ) {
						jArrayStopHour = jObjectList.getJSONArray("StopPassingTimeList");
					}
					else if(G.app.getApiVersionHour() == 2 ) {
						jArrayStopHour = jObjectList.getJSONArray("Hours");						
					}
					
					JSONArray jArrayJourneyPattern = null;
					if(G.app.getApiVersionHour() == 0 ) {
						jArrayJourneyPattern = jObjectList.getJSONArray("JourneyPatternList");
					}
					else if(G.app.getApiVersionHour() == 2 ) {
						jArrayJourneyPattern = jObjectList.getJSONArray("VehicleJourneys");						
					}
					
					
					// Provisional visibility only; the final rule is applied at the end of this
					// method.
					if(jArrayJourneyPattern.length() > 1) {
						btn_direction.setVisibility(View.VISIBLE);
					}
					else {
						btn_direction.setVisibility(View.GONE);
					}
					
					// Vehicle journeys are read only in version 0, so transport modes stay unset
					// in version 2.
					JSONArray jArrayVehicleJourney = null;
					if(G.app.getApiVersionHour() == 0 ) {
						jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneyList");
					}
					else if(G.app.getApiVersionHour() == 2 ) {
					}

					if(jArrayVehicleJourney != null) {
						for (int k = 0; k < jArrayVehicleJourney.length(); k++) {
							JSONObject jVehicleJourney = jArrayVehicleJourney.getJSONObject(k);
							if(G.app.getApiVersionHour() == 0 ) {
								int jVehicleJourneyId = jVehicleJourney.optInt("Id", -1);
								String jVehicleJourneyCode = jVehicleJourney.optString("Code");
								int jVehicleJourneyPatternId = jVehicleJourney.optInt("JourneyPatternId", -1);
								String jVehicleJourneyOperatorJourneyId = jVehicleJourney.optString("OperatorJourneyId");
								int jVehicleJourneyTransportMode = jVehicleJourney.optInt("TransportMode", -1);
								
								VehicleJourney vehicleJourney = new VehicleJourney(jVehicleJourneyId, jVehicleJourneyCode, jVehicleJourneyPatternId, jVehicleJourneyOperatorJourneyId, jVehicleJourneyTransportMode);
								vehicleJourneyList.add(vehicleJourney);
							}
							else if(G.app.getApiVersionHour() == 2 ) {
								
							}
						}
					}
					
					if(jArrayJourneyPattern != null) {
						for (int j = 0; j < jArrayJourneyPattern.length(); j++)
						{
							JSONObject jJourneyPattern = jArrayJourneyPattern.getJSONObject(j);
							
							JSONObject jJourneyPatternDirection = jJourneyPattern.optJSONObject("Direction");
							
							String jJourneyPatternId = jJourneyPattern.optString("JourneyPatternId");
							
							// DIRECTION COLOUR
							if(jJourneyPatternDirection != null && jJourneyPatternId != null) {
								String jJourneyPatternDestination = jJourneyPatternDirection.optString("Destination");
								// A new destination takes the colour at the pattern's position in
								// the array; the third pattern, for example, uses the third
								// colour. A reused destination keeps the colour it was first
								// given.
								String[] sColors = context.getResources().getStringArray(R.array.journeyhour_direction_colors);
								
								// create Journey Pattern Info, reusing the one of an already seen destination
								JourneyPatternInfo journeyPatternInfo = journeyPatternIfAlreadyCreated(jJourneyPatternDestination, jJourneyPatternId);
								
								if (journeyPatternInfo == null) {
									Set<String> ids = new HashSet<String>();
									// The new info's id set starts with the destination string;
									// later patterns with the same destination add their pattern
									// ids through journeyPatternIfAlreadyCreated.
									ids.add(jJourneyPatternDestination);
									journeyPatternInfo = new JourneyPatternInfo(ids, jJourneyPatternDestination, Color.parseColor(sColors[j]));
								}
								
								journeyPatternInfoSet.add(journeyPatternInfo);
								
								// Patterns sharing a destination get separate vehicle lists but
								// the same JourneyPatternInfo, so a colour change on one affects
								// them all.
								Map<JourneyPatternInfo, List<String>> jJourneyPatternMap = new HashMap<HourStopPageView.JourneyPatternInfo, List<String>>();
								jJourneyPatternMap.put(journeyPatternInfo, new ArrayList<String>());
								directionList.put(jJourneyPatternId, jJourneyPatternMap);
							}
							
							// Warning for date extended
							String strIsDateExtended = jJourneyPattern.optString("IsDateExtended");
							if (strIsDateExtended != null)
								isDateExtended = Boolean.parseBoolean(strIsDateExtended);

								// Duplicates are skipped, so the list keeps one entry per journey
								// id in order of first appearance.
								int journeyId = jJourneyPattern.optInt("JourneyId", -1);
								if (journeyId >= 0 && !journeyIds.contains(journeyId))
									journeyIds.add(journeyId);


							// Train Number
							int jJourneyVehicleId = jJourneyPattern.optInt("Id", -1);
							// A missing TrainNumber becomes "", so the map can hold empty numbers,
							// which later suppress the broadcast.
							String jTrainNumber = jJourneyPattern.optString("TrainNumber");
							
							if(jJourneyVehicleId >= 0 && jTrainNumber != null) {
								trainNumberList.put(jJourneyVehicleId, jTrainNumber);
							}
						}
					}
					
					// DIRECTION STATIC
					// parsing for static direction
					if(jArrayStopHour != null) {
						for (int i = 0; i < jArrayStopHour.length(); i++) {
							JSONObject jStopHour = jArrayStopHour.getJSONObject(i);
							if(G.app.getApiVersionHour() == 0 ) {
								// optString yields "" for a missing pattern id, which the
								// following check filters out.
								String jJourneyPatternId = jStopHour.optString("JourneyPatternId");
								String jVehiclePatternId = jStopHour.optString("VehicleJourneyId");
								
								// If a stop hour names a pattern id that was never registered
								// above, directionList.get returns null and the stop hour is
								// skipped.
								if("".compareTo(jJourneyPatternId) != 0 && jJourneyPatternId != null && jVehiclePatternId != null) {	
									Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(jJourneyPatternId);
									if(directionListMap == null) continue;
									Iterator<JourneyPatternInfo> iterator = directionListMap.keySet().iterator();

									while(iterator.hasNext()) {
										JourneyPatternInfo key = iterator.next();
										List<String> list = directionListMap.get(key);
										list.add(jVehiclePatternId);
									}
								}
							}
							else if(G.app.getApiVersionHour() == 2 ) {
								String jJourneyPatternId = jStopHour.optString("JourneyPatternId");
								String jVehiclePatternId = jStopHour.optString("VehicleJourneyId");

								if("".compareTo(jJourneyPatternId) != 0 && jJourneyPatternId != null && jVehiclePatternId != null) {
									Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(jJourneyPatternId);
									if(directionListMap == null) continue;
									Iterator<JourneyPatternInfo> iterator = directionListMap.keySet().iterator();

									while(iterator.hasNext()) {
										JourneyPatternInfo key = iterator.next();
										List<String> list = directionListMap.get(key);
										list.add(jVehiclePatternId);
									}
								}
							}
						}
					}
					
					// Picks the pattern with the most stop hours; with 12 for pattern A and 5 for
					// B, greaterId becomes A. The strict comparison keeps the first maximum met,
					// and HashMap iteration order decides which one that is. With no stop hours,
					// greaterId stays "".
					String greaterId = "";
					int greaterCounter = 0;
					Iterator<String> iteratorDirectionList = directionList.keySet().iterator();
					
					// get the most occured
					while(iteratorDirectionList.hasNext()) {
						String key = iteratorDirectionList.next();
						Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(key);
						
						Iterator<JourneyPatternInfo> iterator = directionListMap.keySet().iterator();

						while(iterator.hasNext()) {
							JourneyPatternInfo journeyPatternInfoIterator = iterator.next();
							List<String> list = directionListMap.get(journeyPatternInfoIterator);
							if(list.size() > greaterCounter) {
								greaterCounter = list.size();
								greaterId = key;
							}
						}
					}
						// Looked up again inside the parsing loop only through its own map, so a
						// null here just skips the reset below.
						Map<JourneyPatternInfo, List<String>> directionListMap = directionList.get(greaterId);
						Iterator<JourneyPatternInfo> keySetDirectionListMapIterator;
						
					// single direction, or white directions allowed: the most frequent one keeps no colour
					if(journeyPatternInfoSet.size() < 2
							|| !context.getResources().getBoolean(R.bool.specific_project_avoid_white_direction_in_timetable)) {
						if(directionListMap != null) {
							// Clearing the override on the dominant pattern's info leaves every
							// stop of that destination on a transparent background, and only the
							// other directions stay coloured.
							keySetDirectionListMapIterator = directionListMap.keySet().iterator();
							
							JourneyPatternInfo jJourneyPatternInfo;
							
							while(keySetDirectionListMapIterator.hasNext()) {
								jJourneyPatternInfo = keySetDirectionListMapIterator.next();
								
								// for non dynamic direction reset the overrideColor mode
								jJourneyPatternInfo.setOverrideColor(false);
							}
						}
					}
					
					// PARSING
					// colors | hours | minutes
					for (int i = 0; i < jArrayStopHour.length(); i++) {
						oStopHour stopHour = new oStopHour();
						JSONObject jStopHour = jArrayStopHour.getJSONObject(i);
						String jJourneyPatternId = "";
						int journeyPatternId = -1;
						int vehicleJourneyId = -1;
						int timeType = -1;
						int time = 0;

						if(G.app.getApiVersionHour() == 0 ) {
							jJourneyPatternId = jStopHour.optString("JourneyPatternId");
							// The numeric pattern id is read only in version 0; in version 2 it
							// stays -1 for the transport mode match below.
							journeyPatternId = jStopHour.optInt("JourneyPatternId", -1);
							vehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
							stopHour.setVehicleJourneyId(vehicleJourneyId);

							// In version 0 only the first key present among real, predicted and
							// passing is read. If its value is null, timeType stays -1 and the
							// stop is not drawn.
							if(jStopHour.has("RealTime"))
							{
								if (!jStopHour.getString("RealTime").contains("null"))
									{
										time = (jStopHour.getInt("RealTime"));
										timeType = 1;
										stopHour.setRealTime(time);
									}
							}
							else if (jStopHour.has("PredictedTime"))
							{
								if (!jStopHour.getString("PredictedTime").contains("null"))
									{
										time = (jStopHour.getInt("PredictedTime"));
										timeType = 2;
										stopHour.setPredictedTime(time);
									}
							}
							else if (jStopHour.has("PassingTime"))
							{
								if (!jStopHour.getString("PassingTime").contains("null"))
									{
										time = (jStopHour.getInt("PassingTime"));
										timeType = 0;
										stopHour.setPassingTime(time);
									}
							}

						}
						else if(G.app.getApiVersionHour() == 2 ) {
							jJourneyPatternId = jStopHour.optString("JourneyPatternId");
							vehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
							stopHour.setVehicleJourneyId(vehicleJourneyId);

							// In version 2, a block is read only while no earlier block has set
							// timeType. The order is real, predicted, then aimed/theoric, so the
							// first block with a value decides the displayed type. For example, a
							// stop with both real and aimed times ends up with timeType 1.
							if(jStopHour.has("RealArrivalTime") || jStopHour.has("RealDepartureTime"))
							{
								if (!jStopHour.optString("RealArrivalTime").contains("null"))
								{
										time = (jStopHour.optInt("RealArrivalTime"));
										timeType = 1;
								}else if (!jStopHour.optString("RealDepartureTime").contains("null"))
								{
										time = (jStopHour.optInt("RealDepartureTime"));
										timeType = 1;
								}
								stopHour.setRealTime(time);
							}

							if(timeType < 0 && (jStopHour.has("PredictedArrivalTime") || jStopHour.has("PredictedDepartureTime")))
							{
								if (!jStopHour.optString("PredictedArrivalTime").contains("null"))
								{
										time = (jStopHour.optInt("PredictedArrivalTime"));
										timeType = 2;
								}else if (!jStopHour.optString("PredictedDepartureTime").contains("null"))
								{
										time = (jStopHour.optInt("PredictedDepartureTime"));
										timeType = 2;
								}
								stopHour.setPredictedTime(time);
							}

							if(timeType < 0 && (jStopHour.has("AimedArrivalTime") || jStopHour.has("AimedDepartureTime") || jStopHour.has("TheoricArrivalTime") || jStopHour.has("TheoricDepartureTime")))
							{
								if (!jStopHour.optString("AimedArrivalTime").contains("null"))
								{
									time = (jStopHour.optInt("AimedArrivalTime"));
									timeType = 0;
								}else if (!jStopHour.optString("AimedDepartureTime").contains("null"))
								{
									time = (jStopHour.optInt("AimedDepartureTime"));
									timeType = 0;
								}else if (!jStopHour.optString("TheoricArrivalTime").contains("null"))
								{
									time = (jStopHour.optInt("TheoricArrivalTime"));
									timeType = 0;
								}else if (!jStopHour.optString("TheoricDepartureTime").contains("null"))
								{
									time = (jStopHour.optInt("TheoricDepartureTime"));
									timeType = 0;
								}
								stopHour.setPassingTime(time);
							}



						}

						stopHour.setTimeType(timeType);

						
						// For each hour -> initial is transparent
						int stopColor = Color.parseColor("#00000000");

						// direction if many, set the colour according to the direction.
						Map<JourneyPatternInfo, List<String>> directionListMapForStop;
						directionListMapForStop = directionList.get(jJourneyPatternId);
						if (directionListMapForStop != null)
						{

							if (G.app.getResources().getBoolean(R.bool.journey_pattern_several_color))
							{

								keySetDirectionListMapIterator = directionListMapForStop.keySet().iterator();

								JourneyPatternInfo jJourneyPatternInfo;

								while (keySetDirectionListMapIterator.hasNext())
								{
									jJourneyPatternInfo = keySetDirectionListMapIterator.next();

									if (jJourneyPatternInfo.getOverrideColor()) {

										stopColor = jJourneyPatternInfo.getColor();
									}
								}

							}
						}

							// Transport mode is copied from the vehicle journey with matching id
							// and pattern id; the first match wins.
							for(VehicleJourney vehicleJourney: vehicleJourneyList)
							{
								if(vehicleJourney.getId() == vehicleJourneyId && vehicleJourney.getJourneyPatternId() == journeyPatternId)
								{
									stopHour.setTransportMode(vehicleJourney.getTransportMode());
									break;
								}
							}

						
						stopHour.setColor(stopColor);
						stopHours.add(stopHour);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// Sorting puts stops of the same hour next to each other, which the row building below
			// relies on.
			if(stopHours != null && stopHours.size() > 1) {
				sortHour(stopHours);
			}

			// Each new hour value opens a pair of rows: the hour row holds the hour label, and the
			// minute row holds a blank spacer followed by that hour's minutes.
			for (int i = 0; i < stopHours.size(); i++)
			{

					oStopHour stopHour = stopHours.get(i);

					int timeType = stopHour.getTimeType();
					int time = -1;
					int stopColor = stopHour.getColor();
					int transportMode = stopHour.getTransportMode();

					switch (timeType)
					{
						case 0:
							time = stopHour.getPassingTime();
							break;
						case 1:
							time = stopHour.getRealTime();
							break;
						case 2:
							time = stopHour.getPredictedTime();
							break;
					}

					if (timeType >= 0)
					{
						// For example, 845 gives hour 14 and minute 5, and a time of 0 or less
						// gives 0:00. Times past midnight such as 1510 give hour 25, labelled 1 by
						// the modulo 24 but kept in a separate row from hour 1.
						Integer hourHours = (time > 0)?(time / 60):0;
						Integer hourMinutes = (time > 0)?(time % 60):0;

						Integer hourTotalMinutes = time;
						int timeColor = 0;

						// The text colour tells passing, real and predicted times apart; only
						// types 0 to 2 reach this point.
						switch (timeType)
						{
							case 0:
								timeColor = context.getResources().getColor(R.color.text_hour_passing);
								break;
							case 1:
								timeColor = context.getResources().getColor(R.color.text_hour_real);
								break;
							case 2:
								timeColor = context.getResources().getColor(R.color.text_hour_predicted);
								break;
						}

						if (!(hourHours == (tmpHour)))
						{
							if (rowHour != null)
							{
								// The rows of the previous hour are complete once a new hour value
								// appears.
								rowListHour.add(rowHour);
								if(Build.VERSION.SDK_INT >= 16)
									rowHour.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

							}
							if (rowMinute != null)
							{
								rowListMinute.add(rowMinute);
							}

							rowHour = new TableRow(context);
							rowMinute = new TableRow(context);

							// set color background
							rowHour.setBackgroundColor(context.getResources().getColor(R.color.hourstop_hour_bg));

							if (bColorOnceEveryTwo)
							{
								rowMinute.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_light));
								bColorOnceEveryTwo = false;
							}
							else
							{
								rowMinute.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_dark));
								bColorOnceEveryTwo = true;
							}

							// Both rows of an hour share the same layout parameters, with a
							// 1-pixel margin above and below.
							TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
																							TableLayout.LayoutParams.FILL_PARENT,
																							19);
							params.setMargins(0, 1, 0, 1);
							params.weight = 1;
							rowHour.setLayoutParams(params);
							rowMinute.setLayoutParams(params);

							// << hour
							TextView text = (TextView)inflater.inflate(R.layout.hourstop_houritem, rowHour, false);
							text.setText(Tools.getFormattedTime(R.string.standalone_hour_format, hourHours % 24, hourMinutes));
							rowHour.addView(text);

							// << min
							// add empty min for no hour effect
							TextView text1 = (TextView)inflater.inflate(R.layout.hourstop_houritem, rowMinute, false);
							text1.setText(" ");
							text1.setBackgroundColor(Color.parseColor("#00000000"));
							rowMinute.addView(text1);
							if(Build.VERSION.SDK_INT >= 16)
								text1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

							// << min
							TextView text2 = (TextView)inflater.inflate(R.layout.hourstop_minuteitem, rowMinute, false);

							// TOD
							String specialTodText = "";
							// Stops with transport mode 7 get a superscript "(r)" and make the
							// special legend visible.
							if(transportMode >= 0 && transportMode == 7) {
								specialTodText = "<sup><small>(r)</small></sup>";
								specialTod = true;
							}
							if(specialTodText.length() > 0) {
								text2.setText(Html.fromHtml(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+" "+specialTodText));
							}
							else {
								text2.setText(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+"\u00a0\u00a0\u00a0\u00a0");
							}
					

							// Highlights the first stop after now: now must lie at or after the
							// previously drawn stop and before this one. With a previous stop at
							// 14:00 (840), this one at 14:10 (850) and now 845, this stop is boxed
							// in red, and its train number becomes vehicleNumber.
							if (TotalMinuteCurrent >= tmpTotalMinute && TotalMinuteCurrent < hourTotalMinutes)
							{	
								text2.setBackgroundResource(R.drawable.border_red);
								text2.setTypeface(null, Typeface.BOLD);
								int vehicleJourneyId = stopHour.getVehicleJourneyId();
								if(trainNumberList.containsKey(vehicleJourneyId)){
									vehicleNumber = trainNumberList.get(vehicleJourneyId);
								}
							}
							else
							{	
								text2.setBackgroundColor(stopColor);
							}

							text2.setTextColor(timeColor);

							rowMinute.addView(text2);
							
							// The trackers feed the next stop's hour comparison and its highlight
							// window.
							tmpHour = hourHours;
							tmpMinute = hourMinutes;
							tmpTotalMinute = tmpHour * 60 + tmpMinute;

						}
						else
						{
							TextView text2 = (TextView)inflater.inflate(R.layout.hourstop_minuteitem, rowMinute, false);
							
							// TOD
							String specialTodText = "";
							if(transportMode >= 0 && transportMode == 7) {
								specialTodText = "<sup><small>(r)</small></sup>";
								specialTod = true;
							}
							if(specialTodText.length() > 0) {
								text2.setText(Html.fromHtml(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+" "+specialTodText));
							}
							else {
								text2.setText(Tools.getFormattedTime(R.string.standalone_min_format, hourHours % 24, hourMinutes)+"\u00a0\u00a0\u00a0\u00a0");
							}
							

							if (TotalMinuteCurrent >= tmpTotalMinute && TotalMinuteCurrent < hourTotalMinutes)
							{
								text2.setBackgroundResource(R.drawable.border_red);
								text2.setTypeface(null, Typeface.BOLD);
								int vehicleJourneyId = stopHour.getVehicleJourneyId();
								if(trainNumberList.containsKey(vehicleJourneyId)){
									vehicleNumber = trainNumberList.get(vehicleJourneyId);
								}
							}
							else
							{
								text2.setBackgroundColor(stopColor);
							}

							text2.setTextColor(timeColor);

							rowMinute.addView(text2);
							
							// Same hour, so only the minute moves and the highlight window
							// advances to this stop.
							tmpMinute = hourMinutes;
							tmpTotalMinute = tmpHour * 60 + tmpMinute;
						}

					}



			}
			// The last hour's rows are never closed inside the loop, so they are added here.
			if (rowHour != null)
			{
				rowListHour.add(rowHour);
				if(Build.VERSION.SDK_INT >= 16)
					rowHour.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			if (rowMinute != null)
			{
				rowListMinute.add(rowMinute);
			}

			for (View rowH : rowListHour)
			{
				tl_hour.addView(rowH);
			}
			
			for (View rowM : rowListMinute)
			{
				tl_minute.addView(rowM);
			}
			
			// Shown after the table is built, using the flag left by the last pattern entry.
			checkDateExtendedForPopUp();
			
			if(specialTod) {
				ll_special.setVisibility(View.VISIBLE);
			}
			else {
				ll_special.setVisibility(View.GONE);
			}
		}
		// Also reached when parsing failed or every stop lacked a time.
		if(tl_hour.getChildCount() <= 0 &&
			tl_minute.getChildCount() <= 0) {
			tv_hour.setText(getResources().getString(R.string.hourstop_activity_no_hour));
			tv_hour.setVisibility(View.VISIBLE);
		}

		// Hides the loading crouton on every completed load, including when no hours were found.
		stopMessage();				
		
		// direction if many, set the colour according to the direction.
		if(!(journeyPatternInfoSet.size() < 2) && G.app.getResources().getBoolean(R.bool.journey_pattern_several_color)) {
			btn_direction.setVisibility(View.VISIBLE);
		}
		else {
			btn_direction.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Linear search by destination text. On a match, the pattern id is added to that info's id set
	 * as a side effect and the shared instance is returned; otherwise it returns null.
	 */
	private JourneyPatternInfo journeyPatternIfAlreadyCreated(String jJourneyPatternDestination, String id)
	{
		JourneyPatternInfo journeyPatternInfo = null;
		
		for(JourneyPatternInfo journeyPatternInfo2 : this.journeyPatternInfoSet) {
			if (journeyPatternInfo2.getDirection().compareTo(jJourneyPatternDestination) == 0) {
				journeyPatternInfo = journeyPatternInfo2;
				journeyPatternInfo.getId().add(id);
				break;
			}
		}
		
		return journeyPatternInfo;
	}

	/**
	 * Clears the tables and journey ids, shows the "no hour" text and hides the loader, so a
	 * failed request leaves no stale hours.
	 */
	public void jsonError(String[] tag, Exception e)
	{
		G.app.log("xmlError " + e.getMessage());
		
		tv_hour.setText(getResources().getString(R.string.hourstop_activity_no_hour));
		tv_hour.setVisibility(View.VISIBLE);
		tl_hour.removeAllViews();
		tl_minute.removeAllViews();
		journeyIds.clear();
		
		stopMessage();
	}
	
	/**
	 * Records the date for getLastCallDate, then requests the stop hours for its day only, because
	 * the time part is dropped by the yyyy-MM-dd format. The callbacks route the response or error
	 * to jsonLoaded or jsonError.
	 */
	private void launchStopHour(Date date)
	{
		final Context context = this.getContext();
		dLastCallStopHour = date;

		HttpAsync httpStopHour = new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				jsonLoaded(tag, response);
				// broadcast the vehicle number found for the current hour
				if(!vehicleNumber.isEmpty()){
					Bundle extras = new Bundle();
					extras.putString("number", vehicleNumber);
					Intent localBroadcastIntent = new Intent(ACTION_BROADCAST_OVERRIDE_LINE_NUMBER);
					localBroadcastIntent.putExtras(extras);
					LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
				}
			}

			@Override
			public void onError()
			{
				jsonError(tag, exception);
			}
		};
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String sDateNow = df.format(date);

		httpStopHour.request(WsUrl.getStopHourUrlString(sDateNow, lineId, sensId, stopId));
		// The "no hour" text is hidden while loading, and jsonLoaded or jsonError shows it again
		// if needed.
		tv_hour.setVisibility(View.GONE);
		startMessage();
	}
	
	private void startMessage() {
		if(!bMessageDisplayed) {
			bMessageDisplayed = true;

			Context context = this.getContext();

			crouton_loading = Crouton.make((Activity)context, crouton_loading_view);
			crouton_loading_tv.setText(context.getString(R.string.hourstop_activity_load_in_progress));
			// Crouton treats a duration of -1 as infinite, so the loader stays until stopMessage
			// hides it.
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(-1).build());
			crouton_loading.show();
		}
	}
	
	/**
	 * Hides the crouton at once and again 2500 ms later, then resets the flag so the next
	 * startMessage builds a fresh crouton. new Handler() binds to the calling thread's Looper, so
	 * this must run on a thread that has one, such as the UI thread.
	 */
	private void stopMessage() {
		if(bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(crouton_loading != null)
						Crouton.hide(crouton_loading);
				}
			}, 2500);
			bMessageDisplayed = false;
		}
	}

	/**
	 * Insertion sort by each stop's displayed time, where type 1 uses the real time, type 2 the
	 * predicted time and anything else the passing time. Equal times shift past each other, so
	 * ties do not keep their input order. For example, 600, 540, 570 becomes 540, 600, 570 and
	 * then 540, 570, 600.
	 */
	private void sortHour(ArrayList<oStopHour> arrayHour) {
		int i, j = 0, timeComp = 0, timeInterm = 0;
		oStopHour tmpStopHour = null;
		oStopHour tmpStopHourInterm = null;

		for(i = 1; i < arrayHour.size(); i++) {
			tmpStopHour = arrayHour.get(i);
			if(tmpStopHour.getTimeType() == 1) {
				timeComp = tmpStopHour.getRealTime();
			}
			else if(tmpStopHour.getTimeType() == 2) {
				timeComp = tmpStopHour.getPredictedTime();
			}
			else {
				timeComp = tmpStopHour.getPassingTime();
			}

			j = i;

			while(j > 0) {
				tmpStopHourInterm = arrayHour.get(j-1);
				if(tmpStopHourInterm.getTimeType() == 1) {
					timeInterm = tmpStopHourInterm.getRealTime();
				}
				else if(tmpStopHourInterm.getTimeType() == 2) {
					timeInterm = tmpStopHourInterm.getPredictedTime();
				}
				else {
					timeInterm = tmpStopHourInterm.getPassingTime();
				}
				if(timeInterm < timeComp) {
					break;
				}
				else {
					arrayHour.set(j, arrayHour.get(j -1));
				}
				j--;
			}
			arrayHour.set(j, tmpStopHour);
		}
	}

	@Override
	public String getPageTitle()
	{
		return null;
	}

	@Override
	public View getView()
	{
		return root;
	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void refreshData()
	{
		// Repeats the load with the user's stored time and fresh direction state.
		refreshDate();
	}

	@Override
	public void refreshData(Object obj)
	{

	}
	
	/**
	 * Colour and destination shared by all journey patterns that have the same destination; it is
	 * an inner class, so each instance belongs to a page.
	 */
	public class JourneyPatternInfo {
		
		/**
		 * Ids added through journeyPatternIfAlreadyCreated, and compared by reference in equals.
		 */
		private Set<String> id;
		private String direction;
		private int color;
		/**
		 * Starts true, which lets stops use this colour, and is cleared for the dominant direction
		 * so that its stops stay transparent.
		 */
		private boolean overrideColor;
		
		public JourneyPatternInfo(Set<String> id, String direction, int color) {
			this.id = id;
			this.direction = direction;
			this.color = color;
			
			this.overrideColor = true;
		}
		
		public Set<String> getId() {
			return id;
		}
		
		public String getDirection() {
			return direction;
		}
		
		public int getColor() {
			return color;
		}
		
		public void setOverrideColor(boolean status) {
			overrideColor = status;
		}

		public boolean getOverrideColor() {
			return overrideColor;
		}
		
		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (other != null)
			{
				if (other == this) {
					result = true;
				} else if (other instanceof JourneyPatternInfo) {
					JourneyPatternInfo otherJourneyPatternInfo = (JourneyPatternInfo) other;
					// Equal only when the directions match and both share the very same id set
					// instance.
					result = this.direction.compareTo(otherJourneyPatternInfo.direction) == 0 && this.id == otherJourneyPatternInfo.id;
				}
			}
			return result;
		}
	}
	
	private void checkDateExtendedForPopUp() {
		// Skipped while the activity is finishing; the project flag chooses between the custom
		// DialogUpdate and a standard alert.
		if(isDateExtended && context != null && !((Activity)context).isFinishing()) {
			if(getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				DialogUpdate d = new DialogUpdate(context, R.string.Warning, R.string.schedules_date_extended, 0, R.string.dialog_popup_ok);
				d.show();
			}
			else {
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Warning)
				.setMessage(R.string.schedules_date_extended)
				.setPositiveButton(R.string.Ok, null)
				.show();
			}
		}
	}

	@Override
	public Date getLastCallDate()
	{
		return this.dLastCallStopHour;
	}

	@Override
	public ArrayList<Integer> getJourneyIds()
	{
		// A copy, so callers cannot change the page's list.
		return new ArrayList<Integer>(journeyIds);
	}

	@Override
	public void setSens(int sensId)
	{
		// Takes effect only on the next request, such as one made through refreshData.
		this.sensId = sensId;
	}

	@Override
	public void setPhysicalStop(int stopId)
	{
		this.stopId = stopId;
	}

	public void hideButtonDate()
	{
		btn_datetime.setVisibility(View.GONE);
	}
}
