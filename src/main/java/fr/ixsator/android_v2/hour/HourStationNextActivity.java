/*
 * Shows the next departures and arrivals at one stop on two swipeable pages. onCreate finds the
 * stop in the local database from intent extras and builds a departure page and an arrival page in
 * a ViewPager. It picks the query time from the user's saved hour or the current time and calls
 * launchStopHour, which sends an asynchronous web request and shows a loading crouton that stays
 * up until hidden. The reply reaches jsonLoaded, which parses each entry by hour API version,
 * sorts the entries into departures and arrivals and hands them to the pages; jsonError only hides
 * the message. Menu entries and a quick-action popup lead to maps, favorites, other hour screens,
 * sharing and settings, and refresh sends a new request.
 */
package fr.ixsator.android_v2.hour;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.pager.GenericPagerAdapter;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.api.ITitlePageListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.pages.HourStationNextPageView;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oHourStation;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WSException;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITitlePageListener so the pager indicator can report page changes, though
 * titlePageChanged does nothing with them.
 */
@SuppressLint("SimpleDateFormat")
public class HourStationNextActivity extends AppActivity implements ITitlePageListener
{
	/////////////////////////////////////////////////:
	//constantes
	public final static String INTENT_KEY_STOP_LOGICAL_ID = HourStationActivity.class.getName() +".stop_logical_id";
	/**
	 * onCreate reads this key with Integer.MIN_VALUE as the marker for an absent value; when it is
	 * present, it takes priority over the logical stop id.
	 */
	public final static String INTENT_KEY_STOP_PHYSICAL_ID = HourStationActivity.class.getName() +".stop_id";
	/**
	 * Page index to open first: 0 is the departure page and 1 the arrival page, following the
	 * order the pages are added in onCreate.
	 */
	public final static String INTENT_KEY_PAGER_ITEM = HourStationActivity.class.getName() +".pager_item";
	
	/**
	 * One comparator instance is shared by all instances and sorts both lists in jsonLoaded before
	 * they are displayed.
	 */
	private final static oHourStation.HourComparator hourComparator = new oHourStation.HourComparator();
	///////////////////////////////////////////////////////////////////
	//attributes 
	private Context context;
	private Button btn_date,btn_time;
	private ImageButton imgbtn_iconfav;
	private ImageView ivActionMenu;
	/**
	 * Created on the first refresh animation and reused afterwards, along with rotationAnimation.
	 */
	private ImageView ivRefresh = null;
	private Animation rotationAnimation = null;
	private oStop mStop;
	private oUser user;
	/**
	 * When this equals "MapLineStopActivity", the map menu item closes this screen instead of
	 * opening a new map. getString can return null, which is why the check in
	 * onOptionsItemSelected tests for null.
	 */
	private String parentName = "";
	private SmartmovesDB DB = null;
	/**
	 * Static reference set in onCreate; the page-change listener and the transition animations go
	 * through it rather than through this.
	 */
	public static Activity activity;
	/**
	 * Keeps startMessage and stopMessage paired, so at most one loading crouton is shown at a
	 * time.
	 */
	private boolean bMessageDisplayed = false;
	/**
	 * Date sent with the last request, not the time of the call; launchStopHour compares new dates
	 * against it to throttle requests.
	 */
	private Date dLastCallStopHour = null;
	private Crouton crouton_loading = null;
	private TextView crouton_loading_tv;
	private View crouton_loading_view;
	/**
	 * The three formats are built in onCreate from string resources; userDateTimeFormat both
	 * parses and writes the user's saved hour.
	 */
	SimpleDateFormat userDateTimeFormat = null;
	SimpleDateFormat dateFormat = null;
	SimpleDateFormat timeFormat = null;
	
    private ViewPager mPager;
    private GenericPagerAdapter mAdapter;
    private PageIndicator mIndicator;
   
	private ActionBar actionBar;
    /**
     * Both pages are the same class; the boolean passed in onCreate is true for departures and
     * false for arrivals.
     */
    private HourStationNextPageView departureHourStationPageView;
    private HourStationNextPageView arrivalHourStationPageView;
    
    /////////////////////////////////////////////////////////////////////////
	/////// functions 
	/////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		int physicalStopId;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstationnext_activity);
		context = this;
		activity = this;
		
		G.set(getClass().getName(), this);
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Bundle infobundle = getIntent().getExtras();
		
		DB = G.app.getDB();
		userDateTimeFormat = new SimpleDateFormat(context.getString(R.string.time_format_dialog));
		dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		timeFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		
		int pagerItem = 0;
		if(infobundle != null)
		{
			parentName = infobundle.getString("PARENT_NAME");
			// Integer.MIN_VALUE means the extra was absent, so the logical id is used instead.
			physicalStopId = infobundle.getInt(INTENT_KEY_STOP_PHYSICAL_ID, Integer.MIN_VALUE);
			int logicalStopId = infobundle.getInt(INTENT_KEY_STOP_LOGICAL_ID, Integer.MIN_VALUE);
			if (physicalStopId != Integer.MIN_VALUE)
			{
				mStop = (oStop) DB.getStop(physicalStopId);
			}
			else
			{
				mStop = (oStop) DB.getStopByLogical(logicalStopId);
			}
			// getInt returns 0 when the key is missing, so the departure page opens by default.
			pagerItem = infobundle.getInt(INTENT_KEY_PAGER_ITEM);
		}
		
		// If no stop was resolved, or no extras were passed, the screen closes at once and none of
		// the views, pages or requests below are set up.
		if (mStop == null)
		{
			finishAndResult();
		}
		else
		{
			user = G.app.getUser_2();
			imgbtn_iconfav = (ImageButton)findViewById(R.id.hourstationnext_activity_imgbtn_iconfav);
			ivActionMenu = (ImageView)findViewById(R.id.hourstationnext_activity_iv_actionmenu);
			TextView tv = (TextView)findViewById(R.id.hourstationnext_activity_tv_stop_name);
			if (mStop != null)
			{
				int mygrey= getResources().getColor(R.color.text_grey);
				String sCity = "";
				if (mStop.getCity() != null)
					sCity = mStop.getCity().getName();
				
				// For example, a stop named Gare in Lyon shows as bold "Gare" followed by "
				// (Lyon)" in grey; with no city the parentheses are empty.
				tv.setText(Html.fromHtml(" <b>"+mStop.getLogicalName() + "</b><font color=\"" + mygrey+ "\"> (" + sCity + ")</font>"));
			}
			manageActionMenu();
			
			List<APageView> pageViews = new ArrayList<APageView>();
			departureHourStationPageView = new HourStationNextPageView(context, true);
			 arrivalHourStationPageView = new HourStationNextPageView(context,false);
	        
	        pageViews.add(departureHourStationPageView);
	        pageViews.add(arrivalHourStationPageView);
	        
	        mAdapter = new GenericPagerAdapter(context, pageViews);
	        mPager = (ViewPager)findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        
	        mIndicator = (PageIndicator)findViewById(R.id.indicator);
	        mIndicator.setViewPager(mPager);
	        // Only a TitlePageIndicator gets the listener, which forwards the selected page index
	        // to titlePageChanged through the static activity reference.
	        if(mIndicator instanceof TitlePageIndicator){
	            ((TitlePageIndicator) mIndicator).setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() { @Override public void onPageSelected(int position) { ((ITitlePageListener) activity).titlePageChanged(position); } });
	        }
	        // Must come after setAdapter, because the pager has no pages to select before that.
	        mPager.setCurrentItem(pagerItem);
	        
			// The loading view is inflated once here and reused by every startMessage call, which
			// only changes its text.
			crouton_loading_view = ((Activity) context).getLayoutInflater().inflate(R.layout.crouton_loading, null);
			crouton_loading_tv = (TextView)crouton_loading_view.findViewById(R.id.crouton_loading_tv_text); 
			
			Date datetimeUser = new Date();
			Date datetimeTmp = null;
			// If the saved hour is later than now, for example tomorrow at 08:00, it is used for
			// the query. An earlier saved hour is replaced in the user object by the current time.
			// If parsing fails, the current time is used and the saved value stays as it is.
			if (user != null && user.getHourHour().length() > 0) {
				try {
					datetimeTmp = userDateTimeFormat.parse(user.getHourHour());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (datetimeTmp != null) {
					// if user datetime is after, keep the user datetime
					if (datetimeTmp.after(datetimeUser)) {
						datetimeUser = datetimeTmp;
					} else {
						// update the saved hour with the current datetime
						user.setHourHour(userDateTimeFormat.format(datetimeUser));
					}
				}
			}
			// The stop is attached as the button's tag before the favorite click listener from the
			// factory is installed; the selected state mirrors the stop's stored favorite flag.
			imgbtn_iconfav.setTag(mStop);
			imgbtn_iconfav.setSelected(mStop.isFavorite());
			imgbtn_iconfav.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context,DB));
			
			// First request. Later requests come only from refreshData, and both pass through the
			// 30-second throttle in launchStopHour.
			launchStopHour(datetimeUser);
		}
	}
	
	@Override
	public void titlePageChanged(int currentPageIndex)
	{ 
		
	}
	
	/**
	 * Reruns the query on the UI thread using the user's current saved hour, or the current time
	 * if there is none. The spinner is removed 500 ms later whether or not the request has
	 * finished, because launchStopHour returns as soon as the request is sent.
	 */
	public void refreshData()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				startRefreshItemAnimation();
				user = G.app.getUser_2();
				Date d = null;
				if (user == null)
				{
					d = null;
				}
				else
				{
					d = user.getHourHourAsDate();
				}
				// Both a missing user and an unparsable saved hour fall back to the current time.
				if(d == null)
					d = new Date();
				// If the chosen date is within 30 seconds of the last request date, no new request
				// is sent. An unchanged saved hour therefore does not refetch, while the
				// current-time fallback refetches once 30 seconds have passed.
				launchStopHour(d);
				stopRefreshItemAnimation();
			}
		});
		
		testServiceData();
	}
	
	/**
	 * Waits 1000 ms, then reads the database state and shows a 4-second alert when its data value
	 * is 0; a null state shows nothing. Called both on refresh and on every onResume.
	 */
	private void testServiceData()
	{
		Handler myHandler = new Handler();
		// instantiate the Crouton after 1000ms
		myHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				oState mState = ((oState)G.app.getDB().getState());
				// if no data
				if (mState != null && mState.getData() == 0)
				{
					Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 4000);
				}
			}
		}, 1000);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		// Clears the "new_intent" entry that the map menu branch sets before opening the map
		// screen.
		G.del("new_intent");
		testServiceData();
	}
	
	@Override 
	public void onBackPressed() 
	{
		// Removes the entry that onCreate stored under this class name before closing.
		G.del(getClass().getName());
		finishAndResult();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			// Request code 0 is used only by the map launch in onOptionsItemSelected; an OK result
			// from it closes the whole app.
			finishApp(false);
		}
	}
	
	/**
	 * Closes the screen with result code 210. When this activity is embedded in a parent, the code
	 * is set on the parent instead, so the parent's caller receives it. A slide-right transition
	 * follows the finish.
	 */
	public 	void finishAndResult()
	{
		if (getParent() == null)
		{
			setResult(210, new Intent());
		}
		else
		{
			getParent().setResult(210, new Intent());
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_hourstop_activity;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean b_r=super.onCreateOptionsMenu(menu);
		
		// When real-time is disabled for the project, the legend item is hidden and disabled,
		// because its help page describes real-time markers.
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_realtime_actived) == false)
		{
			MenuItem mi_legend = menu.findItem(R.id.caption);
			mi_legend.setEnabled(false);
			mi_legend.setVisible(false);
		}
		return b_r;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean b_r=true;
		int itemId = item.getItemId();

		if(itemId == R.id.menu_hourstop_map)
		{
			// When this screen was itself opened from the map screen, closing it returns there
			// instead of stacking a second map.
			if (parentName != null && parentName.compareTo("MapLineStopActivity") == 0)
			{
				G.del(getClass().getName());
				finishAndResult();
			}
			else
			{
				Intent intentMapLineStops = Tools.createIntentByPackage(this, MapProximityActivity.class);
				
				G.set("new_intent", null);
				Bundle infobunbleMapLineStops = new Bundle();
				infobunbleMapLineStops.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, mStop);
				// Tags the map screen as the parent, so a stop screen opened from it takes the
				// close-and-return branch above.
				infobunbleMapLineStops.putString("PARENT_NAME", "MapLineStopActivity");
				intentMapLineStops.putExtras(infobunbleMapLineStops);
				// Request code 0 ties the result to onActivityResult.
				startActivityForResult(intentMapLineStops, 0);
				AnimationTool.leftTransitionAnimation(activity);
				
			}
		}
		else if( itemId == R.id.menu_exit_application)
		{
			finishApp();
		}
		else if( itemId == R.id.caption)
		{
			Legend.show(this, R.string.caption, "file:///android_asset/hour_stop_activity_legend.html");
		}
		else if (itemId == R.id.menu_hourstop_refresh)
		{
			refreshData();
		}
		else if (itemId == R.id.hour_line_favorite)
		{
			// With no favorites, a 1-second info crouton is shown instead of an empty dialog; the
			// stop branch below follows the same rule.
			if(DB.getFavoriteLinesCount() == 0) 
			{
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO,1000);
			}
			else
			{
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
						HourLineSensActivity.class, false);
			}
		}
		else if (itemId == R.id.hour_stop_favorite)
		{
			if(DB.getFavoriteStopsCount() == 0) 
			{
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO,1000);
			}
			else
			{
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, false);
			}
		}
		else if (itemId == R.id.hour_line)
		{
			// The line-hour entry screen is chosen by project flags in priority order: department,
			// then city, then single network, then the generic line list.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived) == false)
			{
				if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived) == false)
				{
					if (G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived) == false)
					{
						IntentUtils.callExplicitIntent(HourStationNextActivity.this, HourLineActivity.class);
					}
					else
					{
						IntentUtils.callExplicitIntent(HourStationNextActivity.this, HourLineSingleActivity.class);
					}
				}
				else
				{
					IntentUtils.callExplicitIntent(HourStationNextActivity.this, HourLineCityActivity.class);
				}
			}
			else
			{
				IntentUtils.callExplicitIntent(HourStationNextActivity.this, HourLineDepartmentActivity.class);
			}
		}
		else if (itemId == R.id.hour_stop)
		{
			IntentUtils.callExplicitIntent(HourStationNextActivity.this, HourStopLineActivity.class);
		}
		else if (itemId == R.id.share)
		{
			// Captures the whole root view, including the action bar area, as the image to share.
			Sharer.shareViewAsImage(this,findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.refresh)
		{
			refreshData();
		}
		else if (itemId == R.id.settings)
    	{
    		// The filters screen is told it was opened for line hours through the filter type
    		// name.
    		if (getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
    			Bundle bundle = new Bundle();
    			bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
    			IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
    		} else {
    			IntentUtils.callExplicitIntent(HourStationNextActivity.this, SettingsActivity.class);
    		}
    	}
		else if (itemId == R.id.welcome_screen)
		{
			// All tracked activities are cleared before Home is opened, so back navigation cannot
			// return to this screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(HourStationNextActivity.this, HomeActivity.class, true);
		}
		else
		{
			b_r=super.onOptionsItemSelected(item);
		}
		
		return b_r;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		boolean b_r=true;
		
		switch(keycode)
		{
			// Back is consumed here and true is returned, so the default finish does not also run;
			// onBackPressed does the closing and sets the result.
			case KeyEvent.KEYCODE_BACK:
			{
				onBackPressed();
			}	
		    break;
		    
			default:
			{
				b_r=super.onKeyDown(keycode, e);
			}
			break;
		}
		return b_r;
	}
	
	/**
	 * Replaces the refresh menu item with an endlessly rotating icon. Nothing happens before the
	 * options menu exists or when the menu has no refresh item.
	 */
	private void startRefreshItemAnimation()
	{
		if (mainMenu != null
				&& mainMenu.findItem(R.id.menu_hourstop_refresh) != null)
		{
			MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);

			// Attach a rotating ImageView to the refresh item as an ActionView
			if (ivRefresh == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ivRefresh = (ImageView) inflater.inflate(R.layout.icon_refresh, null);
			}

			if (rotationAnimation == null)
			{
				rotationAnimation = AnimationUtils.loadAnimation(this,R.anim.clockwise_rotation);
				rotationAnimation.setRepeatCount(Animation.INFINITE);
			}

			ivRefresh.startAnimation(rotationAnimation);

			// Setting the action view hides the normal icon until stopRefreshItemAnimation sets it
			// back to null.
			item.setActionView(ivRefresh);
		}
	}

	/**
	 * Stop the refresh item animation
	 */
	private void stopRefreshItemAnimation()
	{
		// Removes the rotating view after 500 ms, so the spinner is seen briefly even though the
		// request is asynchronous.
		Handler myHandler = new Handler();
		// remove the animated action view after 500ms
		myHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (mainMenu != null && mainMenu.findItem(R.id.menu_hourstop_refresh) != null)
				{
					MenuItem item = mainMenu.findItem(R.id.menu_hourstop_refresh);
					if (item.getActionView() != null)
					{
						item.getActionView().clearAnimation();
					}

					item.setActionView(null);
				}
			}
		}, 500);
	}
	
	/**
	 * Called from the HTTP success callback. It turns the JSON array of passing times into
	 * oHourStation objects, splits them into departures and arrivals by time type, sorts both
	 * lists and refreshes the two pages. Parse and service errors leave the pages unchanged, but
	 * the loading message is always hidden.
	 */
	public void jsonLoaded(String tag[], byte[] response)
	{
		String json = new String(response);
		
		if(json != null)
		{
			try 
			{
				// WSHelper checks the response and returns its data array. If it returns null,
				// both pages are refreshed with empty lists.
				JSONArray jData = WSHelper.getCheckedArrayData(context, json);
				JSONObject jNextPassingTimeObject;
				List<oHourStation> departures = new ArrayList<oHourStation>();
				List<oHourStation> arrivals = new ArrayList<oHourStation>();
				
				if(jData != null)
				{
					// These are declared outside the loop, so a value from one entry carries into
					// the next unless it is overwritten. In v0 the dates are cleared for each
					// entry, so a time of 0 or less leaves that date null.
					Date dateAimedTime = null;
					Date datePredictedTime = null;
					Date dateRealTime = null;
					int stopPointId = 0;
					int timeType = 0;
					int vehicleJourneyId = 0;
					String trainNumber = "";
					int hourMinute;
					int hourMinuteRealTime, hourMinutePredictedTime;
					for (int i=0; i < jData.length(); i++)
					{
						jNextPassingTimeObject = jData.optJSONObject(i);
						String transportMode = jNextPassingTimeObject.optString("TransportMode");
						int lineId = jNextPassingTimeObject.optInt("LineId");
						int direction = jNextPassingTimeObject.optInt("Direction");
						int startPoint = jNextPassingTimeObject.optInt("OriginId");
						int endPoint = jNextPassingTimeObject.optInt("DestinationId");
						String vehicleType = jNextPassingTimeObject.optString("VehicleType");
						// A JSON null read as a string becomes the text "null", so it is mapped to
						// an empty string here and for the platform name below.
						if (vehicleType == null || vehicleType.toLowerCase().compareTo("null") == 0)
						{
							vehicleType = "";
						}
						String originPoint = jNextPassingTimeObject.optString("OriginRef");
						String destinationPoint = jNextPassingTimeObject.optString("DestinationRef");
						// Prefers the reference fields and falls back to the display names when a
						// reference is empty.
						if (originPoint.length() <= 0)
						{ 
							originPoint = jNextPassingTimeObject.optString("OriginName");
						}
						if (destinationPoint.length() <= 0)
						{ 
							destinationPoint = jNextPassingTimeObject.optString("DestinationName");
						}
						if (G.app.getApiVersionHour() == 0)
						{
							//v0
							stopPointId = jNextPassingTimeObject.optInt("StopPointId");
							hourMinute = jNextPassingTimeObject.optInt("AimedTime");
							timeType = jNextPassingTimeObject.optInt("Type");
							trainNumber = jNextPassingTimeObject.optString("VJourneyActivityCode");
							vehicleJourneyId = jNextPassingTimeObject.optInt("VJourneyId");
							hourMinuteRealTime = jNextPassingTimeObject.optInt("ActualTime");
							hourMinutePredictedTime = jNextPassingTimeObject.optInt("ExpectedTime");
							dateAimedTime = null;
							datePredictedTime = null;
							dateRealTime = null;

							// Formatting today's date with the day-only pattern and parsing it
							// back yields local midnight, which serves as the base for minute
							// offsets.
							DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

							Date aujourdhui = new Date();
							Date today = null;
							try {
								today = formatter.parse(formatter.format(aujourdhui));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (today != null) {
								// Times are minutes after midnight: 510 adds 510 × 60 × 1000 =
								// 30,600,000 ms, giving 08:30 today. A value of 0 or less is
								// treated as no time.
								if (hourMinute > 0) {
									dateAimedTime = new Date(
											today.getTime() + hourMinute * 60 * 1000);
								}
								if (hourMinutePredictedTime > 0) {
									datePredictedTime = new Date(
											today.getTime() + hourMinutePredictedTime * 60 * 1000);
								}
								if (hourMinuteRealTime > 0) {
									dateRealTime = new Date(
											today.getTime() + hourMinuteRealTime * 60 * 1000);
								}
							}
						}
						else if (G.app.getApiVersionHour() == 2)
						{
							//v2
							stopPointId = jNextPassingTimeObject.optInt("StopId");
							timeType = jNextPassingTimeObject.optInt("TimeType");
							// The train number comes from the activity code or from the vehicle
							// journey reference, depending on a project flag.
							if (G.app.context.getResources().getBoolean(R.bool.specific_project_train_number_by_activity_code_actived))
							{
								trainNumber = jNextPassingTimeObject.optString("VJourneyActivityCode");
							}
							else
							{
								trainNumber = jNextPassingTimeObject.optString("VehicleJourneyRef");
							}
							
							
							vehicleJourneyId = jNextPassingTimeObject.optInt("VehicleJourneyId");
							dateAimedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("AimedTime"));
							datePredictedTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("PredictedTime"));
							dateRealTime = Tools.convertJsonDateToDate(jNextPassingTimeObject.optString("RealTime"));
						}
						String platformName = jNextPassingTimeObject.optString("BoardingPoint");
						if (platformName.toLowerCase().compareTo("null") == 0)
						{
							platformName = "";
						}

						oHourStation hourStation = new oHourStation(stopPointId, dateAimedTime,
								lineId, startPoint, endPoint, timeType, trainNumber, dateRealTime,
								datePredictedTime, direction, vehicleJourneyId, transportMode,
								vehicleType, originPoint, destinationPoint, platformName);
						// Type 1 goes to departures and type 2 to arrivals. Type 0 is classified
						// by whether this stop is the origin or the destination. Any other type is
						// dropped.
						if (timeType == 1)
						{
							departures.add(hourStation);
						}
						else if (timeType == 2)
						{
							arrivals.add(hourStation);
						}
						else if (timeType == 0)
						{
							// At the origin it is a departure, and the far end (endPoint) becomes
							// its request point; at the destination it is an arrival with the
							// origin as request point.
							if (startPoint == stopPointId)
							{
								hourStation.setRequestType(1);
								hourStation.setRequestPoint(endPoint);
								departures.add(hourStation);
							}
							else if (endPoint == stopPointId)
							{
								hourStation.setRequestType(2);
								hourStation.setRequestPoint(startPoint);
								arrivals.add(hourStation);
							}
							else
							{
								// For an intermediate stop the entry is listed in both pages: this
								// object as a departure toward endPoint, and a second object built
								// with type 2 as the arrival.
								hourStation.setRequestType(1);
								hourStation.setRequestPoint(endPoint);
								departures.add(hourStation);
								oHourStation hourStationArrival = new oHourStation(stopPointId,
										dateAimedTime, lineId, startPoint, endPoint, 2,
										trainNumber, dateRealTime, datePredictedTime, direction,
										vehicleJourneyId, transportMode, vehicleType, originPoint,
										destinationPoint, platformName);
								arrivals.add(hourStationArrival);
							}
						}
					}
				}
				// Both lists are sorted with the shared comparator before they are handed to their
				// pages.
				Collections.sort(departures, hourComparator);
				departureHourStationPageView.refreshData(departures);
				Collections.sort(arrivals, hourComparator);
				arrivalHourStationPageView.refreshData(arrivals);
			} 
			catch (JSONException e){
			} catch (WSException e) {
				
			}
		}

		// Runs after success and after caught exceptions, so the loading crouton never outlives
		// the request's reply.
		stopMessage();
	}
	
	/**
	 * Shows the shared loading view as a crouton that stays until hidden. The flag turns repeated
	 * calls into no-ops.
	 */
	private void startMessage() {
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			crouton_loading = Crouton.make(this, crouton_loading_view);
			crouton_loading_tv.setText(getString(R.string.hourstationnext_activity_load_in_progress));
			// the loading message stays until stopMessage() hides it
			Configuration croutonConf = new Configuration.Builder().setDuration(
					Configuration.DURATION_INFINITE).build();
			crouton_loading.setConfiguration(croutonConf);
			crouton_loading.show();
		}
	}

	/**
	 * Hides the crouton only if startMessage showed it, so calls without a matching start do
	 * nothing.
	 */
	private void stopMessage() {
		if (bMessageDisplayed) {
			Crouton.hide(crouton_loading);
			bMessageDisplayed = false;
		}
	}
	
	/**
	 * Logs the failure and hides the loading message; the pages keep whatever they last showed.
	 */
	public void jsonError(String tag[], Exception e)
	{
		G.app.log("jsonError "+e.getMessage());
		stopMessage();
	}
	
	private void launchStopHour(final Date date)
	{
		// Sends a request only for the first call or when the new date differs from the last
		// requested date by more than 30,000 ms. For example, 10:00:00 followed by 10:00:20 is
		// skipped, while 10:00:00 followed by 10:00:31 is sent.
		if (dLastCallStopHour == null
				|| (dLastCallStopHour != null && Math.abs(date.getTime() - dLastCallStopHour.getTime()) > 30*1000) )
		{
			// The date is recorded before the request is sent, so a failed request still throttles
			// a retry with the same date.
			dLastCallStopHour = date;
			HttpAsync httpStopHour = new HttpAsync()
			{
				@Override
				public void onSuccess()
				{
					jsonLoaded(tag, response);
				}

				@Override
				public void onError()
				{
					jsonError(tag, exception);
				}
			};
			
			// The request covers this stop's id, a result limit taken from an integer resource and
			// the chosen date; the reply reaches jsonLoaded or jsonError through the anonymous
			// callbacks above.
			httpStopHour.request(WsUrl.getNextStationPassingTimes(mStop.getId(), 
								getResources().getInteger(R.integer.url_transport_get_next_station_passing_times_limit), date));
			// Shown after the request is sent; each reply path calls stopMessage.
			startMessage();
		}
	}
	
	/**
	 * Builds the popup opened by the action-menu icon, with two entries that start a journey from
	 * or to this stop on the map.
	 */
	private void manageActionMenu()
	{
		final HourStationNextQuickAction mQuickAction 	= new HourStationNextQuickAction(this);
		
		mQuickAction.addActionItem(new ActionItem(
				HourStationNextQuickAction.ACTION_ITEM_GO_FROM, getString(R.string.hourstationnext_activity_start_from_this_stop), getResources().getDrawable(R.drawable.iti_from)));

		mQuickAction.addActionItem(new ActionItem(
				HourStationNextQuickAction.ACTION_ITEM_GO_TO, getString(R.string.hourstationnext_activity_arrive_to_this_stop), getResources().getDrawable(R.drawable.iti_to)));
		
		ivActionMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mQuickAction.show(v);
			}
		});
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				switch(actionId)
				{
					case HourStationNextQuickAction.ACTION_ITEM_GO_FROM :
					{
						// The boolean passed is true for "start from this stop" and false for
						// "arrive at this stop".
						SmartmovesMapActivity.sendJourney(HourStationNextActivity.this, mStop, true);
					}break;
					
					case HourStationNextQuickAction.ACTION_ITEM_GO_TO :
					{
						SmartmovesMapActivity.sendJourney(HourStationNextActivity.this, mStop, false);
					}break;		
						
					default : 
					{
					}break;
				}
			}
		});
	}
	
	/**
	 * QuickAction subclass that only defines the two action ids handled in manageActionMenu;
	 * preShow adds nothing to the base behaviour.
	 */
	private class HourStationNextQuickAction extends QuickAction
	{
		public static final int ACTION_ITEM_GO_FROM = 1;
		public static final int ACTION_ITEM_GO_TO = 2;
		
		public HourStationNextQuickAction(Context context){	super(context); }
	
		@Override 
		protected void preShow()
		{
			super.preShow();
		}
	}
}
