/*
 * Runs the app's background work as an Android service whose shared static state (the database
 * handle, two broadcast receivers and lifecycle flags) is used by both the instance and the static
 * helpers. The first start command opens or creates the database, seeds a zeroed state row, reads
 * the battery level, then registers battery and connectivity receivers and starts the GPS logger.
 * Each polling interval is read from string resources in seconds and chosen by G.app.isForeground
 * and G.app.isLowBattery, and for GPS also by whether trackings exist. A value of zero or less
 * means the task is not started. The connectivity receiver schedules or cancels the alarm-driven
 * fetch services and records the network kind, while the battery receiver keeps the low-battery
 * flag and stored level current.
 */
package fr.ixsator.android_v2.svc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tracking.JourneyTracking;

import java.util.Calendar;

public class ServiceMain extends Service implements ILogger {

	/**
	 * Forwards to G.log with this service as the source, which is how the ILogger contract is met.
	 */
	public void log(String msg) {
		G.log(this, msg);
	}
	
	//
	// fields
	//
	
	private final IBinder mBinder = new SvcBinder();
	/**
	 * Read only by launchStartServices; while false, that call does nothing. The constructor sets
	 * it back to true.
	 */
	public boolean canRestart = true;
	/**
	 * Receives the delayed actions passed to launch.
	 */
	public ServiceScheduler scheduler;
	/**
	 * Static so the receivers and static helpers reach the same database. Each constructed
	 * instance replaces it, and onDestroy closes it.
	 */
	private static SmartmovesDB DB;
	/**
	 * Non-null exactly while the connectivity receiver is registered; start and stop use it as the
	 * guard against registering or unregistering twice.
	 */
	private static BroadcastReceiver brData;
	/**
	 * Non-null exactly while the battery receiver is registered, with the same guard role as
	 * brData.
	 */
	private static BroadcastReceiver brBattery;

	/**
	 * Set by boot and cleared on the first start command, when booted becomes true.
	 */
	public static boolean booting = false;	
	public static boolean booted = false;
	/**
	 * Cleared by onDestroy so the next start command runs start again.
	 */
	public static boolean started = false;
	/**
	 * Battery percentage under which the device counts as low; the default is replaced from a
	 * resource in the constructor.
	 */
	private static int configLowBattery = 25;
	
	/**
	 * True after start or a foreground or start request, false after a background or stop request;
	 * in this class it is only written.
	 */
	public static boolean launched = false;	
	
	//
	// class members
	//
	
	public ServiceMain() {
		// Reads resources through G.app.context, so the application object must already be set
		// when the system constructs this service.
		log("Create");
		
		canRestart = true;
		scheduler = new ServiceScheduler(); 

		// Replaces the shared handle on each construction; start opens it later.
		DB = new SmartmovesDB(G.app.context, G.app.context.getString(R.string.db_name));
		// Throws NumberFormatException if the resource text is not an integer.
		configLowBattery = Integer.parseInt(G.app.context.getString(R.string.level_low_battery));
	}
	
	public static void boot() {
		// Only marks boot as in progress; onStartCommand clears it.
		booting = true;
	}
	
	/**
	 * Runs once per service lifetime from onStartCommand. It prepares the database, sets the
	 * low-battery flag from a direct battery read, then starts the battery, GPS and data watchers.
	 * The flag must be set before startServices, because each start reads G.app.isLowBattery to
	 * pick its interval.
	 */
	public static void start() {
		started = true;
		
		if(DB != null) {
			// create and openToCreateOrUpdate run before isExist so the check sees the database
			// they set up.
			DB.create();
			DB.openToCreateOrUpdate();

			if(DB.isExist()) {
				try {
					// When no state row exists, a row with every counter at zero is inserted, so
					// the receivers, which skip work on a null state, have a row to update.
					if(DB.getState() == null) {
						oState oS = (oState) DB.getState();
						if(oS == null) {
							oS = new oState();
							oS.setData(0);
							oS.setGps(0);
							oS.setGpsStatus(0);
							oS.setNetwork(0);
							oS.setBattery(0);
							DB.insertState(oS);
						}	    		
					}
				}catch (NullPointerException np){

					// A NullPointerException while reading or seeding the state deletes the
					// database file named from the db_name resource plus .db. Only if that
					// deletion fails are all app data cleared, and the app is restarted in both
					// cases.
					if(!G.app.context.deleteDatabase(G.app.context.getString(R.string.db_name) + ".db")) {
						G.app.clearApplicationData();
					}
					G.app.restartApp();
				}

				// G.app receives the handle only when the database exists.
				G.app.setDB(DB);
			}
		}
		
		boolean isLowBattery = false;
		int iBatteryLevel = getBatteryLevel();
		// A level of zero or less means unknown and never counts as low. With the default
		// threshold of 25, a level of 20 sets the flag and 25 does not.
		if(iBatteryLevel > 0) {
			if(iBatteryLevel < configLowBattery) {
				isLowBattery = true;
			}
		}
		G.app.isLowBattery = isLowBattery;
		
		startServices();
		
		launched = true;
	}

	/**
	 * Hands the action and delay to the scheduler unchanged.
	 */
	public void launch(String action, long delay) {
		scheduler.launch(action, delay);
	}	
	
	//
	// services manager
	//

	public void setServicesInBackgroundState() {
		// Restarting rereads G.app.isForeground, so the background intervals apply only if that
		// flag already holds the new state.
		relaunchServices();
		launched = false;
	}
	
	public void setServicesInForegroundState() {
		relaunchServices();
		launched = true;
	}
	
	public void launchStartServices() {
		// Ignored while canRestart is false.
		if(canRestart) {
			relaunchServices();
			launched = true;
		}
	}
	
	public void launchStopServices() {
		// Stops without restarting; the alarm services are cancelled too.
		stopServices();
		launched = false;
	}
	
	/**
	 * Stops everything, pauses the calling thread for 250 ms, then starts the battery, GPS and
	 * data watchers again. An interruption is only printed, and the restart still happens.
	 */
	private void relaunchServices() {
		stopServices();
		
		try {
			Thread.sleep(250);
		}catch(InterruptedException e) {
			e.printStackTrace();
		}
		
		startServices();
	}

	/**
	 * Starts only the watchers. The alarm-driven services are started by the connectivity receiver
	 * once it sees a connected network.
	 */
	private static void startServices() {
		startServiceBattery();
		startServiceGps();
		startServiceData();
	}
	
	/**
	 * Cancels every alarm service as well as the watchers; member tracking is the one scheduled
	 * task left out.
	 */
	private static void stopServices() {
		stopServiceBattery();
		stopServiceGps();
		stopServiceData();
		stopServiceBikeStationAvailability();
		stopServiceParkingAvailability();
		stopServiceDisruption();
		stopServiceDisruptionEvents();
		stopServiceMemberFavoriteDisruptions();
		stopServiceCrowdSourcing();
	}	

	//
	// service gps methods
	//
	
	public static void startServiceGps() {
		// Uses the current global foreground and battery flags.
		startServiceGps(G.app.isForeground, G.app.isLowBattery);
	}
	
	private static void startServiceGps(boolean isForeground, boolean isLowBattery) {

		// A tracking row in the database selects the tracking intervals; with no database it
		// counts as not tracking.
		boolean isCurrentTracking = false;
		if(DB != null) {
			if(DB.isExist()) {
				if(DB.getTrackingsCount() > 0) {
					isCurrentTracking = true;
				}else{
					isCurrentTracking = false;
				}
			}
		}
		
		// Set by exactly one of eight branches: foreground or background, low or normal battery,
		// tracking or not. For example, a background, normal-battery, tracking state uses the
		// background member tracking resource.
		long gps_repeat_time;
		
		//foreground mode
		if(isForeground) {
			//low battery
			if(isLowBattery) {
				//member journey tracking
				if(isCurrentTracking) {
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking_gps));
				}
				//normal
				else{
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_gps));
				}
			}
			//normal battery
			else{
				//member journey tracking
				if(isCurrentTracking) {
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking_gps));
				}
				//normal
				else{
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_gps));
				}
			}
		}
		//background mode
		else{
			//low battery
			if(isLowBattery) {
				//member journey tracking
				if(isCurrentTracking) {
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking_gps));
				}
				//normal
				else{
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_gps));	
				}
			}
			//normal battery
			else{
				//member journey tracking
				if(isCurrentTracking) {
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking_gps));
				}
				//normal
				else{
					gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_gps));	
				}
			}
		}
		
		// The resource holds seconds, so 30 becomes a minTime of 30000 ms, passed both as an
		// intent extra and through the static setter.
		if(gps_repeat_time > 0) {
			Intent intent = new Intent(G.app.context, ServiceGpsLogger.class);
			Bundle infobundle = new Bundle();
			infobundle.putLong("minTime", gps_repeat_time*1000); // seconds to milliseconds
			intent.putExtras(infobundle);
			G.app.context.startService(intent);
			
			ServiceGpsLogger.setMinTimeMillis(gps_repeat_time*1000); // seconds to milliseconds
		}else{
			// A value of zero or less stops the logger, unless a detailed journey is being
			// tracked.
			stopServiceGps();
		}
		
		// Saves the last known location only when the logger has been started.
		if(gps_repeat_time > 0) {
			Location loc = G.app.getLastKnownLocation();
			G.app.savePosition(loc);
		}
	}
	
	/**
	 * Leaves the logger running while a tracked journey has detailed tracking, so a journey in
	 * progress keeps its GPS logger.
	 */
	public static void stopServiceGps() {
		oJourney journeyTracked = JourneyTracking.getCurrentlyTrackedJourney();
		if(journeyTracked == null || journeyTracked.getJourneyDetailedTracked() == null){
			G.app.context.stopService(new Intent(G.app.context, ServiceGpsLogger.class));
		}
	}
	
	//
	// service data methods
	//
	
	public static void startServiceData() {
		startServiceData(G.app.isForeground, G.app.isLowBattery);
	}
	
	private static void startServiceData(boolean isForeground, boolean isLowBattery) {

		// Registers at most once; the foreground and battery parameters are not used here.
		if(brData == null) {
			brData = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					NetworkInfo info = null;
					NetworkInfo.State state = null;
					int type = 0;
					// With no active network, info is null and state stays null, and the branch
					// below treats that as disconnected.
					ConnectivityManager cm = (ConnectivityManager) G.app.context.getSystemService(Context.CONNECTIVITY_SERVICE);	
					info = cm.getActiveNetworkInfo();
					if(info != null) {
						state = info.getState();
						type = info.getType();
					}

					if(DB != null) {
						if(DB.isExist()) {
							oState oS = (oState) DB.getState();
							if(oS != null) {
								// On a connected network every alarm service is scheduled and the
								// data state becomes 2 for Wi-Fi or 1 for any other type;
								// otherwise all are cancelled and it becomes 0. The state row is
								// updated only when it already exists.
								if(state != null && state == NetworkInfo.State.CONNECTED) {
									startServiceBikeStationAvailability();
									startServiceParkingAvailability();
									startServiceDisruption();
									startServiceDisruptionEvents();
									startServiceMemberFavoriteDisruptions();
									startServiceCrowdSourcing();
									if(type == ConnectivityManager.TYPE_WIFI) {
										oS.setData(2);
									}else{
										oS.setData(1);	
									}
								}else{
									stopServiceBikeStationAvailability();
									stopServiceParkingAvailability();
									stopServiceDisruption();
									stopServiceDisruptionEvents();
									stopServiceMemberFavoriteDisruptions();
									stopServiceCrowdSourcing();
									oS.setData(0);
								}
								DB.updateState(oS);
							}
						}
					}
				}			
			};
			IntentFilter intentFilter = new IntentFilter();
			// Listens for the connectivity change broadcast by its action string.
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			G.app.context.registerReceiver(brData, intentFilter);
		}
	}
	
	public static void stopServiceData() {
		// Nulls the field after unregistering, so a later start registers a fresh receiver and a
		// second stop does nothing.
		if(brData != null) {
			G.app.context.unregisterReceiver(brData);
			brData = null;
		}
	}
	
	//
	// service battery methods
	//
	
	private static void startServiceBattery() {	
		// Registers at most once. ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver
		// also runs promptly with the current level.
		if(brBattery == null) {
			brBattery = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					int rawlevel = intent.getIntExtra("level", -1);
					// scale is a double so rawlevel / scale divides in floating point; with two
					// ints, 45 / 100 would give 0. A missing level or scale leaves level at -1.
					double scale = intent.getIntExtra("scale", -1);
					double level = -1;
					if (rawlevel >= 0 && scale > 0) {
						level = rawlevel / scale;
					}

					// Turns the fraction into a percentage, so 0.45 becomes 45.0, while -1 stays
					// -1.
					if(level > 0) level = level*100;

					if(DB != null) {
						if(DB.isExist()) {
							oState oS = (oState) DB.getState();
							if(oS != null) {
								// The cast truncates, so 45.9 is stored as 45, and an unknown
								// level is stored as -1.
								oS.setBattery((int) level);
								DB.updateState(oS);
							}
						}
					}

					// Same rule as in start: only a known level below the threshold counts as low.
					// Changing the flag here does not reschedule anything already running.
					boolean isLowBattery = false;
					if(level > 0) {
						if(level < configLowBattery) {
							isLowBattery = true;
						}
					}
					G.app.isLowBattery = isLowBattery;
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			G.app.context.registerReceiver(brBattery, intentFilter);
		}
	}
	
	public static void stopServiceBattery() {
		if(brBattery != null) {
			G.app.context.unregisterReceiver(brBattery);
			brBattery = null;
		}
	}
	
	/**
	 * Reads the battery state without keeping a receiver, because registerReceiver with a null
	 * receiver returns the last sticky battery intent. Returns a percentage truncated to int, or
	 * -1 when level or scale is missing.
	 */
	private static int getBatteryLevel() {
		int iLevel = 0;
		Intent bIntent = G.app.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int rawlevel = bIntent.getIntExtra("level", -1);
		double scale = bIntent.getIntExtra("scale", -1);
		double level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = rawlevel / scale;
		}
		
		if(level > 0) level = level*100;
		
		iLevel = (int)level;
		
		return iLevel;
	}
	
	//
	// service bike station availability methods
	//
	
	public static void startServiceBikeStationAvailability() {
		startServiceBikeStationAvailability(G.app.isForeground, G.app.isLowBattery);
	}
	/**
	 * Public entry point to the private stop.
	 */
	public static void stopsServiceBikeStationAvailability() {
		stopServiceBikeStationAvailability();
	}
	
	/**
	 * Picks one of four second-valued resources from the foreground and battery flags.
	 */
	private static void startServiceBikeStationAvailability(boolean isForeground, boolean isLowBattery) {

		long bikestation_repeat_time;
		
		if(isForeground) {
			// low battery
			if(isLowBattery) {
				bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_bikestation));
			// normal battery
			}else{
				bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_bikestation));
			}
		}else{
			// low battery
			if(isLowBattery) {
				bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_bikestation));
			// normal battery
			}else{
				bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_bikestation));
			}
		}
		
		// Starts now and repeats every interval in milliseconds; inexact repeating lets the system
		// batch alarms, and RTC_WAKEUP wakes the device. Request code 0 with FLAG_UPDATE_CURRENT
		// reuses one PendingIntent per service class, so a second call replaces the earlier
		// schedule.
		if(bikestation_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceBikeStation = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentBikeStation = new Intent(G.app.context, ServiceBikeStationAvailibility.class);
			PendingIntent pendingBikeStation = PendingIntent.getService(G.app.context, 0, intentBikeStation, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceBikeStation.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), bikestation_repeat_time*1000, pendingBikeStation);
		}
	}
	
	private static void stopServiceBikeStationAvailability() {
		AlarmManager serviceBikeStation = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentBikeStation = new Intent(G.app.context, ServiceBikeStationAvailibility.class);
		// The intent targets the same service class with the same request code, so it matches the
		// scheduled PendingIntent and cancel removes that alarm.
		PendingIntent pendingBikeStation = PendingIntent.getService(G.app.context, 0, intentBikeStation, 0);
		serviceBikeStation.cancel(pendingBikeStation);
	}
	
	//
	// service parking availability methods
	//
	
	public static void startServiceParkingAvailability() {
		startServiceParkingAvailability(G.app.isForeground, G.app.isLowBattery);
	}
	/**
	 * Public entry point to the private stop.
	 */
	public static void stopsServiceParkingAvailability() {
		stopServiceParkingAvailability();
	}
	
	/**
	 * Same scheme as the bike station schedule, using the parking resources.
	 */
	private static void startServiceParkingAvailability(boolean isForeground, boolean isLowBattery) {

		long parking_repeat_time;

		if(isForeground) {
			// low battery
			if(isLowBattery) {
				parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_parking));
			// normal battery
			}else{
				parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_parking));
			}
		}else{
			// low battery
			if(isLowBattery) {
				parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_parking));		
			// normal battery
			}else{
				parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_parking));
			}
		}

		if(parking_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceParking = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentParking = new Intent(G.app.context, ServiceParkingAvailibility.class);
			PendingIntent pendingParking = PendingIntent.getService(G.app.context, 0, intentParking, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceParking.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), parking_repeat_time*1000, pendingParking);
		}
	}
	
	private static void stopServiceParkingAvailability() {
		AlarmManager serviceParking = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentParking = new Intent(G.app.context, ServiceParkingAvailibility.class);
		// Cancels by rebuilding the matching PendingIntent.
		PendingIntent pendingParking = PendingIntent.getService(G.app.context, 0, intentParking, 0);
		serviceParking.cancel(pendingParking);
	}
	
	//
	// service disruption methods
	//
	
	public static void startServiceDisruption() {
		startServiceDisruption(G.app.isForeground, G.app.isLowBattery);
	}
	
	/**
	 * Same four-way choice with the disruption resources. A value of zero or less schedules
	 * nothing and leaves any earlier alarm in place.
	 */
	private static void startServiceDisruption(boolean isForeground, boolean isLowBattery) {

		long disruption_repeat_time;

		if(isForeground) {
			// low battery
			if(isLowBattery) {
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption));
			// normal battery
			}else{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption));
			}
		}else{
			// low battery
			if(isLowBattery) {
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption));	
			// normal battery
			}else{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption));
			}
		}

		if(disruption_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceDisruption = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
			PendingIntent pendingDisruption = PendingIntent.getService(G.app.context, 0, intentDisruption, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceDisruption.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), disruption_repeat_time*1000, pendingDisruption);
		}
	}
	
	private static void stopServiceDisruption() {
		AlarmManager serviceDisruption = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
		// Matches the scheduled alarm by service class and request code 0.
		PendingIntent pendingDisruption = PendingIntent.getService(G.app.context, 0, intentDisruption, 0);
		serviceDisruption.cancel(pendingDisruption);		
	}
	
	//
	// service disruption events methods
	//
	
	public static void startServiceDisruptionEvents() {
		startServiceDisruptionEvents(G.app.isForeground, G.app.isLowBattery);
	}
	
	/**
	 * Schedules ServiceDisruptionEvent the same way the disruption service is scheduled.
	 */
	private static void startServiceDisruptionEvents(boolean isForeground, boolean isLowBattery) {

		long disruption_events_repeat_time;

		if(isForeground) {
			// low battery
			if(isLowBattery) {
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption_events));
			// normal battery
			}else{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption_events));
			}
		}else{
			// low battery
			if(isLowBattery) {
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption_events));				
			// normal battery
			}else{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption_events));
			}
		}

		if(disruption_events_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceDisruptionEvents = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentDisruptionEvents = new Intent(G.app.context, ServiceDisruptionEvent.class);
			PendingIntent pendingDisruptionEvents = PendingIntent.getService(G.app.context, 0, intentDisruptionEvents, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceDisruptionEvents.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), disruption_events_repeat_time*1000, pendingDisruptionEvents);
		}
	}
	
	private static void stopServiceDisruptionEvents() {
		AlarmManager serviceDisruptionEvent = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentDisruptionEvent = new Intent(G.app.context, ServiceDisruptionEvent.class);
		PendingIntent pendingDisruptionEvent = PendingIntent.getService(G.app.context, 0, intentDisruptionEvent, 0);
		serviceDisruptionEvent.cancel(pendingDisruptionEvent);
	}
	
	//
	// service favorite disruptions methods
	//
	
	public static void startServiceMemberFavoriteDisruptions() {
		startServiceMemberFavoriteDisruptions(G.app.isForeground, G.app.isLowBattery);
	}
	
	/**
	 * Same scheme for ServiceFavoriteDisruptions, with the member favorite disruption resources.
	 */
	private static void startServiceMemberFavoriteDisruptions(boolean isForeground, boolean isLowBattery) {

		long member_favorite_disruptions_repeat_time;

		// foreground
		if(isForeground) {
			// low battery
			if(isLowBattery) {
				member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_get_favorite_disruptions));
			// normal battery
			}else{
				member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_get_favorite_disruptions));
			}
		// background
		}else{
			// low battery
			if(isLowBattery) {
				member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_get_favorite_disruptions));
			// normal battery
			}else{
				member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_get_favorite_disruptions));
			}
		}

		if(member_favorite_disruptions_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceFavoriteDisruptions = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentFavoriteDisruptions = new Intent(G.app.context, ServiceFavoriteDisruptions.class);
			PendingIntent pendingFavoriteDisruptions = PendingIntent.getService(G.app.context, 0, intentFavoriteDisruptions, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceFavoriteDisruptions.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), member_favorite_disruptions_repeat_time*1000, pendingFavoriteDisruptions);
		}
	}
	
	private static void stopServiceMemberFavoriteDisruptions() {
		AlarmManager serviceFavoriteDisruptions = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentFavoriteDisruptions = new Intent(G.app.context, ServiceFavoriteDisruptions.class);
		PendingIntent pendingFavoriteDisruptions = PendingIntent.getService(G.app.context, 0, intentFavoriteDisruptions, 0);
		serviceFavoriteDisruptions.cancel(pendingFavoriteDisruptions);
	}
	
	//
	// service member tracking methods
	//
	
	public static void startServiceMemberTracking() {
		startServiceMemberTracking(G.app.isForeground, G.app.isLowBattery);
	}
	
	/**
	 * Unlike the others, this schedules a single run one interval from now, not a repeating alarm.
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated calls keep only the
	 * latest run. Neither startServices nor stopServices calls it.
	 */
	private static void startServiceMemberTracking(boolean isForeground, boolean isLowBattery) {

		long member_tracking_repeat_time;

		// foreground
		if(isForeground) {
			// low battery
			if(isLowBattery) {
				member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking));
			// normal battery
			}else{
				member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking));
			}
		// background
		}else{
			// low battery
			if(isLowBattery) {
				member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking));				
			// normal battery
			}else{
				member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking));
			}
		}

		if(member_tracking_repeat_time > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceTracking = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentTracking = new Intent(G.app.context, ServiceTracking.class);
			PendingIntent pendingTracking = PendingIntent.getService(G.app.context, 0, intentTracking, PendingIntent.FLAG_CANCEL_CURRENT);
			// For an interval of 60, the run is due 60000 ms after the current time.
			serviceTracking.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + member_tracking_repeat_time*1000, pendingTracking);
		}
	}
	
	public static void stopServiceMemberTracking() {
		AlarmManager serviceTracking = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentTracking = new Intent(G.app.context, ServiceTracking.class);
		PendingIntent pendingTracking = PendingIntent.getService(G.app.context, 0, intentTracking, 0);
		// Removes a pending single run if one is scheduled.
		serviceTracking.cancel(pendingTracking);
	}
	
	//
	// service data crowd sourcing methods
	//

	public static void startServiceCrowdSourcing() {
		// The boolean resource switches the feature off entirely; when it is false, no alarm is
		// scheduled.
		boolean isCrowdSourcingEnable = G.app.context.getResources().getBoolean(R.bool.settings_crowd_sourcing_enable);
		if(isCrowdSourcingEnable) {
			startServiceCrowdSourcing(G.app.isForeground, G.app.isLowBattery);
		}
	}
	
	private static void startServiceCrowdSourcing(boolean isForeground, boolean isLowBattery) {

		long crowdSourcingRepeatTime;

		// foreground
		if(isForeground) {
			// low battery
			if(isLowBattery) {
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_crowd_sourcing));
			// normal battery
			}else{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_crowd_sourcing));
			}
		// background
		}else{
			// low battery
			if(isLowBattery) {
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_crowd_sourcing));
			// normal battery
			}else{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_crowd_sourcing));
			}
		}

		if(crowdSourcingRepeatTime > 0) {
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceCrowdSourcing = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent intentCrowdSourcing = new Intent(G.app.context, ServiceCrowdSourcing.class);
			// FLAG_CANCEL_CURRENT discards the previous PendingIntent before the repeating alarm
			// is set.
			PendingIntent pendingCrowdSourcing = PendingIntent.getService(G.app.context, 0, intentCrowdSourcing, PendingIntent.FLAG_CANCEL_CURRENT);
			serviceCrowdSourcing.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), crowdSourcingRepeatTime*1000, pendingCrowdSourcing);
		}
	}
	
	public static void stopServiceCrowdSourcing() {
		AlarmManager serviceCrowdSourcing = (AlarmManager) G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent intentCrowdSourcing = new Intent(G.app.context, ServiceCrowdSourcing.class);
		PendingIntent pendingCrowdSourcing = PendingIntent.getService(G.app.context, 0, intentCrowdSourcing, 0);
		serviceCrowdSourcing.cancel(pendingCrowdSourcing);
	}	
	
	//
	// service client
	//

	public class SvcBinder extends Binder {
	    public ServiceMain getService() {
	        // Return this instance so clients can call public methods
	        return ServiceMain.this;
	    }
	}	
	
	//
	// service main
	//
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// booted is static, so only the first start command in the process logs and switches from
		// booting to booted.
		if(!booted) {
			log("booted");
			booting = false;
			booted = true;
		}
		
		// start runs only on the first start command since the service was created; later
		// commands do nothing more.
		if(!started) {
			log("started");
			start();
		}

		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// another start request arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancels all alarms and watchers, resets started so a new instance runs start again, and
		// closes the database if it exists.
		stopServices();
		started = false;
		if(DB != null) {
			if(DB.isExist()) {
				DB.close();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind returns the same binder instance.
		return mBinder;
	}	
	
}
