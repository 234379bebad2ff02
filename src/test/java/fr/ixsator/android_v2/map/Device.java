/*
 * Plays the Android side for the app's tests. It sets the location fix, sends the battery and
 * connectivity broadcasts, fires alarms and runs services. runServices takes the start intents
 * that Robolectric has only recorded and runs the wanted ones through ServiceControllers. These
 * are kept in a static map by class, which running and waitUntilDone read, so those two need a
 * runServices call first. endProcess destroys what is still running, empties the map and resets
 * ServiceMain's static flags, so each test starts like a new process.
 */
package fr.ixsator.android_v2.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import fr.ixsator.android_v2.boot.AppStart;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;
import fr.ixsator.android_v2.svc.ServiceMain;

/**
 * What Android does around the app in the tests of the nearby map, bikes and parkings: the
 * location fix, the battery and network broadcasts, the alarms, and the services the app starts
 * (Robolectric only records them). Only the services named are run.
 */
public final class Device {

	/**
	 * Start ids keep counting across all services and all tests, since endProcess does not reset
	 * them.
	 */
	private static int startId;
	/**
	 * One controller per service class, reused for each later start until that service stops
	 * itself.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();

	private Device() {
	}

	/**
	 * The app's services run (the location logger follows the location), the user stands there (the
	 * logger saves the fix) and the device is on line (the app then sets the alarms of its polling
	 * services).
	 */
	public static void startOnLine(double latitude, double longitude) {
		runServices(ServiceMain.class, ServiceGpsLogger.class);
		placeUser(latitude, longitude);
		connect();
	}

	/**
	 * The test's process ends: the services still running stop, and the flags that ServiceMain
	 * keeps for the process (the tests of a class share one) are those of a new start.
	 */
	public static void endProcess() {
		// What the app has posted runs first, while the services still hold the database.
		AppStart.idle();
		for (ServiceController<? extends Service> running : services.values()) {
			// Services that have already stopped themselves are left as they are; only the others
			// are destroyed.
			if (!shadowOf(running.get()).isStoppedBySelf()) {
				running.destroy();
			}
		}
		services.clear();
		// These static flags would otherwise carry over into the next test in the same process.
		ServiceMain.started = false;
		ServiceMain.booted = false;
		ServiceMain.launched = false;
	}

	/** The map of a map screen (its stand-in keeps the markers). */
	public static GoogleMap map(Activity mapActivity) {
		// The activity must be the map activity class cast here, and its map field is read
		// directly.
		return ((SmartmovesMapActivity) mapActivity).gMap;
	}

	/** The marker of that title, or null. */
	public static Marker marker(GoogleMap map, String title) {
		// The first marker with that title wins, and markers without a title never match.
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	/** The user stands there: the location providers know this fix. */
	public static void placeUser(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(15);
		// The fix carries the current wall clock and boot clock, so code that checks a fix's age
		// with either one sees a new fix.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The GPS provider is enabled before the fix is simulated, so the fix reaches the
		// listeners registered on it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
	}

	/** Runs the services the app started, of the classes given; the others are left. */
	public static void runServices(Class<?>... wanted) {
		List<Class<?>> classes = Arrays.asList(wanted);
		// The battery broadcast is sticky on a device: ServiceMain reads it when it starts.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		Intent intent;
		// Each intent taken here is removed from the recorded queue, so starts of classes not
		// wanted are dropped for good.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = service(intent);
			if (classes.contains(type)) {
				// As on a device, a service runs once: a new start goes to the running instance.
				ServiceController<? extends Service> running = services.get(type);
				// A service that stopped itself is built and created again, as a new start would
				// do on a device.
				if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
					running = Robolectric.buildService(type, intent).create();
					services.put(type, running);
				}
				// Each start gets a new id, so a service that stops itself by its start id sees
				// the ids change.
				running.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	/** The running service of that class. */
	public static Service running(Class<?> type) {
		// Works only once runServices has run that class; otherwise the map has no entry for it.
		return services.get(type).get();
	}

	/** Lets the app run until the service of that class has done its work and stopped. */
	public static void waitUntilDone(Class<?> type) throws InterruptedException {
		// The service must have been run by runServices; the wait gives up after 10 seconds.
		AppStart.waitFor(() -> shadowOf(services.get(type).get()).isStoppedBySelf(), 10_000);
	}

	/** The device goes on line: the connectivity broadcast. */
	public static void connect() {
		// The broadcast carries no extras, and letting posted work run gives the app's receivers
		// their turn before the call returns.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStart.idle();
	}

	/** The alarms set for the services of the classes given go off. */
	public static void fireAlarms(Class<?>... wanted) {
		List<Class<?>> classes = Arrays.asList(wanted);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms without a PendingIntent, and those for other classes, are left scheduled and
			// do not fire.
			if (alarm.operation != null && classes.contains(service(shadowOf(alarm.operation).getSavedIntent()))) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	private static Class<? extends Service> service(Intent intent) {
		try {
			// The intent must name its component, and that class must be a Service, or the cast
			// fails.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
