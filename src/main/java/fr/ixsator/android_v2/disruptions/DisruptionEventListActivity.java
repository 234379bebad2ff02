/*
 * Shows the disruption events read from the local database in a list that can be filtered and
 * sorted. Two flags choose which event-type ids are excluded from the query: road works (id 17)
 * and all other types. The flags start from intent extras and are toggled from the options menu.
 * Clicking one of three header cells sorts by distance, by first comment text or by type id. Each
 * click reverses that column's direction, and the comparators read the direction flags at the
 * moment they compare. `refreshData` reloads the rows and reapplies the current column and
 * direction.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionEventListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DropDownAnim;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class DisruptionEventListActivity extends AppActivity {
	private ListView lv_items;
	private LinearLayout ll_type, ll_name, ll_distance, ll_message;
	private TextView tv_type, tv_name, tv_distance, tv_message;
	private ImageView iv_sort_type, iv_sort_name, iv_sort_distance;
	private DisruptionEventListAdapter mAdapter;

	private Context context;
	private Activity activity;
	private SmartmovesDB DB = null;
	private ActionBar actionBar;

	/**
	 * Full height of the message banner, measured before the banner is collapsed to zero height;
	 * `DropDownAnim` uses it as the height to expand to.
	 */
	private int initialMessageHeight = 0;
	private boolean bMessageDisplayed = false;

	/**
	 * One direction flag per column: when a flag is true, the next sort of that column is
	 * ascending, and each sort flips the flag afterwards.
	 */
	private boolean bSortDistance = true, bSortName = true, bSortType = true;
	/**
	 * Current sort column: 0 is distance, 1 is name, 2 is type. It must match the cases in
	 * `sortList` and `updateSortIcons`.
	 */
	private int sort = 0;

	/**
	 * Together with the next flag, this selects the exclusion list built by
	 * `getExcludedEventTypes`.
	 */
	private boolean areDisruptionEventsEnabled = true;
	private boolean areRoadWorksDisruptionEventsEnabled = false;

	/**
	 * Both extra keys are built from `G.app` when the class is initialised, so `G.app` must
	 * already be set before this class is first loaded.
	 */
	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS = G.app.getPackageName() + ".disruptions.DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS";
	public static final String INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS = G.app.getPackageName() + ".disruptions.DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptioneventlist_activity);
		context = this;
		activity = this;
		actionBar = this.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Registers this activity in `G` under its class name; `onBackPressed` removes the same
		// key.
		G.set(this.getClass().getName(), this);
		DB = G.app.getDB();
		lv_items = (ListView) findViewById(R.id.disruptioneventlist_activity_lv_items);
		ll_type = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_type);
		iv_sort_type = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_type);
		tv_type = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_type);
		ll_name = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_name);
		iv_sort_name = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_name);
		tv_name = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_name);
		ll_distance = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_distance);
		iv_sort_distance = (ImageView) findViewById(R.id.disruptioneventlist_activity_iv_sort_distance);
		tv_distance = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_distance);
		ll_message = (LinearLayout) findViewById(R.id.disruptioneventlist_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.disruptioneventlist_activity_tv_message);
		// The banner is measured with no constraints to record its natural height, then given zero
		// height so that it starts hidden.
		ll_message.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		lv_items.setEmptyView(findViewById(R.id.disruptioneventlist_activity_lv_items_empty));

		Bundle infoBundle = this.getIntent().getExtras();
		if (infoBundle != null) {
			// Each extra falls back to the field's default when absent, so by default the list
			// shows other events and hides road works.
			areDisruptionEventsEnabled = infoBundle.getBoolean(INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, areDisruptionEventsEnabled);
			areRoadWorksDisruptionEventsEnabled = infoBundle.getBoolean(INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, areRoadWorksDisruptionEventsEnabled);
		}
		// The cast assumes the database returns an `ArrayList` at runtime; any other `List`
		// implementation would throw `ClassCastException` here.
		mAdapter = new DisruptionEventListAdapter(this, R.layout.disruptioneventlist_display, (ArrayList<oDisruptionEvent>) DB.getAllDisruptionEventsAsList(true, Locale.getDefault().getCountry(), getExcludedEventTypes()));
		lv_items.setAdapter(mAdapter);
		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Bundle infoBunble = new Bundle();
				// Positions index the adapter's current sorted order, so the id opened matches the
				// row tapped.
				infoBunble.putLong(DisruptionEventActivity.EXTRA_DISRUPTION_EVENT_ID, mAdapter.getItem(position).getId());
				IntentUtils.callExplicitIntentWithExtraBundle(DisruptionEventListActivity.this, DisruptionEventActivity.class, infoBunble);
			}
		});
		ll_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `sortList` runs before `sort` is updated, and the icon update comes last so it
				// reads the direction flag that the sort has just flipped.
				sortList(2);
				sort = 2;
				updateSortTypeIcons();
			}
		});
		ll_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(1);
				sort = 1;
				updateSortNameIcons();
			}
		});
		ll_distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(0);
				sort = 0;
				updateSortDistanceIcons();
			}
		});
		// First sort is by distance: `bSortDistance` is true, so the order is ascending, and the
		// flag then becomes false.
		sortList(sort);
		// Set by hand because no click handler has run yet; it matches what
		// `updateSortDistanceIcons` would choose now that `bSortDistance` is false.
		iv_sort_distance.setImageResource(R.drawable.tri_b_color);
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		G.del(activity.getClass().getName());
		activity.finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 returning `RESULT_OK` closes the whole app through `finishApp(false)`.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_disruption_event_list_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean parentMenuCreation = super.onCreateOptionsMenu(menu);

		// The checkmarks mirror the flags, including values taken from the intent extras in
		// `onCreate`.
		menu.findItem(R.id.disrupts_road_events).setChecked(areDisruptionEventsEnabled);
		menu.findItem(R.id.disrupts_road_work).setChecked(areRoadWorksDisruptionEventsEnabled);

		return parentMenuCreation;
	}

	/**
	 * Maps the two filter flags to the type ids passed to the database as exclusions. Only others
	 * enabled excludes `{17}`. Only road works enabled excludes the other ids. Neither enabled
	 * excludes both lists joined by `ArrayUtils.addAll`. Both enabled returns null.
	 */
	private String[] getExcludedEventTypes() {

		if (areDisruptionEventsEnabled && !areRoadWorksDisruptionEventsEnabled) {
			return roadWorkEventType;
		}
		else if (!areDisruptionEventsEnabled && areRoadWorksDisruptionEventsEnabled) {
			return otherEventTypes;
		}
		else if (!areDisruptionEventsEnabled && !areRoadWorksDisruptionEventsEnabled) {
			return ArrayUtils.addAll(roadWorkEventType, otherEventTypes);
		}
		else {
			return null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		int itemId = item.getItemId();

		if (itemId == R.id.menu_exit_application) {
			finishApp();
		}
		else if (itemId == R.id.disrupts_transit) {
			// A boolean resource picks between the network-based transit disruption screen and the
			// plain one.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived)) {
				IntentUtils.callExplicitIntent(this, DisruptionsTransitNetworkActivity.class);
			}
			else {
				IntentUtils.callExplicitIntent(this, DisruptionsTransitActivity.class);
			}
		}
		else if (itemId == R.id.disrupts_favorites_lines) {
			IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
		}
		else if (itemId == R.id.disrupts_road_events) {
			// Toggles the flag, then clears the adapter and reloads it with the new exclusions;
			// unlike `refreshData`, no sort is reapplied here.
			areDisruptionEventsEnabled = !areDisruptionEventsEnabled ? true : false;
			item.setChecked(areDisruptionEventsEnabled);
			mAdapter.clear();
			mAdapter.addAll((ArrayList<oDisruptionEvent>) DB.getAllDisruptionEventsAsList(true, Locale.getDefault().getCountry(), getExcludedEventTypes()));
		}
		else if (itemId == R.id.disrupts_road_work) {
			areRoadWorksDisruptionEventsEnabled = !areRoadWorksDisruptionEventsEnabled ? true : false;
			item.setChecked(areRoadWorksDisruptionEventsEnabled);
			mAdapter.clear();
			mAdapter.addAll((ArrayList<oDisruptionEvent>) DB.getAllDisruptionEventsAsList(true, Locale.getDefault().getCountry(), getExcludedEventTypes()));
		}
		else if (itemId == R.id.share) {
			// Shares an image of the whole root view, not only the list.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if (itemId == R.id.refresh) {
			refreshData();
		}
		else if (itemId == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (itemId == R.id.welcome_screen) {
			// Clears the app's activity stack before opening the home screen.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// Back key presses go through `onBackPressed`, so the `G` entry is removed and the exit
		// animation runs.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	/**
	 * Values other than 0, 1 or 2 sort nothing, but the list is still scrolled to the top.
	 */
	private void sortList(int type) {
		switch (type) {
			case 0:
				sortByDistance();
			break;
			case 1:
				sortByName();
			break;
			case 2:
				sortByType();
			break;
		}
		// Returns the list to its first row so the new order is seen from the start.
		lv_items.setSelection(0);
	}

	private void sortByType() {
		// Every sort helper skips both sorting and the flag flip when the adapter is not yet
		// created.
		if (mAdapter != null) {
			mAdapter.sort(typeComparator);
			bSortType = !bSortType;
		}
	}

	private void sortByDistance() {
		if (mAdapter != null) {
			mAdapter.sort(distanceComparator);
			bSortDistance = !bSortDistance;
		}
	}

	private void sortByName() {
		if (mAdapter != null) {
			mAdapter.sort(nameComparator);
			bSortName = !bSortName;
		}
	}

	public void refreshData() {
		// Posted to the UI thread so callers on other threads can ask for a reload; adapter
		// changes must happen on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.clear();
					mAdapter.addAll((ArrayList<oDisruptionEvent>) DB.getAllDisruptionEventsAsList(true, Locale.getDefault().getCountry(), getExcludedEventTypes()));
					// All three flags are flipped before `sortList` flips the current column's
					// flag back. For example, sorting ascending by distance leaves `bSortDistance`
					// false; the refresh sets it to true, the sort is ascending again, and the
					// flag returns to false. The other two flags stay flipped.
					bSortDistance = !bSortDistance;
					bSortName = !bSortName;
					bSortType = !bSortType;
					sortList(sort);
					// Redraws the icons for `sort`, since `sortList` alone does not change them.
					updateSortIcons();
				}
			}
		});
	}

	/**
	 * Guarded by `bMessageDisplayed` so a second call while the banner is shown does not restart
	 * the slide; the duration is parsed from a string resource.
	 */
	private void startMessage() {
		if (!bMessageDisplayed) {
			bMessageDisplayed = true;
			final int slideDuration = Integer.parseInt(getString(R.string.Animation_Slide_Duration));
			tv_message.setText(getString(R.string.disruption_event_activity_message));
			ll_message.clearAnimation();
			DropDownAnim animVisible = new DropDownAnim(ll_message, initialMessageHeight, true);
			animVisible.setDuration(slideDuration);
			ll_message.startAnimation(animVisible);
		}
	}

	/**
	 * Clears any running slide before collapsing, so a pending expand does not finish after the
	 * hide.
	 */
	private void stopMessage() {
		if (bMessageDisplayed) {
			final int slideDuration = Integer.parseInt(getString(R.string.Animation_Slide_Duration));
			ll_message.clearAnimation();
			DropDownAnim animGone = new DropDownAnim(ll_message, initialMessageHeight, false);
			animGone.setDuration(slideDuration);
			ll_message.startAnimation(animGone);
			bMessageDisplayed = false;
		}
	}

	/**
	 * The chosen column gets `tri_b_color` after an ascending sort (flag now false) or
	 * `tri_c_color` after a descending one; the other two columns are greyed.
	 */
	private void updateSortNameIcons() {
		if (!bSortName) {
			iv_sort_name.setImageResource(R.drawable.tri_b_color);
		}
		else {
			iv_sort_name.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_distance.setImageResource(R.drawable.tri_a_grey);
		iv_sort_type.setImageResource(R.drawable.tri_a_grey);
	}

	private void updateSortDistanceIcons() {
		if (!bSortDistance) {
			iv_sort_distance.setImageResource(R.drawable.tri_b_color);
		}
		else {
			iv_sort_distance.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_name.setImageResource(R.drawable.tri_a_grey);
		iv_sort_type.setImageResource(R.drawable.tri_a_grey);
	}

	private void updateSortTypeIcons() {
		if (!bSortType) {
			iv_sort_type.setImageResource(R.drawable.tri_b_color);
		}
		else {
			iv_sort_type.setImageResource(R.drawable.tri_c_color);
		}
		iv_sort_name.setImageResource(R.drawable.tri_a_grey);
		iv_sort_distance.setImageResource(R.drawable.tri_a_grey);
	}

	private void updateSortIcons() {
		switch (sort) {
			case 0:
				updateSortDistanceIcons();
			break;
			case 1:
				updateSortNameIcons();
			break;
			case 2:
				updateSortTypeIcons();
			break;
		}
	}

	/**
	 * Compares `getDistance()`, with `iDesc` reversing the result when `bSortDistance` is false.
	 * Example: with distances 5 and 3 and the flag true, the result is 1, so 3 comes first.
	 */
	private final Comparator<oDisruptionEvent> distanceComparator = new Comparator<oDisruptionEvent>() {
		@Override
		public int compare(oDisruptionEvent d1, oDisruptionEvent d2) {
			int res = 0, iDesc = 1;
			if (!bSortDistance) {
				iDesc = -1;
			}
			if (d1.getDistance() > d2.getDistance()) {
				res = 1 * iDesc;
			}
			else if (d1.getDistance() == d2.getDistance()) {
				res = 0;
			}
			else {
				res = -1 * iDesc;
			}
			return res;
		}
	};

	private final Comparator<oDisruptionEvent> nameComparator = new Comparator<oDisruptionEvent>() {
		@Override
		public int compare(oDisruptionEvent d1, oDisruptionEvent d2) {
			// Sorts on the text of each event's first comment. An event with a null or empty
			// comment list compares as an empty string, so it comes first in ascending order.
			String firstComment = "", secondComment = "";
			List<oDisruptionEventComment> firstList = d1.getComments();
			if (firstList != null && firstList.size() > 0) {
				firstComment = firstList.get(0).getComment();
			}
			List<oDisruptionEventComment> secondList = d2.getComments();
			if (secondList != null && secondList.size() > 0) {
				secondComment = secondList.get(0).getComment();
			}
			// Direction comes from swapping the operands instead of negating, which gives the same
			// reversal as `iDesc` in the other comparators.
			if (bSortName) {
				return firstComment.compareToIgnoreCase(secondComment);
			}
			else {
				return secondComment.compareToIgnoreCase(firstComment);
			}
		}
	};

	/**
	 * Same scheme as the distance comparator, applied to `getDisruptionEventTypeId()` and reversed
	 * when `bSortType` is false.
	 */
	private final Comparator<oDisruptionEvent> typeComparator = new Comparator<oDisruptionEvent>() {
		@Override
		public int compare(oDisruptionEvent d1, oDisruptionEvent d2) {
			int res = 0, iDesc = 1;
			if (!bSortType) {
				iDesc = -1;
			}
			if (d1.getDisruptionEventTypeId() > d2.getDisruptionEventTypeId()) {
				res = 1 * iDesc;
			}
			else if (d1.getDisruptionEventTypeId() == d2.getDisruptionEventTypeId()) {
				res = 0;
			}
			else {
				res = -1 * iDesc;
			}
			return res;
		}
	};

	/**
	 * Type ids are kept as strings because they are passed to the database query as exclusion
	 * arguments.
	 */
	private static final String[] roadWorkEventType = { String.valueOf(17) };

	/**
	 * Every id from 0 to 21 except 17, so together with `roadWorkEventType` the two lists cover 0
	 * to 21 with no overlap.
	 */
	private static final String[] otherEventTypes = { String.valueOf(0), String.valueOf(1), String.valueOf(2),
														String.valueOf(3), String.valueOf(4), String.valueOf(5), 
														String.valueOf(6), String.valueOf(7), String.valueOf(8),
														String.valueOf(9), String.valueOf(10), String.valueOf(11),
														String.valueOf(12), String.valueOf(13), String.valueOf(14),
														String.valueOf(15), String.valueOf(16), String.valueOf(18),
														String.valueOf(19), String.valueOf(20), String.valueOf(21) };
}
