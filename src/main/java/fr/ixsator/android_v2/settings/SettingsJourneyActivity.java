/*
 * Shows and stores the journey-planning preferences: transport modes, the networks to use, trip
 * options, bike, car and walking options, recording and wheelchair access. onCreate binds the
 * layout widgets and builds one checkbox per network from the database. It hides sections
 * according to boolean resources, then calls init, which runs initListeners, initDefaults,
 * initValues and initExtras in that order. Values live in SettingsManager under
 * SETTINGS_KEY_ITINERARY_* keys, and the index and tolerance fields are shared between the loading
 * code and the choice dialogs. Every dialog saves each tap at once, and Cancel writes back the
 * value captured when the dialog opened. Leaving the screen by back sets result code 190 and
 * finishes with a right-hand transition.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;
import fr.ixsator.android_v2.settings.widget.RadioButtonSetting;
import fr.ixsator.android_v2.settings.widget.SeekBarSetting;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Many widgets are optional: fields bound through Tools.testForId, getIdentifier or a caught
 * NoSuchFieldError can stay null, and every use of them in this class is guarded by a null check.
 */
public class SettingsJourneyActivity extends AppActivity {
	/**
	 * Tag for the Logger debug lines written when a network is filtered out and when an inline car
	 * location is picked.
	 */
	private static final String TAG = SettingsJourneyActivity.class.getSimpleName();

	// Distance settings
	private String distance_unit = "";
	/**
	 * Walking floor read from an integer resource; the walking seek bar listener raises any lower
	 * progress to this value, so the walking label never shows less than it.
	 */
	private int min_distance_walk = 0;
	/**
	 * Bike floor, applied by the bike seek bar listener in the same way as the walking floor.
	 */
	private int min_distance_bike = 0;
	/**
	 * Car floor, applied by the car seek bar listener in the same way as the walking floor.
	 */
	private int min_distance_car = 0;
	/**
	 * Positional format that joins a number and a unit with one space; for example a tolerance of
	 * 10 with unit U gives "10 U". It builds both the tolerance label and each entry of the
	 * tolerance dialog.
	 */
	private static final String tripoptionsToleranceFormat = "%1$s %2$s";

	// WIDGETS
	private Context context;
	/**
	 * Holds the same instance as context; finishAndResult passes it to the transition animation.
	 */
	private Activity activity;
	private ActionBar actionBar;
	// - Transportation mode options
	private LinearLayout ll_transportmode_options;
	private CheckBoxSetting cb_transportmode_bus;
	private CheckBoxSetting cb_transportmode_subway;
	private CheckBoxSetting cb_transportmode_tramway;
	private CheckBoxSetting cb_transportmode_velov;
	private CheckBoxSetting cb_transportmode_ter;
	private CheckBoxSetting cb_transportmode_bike;
	private CheckBoxSetting cb_transportmode_car;
	private CheckBoxSetting cb_transportmode_tgv;
	private CheckBoxSetting cb_transportmode_boat;
	private CheckBoxSetting cb_transportmode_coach;
	private CheckBoxSetting cb_transportmode_train;
	private CheckBoxSetting cb_transportmode_tod;
	private CheckBoxSetting cb_transportmode_school;
	private CheckBoxSetting cb_transportmode_trolley;
	private CheckBoxSetting cb_transportmode_taxibus;
	private CheckBoxSetting cb_transportmode_funicular;
	private CheckBoxSetting cb_transportmode_synox;
	// - Networks options
	private LinearLayout ll_providers_list;
	private LinearLayout ll_providers_options;
	// - Trip options
	private LinearLayout ll_trip_options;
	private RadioButtonSetting rb_tripoptions_fastest;
	private RadioButtonSetting rb_tripoptions_lesschange;
	private RadioButtonSetting rb_tripoptions_lesswalking;
	private SeekBarSetting sb_tripoptions_distance;
	private TextView tv_tripoptions_distance;
	private RelativeLayout rl_tripoptions_tolerance;
	private TextView tv_tripoptions_tolerance;
	private RelativeLayout rl_walking_speed;
	private TextView tv_walking_speed;
	// - Bike options
	private LinearLayout ll_bicycle_options;
	private RelativeLayout rl_biketraffic_type;
	private TextView tv_biketraffic_type;
	private CheckBoxSetting cb_biketraffic_bikepaths;
	private CheckBoxSetting cb_biketraffic_bikeonboard;
	private SeekBarSetting sb_biketraffic_distance;
	private TextView tv_biketraffic_distance;
	private RelativeLayout rl_biketraffic_speed;
	private TextView tv_biketraffic_speed;
	private RelativeLayout rl_biketraffic_location;
	private TextView tv_biketraffic_location;
	// - Car options
	private LinearLayout ll_car_options;
	private SeekBarSetting sb_car_distance;
	private TextView tv_car_distance;
	private RelativeLayout rl_car_location;
	private TextView tv_car_location;
	/**
	 * Looked up by name through getIdentifier rather than through R, so a layout without this
	 * group leaves the field null; whether it was found decides between inline radio buttons and
	 * the car location dialog.
	 */
	private RadioGroup rg_car_location;
	// - Commons / Others
	private CheckBoxSetting cb_recording;
	private CheckBoxSetting cb_wheelchair;

	// DIALOG
	private int selectedTolerance;
	/**
	 * Position in bikeTypes; only this index is stored, so reordering the bike_type array changes
	 * what an already saved index stands for.
	 */
	private int bikeTypeIndex;
	private CharSequence[] bikeTypes;
	private CharSequence bikeType;
	private CharSequence[] bikeSpeedVerbose;
	/**
	 * One index serves both bikeSpeedVerbose for the label and bikeSpeedValues for the number, so
	 * the two arrays must list the speeds in the same order.
	 */
	private int bikeSpeedIndex;
	private CharSequence[] bikeLocations;
	private CharSequence bikeLocation;
	private int bikeLocationIndex;
	private CharSequence[] carLocations;
	private CharSequence carLocation;
	private int carLocationIndex;
	private CharSequence[] walkingSpeeds;
	/**
	 * Set once in onCreate from the presence of rg_car_location; initListeners and initExtras read
	 * it to wire either the dialog row or the inline buttons.
	 */
	private boolean showCarLocationOptionsInline;
	
	private int[] bikeSpeedValues;
	/**
	 * Numeric speed that matches bikeSpeedIndex; every path that changes the index also refreshes
	 * this value, but only the index is persisted.
	 */
	private int bikeSpeedValue;

	/**
	 * Builds the screen in a fixed order: resource arrays, widget lookups, the network list,
	 * hiding by configuration, init, and finally the train listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings__journey_activity);
		setTitle(R.string.accessibility_title_settings_journey);

		// Both fields point at this activity so the anonymous listeners and dialog callbacks below
		// can reach it.
		context = this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Registers this instance in G under its class name; finishAndResult removes the same
		// entry with G.del.
		G.set(getClass().getName(), this);

		// These arrays feed the dialogs and labels, and the position of each entry defines the
		// meaning of the indices stored for bike type, speed, bike location and car location.
		Resources res = getResources();
		bikeTypes = res.getTextArray(R.array.bike_type);
		bikeSpeedVerbose = res.getTextArray(R.array.bike_speed);
		bikeSpeedValues = res.getIntArray(R.array.bike_speed_value);
		bikeLocations = res.getTextArray(R.array.bike_location);
		carLocations = res.getTextArray(R.array.car_location);
		walkingSpeeds = res.getTextArray(R.array.walk_speed_labels);
		// Suffix for distances below 1000; from 1000 up the labels switch to the kilometre string
		// instead.
		distance_unit = getString(R.string.settings_distance_unit);
		min_distance_walk = res.getInteger(R.integer.settings_distance_min_walk);
		min_distance_bike = res.getInteger(R.integer.settings_distance_min_bike);
		min_distance_car = res.getInteger(R.integer.settings_distance_min_car);
		
		// Instanciate widgets (reminder: RelativeLayout extend View)
		// - Transportation mode options
		ll_transportmode_options = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_transportmode_options);
		cb_transportmode_bus = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_bus);
		cb_transportmode_subway = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_subway);
		cb_transportmode_tramway = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_tramway);
		cb_transportmode_velov = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_velov);
		cb_transportmode_ter = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_ter);
		cb_transportmode_bike = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_bike);
		cb_transportmode_car = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_car);
		cb_transportmode_tgv = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_tgv);
		cb_transportmode_boat = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_boat);
		cb_transportmode_coach = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_coach);
		cb_transportmode_train = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_train);
        // The id fields may be absent from the generated R class for some project builds;
        // NoSuchFieldError is caught so the checkbox stays null instead of crashing. Every later
        // use of these six fields must check for null.
        try {cb_transportmode_tod = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_tod);} catch(NoSuchFieldError e) {}
		try {cb_transportmode_school = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_school);} catch(NoSuchFieldError e) {}
		try {cb_transportmode_trolley = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_trolley);} catch(NoSuchFieldError e) {}
		try {cb_transportmode_taxibus = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_taxibus);} catch(NoSuchFieldError e) {}
		try {cb_transportmode_funicular = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_funicular);} catch(NoSuchFieldError e) {}
		try {cb_transportmode_synox = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_transportmode_synox);} catch(NoSuchFieldError e) {}
		
		// - Networks options
		if (Tools.testForId(context, "settingsjourney_activity_ll_providers_list")) {
			ll_providers_list = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_providers_list);
			if (ll_providers_list != null) {
				LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Every network from the database; the loop below splits it into regular networks
				// and city-event networks.
				final List<oNetwork> fullProviders = G.app.getDB().getAllNetworksAsList();

				final List<oNetwork> providers = new ArrayList<oNetwork>();
				final List<oNetwork> eventProviders = new ArrayList<oNetwork>();
				oNetwork tempProvider;
				for (int i=0; i < fullProviders.size(); i++) {
					tempProvider = fullProviders.get(i);
					if (tempProvider.isCityEventNetwork()) {
						eventProviders.add(tempProvider);
					} else {
						providers.add(tempProvider);
					}
				}
				
				// Event networks are only added when no regular network shares their transport id
				oNetwork eventProvider;
				// Each event network is compared with the growing providers list, which already
				// holds any event networks added before it. For example, if two event networks
				// share short id S and no regular network has S, the first is appended and the
				// second then finds it and is skipped, so at most one network per short id comes
				// from the event set.
				for (int i=0; i < eventProviders.size(); i++) {
					eventProvider = eventProviders.get(i);
					
					boolean found = false;
					for (int j=0; j < providers.size(); j++) {
						tempProvider=providers.get(j);
						if (eventProvider.getShortIdTransport().equals(tempProvider.getShortIdTransport())) {
							found = true;
							break;
						}
					}
					
					if (!found) {
						providers.add(eventProvider);
					}
				}
				
				// Networks whose id is in the hidden set are removed. The loop walks a copy, so
				// removing from providers does not raise a ConcurrentModificationException on the
				// list being iterated.
				Collection<Integer> hiddenNetworksIds = Tools.getHiddenNetworksIds(context);
				for (oNetwork provider : new ArrayList<oNetwork>(providers)) {
					if (hiddenNetworksIds.contains(provider.getId())) {
						providers.remove(provider);
						Logger.getLogger().d(TAG, "Filtering provider: " + provider.getId());
					}
				}
				
				CheckBoxSetting customWidget;
				String settingKey;
				// Sorts by name ignoring case, so "alpha" comes before "Beta" and the checkboxes
				// appear in that order.
				Collections.sort(providers, new Comparator<oNetwork>() { @Override public int compare(oNetwork t1, oNetwork t2) { return t1.getName().compareToIgnoreCase(t2.getName()); } });
				for (oNetwork provider : providers) {
					// Each network is keyed by its short transport id; for example short id S
					// gives SETTINGS_KEY_ITINERARY_PROVIDER_S, and networks with equal short ids
					// would read and write the same key.
					settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_" + provider.getShortIdTransport();
					
					// Inflated with attachToRoot false so the checkbox can be given its text, key
					// and background before addView places it in the list.
					customWidget = (CheckBoxSetting) inf.inflate(R.layout.settings__journey_activity_provider_item, ll_providers_list, false);
					customWidget.setText(provider.getName());
					customWidget.setSettingKey(settingKey);
					customWidget.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bordered_when_selected));
					ll_providers_list.addView(customWidget);
					// A network with no stored key starts checked, because true is passed as the
					// default.
					customWidget.setChecked(SettingsManager.getBoolean(this, settingKey, true));
				}
			}
		}
		
		// - Trip options
		ll_trip_options = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_trip_options);
		rb_tripoptions_fastest = (RadioButtonSetting) findViewById(R.id.settingsjourney_activity_rb_tripoptions_fastest);
		rb_tripoptions_lesschange = (RadioButtonSetting) findViewById(R.id.settingsjourney_activity_rb_tripoptions_lesschange);
		rb_tripoptions_lesswalking = (RadioButtonSetting) findViewById(R.id.settingsjourney_activity_rb_tripoptions_lesswalking);
		sb_tripoptions_distance = (SeekBarSetting) findViewById(R.id.settingsjourney_activity_sb_tripoptions_distance);
		tv_tripoptions_distance = (TextView) findViewById(R.id.settingsjourney_activity_tv_tripoptions_distance);
		rl_tripoptions_tolerance = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_tripoptions_tolerance);
		tv_tripoptions_tolerance = (TextView) findViewById(R.id.settingsjourney_activity_tv_tripoptions_tolerance);
		// - Bike options
		ll_bicycle_options = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_bicycle_options);
		rl_biketraffic_type = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_biketraffic_type);
		tv_biketraffic_type = (TextView) findViewById(R.id.settingsjourney_activity_tv_biketraffic_type);
		cb_biketraffic_bikepaths = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_biketraffic_bikepaths);
		// Bound only when the id exists; otherwise the field stays null, and initDefaults and
		// initValues skip it.
		if (Tools.testForId(context, "settingsjourney_activity_cb_biketraffic_bikeonboard"))
			cb_biketraffic_bikeonboard = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_biketraffic_bikeonboard);
		sb_biketraffic_distance = (SeekBarSetting) findViewById(R.id.settingsjourney_activity_sb_biketraffic_distance);
		tv_biketraffic_distance = (TextView) findViewById(R.id.settingsjourney_activity_tv_biketraffic_distance);
		rl_biketraffic_speed = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_biketraffic_speed);
		tv_biketraffic_speed = (TextView) findViewById(R.id.settingsjourney_activity_tv_biketraffic_speed);
		rl_biketraffic_location = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_bike_location);
		tv_biketraffic_location = (TextView) findViewById(R.id.settingsjourney_activity_tv_bike_location);
		// - Car options
		ll_car_options = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_car_options);
		sb_car_distance = (SeekBarSetting) findViewById(R.id.settingsjourney_activity_sb_car_distance);
		tv_car_distance = (TextView) findViewById(R.id.settingsjourney_activity_tv_car_distance);
		rl_car_location = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_car_location);
		tv_car_location = (TextView) findViewById(R.id.settingsjourney_activity_tv_car_location);
	    // getIdentifier returns 0 when no id of that name exists, so a positive result means the
	    // layout defines the inline car location group.
	    int resId = context.getResources().getIdentifier("settingsjourney_activity_rg_car_location2", "id", context.getPackageName());
	    if (resId > 0) {
	    	rg_car_location = (RadioGroup) findViewById(resId);
	    }
	    
	    // Without the inline group, the row that opens the car location dialog is made visible;
	    // with it, the row keeps whatever visibility the layout declares.
	    showCarLocationOptionsInline = rg_car_location != null;
	    if (!showCarLocationOptionsInline)
	    	rl_car_location.setVisibility(View.VISIBLE);
	    	
	    // - Commons / Others
	    if (Tools.testForId(context, "settingsjourney_activity_rl_walking_speed")) {
	    	rl_walking_speed = (RelativeLayout) findViewById(R.id.settingsjourney_activity_rl_walking_speed);
	    	tv_walking_speed = (TextView) findViewById(R.id.settingsjourney_activity_tv_walking_speed);
	    	rl_walking_speed.setVisibility(View.VISIBLE);
	    }
		cb_recording = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_recording);
        if (Tools.testForId(context, "settingsjourney_activity_cb_tripoptions_wheelchair")) {
        	cb_wheelchair = (CheckBoxSetting) findViewById(R.id.settingsjourney_activity_cb_tripoptions_wheelchair);
        }
		
		// Show/Hide via config
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_transportmode_options_actived) == false) {
        	ll_transportmode_options.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_trip_options_actived) == false) {
        	ll_trip_options.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_bicycle_options_actived) == false) {
        	ll_bicycle_options.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_car_options_actived) == false) {
        	ll_car_options.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_bikestation_actived) == false) {
        	cb_transportmode_velov.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_bike_actived) == false) {
        	cb_transportmode_bike.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_car_actived) == false) {
        	cb_transportmode_car.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_tod_actived) == false && cb_transportmode_tod != null) {
        	// Like school below, tod is null-checked here, since a build may lack that id.
        	cb_transportmode_tod.setVisibility(View.GONE);
        }
        if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_school_actived) == false && cb_transportmode_school != null) {
        	cb_transportmode_school.setVisibility(View.GONE);
        }

		// Init everything
		init();
		
		// Registered only after init, so the setChecked calls made while loading stored values do
		// not fire it. Each toggle copies the train state into the OTHER_TRAIN key, and into the
		// TER and TGV keys only while those checkboxes are hidden; for example unchecking train
		// while TER is hidden also stores false for TER.
		cb_transportmode_train.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_transportmode_ter.getVisibility() == View.GONE)
				SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER", isChecked);
				if (cb_transportmode_tgv.getVisibility() == View.GONE)
				SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV", isChecked);
				SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN", isChecked);
			}
		});
	}

	/**
	 * The order matters: listeners are attached before any value is loaded, initDefaults writes
	 * the keys that initValues then reads without a fallback (tolerance, bike type, speed and
	 * locations), and initExtras needs carLocationIndex from initValues to check the right inline
	 * button.
	 */
	private void init() {
		initListeners();
		initDefaults();
		initValues();
		initExtras();	
	}

	/**
	 * Touches only settings with no stored key, so earlier choices survive. Tolerance, bike type,
	 * bike speed, bike location and car location defaults are saved straight to SettingsManager;
	 * the others are applied to their widgets.
	 */
	private void initDefaults() {
		Resources res = getResources();
		// Initialize values if no values were found in SharedPreferences
		// - Trip options
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS") == false) {
			// The default trip option comes from a string resource; a value equal to neither the
			// fastest nor the less-walking value selects less-change.
			if (getString(R.string.settings_default_itinerary_tripoptions).equals(getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
				rb_tripoptions_fastest.setChecked(true);
			} else if (getString(R.string.settings_default_itinerary_tripoptions).equals(getString(R.string.settings_value_itinerary_tripoptions_less_walking))) {
				rb_tripoptions_lesswalking.setChecked(true);
			} else {
				rb_tripoptions_lesschange.setChecked(true);
			}
		}
		// - Transport modes
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN") == false
				&& SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD") == false) {
			boolean settings_default_itinerary_transport_mode_checked = res.getBoolean(R.bool.settings_default_itinerary_transport_mode_checked);
			boolean settings_default_itinerary_transport_mode_tgv_checked = res.getBoolean(R.bool.settings_default_itinerary_transport_mode_tgv_checked);
			cb_transportmode_bus.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_subway.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_tramway.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_velov.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_ter.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_bike.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_car.setChecked(settings_default_itinerary_transport_mode_checked);
			// TGV takes its own default flag; every other mode shares
			// settings_default_itinerary_transport_mode_checked.
			cb_transportmode_tgv.setChecked(settings_default_itinerary_transport_mode_tgv_checked);
			cb_transportmode_boat.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_coach.setChecked(settings_default_itinerary_transport_mode_checked);
			cb_transportmode_train.setChecked(settings_default_itinerary_transport_mode_checked);
			if (cb_transportmode_tod != null) cb_transportmode_tod.setChecked(settings_default_itinerary_transport_mode_checked);
			if (cb_transportmode_school != null) {
				cb_transportmode_school.setChecked(settings_default_itinerary_transport_mode_checked);
			}
			if (cb_transportmode_trolley != null) {
				cb_transportmode_trolley.setChecked(settings_default_itinerary_transport_mode_checked);
			}
			if (cb_transportmode_taxibus != null) {
				cb_transportmode_taxibus.setChecked(settings_default_itinerary_transport_mode_checked);
			}
			if (cb_transportmode_funicular != null) {
				cb_transportmode_funicular.setChecked(settings_default_itinerary_transport_mode_checked);
			}
			if (cb_transportmode_synox != null) {
				cb_transportmode_synox.setChecked(settings_default_itinerary_transport_mode_checked);
			}
		}
		// - Trip options tolerance
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE") == false) {
			// The default tolerance is saved at once, so the getInt call in initValues, which
			// passes no fallback, finds a value.
			int default_tolerance = res.getInteger(R.integer.settings_default_itinerary_tripoptions_tolerance);
			tv_tripoptions_tolerance.setText(String.format(tripoptionsToleranceFormat, default_tolerance, getString(R.string.settings_unit_itinerary_tripoptions_tolerance)));
			SettingsManager.saveInt(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE", default_tolerance);
			selectedTolerance = default_tolerance;
		}
		// - Biketraffic type of bicycle
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX") == false) {
			// An out-of-range default index falls back to position 0; for example index 5 with a
			// three-entry bike_type array gives the first type and stores index 0. The local array
			// hides the field of the same name but is read from the same resource.
			bikeTypeIndex = res.getInteger(R.integer.settings_default_itinerary_biketraffic_bike_type_index);
			CharSequence[] bikeTypes = res.getTextArray(R.array.bike_type);
			try {
				bikeType = bikeTypes[bikeTypeIndex];
			} catch (ArrayIndexOutOfBoundsException e) {
				bikeTypeIndex = 0;
				bikeType = bikeTypes[0];
			}
			tv_biketraffic_type.setText(bikeType);
			SettingsManager.saveInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX", bikeTypeIndex);
		}
		// - Biketraffic bike path
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS") == false) {
			cb_biketraffic_bikepaths.setChecked(res.getBoolean(R.bool.settings_default_itinerary_biketraffic_bikepaths_checked));
		}
		// - Biketraffic bike on board
		if (cb_biketraffic_bikeonboard != null && SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD") == false) {
			cb_biketraffic_bikeonboard
					.setChecked(res.getBoolean(R.bool.settings_default_itinerary_biketraffic_bikeonboard_checked));
		}
		// - Recording checkbox
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_RECORDING") == false
				|| false == res.getBoolean(R.bool.specific_project_journey_settings_use_recording)) {
			cb_recording.setChecked(
					!res.getBoolean(R.bool.specific_project_journey_settings_use_recording)
					||
					!res.getBoolean(R.bool.settings_default_itinerary_recording_checked) ? false : true
			);
		}
		// - Wheelchair checkbox
		if (cb_wheelchair != null && SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") == false) {
			cb_wheelchair.setChecked(false);
		}
		// - Biketraffic speed of bicycle
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX") == false) {
			// The default index must fit bikeSpeedValues; if it does not, both index and value
			// fall back to position 0 before the label is read from bikeSpeedVerbose with the same
			// index.
			bikeSpeedIndex = res.getInteger(R.integer.settings_default_itinerary_biketraffic_speed_index);
			try {
				bikeSpeedValue = bikeSpeedValues[bikeSpeedIndex];
			} catch (ArrayIndexOutOfBoundsException e) {
				bikeSpeedIndex = 0;
				bikeSpeedValue = bikeSpeedValues[0]; 
			}
			tv_biketraffic_speed.setText(bikeSpeedVerbose[bikeSpeedIndex]);
			SettingsManager.saveInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX", bikeSpeedIndex);
		}
		// - Bike location
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX") == false) {
			// Same fallback as bike type: an index beyond bike_location is replaced by 0 before
			// the label and the stored index are set.
			bikeLocationIndex = res.getInteger(R.integer.settings_default_itinerary_biketraffic_bike_location_index);
			CharSequence[] bikeLocations = res.getTextArray(R.array.bike_location);
			try {
				bikeLocation = bikeLocations[bikeLocationIndex];			
			} catch (ArrayIndexOutOfBoundsException e) {
				bikeLocationIndex = 0;
				bikeLocation = bikeLocations[0];
			}
			tv_biketraffic_location.setText(bikeLocation);
			SettingsManager.saveInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX", bikeLocationIndex);
		}
		// - Car location
		if (SettingsManager.contains(this, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX") == false) {
			// Same fallback for the car location default; the index saved here is what initExtras
			// later uses to check an inline button.
			carLocationIndex = res.getInteger(R.integer.settings_default_itinerary_car_location_index);
			CharSequence[] carLocations = res.getTextArray(R.array.car_location);
			try {
				carLocation = carLocations[carLocationIndex];			
			} catch (ArrayIndexOutOfBoundsException e) {
				carLocationIndex = 0;
				carLocation = carLocations[0];
			}
			tv_car_location.setText(carLocation);
			SettingsManager.saveInt(this, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", carLocationIndex);
		}
	}

	/**
	 * The three distance bars share one pattern with their own floor and label; the tolerance,
	 * bike type, bike location, car location, walking speed and bike speed rows each open their
	 * dialog.
	 */
	private void initListeners() {
		// - Trip options - Distance
		sb_tripoptions_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress below the floor is raised to it and the bar is moved back; for example
				// a floor of 100 and progress 40 set the bar to 100 and the label to 100 plus the
				// unit.
				if (progress < min_distance_walk) {
					progress = min_distance_walk;
					sb_tripoptions_distance.setProgressWithCorrection(min_distance_walk);
				}
				
				// From 1000 up the value is shown in kilometres with one decimal: 1500 gives
				// "1.5", 1250 gives "1.3" because the formatter rounds half up, and 999 stays
				// "999" plus the unit. The default locale sets the decimal separator, so it may be
				// a comma.
				if (progress >= 1000) {
					double dDistance = (double) progress / (double) 1000;
					String sDistance = String.format("%.1f", dDistance);
					tv_tripoptions_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
				} else {
					tv_tripoptions_distance.setText(Integer.toString(progress) + distance_unit);
				}
				// The bar's content description copies the label so accessibility services
				// announce the same distance that is displayed.
				sb_tripoptions_distance.setContentDescription(tv_tripoptions_distance.getText());
			}
		});
		// - Trip options - Tolerance
		rl_tripoptions_tolerance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchDialogTolerance();
			}
		});
		// - Bike options - Type of bike
		rl_biketraffic_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchDialogBikeType();
			}
		});
		// - Bike options - Location of bike
		rl_biketraffic_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchDialogBikeLocation();
			}
		});
		// - Car options - Location of car
		if (!showCarLocationOptionsInline)
			rl_car_location.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchDialogCarLocation();	
				}
			});
		// - Walking speed
		if (rl_walking_speed !=null) {
		    rl_walking_speed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchDialogWalkingSpeed();	
				}
			});
		    // The label is taken from the index held by the Settings helper, so walk_speed_labels
		    // must be ordered to match the indices it stores.
		    if (tv_walking_speed != null) {
		    	tv_walking_speed.setText(walkingSpeeds[Settings.getWalkSpeedSelectedIndex(this)]);
		    }
		}
		// - Biketraffic - Distance
		sb_biketraffic_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Same clamping and kilometre formatting as the walking bar, using min_distance_bike
			// and the bike distance label.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress < min_distance_bike) {
					progress = min_distance_bike;
					sb_biketraffic_distance.setProgressWithCorrection(min_distance_bike);
				}
				
				if (progress >= 1000){
					double dDistance = (double) progress / (double) 1000;
					String sDistance = String.format("%.1f", dDistance);
					tv_biketraffic_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
				} else {
					tv_biketraffic_distance.setText(Integer.toString(progress) + distance_unit);
				}
				sb_biketraffic_distance.setContentDescription(tv_biketraffic_distance.getText());
			}
		});
		// - Car options - Distance
		sb_car_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Same clamping and kilometre formatting as the walking bar, using min_distance_car
			// and the car distance label.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress < min_distance_car) {
					progress = min_distance_car;
					sb_car_distance.setProgressWithCorrection(min_distance_car);
				}
				
				if (progress >= 1000) {
					double dDistance = (double) progress / (double) 1000;
					String sDistance = String.format("%.1f", dDistance);
					tv_car_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
				} else {
					tv_car_distance.setText(Integer.toString(progress) + distance_unit);
				}
				sb_car_distance.setContentDescription(tv_car_distance.getText());
			}
		});
		// - Bike traffic - Bike speed
		rl_biketraffic_speed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchDialogBikeSpeed();
			}
		});
	}

	/**
	 * Copies each stored value into its widget and field, then decides which mode checkboxes show,
	 * based on the modes served by lines or listed in the configuration.
	 */
	private void initValues() {
		Resources res = getResources();
		// Initialize values from SharedPreferences
		// - Transport modes :
		cb_transportmode_bus.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS"));
		cb_transportmode_subway
				.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY"));
		cb_transportmode_tramway.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY"));
		cb_transportmode_velov.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV"));
		cb_transportmode_ter.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER"));
		cb_transportmode_bike.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE"));
		cb_transportmode_car.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR"));
		cb_transportmode_tgv.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV"));
		cb_transportmode_boat
				.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT"));
		cb_transportmode_coach.setChecked(SettingsManager
				.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH"));
		cb_transportmode_train.setChecked(SettingsManager
				.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN"));
		if (cb_transportmode_tod != null) cb_transportmode_tod
				.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD"));
		if (cb_transportmode_school != null) {
			cb_transportmode_school.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL"));
		}
		if (cb_transportmode_trolley != null) {
			cb_transportmode_trolley.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY"));
		}
		if (cb_transportmode_taxibus != null) {
			cb_transportmode_taxibus.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS"));
		}
		if (cb_transportmode_funicular != null) {
			cb_transportmode_funicular.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR"));
		}
		if (cb_transportmode_synox != null) {
			cb_transportmode_synox.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SYNOX"));
		}
		// Transport modes that have lines in the database; their names drive which checkboxes
		// become visible below.
		List<oTransportMode> listTransportMode = G.app.getDB().getAllTransportModesByLinesAsList();
		
		// Hide every line-based mode, then show the ones actually served
		cb_transportmode_bus.setVisibility(View.GONE);
		cb_transportmode_subway.setVisibility(View.GONE);
		cb_transportmode_tramway.setVisibility(View.GONE);
		cb_transportmode_ter.setVisibility(View.GONE);
		cb_transportmode_tgv.setVisibility(View.GONE);
		cb_transportmode_boat.setVisibility(View.GONE);
		cb_transportmode_coach.setVisibility(View.GONE);
		cb_transportmode_train.setVisibility(View.GONE);
        if (cb_transportmode_tod != null) cb_transportmode_tod.setVisibility(View.GONE);
        if (cb_transportmode_school != null) {
        	cb_transportmode_school.setVisibility(View.GONE);
        }
        if (cb_transportmode_trolley != null) {
        	cb_transportmode_trolley.setVisibility(View.GONE);
        }
        if (cb_transportmode_taxibus != null) {
        	cb_transportmode_taxibus.setVisibility(View.GONE);
        }
        if (cb_transportmode_funicular != null) {
        	cb_transportmode_funicular.setVisibility(View.GONE);
        }
        if (cb_transportmode_synox != null) {
        	// Synox is hidden only when the eval-and-go flag is off, and no branch below shows it
        	// again.
        	if (!G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated)) {
        		cb_transportmode_synox.setVisibility(View.GONE);
        	}
        }

        // Modes listed in the configuration replace those read from the database
        String modesByConfig[] = getResources().getStringArray(R.array.modesbyconfig);

        // For example, modesbyconfig {"BUS", "TRAM"} replaces the database list with two modes
        // with ids 1 and 2, so only the bus and tramway checkboxes are shown.
        if (modesByConfig.length > 0) {
            listTransportMode.clear();
            
            for (int i = 0; i < modesByConfig.length; i++) {
                oTransportMode TR = new oTransportMode();
                TR.setId(i + 1);
                TR.setName(modesByConfig[i]);
                listTransportMode.add(TR);
            }
        }

		// With an empty list every line-based checkbox stays hidden, including school and tod,
		// because their flag checks sit inside the loop.
		if (listTransportMode.size() > 0) {
			oTransportMode transportMode;
			for (int i=0; i < listTransportMode.size(); i++){
				transportMode = listTransportMode.get(i);
				// Names are matched exactly and case-sensitively, and an unknown name shows
				// nothing. "CAR" shows the coach checkbox; the car checkbox is not touched here
				// and keeps the visibility set in onCreate.
				if(transportMode.getName().compareTo("BUS") == 0){
					cb_transportmode_bus.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("BOAT") == 0){
					cb_transportmode_boat.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("METRO") == 0){
					cb_transportmode_subway.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("CAR") == 0){
					cb_transportmode_coach.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("TGV") == 0){
					cb_transportmode_tgv.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("TER") == 0){
					cb_transportmode_ter.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("TRAM") == 0){
					cb_transportmode_tramway.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("AVION") == 0){
					// No checkbox for this mode
				}
				else if(transportMode.getName().compareTo("TRAIN") == 0){
					cb_transportmode_train.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("TROLLEY") == 0){
				    if (cb_transportmode_trolley != null) {
				    	cb_transportmode_trolley.setVisibility(View.VISIBLE);
					}
				}
				else if (transportMode.getName().compareTo("FUNICULAIRE") == 0) {
					if (cb_transportmode_funicular != null) {
						cb_transportmode_funicular.setVisibility(View.VISIBLE);
					}
				}
				else if (transportMode.getName().compareTo("TAXIBUS") == 0) {
					if (cb_transportmode_taxibus != null) {
						cb_transportmode_taxibus.setVisibility(View.VISIBLE);
					}
				}
				else if (transportMode.getName().compareTo("SCOLAIRE") == 0 || transportMode.getName().compareTo("MINIBUS") == 0) {
					// School checkbox visibility is driven by configuration below
				}
				else if(transportMode.getName().compareTo("TAD") == 0){
					// A "TAD" entry shows the tod checkbox whatever the tod flag says, since this
					// runs after the hiding done in onCreate.
					if (cb_transportmode_tod != null) cb_transportmode_tod.setVisibility(View.VISIBLE);
				}
				else if(transportMode.getName().compareTo("TADPMR") == 0){
					// No checkbox for this mode
				}
				else if (transportMode.getName().compareTo("NAVETTE_ELEC") == 0) {
					// No checkbox for this mode
				}
				
				// Evaluated once per listed mode, so these flags show school and tod as soon as
				// the list has at least one entry.
				if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_school_actived) && cb_transportmode_school != null) {
					cb_transportmode_school.setVisibility(View.VISIBLE);
				}
				if (G.app.context.getResources().getBoolean(R.bool.specific_project_journey_settings_tod_actived) && cb_transportmode_tod != null) {
					cb_transportmode_tod.setVisibility(View.VISIBLE);
				}
			}
		}

		// - Trip options
		if (SettingsManager.getString(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS").equals(
				getString(R.string.settings_value_itinerary_tripoptions_fastest))) {
			rb_tripoptions_fastest.setChecked(true);
		} else if (SettingsManager.getString(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS").equals(
				getString(R.string.settings_value_itinerary_tripoptions_less_walking))) {
			rb_tripoptions_lesswalking.setChecked(true);
		} else {
			rb_tripoptions_lesschange.setChecked(true);
		}
		// - Trip options - Distance
		int tripoptionsDistance = SettingsManager.getInt(this,
				"SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE", res.getInteger(R.integer.settings_distance_default_walk));
		sb_tripoptions_distance.setProgressWithCorrection(tripoptionsDistance);
		
		if (tripoptionsDistance >= 1000){
			double dDistance = (double) tripoptionsDistance / (double) 1000;
			String sDistance = String.format("%.1f", dDistance);
			tv_tripoptions_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
		} else {
			tv_tripoptions_distance.setText(Integer.toString(tripoptionsDistance) + distance_unit);
		}
		sb_tripoptions_distance.setContentDescription(tv_tripoptions_distance.getText());
		
		// - Trip options - Tolerance
		selectedTolerance = SettingsManager.getInt(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE");
		tv_tripoptions_tolerance.setText(String.format(tripoptionsToleranceFormat, selectedTolerance,
				getString(R.string.settings_unit_itinerary_tripoptions_tolerance)));
		// - Biketraffic type of bike
		bikeTypeIndex = SettingsManager.getInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX");
		// A stored index outside bikeTypes resets the field to 0 for display; the stored value
		// itself is left unchanged here.
		try {
			bikeType = bikeTypes[bikeTypeIndex];			
		} catch (ArrayIndexOutOfBoundsException e) {
			bikeTypeIndex = 0;
			bikeType = bikeTypes[0];
		}
		tv_biketraffic_type.setText(bikeType);
		// - Biketraffic bike path
		cb_biketraffic_bikepaths.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS"));
		// - Biketraffic bike on board
		if (cb_biketraffic_bikeonboard != null)
			cb_biketraffic_bikeonboard.setChecked(SettingsManager.getBoolean(this,
					"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD"));
		// - Biketraffic distance
		int bikeDistance = SettingsManager.getInt(this,
				"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE", res.getInteger(R.integer.settings_distance_default_bike));
		sb_biketraffic_distance.setProgressWithCorrection(bikeDistance);
		
		if (bikeDistance >= 1000){
			double dDistance = (double) bikeDistance / (double) 1000;
			String sDistance = String.format("%.1f", dDistance);
			tv_biketraffic_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
		} else {
			tv_biketraffic_distance.setText(Integer.toString(bikeDistance) + distance_unit);
		}
		sb_biketraffic_distance.setContentDescription(tv_biketraffic_distance.getText());
		
		// - Biketraffic bike speed
		bikeSpeedIndex = SettingsManager.getInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX");
		bikeSpeedValue = bikeSpeedValues[bikeSpeedIndex];
		tv_biketraffic_speed.setText(bikeSpeedVerbose[bikeSpeedIndex]);
		// - Bike location
		bikeLocationIndex = SettingsManager.getInt(this, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX");
		try {
			bikeLocation = bikeLocations[bikeLocationIndex];			
		} catch (ArrayIndexOutOfBoundsException e) {
			bikeLocationIndex = 0;
			bikeLocation = bikeLocations[0];
		}
		tv_biketraffic_location.setText(bikeLocation);
		// - Car distance
		int carDistance = SettingsManager.getInt(this,
				"SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE", res.getInteger(R.integer.settings_distance_default_car));
		sb_car_distance.setProgressWithCorrection(carDistance);
		
		if (carDistance >= 1000){
			double dDistance = (double) carDistance / (double) 1000;
			String sDistance = String.format("%.1f", dDistance);
			tv_car_distance.setText(sDistance + getString(R.string.settings_distance_unit_km));
		} else {
			tv_car_distance.setText(Integer.toString(carDistance) + distance_unit);
		}
		sb_car_distance.setContentDescription(tv_car_distance.getText());
		
		// - Car location
		carLocationIndex = SettingsManager.getInt(this, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX");
		try {
			carLocation = carLocations[carLocationIndex];			
		} catch (ArrayIndexOutOfBoundsException e) {
			carLocationIndex = 0;
			carLocation = carLocations[0];
		}
		tv_car_location.setText(carLocation);
		// - Recording
		cb_recording.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_RECORDING"));
		// - Wheelchair
		if (cb_wheelchair != null) {
			cb_wheelchair.setChecked(SettingsManager.getBoolean(this, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR"));
		}

		// - Recording visibility
		if (false == getResources().getBoolean(R.bool.specific_project_journey_settings_use_recording)) {
			cb_recording.setVisibility(View.GONE);
		} else {
			cb_recording.setVisibility(cb_recording.getVisibility());
		}
	}

	/**
	 * Runs only in inline mode: it adds one radio button per car location to rg_car_location,
	 * checking the one at carLocationIndex.
	 */
	private void initExtras(){
		if(showCarLocationOptionsInline) {
			int i = 0;
	    	for(CharSequence carLocation : carLocations) {
	    		RadioButton rb = (RadioButton)getLayoutInflater().inflate(R.layout.settings__journey_activity_cb_template, rg_car_location, false);
	    		rb.setText(carLocation);
	    		rb.setChecked(carLocationIndex == i);
	    		rb.setTag(i);
	    		// The id is i + 1 so it stays positive as setId expects, while the tag keeps the
	    		// zero-based index; for example the third location gets tag 2 and id 3.
	    		rb.setId(i + 1);
	    		rb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bordered_when_selected));
	    		rb.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// A click stores the new index immediately; there is no confirm step as in
						// the dialogs.
						carLocationIndex = (Integer)v.getTag();
						rg_car_location.check(v.getId());
			    		SettingsManager.saveInt(SettingsJourneyActivity.this, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", carLocationIndex);
			    		Logger.getLogger().d(TAG, "carLocationIndex from rg: " + carLocationIndex);
					}
				});
	    		
	    		rg_car_location.addView(rb);
	    		
	    		i++;
	    	}	
		}
	}
	
	/**
	 * All choice dialogs follow one pattern: capture the current index, save every tapped item at
	 * once, treat OK as a no-op, and on Cancel restore and save the captured index. Closing the
	 * dialog any other way keeps the last tapped choice.
	 */
	private void launchDialogBikeType() {
		final int bikeTypeIndexCurrent = bikeTypeIndex;
		// When the flag is set, the builder is given the CustomDialogTheme through a
		// ContextThemeWrapper.
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setSingleChoiceItems(bikeTypes, bikeTypeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				bikeType = bikeTypes[position];
				bikeTypeIndex = position;
				tv_biketraffic_type.setText(bikeType);

				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX", bikeTypeIndex);
			}
		});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_biketraffic_type.setText(bikeTypes[bikeTypeIndexCurrent]);
				bikeTypeIndex = bikeTypeIndexCurrent;
				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX", bikeTypeIndexCurrent);
			}
		});
		builder.setTitle(R.string.settingsjourney_activity_biketraffic_type);
		// After the dialog is shown, the platform view named titleDivider is looked up in the
		// android package and recoloured only if found, since a dialog may not contain it.
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Same pattern for bike location: taps save the index at once, and Cancel writes back
	 * bikeLocationIndexCurrent.
	 */
	private void launchDialogBikeLocation() {
		final int bikeLocationIndexCurrent = bikeLocationIndex;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setSingleChoiceItems(bikeLocations, bikeLocationIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				bikeLocation = bikeLocations[position];
				bikeLocationIndex = position;
				tv_biketraffic_location.setText(bikeLocation);

				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX", bikeLocationIndex);
			}
		});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_biketraffic_location.setText(bikeLocations[bikeLocationIndexCurrent]);
				bikeLocationIndex = bikeLocationIndexCurrent;
				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX", bikeLocationIndexCurrent);
			}
		});
		builder.setTitle(R.string.settingsjourney_activity_bike_location);
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Reached only from the row listener, which exists only when the inline radio group is absent.
	 */
	private void launchDialogCarLocation() {
		final int carLocationIndexCurrent = carLocationIndex;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setSingleChoiceItems(carLocations, carLocationIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				carLocation = carLocations[position];
				carLocationIndex = position;
				tv_car_location.setText(carLocation);

				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", carLocationIndex);
			}
		});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_car_location.setText(carLocations[carLocationIndexCurrent]);
				carLocationIndex = carLocationIndexCurrent;
				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", carLocationIndexCurrent);
			}
		});
		builder.setTitle(R.string.settingsjourney_activity_car_location);
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}
		
	/**
	 * The starting index comes from the Settings helper instead of a field, and every change is
	 * saved through Settings.saveWalkSpeedSelectedIndex.
	 */
	private void launchDialogWalkingSpeed() {
		final int walkingSpeedIndexCurrent = Settings.getWalkSpeedSelectedIndex(this);
		
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		
		builder.setSingleChoiceItems(walkingSpeeds, walkingSpeedIndexCurrent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				tv_walking_speed.setText(walkingSpeeds[position]);
				Settings.saveWalkSpeedSelectedIndex(SettingsJourneyActivity.this, position);
			}
		});
		
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_walking_speed.setText(walkingSpeeds[walkingSpeedIndexCurrent]);
				Settings.saveWalkSpeedSelectedIndex(SettingsJourneyActivity.this, walkingSpeedIndexCurrent);
			}
		});
		
		builder.setTitle(R.string.settingsjourney_activity_walking_speed);
		
		AlertDialog dialog = builder.showAccessible();
		
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}


	/**
	 * Builds one label per value of the tolerance array and preselects the entry equal to
	 * selectedTolerance. For example values {5, 10, 15} with 10 stored give labels "5 U", "10 U",
	 * "15 U" and preselect index 1; with 12 stored nothing matches, index 0 is preselected, and
	 * Cancel writes 5.
	 */
	private void launchDialogTolerance() {
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		final String unitTolerance = getString(R.string.settings_unit_itinerary_tripoptions_tolerance);
		final String[] tolerancesString;
		final int[] tolerances = getResources().getIntArray(R.array.tolerance);
		tolerancesString = new String[tolerances.length];
		int selectedToleranceIndex = 0;
		for (int i = 0; i < tolerances.length; i++) {
			int tolerance = tolerances[i];
			// String.valueOf yields the same text here as the int passed elsewhere, since the
			// format uses %s.
			tolerancesString[i] = String.format(tripoptionsToleranceFormat, String.valueOf(tolerance), unitTolerance);
			if (tolerance == selectedTolerance) {
				selectedToleranceIndex = i;
			}
		}
		final int selectedToleranceIndexCurrent = selectedToleranceIndex;
		builder.setSingleChoiceItems(tolerancesString, selectedToleranceIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						selectedTolerance = tolerances[position];
						tv_tripoptions_tolerance.setText(String.format(tripoptionsToleranceFormat, selectedTolerance,
								unitTolerance));

						SettingsManager.saveInt(SettingsJourneyActivity.this,
								"SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE", selectedTolerance);
					}
				});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel restores by position, so the value written back is the array entry at the
				// preselected index.
				selectedTolerance = tolerances[selectedToleranceIndexCurrent];
				tv_tripoptions_tolerance.setText(String.format(tripoptionsToleranceFormat, selectedTolerance,
						unitTolerance));
				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE", selectedTolerance);
			}
		});
		builder.setTitle(R.string.settingsjourney_activity_tripoptions_tolerance);
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}
	
	/**
	 * Index and numeric value are changed together on every tap, and Cancel restores both to keep
	 * them matched.
	 */
	private void launchDialogBikeSpeed() {
		final int bikeSpeedIndexCurrent = bikeSpeedIndex;
		boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;
		if (isCustomDialogActivated) {
			builder = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setSingleChoiceItems(bikeSpeedVerbose, bikeSpeedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				bikeSpeedIndex = position;
				bikeSpeedValue = bikeSpeedValues[bikeSpeedIndex];
				tv_biketraffic_speed.setText(bikeSpeedVerbose[bikeSpeedIndex]);

				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX", bikeSpeedIndex);
			}
		});
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_biketraffic_speed.setText(bikeSpeedVerbose[bikeSpeedIndexCurrent]);
				bikeSpeedValue = bikeSpeedValues[bikeSpeedIndexCurrent];
				bikeSpeedIndex = bikeSpeedIndexCurrent;
				SettingsManager.saveInt(SettingsJourneyActivity.this,
						"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX", bikeSpeedIndexCurrent);
			}
		});
		builder.setTitle(R.string.settingsjourney_activity_biketraffic_speed);
		AlertDialog dialog = builder.showAccessible();
		if (isCustomDialogActivated) {
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}	

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Each resume removes the "new_intent" entry from G.
		G.del("new_intent");
		debug();
	}

	/**
	 * Empty; onResume calls it on every resume.
	 */
	public void debug() {
	}

	/**
	 * Back always ends through finishAndResult, so the result code and the G cleanup are applied.
	 */
	@Override
	public void onBackPressed() {
		finishAndResult();
	}

	/**
	 * Only request code 0 with RESULT_OK is acted on, closing the app through finishApp(false);
	 * every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}

	/**
	 * Removes the G entry made in onCreate, sets result 190 on the parent activity when hosted in
	 * one and on itself otherwise, then finishes and runs the right-hand transition.
	 */
	public void finishAndResult() {
		G.del(getClass().getName());

		if (getParent() == null) {
			setResult(190, null);
		}
		else {
			getParent().setResult(190, null);
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}
	
	/**
	 * Hides menu items whose feature flags are off; the journey item is always hidden because it
	 * would reopen this same screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isDisplayed = super.onCreateOptionsMenu(menu);
		MenuItem menuLegalPolicies;
		MenuItem menuMaps;
		MenuItem menuSpeech;
		boolean legalPolicies = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean login = getResources().getBoolean(R.bool.specific_project_login_actived);
		boolean speech = false;
		boolean maps = false;
		// The maps, speech and price flags are read inside try blocks, so a missing boolean
		// resource counts as false and hides the item.
		try {
			maps = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		} catch(Resources.NotFoundException e) {}

		if (!legalPolicies) {
			menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
			menuLegalPolicies.setEnabled(false);
			menuLegalPolicies.setVisible(false);
		} 
		
		if (!maps) {
			menuMaps = menu.findItem(R.id.settings_maps);
			menuMaps.setEnabled(false);
			menuMaps.setVisible(false);
		} 
		
		try {
			speech = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		} catch (Resources.NotFoundException e) {}
		
		if (!speech) {
			menuSpeech = menu.findItem(R.id.settings_speech);
			menuSpeech.setEnabled(false);
			menuSpeech.setVisible(false);
		} 
		
		if(!login){
			MenuItem menuUser = menu.findItem(R.id.settings_user);
			menuUser.setEnabled(false);
			menuUser.setVisible(false);
		}
		
		boolean price = false;
		try {
			price = getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException e) {}
		if(!price){
			MenuItem priceMenu = menu.findItem(R.id.settings_price);
			priceMenu.setEnabled(false);
			priceMenu.setVisible(false);
		}
		
		MenuItem journeyMenu = menu.findItem(R.id.settings_journey);
		journeyMenu.setEnabled(false);
		journeyMenu.setVisible(false);
		
		return isDisplayed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Each settings item opens its activity through IntentUtils; the items hidden in
		// onCreateOptionsMenu are still handled here.
		switch (item.getItemId()) { 
		case R.id.menu_exit_application:
			finishApp();
			break;
		case R.id.settings_journey:
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
			break;
		case R.id.settings_information:
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);	
			break;
		case R.id.settings_notification:
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);	
			break;
		case R.id.settings_user:
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);	
			break;
		case R.id.settings_opinion:
			SettingsActivity.reviewUs(this);	
			break;
		case R.id.settings_contact:
			SettingsActivity.contactUs(this);	
			break;
		case R.id.settings_price:
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);	
			break;
		// The maps item opens the JSON-based screen or the plain one, depending on a boolean
		// resource.
		case R.id.settings_maps:
			if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);	
			}
			break;
		case R.id.settings_speech:
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
			break;
		case R.id.settings_legal_policies:
			Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");	
			break;
		case R.id.share:
			Sharer.shareViewAsImage(this, getWindow().getDecorView().getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));	
			break;
		// Refresh does nothing but is still reported as handled.
		case R.id.refresh:
			break;
		case R.id.settings:
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);	
			break;
		// Clears every activity before opening the home screen with the flag set to true.
		case R.id.welcome_screen:
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this,HomeActivity.class, true);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * The back key is routed to onBackPressed and reported as handled, so the default back
	 * handling does not also run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean handled = true;
		switch (keycode) { 
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				break;
			default:
				handled = super.onKeyDown(keycode, e);
			 
		}
		return handled;
	}
}
