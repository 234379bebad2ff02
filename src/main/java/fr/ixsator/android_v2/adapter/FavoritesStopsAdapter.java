/*
 * Builds one list row per favorite stop and wires its action icons: remove, nearby map, journey
 * from or to the stop, schedules, stop details and, when the expandable slide is off, a tap on the
 * name that opens the stop selection map. Every icon carries the row's favorite as its view tag,
 * and each listener reads the favorite from the clicked view. A recycled row therefore always acts
 * on the item it currently shows. Project resource flags read once in the constructor decide which
 * remove icon is used and whether journey icons and the row menu are hidden. Journey actions save
 * an oJourney and then start the journey screen with its id.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.hour.HourStationNextActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionStopActivity;
import fr.ixsator.android_v2.object.oBaseStop;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.StopDetails;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStopsAdapter extends ArrayAdapter<oFavoriteStop> {

	private Context				context;
	private List<oFavoriteStop>	favorites;
	/**
	 * When true, every row hides its favorites_display_menu view; the flag is set only in the
	 * constructor.
	 */
	private boolean 			hideMenu;
	private final LayoutInflater	inflator;
	/**
	 * Read from a project resource; when true, the standalone remove icon replaces the slide-menu
	 * one and a tap on the stop name opens the selection map.
	 */
	private boolean isExpendableSlideUnactivated                 = false;

	/**
	 * Project resource flag; when true, the journey from and journey to icons are hidden in every
	 * row.
	 */
	private boolean					bNoTripPlanner					= false;

	public FavoritesStopsAdapter(Context context, int textViewResourceId, List<oFavoriteStop> favorites, boolean hideMenu) {
		super(context, textViewResourceId, favorites);

		this.favorites = favorites;
		this.context = context;
		this.hideMenu = hideMenu;
		// Read through the application's resources rather than the given context.
		isExpendableSlideUnactivated = G.app.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bNoTripPlanner = context.getResources().getBoolean(R.bool.specific_project_no_trip_planner);
	}

	/**
	 * Reuses convertView when one is given; otherwise it inflates the layout, looks up its views
	 * once, and stores them in a ViewHolder kept as the row's tag. Every call then rebinds texts,
	 * tags, visibility and listeners, because a recycled row still holds the previous item's
	 * state.
	 */
	@SuppressWarnings("UnusedAssignment")
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		final oFavoriteStop favoriteStop = this.getItem(position);

		if (convertView == null) {

			row = inflator.inflate(R.layout.favorites__stops_display, null);

			TextView tvStopName       = null;
			TextView tvStopTo         = null;
			TextView tvStopDirection  = null;
			TextView tvLineName       = null;
			TextView tvLineNumber     = null;
			ImageView ivIcon          = null;
			ImageView ivActionUnfavorite       = null;
			ImageView ivActionNearThisStop     = null;
			ImageView ivActionFromThisStop     = null;
			ImageView ivActionToThisStop       = null;
			ImageView ivActionHourThisStop     = null;
			ImageView ivActionDetailsThisStop  = null;
			Button btnAction                   = null;
            ImageView actionUnfavoriteWithoutSlide = null;

			tvStopName       = (TextView) row.findViewById(R.id.favorite_stops_tv_stop_name);
			tvStopTo         = (TextView) row.findViewById(R.id.favorite_stops_tv_to);
			tvStopDirection  = (TextView) row.findViewById(R.id.favorite_stops_tv_direction);
			tvLineName       = (TextView) row.findViewById(R.id.favorite_stops_tv_line_name);
			tvLineNumber     = (TextView) row.findViewById(R.id.favorite_stops_tv_line_number);
			ivIcon           = (ImageView) row.findViewById(R.id.favorites_my_stops_display_iv_icon);
            ivActionUnfavorite       = (ImageView) row.findViewById(R.id.favorites_action_iv_unfavorite);
            ivActionNearThisStop     = (ImageView) row.findViewById(R.id.favorites_action_iv_near_this);
            ivActionFromThisStop     = (ImageView) row.findViewById(R.id.favorites_action_iv_from_this);
            ivActionToThisStop       = (ImageView) row.findViewById(R.id.favorites_action_iv_to_this);
            ivActionHourThisStop     = (ImageView) row.findViewById(R.id.favorites_action_iv_hour_this);
            ivActionDetailsThisStop  = (ImageView) row.findViewById(R.id.favorites_action_iv_details_this);
            actionUnfavoriteWithoutSlide = (ImageView) row.findViewById(R.id.favorites_stops_remove_favorite);
            btnAction                =(Button)row.findViewById(R.id.favorites_stops_display_menu_btn_trigger);


			holder = new ViewHolder();

			holder.tv_stop_name       = tvStopName;
			holder.tv_stop_to         = tvStopTo;
			holder.tv_stop_direction  = tvStopDirection;
			holder.tv_line_name       = tvLineName;
			holder.tv_line_number     = tvLineNumber;
			holder.iv_icon            = ivIcon;
            // The remove action is bound to one of two views, chosen by the slide flag, and all
            // later code uses only the holder field.
            if(isExpendableSlideUnactivated) {
                holder.iv_action_unfavorite        = actionUnfavoriteWithoutSlide;
            } else {
                holder.iv_action_unfavorite        = ivActionUnfavorite;
            }
			holder.iv_action_near_this_stop    = ivActionNearThisStop;
            holder.iv_action_from_this_stop    = ivActionFromThisStop;
			holder.iv_action_to_this_stop      = ivActionToThisStop;
			holder.iv_action_hour_this_stop    = ivActionHourThisStop;
			holder.iv_action_details_this_stop = ivActionDetailsThisStop;
            holder.btn_action                 =btnAction;

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The icon comes from a fresh oStop, so every row shows the same default stop icon
		// whatever the stop type.
		setImage(holder.iv_icon, new oStop().getIcon());

		oBaseStop mStop = null;

		if (favoriteStop != null) {
			mStop = favoriteStop.getStop();
		}

		if (mStop != null) {
			int colorGrey = context.getResources().getColor(R.color.text_grey);
			String sCity = "";
			// With a city the name reads, for example, "<b>Gare</b>" followed by " (Lyon)" in the
			// grey text colour; without a city only the bold name is shown.
			if(mStop.getCity() != null) {
				sCity = new StringBuilder().append("<font color=\"").append(colorGrey).append("\"> (").append(mStop.getCity().getName()).append(")</font>").toString();
			}

			holder.tv_stop_name.setText(Html.fromHtml(" <b>" + mStop.getLogicalName() + "</b>" + sCity));
		}

		// The network name is upper-cased before matching the resource string, so case does not
		// matter; for that network the line fields are emptied. Both branches hide the "to" field.
		if (favoriteStop != null && favoriteStop.getNetworkName()!=null && favoriteStop.getNetworkName().toUpperCase().contains(context.getString(R.string.specific_network_sncf))) {
			holder.tv_stop_direction.setText("");
			holder.tv_line_name.setText("");
			holder.tv_line_number.setText("");
			holder.tv_stop_to.setVisibility(View.GONE);
		} else {
			holder.tv_stop_to.setVisibility(View.GONE);
		}
		
		// Listeners read the favorite from these tags rather than from the position captured by
		// this call.
		holder.iv_action_unfavorite.setTag(favoriteStop);
		holder.iv_action_near_this_stop.setTag(favoriteStop);
		holder.iv_action_from_this_stop.setTag(favoriteStop);
		holder.iv_action_to_this_stop.setTag(favoriteStop);
		holder.iv_action_hour_this_stop.setTag(favoriteStop);
		holder.iv_action_details_this_stop.setTag(favoriteStop);

		holder.tv_stop_name.setTag(favoriteStop);
		// The flag never changes after construction, so rows never need these icons shown again.
		if(bNoTripPlanner){
			holder.iv_action_from_this_stop.setVisibility(View.GONE);
			holder.iv_action_to_this_stop.setVisibility(View.GONE);
		}
		
		
		if (hideMenu) {
			row.findViewById(R.id.favorites_display_menu).setVisibility(View.GONE);
		}
		
		// Only with the slide disabled does tapping the name open the stop selection map via
		// openInfoPanel.
		if(isExpendableSlideUnactivated){
			holder.tv_stop_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oFavoriteStop favorite = (oFavoriteStop) v.getTag();
					if (favorite != null) {
						oBaseStop stop = favorite.getStop();
						if (stop != null) {
							if (stop instanceof oLogicalStop) {
								// A logical stop is swapped for a physical one from the database
								// before the cast to oStop; if the lookup fails, stop becomes null
								// and no panel is opened.
								stop = (oStop) G.app.getDB().getStopByLogical(((oLogicalStop) stop).getId());
								Logger.getLogger().d("FavoritesStopsAdapter", "Logical stop remapped to physical one");
							}
							if (stop != null) {
								openInfoPanel(context, (oStop) stop);
							}
						}
					}
				}
			});
		}
		// The factory receives the adapter, the row and the menu trigger button.
		holder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context,FavoritesStopsAdapter.this,row,holder.btn_action));
		holder.iv_action_unfavorite.setContentDescription(context.getString(R.string.favorites_remove_accessibility));

		// Opens the proximity map centred on the stop, with proximity type 3; a logical stop is
		// first replaced by the physical stop the database returns for its id.
		holder.iv_action_near_this_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oFavoriteStop favorite = (oFavoriteStop) v.getTag();
				if (favorite != null) {
					oBaseStop stop = favorite.getStop();
					if (stop != null) {
						if (stop instanceof oLogicalStop) {
							stop = (oStop) G.app.getDB().getStopByLogical(((oLogicalStop) stop).getId());
							Logger.getLogger().d("FavoritesStopsAdapter", "Logical stop remapped to physical one");
						}
						
						Intent intentMapProximity = Tools.createIntentByPackage( context, MapProximityActivity.class );
						
						// The shared "new_intent" entry is cleared before the next screen starts;
						// sendJourney does the same.
						G.set("new_intent", null);
						
						Bundle infobunbleMapProximity = new Bundle();
						infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 3);
						infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, stop);
						infobunbleMapProximity.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
						intentMapProximity.putExtras(infobunbleMapProximity);
				
						((Activity) context).startActivityForResult(intentMapProximity, 0);

						AnimationTool.leftTransitionAnimation((Activity)context);
						
					}
				}
			}
		});
		holder.iv_action_near_this_stop.setContentDescription(context.getString(R.string.accessibility_favorite_map));
		
		holder.iv_action_from_this_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendJourney(v, true);
			}
		});
		holder.iv_action_from_this_stop.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_from));
		
		holder.iv_action_to_this_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendJourney(v, false);
			}
		});
		holder.iv_action_to_this_stop.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_to));

		// Stops of the network named by the resource string open HourStationNextActivity; all
		// others open HourStopPhysicalActivity. Physical stops pass the favorite's stop id and
		// logical stops pass their logical id.
		holder.iv_action_hour_this_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oFavoriteStop favorite = (oFavoriteStop) v.getTag();
				if (favorite != null && favorite.getNetworkName()!=null && favorite.getNetworkName().toUpperCase().contains(context.getString(R.string.specific_network_sncf))) {
					Bundle infoBundle = new Bundle();
					oBaseStop stop = favorite.getStop();
					if (stop.isPhysical()) {
						infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_PHYSICAL_ID, favorite.getStopid());
					} else {
						infoBundle.putInt(HourStationNextActivity.INTENT_KEY_STOP_LOGICAL_ID, stop.getLogicalId());
					}
					IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStationNextActivity.class, infoBundle);
				} else {
					
					Bundle infoBundle = new Bundle();
					if (favorite != null) {
						oBaseStop stop = favorite.getStop();
						if (stop != null) {
							if (stop.isPhysical()) {
								infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID", favorite.getStopid());
							} else {
								infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", stop.getLogicalId());
							}
							IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStopPhysicalActivity.class, infoBundle);
						}
					}
				}
			}
		});
		holder.iv_action_hour_this_stop.setContentDescription(context.getString(R.string.accessibility_favorite_schedules));
		
		// The details icon is shown and wired only for physical stops; any other row hides it.
		if (favoriteStop != null && favoriteStop.getStop() != null && favoriteStop.getStop().isPhysical()) {
			holder.iv_action_details_this_stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oFavoriteStop favorite = (oFavoriteStop) v.getTag();
					if (favorite != null) {
						oBaseStop stop = favorite.getStop();
						if (stop != null) {
							if (stop.isPhysical()) {
								showStopDetails(context, (oStop) stop);
							}

						}
					}
				}
			});
			holder.iv_action_details_this_stop.setVisibility(View.VISIBLE);
		} else {
			holder.iv_action_details_this_stop.setVisibility(View.GONE);
		}
		holder.iv_action_details_this_stop.setContentDescription(context.getString(R.string.accessibility_favorite_details));
		
		return row;
	}

	/**
	 * Starts the stop selection map for the stop with its id and distance and marks the launch as
	 * coming from a favorite. The distance is refreshed only when both the last user position and
	 * both stop coordinates exist; otherwise the stop's stored distance is sent.
	 */
	private void openInfoPanel(Context context, oStop stop) {
		// if we can calculate a distance and we have position we store it

		oPosition positionUser = G.app.getLastPosition();

		Location locationUser = new Location("");

		if (positionUser != null) {
			if (stop.getLatitude() != null && stop.getLongitude() != null) {
				// we need to get userposition to calculate the distance
				locationUser.setLatitude(positionUser.getLatitude());
				locationUser.setLongitude(positionUser.getLongitude());

				Location locationStop = new Location("");
				// Coordinates are stored as strings and parsed here.
				locationStop.setLatitude(Double.parseDouble(stop.getLatitude()));
				locationStop.setLongitude(Double.parseDouble(stop.getLongitude()));

				// distanceTo gives metres as a float, and the cast truncates it, e.g. 152.7
				// becomes 152.
				stop.setDistance((int) locationStop.distanceTo(locationUser));

			}
		}
		
		LatLng position = null;

		Intent intent = Tools.createIntentByPackage( this.context, MapSelectionStopActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("poi_id", stop.getId());
		bundle.putInt("poi_distance", stop.getDistance());

		bundle.putBoolean("from_favorite", true);

		if (position != null) {
			bundle.putParcelable("poi_position", position);
		}
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}
	
	/**
	 * Replaces the list held by the ArrayAdapter itself, which getItem and getCount use, and
	 * refreshes the list. The given list is copied first, since it may be the adapter's own list.
	 */
	public void updateDataList(ArrayList<oFavoriteStop> favorites){
		List<oFavoriteStop> newFavorites = new ArrayList<oFavoriteStop>(favorites);
		clear();
		addAll(newFavorites);
	}

	/**
	 * Builds a journey with the favorite's stop as start (isStart true) or as arrival (false).
	 * When it is the arrival, the departure is set to the user's position. Endpoint type 6 is used
	 * with the stop's logical id, name and resolved city.
	 */
	private void sendJourney(View v, boolean isStart) {
		oFavoriteStop favorite = (oFavoriteStop) v.getTag();
		oBaseStop stop = favorite.getStop();
		if (stop != null) {
			oCity oCi = stop.getCity();
			// City fallback order: the stop's own city, then a database lookup by its id when it
			// is positive, otherwise (or when none was found) city 0.
			if (oCi == null && stop.getCityId() > 0) {
				oCi = (oCity) G.app.getDB().getCity(stop.getCityId());
			}
			if (oCi == null) {
				oCi = (oCity) G.app.getDB().getCity(0);
			}

			oJourney journey = new oJourney();

			if (isStart) {
				journey.setStartId(stop.getLogicalId());
				journey.setStartType(6);
				journey.setStartName(stop.getName());
				journey.setStartCityId(oCi.getId());
				journey.setStartCityName(oCi.getName());

			} else {
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(stop.getLogicalId());
				journey.setArrivalType(6);
				journey.setArrivalName(stop.getName());
				journey.setArrivalCityId(oCi.getId());
				journey.setArrivalCityName(oCi.getName());
			}
			// The journey is saved before the intent is built, because the journey screen receives
			// only its id.
			journey.save();

			Intent intentSelectStart = Tools.createIntentByPackage( context, JourneyActivity.class);

			G.set("new_intent", null);

			Bundle infobunbleSelectStart = new Bundle();
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);
			((Activity) context).startActivityForResult(intentSelectStart, 0);

			AnimationTool.leftTransitionAnimation((Activity)context);
			
		}
	}

	/**
	 * Caches the row's view lookups; it is stored as the row tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
	
		public ImageView iv_action_unfavorite;		
		public ImageView iv_action_near_this_stop;		
		public ImageView iv_action_from_this_stop;	
		public ImageView iv_action_to_this_stop;	
		public ImageView iv_action_hour_this_stop;		
		public ImageView iv_action_details_this_stop;			
		public TextView tv_stop_name;
		public TextView tv_stop_to;
		public TextView tv_stop_direction;		
		public TextView tv_line_name;
		public TextView tv_line_number;
		public ImageView iv_icon;
		public Button btn_action;

	}

	/**
	 * Shows the stop details dialog for a physical stop.
	 */
	private static void showStopDetails(Context context, oStop stop) {
		StopDetails stopDetails = new StopDetails(context, stop);
		stopDetails.showDialog();
	}
	
	/**
	 * BitmapFactory returns null for resources it cannot decode as bitmaps, such as XML drawables;
	 * setImageResource then loads the resource instead.
	 */
	private void setImage(ImageView iv, int resId) {
		
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
		
		if (icon != null) {
			iv.setImageDrawable(new BitmapDrawable(context.getResources(), icon));
		} else {
			iv.setImageResource(resId);
		}
	}
}
