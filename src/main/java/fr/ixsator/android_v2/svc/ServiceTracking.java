/*
 * Drives periodic tracking of the journey the user is following. Each start throttles on the
 * stored tracking timestamp. It then refreshes proximity tracking and, if no check is already
 * running, launches an asynchronous plan-trip check and possibly a road-events check, stamping
 * their times in the recorded-time row. The static isChecking and isComputing flags are shared by
 * all instances through synchronized class methods and keep checks from overlapping across
 * restarts. The check's callbacks clear isChecking and, when hours changed, update the
 * notification and open journey screens.
 */
package fr.ixsator.android_v2.svc;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyDetailedActivity;
import fr.ixsator.android_v2.journey.JourneyMapActivity;
import fr.ixsator.android_v2.json.JsonPlanTripComputer;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.CheckPlanTripAsync;
import fr.ixsator.android_v2.tool.CheckRoadEventsAsync;
import fr.ixsator.android_v2.tool.LocalDebug;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceTracking extends AService {
    private static final String EMPTY_STRING = "";
    /**
     * Shared across service instances and read and written only through the synchronized accessors
     * below, which lock on the class.
     */
    private static boolean isChecking = false;
    private static boolean isComputing = false;

    private SmartmovesDB DB;

    public static synchronized boolean isChecking() {
        return isChecking;
    }

    public static synchronized boolean isComputing() {
        return isComputing;
    }

    public static synchronized void setChecking(boolean isChecking) {
        ServiceTracking.isChecking = isChecking;
    }

    public static synchronized void setComputing(boolean isComputing) {
        ServiceTracking.isComputing = isComputing;
    }

    //-------------------------------------
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    //-------------------------------------
    private void handleIntent(Intent intent)
    {
        // Runs on the service's start callback, so its database reads and writes happen on the
        // calling thread. Only the plan-trip and road-events checks go asynchronous.
        DB = G.app.getDB();
        String lastTimeSvcRoadEvent ="";
        Logger.getLogger().d("TimerTracking", "ServiceTracking 1");

        if(DB != null && DB.isExist()) {
        	oRecordedTime oRT;
        	try{
	            // A NullPointerException from the lookup ends this start without any tracking
	            // work.
	            oRT = (oRecordedTime)DB.getRecordedTime();
			}
			catch(NullPointerException e){
				Logger.getLogger().d("TimerTracking", "Problem 1");
				return;
			}

            // When Tools.isIntervalTimeRespected rejects the last tracking timestamp (checked with
            // argument 8), member tracking is restarted and the rest of the work is skipped. A
            // missing row or timestamp falls through to the full check.
            if((oRT != null) && (oRT.getTrackingAvailability() != null) && !Tools.isIntervalTimeRespected(oRT.getTrackingAvailability(), 8)) {
        		ServiceMain.startServiceMemberTracking();
	        	Logger.getLogger().d("TimerTracking", "Problem 2 : "+oRT.getTrackingAvailability());
            }
            else {
            	if (oRT != null && oRT.getRoadEventsAvailability()!=null)
            	{
            		// An empty string is passed on when no road-events time is stored yet.
            		lastTimeSvcRoadEvent = oRT.getRoadEventsAvailability();
            	}
            	
			    LocalDebug.logToFile("tracking", "isChecking() :" + isChecking());
			    LocalDebug.logToFile("tracking", "isComputing() :" + isComputing());

			    final oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
			    
			    // With no tracked journey or detailed leg, member tracking is stopped in the else
			    // branch.
			    if(journeyTracked != null && journeyTracked.getJourneyDetailedTracked() != null) {
			    	Logger.getLogger().d("TimerTracking", "ServiceTracking 2");
                	final oPosition userPosition = G.app.getLastPosition();

                	if(userPosition != null) {
                		// Proximity tracking runs only once a last position is known, but the
                		// plan-trip check below does not depend on it.
                		Tools.proximityTracking(journeyTracked.getJourneyDetailedTracked().getId());
                	}

                	if(!isChecking() && !isComputing() && journeyTracked != null) {
                		// The flag is set before the task starts so that a start arriving
                		// meanwhile skips the check. Only checkPlanTripSuccess and
                		// checkPlanTripError clear it.
                		setChecking(true);

				        final CheckPlanTripAsync checkPlanTripAsync = new CheckPlanTripAsync(journeyTracked) {
				        	@Override
				            public void onSuccess() {
				        		// refreshedHours is a member of CheckPlanTripAsync, passed through
				        		// to report whether the journey's times changed.
				        		ServiceTracking.this.checkPlanTripSuccess(journeyTracked, refreshedHours);
				            }

				        	@Override
				            public void onError() {
				        		ServiceTracking.this.checkPlanTripError();
				            }
				        };
				        checkPlanTripAsync.execute();
						
					    Logger.getLogger().d("RoadEvents", "ROAD lastTimeSvcRoadEvent "+lastTimeSvcRoadEvent);

						// The road-events check has its own interval rule, based on its own
						// timestamp.
						if (Tools.isIntervalTimeRespectedSpecificRoadTracking(lastTimeSvcRoadEvent))
						{
				        	Logger.getLogger().d("RoadEvents", "ROAD checkRoad");
				        	final CheckRoadEventsAsync checkRoadEventAsync = new CheckRoadEventsAsync(journeyTracked) {
				        		@Override
				        		public void onSuccess() {
				        			ServiceTracking.this.checkRoadEventsSuccess(journeyTracked);
				        		}

				        		@Override
				        		public void onError() {
				        			ServiceTracking.this.checkRoadEventsError();
				        		}
				        	};
				        	checkRoadEventAsync.execute();
				        	
				        	boolean bNoRecordedTimeInDB = false;
				            // The row is read fresh rather than reusing oRT.
				            oRecordedTime oRTRoad = (oRecordedTime)DB.getRecordedTime();
				            
				            if(oRTRoad == null) {
				            	oRTRoad = new oRecordedTime();
				            	bNoRecordedTimeInDB = true;
				            }

				            final Date dNow = new Date();
				        	final SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format)+" : "+G.app.context.getString(R.string.timeall_format), Locale.getDefault());
				        	// The time is stamped when the check is launched, not when it
				        	// completes, so the interval counts attempts.
				        	oRTRoad.setRoadEventsAvailability(dateFormat.format(dNow));

				            if(bNoRecordedTimeInDB) {
				            	DB.insertRecordedTime(oRTRoad);
				            }
				            else {
				            	DB.updateRecordedTime(oRTRoad);
				            }
						}
						
						boolean bNoRecordedTimeInDB = false;
			            // The row is read again after the road-events write so this object
			            // reflects it before the tracking timestamp is set and saved.
			            oRecordedTime oRTTracking = (oRecordedTime)DB.getRecordedTime();

			            if(oRTTracking == null) {
			            	oRTTracking = new oRecordedTime();
			            	bNoRecordedTimeInDB = true;
			            }

			            final Date dNow = new Date();
			        	final SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.date_format)+" : "+G.app.context.getString(R.string.timeall_format), Locale.getDefault());
			        	// The same date-and-time pattern is used as for the road-events and
			        	// parking timestamps.
			        	oRTTracking.setTrackingAvailability(dateFormat.format(dNow));

			            if(bNoRecordedTimeInDB) {
			            	DB.insertRecordedTime(oRTTracking);
			            }
			            else {
			            	DB.updateRecordedTime(oRTTracking);
			            }

				        if(journeyTracked != null) {
        					ServiceMain.startServiceMemberTracking();
				        }
				        else {
        					ServiceMain.stopServiceMemberTracking();				        	
				        }

			            
                	}
                }
                else {
                	ServiceMain.stopServiceMemberTracking(); 
                }
            }
        }
        else {
        	Logger.getLogger().d("TimerTracking", "Problem 3");
        }
    }


    //-----------
    protected void checkRoadEventsSuccess(oJourney journeyTracked) {
    }
    
    protected void checkRoadEventsError() {
	
	}

    //-----------
    public void checkPlanTripSuccess(oJourney journeyTracked, boolean refreshedHours) {
        // Only a refresh that changed the hours rebuilds the tracked detail, re-posts the
        // persistent notification and refreshes the open journey screens. Each screen is refreshed
        // only when registered in G and the app is in the foreground.
        if(refreshedHours && journeyTracked != null) {
            final Context context = G.app.context;
            journeyTracked.cleanJourneyDetailedTracked();
            JourneyTracking.enablePersistentNotification(context, journeyTracked.getJourneyDetailedTracked(), context.getString(R.string.tracking_hours_updated), false, false);

            //auto-refresh
            final JourneyDetailedActivity actJourneyDetailedActivity = (JourneyDetailedActivity)G.get(JourneyDetailedActivity.class.getName());

            if(actJourneyDetailedActivity != null) {
                if(G.app.isForeground ) {
                    actJourneyDetailedActivity.refreshTracking();
                }
            }

            //auto-refresh
            final JourneyMapActivity actJourneyMapActivity = (JourneyMapActivity)G.get(JourneyMapActivity.class.getName());

            if(actJourneyMapActivity != null) {
                if(G.app.isForeground) {
                    actJourneyMapActivity.refreshTracking();
                }
            }
        }

        // The flag is cleared on every success, whether or not hours changed, so the next start
        // can check again.
        setChecking(false);
    }

    public void checkPlanTripError() {
        setChecking(false);
    }
    //-----------

    private static boolean journeyStillDoable(final Context context, final oJourneyDetailed parentJourneyDetailed, final oJourneyDetailed childJourneyDetailed, final int wsDelayInMinutes) {
        boolean doable = true;

        final SimpleDateFormat storedDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));

        Date parentArrivalDate;
        Date childArrivalDate;

        try {
            parentArrivalDate = storedDateFormat.parse(parentJourneyDetailed.getArrivalDate());
            parentArrivalDate.setTime(parentArrivalDate.getTime() + Settings.getTripOptionsTolerance(context) * 60 * 1000);

            childArrivalDate = storedDateFormat.parse(childJourneyDetailed.getArrivalDate());
            childArrivalDate.setTime(childArrivalDate.getTime() + wsDelayInMinutes * 60 * 1000);

            doable = parentArrivalDate.before(childArrivalDate);
        } catch (ParseException e) {
            // unparsable dates: the journey is considered still doable
        }

        return doable;
    }

    /**
     * Returns the tolerance minus the whole minutes between the two arrival times, with integer
     * division truncating. Example: tolerance 10, parent arrives 10:00:00 and child 10:04:30,
     * giving 270000 ms → 4 minutes → latency 6. A later parent gives a negative gap and a larger
     * latency. Unparsable dates return 0.
     */
    public static int getLatency(final Context context, final oJourneyDetailed parentJourneyDetailed, final oJourneyDetailed childJourneyDetailed) {
        int latency = 0;

        final SimpleDateFormat storedDateFormat = new SimpleDateFormat(context.getString(R.string.datetime_format));

        Date parentArrivalDate;
        Date childArrivalDate;

        try {
            parentArrivalDate = storedDateFormat.parse(parentJourneyDetailed.getArrivalDate());
            childArrivalDate = storedDateFormat.parse(childJourneyDetailed.getArrivalDate());
            latency = (int)(Settings.getTripOptionsTolerance(context) - ((childArrivalDate.getTime() - parentArrivalDate.getTime()) / 1000 / 60));
        } catch (ParseException e) {
            // unparsable dates: no latency
        }

        return latency;
    }

    private void computePlanTrip(final JsonPlanTripComputer jsonPlanTripComputer) {
        setComputing(true);
        setComputing(false);
    }

    public static void computePlanTripSuccess(final String[] tag, final String response) {
        // Clears the computing flag first so that a later start is not blocked by a finished
        // computation.
        setComputing(false);
        LocalDebug.logToFile("tracking", "computePlanTripSuccess :" + response);

        if(response != null && tag != null) {
            if(tag.length < 1) {
            }
        }
    }

    public static void computePlanTripError(final String[] tag, final Exception exception) {
        // An error clears the computing flag just like a success, so a failed computation does not
        // block later checks.
        setComputing(false);
    }

    //-------------------------------------
    @Override
    public void onStart(Intent intent, int startId)
    {
        handleIntent(intent);    	
    }

    //-------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handleIntent(intent);    	
        // START_NOT_STICKY means a killed service is not recreated, so tracking resumes only at
        // the next explicit start.
        return START_NOT_STICKY;
    }

    //-------------------------------------
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
