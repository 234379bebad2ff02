/*
 * Screen that lists the directions (sens) of one transit line, read from the database, and routes
 * the user's choice. onCreate reads the intent extras, fills the header from the line row, loads
 * direction rows into ListLinesSens through addLinesSensInList, and attaches the list click
 * handler. That handler does one of three things: it returns the direction to the caller through
 * finishAndResult, opens HourStopActivity for the matching physical stop, or opens
 * HourLineStopsActivity. The favorite button state comes from whether a favorite row exists for
 * lineId, and onActivityResult refreshes it. The back button and the BACK key both end the
 * activity through finishAndResult(-1).
 */
package fr.ixsator.android_v2.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LineSensAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.FiltersActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

public class HourLineSensActivity extends AppActivity {

	private static final String TAG = HourLineSensActivity.class.getSimpleName();

	// Extras
	public static final String INTENT_EXTRA_IS_FOR_FAVORITE = "is_for_favorite";
	/**
	 * The click handler writes the literal keys "line_id", "sens_id" and "stop_id" for the next
	 * screens. They equal these values, but changing a constant here does not change those keys.
	 */
	public static final String INTENT_EXTRA_LINE_ID = "line_id";
	public static final String INTENT_EXTRA_SENS_ID = "sens_id";
	public static final String INTENT_EXTRA_STOP_ID = "stop_id";
	public static final String INTENT_EXTRA_FINISH_ON_SELECTION = "finish_on_selection";
	public static final String INTENT_EXTRA_PASSTHROUGH_MODE = "passthrough_mode"; // auto selects the first direction

	// Var
	private Context context;
	private Activity activity;
	private ActionBar actionBar;

	// List
	private ArrayList<Object> ListLinesSens = new ArrayList<Object>();

	// DB
	private SmartmovesDB DB = null;

	// Obj
	private oUser user = null;
	private oLine objLine = null;
	/**
	 * Stays 0 when the intent has no extras or no line_id extra, because Bundle.getInt defaults to
	 * 0.
	 */
	private int lineId = 0;
	/**
	 * Integer.MIN_VALUE means no stop was given. The click handler compares against it to choose
	 * between HourStopActivity and HourLineStopsActivity.
	 */
	private int stopId = Integer.MIN_VALUE;
	private boolean finishOnSelection = false;
	private boolean passthroughMode = false;
	private boolean isForFavorite = false;

	// VIEW
	private LinearLayout ll_header;
	private ListView lv_linesens;
	private ImageView iv_icon;
	private ImageView iv_eventIcon;
	private TextView tv_lineNumber;
	private TextView tv_lineName;
	private LinearLayout ll_lineSens;
	private ImageButton imgbtn_favorite;

	/*************************************************************************************************/

	/**
	 * Activity on creation.
	 * 
	 * @param savedInstanceState : Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hourlinesens_activity);
		setTitle(null);

		context = this;
		activity = this;

		// The instance is stored under its class name; onBackPressed passes the same key to G.del.
		G.set(this.getClass().getName(), this);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ll_header = (LinearLayout) findViewById(R.id.hourlinesens_activity_header);
		lv_linesens = (ListView) findViewById(R.id.hourlinesens_activity_lv_sens);
		iv_icon = (ImageView) findViewById(R.id.hourlinesens_activity_iv_icon);
		iv_eventIcon = (ImageView) findViewById(R.id.hourlinesens_activity_iv_event_icon);
		tv_lineNumber = (TextView) findViewById(R.id.hourlinesens_activity_tv_line_number);
		tv_lineName = (TextView) findViewById(R.id.hourlinesens_activity_tv_line_name);
		ll_lineSens = (LinearLayout) findViewById(R.id.hourlinesens_activity_ll_sens);
		imgbtn_favorite = (ImageButton) findViewById(R.id.hourlinesens_activity_imgbtn_iconfav);
		Resizer.resizeObject(imgbtn_favorite, 0.15);

		// With no extras, every field keeps its default: lineId 0, stopId MIN_VALUE and all three
		// flags false.
		Bundle infobunble = getIntent().getExtras();
		if (infobunble != null) {
			lineId = infobunble.getInt(INTENT_EXTRA_LINE_ID);
			stopId = infobunble.getInt(INTENT_EXTRA_STOP_ID, Integer.MIN_VALUE);
			finishOnSelection = infobunble.getBoolean(INTENT_EXTRA_FINISH_ON_SELECTION, false);
			passthroughMode = infobunble.getBoolean(INTENT_EXTRA_PASSTHROUGH_MODE, false);
			isForFavorite = infobunble.getBoolean(INTENT_EXTRA_IS_FOR_FAVORITE, false);
		}
		// In favorite mode the line header is hidden and only the direction list is shown.
		if (!isForFavorite) {
			ll_header.setVisibility(LinearLayout.VISIBLE);
		} else {
			ll_header.setVisibility(LinearLayout.GONE);
		}

		DB = G.app.getDB();
		user = G.app.getUser_2();

		// Get Line & favorite & sens
		objLine = (oLine) DB.getLine(lineId);
		oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
		Cursor cLineSens = DB.getLineSens(lineId);
		// addLinesSensInList appends to ListLinesSens and closes the cursor itself.
		addLinesSensInList(cLineSens, ListLinesSens);
		if (objLine != null) {
			// Get color header
			String s = "#" + Integer.toHexString(ContextCompat.getColor(context,R.color.header_text_color));
			// LineMacaroon
			if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
				LineMacaroonManager.loadLineMacaroonOnView(tv_lineNumber, objLine);
			}
			// Load line number
			if (objLine.getNumber().length() > 0) {
				tv_lineNumber.setVisibility(LinearLayout.VISIBLE);
			} else {
				tv_lineNumber.setVisibility(LinearLayout.GONE);
			}
			tv_lineNumber.setText(objLine.getNumber());
			// Load line name
			tv_lineName.setText(objLine.getName());
			// Load icon
			boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
			int transportMode_PictureID = Picture.getPictureByTransportModeById(
					context, objLine.getTransportModeId(), useWhiteIcon);
			// The icon is resized only when a positive resource id was found, because the bitmap
			// is read back from the view's drawable.
			if (transportMode_PictureID > 0) {
				iv_icon.setImageResource(transportMode_PictureID);
				Resizer.resizeImageObject(
						iv_icon,
						((BitmapDrawable) iv_icon.getDrawable()).getBitmap(),
						0.1);
				
				Tools.setBadgeDisruption(context, objLine.getId(), iv_icon, "", "");
			}
			// Load event icon
			if (iv_eventIcon != null) {
				if (objLine.isCityEventLine()) {
					iv_eventIcon.setVisibility(ImageView.VISIBLE);
					Resizer.resizeImageObject(
							iv_eventIcon,
							((BitmapDrawable) iv_eventIcon.getDrawable()).getBitmap(),
							0.1);
				} else {
					iv_eventIcon.setVisibility(ImageView.GONE);
				}
			}
		}
		// The button shows as selected exactly when a favorite row exists for this line.
		setFavoriteSelected(objFavoriteLine != null ? true : false);
		
		// List of Lines Sens
		if (ListLinesSens.size() > 0) {
			LineSensAdapter adapter = new LineSensAdapter(this, R.layout.hourlinesens_display, ListLinesSens);
			lv_linesens.setAdapter(adapter);
		}
		lv_linesens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes ListLinesSens directly, which is the same list the adapter was
				// built from.
				oLineSens objLineSens = (oLineSens) ListLinesSens.get(position);

				// In favorite mode stopId is taken as a logical stop id. It is resolved to the
				// physical stop on the chosen line and direction, a favorite click listener is put
				// on the row view, and performClick fires it at once.
				if (isForFavorite) {
					oStop physicalStop = DB.getStopForStopLogicalIdAndLineIdAndSens(
							stopId, objLineSens.getLineId(), objLineSens.getSens());
					// When pinned favourites are enabled, the row view also carries an
					// oFavoritePtTransit tag built from the physical stop, lineId and the chosen
					// sens.
					if (context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites)) {
						oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(physicalStop.getId(),
								lineId, objLineSens.getSens());
						v.setTag(favoritePtTransit);
					}
					v.setOnClickListener(FavoriteclickListenerFactory
							.createPtTransitFavoriteClickListener(context, DB, physicalStop.getId(),
									lineId, objLineSens.getSens()));
					v.performClick();
				}

				// The chosen sens goes back to the caller with result code 400 in favorite mode
				// and 230 otherwise (the one-argument overload).
				if (finishOnSelection) {
					if (isForFavorite) {
						finishAndResult(objLineSens.getSens(), 400);
					} else {
						finishAndResult(objLineSens.getSens());
					}
				} else if (stopId != Integer.MIN_VALUE) {
					Bundle infoBundle = new Bundle();

					// Outside favorite mode stopId is read as a physical stop id. Its logical id
					// (or stopId itself in favorite mode) is used to find the matching physical
					// stop on the selected line and direction.
					oStop previousPhysicalStop = isForFavorite ? null : (oStop) DB.getStop(stopId);
					oStop nextPhysicalStop = DB.getStopForStopLogicalIdAndLineIdAndSens(
							isForFavorite ? stopId : previousPhysicalStop.getLogicalId(),
							objLineSens.getLineId(),
							objLineSens.getSens());

					// The line id comes from the clicked row rather than from the lineId field,
					// together with the row's sens and the physical stop just resolved.
					infoBundle.putInt("line_id", objLineSens.getLineId());
					infoBundle.putInt("sens_id", objLineSens.getSens());
					infoBundle.putInt("stop_id", nextPhysicalStop.getId());
					IntentUtils.callExplicitIntentWithExtraBundle(HourLineSensActivity.this,
							HourStopActivity.class, infoBundle);
				} else {
					// The "new_intent" entry is set to null here, and onResume deletes that key
					// again.
					G.set("new_intent", null);

					Bundle infobunbleLineStops = new Bundle();
					infobunbleLineStops.putInt("line_id", objLineSens.getLineId());
					infobunbleLineStops.putInt("sens_id", objLineSens.getSens());
					IntentUtils.callExplicitIntentWithExtraBundle(HourLineSensActivity.this,
							HourLineStopsActivity.class, infobunbleLineStops);
				}
			}
		});

		// Favorite
		imgbtn_favorite.setTag(objLine);
		// The line object is placed in the button's tag just before the listener from
		// FavoriteclickListenerFactory is attached.
		imgbtn_favorite.setOnClickListener(FavoriteclickListenerFactory
				.createFavoriteClickListener(context, DB));

		// Passthrough mode : autoselect first dir
		if (passthroughMode) {
			Logger.getLogger().d(TAG, "passthroughMode is on - autoselecting fist direction");
			// Close this activity when there is nothing to select or once the
			// first direction has been selected; otherwise keep it visible.
			if ((lv_linesens.getAdapter() == null)
			|| lv_linesens.performItemClick(lv_linesens.getAdapter().getView(0, null, lv_linesens),
					0, lv_linesens.getAdapter().getItemId(0))) {
				finish();
			}
		}
		
		// This project flag hides the line number after all the earlier visibility choices,
		// leaving only the name.
		if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)){
			tv_lineNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the selected state and the spoken accessibility text in step: "remove" when the line
	 * is a favorite, "add" otherwise.
	 */
	private void setFavoriteSelected(boolean selected) {
		imgbtn_favorite.setSelected(selected);
		imgbtn_favorite.setContentDescription(getString(selected ? R.string.favorites_remove_accessibility : R.string.favorites_add_accessibility));
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");

		G.del("new_intent");

		// Each resume, after 1000 ms, focus is cleared from the direction layout and then
		// requested on it again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// AutoFocus on Layout
				ll_lineSens.clearFocus();
				ll_lineSens.requestFocus();
			}
		}, 1000);
	}

	@Override
	public void onBackPressed() {
		// Removes the entry stored by G.set in onCreate, then returns sens -1 with result code 230
		// and plays the right transition.
		G.del(this.getClass().getName());
		// FINISH ACTIVITY WITH RETURN VALUE
		finishAndResult(-1);

		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled. Result -1 (the value of Activity.RESULT_OK) closes the
		// app through finishApp(false). Result 10 re-reads the favorite row so the button reflects
		// changes made on the other screen.
		if (requestCode == 0) {
			if (resultCode == -1) {
				finishApp(false);
			} else if (resultCode == 10) {
				oFavoriteLine objFavoriteLine = (oFavoriteLine) DB.getFavoriteLine(lineId);
				setFavoriteSelected(objFavoriteLine != null ? true : false);
			}
		}
	}

	/**
	 * The default result code is 230; for example, finishAndResult(2) gives the caller code 230
	 * with sens_id 2.
	 */
	public void finishAndResult(int sens) {
		finishAndResult(sens, 230);
	}

	/**
	 * When the activity is embedded, getParent is non-null and the result is set on the parent
	 * instead of on this activity. Either way the activity then finishes with the right
	 * transition.
	 */
	public void finishAndResult(int sens, int result) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_SENS_ID, sens);
		if (getParent() == null) {
			setResult(result, intent);
		} else {
			getParent().setResult(result, intent);
		}
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	/**
	 * Cursor columns are read by position: 0 is the line id, 1 the sens, 2 the name. A null cursor
	 * is skipped, and a non-null one is closed even when it has no rows. Rows are appended, so
	 * existing list entries stay.
	 */
	private void addLinesSensInList(Cursor cLinesSens, ArrayList<Object> list) {
		if (cLinesSens != null) {
			if (cLinesSens.getCount() > 0) {
				if (cLinesSens.moveToFirst()) {
					do {
						oLineSens pLineSens = new oLineSens();
						pLineSens.setLineId(cLinesSens.getInt(0));
						pLineSens.setSens(cLinesSens.getInt(1));
						pLineSens.setName(cLinesSens.getString(2));
						list.add(pLineSens);
					} while (cLinesSens.moveToNext());
				}
			}
			cLinesSens.close();
		}
	}

	// MENU
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourline_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every matched id, including refresh which does nothing, reports the item as handled.
		// Unmatched ids go to the superclass.
		boolean itemFound = true;
		if (item.getItemId() == R.id.menu_exit_application) {
			finishApp();
		} else if (item.getItemId() == R.id.menu_hourline_favorite
		|| item.getItemId() == R.id.hour_line_favorite) {
			// With no favorite lines, a notice is shown for 1000 ms instead of an empty dialog.
			if (DB.getFavoriteLinesCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Tools.showFavoritesLinesInDialog(context, context.getResources().getString(R.string.hourline_activity_favorite_dialog_title),
						HourLineSensActivity.class, true);
			}
		} else if (item.getItemId() == R.id.hour_stop_favorite) {
			if (DB.getFavoriteStopsCount() == 0) {
				Tools.showCroutonInCurrentActivity(R.string.hourstopline_activity_no_favorite, Style.INFO, 1000);
			} else {
				Tools.showFavoritesStopsInDialog(context, context.getResources().getString(R.string.hourstopline_activity_favorite_dialog_title),
						HourStopPhysicalActivity.class, false);
			}
		} else if (item.getItemId() == R.id.hour_line) {
			// Department mode wins over city mode, and city wins over single network. For example,
			// with department off, city off and single network on, HourLineSingleActivity opens.
			// With all three off, HourLineActivity opens.
			if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_department_actived)){
				if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_city_actived)){
					if(!G.app.context.getResources().getBoolean(R.bool.specific_project_hour_by_single_network_actived)){
						IntentUtils.callExplicitIntent(this, HourLineActivity.class);
					} else {
						IntentUtils.callExplicitIntent(this, HourLineSingleActivity.class);
					}
				} else {
					IntentUtils.callExplicitIntent(this, HourLineCityActivity.class);	
				}
			} else {
				IntentUtils.callExplicitIntent(this, HourLineDepartmentActivity.class);
			}
			
		} else if (item.getItemId() == R.id.hour_stop) {
			IntentUtils.callExplicitIntent(this, HourStopLineActivity.class);
		} else if (item.getItemId() == R.id.share) {
			// Shares the whole root view rendered as an image, with the standard subject and
			// message strings.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
					getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (item.getItemId() == R.id.refresh) {
			// Handled, nothing to do
		} else if (item.getItemId() == R.id.settings) {
			// When profile filters are enabled, the filter screen opens with HOUR_LINE as its
			// origin type; otherwise the plain settings screen opens.
			if (this.getResources().getBoolean(R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString("FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE", FilterType.HOUR_LINE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (item.getItemId() == R.id.welcome_screen) {
			// All activities are cleared before the home screen is opened.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			itemFound = super.onOptionsItemSelected(item);
		}
		return itemFound;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// BACK goes through onBackPressed so the key and the back button return the same result;
		// the event is then reported as handled. Other keys go to the superclass.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}
}
