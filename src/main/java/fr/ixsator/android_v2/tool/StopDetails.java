package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide tools for build an alert dialog with stop details.
 *
 */
@SuppressLint("InflateParams")
public class StopDetails {

	/** Instance of db to extract some info */
	private final SmartmovesDB db = G.app.getDB();
	/** The parent calling context */
	private Context context;

	/** Dedicated http async asynTask to enable data retrieve from uri */
	private HttpAsync httpXml;

	/** The stop of the dialog */
	private oStop stop;

	/** Title of dialog */
	private TextView tvDialogTitle;

	/** The views that will contains all ImageView of accessibility */
	private LinearLayout llAccessibility;
	/** The views that will contains all ImageView of amenities */
	private LinearLayout llAmenities;

	/** View for display title of the amenities list */
	private TextView tvAmenitiesTitle;

	/** View for display title of the routes list */
	private TextView tvRoutesListTitle;
	/** View for message when the list of routes is empty */
	private TextView tvRoutesListEmpty;
	/** The list view that contains all routes */
	private ListView lvRoutes;

	/* All declarations needed to explain to the user the meaning of integers
	 * -1 - Not applicable, -> Useless to display
	 * 0 - Nothing (no assistance) -> Useless to display
	 * 1 - On demand (station assistance),
	 * 2 - Ever (permanent assistance * special equipment)
	 */
	private int blindAccess = -1;
	/**
	 * Values -1 and 0 mean nothing to display; only 1 and 2 choose an icon.
	 */
	private int deafAccess = -1;
	private int mentalIllnessAccess = -1;
	private int wheelChairAccess = -1;

	/* All declarations needed to explain to the user the meaning of integers
	 * -1 - Not applicable, -> Useless to display
	 * 0 - NO, so not applicable -> Useless to display
	 * 1 - YES
	 */
	private int shelter = -1;
	/**
	 * Values above zero mean the amenity exists; -1 means unknown.
	 */
	private int washroom = -1;
	private int bikeRack = -1;
	private int bench = -1;

	/* Tag to put in log files  */
	private final String TAG = StopDetails.class.getSimpleName();

	/** Set to true if data is present */
	private boolean isDataPresent = false;
	/** Set to true if there is at least one accessibility data present  */
	private boolean isAccessibilityPresent = false;
	/** Set to true if there is at least one amenities data present */
	private boolean isAmenitiesPresent = false;

	/**
	 * The only constructor
	 * @param context : the parent calling context
	 * @param stop : the stop to display
	 */
	public StopDetails(Context context, oStop stop){
		// The context must be able to inflate views and, to open line hours, be an Activity.
		this.context = context;
		this.stop = stop;
	}

	/**
	 * call the asyncTask and show dialog
	 */
	public void showDialog(){

		// The project-specific flag selects the themed dialog and the divider recolouring after
		// show().
		boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
		AlertDialog.Builder builder;

		if(isCustomDialogActivated) {
			// set dialog's theme color
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
		} else {
			builder = new AlertDialog.Builder(context);
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflate = inflater.inflate(R.layout.stop_details, null);
		builder.setView(inflate);

		// Define views
		tvDialogTitle = (TextView) inflate.findViewById(R.id.stop_details_tv_title);

		// fill with data
		if(stop.getCity()!=null) {
			tvDialogTitle.setText(stop.getName()+", "+stop.getCity().getName());
		} else {
			tvDialogTitle.setText(stop.getName());
		}

		llAccessibility = (LinearLayout) inflate.findViewById(R.id.stop_details_ll_accessibility);
		llAmenities = (LinearLayout) inflate.findViewById(R.id.stop_details_ll_amenities);
		tvAmenitiesTitle = (TextView) inflate.findViewById(R.id.stop_details_tv_amenities_title);
		tvRoutesListTitle = (TextView) inflate.findViewById(R.id.stop_details_tv_routes_title);
		tvRoutesListEmpty = (TextView) inflate.findViewById(R.id.stop_details_tv_routes_empty);
		lvRoutes = (ListView) inflate.findViewById(R.id.stop_details_lv_routes);


		// Instantiate and define HttpAsync xml asyncTask for communicate with WebService
		httpXml = new HttpAsync() {
			@Override
			public void onSuccess() {
				// Runs on success; icons are added to views of a dialog that may already be
				// visible or dismissed.
				jsonLoaded(tag, response);
			}
			@Override
			public void onError() {
				jsonError(tag, exception);
			}
		};
		// Execute loading with the uri
		httpXml.request(WsUrl.getStopDetails(stop.getId()));

		// Display all lines for this stop
		List<oLine> list = db.getAllLinesForLogicalStopAsList(stop.getLogicalId());
		// The routes list comes from the local database and does not wait for the web service.
		lvRoutes.setAdapter( new LinesAdapter(context, R.layout.line_display, list) );
		// Replace title by a "no lines" text
		if(list.isEmpty()) {
			tvRoutesListTitle.setVisibility(View.GONE);
			lvRoutes.setVisibility(View.GONE);
			tvRoutesListEmpty.setVisibility(View.VISIBLE);
		}
		// Define listener on item click
		lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				oLine line = (oLine) parent.getAdapter().getItem(position);
				showLineHours(line);
			}
		});

		// show alert dialog
		AlertDialog stopDetailsDialog = builder.createAccessible();
		stopDetailsDialog.setCancelable(true);
		stopDetailsDialog.setCanceledOnTouchOutside(true);
		stopDetailsDialog.show();

		if(isCustomDialogActivated) {
			// change divider color
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = stopDetailsDialog.findViewById(titleDividerId);
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
			}
		}
	}

	/**
	 * Everything is done when receiving all json data
	 */
	private void jsonLoaded(String[] tag, byte[] response){
		try{
			JSONObject jObject = new JSONObject(new String(response));
			// A missing StatusCode throws JSONException, which is logged and leaves every section
			// hidden.
			int statusCode = jObject.getInt("StatusCode");
			if(statusCode == 200 && !jObject.isNull("Data")){
				// Set even when the array turns out empty; then both sections are hidden by the
				// checks below.
				isDataPresent = true;
				JSONArray jsonArrayData = jObject.getJSONArray("Data");
				// Values from later entries overwrite earlier ones, so the last stop entry that
				// has a field wins.
				for (int i = 0; i < jsonArrayData.length(); i++) {
					JSONObject data = jsonArrayData.getJSONObject(i);
					if(!data.isNull("AccessibilityStatus")){
						JSONObject accessibilityStatus = data.getJSONObject("AccessibilityStatus");
						if(!accessibilityStatus.isNull("BlindAccess")){
							blindAccess = accessibilityStatus.getInt("BlindAccess");
						}
						if(!accessibilityStatus.isNull("DeafAccess")){
							deafAccess = accessibilityStatus.getInt("DeafAccess");
						}
						if(!accessibilityStatus.isNull("MentalIllnessAccess")){
							mentalIllnessAccess = accessibilityStatus.getInt("MentalIllnessAccess");
						}
						if(!accessibilityStatus.isNull("WheelChairAccess")){
							wheelChairAccess = accessibilityStatus.getInt("WheelChairAccess");
						}
						// Check if there is at least one accessibility data present
						isAccessibilityPresent = blindAccess > 0 || deafAccess > 0 || mentalIllnessAccess > 0 || wheelChairAccess > 0;
					}
					if(!data.isNull("Amenities")){
						JSONArray jsonObjectAmenities = data.getJSONArray("Amenities");
						for(int j=0; j<jsonObjectAmenities.length(); j++) {
							JSONObject amenities = jsonObjectAmenities.getJSONObject(j);
							if(amenities.getString("Key").equals("shelter")) {
								// A non-numeric Value throws NumberFormatException, which is
								// not caught here.
								shelter = Integer.parseInt(amenities.getString("Value"));
							}
							if(amenities.getString("Key").equals("washroom")) {
								washroom = Integer.parseInt(amenities.getString("Value"));
							}
							if(amenities.getString("Key").equals("bike_rack")) {
								bikeRack = Integer.parseInt(amenities.getString("Value"));
							}
							if(amenities.getString("Key").equals("bench")) {
								bench = Integer.parseInt(amenities.getString("Value"));
							}
							// Check if there is at least one amenities data present
							isAmenitiesPresent = shelter > 0 || washroom > 0 || bikeRack > 0 || bench > 0;
						}
					}
				}
			} else {
				Logger.getLogger().d(TAG, "Error "+statusCode+" from response");
			}
		} catch (JSONException exception) {
			Logger.getLogger().e(TAG, "JSONException : An error occurs while parsing json for stop details", exception);
		}

		// Parse errors leave the flag false so no section visibility changes.
		if(isDataPresent) {

			// handle main image dimension
			int size =context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_size);
			// handle margin between image
			int margin = context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_margin);

			// Build layout params for ImageViews
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,size);
			// The same params object is shared by every icon in both rows.
			params.setMargins(margin,0,margin,0);

			// Display accessibility icons only if needed
			if(isAccessibilityPresent) {

				// search for the specific image to display in the layout
				if(blindAccess > 0) {
					ImageView imgView = new ImageView(context);
					switch (blindAccess) {
						case 0 :
							// Don't need to display it in this case
							break;
						case 1 :
							imgView.setImageResource(R.drawable.access_accompanied_visually_challenged_user);
							break;
						case 2 :
							imgView.setImageResource(R.drawable.access_visually_challenged_user);
							break;
						default :
							break;
					}
					// Add image view to accessibility linearLayout
					llAccessibility.addView(imgView, params);
				}

				// the 3 next images follow the same logic
				if(deafAccess > 0) {
					ImageView imgView = new ImageView(context);
					switch (deafAccess) {
						case 0 :
							// Don't need to display it in this case
							break;
						case 1 :
							imgView.setImageResource(R.drawable.access_accompanied_earing_impaired_user);
							break;
						case 2 :
							imgView.setImageResource(R.drawable.access_hearing_impareid_user);
							break;
						default :
							break;
					}
					// Add image view to accessibility linearLayout
					llAccessibility.addView(imgView, params);
				}

				if(mentalIllnessAccess > 0) {
					ImageView imgView = new ImageView(context);
					switch (mentalIllnessAccess) {
						case 0 :
							// Don't need to display it in this case
							break;
						case 1 :
							imgView.setImageResource(R.drawable.access_accompanied_learning_impaired_user);
							break;
						case 2 :
							imgView.setImageResource(R.drawable.access_learning_impaired_user);
							break;
						default :
							break;
					}
					// Add image view to accessibility linearLayout
					llAccessibility.addView(imgView, params);
				}

				if(wheelChairAccess > 0) {
					ImageView imgView = new ImageView(context);
					switch (wheelChairAccess) {
						case 0 :
							// Don't need to display it in this case
							break;
						case 1 :
							imgView.setImageResource(R.drawable.access_accompanied_wheelchair_user);
							break;
						case 2 :
							imgView.setImageResource(R.drawable.access_whellchair_user);
							break;
						default :
							break;
					}
					// Add image view to accessibility linearLayout
					llAccessibility.addView(imgView, params);
				}
				// Called again, this method would add duplicate icons, since the rows are never
				// cleared.
				llAccessibility.setVisibility(View.VISIBLE);
			} else {
				llAccessibility.setVisibility(View.GONE);
			}

			if(isAmenitiesPresent) {

				// There is at least one amenity, so the view will contain some images
				// search for the specific image to display in the layout
				if(shelter > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_bus_shelter);
					// Add image view to amenities linearLayout
					llAmenities.addView(imgView, params);
				}

				// the 3 next images follow the same logic
				if(washroom > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_toilets);
					// Add image view to amenities linearLayout
					llAmenities.addView(imgView, params);
				}

				if(bikeRack > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_cycle_park);
					// Add image view to amenities linearLayout
					llAmenities.addView(imgView, params);
				}

				if(bench > 0) {
					ImageView imgView = new ImageView(context);
					imgView.setImageResource(R.drawable.amenities_bench);
					// Add image view to amenities linearLayout
					llAmenities.addView(imgView, params);
				}

				tvAmenitiesTitle.setVisibility(View.VISIBLE);
				llAmenities.setVisibility(View.VISIBLE);
			} else {
				tvAmenitiesTitle.setVisibility(View.GONE);
				llAmenities.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * If an error was produced while loading data
	 */
	private void jsonError(String[] tag, Exception exception) {
		Logger.getLogger().e(TAG, "An error occured when retrieving stop details data", exception);
	}

	/**
	 * Display line hours
	 */
	private void showLineHours(oLine objLine) {
		// Without an Activity there is no way to start for result, so clicks do nothing.
		if (context instanceof Activity ) {
			Activity activity = (Activity) context;

			Bundle infobunbleLineSens = new Bundle();
			infobunbleLineSens.putInt("line_id", objLine.getId());
			Cursor cLineSens= G.app.getDB().getLineSens(objLine.getId());
			Intent intentNext;
			//si une seule lineSens, on appelle HourLineStopsActivity
			if (cLineSens != null && cLineSens.getCount()==1 && cLineSens.moveToFirst()) {
				oLineSens objLineSens = new oLineSens();
				// Columns are read by position: line id, direction, name.
				objLineSens.setLineId(cLineSens.getInt(0));
				objLineSens.setSens(cLineSens.getInt(1));
				objLineSens.setName(cLineSens.getString(2));

				infobunbleLineSens.putInt("sens_id", objLineSens.getSens());
				intentNext = Tools.createIntentByPackage(context, HourLineStopsActivity.class);
			} else {
				infobunbleLineSens.putBoolean("passthrough_mode", context.getResources().getBoolean(R.bool.intra_panel_line_directions_choice));
				intentNext = Tools.createIntentByPackage(context, HourLineSensActivity.class);
			}
			if (cLineSens != null) cLineSens.close();
			intentNext.putExtras(infobunbleLineSens);
			// Clears the shared new_intent value before the next screen starts.
			G.set("new_intent", null);
			activity.startActivityForResult(intentNext, 0);
			// Setting animation
			AnimationTool.leftTransitionAnimation(activity);
		}
	}
}
