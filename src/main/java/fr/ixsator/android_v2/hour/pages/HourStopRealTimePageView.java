/*
 * Shows the upcoming passing times at one stop, for one line and direction, fetched from a web
 * service, and can read the next one aloud with text-to-speech. The constructor builds the views
 * and may ask once whether to enable voice announcements. It then calls launchStopHour, whose
 * HttpAsync callbacks route to jsonLoaded or jsonError. jsonLoaded parses one of two response
 * layouts, chosen by G.app.getApiVersionHour() (0 or 2), into oStopHour entries, sorts them, fills
 * the list adapter and hands off to finalizeDataLoading, which switches the empty view and
 * triggers speech. refreshData and the dialog's yes action repeat the request with the current
 * time, while setSens and setPhysicalStop only change ids used by the next request.
 */
package fr.ixsator.android_v2.hour.pages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.StopHoursAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.VehicleJourney;
import fr.ixsator.android_v2.object.oJourneyPattern;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourStopRealTimePageView extends AbstractHourStopPageView {

	private StopHoursAdapter<oStopHour> 	adapter;
	private Context						  	context;
	
	private LinearLayout					ll_message;
	/**
	 * Natural height of ll_message, measured in initMessage just before the view is collapsed to
	 * zero height.
	 */
	private int								initialMessageHeight				= 0;
	private boolean							bMessageDisplayed					= false;

	private View 	 						root;
	private ListView						lv_next_passing_times;
	private View							emptyView;
	private TextView						tv_time_header;
	private LinearLayout					ll_wheel_chair_legend;
	private LinearLayout					ll_special_tod_legend;
	private TextView						tv_message;

	//for TTS
	private TextToSpeech					tts;

	//DataLoading Status
	private Date							dLastCallStopHour					= null;

	//Journey Ids
	private List<Integer>					journeyIds							= new ArrayList<Integer>();
	
	//Infos stop courant
	private int								lineId								= 0;
	/**
	 * Direction and stop ids (with lineId above) sent with each request; read from the Bundle in
	 * the constructor and replaced by setSens and setPhysicalStop.
	 */
	private int								sensId								= 0;
	private int								stopId								= 0;

	//Utilisateur
	private oUser							user								= null;
	
	//crouton loading
	private View							crouton_loading_view;
	private TextView						crouton_loading_tv;
	private ProgressBar						crouton_loading_pb;
	private Crouton							crouton_loading						= null;
	
	// boolean pour activer ou non le text To Speach
	private boolean 						tts_next_hour						= false;
	//boolean indiquant si la version TTS est correctement initialisée
	private boolean							isTTSInitialized					= false;

	/**
	 * Maximum number of entries kept per load, read from resources. The count is checked after
	 * each add, so a value of 0 or 1 still keeps one entry.
	 */
	private final int						limitDisplayTo;
	
	/**
	 * Filled only by the API version 0 branch of jsonLoaded, and searched for each entry to find
	 * its transport mode by matching both the vehicle journey id and the pattern id.
	 */
	private List<VehicleJourney>			vehicleJourneyList					= new ArrayList<VehicleJourney>();
	
	public HourStopRealTimePageView(final Context _context, final Bundle infobunble) {
		
		super(_context, infobunble);

		this.context = _context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so root carries no layout params until the host adds the
		// view that getView returns.
		root = inflater.inflate(R.layout.hourstop_activity_page_realtime, null);

		lv_next_passing_times = (ListView) root.findViewById(R.id.hourstop_realtime_activity_lv_next_passing_time);
		emptyView = root.findViewById(R.id.hourstop_realtime_activity_tv_next_passing_time_empty);
		emptyView.setVisibility(View.GONE);
		
		tv_time_header = (TextView) root.findViewById(R.id.hourstop_realtime_activity_tv_next_passing_time_header);
		
		LinearLayout ll_hourstop_realtime_legend = (LinearLayout) root.findViewById(R.id.ll_hourstop_realtime_legend);
		this.ll_wheel_chair_legend = (LinearLayout) root.findViewById(R.id.ll_hourstop_realtime_wheelchair_legend);
		ll_wheel_chair_legend.setVisibility(View.GONE);
		
		this.ll_special_tod_legend = (LinearLayout) root.findViewById(R.id.hourstop_realtime_activity_ll_special);
		ll_special_tod_legend.setVisibility(View.GONE);
		
		// With real time disabled in the project config, the whole legend block stays hidden. Its
		// wheelchair and special parts start hidden and are shown only by jsonLoaded.
		if (!getContext().getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
			ll_hourstop_realtime_legend.setVisibility(View.GONE);
		}
		
		// The cast requires the page to be built with an Activity context; any other Context
		// throws ClassCastException here.
		this.crouton_loading_view = ((Activity) context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
		this.crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		this.crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		
		limitDisplayTo = getResources().getInteger(R.integer.hourstop_realtime_limit_display_to);
		
		// on verifie si le projet active la fonctionnalité de synthese vocal
		if (getContext().getResources().getBoolean(R.bool.specific_project_text_to_speech_next_hour_actived)) {
			// on verifie la valeur des préférences du TTS
			// permet de garder le même état
			if (!Settings.isSpeechNextHourFirstTimeEnabled(context) && Settings.isSpeechNextHourEnabled(context)) {
				// Reached only after the question below was answered yes on an earlier visit. On
				// the first visit the check fails and TTS is started by the dialog's yes action
				// instead.
				tts_next_hour = true;
				// on init uniquement ici si on a deja accepte le TTS
				initializeTTS();
			}
			
			// First visit only. The flag is cleared before the dialog is shown, so the question is
			// asked once, and the stored answer is what the check above reads on later visits.
			if (Settings.isSpeechNextHourFirstTimeEnabled(context)) {
				
				Settings.saveSpeechNextHourFirstTime(context, false);
				
				// Both dialog styles have the same outcome. Yes saves the preference, enables
				// announcements, starts the engine and reloads so that the fresh first entry can
				// be spoken. No only saves false.
				if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
					
					final DialogYesNo d = new DialogYesNo(context, 
							R.string.hourstop_realtime_activity_voice_announcement_title, 
							R.string.hourstop_realtime_activity_voice_announcement_text,
							R.string.dialog_popup_no, 
							R.string.dialog_popup_yes);
					
					d.setActionYes(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d.getDialog() != null)
								d.getDialog().dismiss();
							Settings.saveSpeechNextHour(context, true);
							tts_next_hour = true;
							initializeTTS();
							dLastCallStopHour = null;
							refreshDate();
						}
					});
					
					d.setActionNo(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d.getDialog() != null)
								d.getDialog().dismiss();
							Settings.saveSpeechNextHour(context, false);
						}
					});
					
					d.show();
				}
				else {
					new AlertDialog.Builder(context)
					.setTitle(R.string.hourstop_realtime_activity_voice_announcement_title)
					.setMessage(R.string.hourstop_realtime_activity_voice_announcement_text)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
							Settings.saveSpeechNextHour(context, true);
							tts_next_hour = true;
							// on active le TTS si on accepte la fonctionnalité
							initializeTTS();
							dLastCallStopHour = null;
							refreshDate();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null)
								dialog.dismiss();
							Settings.saveSpeechNextHour(context, false);
						}
					}).show();
				}
			}
		}

		initMessage();
		// The ids are read before the first request because launchStopHour builds its URL from
		// them. A missing key gives 0 from getInt, and a null Bundle keeps the 0 defaults.
		if (infobunble != null) {
			lineId = infobunble.getInt("line_id");
			sensId = infobunble.getInt("sens_id");
			stopId = infobunble.getInt("stop_id");
		}

		Date datetimeUser = new Date();
		SimpleDateFormat postFormater = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		user = G.app.getUser_2();
		
		// Header and request use the same instant, so the time shown matches the time sent to the
		// web service and stored as the last call date.
		setHeader(datetimeUser);
		launchStopHour(datetimeUser);

	}

	/**
	 * StrSubstitutor replaces ${current_time} in the header string resource with the time
	 * formatted by the time_format pattern; any other placeholder is left as written.
	 */
	private void setHeader(Date time) {
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("current_time", new SimpleDateFormat(context.getString(R.string.time_format)).format(time));
		
		String headerTemplateString = getContext().getString(R.string.hourstop_realtime_activity_tv_next_passing_time_header);
		tv_time_header.setText(new StrSubstitutor(valuesMap).replace(headerTemplateString));

	}

	/**
	 * measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural height. That
	 * height is stored before the new layout params force the height to 0, hiding the message
	 * area. Requires root to be inflated first.
	 */
	private void initMessage() {
		this.ll_message = (LinearLayout) root.findViewById(R.id.hourstop_activity_ll_message);
		this.tv_message = (TextView) root.findViewById(R.id.hourstop_activity_tv_message);

		this.ll_message.measure(0, 0);
		this.initialMessageHeight = ll_message.getMeasuredHeight();
		this.ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public View getView() {
		return this.root;
	}

	/**
	 * Marque le message comme affiché
	 */
	private void startMessage() {
		// Only the flag changes here; ll_message keeps the zero height set in initMessage.
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
		}
	}

	/**
	 * Marque le message comme retiré
	 */
	private void stopMessage() {
		if (bMessageDisplayed) {
			//il a deja du etre ajouter je l'enleve
			this.bMessageDisplayed = false;
		}
	}
	
	/**
	 * Permet de lancer la webservice
	 * 
	 * @param date
	 *            date de la demande
	 */
	private void launchStopHour(final Date date) {
		// Stored before the request is sent, so getLastCallDate reports the request time even when
		// the call fails.
		this.dLastCallStopHour = date;
		
		// The tag, response and exception values read in these callbacks belong to HttpAsync;
		// success routes to jsonLoaded and failure to jsonError.
		HttpAsync httpStopHour = new HttpAsync() {
			@Override
			public void onSuccess() {
				jsonLoaded(tag, response);
			}
			@Override
			public void onError() {
				jsonError(tag, exception);
			}
		};

		String url = WsUrl.getStopHourRealTimeUrlString(date, lineId, sensId, stopId);
		httpStopHour.request(url);
		
		// The header is shown as soon as the request starts; jsonError and finalizeDataLoading
		// hide it again when no entry is available.
		tv_time_header.setVisibility(View.VISIBLE);
		startMessage();
	}

	/**
	 * Drops the adapter and shows the empty view in place of the list. Because adapter becomes
	 * null, the next successful load builds a new adapter rather than refilling the old one.
	 * Nothing is spoken here, unlike the empty case of finalizeDataLoading.
	 */
	public void jsonError(String[] tag, Exception e) {

		// Log
		G.app.log("xmlError " + e.getMessage());
			emptyView.setVisibility(View.VISIBLE);
			adapter = null;
			lv_next_passing_times.setAdapter(adapter);
			lv_next_passing_times.setEmptyView(emptyView);
			tv_time_header.setVisibility(View.GONE);
			stopMessage();
	}

	/**
	 * Parses the response into oStopHour entries, keeps at most limitDisplayTo useful ones, sorts
	 * them by time and shows them. The API version decides the key names: version 0 reads pattern,
	 * vehicle journey and stop passing lists, while version 2 reads VehicleJourneys, Hours and
	 * Stops. Any other version leaves every array null and ends in the empty state.
	 */
	public void jsonLoaded(final String[] tag, final byte[] response) {

		// Decoded with the platform default charset.
		final String json = new String(response);
		final ArrayList<oStopHour> stopHours = new ArrayList<oStopHour>();
		// When true, times earlier than now are kept instead of skipped.
		boolean bShowOldTime = G.app.getResources().getBoolean(R.bool.specific_project_show_realtime_before_currenttime);
		
		if (json != null) {
			
			oJourneyPattern pattern = null;
			ArrayList<oJourneyPattern> listJourneyPattern = new ArrayList<oJourneyPattern>();
			Date DateTimeCurrent = new Date();
			Integer HourCurrent = DateTimeCurrent.getHours();
			Integer MinuteCurrent = DateTimeCurrent.getMinutes();
			// Minutes since midnight, against which server times are compared. At 14:05 this is
			// 14*60+5 = 845, so an entry whose real time is 840 is dropped when old times are
			// hidden.
			Integer TotalMinuteCurrent =  (HourCurrent * 60) + MinuteCurrent;
			
			// conservé d'un horaire à l'autre tant qu'aucune accessibilité n'est fournie
			boolean wheelChairAccess = false;
			// Counts entries added to stopHours so the loop can stop at limitDisplayTo.
			int addedStops = 0;
			
			// Cleared on every load, including loads that return early, so getJourneyIds reflects
			// only the latest response.
			journeyIds.clear();
			
			try {				
				JSONObject jMain = new JSONObject(json);
				// isNull is true both for a JSON null and for a missing key, so either case leads
				// to the empty state.
				if(jMain.isNull("Data"))
				{
					finalizeDataLoading(stopHours);
					return;					
				}
				
				JSONObject jObjectList = jMain.optJSONObject("Data");

				// "Data" is either one object or an array of per-line objects. In the array case
				// the entry whose Line.Id equals lineId is used. If no entry matches, the empty
				// state is shown directly, as for a null "Data".
				if (jObjectList == null) {

					// If Data is neither an object nor an array, getJSONArray throws and the catch
					// below leaves the list empty.
					JSONArray jMainArray = jMain.getJSONArray("Data");
					for (int i = 0; i <jMainArray.length(); i++) {
						JSONObject jItem = jMainArray.optJSONObject(i);
						if(jItem != null){
							JSONObject jLine = jItem.optJSONObject("Line");
							if(jLine != null){
								int jLineId = jLine.optInt("Id");
								if(jLineId == lineId){
									jObjectList = jItem;
									break;
								}
							}
						}						
					}
				}
				
				if (jObjectList == null) {
					finalizeDataLoading(stopHours);
					return;
				}
				// Version 0 lists journey patterns and version 2 lists vehicle journeys. Both are
				// stored as oJourneyPattern so that the terminus lookup below can use either.
				JSONArray jArrayJourneyPattern = null;
				if (G.app.getApiVersionHour() == 0) {
					jArrayJourneyPattern = jObjectList.optJSONArray("JourneyPatternList");
				} else if (G.app.getApiVersionHour() == 2) {
					jArrayJourneyPattern = jObjectList.optJSONArray("VehicleJourneys");
				}

				if (jArrayJourneyPattern != null) {
					JSONObject jJourneyPattern = null;
					for (int j = 0; j < jArrayJourneyPattern.length(); j++) {
						// initialisation du tableau de pattern et
						// ajout dans le tableau de pattern
						pattern = new oJourneyPattern();

						jJourneyPattern = jArrayJourneyPattern.getJSONObject(j);
						if (G.app.getApiVersionHour() == 0) {
							// A value whose string form contains "null", such as a JSON null,
							// leaves the field unset instead of reaching getInt, which would throw
							// on it.
							if (jJourneyPattern.has("JourneyPatternId") && !jJourneyPattern.getString("JourneyPatternId").contains("null")) {
								int journeyPatternId = jJourneyPattern.getInt("JourneyPatternId");
								pattern.setPatternId(journeyPatternId);
							}
							if (jJourneyPattern.has("Direction")) {
								JSONObject jJourneyPatternDirection = jJourneyPattern.getJSONObject("Direction");
								if (jJourneyPatternDirection.has("Destination") && !jJourneyPatternDirection.getString("Destination").contains("null")) {
									String journeyDirectionName = jJourneyPatternDirection.getString("Destination");
									pattern.setDirectionName(journeyDirectionName);
								}
								if (jJourneyPatternDirection.has("Direction") && !jJourneyPatternDirection.getString("Direction").contains("null")) {
									int journeyDirectionId = jJourneyPatternDirection.getInt("Direction");
									pattern.setDirectionId(journeyDirectionId);
								}
							}
						} else if (G.app.getApiVersionHour() == 2) {
							pattern.setPatternId(jJourneyPattern.optInt("Id"));
							pattern.setDirectionName(jJourneyPattern.optString("JourneyDestination", ""));
							pattern.setDirectionId(jJourneyPattern.optInt("JourneyDirection"));		
							pattern.setLastStopId(jJourneyPattern.optInt("LastStopId"));
							
							// Journey ids are gathered only for version 2. -1 marks a missing
							// value, and each id is added once; two entries with JourneyId 12
							// leave a single 12.
							int journeyId = jJourneyPattern.optInt("JourneyId", -1);
							if(journeyId >= 0){
								if(!journeyIds.contains(journeyId)){
									journeyIds.add(journeyId);
								}
							}
						}

						listJourneyPattern.add(pattern);
					}
				}

				// Only version 0 supplies vehicle journeys, so in version 2 the transport mode
				// lookup below never finds a match.
				JSONArray jArrayVehicleJourney = null;
				if (G.app.getApiVersionHour() == 0) {
					jArrayVehicleJourney = jObjectList.optJSONArray("VehicleJourneyList");
				} else if (G.app.getApiVersionHour() == 2) {					
					//Not found in APIHour2
				}
				
				int jVehicleJourneyId;
				String jVehicleJourneyCode;
				int jVehicleJourneyPatternId;
				int jVehicleJourneyTransportMode;
				String jVehicleJourneyOperatorJourneyId;
				
				if (jArrayVehicleJourney != null) {
					JSONObject jVehicleJourney = null;
					for (int k = 0; k < jArrayVehicleJourney.length(); k++) {
						jVehicleJourney = jArrayVehicleJourney.getJSONObject(k);
						if (G.app.getApiVersionHour() == 0) {
							jVehicleJourneyId = jVehicleJourney.optInt("Id",-1);
							jVehicleJourneyCode = jVehicleJourney.optString("Code");
							jVehicleJourneyPatternId = jVehicleJourney.optInt("JourneyPatternId",-1);
							jVehicleJourneyOperatorJourneyId = jVehicleJourney.optString("OperatorJourneyId");
							jVehicleJourneyTransportMode = jVehicleJourney.optInt("TransportMode",-1);
							VehicleJourney vehicleJourney = new VehicleJourney(jVehicleJourneyId, jVehicleJourneyCode, jVehicleJourneyPatternId, jVehicleJourneyOperatorJourneyId, jVehicleJourneyTransportMode);
							vehicleJourneyList.add(vehicleJourney);
							
							// Transport mode 7 makes the special legend visible; nothing in this
							// method hides it again.
							if(jVehicleJourneyTransportMode == 7){
								ll_special_tod_legend.setVisibility(View.VISIBLE);
							}
						} else if (G.app.getApiVersionHour() == 2) {
							
						}
					}
				}
				
				JSONArray jArrayStopHour = null;
				if (G.app.getApiVersionHour() == 0) {
					jArrayStopHour = jObjectList.optJSONArray("StopPassingTimeList");
					// getJSONObject throws when StopPoint or its AccessibilityStatus is missing,
					// and the catch below then leaves the list empty because no entry has been
					// read yet. WheelChairAccess is compared as text, so both 2 and "2" match.
					JSONObject jStopPoint = jObjectList.getJSONObject("StopPoint");
					
					if ("2".equals(jStopPoint.getJSONObject("AccessibilityStatus").get("WheelChairAccess").toString()))
						ll_wheel_chair_legend.setVisibility(View.VISIBLE);
					else
						ll_wheel_chair_legend.setVisibility(View.GONE);
					
				} else if (G.app.getApiVersionHour() == 2) {
					jArrayStopHour = jObjectList.optJSONArray("Hours");
					JSONArray jArrayStopPoint = jObjectList.optJSONArray("Stops");					
					// Version 2 takes accessibility from the first stop only; a missing or empty
					// Stops array leaves the legend as it was.
					if(jArrayStopPoint != null && jArrayStopPoint.length()>0){
						JSONObject jStopPoint = jArrayStopPoint.optJSONObject(0);
						if(jStopPoint != null){
							if ("2".equals(jStopPoint.getJSONObject("AccessibilityStatus").get("WheelChairAccess").toString()))
								ll_wheel_chair_legend.setVisibility(View.VISIBLE);
							else
								ll_wheel_chair_legend.setVisibility(View.GONE);
						}						
					}
				}
				
				if (jArrayStopHour != null) {

					for (int i = 0; i < jArrayStopHour.length(); i++) {
						
						// Reset for each entry so the transport mode lookup never matches ids left
						// over from the previous entry.
						int jJourneyPatternId = -1;
						jVehicleJourneyId = -1;

						oStopHour stopHour = new oStopHour();
						JSONObject jStopHour = jArrayStopHour.getJSONObject(i);

						if (G.app.getApiVersionHour() == 0) {
							
							jJourneyPatternId = jStopHour.optInt("JourneyPatternId", -1);
							jVehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
							
							// Priority is real, then predicted, then theoretical. Every present
							// value is stored, but timeType and diffMinTime come from the first
							// one found while the type is still -1. A past real or predicted time
							// drops the whole entry, and a value of 0 never counts as past.
							if (jStopHour.has("RealTime") && !jStopHour.isNull("RealTime")) {
								
								int realtime = jStopHour.getInt("RealTime");
								if(!bShowOldTime && realtime > 0 && realtime < TotalMinuteCurrent){
									continue;
								}
								
								stopHour.setRealTime(realtime);
								if (stopHour.getTimeType() == -1) {
									// temps réel
									stopHour.setTimeType(1);
									// checkDiffMin returns the gap in minutes when it is under an
									// hour and within the configured threshold, else -1;
									// speakUserLocale uses this to choose its sentence.
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getRealTimeHours(), stopHour.getRealTimeMinutes()));
								}
							}

							if (jStopHour.has("PredictedTime") && !jStopHour.isNull("PredictedTime")) {
								int predictedtime = jStopHour.getInt("PredictedTime");
								if(!bShowOldTime && predictedtime > 0 && predictedtime < TotalMinuteCurrent){
									continue;
								}
								
								stopHour.setPredictedTime(predictedtime);
								if (stopHour.getTimeType() == -1) {
									// temps prévu
									stopHour.setTimeType(2);
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getPredictedTimeHours(), stopHour.getPredictedTimeMinutes()));
								}
							}

							if (jStopHour.has("PassingTime") && !jStopHour.isNull("PassingTime")) {
								int passingtime = jStopHour.getInt("PassingTime");
								// A past theoretical time drops the entry only if no other type
								// was set. At 845, with RealTime 850 and PassingTime 840, the real
								// time sets the type and the entry is kept.
								if(!bShowOldTime && passingtime > 0 && passingtime < TotalMinuteCurrent && stopHour.getTimeType() == -1){
									continue;
								}
								
								stopHour.setPassingTime(passingtime);
								if (stopHour.getTimeType() == -1) {
									// temps théorique
									stopHour.setTimeType(0);
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(), stopHour.getPassingTimeMinutes()));
								}
							}
						} else if (G.app.getApiVersionHour() == 2) {
							// Version 2 prefers the arrival time to the departure time. Since
							// isNull is also true for a missing key, realtime stays -1 when both
							// are absent or null; -1 is stored but does not set the type.
							if (jStopHour.has("RealArrivalTime") || jStopHour.has("RealDepartureTime")) {
								int realtime = -1;
								if (!jStopHour.isNull("RealArrivalTime"))
									realtime = jStopHour.optInt("RealArrivalTime");
								else if (!jStopHour.isNull("RealDepartureTime"))
									realtime = jStopHour.optInt("RealDepartureTime");
								
								if(!bShowOldTime && realtime > 0 && realtime < TotalMinuteCurrent){
									continue;
								}
								

								stopHour.setRealTime(realtime);
								if (stopHour.getTimeType() == -1 && realtime >= 0) {
									stopHour.setTimeType(1);
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getRealTimeHours(), stopHour.getRealTimeMinutes()));
								}
							}

							if (jStopHour.has("PredictedArrivalTime") || jStopHour.has("PredictedDepartureTime")) {
								int predictedtime = -1;
								if (!jStopHour.isNull("PredictedArrivalTime"))
									predictedtime = jStopHour.optInt("PredictedArrivalTime");
								else if (!jStopHour.isNull("PredictedDepartureTime"))
									predictedtime = jStopHour.optInt("PredictedDepartureTime");
								
								if(!bShowOldTime && predictedtime > 0 && predictedtime < TotalMinuteCurrent){
									continue;
								}
								
								stopHour.setPredictedTime(predictedtime);
								if (stopHour.getTimeType() == -1 && predictedtime >= 0) {
									stopHour.setTimeType(2);
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getPredictedTimeHours(), stopHour.getPredictedTimeMinutes()));
								}
							}

							// Aimed times take precedence over Theoric ones, with arrival before
							// departure in each pair.
							if (jStopHour.has("AimedArrivalTime") || jStopHour.has("AimedDepartureTime") || jStopHour.has("TheoricArrivalTime") || jStopHour.has("TheoricDepartureTime")) {
								int passingtime = -1;
								if (!jStopHour.isNull("AimedArrivalTime"))
									passingtime = jStopHour.optInt("AimedArrivalTime");
								else if (!jStopHour.isNull("AimedDepartureTime"))
									passingtime = jStopHour.optInt("AimedDepartureTime");
								else if (!jStopHour.isNull("TheoricArrivalTime"))
									passingtime = jStopHour.optInt("TheoricArrivalTime");
								else if (!jStopHour.isNull("TheoricDepartureTime"))
									passingtime = jStopHour.optInt("TheoricDepartureTime");
								
								if(!bShowOldTime && passingtime > 0 && passingtime < TotalMinuteCurrent && stopHour.getTimeType() == -1){
									continue;
								}
								
								stopHour.setPassingTime(passingtime);
								if (stopHour.getTimeType() == -1 && passingtime >= 0) {
									stopHour.setTimeType(0);
									stopHour.setDiffMinTime(checkDiffMin(stopHour.getPassingTimeHours(), stopHour.getPassingTimeMinutes()));
								}
							}
						}

						// A value of 0 clears the flag, and any other value sets it and shows the
						// legend. getJSONObject throws if VJourneyAccessibility is not an object,
						// which ends the parse in the catch below.
						if (jStopHour.has("VJourneyAccessibility")) {
							JSONObject journeyAccessibility = jStopHour.getJSONObject("VJourneyAccessibility");
							
							if (journeyAccessibility != null && journeyAccessibility.has("WheelChairAccess")) 
							{
								if (journeyAccessibility.getInt("WheelChairAccess") == 0)
									wheelChairAccess = false;
								else {
									wheelChairAccess = true;
									ll_wheel_chair_legend.setVisibility(View.VISIBLE);
								}
							}
						}
						stopHour.setWheelChairAccess(wheelChairAccess);

						// version 0 de l api hour, l api hour version 2 ne possede pas de cette gestion
						if (G.app.getApiVersionHour() == 0) {
							// Integer.MIN_VALUE marks a missing LastStopId, so the pattern
							// fallback below applies.
							stopHour.setLastStopId(jStopHour.optInt("LastStopId", Integer.MIN_VALUE));
						}
						
						// sans terminus connu, on le deduit du pattern
						if (stopHour.getLastStopId() <= 0) {
							
							// In version 2, the entry's VehicleJourneyId is matched against the
							// ids read from VehicleJourneys. A match sets the pattern's LastStopId
							// when positive and its destination name otherwise. Version 0 always
							// sets the direction name.
							if (G.app.getApiVersionHour() == 0){
								jJourneyPatternId = jStopHour.optInt("JourneyPatternId", -1);		
								jVehicleJourneyId = jStopHour.optInt("VehicleJourneyId", -1);
							}
							else if (G.app.getApiVersionHour() == 2) {
								jJourneyPatternId = jStopHour.optInt("VehicleJourneyId");
							}
							
							if (jJourneyPatternId > 0) {
								for (oJourneyPattern x : listJourneyPattern) {									
									if (x.getPatternId() == jJourneyPatternId) {
										if (G.app.getApiVersionHour() == 0) {
											stopHour.setDirectionName(x.getDirectionName());
										} else if (G.app.getApiVersionHour() == 2) {											
											if(x.getLastStopId()>0){
												stopHour.setLastStopId(x.getLastStopId());
											} else {
												stopHour.setDirectionName(x.getDirectionName());
											}					
										}
										break;
									}
								}
							}
						}
						
						//recherche du transport Mode
						for (VehicleJourney vehicleJourney : vehicleJourneyList) {
							if(vehicleJourney.getId() == jVehicleJourneyId){
								if (vehicleJourney.getJourneyPatternId() == jJourneyPatternId){
									stopHour.setTransportMode(vehicleJourney.getTransportMode());
									break;
								}								
							}
						}

						// The limit is applied before sorting, so the kept entries are the first
						// useful ones in response order, not necessarily the earliest overall.
						// With a limit of 3 the loop stops right after the third useful entry.
						if (stopHour.hasUsefulInformation()) {
							stopHours.add(stopHour);
							addedStops++;
							if ( (addedStops >= limitDisplayTo))
								break;
						}

					}
				}

			} catch (JSONException e) {
				// Entries parsed before the exception are still shown below.
				e.printStackTrace();
			}

			if (stopHours != null && stopHours.size() > 1) {
				sortHour(stopHours);
			}
			
					
			// The adapter is created once and then refilled in place. jsonError and the empty case
			// of finalizeDataLoading set it to null, which forces a new one on the next load.
			if (adapter == null) {
				adapter = new StopHoursAdapter<oStopHour>(getContext(), R.layout.hourstop_realtime_display, stopHours);
				lv_next_passing_times.setAdapter(adapter);
			} else {
				adapter.clear();
				adapter.addAll(stopHours);
				adapter.notifyDataSetChanged();
			}	
			// The reference date is the parse time, the same instant used for filtering above.
			adapter.setReferenceDate(DateTimeCurrent);
			
		}

		finalizeDataLoading(stopHours);

		stopMessage();
	}

	/**
	 * Switches between the empty view and the list, and triggers speech. With no entries it speaks
	 * the no-passing string at once if the engine is ready. Otherwise, and only when announcements
	 * are enabled, it speaks the first entry, which is the earliest after sortHour.
	 */
	private void finalizeDataLoading(final ArrayList<oStopHour> stopHours) {

		if (stopHours.size() == 0) {

			tv_time_header.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			this.adapter = null;
			lv_next_passing_times.setAdapter(adapter);
			lv_next_passing_times.setEmptyView(emptyView);
			String noNextPassingTime = getResources().getString(R.string.hourstop_realtime_activity_no_next_passing_time);
			if (isTTSInitialized) {
				tts.speak(noNextPassingTime, TextToSpeech.QUEUE_FLUSH, null);
			}

		} else {
			
			tv_time_header.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			lv_next_passing_times.setEmptyView(null);

			// si la possibilité est géré dans la config
			// et si l'utilisateur l'a activée dans ses preferences,
			// on affiche le message correspond au premier resultat
			if (tts_next_hour) {
				
				// annonce differee de 500 ms
				new Handler().postDelayed(
			    new Runnable(){
			        @Override
					public void run(){
			        	speakUserLocale(stopHours.get(0));
			        }
			    },500);
			}
		}
	}

	/**
	 * Re-reads the user and restarts the request at the current time with the ids set at that
	 * moment, so changes made by setSens or setPhysicalStop take effect here.
	 */
	private void refreshDate() {
		Date datetimeUser = new Date();
		user = G.app.getUser_2();

		setHeader(datetimeUser);
		launchStopHour(datetimeUser);
	}
	
	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public void refreshData() {
		refreshDate();
	}
	
	/**
	 * Permet de comparer une heure passée en parametre avec l'heure courante
	 * de l'appareil. Si l'ecart n'excede pas un certain nombre de minutes
	 * defini dans la config, on retourne cet ecart en minutes, sinon -1
	 * 
	 * @param inHour
	 * @param inMin
	 */
	private int checkDiffMin(int inHour, int inMin) {
		
		int res = -1;
		
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.set(Calendar.HOUR_OF_DAY, inHour);
		cal.set(Calendar.MINUTE, inMin);
		cal.set(Calendar.SECOND, 0);
		Date next = cal.getTime();

		// The difference is absolute, so past times count too. At 14:05:30 with a target of 14:12,
		// the gap is 390000 ms, giving 6 whole minutes (0 hours, 6 remaining); 6 is returned if
		// the threshold is at least 6. A target of 15:20 gives 74 minutes, restHour 1, and -1 is
		// returned. The target is placed on today's date, so 00:05 seen at 23:55 gives -1.
		long differenceMiliSeconde = Math.abs(next.getTime() - now.getTime());
		// milisecondes -> minutes
		long diffMin = differenceMiliSeconde / (1000 * 60);
		
		long restMin = diffMin % 60;
		long restHour = diffMin / 60;
		// il faut que diff soit egal à 0 heure
		if (restHour == 0) {
			// et que les minutes ne depassent pas le seuil de la config
			if (restMin <= G.app.getResources().getInteger(R.integer.specific_project_hour_stop_true_hour_min_diff)) {
				res = (int) restMin;
			}
		}
		
		return res;
	}
	
	@Override
	public void refreshData(Object objectData) {

	}
	
	/**
	 * Fait parler le moteur TTS
	 * @param stopHour horaire a annoncer
	 */
	private void speakUserLocale(final oStopHour stopHour) {
		
		if (isTTSInitialized && stopHour != null) {
			
			Context context = getContext();
			
			int time_hours = -1;
			int time_minutes = -1;

			// type de l'horaire
			final boolean is_real_time_available = stopHour.getRealTime() > 0;
			final boolean is_predicted_time_available = stopHour.getPredictedTime() > 0;
			final boolean is_passing_time_available = stopHour.getPassingTime() > 0;

			// on cherche quel type d'horaire on utilise
			if (is_real_time_available) {
				time_hours = stopHour.getRealTimeHours();
				time_minutes = stopHour.getRealTimeMinutes();
			} else if (is_predicted_time_available) {
				time_hours = stopHour.getPredictedTimeHours();
				time_minutes = stopHour.getPredictedTimeMinutes();
			} else if (is_passing_time_available) {
				time_hours = stopHour.getPassingTimeHours();
				time_minutes = stopHour.getPassingTimeMinutes();
			}
			
			// permet de savoir si l'on doit ajouter h et min
			// ou uniquement des minutes
			int diffMin = stopHour.getDiffMinTime();
			
			oLine line = (oLine) G.app.getDB().getLine(lineId);
			oStop stop = (oStop) G.app.getDB().getStop(stopId);
			
			String terminalNameWithoutAccentAndCaseSensitive = stopHour.getLastStopName(false);

			terminalNameWithoutAccentAndCaseSensitive = Tools.removeMultipleWhiteSpaces(terminalNameWithoutAccentAndCaseSensitive);
			
			String unknown = context.getResources().getString(R.string.unknown);
			
			HashMap<String, String> valuesMap = new HashMap<String, String>();

			String templateString =  null;
			boolean hour = true;

			// The minutes-only sentence is used when the clock-time format is off in the config
			// and checkDiffMin produced a value; otherwise the full sentence with hours and
			// minutes is used.
			if(!getResources().getBoolean(R.bool.specific_project_hour_stop_true_hour_format) && diffMin!=-1){
				templateString = context.getString(R.string.text_to_speech_next_hour_minute_sentence);
				hour=false;
			}
			else{
				templateString = context.getString(R.string.text_to_speech_next_hour_sentence);
			}
			
			
			if (line != null) {
				valuesMap.put("linenumber", line.getNumber());
			} else {
				valuesMap.put("linenumber", unknown);
			}

			if (stop != null) {
				valuesMap.put("stopname", stop.getLogicalName());
			} else {
				valuesMap.put("stopname", unknown);
			}

			// Terminus fallback order: last stop name, then the direction name if it is not empty,
			// then the unknown string.
			if (terminalNameWithoutAccentAndCaseSensitive != null) {
				valuesMap.put("terminalname", terminalNameWithoutAccentAndCaseSensitive);
			} else {
				if (stopHour.getDirectionName() != null && stopHour.getDirectionName().length() > 0) {
					valuesMap.put("terminalname", stopHour.getDirectionName());
				} else {
					valuesMap.put("terminalname", unknown);
				}
			}
			
			if(hour){
				String tmpTimeHours = "";

				// Exactly 1 uses the singular string resource instead of the number.
				if (time_hours == 1) {
					tmpTimeHours = context.getString((R.string.text_to_speech_single_hour));
				} else {
					tmpTimeHours = Integer.toString(time_hours);
				}
				valuesMap.put("hours", tmpTimeHours);

				String tmpTimeMinutes = "";

				if (time_minutes == 1) {
					tmpTimeMinutes = context.getString(R.string.text_to_speech_single_minute);
				} else {
					tmpTimeMinutes = Integer.toString(time_minutes);
				}
				valuesMap.put("minutes", tmpTimeMinutes);
			}
			else{
				String tmpTimeMinutes = "";

				if (diffMin == 1) {
					tmpTimeMinutes = context.getString(R.string.text_to_speech_single_minute);
				} else {
					tmpTimeMinutes = Integer.toString(diffMin);
				}
				valuesMap.put("minutes", tmpTimeMinutes);
			}
			

			// si Info Voyageur activee
			if (getContext().getResources().getBoolean(R.bool.specific_project_realtime_actived)) {
				// Only timeType 1 is announced as real time; predicted and theoretical entries
				// both get the theoretical wording. With real time disabled, the placeholder
				// becomes empty.
				if(stopHour.getTimeType()== 1)
					valuesMap.put("type", context.getString(R.string.text_to_speech_next_hour_sentence_type_realtime));
				else						
					valuesMap.put("type", context.getString(R.string.text_to_speech_next_hour_sentence_type_theoricaltime));
			} else {
				valuesMap.put("type", "");
			}

			String message = new StrSubstitutor(valuesMap).replace(templateString);
			// A terminus written as "Gare-Nord" is spoken as "gare nord".
			message = message.toLowerCase();
			// remplace les tirets par des espaces pour la lecture
			message = message.replace('-', ' ');
			// QUEUE_FLUSH drops anything still being spoken or queued, so only the latest
			// announcement plays.
			tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);

		} else if (!isTTSInitialized && stopHour != null) {
			// While the engine is not ready, the call re-posts itself every 500 ms until
			// isTTSInitialized becomes true; a null entry is ignored in both branches.
			new Handler().postDelayed(
			    new Runnable(){
			        @Override
					public void run(){
			        	speakUserLocale(stopHour);
			        }
			    },500);
		}
	}
	
	/**
	 * Permet d'initialiser le moteur TTS
	 */
	private void initializeTTS() {
		// Each call builds a new engine and replaces tts. isTTSInitialized becomes true only in
		// onInit, so speakUserLocale waits until then.
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				try {
					if (status == TextToSpeech.SUCCESS) {
						isTTSInitialized = true;
						Locale currentLocale = context.getResources().getConfiguration().locale;
						// isLanguageAvailable returns a negative code for a missing or unsupported
						// locale, and the engine then keeps its default language. Pitch 1.2 and
						// rate 0.8 are relative to the normal 1.0.
						if (tts.isLanguageAvailable(currentLocale) >= 0) {
							tts.setLanguage(currentLocale);
						}
						tts.setPitch((float) 1.2);
						tts.setSpeechRate((float) 0.8);

					} else {
						isTTSInitialized = false;
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Permet de trier la liste contenant les horaires
	 * @param arrayHour liste à trier
	 */
	private void sortHour(final ArrayList<oStopHour> arrayHour) {

		// on trie le tableau par ordre chronologique
		for (int i = 1; i < arrayHour.size(); i++) {

			// Insertion sort keyed on the time that matches each entry's timeType; any type other
			// than 1 or 2 uses the passing time. Keys 900, 845, 870 become 845, 900, then 845,
			// 870, 900. Equal keys are shifted past each other, so a later entry moves ahead of an
			// earlier one with the same time.
			oStopHour valueAtIndex = arrayHour.get(i);
			int	value = 0;

			// 1 : temps réel, 2 : temps prévu, sinon temps théorique
			if (valueAtIndex.getTimeType() == 1) {
				value = valueAtIndex.getRealTime();
			} else if (valueAtIndex.getTimeType() == 2) {
				value = valueAtIndex.getPredictedTime();
			} else {
				value = valueAtIndex.getPassingTime();
			}
			int j;

			for (j = i; j > 0; j--) {

				oStopHour valueAtIndexBefore = arrayHour.get(j - 1);
				int	passingTimeBefore = 0;				
				
				if (valueAtIndexBefore.getTimeType() == 1) {
					passingTimeBefore = valueAtIndexBefore.getRealTime();
				} else if (valueAtIndexBefore.getTimeType() == 2){
					passingTimeBefore = valueAtIndexBefore.getPredictedTime();
				} else {
					passingTimeBefore = valueAtIndexBefore.getPassingTime();
				}

				if (passingTimeBefore < value) {
					break;
				}
				arrayHour.set(j, arrayHour.get(j - 1));
			}
			arrayHour.set(j, valueAtIndex);
		}
	}

	/**
	 * Permet d'arreter le TTS lorsque l'on quitte la page
	 */
	@Override
	public void destroy() {
		// stop interrupts current speech before shutdown releases the engine; tts stays null when
		// announcements were never enabled.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * Permet de reactiver le TTS si par exemple l'on desactive le TTS dans les
	 * settings puis l'on reactive le TTS.
	 */
	@Override
	public void onResume() {
		// Whenever the setting is on, any existing engine is shut down and a new one started. The
		// flag is reset first, so nothing is spoken through the old engine before the new onInit
		// runs.
		if (Settings.isSpeechNextHourEnabled(context)) {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
			isTTSInitialized = false;
			initializeTTS();
		}
	}

	@Override
	public Date getLastCallDate() {
		// Null until the first request is sent; the dialog's yes action also resets it just before
		// reloading.
		return dLastCallStopHour;
	}
	
	@Override
	public ArrayList<Integer> getJourneyIds() {
		// Returns a copy, so callers cannot change the list that jsonLoaded clears and refills.
		return new ArrayList<Integer>(journeyIds);
	}
	
	@Override
	public void setSens(final int sensId) {
		// Takes effect on the next request; the list currently shown is not reloaded here.
		this.sensId = sensId;
	}

	@Override
	public void setPhysicalStop(final int stopId) {
		// Like setSens, used only when the next request builds its URL.
		this.stopId = stopId;
	}
	
}
