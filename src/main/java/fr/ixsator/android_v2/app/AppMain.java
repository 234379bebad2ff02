/*
 * Application that starts the app: it sets up G and the exception handler, then starts and binds
 * ServiceMain. Activities report their lifecycle through the activity* methods, which keep the
 * list of open activities and the one resumed. After a pause or stop, a delayed check on the main
 * looper decides whether the app went to the background. The foreground or background state change
 * is sent through the bound service, or applied to isForeground directly while no service is
 * bound. User, favorite and GPS position helpers all go through the database that getDB opens
 * lazily and caches in DB. Most readers return null or an empty list when that database cannot be
 * opened.
 */
package fr.ixsator.android_v2.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

//====================================================================================================
// AppMain 
//====================================================================================================
/**
 * Application de base : elle initialise G, garde la base de donnees partagee, le service principal,
 * l'etat premier plan / arriere plan et la liste des activites ouvertes.
 */
public class AppMain extends Application implements ILogger
{
	//============================================================================================
	// Properties
	//============================================================================================
	/** Contexte de l'application, utilisable hors des activites. */
	public 	Context 								context;
	/** Nom de l'application, sert de tag aux traces de G. */
	public 	String 									name;
	/** Service principal, connu une fois la liaison faite (null avant). */
	public 	ServiceMain 							svc;
	/** Vrai quand une activite de l'application est au premier plan. */
	public 	boolean 								isForeground 		= false;
	/** Mis a jour par ServiceMain selon le niveau de la batterie. */
	public 	boolean 								isLowBattery 		= false;
	
	/**
	 * Versions des web services utilisees par les parseurs (valeurs de Define.API_VERSION_*) : les
	 * horaires et les perturbations lisent le format V3, les evenements de perturbation le format V2.
	 */
	private static final int 						API_VERSION_HOUR 						= Define.API_VERSION_V3;
	private static final int 						API_VERSION_DISRUPTION 					= Define.API_VERSION_V3;
	private static final int 						API_VERSION_DISRUPTION_EVENTS 			= Define.API_VERSION_V2;
	
	/** Delai avant de considerer l'application en arriere plan apres la pause de la derniere activite. */
	private static final long 						BACKGROUND_DELAY 	= 1000L;
	
	/**
	 * Cached database wrapper, null until getDB opens it or setDB supplies one; restartApp sets it
	 * back to null so the next getDB call reopens it.
	 */
	private 		SmartmovesDB 					DB;
	/**
	 * Open activities in the order they were registered; contains checks keep duplicates out, and
	 * getActivityByName scans from the end so the newest instance of a class wins.
	 */
	private final 	List<Activity> 					activities 			= new ArrayList<Activity>();
	/**
	 * Resumed activity, or null when none is on screen; checkBackground reads null as "nothing
	 * displayed", so it is only cleared by callbacks of that same activity.
	 */
	private 		Activity 						currentActivity;
	private 		boolean 						trackingDialogDisplayed = false;
	/**
	 * Created in onCreate on the main looper, so the delayed background check runs on the UI
	 * thread, the same thread as the lifecycle callbacks that change currentActivity.
	 */
	private 		Handler 						handler;
	
	/**
	 * Passed to bindService in onCreate; svc stays null until onServiceConnected runs, and
	 * launchState falls back to stateForeground/stateBackground while it is null.
	 */
	private final ServiceConnection svcConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is the local one of ServiceMain; any other binder leaves svc unset.
			if(binder instanceof ServiceMain.SvcBinder) {
				// From here on, launchState routes the foreground and background actions through
				// svc.launch instead of setting isForeground itself.
				svc = ((ServiceMain.SvcBinder) binder).getService();
				log("ServiceMain connected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Until a new connection arrives, launchState applies state changes locally again.
			svc = null;
		}
	};
	
	//============================================================================================
	// Trace
	//============================================================================================
	@Override
	public void log(String msg)
	{
		G.log(this, msg);
	}
	
	public void err(String msg)
	{
		G.err(this, msg);
	}
	
	//============================================================================================
	// Life cycle
	//============================================================================================
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// context must be set before G.init, boot and any getDB call, which all read it; name is
		// read right after because the traces of G use it as their tag.
		context 	= getApplicationContext();
		name 		= context.getString(R.string.app_name);
		// Must exist before the first activityPause or activityStop, since checkBackground posts
		// on it.
		handler 	= new Handler(Looper.getMainLooper());
		
		// Called after context and name are set, so G sees an initialised application.
		G.init(this);
		ExceptionHandler.registerAsHandler(this);
		
		// The main service owns the database: it is started, then bound to reach its scheduler.
		boot();
		// BIND_AUTO_CREATE creates the service if it is not running yet; the connection arrives
		// asynchronously, so an activity resumed before it is handled by the local fallback in
		// launchState.
		bindService(new Intent(this, ServiceMain.class), svcConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Demarre le service principal (ServiceMain ouvre la base et lance les services).
	 */
	public void boot()
	{
		// The static boot step of ServiceMain runs before the start intent is sent.
		ServiceMain.boot();
		// Starting the service, not only binding it, keeps it running as a started service
		// independent of the binding made in onCreate.
		context.startService(new Intent(context, ServiceMain.class));
	}
	
	/**
	 * Only traces and sets the flag; launchState calls it directly when svc is null.
	 */
	public void stateForeground()
	{
		log("state foreground");
		isForeground = true;
	}
	
	public void stateBackground()
	{
		log("state background");
		isForeground = false;
	}
	
	//============================================================================================
	// Activities
	//============================================================================================
	public void activityCreate(Activity activity)
	{
		// The contains check covers an activity already added by setCurrentActivity.
		if(!activities.contains(activity)) activities.add(activity);
	}
	
	public void activityResume(Activity activity)
	{
		// Set before the foreground check so that a background check already posted by the
		// previous pause finds a non-null activity and does nothing.
		currentActivity = activity;
		
		// Coming back from the background switches the app and its services to the foreground.
		if(!isForeground) {
			launchState("app_state_foreground");
		}
	}
	
	public void activityPause(Activity activity)
	{
		// Cleared only when it is the same activity: when A opens B, the order is A paused, B
		// resumed, A stopped, and A's stop must not clear B.
		if(currentActivity == activity) currentActivity = null;
		// Each pause and each stop posts its own delayed check; none is cancelled, and a check
		// that finds an activity displayed does nothing.
		checkBackground();
	}
	
	public void activityStop(Activity activity)
	{
		if(currentActivity == activity) currentActivity = null;
		checkBackground();
	}
	
	public void activityDestroy(Activity activity)
	{
		// No background check here; the stop that comes before destruction has already posted one.
		activities.remove(activity);
		if(currentActivity == activity) currentActivity = null;
	}
	
	/**
	 * Garde l'activite courante sans changer l'etat de l'application (cas d'une rotation).
	 */
	void setCurrentActivity(Activity activity)
	{
		// No call to launchState, so a recreated activity (rotation) does not trigger a foreground
		// transition.
		currentActivity = activity;
		if(!activities.contains(activity)) activities.add(activity);
	}
	
	/**
	 * @return l'activite au premier plan, ou null quand aucune activite n'est affichee
	 */
	public Activity getCurrentActivity()
	{
		return currentActivity;
	}
	
	/**
	 * @param className nom complet de la classe, par exemple fr.ixsator.android_v2.busetang.home.HomeActivity
	 * @return la derniere activite ouverte de cette classe, ou null
	 */
	public Activity getActivityByName(String className)
	{
		// Walks from the last added activity back, so with two instances of the same class the
		// newer one is returned.
		for(int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if(activity.getClass().getName().equals(className)) return activity;
		}
		return null;
	}
	
	/**
	 * Ferme toutes les activites ouvertes.
	 */
	public void clearAllActivities()
	{
		// The loop iterates a copy of the list, so an activityDestroy call during finishing
		// removes from the emptied field and not from the list being walked.
		List<Activity> toFinish = new ArrayList<Activity>(activities);
		activities.clear();
		for(Activity activity : toFinish) {
			// G.del is given the same fully qualified class name that getActivityByName matches
			// on.
			G.del(activity.getClass().getName());
			// The isFinishing check avoids calling finish on an activity already closing.
			if(!activity.isFinishing()) activity.finish();
		}
		currentActivity = null;
	}
	
	/**
	 * Quitte l'application : toutes les activites sont fermees.
	 */
	public void applicationFinish()
	{
		log("applicationFinish");
		clearAllActivities();
	}
	
	/**
	 * Relance l'application depuis son activite de lancement, la base est rouverte au demarrage.
	 */
	public void restartApp()
	{
		log("restartApp");
		clearAllActivities();
		// Dropping the cached wrapper makes the next getDB call open the database again.
		DB = null;
		
		// getLaunchIntentForPackage returns null when the package has no launcher activity; the
		// activities are already closed either way.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(intent != null) {
			// NEW_TASK is required to start an activity from the application context, and
			// CLEAR_TASK makes the launch activity the root of a fresh task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Efface les donnees de l'application (sauf les bibliotheques natives).
	 */
	public void clearApplicationData()
	{
		// Example: a data directory holding databases, shared_prefs and lib loses the first two
		// recursively and keeps lib.
		File appDir = new File(context.getApplicationInfo().dataDir);
		// list returns null when the path is not a readable directory, in which case nothing is
		// deleted.
		String[] children = appDir.list();
		if(children != null) {
			for(String child : children) {
				if(!child.equals("lib")) {
					deleteFile(new File(appDir, child));
				}
			}
		}
	}
	
	/**
	 * Depth first: children are deleted before their directory because File.delete fails on a
	 * non-empty directory; only the result for the top file is returned, and failures on children
	 * are ignored.
	 */
	private static boolean deleteFile(File file)
	{
		if(file.isDirectory()) {
			File[] children = file.listFiles();
			if(children != null) {
				for(File child : children) deleteFile(child);
			}
		}
		return file.delete();
	}
	
	private void checkBackground()
	{
		// A new activity resumes right after the pause of the previous one; the app only goes to
		// the background when no activity came up in the meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(currentActivity == null && isForeground) {
					launchState("app_state_background");
				}
			}
		}, BACKGROUND_DELAY);
	}
	
	/**
	 * With a bound service the action string goes to svc.launch; without one, any action other
	 * than app_state_foreground is treated as background.
	 */
	private void launchState(String action)
	{
		if(svc != null) {
			svc.launch(action, 1L);
		}
		else if(action.equals("app_state_foreground")) {
			stateForeground();
		}
		else {
			stateBackground();
		}
	}
	
	/**
	 * A null activity and any orientation other than landscape (including undefined) give
	 * PORTRAIT.
	 */
	public int getOrientation(Activity activity)
	{
		if(activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return Define.LANDSCAPE;
		return Define.PORTRAIT;
	}
	
	public void setTrackingDialogDisplayed(boolean displayed)
	{
		trackingDialogDisplayed = displayed;
	}
	
	//============================================================================================
	// Screen
	//============================================================================================
	public int getWidthScreen()
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
	
	public int getHeightScreen()
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
	
	/**
	 * Resolves actionBarSize from the current activity's theme when there is one, falling back to
	 * the application theme; returns 0 when the attribute does not resolve.
	 */
	public int getHeightActionBar()
	{
		int height = 0;
		TypedValue tv = new TypedValue();
		Context themed = currentActivity != null ? currentActivity : context;
		if(themed.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// The dimension is converted to pixels with the display metrics, for example 56dp at
			// density 3.0 gives 168 px.
			height = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return height;
	}
	
	public String getApplicationName()
	{
		// The label comes from the manifest through the package manager, which can differ from
		// name, read from R.string.app_name.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
	
	//============================================================================================
	// Configuration
	//============================================================================================
	public int getApiVersionHour()
	{
		return API_VERSION_HOUR;
	}
	
	public int getApiVersionDisruption()
	{
		return API_VERSION_DISRUPTION;
	}
	
	public int getApiVersionDisruptionEvents()
	{
		return API_VERSION_DISRUPTION_EVENTS;
	}
	
	public boolean showPrice()
	{
		// Stays false when the project does not define the boolean resource, since
		// NotFoundException is swallowed.
		boolean bPrice = false;
		try {
			bPrice = context.getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException e) {}
		return bPrice;
	}
	
	//============================================================================================
	// Data base
	//============================================================================================
	/**
	 * @return la base partagee ; elle est ouverte ici si le service ne l'a pas encore donnee
	 */
	public SmartmovesDB getDB()
	{
		// Returns null before onCreate has set context; a failed open is not cached, so every
		// later call tries again.
		if(DB == null && context != null) {
			SmartmovesDB db = new SmartmovesDB(context, context.getString(R.string.db_name));
			// create runs before openToCreateOrUpdate, and the wrapper is kept only if the latter
			// leaves an open SQLiteDatabase.
			db.create();
			db.openToCreateOrUpdate();
			if(db.getDB() != null) DB = db;
		}
		return DB;
	}
	
	/**
	 * Replaces the cached wrapper; passing null makes the next getDB call reopen the database.
	 */
	public void setDB(SmartmovesDB db)
	{
		DB = db;
	}
	
	/**
	 * @return vrai si la table existe et contient la colonne
	 */
	public boolean existsColumnInTable(String table, String column)
	{
		boolean exists = false;
		SmartmovesDB db = getDB();
		if(db == null || db.getDB() == null) return false;
		
		SQLiteDatabase sqlite = db.getDB();
		// The table name is bound as a parameter here; the cursor is closed before the name is
		// used as an identifier.
		Cursor cTable = sqlite.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		boolean tableExists = cTable.moveToFirst();
		cTable.close();
		
		// The table name has been checked against sqlite_master, so it can be used as an identifier.
		if(tableExists) {
			// Limit "0" returns no rows, only the column set, so the check costs no row reads;
			// getColumnIndex gives -1 for an absent column, e.g. a table with columns a and b
			// returns true for b and false for c.
			Cursor c = sqlite.query(table, null, null, null, null, null, null, "0");
			exists = c.getColumnIndex(column) >= 0;
			c.close();
		}
		return exists;
	}
	
	public void removeAllODHistoryEntries()
	{
		getDB().removeAllODHistoryEntries();
	}
	
	/**
	 * Supprime tous les favoris locaux et ceux en attente de synchronisation.
	 */
	public void removeAllLocalFavorites()
	{
		// Both the local favorite tables and the pending synchronize lists are emptied, so
		// synchronizeFavoritesToServer finds nothing to send afterwards.
		SmartmovesDB db = getDB();
		db.removeAllPinedFavorite();
		db.removeAllFavoriteStops();
		db.removeAllFavoriteLines();
		db.removeAllFavoriteJourney();
		db.removeAllFavoriteStreet();
		db.removeAllFavoriteParking();
		db.removeAllFavoriteBikeStation();
		db.removeAllFavoritePlace();
		db.removeAllFavoriteSpecific();
		db.removeAllPublicTransitFavorite();
		db.removeAllSynchronizeFavoriteStops();
		db.removeAllSynchronizeFavoritePlaces();
		db.removeAllSynchronizeFavoriteBikeStations();
		db.removeAllSynchronizeFavoriteStreets();
		db.removeAllSynchronizeFavoriteLines();
		db.removeAllSynchronizeFavoriteJourneys();
	}
	
	//============================================================================================
	// User
	//============================================================================================
	/**
	 * @return l'utilisateur enregistre en base, ou null
	 */
	public oUser getUser_2()
	{
		// Null database gives a null user instead of an exception.
		SmartmovesDB db = getDB();
		if(db == null) return null;
		return (oUser) db.getUser();
	}
	
	public long insertUser(oUser user)
	{
		return getDB().insertUser(user);
	}
	
	public int updateUser(oUser user)
	{
		return getDB().updateUser(user);
	}
	
	public int removeUser(boolean complete)
	{
		return getDB().removeUser(complete);
	}
	
	/**
	 * Cree l'utilisateur sans compte (projets sans connexion) s'il n'existe pas encore.
	 */
	public void insertUserNoLogin()
	{
		// Does nothing when a user row already exists, so repeated calls insert only one user.
		if(getUser_2() == null) {
			oUser user = new oUser();
			user.setMail("");
			user.setPassword("");
			user.setJourneyHour("");
			user.setJourneyType(context.getResources().getInteger(R.integer.specific_project_journey_departure_arrival_default));
			user.setJourneyMode(0);
			user.setHourHour("");
			user.setHourType(Define.DEPARTURE_HOUR);
			user.setAdd(0);
			// abnId 0 and an empty mail make getLoggedUser reject this user, so neither
			// synchronize method contacts the server for it.
			user.setAbnId(0);
			insertUser(user);
		}
	}
	
	/**
	 * Remet l'heure de recherche des horaires a "maintenant, au depart".
	 */
	public void resetUserHourParameters()
	{
		oUser user = getUser_2();
		if(user != null) {
			// Same values insertUserNoLogin uses for a new user.
			user.setHourHour("");
			user.setHourType(Define.DEPARTURE_HOUR);
			updateUser(user);
		}
	}
	
	private oUser getLoggedUser()
	{
		oUser user = getUser_2();
		// Example: the no-login user (mail "" and abnId 0) gives null; a user with a mail and
		// abnId 42 is returned.
		if(user != null && user.getMail() != null && user.getMail().length() > 0 && user.getAbnId() > 0) return user;
		return null;
	}
	
	/**
	 * Envoie au serveur les favoris en attente de synchronisation (utilisateur qui vient de s'inscrire).
	 */
	public void synchronizeFavoritesToServer()
	{
		oUser user = getLoggedUser();
		if(user == null) return;
		
		SmartmovesDB db = getDB();
		// Journeys, stops, streets, lines and places are collected in that order into one mixed
		// list; a null list from the database is skipped, and pending bike stations are not read
		// here.
		List<Object> favorites = new ArrayList<Object>();
		List<JsonJourney> journeys = db.getAllSynchronizeFavoritesJourneysToSyncAsList();
		if(journeys != null) favorites.addAll(journeys);
		List<JsonStop> stops = db.getAllSynchronizeFavoritesStopsAsList();
		if(stops != null) favorites.addAll(stops);
		List<JsonStreet> streets = db.getAllSynchronizeFavoritesStreetsAsList();
		if(streets != null) favorites.addAll(streets);
		List<JsonLine> lines = db.getAllSynchronizeFavoritesLinesAsList();
		if(lines != null) favorites.addAll(lines);
		List<JsonPlace> places = db.getAllSynchronizeFavoritesPlacesAsList();
		if(places != null) favorites.addAll(places);
		
		// No MemberSynchronize is created when nothing is pending.
		if(!favorites.isEmpty()) {
			// Call type 27 sends each pending favorite in turn.
			new MemberSynchronize(context, user.getAbnId(), 27, favorites).synchronizeToServer();
		}
	}
	
	/**
	 * Recupere les favoris et les preferences de l'utilisateur connecte depuis le serveur.
	 */
	public void synchronizeFavoriteFromServer()
	{
		oUser user = getLoggedUser();
		if(user != null) {
			// Built with only the member id for the download direction.
			new MemberSynchronize(context, user.getAbnId()).synchronizeFromServer();
		}
	}
	
	/**
	 * Ancienne synchronisation d'un favori, gardee pour ses appelants : l'ajout et la suppression
	 * d'un favori (oFavorite.insertFavoriteWithToast / removeFavoriteWithToast) envoient deja la
	 * modification au serveur, il n'y a donc plus rien a faire ici.
	 * 
	 * @param callType code de l'action (1 ajout arret, 6 suppression arret, 14 ajout trajet...)
	 * @param objectId identifiant local du favori
	 */
	public static void TO_DELETE_synchronizeFavoriteToServer(int callType, int objectId)
	{
	}
	
	//============================================================================================
	// Positions
	//============================================================================================
	/**
	 * @return la derniere position enregistree ; avant la premiere, la derniere position connue du
	 * gestionnaire de localisation, sinon la position par defaut de la carte
	 */
	public oPosition getLastPosition()
	{
		// Limit "1" reads at most one row; the list is empty both when no position is stored and
		// when the database cannot be opened, and both cases use the fallback.
		List<oPosition> positions = getLastPositions("1");
		if(!positions.isEmpty()) return positions.get(0);
		
		oPosition position = new oPosition();
		Location location = getLastKnownLocation();
		if(location != null) {
			position.setLatitude(location.getLatitude());
			position.setLongitude(location.getLongitude());
		}
		else {
			// The map default is stored as dimension resources and read as floats through
			// TypedValueWrapper.
			TypedValueWrapper typedValueWrapper = new TypedValueWrapper(context);
			position.setLatitude(typedValueWrapper.getFloatValue(R.dimen.default_latitude_for_map));
			position.setLongitude(typedValueWrapper.getFloatValue(R.dimen.default_longitude_for_map));
		}
		// -1 marks an attribute the position does not provide, as in savePosition.
		position.setAltitude(-1);
		position.setAccuracy(-1);
		position.setSpeed(-1);
		position.setBearing(-1);
		return position;
	}
	
	/**
	 * @return l'avant derniere position enregistree, ou null
	 */
	public oPosition getSecondLastPosition()
	{
		List<oPosition> positions = getLastPositions("2");
		// With fewer than two stored positions there is no second one, so null is returned.
		return positions.size() < 2 ? null : positions.get(1);
	}
	
	/**
	 * @return la plus recente position enregistree dont les coordonnees different de la derniere, ou null
	 */
	public oPosition getSecondLastDifferentPosition()
	{
		// Reads with no limit; index 0 is taken as the latest position, as in getLastPosition.
		List<oPosition> positions = getLastPositions(null);
		if(positions.isEmpty()) return null;
		oPosition last = positions.get(0);
		for(int i = 1; i < positions.size(); i++) {
			oPosition position = positions.get(i);
			// Exact double comparison: example, stored (1,1), (1,1), (2,3) newest first returns
			// (2,3), and any tiny change in a coordinate already counts as different.
			if(position.getLatitude() != last.getLatitude() || position.getLongitude() != last.getLongitude()) return position;
		}
		return null;
	}
	
	/**
	 * @return la plus ancienne position enregistree, ou null
	 */
	public oPosition getOldestPosition()
	{
		SmartmovesDB db = getDB();
		if(db == null || db.getDB() == null) return null;
		// Reads positions in ascending order and converts the first row.
		return (oPosition) db.cursorToPosition(db.getPositions("ASC"));
	}
	
	private List<oPosition> getLastPositions(String limit)
	{
		SmartmovesDB db = getDB();
		// An empty list rather than null lets callers test isEmpty or size directly.
		if(db == null || db.getDB() == null) return new ArrayList<oPosition>();
		return db.getLastPositions(limit);
	}
	
	/**
	 * @return la meilleure derniere position connue des fournisseurs de localisation, ou null
	 */
	public Location getLastKnownLocation()
	{
		// Either fine or coarse permission is enough; with neither, null is returned without
		// touching the location manager.
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null) return null;
		
		Location best = null;
		// getProviders(true) lists only enabled providers.
		for(String provider : locationManager.getProviders(true)) {
			Location location;
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch(SecurityException e) {
				location = null;
			}
			// The most recent fix wins.
			if(location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
	
	/**
	 * Enregistre une position en base, avec l'horodatage utilise par ServiceGpsLogger.
	 */
	public void savePosition(Location location)
	{
		SmartmovesDB db = getDB();
		if(location == null || db == null || db.getDB() == null) return;
		
		// The pattern joins the date and time formats from resources with " : "; SimpleDateFormat
		// is created without a time zone, so it formats in the device's default zone.
		SimpleDateFormat timestampFormat = new SimpleDateFormat(context.getString(R.string.date_format) + " : " + context.getString(R.string.timeall_format));
		
		oPosition position = new oPosition();
		// The stamp is the time of saving, not location.getTime().
		position.setGmtTimeStamp(timestampFormat.format(new GregorianCalendar().getTime()));
		position.setLatitude(location.getLatitude());
		position.setLongitude(location.getLongitude());
		// -1 marks an attribute the fix does not provide.
		position.setAltitude(location.hasAltitude() ? location.getAltitude() : -1);
		position.setAccuracy(location.hasAccuracy() ? location.getAccuracy() : -1);
		position.setSpeed(location.hasSpeed() ? location.getSpeed() : -1);
		position.setBearing(location.hasBearing() ? location.getBearing() : -1);
		db.insertPosition(position);
	}
}
//----------------------------------------------------------------------------------------------------
