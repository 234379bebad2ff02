package fr.ixsator.android_v2.tool;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    public static final String TAG = Tools.class.getSimpleName();

    private static boolean isTrackingAlreadyNotified(int trackingId, String sTitle, String sType) {
        return G.app.getDB().getTrackingNotificationByTitle(trackingId, sTitle, sType) != null;
    }

    private static void saveTrackingNotification(int trackingId, String sTitle, String sMessage, long delay,
            String sNotificationType, boolean isPersonnalCar, TextToSpeechManager ttsManager) {
        Date oDateNow = new Date();
        String sDateTime = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format),
                Locale.getDefault()).format(oDateNow);
        Logger.getLogger().d("tools", "TTSispersonnalcar " + isPersonnalCar);
        oTrackingNotification oNotification = new oTrackingNotification();
        oNotification.setTrackingId(trackingId);
        oNotification.setDateTime(sDateTime);
        oNotification.setTitle(sTitle);
        oNotification.setMessage(sMessage);
        oNotification.setDelay(delay);
        oNotification.setNotificationType(sNotificationType);
        // hidden notifications are not stored
        if (!"Hidden".equals(sNotificationType)) {
            G.app.getDB().insertTrackingNotification(oNotification);
        }
        // Speech is played only when the project enables it, the trip is by personal car, speech
        // output exists and sound is switched on. The sound preference defaults to on.
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)) {
            boolean bTtsExist = isTtsExist();
            if (isPersonnalCar && bTtsExist) {
                boolean bSoundActivated = G.app.context.getSharedPreferences("Active_sound_preferences", 0)
                        .getBoolean("Active_sound_checkbox", true);
                if (bSoundActivated) {
                    Logger.getLogger().d("TrackingTTS", "saveTrackingNotification message " + sMessage);
                    startTtsManager(ttsManager, sMessage);
                }
            }
        }
        // speech notifications are not forwarded to the map
        if (!"SpeechInfo".equals(sNotificationType) && !"SpeechDirection".equals(sNotificationType)) {
            sendNotificationToMapActivity(trackingId, sTitle, sMessage, sDateTime, delay, sNotificationType);
        }
    }

    private static void sendNotificationToMapActivity(int trackingId, String sTitle, String sMessage, String sDateTime,
            long delay, String sNotificationType) {
        Intent oIntent = new Intent("receive_tracking_notification");
        oIntent.putExtra("TrackingId", trackingId);
        oIntent.putExtra("title", sTitle);
        oIntent.putExtra("message", sMessage);
        oIntent.putExtra("datetime", sDateTime);
        oIntent.putExtra("delay", delay);
        oIntent.putExtra("notificationType", sNotificationType);
        LocalBroadcastManager.getInstance(G.app.context).sendBroadcast(oIntent);
    }

    private static void createTrackingAlertMessage(Context oContext, String sTitle, String sTicker, String sMessage,
            long delay, oTracking tracking, boolean isPersonnalCar, TextToSpeechManager ttsManager) {
        // Each title is notified at most once per tracking. A repeat with the same title and the
        // Information type is dropped.
        if (!isTrackingAlreadyNotified(tracking.getId(), sTitle, "Information")) {
            Logger.getLogger().d("Tracking alert", sMessage);
            new NotificationTool(oContext).launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher,
                    R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false,
                    false);
            saveTrackingNotification(tracking.getId(), sTitle, sMessage, delay, "Information", isPersonnalCar,
                    ttsManager);
        }
    }
	
	/**
	 * Verify if the system location is settings on the mock mode (for verify the manual localization mode of the emulator)
	 * @param oContext : context
	 * @return true : ON ; false : OFF
	 */
	public static boolean isMockSettingsON(Context oContext) {		
		// Throws if the setting is missing, because getString would then return null.
		return !Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
	}
	
	
	public static void showAlertDialogInCurrentActivity(final String title, final String message, final int duration) {
		final Activity oCurrentActivity = G.app.getCurrentActivity();
		if(oCurrentActivity != null) {
			oCurrentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The current activity is read again on the UI thread, because the one seen
					// earlier may have gone away before the runnable ran.
					Activity oCurrentActivityInRun = G.app.getCurrentActivity();
					if (oCurrentActivityInRun != null) {
						boolean bCustomDialogActivated = oCurrentActivityInRun.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
						AlertDialog.Builder alertDialogBuilder;
						if(bCustomDialogActivated) {
							alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(oCurrentActivityInRun, R.style.CustomDialogTheme));
						} else {
							alertDialogBuilder = new AlertDialog.Builder(oCurrentActivityInRun);
						}
						alertDialogBuilder.setTitle(title);
						alertDialogBuilder.setMessage(message);
						alertDialogBuilder.setPositiveButton(oCurrentActivityInRun.getString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						final AlertDialog alertDialog =  alertDialogBuilder.createAccessible();
						alertDialog.show();
						if(bCustomDialogActivated) {
							// This finds the platform's title divider by name. On platforms
							// without one, the lookup gives no view and the colouring is skipped.
							int dividerId = oCurrentActivityInRun.getResources().getIdentifier("titleDivider", "id", "android");
							View divider = alertDialog.findViewById(dividerId);
							if(divider != null) {
								divider.setBackgroundColor(oCurrentActivityInRun.getResources().getColor(R.color.dialog_accent));
							}
						}
						// The Handler is created on the UI thread, so the auto-dismiss after
						// duration milliseconds runs there as well.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
							}
						}, duration); //the time in ms.
					}
				}
			});
		}
	}

	public static void showCroutonInCurrentActivity(final String sMessage, final Style sStyle, final int iDuration) {
		Activity oCurrentActivity = G.app.getCurrentActivity();
		if(oCurrentActivity != null) {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {                	
                	Activity oCurrentActivityInRun = G.app.getCurrentActivity();
                	if(oCurrentActivityInRun != null) {
                		Crouton.showText(oCurrentActivityInRun, sMessage, sStyle, -1, new Configuration.Builder().setDuration(iDuration).build());
                	}
                }
            });	
		}
	}
    
    public static void showCroutonInCurrentActivity(final int idMessage, final Style sStyle, final int iDuration) {
        Activity oCurrentActivity = G.app.getCurrentActivity();
        if(oCurrentActivity != null) {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {                 
                    Activity oCurrentActivityInRun = G.app.getCurrentActivity();
                    if(oCurrentActivityInRun != null) {
                        Crouton.showText(oCurrentActivityInRun, oCurrentActivityInRun.getResources().getString(idMessage), sStyle, -1, new Configuration.Builder().setDuration(iDuration).build());
                    }
                }
            }); 
        }
    }	
    
	/**
	 * The project-specific Sort class in the application package is tried by reflection first. If
	 * that call returns null, the generic Sort ordering is used instead.
	 */
	public static ArrayList<oLine> getSortedLines(List<oLine> lines) {
        List oAnserObject = null;
        Class[] paramType = new Class[]{List.class};
        oAnserObject = (List) InvokeSimpleVoidMethodByPackageWithParams(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(Sort.class), "getSortedLines", paramType, lines);
        if (oAnserObject == null) {
            ArrayList<oLine> linesGUI = Sort.getSortedLines(lines);
            return linesGUI;
        } else
            return (ArrayList<oLine>) oAnserObject;
    }


    public static ArrayList<oLine> getSortedLines(oNetwork network, List<oLine> lines) {
        List oAnserObject = null;
        Class[] paramType = new Class[]{oNetwork.class, List.class};
        // The fallback ignores the network and sorts only by lines.
        oAnserObject = (List) InvokeSimpleVoidMethodByPackageWithParams(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(Sort.class), "getSortedLines", paramType, network, lines);
        if (oAnserObject == null) {
            ArrayList<oLine> linesGUI = Sort.getSortedLines(lines);
            return linesGUI;
        } else
            return (ArrayList<oLine>) oAnserObject;
    }
	
	/**
	 * Returns true only when more than iDurationSec whole seconds have passed since oDate. A null
	 * date gives false. A date in the future gives a negative difference, so the answer is false.
	 */
	public static boolean isGreatherThanDuration(Date oDate, long iDurationSec) {
		boolean oAnswer = false;
		Date oDateNow = new Date();
		if(oDate != null) {
			long oDiffSec = (oDateNow.getTime() - oDate.getTime())/1000;
			if(oDiffSec > iDurationSec)
				oAnswer = true;
		}
		return oAnswer;
	}

    private static boolean isPublicTransport(oJourneyDetailedSection section){
        if(section.getLineId() > 0){
            return true;
        }
        else
            return false;
    }


    /**
     * Refreshes stored step and section times for a detailed journey from the line-hours web
     * service, one request per section. It writes the steps, sections and journey to the database,
     * and it blocks the calling thread.
     */
    public static boolean refreshHours(oJourneyDetailed journeyDetailed) {

        long iCallTime = 0;
        boolean bRefreshedWithModification = false;
        SmartmovesDB DB = G.app.getDB();
        Context oContext = G.app.context;

        List<oJourneyDetailedSection> listSections = null;
        listSections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId(), true);


        Date dateSectionStart = journeyDetailed.getDepartureDateAsDate();
        SimpleDateFormat formatterStartDateFinal = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        SimpleDateFormat formatterEndDateFinal = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format));
        for(oJourneyDetailedSection section : listSections) {
            // Each request to the hours service waits 250 ms first. An interrupt is only logged
            // and the loop goes on.
            try{ Thread.sleep(250); }
            catch(InterruptedException e){ e.printStackTrace(); }
            // Index 0 holds the response body and index 1 holds the call time. Unboxing index 1
            // throws if the entry is missing.
            SparseArray<Object> resMap = Http.getInformations(WsUrl.getJourneyLineHours(section.getLineId(), dateSectionStart, section.getDirection(), section.getVehicleJourneyRef()));

            String strResult = (String)resMap.get(0);
            iCallTime = (long)resMap.get(1);

            // An empty response stops the whole loop, so the sections after it keep their old
            // hours. The journey totals below are also not refreshed for that pass.
            if (StringUtils.isEmpty(strResult)) {
                break;
            }

            try {
                JSONObject oResult = new JSONObject(strResult);
                JSONObject oData = oResult.optJSONObject("Data");
                int statusCode = oResult.optInt("StatusCode", -1);
                // only a successful call with data updates the hours
                if (statusCode == oContext.getResources().getInteger(R.integer.webservices_success_status_code) && oData != null) {
                    JSONArray stopHoursList = oData.getJSONArray("StopHoursList");

                    List<oJourneyDetailedStep> listSteps = section.getSteps();
                    for (int s_i = 0; s_i < listSteps.size(); s_i++) {
                        oJourneyDetailedStep currentStep = listSteps.get(s_i);

                        for (int i = 0; i < stopHoursList.length(); i++) {
                            JSONObject jSection = stopHoursList.getJSONObject(i);
                            JSONObject jStopPoint = jSection.getJSONObject("StopPoint");
                            int idStopPoint = jStopPoint.optInt("Id");

                            //Si l'arrêt correspond au start OU au end d'un step
                            boolean isStepStart = idStopPoint == currentStep.getStartId() ? true : false;
                            boolean isStepEnd = idStopPoint == currentStep.getEndId() ? true : false;
                            boolean isSectionStart = idStopPoint == section.getStartId() ? true : false;
                            boolean isSectionEnd = idStopPoint == currentStep.getEndId() ? true : false;

                            if (isStepStart || isStepEnd) {
                                int newHour = -1;
                                int hour = -1;
                                JSONArray lines = null;

                                if (G.app.getApiVersionHour() == 0) {
                                    lines = jSection.getJSONArray("StopPassingTimeList");
                                } else if (G.app.getApiVersionHour() == 2) {
                                    lines = jSection.getJSONArray("Hours");
                                }

                                // Only the first entry of the hours list is read. An empty list
                                // throws JSONException, which is caught below and skips the rest
                                // of this section's steps. If the API hour version is neither 0
                                // nor 2, lines stays null and this line throws a
                                // NullPointerException that is not caught here.
                                JSONObject jSectionLine = lines.getJSONObject(0);
                                int hourType = 0;
                                if (G.app.getApiVersionHour() == 0) {
                                    // Real-time hours come first. Version 0 reads RealTime, and
                                    // version 2 tries RealArrivalTime, then RealDepartureTime. Any
                                    // value of 0 or more counts as present, and -1 means none was
                                    // found.
                                    newHour = jSectionLine.optInt("RealTime", -1);
                                } else if (G.app.getApiVersionHour() == 2) {
                                    if (jSectionLine.optInt("RealArrivalTime", -1) >= 0) {
                                        newHour = jSectionLine.optInt("RealArrivalTime", -1);
                                    } else if (jSectionLine.optInt("RealDepartureTime", -1) >= 0) {
                                        newHour = jSectionLine.optInt("RealDepartureTime", -1);
                                    } else {
                                        newHour = -1;
                                    }
                                }
                                // When no real-time hour exists, the code falls back to the
                                // scheduled hour and hourType becomes 0. With a real-time hour,
                                // hourType is 1. In version 2, if every aimed or theoretical field
                                // is missing, newHour stays -1 and the step is skipped by the hour
                                // > 0 test.
                                if (newHour == -1) {
                                    if ( G.app.getApiVersionHour() == 0) {
                                        newHour = jSectionLine.optInt("PassingTime", 0);
                                    } else if (G.app.getApiVersionHour() == 2) {
                                        if (jSectionLine.optInt("AimedArrivalTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("AimedArrivalTime", -1);
                                        } else if (jSectionLine.optInt("AimedDepartureTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("AimedDepartureTime", -1);
                                        } else if (jSectionLine.optInt("TheoricArrivalTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("TheoricArrivalTime", -1);
                                        } else if (jSectionLine.optInt("TheoricDepartureTime", -1) >= 0) {
                                            newHour = jSectionLine.optInt("TheoricDepartureTime", -1);
                                        }
                                    }

                                    hour = newHour;
                                    hourType = 0;
                                } else {
                                    hour = newHour;
                                    hourType = 1;
                                }

                                // A value of 0 (midnight) is treated the same as missing and never
                                // updates a step.
                                if (hour > 0) {

                                    Date currentStepStartDate = currentStep.getStartDateAsDate();
                                    Date currentStepEndDate = currentStep.getEndDateAsDate();
                                    if(currentStepStartDate == null || currentStepEndDate == null ){
                                        continue;
                                    }
                                    // The hour is counted in minutes since midnight. For example,
                                    // 605 gives 10 h 5 min. Values of 1440 or more give hourH of
                                    // 24 or above, and the date parser handles those leniently.
                                    int hourH = hour / 60;//hours
                                    int hourM = (int) (hour-hourH*60);//min

                                    Date newDate = null;
                                    if(isStepStart){
                                        // The date comes from the step's stored day plus the
                                        // returned time of day. Date.getYear is offset by 1900 and
                                        // getMonth is zero-based, which explains the +1900 and +1.
                                        newDate = createDateWithSpecificFormat(currentStepStartDate.getYear()+1900, currentStepStartDate.getMonth()+1, currentStepStartDate.getDate(), hourH, hourM, 0, formatterStartDateFinal);
                                    }
                                    else{
                                        newDate = createDateWithSpecificFormat(currentStepEndDate.getYear()+1900, currentStepEndDate.getMonth()+1, currentStepEndDate.getDate(), hourH, hourM, 0, formatterStartDateFinal);
                                    }
                                    // If the format does not match the d/M/y H:m:s text,
                                    // createDateWithSpecificFormat returns null and this line
                                    // throws a NullPointerException that is not caught here.
                                    if (newDate.getYear() < new Date().getYear())
                                        continue;


                                    //NOUS GARDONS CETTE DATE
                                    Date theoreticalDateGlobal = newDate;


                                    // A new hour is accepted only if it lies within 60 minutes of
                                    // the stored time. This stops a stop visited on another run,
                                    // or around midnight, from moving the step. For example,
                                    // stored 10:00 and new 10:45 gives 45, which is accepted;
                                    // stored 10:00 and new 11:30 gives 90, which is ignored.
                                    if(isStepStart) {
                                        //timeDiff est la différence de temps en minutes
                                        long timeDiff = Math.abs((currentStepStartDate.getTime() - newDate.getTime()) / 1000 / 60);
                                        if (timeDiff <= 60) {
                                            String formated = formatterStartDateFinal.format(newDate.getTime());

                                            // The modification flag compares the formatted
                                            // strings. Rewriting an identical time still saves the
                                            // step but leaves the flag unchanged.
                                            if (formated.compareTo(currentStep.getStartDate()) != 0) {
                                                bRefreshedWithModification = true;
                                            }
                                            currentStep.setStartDate(formated);
                                            currentStep.setStartDateType(hourType);

                                        }
                                        else continue;
                                    }
                                    else {
                                        long timeDiff = Math.abs((currentStepEndDate.getTime() - newDate.getTime()) / 1000 / 60);
                                        if(timeDiff <= 60) {
                                            String formated = formatterEndDateFinal.format(newDate.getTime());
                                            if (formated.compareTo(currentStep.getEndDate()) != 0) {
                                                bRefreshedWithModification = true;
                                            }
                                            currentStep.setEndDate(formated);
                                            currentStep.setEndDateType(hourType);

                                        }else continue;
                                    }
                                    // The duration is recomputed after either end changes, so it
                                    // always matches the stored start and end before saving.
                                    currentStep.computeDuration();

                                    DB.updateJourneyDetailedStep(currentStep);
                                    // The section start is matched against the section's own start
                                    // stop. The section end is tested with the same condition as
                                    // the step end.
                                    if(isSectionStart) {
                                        section.setStartDateType(hourType);
                                        section.setStartDate(formatterStartDateFinal.format(theoreticalDateGlobal.getTime()));
                                    }else if(isSectionEnd){
                                        section.setEndDateType(hourType);
                                        section.setEndDate(formatterEndDateFinal.format(theoreticalDateGlobal.getTime()));
                                    }

                                }
                            }//endif j'ai bien le start/end d'un step
                        }

                    }//endfor
                    //recompute the section => ok les Steps sont mis à jour
                    section.setDuration((int)((section.getEndDateAsDate().getTime() - section.getStartDateAsDate().getTime()) / 1000 / 60));
                    DB.updateJourneyDetailedSection(section, section.getId());
                }
            }
            catch(JSONException e){ e.printStackTrace(); }

            // The journey's departure and arrival are rebuilt from the sections after each section
            // is processed. The journey is saved once per section, even when nothing changed.
            Pair<Date, Date> startEndSectionDatePair = DB.getJourneyDetailedDatesFromSections(journeyDetailed.getId());

            journeyDetailed.setDepartureDate(formatterStartDateFinal.format(startEndSectionDatePair.first));
            journeyDetailed.setArrivalDate(formatterEndDateFinal.format(startEndSectionDatePair.second));

            // The duration is in whole minutes, truncated. For example, 10:00 to 10:47:50 gives
            // 47.
            journeyDetailed.setDuration((int)((startEndSectionDatePair.second.getTime() - startEndSectionDatePair.first.getTime()) / 1000 / 60));


            int test = DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());

        }

        // Returns true only if at least one step's start or end text actually changed.
        return bRefreshedWithModification;
    }

    public static Date createDateWithSpecificFormat(int year,
                                                int month,
                                                int day,
                                                int hour,
                                                int min,
                                                int sec, SimpleDateFormat format) {
    Date dateRegardingSpecificFormat = null;
    SimpleDateFormat formatter ;
    formatter = format;
    // Builds day/month/year text with no zero padding, for example 5/3/2024 9:7:0. It only parses
    // if the given format matches that order. A ParseException is swallowed and null is returned.
    String sDate = (day+"/" + month+ "/" + year+ " "+ hour+ ":"+ min+ ":"+ sec );
        try {
       dateRegardingSpecificFormat=formatter.parse(sDate);
        } catch (ParseException e) {
        }
    return dateRegardingSpecificFormat;
    }

    /**
     * Returns true when GPS is taken as lost. The answer is true if no state is stored, if the GPS
     * flag is 0, or if the last position is 30 s old or older. A crouton is shown only when the
     * state differs from wereGPSLost.
     */
    public static boolean gpsStateForThermometer(Activity activity, boolean wereGPSLost, boolean displayCroutonOnGPSStateChange) {// true : lost, false : reconnected
        // Read GPS state. If status is 0 : GPS lost, otherwise GPS quality good
        oState gpsState = (oState) G.app.getDB().getState();
        boolean isGPSLost = true;
        if (gpsState != null) {
            if (gpsState.getGps() == 0) { // GPS quality lost
                if (activity!=null && !wereGPSLost && displayCroutonOnGPSStateChange) {
                    String text = activity.getString(R.string.tracking_thermometer_gps_lost);
                    Crouton.showText(activity, text, Style.WARNING, -1, new Configuration.Builder().setDuration(4000).build());
                }
            } else {
                boolean isDateWrong = false;

                // Check last position date
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        G.app.context.getString(R.string.date_format)
                                + " : "
                                + G.app.context.getString(R.string.timeall_format));
                oPosition oLastPos = G.app.getLastPosition();
                Date oTimestampLastPos = null;
                if (oLastPos != null && oLastPos != null) {
                    try {
                        if (oLastPos.getGmtTimeStamp() != null && oLastPos.getGmtTimeStamp().length() > 0)
                            oTimestampLastPos = dateFormat.parse(oLastPos.getGmtTimeStamp());
                    } catch (ParseException e) {
                        Logger.getLogger().e(TAG, "Error while parsing timestamp", e);
                    }
                }
                // A missing or unparseable timestamp does not mark the GPS as lost. Only a known
                // position that is too old does.
                if (oTimestampLastPos != null && (new Date().getTime() - oTimestampLastPos.getTime()) >= 30000) {
                    isDateWrong = true; // no timestamp since at least 30 seconds
                    if (activity!=null && !wereGPSLost && displayCroutonOnGPSStateChange) {
                        String text = activity.getString(R.string.tracking_thermometer_gps_lost);
                        Crouton.showText(activity, text, Style.WARNING, -1, new Configuration.Builder().setDuration(4000).build());
                    }
                }

                if (!isDateWrong) {
                    isGPSLost = false; //  GPS quality is good and the last position is not older than 30 seconds : there is GPS
                    if (activity!=null && wereGPSLost && displayCroutonOnGPSStateChange) {
                        String text = activity.getString(R.string.tracking_thermometer_gps_found);
                        Crouton.showText(activity, text, Style.WARNING, -1, new Configuration.Builder().setDuration(4000).build());
                    }
                }
            }
        }
        return isGPSLost;
    }


}
