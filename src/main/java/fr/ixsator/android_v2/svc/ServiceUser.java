/*
 * Pushes the current user's profile, or a favorite home or work location, to the server as a
 * started service, with the intent action choosing which. onStartCommand reads the URL and
 * coordinates from intent extras, writes the coordinates into the user object and launches an
 * asynchronous HttpsAsyncJson request. The request's success or error callback logs a line and
 * calls stopSelf. A local "my-event" broadcast goes out on every start, right after the request is
 * launched rather than when it completes.
 */
package fr.ixsator.android_v2.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.ws.WsUrl;

public class ServiceUser extends Service {

	/** Debug var */
	
	static private final String TAG =  ServiceUser.class.getSimpleName();
	
	/**
	 * Extra keys are prefixed with the class's simple name; the two URL keys are joined to it
	 * directly, the action strings and coordinate keys with a dot.
	 */
	public static final String PARAM_IN_SAVE_URL = TAG + "PARAM_IN_SAVE_URL";
	public static final String PARAM_IN_FAVORITE_URL = TAG + "PARAM_IN_FAVORITE_URL";
	public static final String SAVE_USER_FAVORITE_ADDRESS = TAG + ".SAVE_USER_FAVORITE_ADDRESS";
	public static final String SAVE_USER_PROFILE = TAG + ".SAVE_USER_PROFILE";
	
	public static final String PARAM_IN_FAVORITE_ADDRESS_LATITUDE =  TAG+ ".PARAM_IN_FAVORITE_ADDRESS_LATITUDE";
	public static final String PARAM_IN_FAVORITE_ADDRESS_LONGITUDE =  TAG+ ".PARAM_IN_FAVORITE_ADDRESS_LONGITUDE";
	public static final String PARAM_IN_FAVORITE_ADDRESS_ISWORK =  TAG+ ".PARAM_IN_FAVORITE_ADDRESS_ISWORK";
	
	/**
	 * At most one of the two action blocks matches a given action, and any other action sends no
	 * request. When no user is returned, nothing goes to the server and only the broadcast below
	 * is sent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			oUser user = G.app.getUser_2();
			if (user != null) {
				
				/** SAVE PROFILE ON THE SERVER */
				if(intent.getAction().equals(SAVE_USER_PROFILE)) {
					String saveUserProfileUrl = intent.getStringExtra(PARAM_IN_SAVE_URL);
					HttpsAsyncJson httpSaveProfile = new HttpsAsyncJson() {
						@Override
						public void onSuccess() {saveProfileSuccess(tag, response);}
						@Override
						public void onError() {saveProfileError(tag, exception);}
					};
					// The URL extra is passed through WsUrl.getMemberUrlString, and the user
					// object is handed to the request with 22 as the second argument; tag,
					// response and exception in the callbacks are members inherited from
					// HttpsAsyncJson.
					httpSaveProfile.request(WsUrl.getMemberUrlString(saveUserProfileUrl), 22, user);
				}
				
				/** SAVE FAVORITE ON THE SERVER */
				if(intent.getAction().equals(SAVE_USER_FAVORITE_ADDRESS)) {
					
					String saveFavoriteUrl = intent.getStringExtra(PARAM_IN_FAVORITE_URL);
					
					// get creation params (lat, long)
					String favoriteAddressLatitude = intent.getStringExtra(PARAM_IN_FAVORITE_ADDRESS_LATITUDE);
					String favoriteAddressLongitude = intent.getStringExtra(PARAM_IN_FAVORITE_ADDRESS_LONGITUDE);
					// isWork defaults to false, so a missing flag stores the coordinates in the
					// home address fields.
					boolean isWork = intent.getBooleanExtra(PARAM_IN_FAVORITE_ADDRESS_ISWORK, false);
					if (isWork) {
						user.setWorkLatitude(favoriteAddressLatitude);
						user.setWorkLongitude(favoriteAddressLongitude);
					} else {
						user.setAddressLatitude(favoriteAddressLatitude);
						user.setAddressLongitude(favoriteAddressLongitude);
					}
					
					HttpsAsyncJson httpSaveFavorite = new HttpsAsyncJson() {
						@Override
						public void onSuccess() {saveFavoriteSuccess(tag, response);}
						@Override
						public void onError() {saveFavoriteError(tag, exception);}
					};
					// The coordinates are set on the user before this call so the request, which
					// receives that user, sees them; the second argument is 26 for work and 25
					// otherwise.
					httpSaveFavorite.request(WsUrl.getMemberUrlString(saveFavoriteUrl), isWork ? 26 : 25, user);
				}
			}
			// Runs on every start before either request has finished, so receivers cannot tell
			// success from this broadcast.
			sendMessage();
		// With START_NOT_STICKY, a killed process is not restarted for this service unless new
		// start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns null.
		return null;
	}
	
	private void sendMessage() {
	      Intent intent = new Intent("my-event");
	      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void saveFavoriteSuccess(String[] tag, String response) {
		Logger.getLogger().i("Favorite saved on the server");
		stopServiceWhenFinished();
	}

	private void saveFavoriteError(String[] tag, Exception exception) {
		Logger.getLogger().i("Favorite saving error");
		stopServiceWhenFinished();
	}
	
	private void saveProfileSuccess(String[] tag, String response) {
		Logger.getLogger().i("Profile saved on the server");
		stopServiceWhenFinished();
	}

	private void saveProfileError(String[] tag, Exception exception) {
		Logger.getLogger().i("Error while saving the profile");
		stopServiceWhenFinished();
	}
	
	/**
	 * Each success and error callback ends here; stopSelf without a start id stops the service
	 * even if a request from another start is still running.
	 */
	private void stopServiceWhenFinished() {
		stopSelf();
	}

}
