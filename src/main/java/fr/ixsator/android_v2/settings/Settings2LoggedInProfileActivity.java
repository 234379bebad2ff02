/*
 * Shows the logged-in user's profile settings: it fills in the home and work address rows, lets
 * the user pick a new address, and handles logout. Picking an address launches the journey
 * selector with the current value and records in workAddressRequest which slot was requested.
 * onActivityResult then writes the returned place into the cached user, stores it locally, inserts
 * a specific favorite, refreshes the rows and asks ServiceUser to save the address on the server.
 * Pausing saves the user locally and on the server unless a logout is running. Logout sets that
 * flag, saves, and 500 ms later clears local history, favorites and the user, then closes the
 * screen.
 */
package fr.ixsator.android_v2.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.svc.ServiceUser;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

public class Settings2LoggedInProfileActivity extends Settings2BaseActivity {
	private static final String TAG = Settings2LoggedInProfileActivity.class.getSimpleName();

	/**
	 * Set by openAdressSelector before the selector starts. onActivityResult reads it to decide
	 * whether the returned place is the work or the home address.
	 */
	private boolean workAddressRequest;
	/**
	 * Cached user, loaded lazily by getUser_2. onActivityResult edits this object and then stores
	 * it through G.app.updateUser.
	 */
	private oUser user = null;
	/**
	 * Set to true by logout, which has already saved the user. onPause then skips a second save
	 * while the delayed task removes the user.
	 */
	private boolean disconnecting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity(true, 0, 0);
	}

	/**
	 * Reads the user from G.app directly rather than the cached field. An id of zero or less, a
	 * type other than ADDRESS or POI, or a record missing from the database all give an empty
	 * string.
	 */
	private String getUserAddress(final boolean work) {
		String[] address = null;
		oUser user = G.app.getUser_2();
		if(user != null) {
			final int id = work ? user.getWorkStreetId() : user.getStreetId();
			if(id > 0) {
				final FavoriteTypeEnum favType = FavoriteTypeEnum.fromTypeId(work ? user.getWorkType() : user.getHomeType());
				switch(favType) {
					case ADDRESS:
						oStreet street = (oStreet) G.app.getDB().getStreet(id);
						if(street != null) {
							final int streetNumber = work ? user.getWorkStreetNumber() : user.getStreetNumber();
							final String number = (streetNumber > 0 ? String.valueOf(streetNumber) : "");
							final String city = (street.getCity() != null ? street.getCity().getName() : "");
							address = new String[] {number, street.getName(), city};
						}
						break;
					case POI:
						oPlace poi = (oPlace) G.app.getDB().getPlace(id);
						if(poi != null) {
							final String city = (poi.getCity() != null ? poi.getCity().getName() : "");
							address = new String[] {"", poi.getName(), city};
						}
						break;
					default:
						break;
				}
			}
		}
		// Joins the parts with spaces and drops an empty number, so number 12, street "Main St",
		// city "Town" gives "12 Main St Town". A POI gives "Name Town", and a missing city leaves
		// a trailing space.
		return address == null ? "" : (!TextUtils.isEmpty(address[0]) ? address[0]+" "+address[1]:address[1])+" "+address[2];
	}
	
	@Override
	protected String processTextForId(String text, String id) {
		if(id.equals("homeaddress") || id.equals("workaddress")) {
			final Map<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("address", getUserAddress(id.equals("workaddress")));
			final StrSubstitutor sub = new StrSubstitutor(valuesMap);  
			return sub.replace(text);
		}
		return super.processTextForId(text, id);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(!disconnecting) {
			saveUserPreferences();
		}
	}
	
	/**
	 * Stores the cached user locally when there is one, then starts the server save in every case.
	 */
	private void saveUserPreferences() {
		if(getUser_2() != null) { // just in case
			G.app.updateUser(getUser_2());
		}

		saveUserProfilePreferencesOnServer();
	}
	
	/**
	 * Hands the save to ServiceUser as a started service. The log line only records that the
	 * request was sent, not that the server accepted it.
	 */
	private void saveUserProfilePreferencesOnServer() {
		// call back end service to save preference on server
		String saveUserProfileUrl = getString(R.string.url_member_save_user);
		Intent intent = new Intent(this, ServiceUser.class);
		intent.setAction(ServiceUser.SAVE_USER_PROFILE);
		intent.putExtra(ServiceUser.PARAM_IN_SAVE_URL, saveUserProfileUrl);
		startService(intent);
		
		Logger.getLogger().d(TAG, "User profile saved");
	}

	private void logout() {
		// Shows a "logging out" message and registers a listener for the save result before
		// disconnecting is set and the save is started.
		DialogBox.buildAlertMessage(this, getString(R.string.activity__settings_user_logging_out_title), getString(R.string.activity__settings_user_logging_out_message), null, 0, null, false);
		
		SaveUserPreferencesListenerImpl saveUserPreferencesListener = new SaveUserPreferencesListenerImpl(this);
		saveUserPreferencesListener.register();

		disconnecting = true;
		saveUserPreferences();

		// The Handler posts to the thread that called logout. Removal of history, favorites and
		// user runs 500 ms after the save request has been started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				G.app.removeAllODHistoryEntries();
				G.app.removeAllLocalFavorites();
				G.app.removeUser(false);
				finish();
			}
		}, 500);
	}

	@Override
	protected boolean handleActionForId(String id) {
		if(id.equals("homeaddress") || id.equals("workaddress")) {
			openAdressSelector(id.equals("workaddress"));
			return true;
		}
		if(id.equals("logout")) {
			if(this.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				final DialogYesNo d = new DialogYesNo(this, R.string.settingsuserprofile_activity_logout_dialog_title, R.string.settingsuserprofile_activity_logout_dialog_message, R.string.dialog_cancel_button, R.string.dialog_popup_ok);
				d.setActionYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(d.getDialog() != null)
							d.getDialog().dismiss();
						logout();
					}
				});
				d.show();
			}
			else {
				new AlertDialog.Builder(this)
				.setTitle(R.string.settingsuserprofile_activity_logout_dialog_title)
				.setMessage(R.string.settingsuserprofile_activity_logout_dialog_message)
				.setPositiveButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null)
							dialog.dismiss();
						logout();
					} })
					.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog != null)
								dialog.dismiss();
						} })
						.show();
			}
			return true;
		}
		else {
			return super.handleActionForId(id);
		}
	}
	
	/**
	 * Clears the shared new_intent entry so the selector does not reuse a value from an earlier
	 * request. The bundle passes the slot's current type, id and street number, and request code 0
	 * is the one onActivityResult checks.
	 */
	private void openAdressSelector(final boolean work) {
		// setup intent for JourneySelect
		Intent intentSelectStart = Tools.createIntentByPackage(this, JourneySelectActivity.class);
		
		// !! force null in "new_intent" before request
		// to clear old values from previous request not properly terminate
		G.set("new_intent", null);
		
		// init new selectors
		workAddressRequest = work;
		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("type", 2);
		infobunbleSelectStart.putString("input_title", getString(work ? R.string.wizard_work_label_address : R.string.wizard_home_label_address));
		infobunbleSelectStart.putString("input_hint", getString(work ? R.string.wizard_work_hint_address : R.string.wizard_home_hint_address));
		infobunbleSelectStart.putInt("search_type", 1000);
		// getUser_2 must return a user here, otherwise these lines throw NullPointerException.
		infobunbleSelectStart.putInt("object_type", work ? getUser_2().getWorkType() : getUser_2().getHomeType());
		infobunbleSelectStart.putInt("object_id", work ? getUser_2().getWorkStreetId() : getUser_2().getStreetId());
		infobunbleSelectStart.putInt("object_number", work ? getUser_2().getWorkStreetNumber() : getUser_2().getStreetNumber());
		infobunbleSelectStart.putBoolean("accessbility_focus_on_title", true);
		intentSelectStart.putExtras(infobunbleSelectStart);
		
		// launch selector for start
		this.startActivityForResult(intentSelectStart,0);
		this.overridePendingTransition(0, 0);
	}
	
	/**
	 * Loads the user from G.app once and keeps it. Later changes to G.app's user are not seen
	 * while this field is set.
	 */
	private oUser getUser_2() {
		if(user == null) {
			user = G.app.getUser_2();
		}
		return user;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {            
			if(resultCode == Activity.RESULT_OK) {
				finishApp(false);
			}
			else if(resultCode == 20) {
				Bundle infos = data.getExtras();
				int id = infos.getInt("id");
				// An id of zero or less, including a missing extra since getInt then returns 0,
				// leaves the user unchanged.
				if(id > 0) {
					int type = infos.getInt("type");
					String sn = infos.getString("sn");
					String latitude = infos.getString("lat");
					String longitude = infos.getString("lon");
					if(workAddressRequest) {
						getUser_2().setWorkStreetId(id);
						getUser_2().setWorkType(type);
						getUser_2().setWorkLatitude(latitude);
						getUser_2().setWorkLongitude(longitude);
					} else {
						getUser_2().setStreetId(id);
						getUser_2().setHomeType(type);
						getUser_2().setAddressLatitude(latitude);
						getUser_2().setAddressLongitude(longitude);
					}
					// A blank sn, or one that is not an integer such as "12b", sets sn to null.
					// The block below then resets the street number to 0, so an old number never
					// stays attached to a new place.
					if(!TextUtils.isEmpty(sn)) {
						try {
							if(workAddressRequest) {
								getUser_2().setWorkStreetNumber(Integer.valueOf(sn));
							}
							else {
								getUser_2().setStreetNumber(Integer.valueOf(sn));
							}
						} catch(NumberFormatException e) {
							Logger.getLogger().e(TAG, "!!", e);
							sn = null; // !! (invariant)
						}
					}
					else
						sn = null; // !! (invariant)
					if(sn == null) {
						if(workAddressRequest) {
							getUser_2().setWorkStreetNumber(0);
						}
						else {
							getUser_2().setStreetNumber(0);
						}
					}
					// The user is saved locally first. Then the favorite is inserted, the rows are
					// refreshed to show the new address, and the server save is requested last.
					G.app.updateUser(getUser_2());
					// also insert into Favorite Specific
					G.app.getDB().insertFavoriteSpecific(new oFavoriteSpecific(workAddressRequest ? SpecificFavoriteTypeEnum.WORK : SpecificFavoriteTypeEnum.HOME, workAddressRequest ? getUser_2().getWorkStreetId() : getUser_2().getStreetId(), FavoriteTypeEnum.fromTypeId(type), latitude, longitude));

					// refresh screen items (otherwise address is not properly displayed)
					refreshItems();

					saveFavoriteAddressOnServer(latitude, longitude, workAddressRequest);
				}
			} else {
				Logger.getLogger().d(TAG, "UNEXPECTED resultCode = "+ resultCode);
			}
		}
	}

	/**
	 * Sends only the coordinates and the work flag to ServiceUser, and nothing at all when no user
	 * is logged in.
	 */
	private void saveFavoriteAddressOnServer(String latitude, String longitude, boolean isWork) {
		// only save favorite if user is logged in
		if(isUserLoggedIn()) {
			// call back end service to save preference on server
			String saveFavoriteUrl = getString(R.string.url_member_save_favorite);
			Intent intent = new Intent(this, ServiceUser.class);
			intent.setAction(ServiceUser.SAVE_USER_FAVORITE_ADDRESS);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_URL, saveFavoriteUrl);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LATITUDE, latitude);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LONGITUDE, longitude);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_ISWORK, isWork);
			startService(intent);
			
			Logger.getLogger().d(TAG, "User favorite address saved");
		} else {
			Logger.getLogger().d(TAG, "User is not logged in: can't save favorite address");
		}
	}

}
