/*
 * Tracks a member's connection state across activity recreation and runs server synchronization
 * that fits that state. helperFromBundle restores the state from a saved Bundle or, when there is
 * none, works it out from the stored user, and saveStateInBundle writes it back under the same
 * key. synchronize downloads favorites for a logged-in user. For a just-registered user it starts
 * an upload chain: the profile save registers this object as a local broadcast receiver, and
 * onReceive then moves uploadSaveState forward one step per "my-event" broadcast. After an upload
 * run the state becomes LOGGED_IN, so a later call downloads instead.
 */
package fr.ixsator.android_v2.member;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.svc.ServiceUser;

public class MemberSyncHelper extends BroadcastReceiver {
	public static final String TAG = MemberSyncHelper.class.getSimpleName();

	/**
	 * The int codes are what goes into the Bundle. fromInt maps any unknown code to NOT_SUPPORTED,
	 * so fromInt(5) gives NOT_SUPPORTED, and synchronize has no branch for that value and does
	 * nothing.
	 */
	public enum ConnectionState {
		NOT_SUPPORTED(-1),
		LOGGED_OUT(0),
		LOGGED_IN(1),
		JUST_REGISTERED(2);
		
		ConnectionState(int state) {
			this.state = state;
		}
		final int state;
		
		public int toInt() { return state; }
		
		public static ConnectionState fromInt(int s) {
			for(ConnectionState state: values()) {
				if(state.state == s) {
					return state;
				}
			}
			return NOT_SUPPORTED;
		}
	}
	
	private static final String INTENT_CONNECTION_STATE_KEY = "member_connection_state";
	private ConnectionState state;
	private Activity activity;

	/**
	 * Steps of the upload chain, in order. Only synchronize and onReceive write this field.
	 */
	private enum UploadSaveState {USER_PROFILE, USER_ADDRESS, USER_WORK_ADDRESS, USER_FAVORITES};
	private UploadSaveState uploadSaveState;
		
	public MemberSyncHelper(Activity activity, ConnectionState state) {
		this.state = state;
		this.activity = activity;
	}
	
	/**
	 * A bundle without the key falls back to LOGGED_IN. A null bundle makes isUserLoggedIn decide
	 * between LOGGED_IN and LOGGED_OUT, so JUST_REGISTERED can only come from the constructor or
	 * from a saved bundle.
	 */
	public static MemberSyncHelper helperFromBundle(Activity activity, Bundle bundle) {
		ConnectionState cntState;
		if( bundle!= null ) {
			cntState = ConnectionState.fromInt(bundle.getInt(INTENT_CONNECTION_STATE_KEY, ConnectionState.LOGGED_IN.toInt()));
		} else {
			if(isUserLoggedIn()) {
				cntState = ConnectionState.LOGGED_IN;
			} else {
				cntState = ConnectionState.LOGGED_OUT;
			}
		}
		Logger.getLogger().d(TAG, "Creating new sync helper, state: "+cntState+" "+(bundle==null));
		return new MemberSyncHelper(activity, cntState);
	}
	
	/**
	 * A null argument gets a fresh Bundle, so callers should use the returned one.
	 */
	public Bundle saveStateInBundle(Bundle bundle) {
		if(bundle==null) {
			bundle = new Bundle(); 
		}
		
		bundle.putInt(INTENT_CONNECTION_STATE_KEY, state.toInt());

		return bundle;
	}
	
	public boolean userProfileAvailable() {
		return state == ConnectionState.LOGGED_IN || state == ConnectionState.JUST_REGISTERED;
	}
	
	public boolean userHasJustRegistered() {
		return state == ConnectionState.JUST_REGISTERED;
	}
	
	public void synchronize() {
		if(state == ConnectionState.LOGGED_OUT) {
			Logger.getLogger().d(TAG, "User not logged in: nothing to sync");
		} else if(state == ConnectionState.LOGGED_IN) {
			G.app.synchronizeFavoriteFromServer();
			
			Logger.getLogger().d(TAG, "Down sync launched");
		} else if(state == ConnectionState.JUST_REGISTERED) {
			
			// This must be set before the save starts, because onReceive reads it when the
			// broadcast comes back.
			uploadSaveState = UploadSaveState.USER_PROFILE;
			saveUserProfilePreferencesOnServer();
			
			G.app.synchronizeFavoritesToServer();
			
			// Missing home or work coordinates are filled from the local database first. Each
			// address is sent only if both latitude and longitude are non-empty after that.
			oUser user = G.app.getUser_2();
			if(user != null) {
				if(TextUtils.isEmpty(user.getAddressLatitude()) || TextUtils.isEmpty(user.getAddressLongitude()) ) {
					populateUserPlaceCoordinates(user, false);
				}
				if(TextUtils.isEmpty(user.getWorkLatitude()) || TextUtils.isEmpty(user.getWorkLongitude())) {
					populateUserPlaceCoordinates(user, true);
				}
				if( !TextUtils.isEmpty(user.getAddressLatitude()) && !TextUtils.isEmpty(user.getAddressLongitude()) ) {
					saveFavoriteAddressOnServer(user.getAddressLatitude(), user.getAddressLongitude(), false);
				}
				if( !TextUtils.isEmpty(user.getWorkLatitude()) && !TextUtils.isEmpty(user.getWorkLongitude()) ) {
					saveFavoriteAddressOnServer(user.getWorkLatitude(), user.getWorkLongitude(), true);
				}
			}
			
			Logger.getLogger().d(TAG, "Up sync launched");
			
			// Switching here means a second synchronize call downloads rather than uploading
			// again.
			state = ConnectionState.LOGGED_IN;
		}
	}
	
	/**
	 * Writes coordinates into the given user object in place. An id of 0 or below leaves the user
	 * unchanged. The stored favorite type picks the street table for ADDRESS or the place table
	 * for POI, and any other type matches no case and changes nothing.
	 */
	private static void populateUserPlaceCoordinates(oUser user, boolean work) {
		int id = work?user.getWorkStreetId():user.getStreetId();
		if(id>0) {
			FavoriteTypeEnum favType = FavoriteTypeEnum.fromTypeId(work?user.getWorkType():user.getHomeType());
			
			switch(favType) {
			case ADDRESS: 
				oStreet street = (oStreet)G.app.getDB().getStreet(id);
				if(street!=null) {
					if(work) {
						user.setWorkLatitude(street.getLatitude());
						user.setWorkLongitude(street.getLongitude());
					} else {
						user.setAddressLatitude(street.getLatitude());
						user.setAddressLongitude(street.getLongitude());
					}
				}
				break;
			case POI: 
				oPlace poi = (oPlace)G.app.getDB().getPlace(id);
				if(poi!=null) {
					if(work) {
						user.setWorkLatitude(poi.getLatitude());
						user.setWorkLongitude(poi.getLongitude());
					} else {
						user.setAddressLatitude(poi.getLatitude());
						user.setAddressLongitude(poi.getLongitude());
					}
				}
				break;
			}
		}
	}
	
	private void saveUserProfilePreferencesOnServer() {
		// The receiver is registered before the service starts, so a broadcast sent by the service
		// is not missed.
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter("my-event"));
		String saveUserProfileUrl = activity.getString(R.string.url_member_save_user);

		Intent intent = new Intent(activity, ServiceUser.class);
		intent.setAction(ServiceUser.SAVE_USER_PROFILE);
		intent.putExtra(ServiceUser.PARAM_IN_SAVE_URL, saveUserProfileUrl);
		activity.startService(intent);
	}

	private void saveFavoriteAddressOnServer(boolean work) {
		// Placeholder: only logs, nothing is sent
		Logger.getLogger().d(TAG, "User favorite Adress saved - DUMMY");
	}
	
	/**
	 * Each call starts its own service request. The work flag tells the service whether these are
	 * home or work coordinates.
	 */
	private void saveFavoriteAddressOnServer(String latitude, String longitude, boolean work) {
		String saveFavoriteUrl = activity.getString(R.string.url_member_save_favorite);
		Intent intent = new Intent(activity, ServiceUser.class);
		intent.setAction(ServiceUser.SAVE_USER_FAVORITE_ADDRESS);
		intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_URL, saveFavoriteUrl);
		intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LATITUDE, latitude);
		intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LONGITUDE, longitude);
		intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_ISWORK, work);
		activity.startService(intent);
		
		Logger.getLogger().d(TAG, "User "+(work?"work":"home")+" address saved");
	}
	
	private void saveFavoritesOnServer() {
		// Placeholder: nothing is sent
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver unregisters on the first matching broadcast, so each registration handles a
		// single event. Each event moves the chain one step: USER_PROFILE to USER_ADDRESS,
		// USER_ADDRESS to USER_WORK_ADDRESS, then USER_WORK_ADDRESS to USER_FAVORITES.
		// USER_FAVORITES has no branch, so the chain ends there.
		if(intent.getAction().equals("my-event")) {
			// Stop receiving broadcast intents
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			
			if(uploadSaveState == UploadSaveState.USER_PROFILE) {
				Logger.getLogger().d(TAG, "User profile saved");
				uploadSaveState = UploadSaveState.USER_ADDRESS;
				saveFavoriteAddressOnServer(false);
			} else if(uploadSaveState == UploadSaveState.USER_ADDRESS) {
				Logger.getLogger().d(TAG, "User favorite Address saved");
				uploadSaveState = UploadSaveState.USER_WORK_ADDRESS;
				saveFavoriteAddressOnServer(true);
			}else if(uploadSaveState == UploadSaveState.USER_WORK_ADDRESS) {
				Logger.getLogger().d(TAG, "User favorite work Address saved");
				uploadSaveState = UploadSaveState.USER_FAVORITES;
				saveFavoritesOnServer();
			}
		}
	}
	
	/**
	 * Counts the user as logged in only when a user exists, the mail is non-empty, and both
	 * getAbnId and getAdd are positive.
	 */
	private static boolean isUserLoggedIn() {
		oUser user = G.app.getUser_2();
		if(user != null
		&& user.getMail().length() > 0
		&& user.getAbnId() > 0
		&& user.getAdd() > 0
		) {
			return true;
		}
		return false;
	}
	
}
