package fr.ixsator.android_v2.parking;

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
import fr.ixsator.android_v2.adapter.ParkingAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oParkingAvailability;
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

public class ParkingActivity extends AppActivity 
{
	/**
	 * The context.
	 */
	private Context context;
	
	/**
	 * The activity.
	 */
	private Activity activity;
	
	/**
	 * The actionbar.
	 */
	@SuppressWarnings("unused")
	private ActionBar actionBar;
	
	/**
	 * The linear layout names.
	 */
	private	LinearLayout	ll_names;
	
	/**
	 * The linear layout distances.
	 */
	private	LinearLayout	ll_distances;
	
	/**
	 * The linear layout free places.
	 */
	private	LinearLayout	ll_freeplaces;
	
	/**
	 * The imageview names.
	 */
	private ImageView		iv_names;
	
	/**
	 * The imageview distances.
	 */
	private ImageView		iv_distances;
	
	/**
	 * The imageview free places.
	 */
	private ImageView		iv_freeplaces;
	
	/**
	 * The textview names.
	 */
	private	TextView		tv_names;
	
	/**
	 * The textview distances.
	 */
	private	TextView		tv_distances;
	
	/**
	 * The textview free places.
	 */
	private	TextView		tv_freeplaces;
	
	/**
	 * The parking listview.
	 */
	protected ListView		lv_parking;
	
	/**
	 * The message layout.
	 */
	private LinearLayout 	ll_message;
	
	/**
	 * The text view message.
	 */
	private TextView 		tv_message;
	
	/**
	 * The parking edit text search.
	 */
	protected ClearableEditText	et_parking;
	
	/**
	 * Predicted layout, for the predicted time.
	 */
	private LinearLayout predictedTimeLayout;
	 
	/**
	 * The seek bar for the predicted time.
	 */
	private SeekBar predictedTimeSeekBar;
	
	/**
	 * The textview for the predicted time.
	 */
	private TextView predictedTimeTextView;

	/**
	 * The parking availabilities for the predicted offset time.
	 */
	private Map<Integer,oParkingAvailability> predictedParkingAvailabilities = new HashMap<Integer,oParkingAvailability>();
	
	/**
	 * The interval in minute between each predicted time proposal.
	 */
	private final int intervalPredicted = 6;
	
	/**
	 * The asked predicted time.
	 */
	private int predictedTime = 0;
	private int predictedRequestCount = 0;
	
	/**
	 * The parking list.
	 */
	protected ArrayList<Object>	ListParkings = new ArrayList<Object>();
	
	/**
	 * The parking adapter.
	 */
	@SuppressWarnings("rawtypes")
	protected ListAdapter	adapter;
	
	protected ParkingBikeMapActivity.Flags flagsParkingType;
	
	/**
	 * The smartmoves dabatase.
	 */
	protected SmartmovesDB	DB = null;
	
	/**
	 * The initial message height.
	 */
	private int initialMessageHeight = 0;
	
	/**
	 * Flag that indicates if a message is already displaying.
	 */
	private boolean bMessageDisplayed = false;
	
	/**
	 * Flag that defines if the expendable slide support is unactivated.
	 */
	protected boolean isExpendableSlideUnactivated = false;
	
	/**
	 * Flag Sort distance
	 */
	private boolean	bSortDistance = true;
	
	/**
	 * Flag Sort name
	 */
	private boolean	bSortName = true;
	
	/**
	 * Flag Sort free places
	 */
	private boolean	bSortFreePlaces = true;
	
	/**
	 * The chosen sort order ( 0 distance, 1 name, 2 free places).
	 */
	private int		sort = 0;
	
    /** Crouton loading messages **/
    private Crouton crouton_loading = null;
    private View	crouton_loading_view = null;
    private TextView crouton_loading_tv = null;
    private ProgressBar crouton_loading_pb = null;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_activity);
		
		context = this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		G.set(getClass().getName(), this);
		
		// Get the resources id
		this.ll_names 			= (LinearLayout)findViewById(R.id.parking_ll_name);
		this.ll_distances 		= (LinearLayout)findViewById(R.id.parking_ll_distance);
		this.ll_freeplaces 		= (LinearLayout)findViewById(R.id.parking_ll_places);
		this.iv_names 			= (ImageView)findViewById(R.id.parking_iv_sort_name);
		this.iv_distances 		= (ImageView)findViewById(R.id.parking_iv_sort_distance);
		this.iv_freeplaces 		= (ImageView)findViewById(R.id.parking_iv_sort_places);
		this.tv_names 			= (TextView)findViewById(R.id.parking_tv_name);
		this.tv_distances 		= (TextView)findViewById(R.id.parking_tv_distance);
		this.tv_freeplaces 		= (TextView)findViewById(R.id.parking_tv_places);
		this.lv_parking 		= (ListView)findViewById(R.id.parking_lv_parking);
		this.ll_message 		= (LinearLayout)findViewById(R.id.parking_ll_message);
		this.tv_message 		= (TextView)findViewById(R.id.parking_tv_message);
		this.et_parking			= (ClearableEditText)findViewById(R.id.parking_et_parking);
		
		this.et_parking.setClickable(true);
		this.et_parking.setSingleLine(true);
		
		// Activate the predicted time if necessary.
		activatePredictedTime();

		
		// Define the action when the user validates
		this.et_parking.setOnKeyListener(
				new View.OnKeyListener() 
				{
					public boolean onKey( View v, int keyCode, KeyEvent event ) 
					{
						boolean bKey = false;
						// Only the ENTER key press is consumed. Returning true stops the field
						// from handling ENTER itself. The keyboard is hidden 300 ms later.
						if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
						{
							(new Handler()).postDelayed(
									new Runnable() 
									{
										public void run() 
										{
											Tools.hideSoftKeyboard(activity, et_parking);
										}
									}, 300);
							
							bKey = true;
						}
						
						return bKey;
					}
				}
			);
		
        /** Crouton icon loading message **/
        this.crouton_loading_view 	= this.activity.getLayoutInflater().inflate(R.layout.crouton_loading, null);
        this.crouton_loading_tv = (TextView)this.crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);
        this.crouton_loading_pb = (ProgressBar)this.crouton_loading_view.findViewById(R.id.crouton_loading_pb_load);
        this.crouton_loading_pb.setVisibility(ProgressBar.INVISIBLE);
		
		// Save the initial message height
		this.ll_message.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		this.initialMessageHeight = this.ll_message.getMeasuredHeight();
		
		// Hide the message at creation
		this.ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
		
		// Save the database instance
		this.DB = G.app.getDB();
		
		// Get if need to work with expendable slide behavior
		this.isExpendableSlideUnactivated = this.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
		
		
		
		//Get the parking availabilities and places
		Cursor cParkings = null;
		String catIn = "";
		String catEx = "";
		// The intent's flags are used as an ordinal into ParkingBikeMapActivity.Flags. A value
		// outside that enum's range throws. Any value other than PARKING or PARK_AND_RIDE leaves
		// catIn empty.
		flagsParkingType = ParkingBikeMapActivity.Flags.values()[this.getIntent().getFlags()];
		
		switch (flagsParkingType)
		{
			case PARKING:
				catIn+=this.getResources().getInteger(R.integer.category_place_parking);
			break;
			
			case PARK_AND_RIDE:
				catIn+=this.getResources().getInteger(R.integer.category_place_parkandride);
			break;
			
			default:
				// No flag (NONE): the parkings and the park and ride parkings, as on ParkingBikeMapActivity
				catIn+=this.getResources().getInteger(R.integer.category_place_parking) + "," + this.getResources().getInteger(R.integer.category_place_parkandride);
			break;
		}
		
		// Get the parking availabilities & places
		cParkings = this.DB.getParkingAvailabilitiesAndPlaces(catIn, catEx);
		this.addParkingsInList(cParkings, this.ListParkings);
		
    	// Sort the list wityh the default sort
    	sortList(sort);
		
    	// Set the adapter for the listview, even when the list is empty
    	if(this.lv_parking.getAdapter() == null)
    	{
    		// Choose the adapter
    		if(this.isExpendableSlideUnactivated)
    		{		
    			// When expandable slides are off, the ParkingAdapter is used directly. Otherwise
    			// it is wrapped, and onSearchAction and sortList unwrap it with getWrappedAdapter.
    			this.adapter = new ParkingAdapter(this, R.layout.parking_display,ListParkings); 
    		}
    		else 
    		{
    			this.adapter = new SlideExpandableListAdapter(new ParkingAdapter(this, R.layout.parking_display,ListParkings), R.id.parking_display_menu_btn_trigger, R.id.parking_display_menu);
    			
    			// Set the click to expend the slide
    			this.lv_parking.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    			{
    				@Override
    				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) 
    				{
    					// A tap anywhere on a row acts like a tap on its menu trigger, which
    					// expands or collapses that row's menu.
    					v.findViewById(R.id.parking_display_menu_btn_trigger).callOnClick();
    				}
    			});
    		}
    		
    		this.lv_parking.setOnScrollListener(new AbsListView.OnScrollListener() 
    		{
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
                {
                        
                }
                
        		@Override
        		public void onScrollStateChanged(AbsListView view, int scrollState) 
        		{
					// Hide the softkeyboard when the user scrolls the list
					Tools.hideSoftKeyboard(activity, et_parking);
        		}
        	});
            
    		this.lv_parking.setAdapter(this.adapter);
    	}
		
		// We add value entered in the edittext
    	this.et_parking.addTextChangedListener(new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Nothing to do
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				// Nothing to do
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				// Every character typed or deleted reloads the list from the database.
				onSearchAction();
			}
    	});
		
		// Set the listener to sort on the name
		this.ll_names.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// sortList is called before sort is updated, and it flips bSortName. The icon
				// below is therefore chosen from the direction of the next click, not the one just
				// applied.
				sortList(1);
				sort = 1;
				
        		if(bSortName == false) 
        		{
        			iv_names.setImageResource(R.drawable.tri_b_color);
        		}
        		else 
        		{        		
        			iv_names.setImageResource(R.drawable.tri_c_color);
        		}
        		
        		iv_distances.setImageResource(R.drawable.tri_a_grey);
        		iv_freeplaces.setImageResource(R.drawable.tri_a_grey);
			}
		});
		
		
		
		// Set the listener to sort on the distance
		this.ll_distances.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortList(0);
				sort = 0;
				
        		if(bSortDistance == false) 
        		{
        			iv_distances.setImageResource(R.drawable.tri_b_color);;
        		}
        		else 
        		{        		
        			iv_distances.setImageResource(R.drawable.tri_c_color);
        		}
        		
        		iv_names.setImageResource(R.drawable.tri_a_grey);
        		iv_freeplaces.setImageResource(R.drawable.tri_a_grey);
			}
		});
		
		
		
		// Set the listener to sort on the free places
		this.ll_freeplaces.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				sortList(2);
				sort = 2;
				
        		if(bSortFreePlaces == false) 
        		{
        			iv_freeplaces.setImageResource(R.drawable.tri_b_color);;
        		}
        		else 
        		{        		
        			iv_freeplaces.setImageResource(R.drawable.tri_c_color);
        		}
        		
        		iv_distances.setImageResource(R.drawable.tri_a_grey);
        		iv_names.setImageResource(R.drawable.tri_a_grey);
			}
		});
		
		// Display the default sort distance
		iv_distances.setImageResource(R.drawable.tri_b_color);
            	
		// Display the message
		(new Handler()).postDelayed(
			new Runnable() 
			{
				public void run() 
				{
					displayMessage();
				}
			}, 500);
	}
	
	/**
	 * Activate the predicted time tools if the project parameter is set to true.
	 */
	private void activatePredictedTime(){
		
		if(this.getResources().getBoolean(R.bool.specific_project_predicted_parking_availability_activated) == true){
			// Get the reference the views for the predicted time.
			predictedTimeLayout  = (LinearLayout)findViewById(R.id.parking_activity_predicted_layout);
			predictedTimeSeekBar = (SeekBar)findViewById(R.id.parking_activity_sb_predicted);
			predictedTimeTextView = (TextView)findViewById(R.id.parking_activity_tv_predicted);
			// Set the layout to visible
			predictedTimeLayout.setVisibility(LinearLayout.VISIBLE);
			
			// On seek bar listener : 
			predictedTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Remove any predicted data waiting for its last use.
					predictedParkingAvailabilities.clear();
					final int requestCount = predictedRequestCount;
					
					// We go to see some new prediction data if we are interested on the future.
					if(predictedTime > 0)
					{
						HttpAsync httpParkingAvailability = new HttpAsync()
						{
							public void onSuccess() 
							{
								// Fill the ListParking with the received data, and set the predicted parking availability.
								if(requestCount == predictedRequestCount)
									parkingAvailabilityLoaded(tag, response);
							}
		
							public void onError() 
							{
								// Display an error Toast.
								if(requestCount == predictedRequestCount)
									parkingAvailabilityError(tag, exception);
							}
						};
						
						// Request the parking availability data.
						Calendar rightNow = Calendar.getInstance();
						// Minutes since local midnight, plus the chosen offset, form the requested
						// time. Example: at 14:30 with an offset of 18, the request is for minute
						// 888.
						int minutesInTheDay = rightNow.get(Calendar.HOUR_OF_DAY)*60 + rightNow.get(Calendar.MINUTE);	// The time of the request.
						httpParkingAvailability.request(WsUrl.getParkingAvailibilityUrlStringPredicted(minutesInTheDay+predictedTime));
					}
					else {
						// Revert last sort to display the list.
						switch(sort)
						{
							case 0: 
								bSortDistance = !bSortDistance ? true : false;	
							break;
							
							case 1:	
								bSortName = !bSortName;
							break;
							
							case 2: 
								bSortFreePlaces = !bSortFreePlaces ? true : false;	
							break;
							
							default: 
							break;
						}
						onSearchAction();
						sortList(sort);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					// Nothing to do
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Calculate the choosen amount of time in minutes.
					predictedTime = intervalPredicted*progress;
					predictedRequestCount++;
					
					// Display the choosen amount of time and get the realTime data from the ServiceMain.
					if(progress > 0)
					{
						predictedTimeTextView.setText(Integer.toString(predictedTime)+" "+context.getString(R.string.maproadtraffic_activity_seek_minute));
						// Stop the ServiceMain since we are not interested in the realtime data but in the predicted data.
						ServiceMain.stopsServiceParkingAvailability();
					}
					else
					{
						predictedTimeTextView.setText(context.getString(R.string.maproadtraffic_activity_seek_realtime));
						// Start the ServiceMain since we are interested in the realtime data.
						ServiceMain.startServiceParkingAvailability();
					}
				}
			});
		}
	}
	
	/**
	 * Stores each predicted availability by its ref, replacing any earlier entry with the same
	 * ref. addParkingsInList then reads these by each parking's LpImportId. The list is reloaded
	 * through onSearchAction so the values are applied.
	 */
	private void parkingAvailabilityLoaded(String tag[],byte response[]) 
	{
		// Parse the response.
		String jsonResponse = new String(response);
		List<oParkingAvailability> oParkingAvailabilities = AvailabilityHelper.parseJsonParkingResponse(jsonResponse);
		
		// Add the parking availabilities to the this.predictedParkingAvailabilities.
		for(oParkingAvailability parkingAvailability : oParkingAvailabilities){
			this.predictedParkingAvailabilities.put(parkingAvailability.getRef(), parkingAvailability);
		}
		
		// Revert last sort to display the list.
		switch(sort)
		{
			case 0: 
				bSortDistance = !bSortDistance ? true : false;	
			break;
			
			case 1:	
				bSortName = !bSortName;
			break;
			
			case 2: 
				bSortFreePlaces = !bSortFreePlaces ? true : false;	
			break;
			
			default: 
			break;
		}
		
		onSearchAction();
		sortList(sort);
	}
	
	private void parkingAvailabilityError(String tag[],Exception exception) 
	{
		String msg = this.context.getString(R.string.maproadtraffic_activity_no_data);
		Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void onResume() 
	{
		super.onResume();
		this.log("onResume");
		
		// Removes the marker set before opening the map, once the activity is visible again.
		G.del("new_intent");	
		
		if(predictedTime > 0)
		{
			ServiceMain.stopsServiceParkingAvailability();
		}
	}
	
	public void onPause()
	{
		super.onPause();
		
		if(predictedTime > 0)
		{
			ServiceMain.startServiceParkingAvailability();
		}
	}
	
	public void onBackPressed()
	{
		// Delete from the share objects the Activity
		G.del(getClass().getName());
		
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is the map opened from the menu. Its RESULT_OK closes the application.
		if(requestCode == 0 && resultCode == RESULT_OK)
		{
			finishApp(false);
		}
	}
	
	/**
	 * When the user clicks on search
	 */
	protected void onSearchAction()
	{
		Cursor cParkings;
		
		// Clear the list
		this.ListParkings.clear();
		
		// An empty search field reloads every parking from getAllParkingAvailabilitiesAndPlaces,
		// not the category filter used in onCreate.
		if(this.et_parking.getText().length() > 0)
		{
			String research = this.et_parking.getText().toString();
			cParkings = this.DB.getParkingAvailabilitiesAndPlacesByName(research);
			this.addParkingsInList(cParkings, this.ListParkings);
		}
		else
		{
			cParkings = this.DB.getAllParkingAvailabilitiesAndPlaces();
			this.addParkingsInList(cParkings, this.ListParkings);
		}
		
		// Replenished adapter list
		ParkingAdapter adapterParkings;
		
    	// Change the adapter
    	if(this.isExpendableSlideUnactivated)
    	{		
    		// Show the adapter
			adapterParkings = (ParkingAdapter)this.adapter;
    	}
    	else 
    	{
    		// Show the adapter (none is set when the list was empty at creation)
    		adapterParkings = (this.adapter != null) ? (ParkingAdapter)((SlideExpandableListAdapter)this.adapter).getWrappedAdapter() : null;
    	}
    	
		if(adapterParkings != null) 
		{		
			adapterParkings.updateDataList(this.ListParkings);
			adapterParkings.notifyDataSetChanged();	
		}
		
		// Refresh the list
		this.lv_parking.invalidateViews();
		this.lv_parking.setSelection(0);
	}
	
	/**
	 * Add the parkings from the cursor to the list.
	 * According the position, fill the distance information.
	 */
	protected void addParkingsInList(Cursor cParkings, ArrayList<Object> list)
	{
		// Get the last user position
		oPosition positionUser = G.app.getLastPosition();
		
		// Create a empty location
		Location locationUser = new Location("");
		
		if(positionUser != null)
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
		}
		
		if(cParkings != null)
		{
			if(cParkings.getCount() > 0)
			{
				if(cParkings.moveToFirst())
				{
					do
					{
						// Get a Parking object
						oParking objParking = this.DB.buildParkingFromCursor(cParkings);
						
						// Without a last known position, the distance is set to -1 rather than
						// computed from the empty location.
						if(positionUser != null)
						{
							// Get the parking location
							Location locationParking = new Location("");
							locationParking.setLatitude(Double.parseDouble(objParking.getLatitude()));
							locationParking.setLongitude(Double.parseDouble(objParking.getLongitude()));
							
							// Calculate the distance between the position and the parking
							int distance = (int)locationParking.distanceTo(locationUser);
							
							// Set the distance
							objParking.setDistance(distance);
						}
						else
						{
							// Don't needs of display the distance
							objParking.setDistance(-1);
						}
						
						/**
						 * If a new parking availability has been predicted, use it.
						 */
						if(predictedParkingAvailabilities.size() > 0 && predictedParkingAvailabilities.containsKey(objParking.getLpImportId())){
							
							oParkingAvailability parkingAvailability = predictedParkingAvailabilities.get(objParking.getLpImportId());
							objParking.setFreePlaces(parkingAvailability.getFreePlaces());
							objParking.setStatus(parkingAvailability.getStatus());
							objParking.setRecordedTime(parkingAvailability.getRecordedTime());			
						}
						
						// Add the object in the list
						list.add(objParking);
						
					} while(cParkings.moveToNext());
				}
			}
		}
		
		// Close the cursor
		cParkings.close();
	}
	
	/**
	 * Return the menu layout resource id
	 * @return
	 */
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_parking_activity;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bReturn = true;
		
		switch (item.getItemId()) 
		{
			case R.id.menu_parking_map:
			{
				Intent intentMapProximity = new Intent(this, MapProximityActivity.class); 
				
				// Save the id in shared parameter
				G.set("new_intent", null);
				
				// Put the extra informations
				Bundle infobunbleMapProximity = new Bundle();
				// Type 2 is passed as the proximity type for the map.
				infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 2);	
				intentMapProximity.putExtras(infobunbleMapProximity);
				
				startActivityForResult(intentMapProximity, 0);
				AnimationTool.leftTransitionAnimation(this.activity);
		
				break;
			}
			case R.id.menu_exit_application:
			{
				this.finishApp();
				break;
			}
			case R.id.share: 
			{
				// Share the actual window
		        Sharer.shareViewAsImage((Activity)this, findViewById(android.R.id.content).getRootView(), 
		        						this.getString(R.string.share_standard_subject), 
		        						this.getString(R.string.share_standard_message));
				break;
			}
			case R.id.refresh:
			{
				this.refreshData();
				break;
			}
    	
			case R.id.settings:
			{
	            IntentUtils.callExplicitIntent(this, SettingsActivity.class);				
	            break;
			}
			
			case R.id.welcome_screen:
			{
				G.app.clearAllActivities();				
	            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				break;
			}
			
			default:
			{
				bReturn = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return bReturn;
	}
	
	@Override
   	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		boolean bReturn = false;
		
	    switch(keycode) 
	    {
	    	// BACK goes through onBackPressed so the G entry is removed and the right transition
	    	// animation runs.
	    	case KeyEvent.KEYCODE_BACK:
	    	{
	            this.onBackPressed();
	            bReturn = true;
	            break;
	    	}
	        
	        default :
	        {
	    		bReturn = super.onKeyDown(keycode, event);
	    		break;
	        }
	    }
	    
	    return bReturn;
	}
	
	/**
	 * Refresh the data and display the message
	 */
	public void refreshData()
	{
        // Posted to the UI thread because the list views are changed here. The message is shown
        // again.
        this.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	displayData(true);
            }
        });
	}
	
	
	
	/**
	 * Refresh the data who depends on the position of the user
	 */
	public void refreshPosition()
	{
        // Like refreshData, but without the message, for updates to the user's position.
        this.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	displayData(false);
            }
        });
	}
	
	
	
	/**
	 * Refresh the displayed data, with or without the message
	 * @param bWithMessage
	 */
	@SuppressWarnings("rawtypes")
	private void displayData(boolean bWithMessage)
	{
		// Get the actual top position and the scroll history
    	int index = this.lv_parking.getFirstVisiblePosition();
    	View v = this.lv_parking.getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
		
		// Revert last sort to display the list
		switch(sort)
    	{
			case 0:  bSortDistance = !bSortDistance ? true: false;	break;
			case 1:  bSortName = !bSortName;	break;
			case 2:  bSortFreePlaces = !bSortFreePlaces ? true: false;	break;
			default: break;
    	}
		
		onSearchAction();
    	sortList(sort);
    	
    	// Restore the position
    	if(index < this.ListParkings.size())
    	{
			this.lv_parking.setSelectionFromTop(index, top);
    	}
    	
    	// Display message
    	if(bWithMessage)
    	{
    		displayMessage();
    	}
	}
	
	/**
	 * Display the message with the informations
	 */
	private void displayMessage()
	{
		// bMessageDisplayed blocks a second message while one is showing. It is reset only when
		// the delayed hide runs. Nothing is shown when the list is empty or no parking
		// availability time is recorded.
		if(this.ListParkings.size() > 0 && this.bMessageDisplayed == false)
		{
			this.bMessageDisplayed = true;
			
			// Get the params
	    	int duration = Integer.parseInt(this.context.getString(R.string.Animation_Message_Duration));
	    	int delay = Integer.parseInt(this.context.getString(R.string.Animation_Slide_Duration));
	    	
	    	// Display the message
			oRecordedTime recordedTime = (oRecordedTime)this.DB.getRecordedTime();
			
			if(recordedTime != null){
				
				if(recordedTime.getParkingAvailability() != null)
				{
					this.crouton_loading_tv.setText(this.context.getString(R.string.parking_activity_message)+" "+Tools.getStringAvaibilityTime(recordedTime.getParkingAvailability()));
			        crouton_loading = Crouton.make(activity, crouton_loading_view);
			        // The crouton has an infinite duration and is hidden only by the delayed
			        // runnable below, after Animation_Message_Duration milliseconds. That string
			        // resource must parse as an integer.
			        crouton_loading.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
			        crouton_loading.show();
			        
					// Hide the message
			        (new Handler()).postDelayed(
			    			new Runnable() 
			    			{
								public void run()
								{
									Crouton.hide(crouton_loading);
									bMessageDisplayed = false;
								}
							}, duration);
				}
			}
		}
	}

	/**
	 * Sorts ListParkings by the given key (0 distance, 1 name, 2 free places) and then flips that
	 * key's direction flag. A second call with the same key therefore reverses the order. Any
	 * other value leaves the order unchanged and only refreshes the list. Because of the flip, any
	 * code that only wants to re-apply the current order must first flip the flag back, as the
	 * "Revert last sort" blocks do.
	 */
	private void sortList(int type)
	{
		switch(type)
		{
		case 0:
			this.sortListByDistance(this.ListParkings,this.bSortDistance);
			// The flip happens after sorting, so the flag always holds the direction the next
			// click will use, not the one now shown. Example: bSortDistance is true, so the sort
			// is nearest first and the flag becomes false. The next click sorts farthest first.
			this.bSortDistance = (this.bSortDistance == false) ? true : false;
			break;
		case 1:
			this.sortListByName(this.ListParkings,this.bSortName);
			this.bSortName = (this.bSortName == false) ? true : false;
			break;	
		case 2:
			this.sortListByFreePlaces(this.ListParkings,this.bSortFreePlaces);
			this.bSortFreePlaces =  (this.bSortFreePlaces == false) ? true : false;
			break;
		}
		
		ParkingAdapter adapterParkings;
	    SlideExpandableListAdapter adapter = null;

	    // Get the wrapped adapter if necessary
	    if(this.lv_parking.getAdapter() != null && SlideExpandableListAdapter.class.isInstance(this.lv_parking.getAdapter()))
	    {
	    	adapter =  (SlideExpandableListAdapter) this.lv_parking.getAdapter();  
	    }

		if(adapter != null)
		{		
			// We know that the adapter is a SlideExpandableListAdapter
			// We need to get the list from the ParkingAdapter
			adapterParkings = (ParkingAdapter) adapter.getWrappedAdapter();
			
			if(adapterParkings != null)
			{
				adapterParkings.updateDataList(this.ListParkings);
				adapterParkings.notifyDataSetChanged();
			}
		}
		
		// Refresh the list
		this.lv_parking.invalidateViews();
		// Jumps to the top after every sort. displayData restores its saved scroll position
		// afterwards, so that restore has to come after the call to sortList.
		this.lv_parking.setSelection(0);
	}
	
	
	
	/**
	 * Sort list of parkings by distance
	 * @param ArrayList<Object>
	 */
	@SuppressWarnings("unchecked")
	private void sortListByDistance(ArrayList<Object> list, final boolean desc)
	{
		if(list.size() > 0)
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
        			int iDesc = 1;
        			
		            if(desc == false) {	iDesc = -1; }	        	
		           
	            	oParking m1 = (oParking) o1;
	            	oParking m2 = (oParking) o2;
	            	        	
		            if(m1.getDistance() > m2.getDistance())    { return 1  * iDesc; } 
		            else if(m1.getDistance() == m2.getDistance()) { return 0; } 
		            else    { return -1 * iDesc; } 
		      }
			});
		}
	}
	
	
	
	/**
	 * Sort list of parkings by name
	 * @param ArrayList<Object>
	 */
	@SuppressWarnings("unchecked")
	private void sortListByName(ArrayList<Object> list, final boolean desc)
	{
		if(list.size() > 0)
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					oParking p1 = (oParking)o1;
					oParking p2 = (oParking)o2;
				    
			    	return desc ? p1.getName().compareToIgnoreCase(p2.getName())
			    				: p2.getName().compareToIgnoreCase(p1.getName());
			    }
			});
		}
	}
	
	
	
	/**
	 * Sort list of parkings by free places
	 * @param ArrayList<Object>
	 */
	@SuppressWarnings("unchecked")
	private void sortListByFreePlaces(ArrayList<Object> list, final boolean desc)
	{
		if(list.size() > 0)
		{
			Collections.sort(list, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
		    		int iDesc = 1;
		    		
		            if(desc == false) {	iDesc = -1; }	        
		            
		            oParking p1 = (oParking)o1;
					oParking p2 = (oParking)o2;
		        	
					if(p1.getFreePlaces() > p2.getFreePlaces())    { return 1  * iDesc; } 
					else if(p1.getFreePlaces() == p2.getFreePlaces()) { return 0; } 
					else    { return -1 * iDesc; } 
		      }
			});
		}
	}
}
