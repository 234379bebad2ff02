/*
 * Shows and edits the user's profile settings: a profile link, home and work addresses, commitment
 * toggles and travel-preference choices, each in its own Section. initItems builds the Sections
 * from whichever layout containers exist and attaches option and choice fragments. onStart then
 * hides any Section with no visible item. The fragments read and write the cached oUser through
 * the listener callbacks, which also set didChangesOccur. Address edits go out to
 * JourneySelectActivity and come back through onActivityResult, which stores the place locally and
 * sends it to the server. onPause saves the user, and finishAndResult reports didChangesOccur to
 * the caller.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneySelectActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.FavoriteTypeEnum;
import fr.ixsator.android_v2.net.SpecificFavoriteTypeEnum;
import fr.ixsator.android_v2.object.oFavoriteSpecific;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragment;
import fr.ixsator.android_v2.settings.fragment.SettingsItemChoiceFragmentTag;
import fr.ixsator.android_v2.settings.listeners.UserLoginClickCallback;
import fr.ixsator.android_v2.settings.listeners.UserLoginClickListener;
import fr.ixsator.android_v2.settings.listeners.UserLogoutClickCallback;
import fr.ixsator.android_v2.settings.listeners.UserLogoutClickListener;
import fr.ixsator.android_v2.svc.ServiceUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class SettingsUserProfileActivity extends AppActivity implements
		SettingsItemChoiceFragment.SettingsItemChoiceFragmentListener,
		SettingsItemOptionFragment.SettingsItemOptionFragmentListener, 
		UserLogoutClickCallback, UserLoginClickCallback {
	private static final String TAG = "SettingsUserProfileActivity";
	/**
	 * Bundle key under which onSaveInstanceState keeps didChangesOccur across activity recreation.
	 */
	private static final String DID_CHANGES_OCCUR = "did_changes_occur";
	public static final boolean IS_NOT_CANCELABLE = false;
	public static final int ICON_NOT_REQUIRED_FOR_THIS_DIALOG = 0;
	/**
	 * Passed as the button label to DialogBox.buildAlertMessage, so the logout progress dialog is
	 * built with a null label.
	 */
	private static final String NO_BUTTON = null;

	/**
	 * Key of the boolean extra that finishAndResult puts in the result intent, holding
	 * didChangesOccur.
	 */
	public static final String INTENT_EXTRA_DID_SETTINGS_CHANGE = "extra_did_settings_change";

	/**
	 * Cached profile user, loaded lazily by getProfileUser(). Every callback mutates this one
	 * object, and the same object is handed to G.app.updateUser. getCurrentUserAddress and
	 * openAdressSelector read the field directly, so it must already be loaded when they run.
	 */
	private oUser user;
	private TextView userAddress;
	/**
	 * Stays null when the layout has no work section, because it is assigned only inside that
	 * section's block in initItems.
	 */
	private TextView userWorkAddress;
	private LinearLayout userEmailAndPassword;
	private Activity activity;
	/**
	 * Set inside the delayed runnable of openAdressSelector just before the selector starts.
	 * onActivityResult reads it to decide whether the returned place is the home or the work
	 * address.
	 */
	private boolean workAddressRequest;
	/**
	 * Becomes true on any option or choice change or accepted address result. It is restored from
	 * the saved Bundle in onCreate and returned to the caller by finishAndResult.
	 */
	private boolean didChangesOccur;

	/**
	 * Rebuilt by initItems. onStart (setup), openAdressSelector (hide) and onActivityResult (show)
	 * iterate over it.
	 */
	private List<Section> sections = new ArrayList<Section>();

	/**
	 * Fetches the user from G.app.getUser_2() on first use and reuses it afterwards. If that call
	 * returns null, the next call tries again.
	 */
	private oUser getProfileUser() {
		if (this.user == null) {
			this.user = G.app.getUser_2();
		}
		return this.user;
	}
	private boolean isUserLoggedIn() {
		oUser user = getProfileUser();
		// A user counts as logged in when it is non-null, its mail is non-empty, and both
		// getAbnId() and getAdd() are positive. For example, a mail of "a@b" with abnId 0 gives
		// false.
		return user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0;
	}
	/**
	 * Returns [number, street name, city] with an empty string for each missing number or city. It
	 * returns null when no id is stored, when the record is not found in the local DB, or when the
	 * type is neither ADDRESS nor POI. It reads the user field directly, so getProfileUser() must have
	 * been called before.
	 */
	private String[] getCurrentUserAddress(boolean work) {
		// [NUMBER, STREET, CITY]
		String[] address = null;

		// The work flag picks which of the user's two stored places is read. The same flag later
		// picks the number getter for addresses.
		int id = work ? user.getWorkStreetId() : user.getStreetId();
		if (id > 0) {
			int type = work ? user.getWorkType() : user.getHomeType();
			FavoriteTypeEnum favType = FavoriteTypeEnum.fromTypeId(type);
			switch (favType) {
			case ADDRESS:
				oStreet street = (oStreet) G.app.getDB().getStreet(id);
				if (street != null) {

					int snr = work ? user.getWorkStreetNumber() : user.getStreetNumber();
					// A number of 0 or less becomes "", so setAddressText drops the number prefix.
					// For example, 12 gives "12" and 0 gives "".
					String number = (snr > 0)? String.valueOf(snr) : "";
					String city = (street.getCity() != null) ? street.getCity().getName() : "";
					address = new String[] {number, street.getName(), city};
				}
				break;

			case POI:
				oPlace poi = (oPlace) G.app.getDB().getPlace(id);
				if (poi != null) {
					String city = (poi.getCity() != null) ? poi.getCity().getName() : "";
					// A POI has no street number, so slot 0 is always "" for this case.
					address = new String[] {"", poi.getName(), city}; 
				}
				break;
			}
		}
		return address;
	}

	/**
	 * Formats "number, street (city)", leaving out the number part when it is empty or null. For
	 * example, ("12", "Main St", "Lyon") gives "12, Main St (Lyon)", and ("", "Main St", "Lyon")
	 * gives "Main St (Lyon)". The content description gets the accessibility edit-box prefix so
	 * screen readers announce the field as editable.
	 */
	private void setAddressText(String number, String street, String city, boolean work) {
		String address = "";
		if (!TextUtils.isEmpty(number)) {
			address = (number + ", ");
		}
		address += street;
		address += (" (" + city + ")");
		(work ? userWorkAddress : userAddress).setText(address);
		(work ? userWorkAddress : userAddress).setContentDescription(getString(R.string.accessibility_prefix_edit_box) + ". " + address);
	}

	/**
	 * Adding appends the id without checking for duplicates. Removing uses the Object overload, so
	 * the commitment is removed by value, not by index. For example, removing 3 drops the first
	 * element equal to 3 rather than the element at position 3.
	 */
	private void updateCommitments(int commitment, boolean add) {
		// Add the commitment types of the current user to an ArrayList<Integer>
		ArrayList<Integer> commitments = getProfileUser().getCommitmentTypes();
		// If the boolean is positioned as TRUE, put the current commitment inside the ArrayList.
		if (add) {
			commitments.add(commitment);
		} else {
			// In any other case, remove the commitment from the ArrayList if it existed
			commitments.remove((Object) commitment);
		}
		// Writes the list back through the setter, so the change is kept on the user whether or
		// not the getter handed out its own list.
		getProfileUser().setCommitmentTypes(commitments);
	}

	/**
	 * Gives a toggle its initial state: true when the user's commitment list contains the tag's
	 * id. Any tag outside the four commitment tags throws.
	 */
	@Override
	public boolean onRestoreOption(SettingsItemOptionFragment item) {
		if (isOptionItemFragment(item.getFragmentTag())) {
			return getProfileUser().getCommitmentTypes().contains(item.getFragmentTag().getId());
		} else {
			throw new RuntimeException("Unhandled SettingsItemOptionFragment");
		}
	}

	@Override
	public void onChangedOption(SettingsItemOptionFragment item, boolean enabled) {
		// The flag is set before the tag is checked, so it is already true if the unhandled-tag
		// exception is thrown.
		didChangesOccur = true;
		if (isOptionItemFragment(item.getFragmentTag())) {
			updateCommitments(item.getFragmentTag().getId(), enabled);
		} else {
			throw new RuntimeException("Unhandled SettingsItemOptionFragment");
		}
	}

	/**
	 * Maps the fragment's tag to the matching stored mode preference and returns its display label
	 * from the tag's string array. Stored types are 1-based: type 2 returns possibleValues[1], and
	 * 0 returns possibleValues[0]. A stored type larger than the array length raises
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public CharSequence onRestoreChoice(SettingsItemChoiceFragment item) {
		// 1 based
		int type;

		// Choose the appropriate type depending on the fragmentTag
		if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.CAR_AND_ME)) {
			type = getProfileUser().getCarsAndMeType();
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.BIKE_AND_ME)){
			type = getProfileUser().getBikesAndMeType();
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.WALK_AND_ME)){
			type = getProfileUser().getWalkingAndMeType();
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.PT_AND_ME)){
			type = getProfileUser().getPublicTransportAndMeType();
		} else {
			throw new RuntimeException("Unhandled SettingsItemChoiceFragment");
		}

		String[] possibleValues = getResources().getStringArray(item.getFragmentTag().getPossibleValuesId());
		// A type of 0 means no choice was stored yet: fall back to the first value
		if (type == 0) {
			type = 1;
		}

		return possibleValues[type-1];
	}

	@Override
	public void onChangedChoice(SettingsItemChoiceFragment item, int choice) {
		// The fragment reports a 0-based index, but the user stores 1-based types. Index 0 is
		// therefore stored as 1, which onRestoreChoice turns back into index 0 with type-1.
		choice++;
		didChangesOccur = true;
		getResources().getStringArray(item.getFragmentTag().getPossibleValuesId());

		if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.CAR_AND_ME)) {
			getProfileUser().setCarsAndMeType(choice);
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.BIKE_AND_ME)) {
			getProfileUser().setBikesAndMeType(choice);
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.WALK_AND_ME)) {
			getProfileUser().setWalkingAndMeType(choice);
		} else if (item.getFragmentTag().equals(SettingsItemChoiceFragmentTag.PT_AND_ME)) {
			getProfileUser().setPublicTransportAndMeType(choice);
		} else {
			throw new RuntimeException("Unhandled SettingsItemChoiceFragment");
		}
		
	}

	/**
	 * Persists the profile on every pause, both locally and (when logged in) to the server, unless
	 * a logout is in progress.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!disconnecting) {
			// When the user logs out, saving user preferences is already done in onUserLogoutClicked()
			saveUserPreferences();
		}
	}

	/**
	 * Set to true only by onUserLogoutClicked and never reset here, so after a logout click later
	 * pauses of this instance skip saving.
	 */
	private boolean disconnecting = false;
	/**
	 * Does nothing when the user was never loaded. Otherwise it stores the user locally through
	 * G.app first, then asks the server to save the profile.
	 */
	private void saveUserPreferences() {
		if (this.user != null) {
			G.app.updateUser(user);
			saveUserProfilePreferencesOnServer();
		}
	}

	private void saveUserProfilePreferencesOnServer() {
		// Outside a logged-in session the server step is skipped and logged. The intent carries
		// only the save URL from resources and the SAVE_USER_PROFILE action.
		if(isUserLoggedIn()){
			String saveUserProfileUrl = activity.getString(R.string.url_member_save_user);
			Intent intent = new Intent(this, ServiceUser.class);
			intent.setAction(ServiceUser.SAVE_USER_PROFILE);
			intent.putExtra(ServiceUser.PARAM_IN_SAVE_URL, saveUserProfileUrl);
			startService(intent);
			Logger.getLogger().d(TAG, "User profile saved");
		} else {
			Logger.getLogger().d(TAG, "User is not logged in: can't save profile");
		}
	}

	/**
	 * Builds the settings sections of this activity
	 */
	private void initItems(boolean createNewFragment) {
		// Clearing first keeps a repeated call from listing the same sections twice.
		sections.clear();

		/* My profil */
		View myProfil = this.findViewById(R.id.settingsuserprofile_activity_ll_myprofil);
		if (myProfil != null) {
			// The profile section exists only for logged-in users. Otherwise its container is set
			// to GONE.
			if (isUserLoggedIn()) {
				Section my_profile = new Section(myProfil,
					R.id.settingsuserprofile_activity_myprofil_items_section,
					R.string.settingsuserprofile_activity_myprofil_title
				);

				userEmailAndPassword = (LinearLayout) myProfil.findViewById(R.id.settingsuserprofile_activity_myprofil_items_section);
				userEmailAndPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Launches the SettingsUserActivity
						IntentUtils.callExplicitIntent(activity, SettingsUserActivity.class);
					}
				});
				// The profile section has no fragments, so complete() has no transaction to commit
				// here.
				my_profile.complete();
				sections.add(my_profile);
			} else {
				myProfil.setVisibility(View.GONE);
			}
		}

		/* My Home */
		View myHome = this.findViewById(R.id.settingsuserprofile_activity_ll_myhome);
		if (myHome != null) {
			Section my_home = new Section(myHome,
				R.id.settingsuserprofile_activity_myhome_items_section,
				R.string.settingsuserprofile_activity_myhome_title
			);
			
			Logger.getLogger().d("SettingsUserProfileActivity", "user address: " + this.getProfileUser().getStreetId() + " - number: " + this.getProfileUser().getStreetNumber());

			userAddress = (TextView) myHome.findViewById(R.id.settingsuserprofile_activity_myhome_value);
			userAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openAdressSelector(false);
				}
			});
			// When no address can be resolved, the TextView keeps whatever text the layout gave
			// it.
			String[] address = getCurrentUserAddress(false);
			if (address != null) {
				setAddressText(address[0], address[1], address[2], false);
			}

			my_home.complete();
			sections.add(my_home);
		}

		/* My Work */
		if(Tools.testForId(this, "settingsuserprofile_activity_ll_mywork")){
			View myWork = this.findViewById(R.id.settingsuserprofile_activity_ll_mywork);
			if (myWork != null) {
				Section my_work = new Section(myWork,
					R.id.settingsuserprofile_activity_mywork_items_section,
					R.string.settingsuserprofile_activity_mywork_title
				);
				
				Logger.getLogger().d("SettingsUserProfileActivity", "user address: " + this.getProfileUser().getWorkStreetId() + " - number: " + this.getProfileUser().getWorkStreetNumber());
				
				userWorkAddress = (TextView) myWork.findViewById(R.id.settingsuserprofile_activity_mywork_value);
				userWorkAddress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openAdressSelector(true);
					}
				});
				String[] address = getCurrentUserAddress(true);
				if (address != null) {
					setAddressText(address[0], address[1], address[2], true);
				}

				my_work.complete();
				sections.add(my_work);	
			}
		}

		/* My commitments */
		View myCommitments = this.findViewById(R.id.settingsuserprofile_activity_ll_mycommitements);
		if (myCommitments != null) {
			Section my_commitments = new Section(myCommitments,
				R.id.settingsuserprofile_activity_mycommitements_items_section,
				R.string.settingsuserprofile_activity_mycommitments_title
			);

			// Each commitment toggle is added only when its project boolean resource is true.
			// Toggles appear in the order they are added.
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_ptsubscriber_actived)) {
				my_commitments.addFragment(SettingsItemOptionFragment.create(SettingsItemOptionFragmentTag.PUBLIC_TRANSPORT), createNewFragment);
			}
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_carsharing_actived)) {
				my_commitments.addFragment(SettingsItemOptionFragment.create(SettingsItemOptionFragmentTag.AUTOLIB), createNewFragment);
				my_commitments.addFragment(SettingsItemOptionFragment.create(SettingsItemOptionFragmentTag.BLUELY), createNewFragment);
			}
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_bikesharing_actived)) {
				my_commitments.addFragment(SettingsItemOptionFragment.create(SettingsItemOptionFragmentTag.VELOV), createNewFragment);
			}

			// Commits in one transaction every fragment this section queued, if there are any.
			my_commitments.complete();
			sections.add(my_commitments);
		}

		/* My preferences */
		View myPreferences = this.findViewById(R.id.settingsuserprofile_activity_ll_mypreferences);
		if (myPreferences != null) {
			Section my_preferences = new Section(myPreferences,
				R.id.settingsuserprofile_activity_mypreferences_items_section,
				R.string.settingsuserprofile_activity_mypreferences_title
			);

			// Each preference choice is enabled by its own project boolean, in the same way as the
			// commitments.
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_walkandme_actived)) {
				my_preferences.addFragment(SettingsItemChoiceFragment.create(SettingsItemChoiceFragmentTag.WALK_AND_ME), createNewFragment);
			}
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_ptandme_actived)) {
				my_preferences.addFragment(SettingsItemChoiceFragment.create(SettingsItemChoiceFragmentTag.PT_AND_ME), createNewFragment);
			}
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_carandme_actived)) {
				my_preferences.addFragment(SettingsItemChoiceFragment.create(SettingsItemChoiceFragmentTag.CAR_AND_ME), createNewFragment);
			}
			if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_bikeandme_actived)) {
				my_preferences.addFragment(SettingsItemChoiceFragment.create(SettingsItemChoiceFragmentTag.BIKE_AND_ME), createNewFragment);
			}
			
			my_preferences.complete();
			sections.add(my_preferences);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below and before initItems.
		setContentView(R.layout.settings__user_profile_activity);
		this.setTitle(R.string.accessibility_title_settings_user);
		
		Button userLogoutButton = (Button) findViewById(R.id.settingsuserprofile_activity_logout_button);
		final Button userLoginButton = (Button) findViewById(R.id.settingsuserprofile_activity_login_button);
		// Only the button matching the current login state is wired, and the other is hidden.
		// Logout is therefore reachable only for a user who was logged in at creation.
		if (isUserLoggedIn()) {
			userLogoutButton.setOnClickListener(new UserLogoutClickListener(this, this, this));
			userLoginButton.setVisibility(View.GONE);
		} else {
			userLoginButton.setOnClickListener(new UserLoginClickListener(this, this, this));
			userLogoutButton.setVisibility(View.GONE);
		}
		
		// Registers this activity in G under its class name. onBackPressed and finishAndResult
		// remove the entry.
		G.set(getClass().getName(), this);

		ActionBar acb = getActionBar();
		acb.setTitle(R.string.settingsuserprofile_activity_title);
		acb.setDisplayHomeAsUpEnabled(true);

		// Needed before any pause, because the server-save methods read their URLs through this
		// field.
		activity = this;

		this.didChangesOccur = (savedInstanceState == null) ? false : savedInstanceState.getBoolean(DID_CHANGES_OCCUR);

		// Fragments are attached only on first creation. After recreation the FragmentManager
		// restores the earlier ones, and re-adding them would duplicate them.
		initItems(savedInstanceState == null);
		// Makes sure the user field is loaded before the log lines below read it directly.
		this.getProfileUser();
		Logger.getLogger().i("SettingsUserProfileActivity", "User FROM SETTINGS WalkAndMeType : " + user.getWalkingAndMeType());
		Logger.getLogger().i("SettingsUserProfileActivity", "User FROM SETTINGS PtAndMe : " + user.getPublicTransportAndMeType());
		Logger.getLogger().i("SettingsUserProfileActivity", "User FROM SETTINGS CarAndMeType : " + user.getCarsAndMeType());
		Logger.getLogger().i("SettingsUserProfileActivity", "User FROM SETTINGS BikeAndMeType : " + user.getBikesAndMeType());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(DID_CHANGES_OCCUR, didChangesOccur);
	}

	/**
	 * Runs on every start, after the fragment transactions are committed. It hides sections with
	 * no visible items and sets the titles of the rest.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Logger.getLogger().i("SUPA", "onStart() -- Sections : " + sections.toString());
		for (Section section : sections) {
			section.setup();
		}
	}

	/**
	 * Hides every section over the Animation_Hide_Duration delay. After the same delay it opens
	 * JourneySelectActivity, pre-filled with the current home or work place. A non-numeric
	 * duration string makes Long.parseLong throw.
	 */
	private void openAdressSelector(final boolean work) {
		long delay = Long.parseLong(this.getString(R.string.Animation_Hide_Duration));
		for (Section section : sections) {
			Tools.hideElementWithAnimation(section.getView(), delay);
		}

		// on appelle l'aide à la saisie pour la sélection d'adresse
		// on peut récupérer le clic sur le résultat avec la méthode onActivityResult()

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intentSelectStart = Tools.createIntentByPackage(SettingsUserProfileActivity.this, JourneySelectActivity.class);
				// Clears the "new_intent" entry in G before launching the selector.
				G.set("new_intent", null);

				// on fait un appel avec l'activity résult
				workAddressRequest = work;

				// Passes the current type, id and number of the chosen place, so the selector
				// starts from the stored value.
				Bundle infobunbleSelectStart = new Bundle();
				infobunbleSelectStart.putInt("type", 2);
				infobunbleSelectStart.putString("input_title", getString(work ? R.string.wizard_work_label_address : R.string.wizard_home_label_address));
				infobunbleSelectStart.putString("input_hint", getString(work ? R.string.wizard_work_hint_address : R.string.wizard_home_hint_address));
				infobunbleSelectStart.putInt("search_type", 1000);
				infobunbleSelectStart.putInt("object_type", work ? user.getWorkType() : user.getHomeType());
				infobunbleSelectStart.putInt("object_id", work ? user.getWorkStreetId() : user.getStreetId());
				infobunbleSelectStart.putInt("object_number", work ? user.getWorkStreetNumber() : user.getStreetNumber());
				infobunbleSelectStart.putBoolean("accessbility_focus_on_title", true);
				intentSelectStart.putExtras(infobunbleSelectStart);

				// Request code 0 is the one onActivityResult checks for.
				// overridePendingTransition(0, 0) turns off the switch animation.
				startActivityForResult(intentSelectStart, 0);
				overridePendingTransition(0, 0);

				// Removing the focus from the home address field.
				userAddress.clearFocus();
			}
		}, delay);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through finishAndResult so the caller still receives the didChangesOccur
		// extra.
		G.del(getClass().getName());
		finishAndResult();
	}

	/**
	 * When embedded in a parent activity, the result is set on the parent instead, so the extra
	 * reaches whoever started the group. Result code 230 is used in both cases before finishing
	 * with the right-slide transition.
	 */
	public void finishAndResult() {
		G.del(getClass().getName());

		Intent in = new Intent();
		Bundle infobunble = new Bundle();
		infobunble.putBoolean(INTENT_EXTRA_DID_SETTINGS_CHANGE, didChangesOccur);
		Logger.getLogger().d(TAG, "Did changes occcur: " + didChangesOccur);
		in.putExtras(infobunble);

		if (getParent() == null) {
			setResult(230, in);
		} else {
			getParent().setResult(230, in);
		}
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	/**
	 * Handles the address selected in the selector started by openAdressSelector()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sections are shown again before any checks, whatever the result, because
		// openAdressSelector hid them.
		long delay = Long.parseLong(this.getString(R.string.Animation_Hide_Duration));
		for (Section section : sections) {
			Tools.showElementWithAnimation(section.getView(), delay);
		}
		// Only request 0 is handled. A result of -1 (Activity.RESULT_OK) is ignored, only 20 is
		// processed, and any other code is just logged.
		if (requestCode == 0 && resultCode != -1) {
			if (resultCode == 20) {
				Bundle infos = data.getExtras();

				int id = infos.getInt("id");
				// A missing or non-positive id leaves the user unchanged.
				if (id <= 0)
					return;

				int type = infos.getInt("type");

				String sn = infos.getString("sn");
				String latitude = infos.getString("lat");
				String longitude = infos.getString("lon");

				if (workAddressRequest) {
					getProfileUser().setWorkStreetId(id);
					getProfileUser().setWorkType(type);
					getProfileUser().setWorkLatitude(latitude);
					getProfileUser().setWorkLongitude(longitude);
				} else {
					getProfileUser().setStreetId(id);
					getProfileUser().setHomeType(type);
					getProfileUser().setAddressLatitude(latitude);
					getProfileUser().setAddressLongitude(longitude);
				}

				// The street number is parsed from "sn". An empty value or a parse failure sets sn
				// to null, and the stored number is then reset to 0. For example, "12" stores 12,
				// while "12b" or "" stores 0 and shows no number prefix.
				try {
					if (!TextUtils.isEmpty(sn)) {
						if (workAddressRequest) {
							getProfileUser().setWorkStreetNumber(Integer.valueOf(sn));					
						} else  {
							getProfileUser().setStreetNumber(Integer.valueOf(sn));
						}
					} else {
						sn = null;
					}
				} catch (NumberFormatException e) {
					Logger.getLogger().e(TAG, "!!", e);
					sn = null;
				}
				// No valid street number
				if (sn == null) {
					if (workAddressRequest)
						getProfileUser().setWorkStreetNumber(0);
					else
						getProfileUser().setStreetNumber(0);
				}
				// Informing that changes occurred for user settings activity
				didChangesOccur = true;

				// Saves locally right away instead of waiting for onPause, so the local favorite
				// row and the stored user agree.
				G.app.updateUser(user);

				//Database update
				G.app.getDB().insertFavoriteSpecific(new oFavoriteSpecific(workAddressRequest ? SpecificFavoriteTypeEnum.WORK : SpecificFavoriteTypeEnum.HOME, id,FavoriteTypeEnum.fromTypeId(type),latitude,longitude));
				
				// line 1 : number address
				// line 2: street address
				// line 3: city
				setAddressText(
					sn, 
					infos.getString("name"), 
					infos.getString("city_name"), 
					workAddressRequest
				);
				// Runs after the local save. It sends only the coordinates and the home/work flag,
				// and is skipped when no user is logged in.
				saveFavoriteAddressOnServer(latitude, longitude, workAddressRequest);
			} else {
				Logger.getLogger().d(TAG, "UNEXPECTED resultCode = " + resultCode);
			}
		}
	}

	private void saveFavoriteAddressOnServer(String latitude, String longitude, boolean isWorkAddress) {
		if(isUserLoggedIn()){
			String saveFavoriteUrl = activity.getString(R.string.url_member_save_favorite);
			Intent intent = new Intent(this, ServiceUser.class);
			intent.setAction(ServiceUser.SAVE_USER_FAVORITE_ADDRESS);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_URL, saveFavoriteUrl);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LATITUDE, latitude);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_LONGITUDE, longitude);
			intent.putExtra(ServiceUser.PARAM_IN_FAVORITE_ADDRESS_ISWORK, isWorkAddress);
			startService(intent);
			Logger.getLogger().d(TAG, "User favorite address saved");
		} else {
			Logger.getLogger().d(TAG, "User is not logged in: can't save favorite address");
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The superclass inflates the menu first, so findItem calls below work on the populated
		// menu.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);

		/* Get informations about visible settings */
		boolean legalPolicies = this.getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean maps = false;
		boolean speech = false;
		boolean user = this.getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean price = false;

		// The maps, speech and price flags may be absent from resources. A missing resource leaves
		// the flag false, which hides its entry. The legal-policies and login flags are read
		// without a catch, so those resources must exist.
		try {
			maps = this.getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		} catch (Resources.NotFoundException ex) {
		}
		try {
			speech = this.getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		} catch (Resources.NotFoundException ex) {
		}
		try {
			price = this.getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException ex) {
		}
		/* Menu entries to deactivate */
		if (!legalPolicies) {
			MenuItem legalPoliciesMenuItem = menu.findItem(R.id.settings_legal_policies);
			legalPoliciesMenuItem.setEnabled(false);
			legalPoliciesMenuItem.setVisible(false);
		}
		if (!maps) {
			MenuItem mapsMenuItem = menu.findItem(R.id.settings_maps);
			mapsMenuItem.setEnabled(false);
			mapsMenuItem.setVisible(false);
		}
		if (!speech) {
			MenuItem speechMenuItem = menu.findItem(R.id.settings_speech);
			speechMenuItem.setEnabled(false);
			speechMenuItem.setVisible(false);
		}

		if (!user) {
			MenuItem userMenuItem = menu.findItem(R.id.settings_user);
			userMenuItem.setEnabled(false);
			userMenuItem.setVisible(false);
		}
		if (!price) {
			MenuItem priceMenuItem = menu.findItem(R.id.settings_price);
			priceMenuItem.setEnabled(false);
			priceMenuItem.setVisible(false);
		}

		/* Hide the entry of this screen */
		MenuItem userMenuItem = menu.findItem(R.id.settings_user);
		userMenuItem.setEnabled(false);
		userMenuItem.setVisible(false);

		return isDisplayed;
	}

	/**
	 * We call the method corresponding to the selected item from the ActionBar menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem itemMenu) {
		// Handled items return true. Unmatched ids fall through to the superclass, whose value is
		// returned.
		boolean retValue = true;

		int id = itemMenu.getItemId();
		if (id == R.id.menu_exit_application) {
			finishApp();
		} else if (id == R.id.settings_journey) {
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);

		} else if (id == R.id.settings_information) {
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);

		} else if (id == R.id.settings_notification) {
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);

		} else if (id == R.id.settings_user) {
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);

		} else if (id == R.id.settings_price) {
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);

		} else if (id == R.id.settings_opinion) {
			SettingsActivity.reviewUs(this);

		} else if (id == R.id.settings_contact) {
			SettingsActivity.contactUs(this);

		} else if (id == R.id.settings_maps) {
			// A project boolean picks between the JSON-backed maps screen and the plain one.
			if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
		} else if (id == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);

		} else if (id == R.id.settings_legal_policies) {
			Legend.show(this, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");

		} else if (id == R.id.share) {
			// Shares a picture of the whole window's root view, with standard subject and message
			// strings.
			Sharer.shareViewAsImage(this, (findViewById(android.R.id.content)).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (id == R.id.refresh) {
			// nothing
		} else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (id == R.id.welcome_screen) {
			// Clears the app's tracked activities before opening HomeActivity.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			retValue = super.onOptionsItemSelected(itemMenu);
		}

		return retValue;
	}

	/**
	 * Calls logout dialog on user logout
	 * 
	 * @see fr.ixsator.android_v2.settings.listeners.UserLogoutClickCallback#onUserLogoutClicked()
	 */
	@Override
	public void onUserLogoutClicked() {
		// Display a loading dialog while disconnecting the user from the current session
		DialogBox.buildAlertMessage(this, getString(R.string.activity__settings_user_logging_out_title), getString(R.string.activity__settings_user_logging_out_message), NO_BUTTON, ICON_NOT_REQUIRED_FOR_THIS_DIALOG, null, false);
		// Register a listener to make sure the user is reset before navigating to HomeActivity
		final SaveUserPreferencesListenerImpl saveUserPreferencesListener = new SaveUserPreferencesListenerImpl(this);
		// The listener is registered before the save starts, so it is in place when the save
		// request goes out.
		saveUserPreferencesListener.register();
		// Specifies that the activity is disconnecting to avoid saving user preferences in Activity.onPause()
		disconnecting = true;
		// Save his preferences in order to disconnect him at the same moment
		saveUserPreferences();
	}

	/**
	 * Calls login dialog on user login
	 * 
	 * @see fr.ixsator.android_v2.settings.listeners.UserLoginClickCallback#onUserLoginClicked()
	 */
	@Override
	public void onUserLoginClicked() {
		// Restart the application from its launch activity
		final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP brings the launch activity forward and clears whatever sits above it in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * True for the four commitment tags that initItems can add. Any other tag makes both option
	 * callbacks throw.
	 */
	private boolean isOptionItemFragment(SettingsItemOptionFragmentTag tag) {
		return tag.equals(SettingsItemOptionFragmentTag.PUBLIC_TRANSPORT)
			|| tag.equals(SettingsItemOptionFragmentTag.AUTOLIB)
			|| tag.equals(SettingsItemOptionFragmentTag.VELOV)
			|| tag.equals(SettingsItemOptionFragmentTag.BLUELY);
	}

	/**
	 * Wraps one settings block: its container view, the id of the ViewGroup holding its items, and
	 * its title string. It records its fragments and lazily opens a single FragmentTransaction
	 * that complete() commits.
	 */
	private class Section {
		View section;
		int itemsSectionId;
		int titleId;
		List<Fragment> fragments = new ArrayList<Fragment>();
		FragmentTransaction tx = null;

		Section(View v, int itemsSectionId, int titleId) {
			this.section = v;
			this.itemsSectionId = itemsSectionId;
			this.titleId = titleId;
		}

		View getView() {
			return section;
		}

		/**
		 * The fragment is always recorded. It is added to the container only on first creation,
		 * and the transaction is begun on the first such add.
		 */
		void addFragment(Fragment fragment, boolean createNewFragment) {
			fragments.add(fragment);
			if (createNewFragment) {
				if (tx == null) {
					tx = getFragmentManager().beginTransaction();
				}
				tx.add(itemsSectionId, fragment);
			}
		}
		/**
		 * Does nothing when no fragment was added in this pass, as on recreation or for a section
		 * without items.
		 */
		void complete() {
			if (tx != null) {
				tx.commit();
			}
		}

		/**
		 * Scans the item children, skipping the header title, and stops at the first visible one.
		 * With none visible the section is GONE; otherwise it is shown and titled. For example, a
		 * commitment section whose four flags are all false gets no fragments and is hidden unless
		 * its layout has another visible child.
		 */
		void setup() {
			ViewGroup items = (ViewGroup) section.findViewById(itemsSectionId);
			int count = items.getChildCount();
			boolean atLeastOneChildIsVisible = false;
			for (int i = 0; !atLeastOneChildIsVisible && i < count; i++) {
				View child = items.getChildAt(i);
				if (child.getId() == R.id.settings_header_title) {
					continue;
				}
				if (!atLeastOneChildIsVisible && !(child.getVisibility() == View.VISIBLE)) {
					atLeastOneChildIsVisible = false;
				} else {
					atLeastOneChildIsVisible = true;
				}
			}
			section.setVisibility((!atLeastOneChildIsVisible ? View.GONE : View.VISIBLE));
			if (atLeastOneChildIsVisible) {
				// The title TextView is found inside this section's own header view, so each
				// section sets its own title.
				TextView tv = (TextView) section.findViewById(R.id.settingsuserprofile_activity_header).findViewById(R.id.settings_header_title);
				tv.setText(titleId);
			}
		}
	}
}
