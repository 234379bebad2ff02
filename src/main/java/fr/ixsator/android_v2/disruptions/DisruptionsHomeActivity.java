/*
 * Shows the entry list of disruption categories and sends the user to the matching screen.
 * onCreate builds the choices from an integer-array resource. onResume starts a forced
 * ServiceDisruption refresh, then builds the list, its click handling and the loading banner view.
 * displayMessage depends on that view, so it only works after a first resume. List taps and
 * options-menu items both open activities through IntentUtils, and resource booleans pick between
 * the network and plain transit screens and hide the road menu items.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceDisruption;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

public class DisruptionsHomeActivity extends AppActivity {

	/**
	 * Codes read from the disruption_home_items arrays; a resource value gets a label and a target
	 * screen only when it matches one of these.
	 */
	private final static int ALERTS = 0;
	private final static int PUBLIC_TRANSPORT = 1;
	private final static int MY_LINES = 2;
	private final static int EVENTS = 3;
	private final static int ALL = 4;
	private final static int MY_STOPS = 5;

	private SmartmovesDB DB = null;
	private ListView lv_disruptions_choices;
	/**
	 * Parallel to the list rows: row i of the ListView is choices[i], which the click listener
	 * reads to find the type.
	 */
	private DISRUPTION_CHOICES[] choices;
	private Activity activity;
	private Context context;
	private ActionBar actionBar;
	private Crouton crouton_loading = null;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	/**
	 * True while the loading banner is up, so repeated refreshes do not stack banners.
	 */
	private boolean bMessageDisplayed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptions__home_activity);
		setTitle(R.string.accessibility_title_disruption_home);

		context = this;
		activity = this;

		DB = G.app.getDB();

		// Init action bar
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Registers this instance under its class name; onBackPressed removes the same key.
		G.set(getClass().getName(), this);

		// Init choices
		int[] choicesRes;
		// The compat array is used when the disruption-event feature is on; the same flag also
		// shows the road menu items in onCreateOptionsMenu.
		if (getResources().getBoolean(R.bool.specific_project_disrupt_event_actived)) {
			choicesRes = getResources().getIntArray(R.array.disruption_home_items_compat);
		} else {
			choicesRes = getResources().getIntArray(R.array.disruption_home_items);
		}

		// Row order follows the resource array, so reordering the array reorders the list; e.g. an
		// array {4, 1} gives the All row first, then Public transport.
		this.choices = new DISRUPTION_CHOICES[choicesRes.length];
		for (int i = 0; i < choicesRes.length; i++) {
			switch (choicesRes[i]) {
			case ALERTS:
				this.choices[i] = new DISRUPTION_CHOICES(ALERTS, R.string.disruptions_home_activity_choice_alerts);
				break;
			case PUBLIC_TRANSPORT:
				this.choices[i] = new DISRUPTION_CHOICES(PUBLIC_TRANSPORT, R.string.disruptions_home_activity_choice_public_transport);
				break;
			case MY_LINES:
				this.choices[i] = new DISRUPTION_CHOICES(MY_LINES, R.string.disruptions_home_activity_choice_my_alerts);
				break;
			case EVENTS:
				this.choices[i] = new DISRUPTION_CHOICES(EVENTS, R.string.disruptions_home_activity_choice_disruption_events);
				break;
			case ALL:
				this.choices[i] = new DISRUPTION_CHOICES(ALL, R.string.disruptions_home_activity_choice_all);
				break;
			case MY_STOPS:
				this.choices[i] = new DISRUPTION_CHOICES(MY_STOPS, R.string.disruptions_home_activity_choice_my_stops);
				break;
			}
		}
	}

	private void init() {
		// Init Components
		initComponents();
	}

	private void initComponents() {
		// Init lv
		lv_disruptions_choices = (ListView) findViewById(R.id.disruptions_home_activity_lv_disruptions_choices);
		// ArrayAdapter labels each row with toString(), which DISRUPTION_CHOICES resolves to its
		// string resource.
		lv_disruptions_choices.setAdapter(new ArrayAdapter<DISRUPTION_CHOICES>(this, android.R.layout.simple_list_item_1, choices));
		lv_disruptions_choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (choices[position].type) {
				case ALERTS:
					// Open alert activity
					sendIntent(DisruptionsAlertsActivity.class);
					break;
				case PUBLIC_TRANSPORT:
					// Same flag test as the transit menu item, so the list row and the menu open
					// the same screen.
					if (G.app.context.getResources().getBoolean(
							R.bool.specific_project_disruptions_transit_by_network_actived))
						sendIntent(DisruptionsTransitNetworkActivity.class);
					else
						sendIntent(DisruptionsTransitActivity.class);
					break;
				case MY_LINES:
					// Open my lines alert activity
					sendIntent(DisruptionsMyAlertsActivity.class);
					break;
				case EVENTS:
					// Open disruption event activity
					sendIntent(DisruptionEventListActivity.class);
					break;
				case ALL:
					// Open all alerts activity
					sendIntent(DisruptionsAllActivity.class);
					break;
				case MY_STOPS:
					// Open stops activity
					sendIntent(DisruptionsMyStopsAlertsActivity.class);
					break;
				}
			}
		});

		// Inflated with a null parent because it is handed to Crouton in displayMessage rather
		// than placed in this layout; it must exist before any refresh.
		crouton_loading_view = this.activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);

		AccessibilityHelper.selectItem(findViewById(R.id.disruptions_home_activity_tv_header));
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Cleared here and set again by sendIntent whenever another screen is opened from this
		// list.
		G.del("new_intent");

		// A forced refresh runs on every resume, not only on creation, and init() then rebuilds
		// the adapter and listener each time.
		startServiceDisruption();

		// Init
		init();
	}

	private void startServiceDisruption() {
		Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
		// Same intent and extra as refreshData; only refreshData also shows the banner.
		intentDisruption.putExtra("forcedRefreshKey", true);
		startService(intentDisruption);
	}

	@Override
	public void onBackPressed() {
		// Removes the key set in onCreate before finishing, then plays the right-hand transition.
		G.del(this.getClass().getName());
		this.finish();
		AnimationTool.rightTransitionAnimation(this.activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK ends the app; any other result is ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK)
			finishApp(false);
	}

	private void sendIntent(Class<?> klass) {
		IntentUtils.callExplicitIntent(this, klass);
		// Set after each launch from the list; onResume deletes it again.
		G.set("new_intent", null);
	}

	/**
	 * Pairs a choice code with the string resource shown for it; as an inner class, toString can
	 * call the activity's getString.
	 */
	private class DISRUPTION_CHOICES {

		private int verboseResId;

		public int type;

		private DISRUPTION_CHOICES(int type, int verboseResId) {
			this.verboseResId = verboseResId;
			this.type = type;
		}

		@Override
		public String toString() {
			return getString(this.verboseResId);
		}

	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_disruption_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuDisplayed = super.onCreateOptionsMenu(menu);
		boolean disruptEventEnabled = getResources().getBoolean(R.bool.specific_project_disrupt_event_actived);
		// Road events and road works items stay hidden unless the disruption-event flag is on.
		menu.findItem(R.id.disrupts_road_events).setVisible(disruptEventEnabled);
		menu.findItem(R.id.disrupts_road_work).setVisible(disruptEventEnabled);

		return menuDisplayed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application) {
			finishApp();
		} else if (itemId == R.id.disrupts_transit) {
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			else
				IntentUtils.callExplicitIntent(this, DisruptionsTransitActivity.class);
		} else if (itemId == R.id.disrupts_favorites_lines) {
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		} else if (itemId == R.id.disrupts_road_events || itemId == R.id.disrupts_road_work) {
			Bundle infoBundle = new Bundle();
			// Exactly one flag is true: road events gives OTHERS true and ROAD_WORKS false, and
			// road work gives the reverse.
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, itemId == R.id.disrupts_road_events);
			infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS,
					itemId == R.id.disrupts_road_events ? false : true);
			IntentUtils.callExplicitIntentWithExtraBundle(this, DisruptionEventListActivity.class, infoBundle);
		} else if (itemId == R.id.share)
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		else if (itemId == R.id.refresh)
			refreshData();
		else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (itemId == R.id.welcome_screen) {
			// We need to clear all the activities stack before calling welcome
			// activity
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled;
		// The back key is consumed and sent through onBackPressed, so the key removal and
		// transition run for it too.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keycode, event);
		}

		return handled;
	}

	private void refreshData() {
		Intent intentDisruption = new Intent(G.app.context, ServiceDisruption.class);
		intentDisruption.putExtra("forcedRefreshKey", true);
		startService(intentDisruption);

		// The banner is shown right after the service is started; it does not wait for the service
		// to finish.
		displayMessage();
	}

	protected void displayMessage() {
		// A second call while the banner is up does nothing until the delayed hide resets the
		// flag.
		if (!this.bMessageDisplayed) {
			this.bMessageDisplayed = true;
			// The resource string must hold an integer, since parseInt throws otherwise, and
			// postDelayed reads it as milliseconds; e.g. "3000" hides the banner after three
			// seconds.
			int duration = Integer.parseInt(this.context.getString(R.string.Animation_Message_Duration));
			// The banner text is blanked on each display.
			crouton_loading_tv.setText("");
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			// On force la crouton à ne pas disparaitre
			crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			crouton_loading.show();
			// The infinite Crouton duration plus this delayed hide lets the resource value, not
			// Crouton's default, decide how long the banner stays.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Crouton.hide(crouton_loading);
					bMessageDisplayed = false;
				}
			}, duration);
		}
	}
}
