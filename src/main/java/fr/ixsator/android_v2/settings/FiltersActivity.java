/*
 * Shows a filter screen of checkboxes for one FilterType, chosen by the name passed in an intent
 * extra. The screen has one checkbox per network (provider) and a fixed set of transport-mode
 * checkboxes. onCreate sets the layout and title, then runs four steps in order: build the
 * provider list, bind mode checkboxes to keys, apply resource defaults when no mode key is stored
 * yet, and finally load stored values and show only the modes the database lists. Each checkbox
 * key is the type's prefix plus a network id or a mode name. The mode list is read from the
 * database once in onCreate and kept in a field for initValues.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FiltersActivity extends AppActivity {

	/**
	 * Intent extra key; its String value must equal a FilterType name field such as "HourLine".
	 */
	public static final String FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE = "FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE";
	private static final String TAG = FiltersActivity.class.getSimpleName();
	
	/**
	 * Set to this in onCreate and used for the Tools lookups in the provider section.
	 */
	private Context context;
	
	private ActionBar actionBar;
	
	private LinearLayout ll_providers_list;
	/**
	 * Transport modes the database returns for lines, loaded in onCreate before initValues reads
	 * it. A mode checkbox becomes visible only when its name appears in this list.
	 */
	private List<oTransportMode> listTransportMode;
	//transport mode
	private LinearLayout ll_transportmode_options;
	/**
	 * Mode checkboxes are null until initializeTransportModeLayout finds them, so initDefaults and
	 * initValues must run after it.
	 */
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
	private CheckBoxSetting cb_transportmode_funicular;

	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    context = this;
	    
	    actionBar = getActionBar();
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    G.set(getClass().getName(), this);

	    // Must be loaded before initValues runs, because initValues decides checkbox visibility
	    // from this list.
	    listTransportMode = G.app.getDB().getAllTransportModesByLinesAsList();
	    
	    Bundle bundle = getIntent().getExtras();
	    if(bundle != null){
	    	// Retrieve activity types contained in the bundle
	    	String fromActivity = bundle.getString(FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE);
	    	FilterType filterType = FilterType.fromName(fromActivity);
	    	
	    	// depending on the type, define the associated layout and call the init layout methods
	    	setContentView(filterType.getFiltersLayout());
	    	setTitle(filterType.getTitle());
	    	// The order matters. Views can only be found after setContentView, and the checkboxes
	    	// must have their keys before the defaults and values steps. initValues runs last and
	    	// sets every mode checkbox again from SettingsManager.
	    	initializeProvidersLayout(filterType);
			initializeTransportModeLayout(filterType);
			initDefaults(filterType);
			initValues(filterType);
	    	
	    } else{
	    	// Reached only when the intent carries no extras at all.
	    	throw new IllegalStateException("Filters Activity has to be initialized with at least one bundle argument : FilterType in "+FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE);
	    }
	    
	  }

	/**
	 * Adds one checkbox per network to the providers container. It does nothing unless
	 * Tools.testForId accepts the id name and findViewById returns the view. Non-event networks
	 * are collected first, event networks are merged in, hidden ids are dropped and the list is
	 * sorted by name.
	 */
	private void initializeProvidersLayout(FilterType filterType){

		if (Tools.testForId(context, "filters_activity_ll_providers_list")) {
			ll_providers_list = (LinearLayout) findViewById(R.id.filters_activity_ll_providers_list);
			if (ll_providers_list != null) {
				LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				List<oNetwork> fullProviders = G.app.getDB().getAllNetworksAsList();
				List<oNetwork> providers = new ArrayList<oNetwork>();
				List<oNetwork> eventProviders = new ArrayList<oNetwork>();
				for(oNetwork provider : fullProviders){
					if(provider.isCityEventNetwork()){
						eventProviders.add(provider);
					}else{
						providers.add(provider);
					}
				}
				// An event network is added only if no network already in the list shares its
				// short transport id. Example: A (short "X"), B (event, short "X") and C (event,
				// short "Y") give A and C. Two event networks with the same short id are both
				// added, since only the non-event entries and earlier additions are checked.
				for(oNetwork eventProvider : eventProviders){
					boolean present = false;
					for(oNetwork provider : providers){
						if(eventProvider.getShortIdTransport().equals(provider.getShortIdTransport())){
							present = true;
							break;
						}
					}
					if(!present){
						providers.add(eventProvider);
					}
				}
				// Filtering hidden networks
				Collection<Integer> hiddenNetworksIds = Tools.getHiddenNetworksIds(context);
				// Iterates over a copy so that removing from providers does not throw
				// ConcurrentModificationException in the loop.
				for (oNetwork provider : new ArrayList<oNetwork>(providers)) {
					if (hiddenNetworksIds.contains(provider.getId())) {
						providers.remove(provider);
						Logger.getLogger().d(TAG, "Filtering provider: " + provider.getId());
					}
				}
				
				
				// Case-insensitive name order, so "bus" and "Bus" compare equal; Collections.sort
				// is stable and keeps their earlier relative order.
				Collections.sort(providers, new Comparator<oNetwork>() {
					@Override
					public int compare(oNetwork t1, oNetwork t2) {
						return (t1.getName().compareToIgnoreCase(t2.getName()));
					}
				});

				for (oNetwork ntk : providers) {
					// Load layout
					String settingKey = filterType.getProviderPrefix() + ntk.getId();

					// With attachToRoot false, inflate returns the item itself, which the cast
					// needs, and addView below attaches it. The key is the provider prefix
					// followed by the network id, so prefix "P_" and id 7 give "P_7".
					CheckBoxSetting providerChoice = (CheckBoxSetting) inf.inflate(R.layout.settings__journey_activity_provider_item, ll_providers_list, false);
					providerChoice.setText(ntk.getName());
					providerChoice.setSettingKey(settingKey);
					ll_providers_list.addView(providerChoice);
					// The stored value is read with true as the fallback, so a network with no
					// saved entry starts checked.
					providerChoice.setChecked(SettingsManager.getBoolean(this, settingKey, true));
				}
			}
		}

	}
	
	/**
	 * Finds the thirteen mode checkboxes in the current layout and gives each a key made of the
	 * type's mode prefix plus a TransportMode name. Note the pairings: bike uses MODE_VELO, subway
	 * MODE_METRO, tod MODE_TOD and funicular MODE_FUNICULAIRE. This must run after setContentView,
	 * or every findViewById returns null.
	 */
	private void initializeTransportModeLayout(final FilterType filterType){
		
		ll_transportmode_options = (LinearLayout) findViewById(R.id.filters_activity_ll_transportmode_options);
	    cb_transportmode_bus = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_bus);
	    cb_transportmode_subway = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_subway);
	    cb_transportmode_tramway = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_tramway);
	    cb_transportmode_velov = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_velov);
	    cb_transportmode_ter = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_ter);
	    cb_transportmode_bike = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_bike);
	    cb_transportmode_car = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_car);
	    cb_transportmode_tgv = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_tgv);
	    cb_transportmode_boat = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_boat);
	    cb_transportmode_coach = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_coach);
	    cb_transportmode_train = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_train);
	    cb_transportmode_tod = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_tod);
	    cb_transportmode_funicular = (CheckBoxSetting) findViewById(R.id.filters_activity_cb_transportmode_funicular);
	   
	    cb_transportmode_bus.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_BUS.getModeName());
	    cb_transportmode_subway.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName());
	    cb_transportmode_tramway.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TRAM.getModeName());
	    cb_transportmode_velov.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_VELOV.getModeName());
	    cb_transportmode_ter.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TER.getModeName());
	    cb_transportmode_bike.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_VELO.getModeName());
	    cb_transportmode_car.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_CAR.getModeName());
	    cb_transportmode_tgv.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName());
	    cb_transportmode_boat.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_BOAT.getModeName());
	    cb_transportmode_coach.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_COACH.getModeName());
	    cb_transportmode_train.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName());
	    cb_transportmode_tod.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName());
	    cb_transportmode_funicular.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_FUNICULAIRE.getModeName());
	}
	
	/**
	 * Initialize default check box values when no transport mode preference exists yet
	 */
	private void initDefaults(FilterType filterType) {

	    Resources res = getResources();

	    // Defaults apply only when none of these twelve keys is stored. The funicular key is not
	    // part of the test, so a stored funicular value on its own still lets the defaults apply.
	    if (!(      SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_BUS.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_TRAM.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_VELOV.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_TER.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_VELO.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_CAR.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_BOAT.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_COACH.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName())
	    		||  SettingsManager.contains(this, filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName()))) {

	        // Both values come from boolean resources: one shared value for every mode except TGV,
	        // which has its own.
	        boolean isChecked = res.getBoolean(R.bool.filters_default_itinerary_transport_mode_checked);
	        boolean isTGVChecked = res.getBoolean(R.bool.filters_default_itinerary_transport_mode_tgv_checked);
  	        
  	    	cb_transportmode_bus.setChecked(isChecked);
  	    	cb_transportmode_subway.setChecked(isChecked);
  	    	cb_transportmode_tramway.setChecked(isChecked);
  	    	cb_transportmode_velov.setChecked(isChecked);
  	    	cb_transportmode_ter.setChecked(isChecked);
  	    	cb_transportmode_bike.setChecked(isChecked);
  	    	cb_transportmode_car.setChecked(isChecked);
  	    	
  	    	cb_transportmode_tgv.setChecked(isTGVChecked);
  	    	
  	    	cb_transportmode_boat.setChecked(isChecked);
  	    	cb_transportmode_coach.setChecked(isChecked);
  	    	cb_transportmode_train.setChecked(isChecked);
  	    	cb_transportmode_tod.setChecked(isChecked);
  	    	cb_transportmode_funicular.setChecked(isChecked);
	    }
	  
	}
	
	/**
	 * Sets each mode checkbox from its stored boolean, then hides every mode checkbox except
	 * velov, bike and car. It re-shows the hidden ones whose database mode name matches, and
	 * finally attaches the train listener.
	 */
	private void initValues(FilterType filterType){

	    Resources res = getResources();

	    
  	    // Runs after initDefaults, so any default state set there is replaced by whatever
  	    // SettingsManager.getBoolean returns for each key.
  	    cb_transportmode_bus.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_BUS.getModeName()));
  	    cb_transportmode_subway.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName()));
  	    cb_transportmode_tramway.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TRAM.getModeName()));
  	    cb_transportmode_velov.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_VELOV.getModeName()));
  	    cb_transportmode_ter.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TER.getModeName()));
		cb_transportmode_bike.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_VELO.getModeName()));
	    cb_transportmode_car.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_CAR.getModeName()));
	    cb_transportmode_tgv.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName()));
  	    cb_transportmode_boat.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_BOAT.getModeName()));
  	    cb_transportmode_coach.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_COACH.getModeName()));
		cb_transportmode_train.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName()));
		cb_transportmode_tod.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName()));
		cb_transportmode_funicular.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_FUNICULAIRE.getModeName()));

		// Velov, bike and car are not hidden here, so they stay visible whatever modes the
		// database lists.
		cb_transportmode_bus.setVisibility(View.GONE);
  	    cb_transportmode_subway.setVisibility(View.GONE);
  	    cb_transportmode_tramway.setVisibility(View.GONE);
  	    cb_transportmode_ter.setVisibility(View.GONE);
  	    cb_transportmode_tgv.setVisibility(View.GONE);
  	    cb_transportmode_boat.setVisibility(View.GONE);
  	    cb_transportmode_coach.setVisibility(View.GONE);
  	    cb_transportmode_train.setVisibility(View.GONE);
  	    cb_transportmode_tod.setVisibility(View.GONE);
  	    cb_transportmode_funicular.setVisibility(View.GONE);
		
  	    // Matches are exact and case-sensitive. The database name CAR shows the coach checkbox,
  	    // not the car one. An empty list leaves all ten checkboxes hidden.
  	    if(listTransportMode.size()>0){
  	    	for(oTransportMode tmtemp : listTransportMode){		
  	    		if(tmtemp.getName().compareTo("BUS")==0)
  	    			cb_transportmode_bus.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("BOAT")==0)
  	    			cb_transportmode_boat.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("METRO")==0)
  	    			cb_transportmode_subway.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("CAR")==0)
  	    			cb_transportmode_coach.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("TGV")==0)
  	    			cb_transportmode_tgv.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("TER")==0)
  	    			cb_transportmode_ter.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("TRAM")==0)
  	    			cb_transportmode_tramway.setVisibility(View.VISIBLE);
  	    		// AVION, TROLLEY, TAXIBUS, SCOLAIRE, MINIBUS, TADPMR and NAVETTE_ELEC are
  	    		// recognised but show nothing.
  	    		if(tmtemp.getName().compareTo("AVION")==0){
  	    			// no check box for this mode
  	    		}
  	    		if(tmtemp.getName().compareTo("TRAIN")==0)
  	    			cb_transportmode_train.setVisibility(View.VISIBLE);
  	    		if(tmtemp.getName().compareTo("TROLLEY")==0){
  	    			// no check box for this mode
  	    		}
  	    		if(tmtemp.getName().compareTo("FUNICULAIRE")==0){
  	    			cb_transportmode_funicular.setVisibility(View.VISIBLE);
  	    		}
  	    		if(tmtemp.getName().compareTo("TAXIBUS")==0){
  	    			// no check box for this mode
  	    		}
  	    		if(tmtemp.getName().compareTo("SCOLAIRE")==0){
  	    			// no check box for this mode
  	    		}
  	    		// The database name TAD shows the tod checkbox.
  	    		if(tmtemp.getName().compareTo("TAD")==0){
  	    			cb_transportmode_tod.setVisibility(View.VISIBLE);
  	    		}
  	    		if(tmtemp.getName().compareTo("MINIBUS")==0){
  	    			// no check box for this mode
  	    		}
  	    		if(tmtemp.getName().compareTo("TADPMR")==0){
  	    			// no check box for this mode
  	    		}
  	    		if(tmtemp.getName().compareTo("NAVETTE_ELEC")==0){
  	    			// no check box for this mode
  	    		}
  	    	}
  	    }
  	    
	  
	    // The listener is attached only after the train checkbox has its stored value, so that
	    // earlier setChecked call does not reach it.
	    initializeLayoutForTrainCaseWithOnlyOneCheckBox(filterType);
  	    
	}
	

	/**
	 * Listens if the only available train check box has changed, in order to save other not available checkboxes
	 */
	private void initializeLayoutForTrainCaseWithOnlyOneCheckBox(final FilterType filterType) {
		/*
		 * Case where there is only train check box, then we save all other preferences in the same time
		 */
		cb_transportmode_train.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Always saves the train state, and also copies it to TER and TGV whenever their
			// checkbox is hidden at the moment of the change. Example: with TER hidden and train
			// checked, both the train and TER keys get true. These keys are built from
			// filterType.name(), the enum constant such as "HOUR_LINE", plus the TransportMode
			// value as a string, not from the mode prefix the checkboxes use.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( cb_transportmode_ter.getVisibility()==View.GONE)
					SettingsManager.saveBoolean(buttonView.getContext(), filterType.name() + TransportMode.MODE_TER,isChecked);
				if( cb_transportmode_tgv.getVisibility()==View.GONE)
					SettingsManager.saveBoolean(buttonView.getContext(), filterType.name() + TransportMode.MODE_TGV,isChecked);
				 
				SettingsManager.saveBoolean(buttonView.getContext(), filterType.name() + TransportMode.MODE_TRAIN,isChecked);
			}
		});
		
	}
	
  /**
   * The back key is consumed and routed to onBackPressed, returning true; every other key goes to
   * the superclass.
   */
  @Override
  public boolean onKeyDown(int keycode, KeyEvent event) {
    boolean rv = false;
    if (keycode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      rv = true;
    }
    else {
      rv = super.onKeyDown(keycode, event);
    }
    return rv;
  }
  
  /**
   * The exit item calls finishApp, and the welcome-screen item clears G.app's saved activities
   * before starting HomeActivity. Both return true, while any other item returns the superclass
   * result.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = true;

    int itemId = item.getItemId();
    if (itemId == R.id.menu_exit_application) {
      finishApp();
    } else if (itemId == R.id.welcome_screen) {
      // Clear saved activities
      G.app.clearAllActivities();
      IntentUtils.callExplicitIntent(this, HomeActivity.class,true);
    } else {
      rv = super.onOptionsItemSelected(item);
    }

    return rv;
  }

}
