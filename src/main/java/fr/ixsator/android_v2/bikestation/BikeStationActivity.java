/*
 * Shows a searchable, sortable list of bike stations with each one's distance from the user's last
 * position and its free bikes and free places, which can be replaced by predicted values for a
 * chosen number of minutes ahead. Rows come from database cursors through addBikeStationsInList
 * into the shared ListBikeStations. onSearchAction refills that list from the search text, and
 * sortList reorders it in place before the list view is redrawn. Each sort column keeps its own
 * direction flag, which sortList flips after every use, so callers that only want a refresh flip
 * it beforehand to keep the current direction. A seek bar picks the prediction offset, stops the
 * realtime availability service while the offset is non-zero, and fetches predictions that
 * override station counts on the next reload.
 */
package fr.ixsator.android_v2.bikestation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.BikeStationAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in G under its class name at creation and removes that entry in onBackPressed;
 * refreshData and refreshPosition are the public entry points that run list updates on the UI
 * thread.
 */
public class BikeStationActivity extends AppActivity {
	private Context context;
	private Activity activity;
	private ActionBar actionBar;
	
	/**
	 * Minutes per seek bar step; predictedTime is this value times the progress, so progress 3
	 * means 18 minutes ahead.
	 */
	private int intervalPredicted = 6;
	
	private ListAdapter mAdapter = null;

	/**
	 * Single backing list shared by the loaders, the sorters and the adapter updates; it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<oBikeStation> ListBikeStations = new ArrayList<oBikeStation>();
	/**
	 * Predicted counts keyed by the availability ref, filled by bikeAvailabilityLoaded and cleared
	 * on each seek bar release; while it holds entries, addBikeStationsInList overrides the
	 * matching stations' counts.
	 */
	private Map<Integer, oBikeStationAvailability> predictedBikeStationAvailabilities = new HashMap<Integer, oBikeStationAvailability>();
	
	private SmartmovesDB DB = null;

	private ClearableEditText et_bikestation;
	private ListView lv_bikestation;

	private LinearLayout ll_message;
	private LinearLayout ll_names;
	private LinearLayout ll_distances;
	private LinearLayout ll_freebikes;
	private LinearLayout ll_freeplaces;
	private LinearLayout predictedTimeLayout;
	private SeekBar predictedTimeSeekBar;
	private TextView predictedTimeTextView;
	
	private TextView tv_message;
	private TextView tv_names;
	private TextView tv_distances;
	private TextView tv_freebikes;
	private TextView tv_freeplaces;

	private ImageView iv_names;
	private ImageView iv_distances;
	private ImageView iv_freebikes;
	private ImageView iv_freeplaces;

	private int initialMessageHeight = 0;
	/**
	 * Stops displayMessage from stacking timestamp croutons; it is reset when the crouton is
	 * hidden.
	 */
	private boolean bMessageDisplayed = false;
	
	/**
	 * When true the list uses a plain BikeStationAdapter with no slide-down row menu and no row
	 * click forwarding.
	 */
	private boolean isExpendableSlideUnactivated = false;
	
	/**
	 * Direction flags, one per column, passed to the sorters and flipped by sortList after each
	 * sort; true sorts smallest first, or A to Z for names.
	 */
	private boolean bSortDistance = true;
	private boolean bSortName = true;
	private boolean bSortFreeBikes = true;
	private boolean bSortFreePlaces = true;
	
	// 0 : distance, 1 : nom, 2 : vélos libres, 3 : places libres
	private int sort = 0;
	
	private Crouton crouton_loading = null;
	private View crouton_loading_view;
	private TextView crouton_loading_tv;
	private ProgressBar crouton_loading_pb;
	
	/**
	 * Offset in minutes from now; 0 means realtime data, and the value decides whether onResume
	 * stops and onPause restarts the availability service.
	 */
	private int predictedTime = 0;
	/**
	 * Incremented on every seek bar change so that responses to an earlier release can be
	 * recognised and dropped.
	 */
	private int predictedRequestCount = 0;
	

	// ------------------------------------------------------------------------------------------------
	// --- Création Activité ---
	// ------------------------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) {
		// --- Paramètres
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bikestation_activity);
		context = this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		// --- Récupère les vues
		ll_names = (LinearLayout) findViewById(R.id.bikestation_ll_name);
		ll_distances = (LinearLayout) findViewById(R.id.bikestation_ll_distance);
		ll_freebikes = (LinearLayout) findViewById(R.id.bikestation_ll_bikes);
		ll_freeplaces = (LinearLayout) findViewById(R.id.bikestation_ll_places);
		
		iv_names = (ImageView) findViewById(R.id.bikestation_iv_sort_name);
		iv_distances = (ImageView) findViewById(R.id.bikestation_iv_sort_distance);
		iv_freebikes = (ImageView) findViewById(R.id.bikestation_iv_sort_bikes);
		iv_freeplaces = (ImageView) findViewById(R.id.bikestation_iv_sort_places);

		tv_names = (TextView) findViewById(R.id.bikestation_tv_name);
		tv_distances = (TextView) findViewById(R.id.bikestation_tv_distance);
		tv_freebikes = (TextView) findViewById(R.id.bikestation_tv_bikes);
		tv_freeplaces = (TextView) findViewById(R.id.bikestation_tv_places);

		lv_bikestation = (ListView) findViewById(R.id.bikestation_lv_bikestation);
		
		ll_message = (LinearLayout) findViewById(R.id.bikestation_ll_message);
		tv_message = (TextView) findViewById(R.id.bikestation_tv_message);
		
		et_bikestation = (ClearableEditText) findViewById(R.id.bikestation_et_bikestation);
		et_bikestation.setClickable(true);
		
		// Wires the prediction seek bar only when the project resource enables it; otherwise the
		// prediction views stay unassigned and predictedTime stays 0.
		activatePredictedTime();

		et_bikestation.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bRet = false;
				// Only the Enter key-down is consumed, and it hides the keyboard 300 ms later;
				// every other key and the matching key-up return false and get default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Tools.hideSoftKeyboard(activity, et_bikestation);
						}
					}, 300);

					bRet = true;
				}
				return bRet;
			}
		});
				
		// Initialize Crouton Loading View
		crouton_loading_view = activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
		crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
		crouton_loading_pb = (ProgressBar) crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
		// The progress bar in this reused crouton view stays hidden; displayMessage only sets its
		// text.
		crouton_loading_pb.setVisibility(View.INVISIBLE);
		
		// Cache le message
		ll_message.measure(0, 0);
		// The natural height is measured before the layout is collapsed to zero, so the message
		// area starts hidden.
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		
		// Load BikeStations
		DB = G.app.getDB();
		
		isExpendableSlideUnactivated = getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);

		// Loads every station with distances, and predictions if any exist, before the first sort.
		Cursor cBikeStations = DB.getAllBikeStationAvailabilitiesAndPlaces();
		addBikeStationsInList(cBikeStations, ListBikeStations);

		// With bSortDistance true this orders nearest first and flips the flag to false, which
		// matches the tri_b_color icon set on iv_distances further down.
		sortList(sort);

		// The adapter and scroll listener are attached at creation, even when no stations exist yet.
		if (lv_bikestation.getAdapter() == null) {
			if(isExpendableSlideUnactivated)
			{
				mAdapter = new BikeStationAdapter(this, R.layout.bikestation_display, ListBikeStations);
			}
			else
			{
				mAdapter = new SlideExpandableListAdapter(new BikeStationAdapter(this,  
																										   R.layout.bikestation_display, 
																										   ListBikeStations), 
																						R.id.bikestation_display_menu_btn_trigger, 
																						R.id.bikestation_display_menu);
			
				// Click on the line on any place of the line that display button
				lv_bikestation.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
						// trigger click on the button of the arrow
						View ToggleView = v.findViewById(R.id.bikestation_display_menu_btn_trigger);
						// Forwarding the click to the row's trigger button lets a tap anywhere on
						// the row open or close its slide menu.
						ToggleView.callOnClick();
					}
				});
			}
			
			lv_bikestation.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					// Every change of scroll state, including the start of a fling, hides the
					// keyboard.
					Tools.hideSoftKeyboard(activity, et_bikestation);	
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){ }
			});
			
			
			lv_bikestation.setAdapter(mAdapter);		
		}

		// Recherche à la frappe
		et_bikestation.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Every text change re-queries the database; this path does not call sortList, so
				// rows keep the order the cursor returns.
				onSearchAction();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			public void afterTextChanged(Editable s) {}
		});

		
		// Sort by name
		ll_names.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sortList sorts with the current flag and then flips it, so the icon test below
				// sees the flipped value: after an A-to-Z sort the flag is false and tri_b_color
				// shows, after Z-to-A tri_c_color shows. A second click reverses the order.
				sortList(1);
				sort = 1;

				if (!bSortName) 
					iv_names.setImageResource(R.drawable.tri_b_color);
				else 
					iv_names.setImageResource(R.drawable.tri_c_color);
	
				// Only the active column shows a coloured arrow; the other three go back to grey.
				iv_distances.setImageResource(R.drawable.tri_a_grey);
				iv_freebikes.setImageResource(R.drawable.tri_a_grey);
				iv_freeplaces.setImageResource(R.drawable.tri_a_grey);
			}
		});

		// Sort by distances
		ll_distances.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the name header with bSortDistance; each column's flag is
				// separate, so returning to a column continues from that column's own last
				// direction.
				sortList(0);
				sort = 0;

				if (!bSortDistance) 
					iv_distances.setImageResource(R.drawable.tri_b_color);
				else 
					iv_distances.setImageResource(R.drawable.tri_c_color);

				iv_names.setImageResource(R.drawable.tri_a_grey);
				iv_freebikes.setImageResource(R.drawable.tri_a_grey);
				iv_freeplaces.setImageResource(R.drawable.tri_a_grey);
			}
		});

		// Sort by bike freebikes
		ll_freebikes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern with bSortFreeBikes; the first click orders fewest free bikes first
				// and shows tri_b_color.
				sortList(2);
				sort = 2;

				if (!bSortFreeBikes) 
					iv_freebikes.setImageResource(R.drawable.tri_b_color);
				else 
					iv_freebikes.setImageResource(R.drawable.tri_c_color);

				iv_names.setImageResource(R.drawable.tri_a_grey);
				iv_distances.setImageResource(R.drawable.tri_a_grey);
				iv_freeplaces.setImageResource(R.drawable.tri_a_grey);
			}
		});

		// Sort by freeplaces
		ll_freeplaces.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern with bSortFreePlaces; the first click orders fewest free places
				// first.
				sortList(3);
				sort = 3;

				if (!bSortFreePlaces) 
					iv_freeplaces.setImageResource(R.drawable.tri_b_color);
				else
					iv_freeplaces.setImageResource(R.drawable.tri_c_color);

				iv_names.setImageResource(R.drawable.tri_a_grey);
				iv_distances.setImageResource(R.drawable.tri_a_grey);
				iv_freebikes.setImageResource(R.drawable.tri_a_grey);
			}
		});

		// Display the message when activity is loaded
		iv_distances.setImageResource(R.drawable.tri_b_color);
		Handler mHandler = new Handler();
		// Shows the last update time 500 ms after creation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				displayMessage();
			}
		}, 500);

	}
	
	
	
	private void activatePredictedTime() {
		boolean predictedActivated = getResources().getBoolean(R.bool.specific_project_predicted_bike_availability_activated);
		
		if (!predictedActivated) {
			return;
		}
		
		predictedTimeLayout = (LinearLayout) findViewById(R.id.bikestation_activity_predicted_layout);
		predictedTimeSeekBar = (SeekBar) findViewById(R.id.bikestation_activity_sb_predicted);
		predictedTimeTextView = (TextView) findViewById(R.id.bikestation_activity_tv_predicted);
		
		predictedTimeLayout.setVisibility(View.VISIBLE);
		
		predictedTimeSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Example: progress 3 gives 18 minutes. The service is stopped as soon as
						// the bar leaves 0 and restarted when it returns to 0, already during the
						// drag and before any request is made.
						predictedTime = intervalPredicted * progress;
						// Every movement bumps the counter, including intermediate drag positions,
						// so only the value read at release is current.
						predictedRequestCount++;
						if (progress > 0) {
							predictedTimeTextView.setText(Integer.toString(predictedTime) + " " + context.getString(R.string.maproadtraffic_activity_seek_minute));
							ServiceMain.stopsServiceBikeStationAvailability();
						} else {
							predictedTimeTextView.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
							ServiceMain.startServiceBikeStationAvailability();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Old predictions are dropped first, so a new offset never mixes with
						// values from the previous one and a return to realtime reloads plain
						// database counts.
						predictedBikeStationAvailabilities.clear();
						// Compared in the callbacks below; if the bar moved again before the
						// response arrived the values differ and the result is ignored. Example:
						// release at count 5, drag on to count 7, and a late reply for 5 is
						// discarded.
						final int requestCount = predictedRequestCount;
						
						if (predictedTime > 0) {
							HttpAsync httpBikeAvailability = new HttpAsync() {
								@Override
								public void onSuccess() {
									if (requestCount == predictedRequestCount)
										bikeAvailabilityLoaded(tag, response);
								}
								
								@Override
								public void onError() {
									if (requestCount == predictedRequestCount)
										bikeAvailabilityError(tag, exception);
								}
							};
							
							Calendar rightNow = Calendar.getInstance();
							// Minutes since midnight plus the offset: at 14:50 with 18 minutes
							// ahead the request asks for minute 908.
							int minutesInTheDay = rightNow.get(Calendar.HOUR_OF_DAY) * 60 + rightNow.get(Calendar.MINUTE);
							
							httpBikeAvailability.request(WsUrl.getBikeStationAvailabilityUrlStringPredicted(minutesInTheDay + predictedTime));
						} else {
							// Flips the active column's flag ahead of time so that sortList, which
							// flips it back after sorting, keeps the present direction instead of
							// reversing it.
							switch(sort) {
							case 0:
								bSortDistance = (bSortDistance) ? false : true;
								break;
							case 1:
								bSortName = (bSortName) ? false : true;
								break;
							case 2:
								bSortFreeBikes = (bSortFreeBikes) ? false : true;
								break;
							case 3:
								bSortFreePlaces = (bSortFreePlaces) ? false : true;
								break;
							}
							
							// Reload first, then sort, because onSearchAction rebuilds the list
							// without ordering it.
							onSearchAction();
							sortList(sort);
						}
					}
		});
	}
	
	private void bikeAvailabilityLoaded(String[] tag, byte[] response) {
		// The response bytes are decoded with the platform default charset.
		String jsonResponse = new String(response);
		List<oBikeStationAvailability> oBikeStationAvailabilities = AvailabilityHelper.parseJsonBikeResponse(jsonResponse);
		
		for (oBikeStationAvailability oBikeStationAvailability: oBikeStationAvailabilities) {
			// A later entry with the same ref replaces an earlier one; stations are matched
			// against these keys through getLpImportId in addBikeStationsInList.
			predictedBikeStationAvailabilities.put(oBikeStationAvailability.getRef(), oBikeStationAvailability);
		}
		
		// Same pre-flip as the realtime branch of the seek bar, so applying predictions keeps the
		// column's direction.
		switch(sort) {
		case 0:
			bSortDistance = (bSortDistance) ? false : true;
			break;
		case 1:
			bSortName = (bSortName) ? false : true;
			break;
		case 2:
			bSortFreeBikes = (bSortFreeBikes) ? false : true;
			break;
		case 3:
			bSortFreePlaces = (bSortFreePlaces) ? false : true;
			break;
		}
		
		onSearchAction();
		sortList(sort);
	}
	
	private void bikeAvailabilityError(String[] tag, Exception exception) {
		// Shows only a short toast; the map was already cleared on release, so stations show
		// database counts on the next reload.
		Toast.makeText(context, R.string.maproadtraffic_activity_no_data, Toast.LENGTH_SHORT).show();
	}
	
	// ------------------------------------------------------------------------------------------------
	// --- Resume Activité ---
	// ------------------------------------------------------------------------------------------------
	public void onResume() {
		super.onResume();

		log("onResume");

		// Supprime le flag
		G.del("new_intent");

		// While a prediction is shown the realtime service stays stopped; onPause restarts it so
		// it runs while this screen is not visible.
		if (predictedTime > 0) {
			ServiceMain.stopsServiceBikeStationAvailability();
		}
	}

	public void onPause() {
		super.onPause();

		if (predictedTime > 0) {
			ServiceMain.startServiceBikeStationAvailability();
		}
	}

	// ------------------------------------------------------------------------------------------------
	// --- Intercepte le bouton "Retour" du mobile ---
	// ------------------------------------------------------------------------------------------------
	public void onBackPressed() {
		// Supprime cette activité dans les paramètres globaux
		G.del(getClass().getName());
		// Drops the registration made in onCreate, then finishes with a rightward transition.
		finish();
		
		AnimationTool.rightTransitionAnimation(activity);
	}

	// ------------------------------------------------------------------------------------------------
	// --- Suite à un appel d'activité ---
	// ------------------------------------------------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Quit Application
		if (requestCode == 0
				&& resultCode == RESULT_OK) {
			// Request code 0 is the one used when the map is launched from the menu; an OK result
			// from it closes the app.
			finishApp(false);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// --- Recherche d'une station depuis le nom littéral
	// ------------------------------------------------------------------------------------------------
	private void onSearchAction() {
		// If the chosen query returns no rows the list stays empty and the view shows nothing.
		ListBikeStations.clear();
		// Non-empty search text filters by name through the database; empty text loads every
		// station.
		if (et_bikestation.getText().length() > 0) {
			Cursor cBikeStations = DB.getBikeStationAvailabilitiesAndPlacesByName(et_bikestation.getText().toString());
			addBikeStationsInList(cBikeStations, ListBikeStations);
		} else {
			Cursor cBikeStations = DB.getAllBikeStationAvailabilitiesAndPlaces();
			addBikeStationsInList(cBikeStations, ListBikeStations);
		}

		BikeStationAdapter adapterBikeStations;
		
		if(isExpendableSlideUnactivated)
		{
			// Without the slide wrapper, mAdapter is the BikeStationAdapter itself. It is set at
			// creation, so later results reach the list.
			adapterBikeStations = (BikeStationAdapter) mAdapter;
		}
		else
		{
			// With the slide wrapper, the list data lives in the wrapped adapter; mAdapter is null
			// only before onCreate assigns it.
			adapterBikeStations = (mAdapter == null) ? null : (BikeStationAdapter) ((SlideExpandableListAdapter) mAdapter).getWrappedAdapter();
		}

		if (adapterBikeStations != null) {
			adapterBikeStations.updateDataList(ListBikeStations);
			adapterBikeStations.notifyDataSetChanged();
		}

		// Redraws and jumps to the top; displayData restores its own scroll position afterwards.
		lv_bikestation.invalidateViews();
		lv_bikestation.setSelection(0);
	}

	// ------------------------------------------------------------------------------------------------
	// --- Remplissage ListBikeStations
	// ------------------------------------------------------------------------------------------------
	private void addBikeStationsInList(Cursor cBikeStations, ArrayList<oBikeStation> list) 
	{
		// Last known position; when it is null every station gets distance -1, which places those
		// stations first in the nearest-first order.
		oPosition positionUser = G.app.getLastPosition();
		int iCount = cBikeStations.getCount(), iDistance = -1;
		
		Location locationUser = new Location("");
		Location locationBikeStation;
		if (positionUser != null) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		

		// An empty cursor, or one that cannot move to its first row, adds nothing, but the cursor
		// is still closed below.
		if (cBikeStations == null
				|| cBikeStations != null && cBikeStations.getCount() <= 0
				|| cBikeStations != null && !cBikeStations.moveToFirst()) {
		} else {
			oBikeStation objBikeStation;
			do {
				objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
				if (positionUser != null) {
					locationBikeStation = new Location("");
					// Station coordinates are stored as strings and parsed here; a non-numeric
					// value throws NumberFormatException.
					locationBikeStation.setLatitude(Double.parseDouble(objBikeStation.getLatitude()));
					locationBikeStation.setLongitude(Double.parseDouble(objBikeStation.getLongitude()));
					
					// distanceTo gives metres as a float and the cast truncates, so 452.9 m
					// becomes 452.
					iDistance = (int) locationBikeStation.distanceTo(locationUser);
					objBikeStation.setDistance(iDistance);
					
				} else {
					objBikeStation.setDistance(-1);
				}
				
				
				// Predicted free bikes, free places, status and recorded time replace the database
				// values for matching stations; name and distance are left as loaded.
				if (predictedBikeStationAvailabilities.size() > 0 && predictedBikeStationAvailabilities.containsKey(objBikeStation.getLpImportId())) {
					oBikeStationAvailability oBikeStationAvailability = predictedBikeStationAvailabilities.get(objBikeStation.getLpImportId());
					
					objBikeStation.setFreeBikes(oBikeStationAvailability.getFreeBikes());
					objBikeStation.setFreePlaces(oBikeStationAvailability.getFreePlaces());
					objBikeStation.setStatus(oBikeStationAvailability.getStatus());
					objBikeStation.setRecordedTime(oBikeStationAvailability.getRecordedTime());
				}

				list.add(objBikeStation);
			} while (cBikeStations.moveToNext());
		}
		// The cursor is closed here, so every caller passes a fresh one.
		cBikeStations.close();
	}

	// ------------------------------------------------------------------------------------------------
	// --- Menu : CRÉATION
	// ------------------------------------------------------------------------------------------------
	protected int getMenuLayoutResId() {
		return R.menu.menu_bikestation_activity;
	}

	// ------------------------------------------------------------------------------------------------
	// --- Menu : Actions
	// ------------------------------------------------------------------------------------------------
	public boolean onOptionsItemSelected(MenuItem item) {
		// Map
		if (item.getItemId() == R.id.menu_bikestation_map) {
			// Launched with request code 0, which onActivityResult checks; the new_intent flag set
			// here is cleared again in onResume.
			Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
			G.set("new_intent", null);
			Bundle infobunbleMapProximity = new Bundle();
			infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 1);
			intentMapProximity.putExtras(infobunbleMapProximity);
			startActivityForResult(intentMapProximity, 0);
			AnimationTool.leftTransitionAnimation(activity);
		}
		
		// Quitter
	    else if(item.getItemId()==R.id.menu_exit_application) 
	    {
	    	finishApp();
	    }
	    
	    // Share
		 else if (item.getItemId() == R.id.share) {
	    	Sharer.shareViewAsImage(	BikeStationActivity.this, 
							    		findViewById(android.R.id.content).getRootView(), 
							    		getString(R.string.share_standard_subject),
							    		getString(R.string.share_standard_message));
	    }
		 
		// Refresh
		 else if (item.getItemId() == R.id.refresh) {
			refreshData();
	    }
		 
		 else if(item.getItemId() == R.id.settings) {
			IntentUtils.callExplicitIntent(BikeStationActivity.this, SettingsActivity.class);
		    }
		 
		// Navigation : Accueil
		else if (item.getItemId() == R.id.welcome_screen) {
			// Clears the activity stack before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(BikeStationActivity.this, HomeActivity.class, true);
		} 
		else
			return super.onOptionsItemSelected(item);

		// Every branch above except the fallback reports the item as handled.
		return true;
	}

	// ------------------------------------------------------------------------------------------------
	// --- Touche retour
	// ------------------------------------------------------------------------------------------------
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bRet = false;
		// Si la touche est une action retour...
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// The back key always goes through onBackPressed, so the G entry is removed and the
			// transition plays.
			onBackPressed();
			bRet = true;
		} else
			bRet = super.onKeyDown(keycode, event);
		return bRet;
	}

	// ------------------------------------------------------------------------------------------------
	// --- Rafraichissement des données
	// ------------------------------------------------------------------------------------------------
	public void refreshData() {
		// Callable from any thread because the reload runs on the UI thread; refreshData also
		// shows the update message, while refreshPosition reloads without it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayData(true);
			}
		});
	}

	public void refreshPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayData(false);
			}
		});
	}

	// ------------------------------------------------------------------------------------------------
	// --- Affichage des données, données rechargées
	// ------------------------------------------------------------------------------------------------
	private void displayData(boolean bWithMessage) {
		// Récupère le début de la liste avec le top de l'élément
		int index = lv_bikestation.getFirstVisiblePosition();
		// The first visible row and its pixel offset are saved because the reload and sort reset
		// the list to the top.
		View v = lv_bikestation.getChildAt(0);
		int pixelFromTop = (v == null) ? 0 : v.getTop();

		// Sort
		switch (sort) {
		// Pre-flip so that sortList keeps the present direction rather than reversing it.
		case 0:
			bSortDistance = (bSortDistance) ? false : true;
			break;
		case 1:
			bSortName = (bSortName) ? false : true;
			break;
		case 2:
			bSortFreeBikes = (bSortFreeBikes) ? false : true;
			break;
		case 3:
			bSortFreePlaces = (bSortFreePlaces) ? false : true;
			break;
		}
		
		onSearchAction();
		sortList(sort);

		// The old position is restored only if that row still exists; when the reload yields fewer
		// rows the list stays at the top.
		if (index < ListBikeStations.size())
			lv_bikestation.setSelectionFromTop(index, pixelFromTop);

		// Display message
		if (bWithMessage)
			displayMessage();

	}
	
	// ------------------------------------------------------------------------------------------------
	// --- Display Last Update Time
	// ------------------------------------------------------------------------------------------------
	private void displayMessage() {
		// Nothing is shown for an empty list, while a crouton is already up, or when no
		// availability time is recorded.
		if (ListBikeStations.size() > 0 && !bMessageDisplayed) 
		{
			bMessageDisplayed = true;
			// Duration in milliseconds read from a string resource; a non-numeric value throws
			// NumberFormatException.
			int duration = Integer.parseInt(context.getString(R.string.Animation_Message_Duration));
			oRecordedTime rT = (oRecordedTime) DB.getRecordedTime();
			if (rT != null && rT.getBikeStationAvailability() != null) 
			{
				crouton_loading_tv.setText(context.getString(R.string.bikestation_activity_message) + " " + Tools.getStringAvaibilityTime(rT.getBikeStationAvailability()));
				crouton_loading = Crouton.make(activity, crouton_loading_view);
				// Infinite duration, so the crouton stays until the handler below hides it after
				// duration milliseconds and clears the guard.
				crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
				crouton_loading.show();

				// Au bout de "duration" millisecondes, on retire le Crouton
				Handler alertHandler = new Handler();
				alertHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Crouton.hide(crouton_loading);
						bMessageDisplayed = false;
					}
				}, duration);
			}
		}
	}
	
	// ------------------------------------------------------------------------------------------------
	// --- Trie les données de la liste
	// ------------------------------------------------------------------------------------------------
	private void sortList(int type) 
	{
		// Sorts with the column's current flag and then flips it, so two calls in a row give
		// opposite orders; a type outside 0 to 3 sorts nothing but still redraws.
		switch (type) {

			// Trie par distances
			case 0:
				sortListByDistance(ListBikeStations, bSortDistance);
				bSortDistance = (bSortDistance) ? false : true;
				break;
	
			// Trie par nom
			case 1:
				sortListByName(ListBikeStations, bSortName);
				bSortName = (bSortName) ? false : true;
				break;
	
			// Trie par freebikes
			case 2:
				sortListByFreeBikes(ListBikeStations, bSortFreeBikes);
				bSortFreeBikes = (bSortFreeBikes) ? false : true;
				break;
	
			// Trie par freeplaces
			case 3:
				sortListByFreePlaces(ListBikeStations, bSortFreePlaces);
				bSortFreePlaces = (bSortFreePlaces) ? false : true;
				break;
			}
			
			SlideExpandableListAdapter adapter = null;

			// Only the slide wrapper case pushes the list into the adapter here; a plain
			// BikeStationAdapter gets only the redraw below.
			if (lv_bikestation.getAdapter() != null && SlideExpandableListAdapter.class.isInstance(lv_bikestation.getAdapter())) {
				adapter = (SlideExpandableListAdapter) lv_bikestation.getAdapter();
			}

			if (adapter != null) {
				BikeStationAdapter adapterBikeStations = (BikeStationAdapter) adapter.getWrappedAdapter();
				if (adapterBikeStations != null) {
					adapterBikeStations.updateDataList(ListBikeStations);
					adapterBikeStations.notifyDataSetChanged();
				}

			}

			lv_bikestation.invalidateViews();
			lv_bikestation.setSelection(0);
	}
		

	// ------------------------------------------------------------------------------------------------
	// --- Trie des bikestationS / distances
	// ------------------------------------------------------------------------------------------------
	private void sortListByDistance(ArrayList<oBikeStation> list, final boolean desc) 
	{
		// An empty list skips sorting.
		if (list.size() > 0) 
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					int res;
					// With the flag true iDesc is 1, so a farther station compares greater and the
					// order is nearest first, for example 120 m, 450 m, 900 m; with false it
					// becomes 900, 450, 120.
					int iDesc = (desc) ? 1 : -1;
					oBikeStation b1 = (oBikeStation) o1;
					oBikeStation b2 = (oBikeStation) o2;
					
					if (b1.getDistance() > b2.getDistance())
					{
						res = iDesc * +1;
					}
					else if (b1.getDistance() == b2.getDistance())
					{
						// Equal distances return 0, and Collections.sort is stable, so tied
						// stations keep their earlier relative order.
						res = 0;
					}
					else
					{
						res = iDesc * -1;
					}
					return res;
				}
			});
		}
	}

	// ------------------------------------------------------------------------------------------------
	// --- Trie des bikestationS / name
	// ------------------------------------------------------------------------------------------------
	private void sortListByName(ArrayList<oBikeStation> list, final boolean desc) {

		if (list.size() > 0) {
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) 
				{
					oBikeStation b1 = (oBikeStation) o1;
					oBikeStation b2 = (oBikeStation) o2;
					// compareToIgnoreCase makes names differing only in case tie; true gives A to
					// Z and false gives Z to A.
					if (desc)
						return b1.getName().compareToIgnoreCase(b2.getName());
					else
						return b2.getName().compareToIgnoreCase(b1.getName());
				}
			});
		}

	}

	// ------------------------------------------------------------------------------------------------
	// --- Trie des bikestationS / free bikes
	// ------------------------------------------------------------------------------------------------
	private void sortListByFreeBikes(ArrayList<oBikeStation> list,final boolean desc) {
		if (list.size() > 0) 
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					int res;
					// Same scheme as distance: true puts the fewest free bikes first, for example
					// 0, 3, 10.
					int iDesc = (desc) ? 1 : -1;
					oBikeStation b1 = (oBikeStation) o1;
					oBikeStation b2 = (oBikeStation) o2;
					
					if (b1.getFreeBikes() > b2.getFreeBikes())
					{
						res = iDesc * +1;
					}
					else if (b1.getFreeBikes() == b2.getFreeBikes())
					{
						// Ties return 0 and keep their previous relative order.
						res = 0;
					}
					else
					{
						res = iDesc * -1;
					}
					return res;
				}
			});
		}
	}

	// ------------------------------------------------------------------------------------------------
	// --- Trie des bikestationS / free places
	// ------------------------------------------------------------------------------------------------
	private void sortListByFreePlaces(ArrayList<oBikeStation> list, final boolean desc) 
	{
		if (list.size() > 0) 
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					int res;
					// Same scheme again: true puts the fewest free places first, and false puts
					// the most first.
					int iDesc = (desc) ? 1 : -1;
					oBikeStation b1 = (oBikeStation) o1;
					oBikeStation b2 = (oBikeStation) o2;
					
					if (b1.getFreePlaces() > b2.getFreePlaces())
					{
						res = iDesc * +1;
					}
					else if (b1.getFreePlaces() == b2.getFreePlaces())
					{
						res = 0;
					}
					else
					{
						res = iDesc * -1;
					}
					return res;
				}
			});
		}
	}
	
}
