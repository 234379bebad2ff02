/*
 * Fills each row of a proximity list with an item's name, distance, icon and a family-dependent
 * subline, and wires the favorite, near-this, from-this and to-this actions. getView reads items
 * from the shared Infos list, asks the app database for each item's favorite state, and tags every
 * action view with its item so the click handlers can recover it. Near-this hands the item back to
 * the calling activity with result code 160 and finishes it. From-this and to-this go through
 * sendJourney, which saves a new journey and opens the journey screen. updateDataList swaps the
 * list contents through the ArrayAdapter methods.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapProximityListActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapProximityListAdapter extends ArrayAdapter<IMapProximityItem>{

	private final LayoutInflater inflator;
	/**
	 * Read by getView in place of the ArrayAdapter's own list; it is the same object, whose
	 * contents updateDataList replaces, so getCount and getView read the same items.
	 */
	private List<IMapProximityItem> Infos;			

	/**
	 * Caches one inflated row's child views and is stored as that row's tag, so a recycled row
	 * skips the findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView tv_name;
		public LinearLayout ll_subline;
		public TextView tv_subline_1;
		public TextView tv_subline_2;
		public TextView tv_distance;	
		public ImageView iv_picto;	
		public ImageView iv_action_favorite;
		public ImageView iv_action_near_this;
		public ImageView iv_action_from_this;
		public ImageView iv_action_to_this;
		public Button btn_action;
		public LinearLayout ll_global;
	}				
	
	/**
	 * The items list is kept both in the superclass and in Infos; the same object is shared.
	 */
	public MapProximityListAdapter(Context context, int textViewResourceId, List<IMapProximityItem> items) {
		super(context, textViewResourceId, items);   		
		this.Infos = items;
		inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  		
	}

	public View getView(int position, View convertView, ViewGroup parent) {   
		ViewHolder holder;

		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder built once; otherwise the holder comes back from the tag.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.mapproximitylist_display, null);
			TextView tvName = (TextView) convertView.findViewById(R.id.mapproximitylist_display_tv_name);  
			LinearLayout ll_subline = (LinearLayout) convertView.findViewById(R.id.mapproximitylist_display_ll_subline);
			TextView tvSubline1 = (TextView) convertView.findViewById(R.id.mapproximitylist_display_tv_subline_1);
			TextView tvSubline2 = (TextView) convertView.findViewById(R.id.mapproximitylist_display_tv_subline_2);
			TextView tvDistance = (TextView) convertView.findViewById(R.id.mapproximitylist_display_tv_distance);
			ImageView ivPicto = (ImageView) convertView.findViewById(R.id.mapproximitylist_display_iv_picto);
			ImageView ivActionFavorite = (ImageView) convertView.findViewById(R.id.mapproximitylist_action_iv_favorite);
			ImageView ivActionNearThis = (ImageView) convertView.findViewById(R.id.mapproximitylist_action_iv_near_this);
			ImageView ivActionFromThis = (ImageView) convertView.findViewById(R.id.mapproximitylist_action_iv_from_this);
			ImageView ivActionToThis= (ImageView) convertView.findViewById(R.id.mapproximitylist_action_iv_to_this);
			Button btnAction = (Button) convertView.findViewById(R.id.mapproximitylist_display_menu_btn_trigger);
			LinearLayout llGlobal= (LinearLayout) convertView.findViewById(R.id.mapproximitylist_display_ll_global);

			holder = new ViewHolder();
			holder.tv_name = tvName;
			holder.ll_subline= ll_subline;
			holder.tv_subline_1 = tvSubline1;
			holder.tv_subline_2 = tvSubline2;
			holder.tv_distance = tvDistance;
			holder.iv_picto = ivPicto;
			holder.iv_action_favorite = ivActionFavorite;
			holder.iv_action_near_this = ivActionNearThis;
			holder.iv_action_from_this = ivActionFromThis;
			holder.iv_action_to_this = ivActionToThis;
			holder.btn_action = btnAction;
			holder.ll_global = llGlobal;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against a position past the end of Infos; such rows are returned with whatever a
		// recycled view last showed.
		if (Infos.size() == 0 || position >= Infos.size()) {
			return convertView;
		}

		final IMapProximityItem item = Infos.get(position);

		final Context context = convertView.getContext();

		holder.tv_name.setText(item.getName());
		// Reset because a recycled row may still show a previous item's favorite state, or a
		// favorite icon hidden for a car-sharing item.
		holder.iv_action_favorite.setSelected(false);
		holder.iv_action_favorite.setVisibility(View.VISIBLE);
		// Both sublines start empty, so families that build none still overwrite a recycled row's
		// old text with empty text below.
		String subline1 = "";
		String subline2 = "";
		
		switch (item.getProximityFamily()) {
	   	case STOPS:
	   		// The stop is reloaded from the database by id, and the favorite check then uses its
	   		// logical id rather than the item id; a stop not found in the database is never marked
	   		// favorite.
	   		oStop stop = (oStop) G.app.getDB().getStop(item.getId());
	   		if (stop != null && G.app.getDB().getFavoriteStopByLogicalStopId(stop.getLogicalId()) != null)
				holder.iv_action_favorite.setSelected(true);	 
	   		
	   		subline1 = "";
	   		// A height of 0 collapses the subline area; stops, places and car-sharing rows use it,
	   		// while bike stations and parkings use WRAP_CONTENT.
	   		holder.ll_subline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));					
	   		break;
	   	case BIKESTATIONS:
	   	
			// Items of the BIKESTATIONS family must be oBikeStation instances, or this cast throws
			// ClassCastException.
			final oBikeStation bs = (oBikeStation) item;
			boolean noBsStatus;
			if (bs.getStatus() == null)
				noBsStatus = true;
			else
				noBsStatus = false;

			// The availability sublines are built only when this project resource flag is true;
			// otherwise both stay empty and only the favorite state is set.
			if (G.app.context.getResources().getBoolean(R.bool.specific_project_bikestation_show_availability_status_aproximity)) {
				
				subline1 = context.getString(R.string.bikestation_activity_free_bikes);	  		
				// Builds HTML such as label + ' <font color="C">5</font>' for 5 free bikes, where
				// C comes from the station's level colour; a null status shows the no-availability
				// text in place of the count.
				subline1 += " <font color=\"" + bs.getFreeBikesLevelColor(context) +  "\">"
						+ ((noBsStatus) ? context.getString(R.string.bikestation_activity_no_availability_data) : Integer.toString(bs.getFreeBikes())) 
						+ "</font>";		
				
				subline2 = context.getString(R.string.bikestation_activity_free_places);
				subline2 += " <font color=\"" +  bs.getFreePlacesLevelColor(context) +  "\">"
						+ ((noBsStatus) ? context.getString(R.string.bikestation_activity_no_availability_data) : Integer.toString(bs.getFreePlaces())) 
						+ "</font>";  
				// subline2 was just built and is not empty, so the second line is made visible.
				if (!subline2.isEmpty() || ! "".equals(subline2))
					holder.tv_subline_2.setVisibility(View.VISIBLE);
			
			}
			
			if (G.app.getDB().getFavoriteBikeStation(item.getId()) != null)
				holder.iv_action_favorite.setSelected(true);

			holder.ll_subline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));					
	   		break;
	   	case PARKINGS:
	   		// Items of the PARKINGS family must be oParking instances; only subline1 is built,
	   		// with the same colour and null-status rule as bike stations.
	   		final oParking pk = (oParking) item;
			boolean noParkingStatus;
			if (pk.getStatus() == null)
				noParkingStatus = true;
			else
				noParkingStatus = false;
			subline1 = context.getString(R.string.parking_activity_free_places) ;
			subline1 += " <font color=\"" +  pk.getFreePlacesLevelColor(context) +  "\">"
					+ ((noParkingStatus) ? context.getString(R.string.parking_activity_no_availability_data) : Integer.toString(pk.getFreePlaces())) 
					+ "</font>";				
			if (G.app.getDB().getFavoriteParking(item.getId()) != null)
				holder.iv_action_favorite.setSelected(true);
			
			if (!subline2.isEmpty() || ! "".equals(subline2))
				holder.tv_subline_2.setVisibility(View.VISIBLE);

			holder.ll_subline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));					

	   		break;
	   	case PLACES:
	   		if (G.app.getDB().getFavoritePlace(item.getId()) != null)
				holder.iv_action_favorite.setSelected(true);
	   		
	   		holder.ll_subline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));					

	   		break;
	   	case CARSHARING:
	   		// Hidden for car-sharing; shown again for every item before the switch.
	   		holder.iv_action_favorite.setVisibility(View.GONE);
	   		
	   		holder.ll_subline.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));					
	   		break;	

		}
		
		// Html.fromHtml turns the font tags into coloured spans; an empty string gives empty text.
		holder.tv_subline_1.setText(Html.fromHtml(subline1));
		holder.tv_subline_2.setText(Html.fromHtml(subline2));

		holder.tv_distance.setText(Tools.getHumanDistance(item.getDistance()));		
		
		// oPlace items set the icon a second time through the oPlace type.
		holder.iv_picto.setImageResource(item.getIcon());
		if (item instanceof oPlace)
			holder.iv_picto.setImageResource(((oPlace) item).getIcon());
		
		holder.iv_picto.setContentDescription(context.getString(item.getIconDescription()));

		// Each action view carries its item in its tag, so a listener reads the item bound to that
		// view at click time, and a recycled row needs no fixed position.
		holder.iv_action_favorite.setTag(item);
		holder.iv_action_near_this.setTag(item);
		holder.iv_action_from_this.setTag(item);
		holder.iv_action_to_this.setTag(item);
		
		final SmartmovesDB DB = G.app.getDB();
		// A new favorite listener is made on every bind from the adapter's context and the
		// database.
		holder.iv_action_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
		// The accessibility text follows the selected state set in the switch: a selected icon
		// announces removal, an unselected one announces adding.
		holder.iv_action_favorite.setContentDescription(context.getString((holder.iv_action_favorite.isSelected()) ? R.string.favorites_remove_accessibility : R.string.favorites_add_accessibility));
		
		holder.iv_action_near_this.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				final IMapProximityItem favorite = (IMapProximityItem) v.getTag();
				
				// Assumes the view's context is an Activity, and the next lines assume a
				// MapProximityListActivity; any other context throws ClassCastException.
				Activity act = (Activity) context;

				G.del(act.getClass().getName());	

				// The result intent starts from the activity's proximity-type intent, and the
				// chosen item is added as a Serializable extra, so the item must be serializable.
				Intent intent =((MapProximityListActivity) act).getIntentWithProximityTypes();

				intent.putExtra(MapProximityActivity.INTENT_EXTRA_ITEM, (Serializable) favorite);
				// When the activity is hosted inside a parent activity, the result is set on the
				// parent instead.
				if (act.getParent() == null)
					act.setResult(160, intent);
				else
					act.getParent().setResult(160, intent);

				// The transition animation is applied right after finish so the closing screen
				// leaves with the right-side animation.
				act.finish();

				AnimationTool.rightTransitionAnimation(act);
			}
		});	
		holder.iv_action_near_this.setContentDescription(context.getString(R.string.accessibility_maplist_map));		
		
		holder.iv_action_from_this.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// true puts the item as the journey's start; the to-this handler passes false to
				// make it the arrival.
				sendJourney(v, true);
			}
		});

		holder.iv_action_from_this.setContentDescription(context.getString(R.string.accessibility_maplist_jplanner_from));		
		
		holder.iv_action_to_this.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				sendJourney(v, false);
			}
		});

		holder.iv_action_to_this.setContentDescription(context.getString(R.string.accessibility_maplist_jplanner_to));		
		return convertView;
	}

	
	/**
	 * Saves a journey built from the item tagged on v and opens JourneyActivity for result with
	 * the journey id; a null tag does nothing. With isStart true only the start fields are set;
	 * with false the departure is the user's position and the item is the arrival.
	 */
	private void sendJourney(View v, boolean isStart) {
		final IMapProximityItem favorite = (IMapProximityItem) v.getTag();
		final Context context = v.getContext();
		
		if (favorite != null) {
			oCity bsCity = favorite.getCity();

			// City falls back to the item's city id, then, when that finds none, to the city
			// with id 0.
			if (bsCity == null && favorite.getCityId() > 0)
				bsCity = (oCity) G.app.getDB().getCity(favorite.getCityId());
			if (bsCity == null)
				bsCity = (oCity) G.app.getDB().getCity(0);

			final oJourney journey = new oJourney();
			if (isStart) {
				journey.setStartId(favorite.getId());

				// The point type is looked up by the family's enum ordinal, so entries in
				// proximityFamilyToPointType must follow ProximityFamily's order.
				journey.setStartType(Define.proximityFamilyToPointType.get(favorite.getProximityFamily().ordinal()));
				
				journey.setStartName(favorite.getName());
				journey.setStartCityId(bsCity.getId());
				journey.setStartCityName(bsCity.getName());
			}
			else {
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(favorite.getId());
				
				journey.setArrivalType(Define.proximityFamilyToPointType.get(favorite.getProximityFamily().ordinal()));
	
				journey.setArrivalName(favorite.getName());
				journey.setArrivalCityId(bsCity.getId());
				journey.setArrivalCityName(bsCity.getName());
			}
			
			// The journey is saved before its id is read into the bundle below.
			journey.save();

			final Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
			G.set("new_intent", null);

			final Bundle infobunbleSelectStart = new Bundle();
			// The journey id travels under this literal key, which the journey screen must read
			// with the same string.
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);

			((Activity) context).startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation((Activity) context);
		}
	}
	
	/**
	 * Replaces the contents of the adapter's list and refreshes the view. The given list is copied
	 * first, since it may be the adapter's own list.
	 */
	public void updateDataList(ArrayList<IMapProximityItem> Infos) {
		List<IMapProximityItem> newInfos = new ArrayList<IMapProximityItem>(Infos);
		clear();
		addAll(newInfos);
	}

	

}
