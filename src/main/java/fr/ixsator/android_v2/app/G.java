/*
 * Holds process-wide static state: the AppMain set by init, a string-keyed map of arbitrary
 * values, and a service-callback list stored inside that map. init must run before any other
 * member, because app and the map stay null until then. The class also writes log lines tagged
 * with the app name and builds Retrofit REST clients whose endpoints come from string resources.
 */
package fr.ixsator.android_v2.app;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.services.IServiceCallback;
import fr.ixsator.android_v2.http.rest.api.MixedConverter;
import fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

//====================================================================================================
// G 
//====================================================================================================
public class G
{
	//============================================================================================
	// Properties
	//============================================================================================
	public 	static AppMain 							app;
	/**
	 * Every accessor below dereferences this map, so calling one before init throws
	 * NullPointerException.
	 */
	private static HashMap<String, Object> 			global;
	
	/**
	 * Passing this key to set or del replaces or removes the list that the callback methods cast
	 * and use.
	 */
	private static final String SERVICE_CALLBACKS_KEY = "G.services.callbacks";
	
	//============================================================================================
	// Initialization
	//============================================================================================
	public static void init(AppMain appli)
	{
		app				= appli;
		global  		= new HashMap<String, Object>();
		// Each init creates a new map, which drops any earlier values and registered callbacks.
		global.put(SERVICE_CALLBACKS_KEY, new ArrayList<IServiceCallback>());
	}
	
	public static void log(Object module, String msg)
	{
		// Drops the first 21 characters of the class name, which matches the length of the
		// "fr.ixsator.android_v2" package prefix; a class whose name is shorter than that makes
		// substring throw.
		Log.i(G.app.name, module.getClass().getName().substring(21)+" - "+msg);
	}
	
	/**
	 * Uses the same package-trimmed format as log, at error level.
	 */
	public static void err(Object module, String msg)
	{
		Log.e(G.app.name, module.getClass().getName().substring(21)+" - "+msg);
	}
	
	//============================================================================================
	// Methods
	//============================================================================================
	public static Object get(String key, Object defaultVal)
	{
		// Presence is decided by containsKey, so a key stored with a null value returns null, not
		// defaultVal.
		if(global.containsKey(key)) return global.get(key);
		else 						return defaultVal;
	}
	
	public static Object get(String key)
	{
		if(global.containsKey(key))	return global.get(key);
		else						return null;
	}
	
	public static void set(String key, Object val)
	{
		global.put(key, val);
	}
	
	public static void del(String key)
	{
		if(global.containsKey(key)) global.remove(key);
	}
	
	public static boolean exist(String key)
	{
		return global.containsKey(key);
	}
	
	public static void addServiceCallBack(IServiceCallback val)
	{
		// Null callbacks are ignored, but duplicates are not checked, so adding the same callback
		// twice stores it twice.
		if(val != null)
			((ArrayList<IServiceCallback>) global.get(SERVICE_CALLBACKS_KEY)).add(val);
	}
	
	/**
	 * List.remove drops only the first entry equal to val.
	 */
	public static void removeServiceCallBack(IServiceCallback val)
	{
		((ArrayList<IServiceCallback>) global.get(SERVICE_CALLBACKS_KEY)).remove(val);
	}
	
	public static List<IServiceCallback> getServicesCallbacks()
	{
		// Returns the stored list itself, so a caller's changes show up in G's list.
		return ((ArrayList<IServiceCallback>) global.get(SERVICE_CALLBACKS_KEY));
	}
	
	/**
	 * Each call builds a fresh RestAdapter; this one parses responses as XML through
	 * SimpleXMLConverter.
	 */
	public static RetrofitRestApi getTrackingRestApiXML() 
	{
		final RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.url_get_transit_tracking))
				.setErrorHandler(new RetrofitErrorHandler())
				.setConverter(new SimpleXMLConverter())
				.build();

		return restAdapter.create(RetrofitRestApi.class);
	}
	
	/**
	 * No converter is set, so Retrofit's default Gson JSON converter is used.
	 */
	public static RetrofitRestApi getTrackingRestApiJSON() 
	{
		RetrofitRestApi retrofitRestApi = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.url_get_Vehicle_Journey_Hours))
				.setErrorHandler(new RetrofitErrorHandler())
				.build()
				.create(RetrofitRestApi.class);

		return retrofitRestApi;
	}
	
	public static RetrofitRestApi getShapesRestApiJSON() 
	{
		RetrofitRestApi retrofitRestApi = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.url_get_Shapes))
				.setErrorHandler(new RetrofitErrorHandler())
				.build()
				.create(RetrofitRestApi.class);

		return retrofitRestApi;
	}
	
	public static RetrofitRestApi getGetTripPointsRestApiJSON() 
	{
		// Unlike the other builders, this one logs each request at BASIC level under the tag
		// Retrofit.
		RetrofitRestApi retrofitRestApi = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.url_get_tripPoints))
				.setErrorHandler(new RetrofitErrorHandler())
				.setLogLevel(RestAdapter.LogLevel.BASIC)
			    .setLog(new AndroidLog("Retrofit"))
				.build()
				.create(RetrofitRestApi.class);

		return retrofitRestApi;
	}
	
	public static RetrofitRestApi getNotificationPushRestApiXML() 
	{
		Gson gson = new GsonBuilder()
		.create();
		
		final RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.notification_push_url_suscribe_to_push))
				.setErrorHandler(new RetrofitErrorHandler())
				.setConverter(new MixedConverter(new GsonConverter(gson), new SimpleXMLConverter()))
				.setLogLevel(getHttpLogLevel() )
				.setLog(new AndroidLog("Retrofit"))
				.build();

		return restAdapter.create(RetrofitRestApi.class);
	}

	/**
	 * Return HttpLogLevel for logging
	 * @return
	 */
	private static RestAdapter.LogLevel getHttpLogLevel() {
		return RestAdapter.LogLevel.NONE;
	}
}
//----------------------------------------------------------------------------------------------------
