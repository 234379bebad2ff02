/*
 * Shows one trip point chosen on a map: a header with its name, distance and city, a static map
 * centred on it, and a list of actions. onCreate reads the point id, distance, position and
 * category from the intent extras and loads the point through the subclass's getPointType; without
 * a point the activity just finishes. Subclasses add actions after super.onCreate, filtered by
 * category. An action returning a positive code, or the back key with code 0, ends in
 * finishAndResult, which packs the point and each listed action's data into the result.
 */
package fr.ixsator.android_v2.map.selection;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.action.BaseAction;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class MapSelectionBaseActivity<T extends ITripPoint> extends AppActivity implements BaseAction.Delegate {

	public static final String INTENT_EXTRA_POI_POSITION = "poi_position";
	public static final String INTENT_EXTRA_POI_ID = "poi_id";
	public static final String INTENT_EXTRA_POI_DISTANCE = "poi_distance";
	public static final String INTENT_EXTRA_ACTION_CATEGORY = "action_category";
	public static final String INTENT_EXTRA_FROM_FAVORITE = "from_favorite";
	public static final String INTENT_EXTRA_JOUNEY_ID = "journey_id";
	public static final String INTENT_EXTRA_BACKING_CLASS = "backing_class";
	
	public static final String INTENT_RESULT_ACTION = "action";
	public static final String INTENT_RESULT_FAVORITE_STATUS_DID_CHANGE = "favote_status_did_change";
	public static final String INTENT_RESULT_POINT_ID = "point_id";
	public static final String INTENT_RESULT_POINT_TYPE = "point_type";
	public static final String INTENT_RESULT_POI_POSITION = "poi_position";
	public static final String INTENT_RESULT_BACKING_CLASS = "backing_class";
	
	// Actions ID's
	public static final int ACTION_NONE = 0;
	public static final int ACTION_STARTFROM = 1;
	public static final int ACTION_ARRIVETO = 2;
	
	public static final String TAG = MapSelectionBaseActivity.class.getSimpleName();
	
	private T tripPoint;
	
	private TextView tvTitle;
	private TextView tvSubtitle;
	private ListView lvActions;
	private LinearLayout llInfos;
	private MapView mvMap;
	
	/**
	 * Read from the extras in onCreate; a missing POI id reads as 0, which skips the database
	 * lookup and makes onCreate finish the activity.
	 */
	private int poiId;
	private int poiDistance;
	/**
	 * Optional position from the extras; when present it replaces the point's stored coordinates
	 * for the marker and the camera.
	 */
	private LatLng poiPosition;
	private MapSelectionActionCategory actionCategory;
	private boolean isExtraFromFavorite;
	private ActionsListAdapter actionsListAdapter;
	private Map<String,BaseAction> actions = new HashMap<String, BaseAction>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.mapselection_activity_title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		poiId = b.getInt(INTENT_EXTRA_POI_ID);
		poiDistance = b.getInt(INTENT_EXTRA_POI_DISTANCE);
		poiPosition = b.getParcelable(INTENT_EXTRA_POI_POSITION);
		// A combined value such as 3 maps to NONE here, and NONE lets every added action into the
		// list.
		actionCategory = MapSelectionActionCategory.fromId(b.getInt(INTENT_EXTRA_ACTION_CATEGORY));
		isExtraFromFavorite = b.getBoolean(INTENT_EXTRA_FROM_FAVORITE, false);
		// getPoint runs inside this onCreate, before a subclass's own onCreate code, so
		// getPointType must not depend on fields the subclass has yet to set.
		tripPoint = poiId != 0 ? getPoint() : null;
		// After finish() here the views and mvMap stay null, so onDestroy below checks mvMap for
		// null.
		if (tripPoint == null) {
			finish();
		} else {
			setContentView(R.layout.mapselection_activity);
			tvTitle = (TextView)findViewById(R.id.mapselection_activity_tv_title);
			tvSubtitle = (TextView)findViewById(R.id.mapselection_activity_tv_subtitle);
			lvActions = (ListView) findViewById(R.id.mapselection_lv_actions);
			llInfos = (LinearLayout) findViewById(R.id.mapselection_activity_ll_info);
			mvMap = (MapView)findViewById(R.id.mapselection_activity_map);
			initHeader();
			initActionsList();
			// MapView needs the activity lifecycle forwarded to it, starting here with the saved
			// state; the overrides below forward resume, pause, destroy, save and low memory.
			mvMap.onCreate(savedInstanceState);
			mvMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    initMap(map);
                }
            });
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        mvMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mvMap.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mvMap != null) mvMap.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mvMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mvMap.onLowMemory();
    }

    
    private void initHeader() {
		setMainTitle(tripPoint.getDisplayName());
		// The distance in metres comes first, then the city name when one is known: a distance of
		// 250 in a city named X gives "(250 m) X", and "(250 m)" without a city.
		String subtitle = "("+poiDistance+" m)";
		oCity city = tripPoint.getCity();
		if (city != null && !TextUtils.isEmpty(city.getName())) subtitle += " "+city.getName();
		setSubtitle(subtitle);
	}
	
	private void initActionsList() {
		// The adapter must exist before any addAction call, since addAction adds straight into it;
		// subclasses therefore add actions only after super.onCreate.
		actionsListAdapter = new ActionsListAdapter(MapSelectionBaseActivity.this, android.R.layout.simple_list_item_1);
		lvActions.setAdapter(actionsListAdapter);
		lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// run returns an action code. A positive value closes the screen and reports that
				// code as the result action, while 0 or less keeps the screen open.
				int retCode = ((ActionsListAdapter)parent.getAdapter()).getItem(position).run();
				if (retCode > 0) {
					finishAndResult(retCode, null);
				}
			}
		});
	}
	
	private void initMap(GoogleMap map) {
		// The camera first jumps to the user's last known position at the default zoom, then
		// animates to the point once a marker is placed.
		oPosition positionUser = G.app.getLastPosition();
		TypedValueWrapper tvw = new TypedValueWrapper(this);
		float defaultZoom = tvw.getFloatValue(R.dimen.default_zoom_for_map) ;
		CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), defaultZoom, 0, 0);
		map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
		
		if (poiPosition != null) {
			tripPoint.setLatitude(Double.toString(poiPosition.latitude));
			tripPoint.setLongitude(Double.toString(poiPosition.longitude));
			Logger.getLogger().d(TAG, "Initializing map using provided position: " + poiPosition);
		}
		
		// A marker is drawn only when the point has a positive raw icon and coordinates are
		// available, either passed in or stored as non-empty strings.
		if (tripPoint!= null && tripPoint.getRawIcon() > 0 && (poiPosition != null || (!TextUtils.isEmpty(tripPoint.getLatitude()) && !TextUtils.isEmpty(tripPoint.getLongitude())))) {
			try {
				LatLng point;
				if (poiPosition != null) point = poiPosition;
				else point = new LatLng(Double.parseDouble(tripPoint.getLatitude()), Double.parseDouble(tripPoint.getLongitude()));
				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(tripPoint.getRawMapIcon());
				MarkerOptions marker = new MarkerOptions().icon(icon).position(point);
				map.addMarker(marker);
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15), 
						new GoogleMap.CancelableCallback() {
					
							@Override
							public void onFinish() {
								// With an accessibility input method running, focus moves to the
								// first action once the animation ends, unless the user has
								// already selected a different item.
								if(InputMethodHelper.accessibilityIMEisRunning(MapSelectionBaseActivity.this)) {
									// Set focus on first item of the list
									if(lvActions.getAdapter().getCount() > 0 && 
											(lvActions.getSelectedItem() == null ||
											lvActions.getSelectedItem() == lvActions.getAdapter().getItem(0))) {
										AccessibilityHelper.selectListItem(lvActions, 0, 0);
										Logger.getLogger().d(TAG, "Focus set on list after end of map animation'''");
									} else {
										Logger.getLogger().d(TAG, "Focus already set on on another item");
									}
								}
							}
							
							@Override
							public void onCancel() {
								// Do nothing
								
							}
						});
			} catch (NumberFormatException e) {
				Logger.getLogger().e(TAG, "Failure parsing lat/lon", e);
			}
			// Turning off gestures and the toolbar leaves the map as a fixed preview of the point.
			map.getUiSettings().setAllGesturesEnabled(false);
			map.getUiSettings().setMapToolbarEnabled(false);
			Logger.getLogger().d(TAG, "Init map ok");
		}
	}
	
	// GETTER / SETTER
	
	protected void setMainTitle(String title) {
		tvTitle.setText(title);
	}
	
	protected void setSubtitle(String subtitle) {
		tvSubtitle.setText(subtitle);
	}
	
	/**
	 * Goes through the filtering addAction, but stores the action under id in every case, so
	 * getAction can return an action that is not in the list.
	 */
	protected void addAction(String id, BaseAction a) {
		addAction(a);
		actions.put(id, a);
	}
	
	protected BaseAction getAction(String id) {
		return actions.get(id);
	}
	
	protected void addAction(BaseAction a) {
		// With category NONE every action is listed; otherwise only actions belonging to the
		// requested category are initialised with the activity as delegate and shown.
		if (actionCategory == MapSelectionActionCategory.NONE || a.belongsToCategory(actionCategory)) {
			a.init(this, this, getIntent().getExtras());
			actionsListAdapter.add(a);
		}
	}
	
	protected LinearLayout getInfosLayout() {
		return llInfos;
	}
	
	@Override
	public T getPoint() {
		return getPoint(false);
	}
	
	/**
	 * Returns the cached point unless refresh is true or nothing is cached yet, in which case it
	 * queries the database by point type and poiId; the result may be null.
	 */
	@SuppressWarnings("unchecked")
	protected T getPoint(boolean refresh) {
		if (tripPoint == null || refresh) {
			tripPoint = (T)G.app.getDB().getITripPoint(getPointType(), poiId);
			Logger.getLogger().d(TAG, "Point fetched: " + (tripPoint != null));
		}
		return tripPoint;
	}
	
	protected abstract int getPointType();
	protected abstract int getResultCode();
	
	/**
	 * Hook run by the refresh menu item; it does nothing here and subclasses override it to reload
	 * their data.
	 */
	protected void refresh() { }
	
	// OVERRIDE
		
	@Override
	public void onBackPressed() {
		finishAndResult(0, null);
	}
	
	/**
	 * Builds the result from extra or from a fresh bundle. Each action in the list then gets
	 * onFinishing with that bundle to add its own entries; actions filtered out of the list are
	 * not called. The result goes to the parent activity when there is one, otherwise to this one.
	 */
	protected void finishAndResult(int actionCode, Bundle extra) {
		G.del(getClass().getName());
		Intent intent = new Intent();
		Bundle b = extra != null ? extra : new Bundle();
		b.putInt(INTENT_RESULT_ACTION, actionCode);
		// Relies on the point being loaded, as it is whenever onCreate did not finish early.
		b.putInt(INTENT_RESULT_POINT_ID, getPoint().getId());
		b.putInt(INTENT_RESULT_POINT_TYPE, getPointType());
		b.putParcelable(INTENT_RESULT_POI_POSITION, poiPosition);
		for (int i=0; i<actionsListAdapter.getCount(); i++) {
			actionsListAdapter.getItem(i).onFinishing(b);
		}
		intent.putExtras(b);
		if (getParent() == null) setResult(getResultCode(), intent);
		else getParent().setResult(getResultCode(), intent);
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_mapselection_activity;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        int id = item.getItemId();

        if (id == R.id.share) {
            retValue = true;
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject),getString(R.string.share_standard_message));
        } else if (id == R.id.refresh) {
            retValue = true;
            refresh();
        } else if (id == R.id.settings) {
            retValue = true;
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);
        } else if (id == R.id.welcome_screen) {
            retValue = true;
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else if (id == R.id.menu_exit_application) {
            retValue = true;
            finishApp();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

	@Override
	public void onActionTitleUpdate(BaseAction action) {
		// Redraws the list so a changed action title shows up.
		actionsListAdapter.notifyDataSetChanged();
	}
	
	// CLASSES
	
	private class ActionsListAdapter extends ArrayAdapter<BaseAction> {
		
		private LayoutInflater inflator;
		private Context context;
		
		public ActionsListAdapter(Context context, int resource) {
			super(context, resource);
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context=context;
		}
		
		/**
		 * Reuses a recycled row and its ViewHolder, inflating a new row only when none is offered;
		 * the label is set again each time from the action's current title.
		 */
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			 
	        if (row == null) {
	            row = inflator.inflate(R.layout.mapselection_list_default_item, null);
	            holder = new ViewHolder();
	            holder.label = (TextView)row.findViewById(R.id.mapselection_list_default_item_tv_text);
	            row.setTag(holder);
	        } else holder = (ViewHolder)row.getTag();
	        
	        holder.label.setText(getItem(position).getTitle());
	        
	        return row;
		}
		
		private class ViewHolder {
			
			TextView label;
			
		}
		
	}
	
}
