/*
 * Shows the lines serving one stop, found from a physical or logical stop id passed in the intent,
 * and sends the user on to choose a direction, a timetable or a train station board. onCreate
 * reads the extras, loads the stop and prepares the views. onResume fills the header and builds
 * the sorted, filtered line list, and picks the only entry itself when just one remains.
 * launchSensChoice decides where a chosen line leads, and in favorite mode may register the
 * favorite and close. Result codes 110 (back) and 400 (done) reach the caller through
 * finishAndResult, and a 400 from a child is passed further up.
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HourStopLinesAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class HourStopPhysicalActivity extends AppActivity {

	/**
	 * Extra keys read in onCreate; the physical id wins when present, otherwise the stop is looked
	 * up through the logical id.
	 */
	public static final String EXTRA_STOP_PHYSICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID";
	public static final String EXTRA_STOP_LOGICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID";
	/**
	 * When true the header is hidden, and picking a line with one direction registers a favorite
	 * instead of opening a timetable.
	 */
	public static final String EXTRA_FLAG_IS_FOR_FAVORITE = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE";
	
	/**
	 * Selects which saved transport-mode and network filters apply to this screen's line list.
	 */
	private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;
	
	/**
	 * Activity relative data
	 */
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	/**
	 * Natural height of the message bar, recorded in onCreate before the bar is collapsed to zero
	 * height.
	 */
	private int initialMessageHeight = 0;
	/**
	 * Guards the loading crouton so startMessage shows it at most once and stopMessage only hides
	 * it when shown.
	 */
	private boolean bMessageDisplayed = false;
	private SmartmovesDB DB = null;
	
	/**
	 * GUI
	 */
	private LinearLayout ll_header;
	private LinearLayout ll_message;
	private TextView tv_message;

	private TextView tv_stop_name;
	private TextView tv_stop_city;
	
	private ListView lv_lines;
	private LinearLayout ll_line;
	private HourStopLinesAdapter<oLine> mAdapter;
	
	/**
	 * INTENT data
	 */
	private int physicalStopId = Integer.MIN_VALUE;
	private int logicalStopId = Integer.MIN_VALUE;
	private boolean isForFavorite = false;
	
	private Crouton crouton_loading = null;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	
	/**
	 * Set in onResume when any line belongs to the train network; it makes a null placeholder row
	 * appear at the top and is passed to the adapter.
	 */
	private boolean trainFound = false;
	
	/**
	 * Resolved in onResume either by a configured id or by a configured name.
	 */
	private oNetwork trainNetwork = null;
	private oStop stop = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hourstopphysical_activity);

		this.setTitle(R.string.accessibility_title_schedule_stop);

		context = this;
		activity = this;
		DB = G.app.getDB();
		G.set(this.getClass().getName(), this);
		
		actionBar = this.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ll_header = (LinearLayout) findViewById(R.id.hourstopphysical_activity_header);
		
		ll_message = (LinearLayout) findViewById(R.id.hourstopphysical_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.hourstopphysical_activity_tv_message);
		// measure(0, 0) uses unspecified specs, so the bar's full content height is read before
		// the layout params shrink it to 0.
		ll_message.measure(0, 0);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
				
		tv_stop_name = (TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_name);
		tv_stop_city = (TextView) findViewById(R.id.hourstopphysical_activity_tv_stop_city);

		lv_lines = (ListView) findViewById(R.id.hourstopphysical_activity_lv_lines);
		ll_line = (LinearLayout) findViewById(R.id.hourstopphysical_activity_ll_ligne);
		
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar)crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		
		Bundle infobunble = this.getIntent().getExtras();
		if (infobunble != null) {
			this.physicalStopId = infobunble.getInt(EXTRA_STOP_PHYSICAL_ID,
					Integer.MIN_VALUE);
			this.logicalStopId = infobunble.getInt(EXTRA_STOP_LOGICAL_ID,
					Integer.MIN_VALUE);
			this.isForFavorite = infobunble.getBoolean(EXTRA_FLAG_IS_FOR_FAVORITE, false);
			
			// Falls back to the logical id whenever no physical id was given.
			if(this.physicalStopId != Integer.MIN_VALUE) {
				stop = (oStop) DB.getStop(this.physicalStopId);
			}
			else {
				stop = (oStop) DB.getStopByLogical(this.logicalStopId);
			}

			// The empty view is only set when extras were supplied.
			lv_lines.setEmptyView(findViewById(R.id.hourstopphysical_activity_lv_lines_empty));
		}

		if(!this.isForFavorite) {
			ll_header.setVisibility(View.VISIBLE);
		} else {
			ll_header.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the UI thread because crouton views may only be touched there; startMessage and
	 * stopMessage run back to back in the same pass.
	 */
	public void refreshData() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				startMessage();
				stopMessage();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		log("onResume");

		// Clears the marker that launchSensChoice sets before starting a child screen.
		G.del("new_intent");
		
		// After one second, focus is cleared then requested again on the line block, so the
		// request takes effect even if it already held focus.
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	ll_line.clearFocus();
		    	ll_line.requestFocus();
		    }
		}, 1000);

		
		/* Query the database */
		if (stop != null) {
			// Wrapping in b tags and parsing with Html.fromHtml renders the name bold; any markup
			// inside the name is parsed too.
			tv_stop_name.setText(Html.fromHtml("<b>"
					+ stop.getLogicalName() + "</b>"));

			oCity oCi = (oCity) DB.getCity(stop.getCityId());

			if (oCi != null) {
				tv_stop_city.setText(Html.fromHtml("<b>" + oCi.getName()
						+ "</b>"));
			}

			List<oLine> listLine = DB
					.getAllLinesForLogicalStopAsList(stop.getLogicalId());

			listLine = Tools.getSortedLines(listLine);
			
			// A positive configured id selects the train network directly; zero or a negative
			// value falls back to a lookup by the configured name.
			int specific_network_sncf_id = G.app.context.getResources()
					.getInteger(R.integer.specific_network_sncf_id);
			if (specific_network_sncf_id > 0) {
				this.trainNetwork = (oNetwork) DB
						.getNetwork(specific_network_sncf_id);
			} else {
				this.trainNetwork = (oNetwork) DB.getNetworkByName(
						G.app.context
								.getString(R.string.specific_network_sncf));
			}
			
			ArrayList<Integer> filteredTransportModes = FilterHelper.getFilteredTransportModeIdsAsList(context, FILTER_TYPE);
			ArrayList<Integer> filteredNetworks = FilterHelper.getFilteredProvidersAsList(HourStopPhysicalActivity.this, FILTER_TYPE);
			
			// Walks backwards so remove(i) never shifts entries not yet visited: with three lines,
			// removing index 2 leaves 0 and 1 where they were.
			for (int i = (listLine.size() - 1); i >= 0; i--) {
				oLine line = listLine.get(i);
				
				// Every train-network line is dropped and counted into the single placeholder row;
				// continue skips the filter test for it.
				if (line != null && trainNetwork != null) {
					if (line.getNetworkId() == trainNetwork.getId()) {
						listLine.remove(i);
						trainFound = true;
						continue;
					}
				}
				
				// Filter by networks and transports modes
				if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
					// A line survives only if both its transport mode and its network are in the
					// allowed lists; an allowed mode with a filtered-out network is still removed.
					if ( ! filteredTransportModes.contains(line.getTransportModeId()) || ! filteredNetworks.contains(line.getNetworkId())) {
						listLine.remove(i);
					}
				}
			}
			if (trainFound) {
				// The null at index 0 stands for the train row; the click listener below treats
				// null as that row.
				listLine.add(0, null);
			}

			mAdapter = new HourStopLinesAdapter<oLine>(context,
					R.layout.line_display, listLine, this.trainFound);
			lv_lines.setAdapter(mAdapter);

			lv_lines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View v,
						int position, long id) {

					oLine objLine = mAdapter.getItem(position);
					// The train row opens the station board for the first stop of this logical
					// stop on the train network, on pager page 0; with no such stop nothing
					// happens.
					if (objLine == null) {
						if(trainFound && stop != null && trainNetwork != null) {
							
							Bundle infoBundle = new Bundle();
							List<oStop> listStops = DB.getStopsByLogicalAndNetwork(stop.getLogicalId(), trainNetwork.getId());
							
							if(listStops.size() > 0) {
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, listStops.get(0).getId());
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID, listStops.get(0).getLogicalId());
								infoBundle.putInt(HourStationNextActivity.INTENT_KEY_PAGER_ITEM, 0);
								IntentUtils.callExplicitIntentWithExtraBundle(HourStopPhysicalActivity.this, HourStationNextActivity.class, infoBundle);
							}
						}
					} else {
						launchSensChoice(v, objLine);
					}
				}
			});
			
			// With a single row the click is performed on a throwaway view; performItemClick
			// returns true because a listener is set, so this screen then closes with 400.
			if (mAdapter.getCount() == 1) {
				View temporaryView = new View(context);
				if (lv_lines.performItemClick(temporaryView, 0,
						mAdapter.getItemId(0))) {
					finishAndResult(400);
				}
			}
		} else {
			// Without a stop the list is never filled and only this message is shown.
			tv_stop_name.setText(R.string.hour_stop_physical_activity_invalid_stop);
		}
	}
	
	/**
	 * Opens the next screen for a chosen line. Outside favorite mode, one direction goes straight
	 * to the stop timetable and several go to the direction chooser. In favorite mode, one
	 * direction registers the favorite and closes; several open the chooser in favorite mode.
	 */
	private void launchSensChoice(View v, oLine objLine) {
		Intent intentNext;
		Bundle infobunbleLineSens = new Bundle();
		
		// Used as stop_id outside favorite mode.
		oStop firstPhysicalStopForThisLine = DB.getStopFirstForLineAndLogicalId(objLine.getId(), stop.getLogicalId());
		// Each row holds line id, direction and name in columns 0, 1 and 2.
		Cursor cLineSens = DB.getAllLineSensForStopLogicalIdAndLineId(stop.getLogicalId(), objLine.getId());
		
		if(!isForFavorite) {
			// Exactly one direction: the direction chooser is skipped and the timetable gets line,
			// direction and physical stop at once.
			if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
				
				oLineSens objLineSens = new oLineSens();
				objLineSens.setLineId(cLineSens.getInt(0));
				objLineSens.setSens(cLineSens.getInt(1));
				objLineSens.setName(cLineSens.getString(2));

				infobunbleLineSens.putInt("line_id", objLineSens.getLineId());
				infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
				infobunbleLineSens.putInt("stop_id", firstPhysicalStopForThisLine.getId());

				intentNext = Tools.createIntentByPackage(context,
						HourStopActivity.class);			
			}
			else {
				intentNext = Tools.createIntentByPackage(context,
						HourLineSensActivity.class);

				// Here if we need to pass parameters to called activity
				infobunbleLineSens.putInt("line_id", objLine.getId());
				infobunbleLineSens.putInt("stop_id", firstPhysicalStopForThisLine.getId());
				// passthrough_mode is taken from a resource flag and handed to the direction
				// chooser unchanged.
				infobunbleLineSens.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));				
			}
		}
		else {
			// In favorite mode a single direction resolves the physical stop for this logical
			// stop, line and direction, and the favorite is saved without opening any screen.
			if (cLineSens != null && cLineSens.getCount() == 1 && cLineSens.moveToFirst()) {
				
				oLineSens objLineSens = new oLineSens();
				objLineSens.setLineId(cLineSens.getInt(0));
				objLineSens.setSens(cLineSens.getInt(1));
				objLineSens.setName(cLineSens.getString(2));
				
				oStop physicalStop = DB.getStopForStopLogicalIdAndLineIdAndSens(logicalStopId, objLineSens.getLineId(), objLineSens.getSens());
				
				// Tagging the view with the favorite object happens only when this project setting
				// is on.
				if(context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites)) {
					oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(physicalStop.getId(), objLine.getId(), objLineSens.getSens());
					if(v != null && favoritePtTransit != null) {
						v.setTag(favoritePtTransit);
					}
				}
				
				if(v != null) {
					// The favorite listener is attached to the clicked row view and fired at once
					// with performClick, so a click is what saves the favorite.
					v.setOnClickListener(FavoriteclickListenerFactory.createPtTransitFavoriteClickListener(context, DB, physicalStop.getId(), objLine.getId(), objLineSens.getSens()));	
					v.performClick();
				}
				
				// Closes with 400 so callers close too, and returns before any child screen is
				// started.
				finishAndResult(400);
				
				return;
			}
			
			intentNext = Tools.createIntentByPackage(context,
					HourLineSensActivity.class);

			// Here if we need to pass parameters to called activity
			infobunbleLineSens.putInt("line_id", objLine.getId());
			// Here stop_id carries the logical stop id, unlike the other path, which passes a
			// physical stop id.
			infobunbleLineSens.putInt("stop_id", logicalStopId);
			infobunbleLineSens.putBoolean("is_for_favorite", isForFavorite);
			infobunbleLineSens.putBoolean("finish_on_selection", true);
		}
		
		// Closed only after both branches have read from it.
		if (cLineSens != null) { cLineSens.close(); }
		
		intentNext.putExtras(infobunbleLineSens);

		// Marks a child launch as pending; onResume deletes the marker on return.
		G.set("new_intent", null);

		// Request code 0 is the one onActivityResult handles.
		this.startActivityForResult(intentNext, 0);
		AnimationTool.leftTransitionAnimation(activity);
	}
	
	@Override
	public void onBackPressed() {
		// Removes this screen from the shared registry before closing with code 110.
		G.del(this.getClass().getName());
		finishAndResult();
	}

	/**
	 * Use the onActivityResult with request code. The request code is the same
	 * as the called activity one. The result code is an integer
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From a child screen, RESULT_OK closes the application and 400 closes this screen with
		// 400 too, so a chain of screens unwinds; other codes leave it open.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK)
				this.finishApp(false);
			
			if(resultCode == 400) {
				finishAndResult(400);
			}
			
			break;
		default:
			break;
		}
	}

	public void finishAndResult() {
		finishAndResult(110);
	}

	/**
	 * Inside a parent activity the result is set on the parent, which is the one its caller hears
	 * from.
	 */
	public void finishAndResult(int code) {
		/* If no parent, set the result on this activity, else on the parent */
		if (this.getParent() == null)
			setResult(code, new Intent());
		else
			this.getParent().setResult(code, new Intent());

		finish();
		// Applied after finish() so the closing uses the right-hand transition.
		AnimationTool.rightTransitionAnimation(activity);
	}

	
	/**
	 * MENU related
	 */
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourline_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		switch (item.getItemId()) {
		case R.id.menu_exit_application:
			this.finishApp();
			break;
		// Precedence is department, then city, then single network; when none is enabled the plain
		// line screen opens.
		case R.id.hour_line:
			if (!G.app
					.context
					.getResources()
					.getBoolean(
							R.bool.specific_project_hour_by_department_actived)) {
				if (!G.app
						.context
						.getResources()
						.getBoolean(
								R.bool.specific_project_hour_by_city_actived)) {
					if (!G.app.context.getResources()
							.getBoolean(R.bool.specific_project_hour_by_single_network_actived)) {
						IntentUtils.callExplicitIntent(this,
								HourLineActivity.class);
					} else {
						IntentUtils.callExplicitIntent(this,
								HourLineSingleActivity.class);
					}
				} else {
					IntentUtils.callExplicitIntent(this,
							HourLineCityActivity.class);
				}
			} else {
				IntentUtils.callExplicitIntent(this,
						HourLineDepartmentActivity.class);
			}
			break;
		case R.id.hour_stop:
			IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
			break;
		case R.id.hour_line_favorite:
		case R.id.menu_hourline_favorite:
			
			// With no favorite lines a one-second info crouton replaces the dialog.
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(
						R.string.hourline_activity_no_favorite, Style.INFO,
						1000);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("passthrough_mode", getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				
				Tools.showFavoritesLinesInDialog(	context,
						context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
						HourLineSensActivity.class,
						false, bundle);
			}
			break;
		case R.id.hour_stop_favorite:
			if (DB.getFavoriteStopsCount() == 0) {
				Tools.showCroutonInCurrentActivity(
						R.string.hourstopline_activity_no_favorite, Style.INFO,
						1000);
			} else {
				Tools.showFavoritesStopsInDialog(context,
						context.getResources().getString(
								R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, true);
			}
			break;
		case R.id.share:
			// The whole window root view is captured and shared as an image.
			View messageView = findViewById(android.R.id.content).getRootView();
			Sharer.shareViewAsImage(this, messageView,
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
			break;
		case R.id.refresh:
			refreshData();
			break;
		case R.id.settings:
			// With filters enabled, the filters screen opens for the HOUR_LINE type used above;
			// otherwise general settings open.
			if (this.getResources().getBoolean(
					R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE",
						FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(
						this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
			break;
		case R.id.welcome_screen:
			// Every tracked activity is cleared before the home screen opens.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}
		return bReturn;
	}

	/**
	 * Back key management
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bReturn = false;
		switch (keycode) {
		// Sends the back key through onBackPressed, so it sets result 110 like the system back
		// button.
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			bReturn = true;
			break;
		default:
			bReturn = super.onKeyDown(keycode, event);
			break;
		}
		return bReturn;
	}

	/**
	 * Message, toast or animation related
	 */
	private void startMessage() {
		// The crouton has infinite duration, so it stays until stopMessage hides it.
		if (!bMessageDisplayed) {

			bMessageDisplayed = true;
			
			crouton_loading = Crouton.make(activity, crouton_loading_view);
			
			crouton_loading_tv.setText(context.getString(R.string.hourlinestops_activity_load_in_progress));
			
			crouton_loading.setConfiguration(new Configuration.Builder()
				.setDuration(Configuration.DURATION_INFINITE).build());
			
			crouton_loading.show();
		}
	}

	private void stopMessage() {
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}
}
