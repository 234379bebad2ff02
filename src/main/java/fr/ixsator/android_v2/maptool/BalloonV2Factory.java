/*
 * Builds the map balloon or info panel view for a CustomMarker from one layout that is inflated
 * once, kept in a static field and refilled on every call, so each call returns the same View
 * object. It fills the title, snippet and image and returns null when the marker has none of them.
 * For bike station, place and parking items it loads the matching database record and shows either
 * live availability counts or a status message, based on the record's status and the age of its
 * recorded time. Extra action views are rebuilt unless the marker is the same object as on the
 * previous call and its actions are still visible.
 */
package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BalloonV2Factory {
	
	/**
	 * The one View reused by every call; it is inflated on the first call with that call's context
	 * and no parent.
	 */
	private static View convertView = null;
	/**
	 * Marker from the last call that got past the no-info check, compared by reference to decide
	 * whether the action views can be kept.
	 */
	private static CustomMarker previousCustomMarker = null;

	/**
	 * Uses infoPanelMode false, so the extras always follow the marker and the arrow follows the
	 * marker's own flag.
	 */
	public static View getView(final Context aContext, CustomMarker aMarker){
		return getView(aContext, aMarker, false);
	}
	
	public static View getView(final Context aContext, CustomMarker aMarker, boolean infoPanelMode){
		Logger.getLogger().d("BalloonV2Factory", "generateView() for item "+ aMarker.getObjectid());
		View view = null;

		// Later calls only overwrite the children they touch, so state not reset below, such as a
		// custom background, stays from an earlier marker.
		if(convertView == null){
			Logger.getLogger().d("BalloonV2Factory", "create view");
			// Build the layout
			LayoutInflater layoutInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 convertView = layoutInflater.inflate(R.layout.custom_balloon_overlay, null);
		}else{
			Logger.getLogger().d("BalloonV2Factory", "recycle view");
		}
        
        // Custom background
        if (aMarker.getBalloonBackgroundResId() > 0){
        	Logger.getLogger().d("BalloonV2Factory", "set custom background");
        	convertView.findViewById(R.id.custom_balloon_main_layout).setBackgroundResource(aMarker.getBalloonBackgroundResId());
		}
        
        // Build the information view -----------------------------------------------------------
		boolean hasInfo = false;
        
        // 1) Set the title in a view
        TextView title = (TextView)convertView.findViewById(R.id.custom_balloon_item_title);
        // The title is shown only when it is non-null and non-empty; otherwise it is removed from
        // the layout with GONE.
        if(aMarker.getMarkerObject().getTitle() != null && !aMarker.getMarkerObject().getTitle().isEmpty()){
        	title.setVisibility(View.VISIBLE);
        	hasInfo = true;
        	title.setText(aMarker.getMarkerObject().getTitle());
        }else{
        	title.setVisibility(View.GONE);
        }

        // 2) Set the snippet in a view
        TextView snippet = (TextView)convertView.findViewById(R.id.custom_balloon_item_snippet);
        // The visible text is the item's description rendered as HTML, while the accessibility
        // description is the object's snippet converted to plain text.
        if(aMarker.getMarkerItem().description != null 
        		&& !aMarker.getMarkerItem().description.isEmpty()){
        	snippet.setVisibility(View.VISIBLE);
        	hasInfo = true;
        	snippet.setText(Html.fromHtml(aMarker.getMarkerItem().description));
        	snippet.setContentDescription(Tools.html2text(aMarker.getMarkerObject().getSnippet()));	
        }else{
        	snippet.setVisibility(View.GONE);
        }
        
        // 3) Set the image
        ImageView image = (ImageView)convertView.findViewById(R.id.custom_balloon_item_image);
        
        // A resource id above zero means the marker has an image.
        if(aMarker.getImage() > 0){
        	image.setVisibility(View.VISIBLE);
        	hasInfo = true;
            image.setImageDrawable(aContext.getResources().getDrawable(aMarker.getImage()));
            Resizer.resizeImageObject(image, ((BitmapDrawable) image.getDrawable()).getBitmap(), 0.08);
        }else{
        	image.setVisibility(View.GONE);
        }
      
        // Returning null here skips the realtime section, the extras and the update of
        // previousCustomMarker, but the view still keeps the visibility changes already made
        // above.
        if(!hasInfo) {
	        	return null;
	        }
	        else{ // Hide close icon
				// The close icon is hidden whenever a view is returned.
				ImageView close=(ImageView)convertView.findViewById(R.id.custom_balloon_close);
				close.setVisibility(View.GONE);
			}
	        LinearLayout linearBikestation = (LinearLayout)convertView.findViewById(R.id.custom_balloon_linear_bikestation);
			LinearLayout linearBikesAvailable = (LinearLayout)convertView.findViewById(R.id.custom_balloon_linear_available_bikes);
			LinearLayout linearDocksAvailable = (LinearLayout)convertView.findViewById(R.id.custom_balloon_linear_available_docks);
	        TextView tvBikestation = (TextView) convertView.findViewById(R.id.custom_balloon_item_bikestation_problem);
			TextView tvDocksAvailables = (TextView) convertView.findViewById(R.id.custom_balloon_item_bikestation_docks_label);
			ImageView iv_realtime_bikes = (ImageView) convertView.findViewById(R.id.iv_balloon_overlay_realtime_bikes);
			ImageView iv_realtime_docks = (ImageView) convertView.findViewById(R.id.iv_balloon_overlay_realtime_docks);
			// The availability block and the message are hidden first, so a recycled view never
			// shows the previous marker's figures; only the branch that finds fresh data turns
			// them back on.
			linearBikestation.setVisibility(View.GONE);
			tvBikestation.setVisibility(View.GONE);
			// Only these three families get availability data; the nested checks then choose bike
			// station or parking from the place's category and the project flags.
			if (aMarker.getMarkerItem().getType() == ProximityFamily.BIKESTATIONS 
					|| aMarker.getMarkerItem().getType() == ProximityFamily.PLACES 
					|| aMarker.getMarkerItem().getType() == ProximityFamily.PARKINGS ){

				
				TextView bikes = (TextView)convertView.findViewById(R.id.custom_balloon_item_bikestation_bikes);
				TextView docks = (TextView)convertView.findViewById(R.id.custom_balloon_item_bikestation_docks);
				oPlace place = (oPlace) G.app.getDB().getPlace(aMarker.getMarkerItem().getObjectId());
				// Needs a place record in the bike station category and the bike station occupancy
				// flag turned on.
				if (place != null 
						&& place.getCategoryType() == G.app.context.getResources().getInteger(R.integer.category_place_bikestation)
						&& G.app.context.getResources().getBoolean(R.bool.specific_project_occupancy_bikestation_activated)){
					oBikeStation bikestation = G.app.getDB().getBikeStationByPlaceId(aMarker.getMarkerItem().getObjectId());
					if(bikestation != null){
						
						// A closed or non-public status shows the closed message and no counts.
						if(bikestation.getStatus() != null 
								&& (bikestation.getStatus().compareTo(G.app.getString(R.string.bikestation_status_value_closed)) == 0
										|| bikestation.getStatus().compareTo(G.app.getString(R.string.bikestation_status_value_not_public)) == 0)){
							tvBikestation.setText(G.app.getString(R.string.bikestation_real_time_problem_closed));
							tvBikestation.setVisibility(View.VISIBLE);
						} else {
							// A missing or unparsable recorded time leaves date null, which is
							// handled like old data below; a parse failure is only logged.
							SimpleDateFormat format =  new SimpleDateFormat(G.app.context.getString(R.string.datetime_format),Locale.getDefault());
							Date date = null;
							if(bikestation.getRecordedTime() != null){
								try {
									date = format.parse(bikestation.getRecordedTime());
								} catch (ParseException e) {
									Logger.getLogger().e("BalloonV2Factory", "Impossible to parse the 'BikeStation recorded time' with value: " + bikestation.getRecordedTime(), e);
								}
							}
							if(date != null){
								// Age of the record in whole seconds, compared directly with the
								// interval: recorded at 10:00:00 and read at 10:03:00 gives 180,
								// so an interval of 120 shows the old-data message and an interval
								// of 300 shows the counts.
								long diff = (System.currentTimeMillis() - date.getTime())/1000;
								// The interval comes from Tools, which is told whether the
								// availability URL contains "preprod.".
								int intervalConfig = Tools.getBikestationRealtimeInterval(G.app.context, G.app.context.getString(R.string.url_occupancy_bikestation_availability).contains("preprod."));
								if(diff > intervalConfig){
									tvBikestation.setText(G.app.getString(R.string.bikestation_real_time_problem_old_data));
									tvBikestation.setVisibility(View.VISIBLE);
								} else {
									bikes.setText(bikestation.getFreeBikes()+"");
									docks.setText(bikestation.getFreePlaces()+"");
									linearBikestation.setVisibility(View.VISIBLE);
									linearBikesAvailable.setVisibility(View.VISIBLE);
									linearDocksAvailable.setVisibility(View.VISIBLE);
									tvDocksAvailables.setText(G.app.getString(R.string.mapselection_bikestation_activity_available_docks));
								}
							} else {
								tvBikestation.setText(G.app.getString(R.string.bikestation_real_time_problem_old_data));
								tvBikestation.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// No bike station record for this place also shows the old-data message.
						tvBikestation.setText(G.app.getString(R.string.bikestation_real_time_problem_old_data));
						tvBikestation.setVisibility(View.VISIBLE);
					}
					// The realtime icons are shown only when a record exists and reports itself as
					// realtime; INVISIBLE keeps their space in the layout.
					int state = bikestation != null && bikestation.isRealtime(aContext) ? View.VISIBLE : View.INVISIBLE;
					iv_realtime_bikes.setVisibility(state);
					iv_realtime_docks.setVisibility(state);
				} else if (place != null 
						&& (place.getCategoryType() == G.app.context.getResources().getInteger(R.integer.category_place_parking) || place.getCategoryType() == G.app.context.getResources().getInteger(R.integer.category_place_parkandride))
						&& G.app.context.getResources().getBoolean(R.bool.specific_project_occupancy_parking_activated)){
					// The parking branch follows the same steps as the bike station branch, using
					// the same object id to look up the parking record.
					oParking parking = G.app.getDB().getParking(aMarker.getMarkerItem().getObjectId());
					if(parking != null){
						
						if(parking.getStatus() != null 
								&& (parking.getStatus().compareTo(G.app.getString(R.string.parking_status_value_closed)) == 0
										|| parking.getStatus().compareTo(G.app.getString(R.string.parking_status_value_not_public)) == 0)){
							tvBikestation.setText(G.app.getString(R.string.parking_real_time_problem_closed));
							tvBikestation.setVisibility(View.VISIBLE);
						} else {
							SimpleDateFormat format =  new SimpleDateFormat(G.app.context.getString(R.string.datetime_format),Locale.getDefault());
							Date date = null;
							if(parking.getRecordedTime() != null){
								try {
									date = format.parse(parking.getRecordedTime());
								} catch (ParseException e) {
									Logger.getLogger().e("BalloonV2Factory", "Impossible to parse the 'Parking recorded time' with value: " + parking.getRecordedTime(), e);
								}
							}
							if(date != null){
								long diff = (System.currentTimeMillis() - date.getTime())/1000;
								int intervalConfig = Tools.getParkingRealtimeInterval(G.app.context, G.app.context.getString(R.string.url_occupancy_parking_availability).contains("preprod."));
								if(diff > intervalConfig){
									tvBikestation.setText(G.app.getString(R.string.parking_real_time_problem_old_data));
									tvBikestation.setVisibility(View.VISIBLE);
								} else {
									// For parkings the bikes text is cleared and its row hidden,
									// leaving only the free places count under the spaces label.
									bikes.setText("");
									docks.setText(parking.getFreePlaces()+"");
									linearBikestation.setVisibility(View.VISIBLE);
									linearBikesAvailable.setVisibility(View.GONE);
									linearDocksAvailable.setVisibility(View.VISIBLE);
									tvDocksAvailables.setText(G.app.getString(R.string.mapselection_bikestation_activity_available_spaces));
								}
							} else {
								tvBikestation.setText(G.app.getString(R.string.parking_real_time_problem_old_data));
								tvBikestation.setVisibility(View.VISIBLE);
							}
						}
					} else {
						tvBikestation.setText(G.app.getString(R.string.bikestation_real_time_problem_old_data));
						tvBikestation.setVisibility(View.VISIBLE);
					}
					int state = parking != null && parking.isRealtime(aContext) ? View.VISIBLE : View.INVISIBLE;
					iv_realtime_bikes.setVisibility(state);
					iv_realtime_docks.setVisibility(state);
				}
			}
			
	        LinearLayout llCustomBalloonItemExtras = (LinearLayout)convertView.findViewById(R.id.custom_balloon_item_extras);
	        // In info panel mode, with extra actions turned off by the resource flag, the actions
	        // row is hidden and left unbuilt.
	        if(infoPanelMode && !aContext.getResources().getBoolean(R.bool.mapproximity_use_extra_actions)){
	        	llCustomBalloonItemExtras.setVisibility(View.GONE);
	        }else if(aMarker == previousCustomMarker && llCustomBalloonItemExtras.getVisibility() == View.VISIBLE){
	        	Logger.getLogger().d("BalloonV2Factory", "marker is still the same, don't re-generate the actions or we lose the touch actions");
	        }else{
	        	// Otherwise old action views are cleared and one view per action is added, in
	        	// array order.
	        	llCustomBalloonItemExtras.removeAllViews();
	        	if(aMarker.hasExtraActions()){
	        		Logger.getLogger().d("BalloonV2Factory", "has extras: "+ aMarker.getExtraActions().length);
	        		llCustomBalloonItemExtras.setVisibility(View.VISIBLE);
	        		LayoutInflater inflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		for(BalloonAction action : aMarker.getExtraActions()){
	        			llCustomBalloonItemExtras.addView(action.getView(inflater, aMarker));
	                }
	        	}else{
	        		Logger.getLogger().d("BalloonV2Factory", "has no extras");
	        		llCustomBalloonItemExtras.setVisibility(View.GONE);
	        	}
	        }
	        // Stored even when the actions row was hidden, so the next call compares against this
	        // marker.
	        previousCustomMarker = aMarker;
	        
	        ImageView ivArrow = (ImageView)convertView.findViewById(R.id.custom_balloon_arrow);
			// The arrow is always shown in info panel mode; otherwise the marker decides.
			if(aMarker.isShowArrow() || infoPanelMode) ivArrow.setVisibility(View.VISIBLE);
			else ivArrow.setVisibility(View.GONE);
	        view = convertView;
		return view;
	}
}
