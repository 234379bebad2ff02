/*
 * Contact-form screen that collects a customer's identity and the details of an event (subject,
 * date, hour, route, stop, direction, description), checks them, and sends them as an oListen
 * object through HttpsAsyncListen to the URL held in a project string resource. The date and hour
 * fields start at the current time and change only through the nested DialogDate. On validate,
 * that dialog builds a text from a template and finds this activity with G.get under its class
 * name, the same key onCreate passes to G.set. It then calls refreshData, which parses the text
 * and rewrites one field. Pressing Enter in a field scrolls the form toward the next field. The
 * options menu hides entries according to boolean project resources. On success, the screen closes
 * itself after a delay.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.net.HttpsAsyncListen;
import fr.ixsator.android_v2.object.oListen;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.text.StrSubstitutor;

public class SettingsContactActivity extends AppActivity {
	
	/**
	 * Both hold this activity so that anonymous listeners and Runnables can reach it, because
	 * inside them `this` is the inner object.
	 */
	private Activity activity;
	private ActionBar actionBar = null;
	private Context context;
	
	private Button btn_eventSubject, btn_submit;
	private RadioGroup rg_customerCivility;
	private ClearableEditText et_customerFirstName, et_customerLastName, et_customerAddress, 
				et_customerZipCode, et_customerCity, et_customerEmail, et_customerEmailConfirm, et_customerPhoneNumber, 
					et_eventLocRoute, et_eventLocStop, et_eventLocDir, et_eventDescription;
	private EditText et_eventDate, et_eventHour;
	private ProgressBar pb_load;
	private ScrollView sv_contactInfo;
	
	/**
	 * Subject labels from the string array resource, indexed by selectedSubjectIndex; the button
	 * text shows the current label and is what executeSubmit sends.
	 */
	private String[] eventSubject_valuesString;
	
	/**
	 * Set to now in onCreate and replaced in refreshData; only used to format the date and hour
	 * fields shown to the user.
	 */
	private Date datetimeUser = null;
	/**
	 * Starts at 0, so the first label shows before any choice; changes only when the subject
	 * dialog is confirmed with OK.
	 */
	private int selectedSubjectIndex = 0;
	
	/**
	 * Passed from DialogDate to refreshData to choose which field is rewritten: DATE writes
	 * et_eventDate, HOUR writes et_eventHour.
	 */
	private static final int REFRESH_EVENT_SUBJECT_DATE = 0, REFRESH_EVENT_SUBJECT_HOUR = 1;
	
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		// The layout must be set before findAllViewComponent, because findViewById finds nothing
		// until the views are inflated.
		setContentView(R.layout.settings__contact_activity);
		context = this;
		activity = this;
		
		// The result is used without a null check, so the activity's theme must provide an action
		// bar.
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The key is the class name, which DialogDate later passes to G.get to reach this instance
		// and call refreshData.
		G.set(getClass().getName(), this);
		
		findAllViewComponent();
		
		// Must run after findAllViewComponent, because it writes text into btn_eventSubject.
		initComponent();
				
		btn_eventSubject.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launchDialogEventSubjectSelection();
			}
		});
		
		// bJustHour false opens DialogDate with only the date picker, and its validate refreshes
		// et_eventDate.
		et_eventDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//case date only
				DialogDate.buildDateChoice(activity, false, R.string.settings_contact_activity_event_date_layout_title);
			}
		});
		
		// bJustHour true opens DialogDate with only the time picker, and its validate refreshes
		// et_eventHour.
		et_eventHour.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//case hour only
				DialogDate.buildDateChoice(activity, true, R.string.settings_contact_activity_event_datetime_layout_title);
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With false, a failed check scrolls to the bad field but does not open the soft
				// keyboard.
				executeSubmit(false);
			}
		});
		
		// Enter chain: focusOnView only scrolls sv_contactInfo to the bottom of the next field; it
		// does not move input focus. Returning true consumes the key-down. The matching ACTION_UP
		// returns false and goes to default handling. The same pattern repeats for each field
		// below.
		et_customerFirstName.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerLastName);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerLastName.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerAddress);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerAddress.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerZipCode);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerZipCode.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerCity);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerCity.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerEmail);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerEmail.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerEmailConfirm);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerEmailConfirm.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_customerPhoneNumber);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_customerPhoneNumber.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventDate);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventDate.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventHour);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventHour.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventLocRoute);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventLocRoute.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventLocStop);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventLocStop.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventLocDir);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventLocDir.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	focusOnView(et_eventDescription);
		          return true;
		        }
		        return false;
		    }
		});
		
		et_eventDescription.setOnKeyListener(new OnKeyListener() {
			
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	// The description is the last field, so Enter scrolls to its own bottom and is
		        	// consumed, and the key-down inserts no line break.
		        	focusOnView(et_eventDescription);
		          return true;
		        }
		        return false;
		    }
		});
		
		// The same date_format pattern is used by executeSubmit to parse et_eventDate back, so the
		// two patterns must stay matched or the submit falls back to the current time.
		datetimeUser = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));	
		
		et_eventDate.setText(dateFormat.format(datetimeUser));
		et_eventHour.setText(timeFormat.format(datetimeUser));
		
		// Hidden until executeSubmit starts a request; contactSucces and contactError hide it
		// again.
		pb_load.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		log("onResume");
		G.del("new_intent");
	}
	
	/*******************************************************/
	/* MENU                                                */
	/*******************************************************/
	@Override
	protected int getMenuLayoutResId() {
		// Uses the settings menu resource; onCreateOptionsMenu then hides the entries this screen
		// does not offer.
		return R.menu.menu_settings_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// super is called first so the menu is inflated; findItem on an empty menu would return
		// null and the setEnabled calls below would fail.
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		boolean isPoliciesActivated = this.getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
    	// Map, speech and price default to false and stay false when their resource is missing,
    	// because NotFoundException is swallowed, which hides those entries. Policies and login
    	// are read without a catch, so those two resources must exist.
    	boolean isMapActivated = false,
    			isLoginActivated = this.getResources().getBoolean(R.bool.specific_project_login_actived),
    			isSpeechActivated = false,
    			isPriceActivated = false;
    	try{
    		isMapActivated = this.getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
    	} catch (NotFoundException e){}
    	
    	// A disabled entry is also made invisible, so it neither shows nor can be triggered.
    	if (!isPoliciesActivated){
    		MenuItem settings_item = menu.findItem(R.id.settings_legal_policies);
    		settings_item.setEnabled(false);
    		settings_item.setVisible(false);
    	}
    	
    	if (!isMapActivated){
    		MenuItem settings_item = menu.findItem(R.id.settings_maps);
    		settings_item.setEnabled(false);
    		settings_item.setVisible(false);
    	}
    	
    	try{
    		isSpeechActivated = this.getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
    	} catch (NotFoundException e){}
    	
    	if (!isSpeechActivated){
    		MenuItem settings_item = menu.findItem(R.id.settings_speech);
    		settings_item.setEnabled(false);
    		settings_item.setVisible(false);
    	}
    	
    	if (!isLoginActivated){
    		MenuItem settings_item = menu.findItem(R.id.settings_user);
    		settings_item.setEnabled(false);
    		settings_item.setVisible(false);
    	}
    	
    	try{
    		isPriceActivated = this.getResources().getBoolean(R.bool.specific_project_price_actived);
    	} catch (NotFoundException e){}
    	
    	if (!isPriceActivated){
    		MenuItem settings_item = menu.findItem(R.id.settings_price);
    		settings_item.setEnabled(false);
    		settings_item.setVisible(false);
    	}
    	
    	//CONTACT
    	MenuItem settings_item = menu.findItem(R.id.settings_contact);
    	// The contact entry is always hidden, whatever the resources say, because this screen is
    	// the contact form itself.
    	settings_item.setEnabled(false);
    	settings_item.setVisible(false);
		
		return isDisplayed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every id handled here, including refresh, which does nothing; only
		// unknown ids defer to super and return its result.
		boolean isOptionSelected = true;
		int id = item.getItemId();
		
		if (id == R.id.menu_exit_application) {
			this.finishApp();
		}
		else if (id == R.id.settings_journey){
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
		}	
		else if (id == R.id.settings_information){
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
		}	
		else if (id == R.id.settings_notification){
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
		}	
		else if (id == R.id.settings_user){
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
		}	
		else if (id == R.id.settings_price){
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
		}
		else if (id == R.id.settings_opinion){
			SettingsActivity.reviewUs(this);
		}
		else if (id == R.id.settings_contact){
			SettingsActivity.contactUs(this);
		}
		else if (id == R.id.settings_maps){
			// Picks the JSON-backed maps screen or the plain one from a boolean resource; unlike
			// in onCreateOptionsMenu, a missing resource here is not caught.
			boolean isMapsWebViewUsingJSON = this.getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json);
			
			if (isMapsWebViewUsingJSON) { 
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);			
				
			}
		}
		else if (id == R.id.settings_speech){
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);			
		}
		else if (id == R.id.settings_legal_policies){
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
		}
		else if (id == R.id.share){
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if (id == R.id.refresh){
			//nothing to refresh here
		}
		else if (id == R.id.settings){
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (id == R.id.welcome_screen){
			// All tracked activities are cleared before HomeActivity is started, so the welcome
			// screen is not stacked on top of old ones.
			G.app.clearAllActivities();
			
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else{
			isOptionSelected = super.onOptionsItemSelected(item);
		}
		
		return isOptionSelected;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    // Back is consumed and routed to onBackPressed, so the key class-name entry is removed and
	    // the custom transition runs; every other key goes to super.
	    switch(keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        	this.onBackPressed();
	            return true;
	    }

	    return super.onKeyDown(keycode, e);
	}
	
	/**
	 * Override onBackPressed method in order to launch the right transition animation
	 * instead of standard animation.
	 */
	public void onBackPressed() {
		//remove activity from G instance
		G.del(getClass().getName());
		//close activity
		finish();
		// Because G.del ran first, a DialogDate validate that fires after this finds no instance
		// through G.get and skips refreshData.
		AnimationTool.rightTransitionAnimation(activity);
		
	}

	/*******************************************************/
	/* METHOD : INIT COMPONENT                         */
	/*******************************************************/
	private void findAllViewComponent(){
		// The casts must match the layout's view types. The date and hour fields are plain
		// EditText, filled only from DialogDate; the other free-text fields are ClearableEditText.
		pb_load = (ProgressBar) this.findViewById(R.id.settings_contact_activity_pb_load);
		
		sv_contactInfo = (ScrollView) this.findViewById(R.id.settings_contact_activity_sv);
		
		rg_customerCivility = (RadioGroup) this.findViewById(R.id.settings_contact_activity_rg_civility);
		et_customerFirstName = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_first_name);
		et_customerLastName = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_last_name);
		et_customerAddress = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_address);
		et_customerZipCode = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_zip_code);
	    et_customerCity = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_city);
		et_customerEmail = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_email);
		et_customerEmailConfirm = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_email_confirm);
		et_customerPhoneNumber = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_phone);
		
		btn_eventSubject = (Button) this.findViewById(R.id.settings_contact_activity_btn_event_subject_list);
	    et_eventDate = (EditText) this.findViewById(R.id.settings_contact_activity_et_event_date);
		et_eventHour = (EditText) this.findViewById(R.id.settings_contact_activity_et_event_hour);
	    et_eventLocRoute = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_event_loc_route);
	    et_eventLocStop = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_event_loc_stop);
	    et_eventLocDir = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_event_loc_dir);
	    et_eventDescription = (ClearableEditText) this.findViewById(R.id.settings_contact_activity_et_event_desc);
	    
	    btn_submit = (Button) this.findViewById(R.id.settings_contact_activity_btn_submit);
		
	}
	
	private void initComponent(){
		// Index 0 is read right away, so the subject array resource must hold at least one label.
		eventSubject_valuesString = this.getResources().getStringArray(R.array.settings_contact_subject);
		
		btn_eventSubject.setText(eventSubject_valuesString[selectedSubjectIndex]);
	}
	
	/**
	 * The pending choice lives in a MutableInt because the anonymous listeners need a final
	 * reference they can update. Only OK commits it through onEventSubjectSelection. Cancel has a
	 * null listener, so Cancel or dismissal leaves selectedSubjectIndex unchanged. Example: with
	 * the current index 0, tapping item 2 then Cancel keeps 0; tapping item 2 then OK sets 2 and
	 * relabels the button.
	 */
	private void launchDialogEventSubjectSelection(){
		
		// Custom dialog box creation
		AlertDialog.Builder dialogBuilder = null;
		// When the flag is set, the builder is wrapped in CustomDialogTheme and the title divider
		// is tinted after showing.
		boolean isCustomDialogActivated = this.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
    	
		if (isCustomDialogActivated){
			dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			dialogBuilder = new AlertDialog.Builder(context);
		}
		final MutableInt selectedIndex = new MutableInt(selectedSubjectIndex);
		
		dialogBuilder.setSingleChoiceItems(eventSubject_valuesString, selectedSubjectIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int position) {
				selectedIndex.setValue(position);
		    }
		});
		dialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onEventSubjectSelection(selectedIndex.getValue());
			}
		});
		dialogBuilder.setNegativeButton(R.string.Cancel, null);
		dialogBuilder.setTitle(R.string.settings_contact_activity_event_subject_dialog_title);
		
		View titleDivider = null;
		// The divider lookup must follow showing, because the dialog's views exist only once it is
		// shown.
		AlertDialog alertDialog = dialogBuilder.showAccessible();
		
		if (isCustomDialogActivated){
			// The platform title-divider id is looked up by name. getIdentifier returns 0 when it
			// is absent, findViewById then yields null, and the null check skips tinting.
			int titleDividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
			titleDivider = alertDialog.findViewById(titleDividerId);
			if (titleDivider != null)
			  titleDivider.setBackgroundColor(this.getResources().getColor(R.color.dialog_accent));
		}
	}
	
	/**
	 * The index comes from the dialog's list position, so it always lies within
	 * eventSubject_valuesString.
	 */
	private void onEventSubjectSelection(int index){
		selectedSubjectIndex = index;
		
		btn_eventSubject.setText(eventSubject_valuesString[index]);
		
	}
	
	/**
	 * Reads every field, then runs the checks in a fixed order where the first failure wins. Each
	 * failure shows an alert crouton for 4000 ms, requests focus, scrolls to the field and, if
	 * requestFocus is set, opens the keyboard. Only when all checks pass is the request built and
	 * sent.
	 */
	private void executeSubmit(boolean requestFocus){
		int selectedCivilityRBId = rg_customerCivility.getCheckedRadioButtonId();
		String customerFirstName = et_customerFirstName.getText().toString();
		String customerLastName = et_customerLastName.getText().toString();
		String customerAddress = et_customerAddress.getText().toString();
		String customerZipCode = et_customerZipCode.getText().toString();;
		String customerCity = et_customerCity.getText().toString();;
		String customerEmail = et_customerEmail.getText().toString();
		String customerEmailConfirm = et_customerEmailConfirm.getText().toString();
		String customerPhoneNumber = et_customerPhoneNumber.getText().toString();
		
		String eventSubject = btn_eventSubject.getText().toString();
		String eventDate = et_eventDate.getText().toString();
		String eventHour = et_eventHour.getText().toString();
		String eventLocRoute = et_eventLocRoute.getText().toString();
		String eventLocStop = et_eventLocStop.getText().toString();
		String eventLocDir = et_eventLocDir.getText().toString();
		String eventDescription = et_eventDescription.getText().toString();
		
		//convert to date format
		Date dateToAdd = null;
		// The date text is parsed with the same date_format used to fill it. If parsing fails, the
		// current time is used, so a request is never sent without a date.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		
		try {
			dateToAdd = dateFormat.parse(eventDate);
					
		} catch (ParseException e) {
			dateToAdd = new Date();
		}
		
		G.app.getCurrentActivity();
		
		// Only first name, last name, both emails, their equality and the description are checked.
		// Address, zip code, city, phone, hour and the route, stop and direction fields may be
		// empty.
		if (customerFirstName.length() == 0){
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_invalid_first_name, Style.ALERT, 4000);
			et_customerFirstName.requestFocus();
			focusOnView(et_customerFirstName);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		} else if (customerLastName.length() == 0) {
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_invalid_last_name, Style.ALERT, 4000);
			et_customerLastName.requestFocus();
			focusOnView(et_customerLastName);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		} else if (!Tools.isValidEmail(customerEmail)){
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_invalid_email, Style.ALERT, 4000);
			et_customerEmail.requestFocus();
			focusOnView(et_customerEmail);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		} else if (!Tools.isValidEmail(customerEmailConfirm)){
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_invalid_email, Style.ALERT, 4000);
			et_customerEmailConfirm.requestFocus();
			focusOnView(et_customerEmailConfirm);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		}  else if (customerEmail.compareTo(customerEmailConfirm) != 0){
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_bad_email_comparison, Style.ALERT, 4000);
			et_customerEmail.requestFocus();
			focusOnView(et_customerEmail);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		} else if (eventDescription.length() == 0) {
			Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_invalid_event_description, Style.ALERT, 4000);
			et_eventDescription.requestFocus();
			focusOnView(et_eventDescription);
			if (requestFocus)
				Tools.openSoftKeyboard(activity);
		} else {
			//Build the contact request object
			oListen obj = new oListen();
			// Any checked id other than the mister button maps to "Mrs", including -1, which
			// RadioGroup returns when nothing is checked.
			obj.setCivility(selectedCivilityRBId == R.id.settings_contact_activity_rb_mister ? "Mr" : "Mrs");
			obj.setFirstName(customerFirstName);
			obj.setLastName(customerLastName);
			obj.setAddress(customerAddress);
			obj.setZipCode(customerZipCode);
			obj.setCity(customerCity);
			obj.setEmail(customerEmail);
			obj.setPhoneNumber(customerPhoneNumber);
			obj.setSubject(eventSubject);
			// The date is sent as epoch milliseconds in text form, while the hour goes as the raw
			// et_eventHour text.
			obj.setDate(String.valueOf(dateToAdd.getTime()));
			obj.setHour(eventHour);
			obj.setLocRoute(eventLocRoute);
			obj.setLocStop(eventLocStop);
			obj.setLocDir(eventLocDir);
			obj.setDescription(eventDescription);
			
			// The two callbacks only route to contactSucces and contactError, which own all UI
			// changes after the request.
			HttpsAsyncListen httpsAsyncListen = new HttpsAsyncListen(){

				@Override
				public void onSuccess() {
					contactSucces();
				}

				@Override
				public void onError() {
					contactError();
				}
				
			};
			
			// The bar is shown before the request starts, and both outcomes hide it, so it marks a
			// request in flight.
			pb_load.setVisibility(View.VISIBLE);
			httpsAsyncListen.request(this.getResources().getString(R.string.specific_project_listen_url), obj);
			
		}
	}
	
	/**
	 * Shows an info crouton for 1000 ms, then after 2500 ms removes the class-name key, finishes
	 * and plays the right-hand transition, the same steps as onBackPressed.
	 */
	protected void contactSucces(){
		pb_load.setVisibility(View.INVISIBLE);
		
		Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_sending_success, Style.INFO, 1000);
		Handler handler_activity = new Handler();
	 	handler_activity.postDelayed(new Runnable(){ 
	 		public void run() { 
	 			G.del(SettingsContactActivity.this.getClass().getName());
		 		finish();
		 		AnimationTool.rightTransitionAnimation(activity);
        	 } 
	    }, 2500);	
	}
	
	/**
	 * The form is left filled, so the user can press submit again after the alert.
	 */
	protected void contactError(){
		pb_load.setVisibility(View.INVISIBLE);
		
		Tools.showCroutonInCurrentActivity(R.string.settings_contact_activity_sending_error, Style.ALERT, 4000);
	}
	
	/**
	 * Posting defers the scroll until after pending layout, so getBottom reflects the laid-out
	 * position. getBottom is relative to the field's parent, so the offset matches the scroll
	 * content only when that parent starts at the content's top.
	 */
	private final void focusOnView(final EditText et){
	    new Handler().post(new Runnable() {
	        @Override
	        public void run() {
	        	sv_contactInfo.scrollTo(0, et.getBottom());
	        }
	    });
	}
	
	/**
	 * DialogDate calls this with text built from time_format_dialog_template, which is parsed here
	 * with time_format_dialog, so the two resources must agree. If parsing fails, datetimeUser
	 * stays at the now set just before and the field shows the current time. runOnUiThread makes
	 * the field writes happen on the UI thread.
	 */
	public void refreshData(final String strDateTime, final int type){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
		    	//Set event date time component
                datetimeUser = new Date();
                
                final SimpleDateFormat datetimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
        		final SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
        		final SimpleDateFormat timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));  
        		
                try {
                	datetimeUser = datetimeFormat.parse(strDateTime);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
                
        		switch (type){
        			case REFRESH_EVENT_SUBJECT_DATE:
        				et_eventDate.setText(dateFormat.format(datetimeUser));
        				break;
        			case REFRESH_EVENT_SUBJECT_HOUR:
        				et_eventHour.setText(timeFormat.format(datetimeUser));
        				break;
        			default:
        				break;
        		}
            }
		});
	}//refreshData
	
	//Date dialog class
	private static class DialogDate {		
		/**
		 * Static, so the values persist between dialogs; -1 means the time picker was not changed,
		 * and each buildDateChoice resets both.
		 */
		private static int hourUser = -1, minuteUser = -1;
		
		@SuppressWarnings("deprecation")
		public static void buildDateChoice(Activity act, boolean bJustHour, int titleRes){		
	
			//create dialog to ask datetime wanted
			final Dialog dialogDateTime = new Dialog(act);

			//set view and title to dialog
			dialogDateTime.setContentView(R.layout.datetime);
	    	// Cancelable, so back or an outside touch closes it without a refresh, like the cancel
	    	// button.
	    	dialogDateTime.setCancelable(true);
	    	dialogDateTime.setTitle(titleRes);
	    	
	    	dialogDateTime.show();
	    	
			new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog));
			
			final Date datetimeUser = new Date();
			final Date dNow = new Date();
	    	
	       	final CheckBox cb_start = (CheckBox) dialogDateTime.findViewById(R.id.datetime_cb_start),
	    			cb_end = (CheckBox) dialogDateTime.findViewById(R.id.datetime_cb_end);
	        	
	       	// The start/end checkbox row is not used here: it is hidden, collapsed to zero height
	       	// so it takes no space, and its boxes are disabled.
	       	final LinearLayout datetime_ll_cb = (LinearLayout) dialogDateTime.findViewById(R.id.datetime_ll_cb);
	       	datetime_ll_cb.setVisibility(View.INVISIBLE);
		    ViewGroup.LayoutParams paramsLinear = datetime_ll_cb.getLayoutParams();
		    paramsLinear.height = 0;
		    datetime_ll_cb.setLayoutParams(paramsLinear);
	       		        	
	        cb_start.setEnabled(false);
	        cb_end.setEnabled(false);
	        	
	        final TimePicker time_picker = (TimePicker) dialogDateTime.findViewById(R.id.datetime_timePicker);
			time_picker.setIs24HourView(Tools.isTime24hFormatted());
			
			final DatePicker date_picker = (DatePicker) dialogDateTime.findViewById(R.id.datetime_datePicker);
			
			// The unused picker is hidden, collapsed and disabled. The validate button tests
			// date_picker.isEnabled() to choose the refresh type, so this disabling is what marks
			// hour-only mode.
			if (!bJustHour){
				time_picker.setVisibility(View.INVISIBLE);
			    ViewGroup.LayoutParams paramsTime = time_picker.getLayoutParams();
			    paramsTime.height = 0;
			    time_picker.setLayoutParams(paramsTime);
				time_picker.setEnabled(false);
			} else {
				date_picker.setVisibility(View.INVISIBLE);
			    ViewGroup.LayoutParams paramsDate = date_picker.getLayoutParams();
			    paramsDate.height = 0;
			    date_picker.setLayoutParams(paramsDate);
				date_picker.setEnabled(false);
			}
				
	        // Pre-fills the time picker with now using 24-hour "HH" and "mm"; at 14:05 this gives
	        // 14 and 5.
	        int	mHourChoosen = Integer.parseInt(new SimpleDateFormat("HH").format(datetimeUser)),
	            mMinuteChoosen = Integer.parseInt(new SimpleDateFormat("mm").format(datetimeUser));

			time_picker.setCurrentHour(mHourChoosen);
			time_picker.setCurrentMinute(mMinuteChoosen);
			// Reset after setting the picker, because the static values may still hold a choice
			// from an earlier dialog.
			hourUser = -1;
			minuteUser = -1;
			
			// Registered after the initial setCurrentHour and setCurrentMinute, so pre-filling
			// does not record a user choice.
			time_picker.setOnTimeChangedListener(new OnTimeChangedListener(){
				public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
					hourUser = hourOfDay;
					minuteUser = minutes;
				}
	        });
		        	
			// Uses deprecated Date getters: getYear counts from 1900, hence the +1900 below, and
			// getMonth is 0-based, like DatePicker's month.
			final int pYear = datetimeUser.getYear();
			final int pMonth = datetimeUser.getMonth();
			final int pDay = datetimeUser.getDate();
		        	
	        // Setting the minimum one minute before now keeps today selectable while blocking
	        // earlier days.
	        date_picker.setMinDate(dNow.getTime() - 60000); //min date: one minute before now
	        date_picker.init(pYear + 1900, pMonth, pDay, null);
		        	
	        //==================================================
	        //VALIDATE BUTTON
			Button btnValid = (Button)dialogDateTime.findViewById(R.id.datetime_btn_valid);
			btnValid.setOnClickListener(new OnClickListener() {
				
				public void onClick(final View arg0) {
					
			        //build new datetime user from date choice		
			        final Date datetimeUser = new Date();
					new SimpleDateFormat(G.app.context.getString(R.string.time_format_dialog));
		    		String sUserDateTime;
		        	
		    		String sDay = "",
		        		sMonth = "",
		        		sYear = "",
		        		sHour = "",
		        		sMinute = "";

		        	// The template's ${day}, ${month}, ${year}, ${hour} and ${minute} placeholders
		        	// (StrSubstitutor's default ${} syntax) are filled from valuesMap below.
		        	final String timeTemplateString = G.app.context.getString(R.string.time_format_dialog_template);
		        	HashMap<String, String> valuesMap = new HashMap<String, String>();
		        	
		        	//recompose date following date format (add zero if < 10)
		        	if (date_picker.getDayOfMonth()  < 10) 	sDay += ("0" + date_picker.getDayOfMonth());
		        	else 									sDay += (date_picker.getDayOfMonth());
		        	// DatePicker months are 0-based, so 1 is added before padding; March is 2 and
		        	// becomes "03". Days are padded the same way, so day 7 becomes "07".
		        	if ((date_picker.getMonth()+1)  < 10) 	sMonth += ("0" + (date_picker.getMonth()+1));
		        	else 									sMonth += ((date_picker.getMonth()+1));
		        	sYear += (date_picker.getYear());
		        	
		        	//recompose hour following date format (add zero if < 10)
		        	if (hourUser < 0) 		hourUser = datetimeUser.getHours();
		        	// If the user never moved the time picker, the current hour and minute are
		        	// used and written back to the statics; 9:05 becomes "09" and "05".
		        	if (hourUser < 10) 		sHour += ("0" + hourUser);
		        	else 					sHour += (hourUser);
		        	if (minuteUser < 0) 	minuteUser = datetimeUser.getMinutes();
		        	if (minuteUser < 10)	sMinute += ("0" + minuteUser);
		        	else					sMinute += (minuteUser);
		
		        	valuesMap.put("day", sDay);
		        	valuesMap.put("month", sMonth);
		        	valuesMap.put("year", sYear);
		        	valuesMap.put("hour", sHour);
		        	valuesMap.put("minute", sMinute);
		       	    	
		        	StrSubstitutor sub = new StrSubstitutor(valuesMap);
		        	sUserDateTime = sub.replace(timeTemplateString);
		        	
		     		// A disabled date picker means the dialog was opened for the hour only, so the
		     		// hour field is refreshed instead of the date.
		     		int refreshType = REFRESH_EVENT_SUBJECT_DATE;
		    		if (!date_picker.isEnabled()) 
		    			refreshType = REFRESH_EVENT_SUBJECT_HOUR;
		        	
		        	// The refresh happens only when the instance is still registered and
		        	// G.app.isForeground is true; otherwise the choice is dropped and the fields
		        	// keep their text.
		        	SettingsContactActivity actSettingsContactActivity = ((SettingsContactActivity) G.get(SettingsContactActivity.class.getName()));
		        	
		        	//Refresh the data into current activity
		        	if ((actSettingsContactActivity != null) && (G.app.isForeground))
		        		actSettingsContactActivity.refreshData(sUserDateTime, refreshType);
		        	
		        	// The dialog closes whether or not a refresh happened.
		        	dialogDateTime.cancel();
				}
			});

	        //==================================================
	        //CANCEL BUTTON
			Button btnCancel = (Button)dialogDateTime.findViewById(R.id.datetime_btn_cancel);
			// Cancel closes the dialog without touching either field.
			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {				
					dialogDateTime.cancel();				
				}
	        });
		}//buildDateChoice
	}//DialogDate
		
};
