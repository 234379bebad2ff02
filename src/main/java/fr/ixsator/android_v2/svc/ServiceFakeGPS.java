/*
 * Simulates movement along a stored journey by pushing computed positions into a test GPS location
 * provider. start() schedules a repeating one-second alarm that keeps restarting this service, and
 * each resulting onStartCommand call advances the simulation by one tick while it is active.
 * startJourneySimulation and stopJourneySimulation send local broadcasts that the receiver
 * registered in onCreate turns into startSimulationOnJourney or stopSimulationOnJourney, so
 * commands only take effect once the service has been created. buildTrackingData turns the
 * journey's database sections and steps into per-section point lists, each with a speed chosen
 * from its transport mode, and each tick moves along the current pair of points at that speed.
 */
package fr.ixsator.android_v2.svc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceFakeGPS extends AService
{
	private static final String TAG = "ServiceFakeGPS";
	
	public static final String INTENT_EXTRA_JOURNEY_DETAILED_ID = "journey_detailed_id";
	private static final String GPS_PROVIDER_NAME = LocationManager.GPS_PROVIDER;
	/**
	 * These action strings are used both when sending the broadcasts and in the IntentFilter built
	 * in onCreate, so both sides must keep the same values.
	 */
	private static final String START_JOURNEY_SIMULATION = "fr.ixsator.android_v3.svc.start_journey_simulation";
	private static final String STOP_JOURNEY_SIMULATION = "fr.ixsator.android_v3.svc.stop_journey_simulation";
	
	// Default speeds
	private static int KM_H_DEFAULT_WALK_SPEED = 5;
	private static int KM_H_DEFAULT_BIKE_SPEED = 10;
	private static int KM_H_DEFAULT_CAR_SPEED = 40;
	private static int KM_H_DEFAULT_PT_SPEED = 30;
	
	/**
	 * Static so that start() schedules the alarm at most once per process; nothing here sets it
	 * back to false.
	 */
	private static boolean started = false;
	/**
	 * Gates both the tick in onStartCommand and the removal of the test provider in
	 * stopSimulationOnJourney.
	 */
	private boolean simulationOn = false;
	/**
	 * Index into sections of the section being travelled; reset to 0 on each new simulation.
	 */
	private int currentSection = 0;
	private List<Section> sections = new ArrayList<Section>();
			
	public static void start()
	{
		Context context = G.app.context;
		if (context.getResources().getBoolean(R.bool.service_fake_gps_enabled) && !started)
		{
			Calendar cal = Calendar.getInstance();
			AlarmManager serviceTracking = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			Intent intentTracking = new Intent(context, ServiceFakeGPS.class);
			PendingIntent pendingTracking = PendingIntent.getService(context, 0, intentTracking, PendingIntent.FLAG_CANCEL_CURRENT);
			// The first alarm fires at the current time and then every 1000 ms; RTC_WAKEUP wakes
			// the device, and FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
			// service.
			serviceTracking.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),1000, pendingTracking);
			started = true;
		}
	}
	
	public static void startJourneySimulation(int journeyDetailedId)
	{
		Context context = G.app.context;
		if (context.getResources().getBoolean(R.bool.service_fake_gps_enabled))
		{
			Intent intent = new Intent();
			intent.setAction(START_JOURNEY_SIMULATION);
			intent.putExtra(INTENT_EXTRA_JOURNEY_DETAILED_ID, journeyDetailedId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	public static void stopJourneySimulation()
	{
		Context context = G.app.context;
		if (context.getResources().getBoolean(R.bool.service_fake_gps_enabled))
		{
			Intent intent = new Intent();
			intent.setAction(STOP_JOURNEY_SIMULATION);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(START_JOURNEY_SIMULATION))
			{
				// -1 marks a missing extra, and such a command is ignored.
				int journeyDetailedId = intent.getIntExtra(INTENT_EXTRA_JOURNEY_DETAILED_ID, -1);
				if (journeyDetailedId != -1)
				{
					// Stopping first removes an active test provider before addTestProvider adds
					// it again, so a new journey always restarts from section 0.
					stopSimulationOnJourney();
					startSimulationOnJourney(journeyDetailedId);
				}
			}
			else if (action.equals(STOP_JOURNEY_SIMULATION))
			{
				stopSimulationOnJourney();
			}
		}
	};
	
	private void startSimulationOnJourney(int journeyDetailedId)
	{
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);		
		// Replaces sections; when it leaves none, the provider is never added and simulationOn
		// stays false.
		buildTrackingData(journeyDetailedId);
		if (this.sections.isEmpty())
		{
			Logger.getLogger().d(TAG, "No section to simulate for journey: "+journeyDetailedId);
			return;
		}
		// The flags declare no network, satellite or cell requirement and no monetary cost, but
		// support for altitude, speed and bearing.
		locationManager.addTestProvider(GPS_PROVIDER_NAME,
					false, false, false, false, true,
					true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
		locationManager.setTestProviderEnabled(GPS_PROVIDER_NAME, true);
		this.currentSection = 0;
		this.simulationOn = true;
		Logger.getLogger().d(TAG, "Starting simulation for journey: "+journeyDetailedId);
	}
	
	private void stopSimulationOnJourney()
	{
		if (this.simulationOn)
		{
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			locationManager.removeTestProvider(GPS_PROVIDER_NAME);
			this.simulationOn = false;
			Logger.getLogger().d(TAG, "Journey simulation stopped");
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Register intent start/stop journey simulation
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(START_JOURNEY_SIMULATION);
		commandFilter.addAction(STOP_JOURNEY_SIMULATION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver, commandFilter);
		Logger.getLogger().d(TAG, "init ok");
	}
	
	private void setLocation(Location location)
	{
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// The time, elapsed-realtime and 1 m accuracy stamps are applied here, so they overwrite
		// whatever the caller set on the location.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setAccuracy(1.0f);
		locationManager.setTestProviderLocation(GPS_PROVIDER_NAME, location);
	}
	
	private static Location getLocation(Location start, Location arrival, double speedKM_H, long startTimeReachStart)
	{        
	    // Distance in metres is elapsed ms / 1000 / 3600 × km/h × 1000; for example, 36 s at 5
	    // km/h gives 0.01 h × 5 = 0.05 km, or 50 m.
	    double distance = (System.currentTimeMillis() - startTimeReachStart) / 1000.0 / 3600.0 * speedKM_H * 1000.0;
	    // Capping at the segment length keeps the point from overshooting the next location.
	    distance = Math.min(distance, start.distanceTo(arrival));

	    double heading = Math.toRadians(start.bearingTo(arrival));
	    double lat1 = Math.toRadians(start.getLatitude());
	    double lng1 = Math.toRadians(start.getLongitude());

	    // Great-circle destination point on a sphere of radius 6371000 m, starting from start and
	    // moving along its initial bearing towards arrival.
	    double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distance / 6371000.0) + Math.cos(lat1) * Math.sin(distance / 6371000.0) * Math.cos(heading));
	    double lng2 = lng1 + Math.atan2(Math.sin(heading) * Math.sin(distance / 6371000.0) * Math.cos(lat1),
	        Math.cos(distance / 6371000.0) - Math.sin(lat1) * Math.sin(lat2));

	    Location destination = new Location(GPS_PROVIDER_NAME);
	    destination.setLatitude(Math.toDegrees(lat2));
	    destination.setLongitude(Math.toDegrees(lng2));
	    destination.setTime(System.currentTimeMillis());
	    // Converts km/h to m/s; for example, 30 km/h gives 8.33 m/s.
	    destination.setSpeed((float)(speedKM_H * 1000.0 / 3600.0));
	    destination.setBearing((float)heading);
	    return destination;
	}
	
    /**
     * Each alarm tick lands here; the first tick of a section places the point at its first
     * location and records when it was reached, and later ticks interpolate towards the next
     * point.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
    	try
    	{
			if (this.simulationOn)
			{
				Section section = sections.get(this.currentSection);
				if (section.currentLocation == -1)
				{
					section.currentLocation = 0;
					section.currentLocationReachTime = System.currentTimeMillis();
					Logger.getLogger().d(TAG, "Switch to section "+this.currentSection+" step "+section.currentLocation+". Speed: "+section.speed+" km/h");
					setLocation(section.locations.get(0));
					return super.onStartCommand(intent, flags, startId);
				}
				Location currentLocation = section.locations.get(section.currentLocation);
				Location nextLocation = section.locations.get(section.currentLocation+1);
				double speed = section.speed;
				Location location = getLocation(currentLocation, nextLocation, speed, section.currentLocationReachTime);
				setLocation(location);
				// Within 10 m of the next point counts as reached, which advances to the next
				// pair.
				if (location.distanceTo(nextLocation) <= 10)
				{
					// Index size()-2 is the pair that ends at the section's last point, so
					// reaching it moves on to the next section.
					if (section.currentLocation == section.locations.size()-2)
					{
						this.currentSection++;
						if (this.currentSection < this.sections.size())
						{
							// The new section's currentLocation is still -1, so the increment
							// below sets it to 0 and bypasses the -1 branch for that section.
							section = this.sections.get(this.currentSection);
						}
						else
						{
							Logger.getLogger().d(TAG, "End of simulation");
							stopSimulationOnJourney();
						}
					}
					// False after the last section because stopSimulationOnJourney cleared it,
					// which skips the step increment.
					if (this.simulationOn)
					{
						section.currentLocation++;
						section.currentLocationReachTime = System.currentTimeMillis();
						Logger.getLogger().d(TAG, "Switch to section "+this.currentSection+" step "+section.currentLocation+". Speed: "+section.speed+" km/h");
					}
				}
			}
			return super.onStartCommand(intent, flags, startId);
    	}
    	catch (RuntimeException e)
    	{
    		// The error is logged and then rethrown unchanged.
    		Logger.getLogger().e(TAG, "Ko", e);
    		throw e;
    	}
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
		
	/**
	 * A section holds at least two points, since its first step adds both its start and its end;
	 * currentLocation is the index of the last point reached, and the reach time is the base for
	 * the distance computed in getLocation.
	 */
	private class Section
	{
		public List<Location> locations;
		public double speed;
		public int currentLocation;
		public long currentLocationReachTime;
		
		public Section()
		{
			this.locations = new ArrayList<Location>();
			this.currentLocation = -1;
		}
	}
	
	/**
	 * Rebuilds sections from the database for the given journey and closes both cursors.
	 */
	private void buildTrackingData(int journeyDetailedId)
	{
		this.sections.clear();
		Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
		if (cSections != null && cSections.getCount() > 0 && cSections.moveToFirst())
		{
			do
			{
				oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
				// Compute a fake speed, based on transport mode
				double speed = KM_H_DEFAULT_PT_SPEED; // default
				// Any mode other than the three compared here, including public transport, keeps
				// the 30 km/h default.
				if (oSection.getTransportMode().compareTo("WALK") == 0)
				{
					speed = KM_H_DEFAULT_WALK_SPEED;
				}
				else if (oSection.getTransportMode().compareTo("BICYCLE") == 0)
				{
					speed = KM_H_DEFAULT_BIKE_SPEED;
				}
				else if (oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0)
				{
					speed = KM_H_DEFAULT_CAR_SPEED;
				}
				
				Section section = new Section();
				section.speed = speed;
				
				Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(oSection.getId());
				if (cSteps != null && cSteps.getCount() > 0 && cSteps.moveToFirst())
				{
					do
					{
						oJourneyDetailedStep oStep = G.app.getDB().buildJourneyDetailedStepFromCursor(cSteps);
						// Only the first step adds its start point, so each later step contributes
						// only its end; three steps give four points.
						if (section.locations.isEmpty())
						{
							Location location = new Location("");
							location.setLatitude(Double.parseDouble(oStep.getStartLatitude()));
							location.setLongitude(Double.parseDouble(oStep.getStartLongitude()));
							section.locations.add(location);
						}
						Location location = new Location("");
						location.setLatitude(Double.parseDouble(oStep.getEndLatitude()));
						location.setLongitude(Double.parseDouble(oStep.getEndLongitude()));
						section.locations.add(location);
					} while (cSteps.moveToNext());
				}
				// A section with no steps has no point to travel through and is not added.
				if (!section.locations.isEmpty())
				{
					this.sections.add(section);
				}
				if (cSteps != null)
				{
					cSteps.close();
				}
			} while (cSections.moveToNext());
			Logger.getLogger().d(TAG, "Journey parsed: "+this.sections.size()+" section(s)");
		}
		if (cSections != null)
		{
			cSections.close();
		}
	}

}
