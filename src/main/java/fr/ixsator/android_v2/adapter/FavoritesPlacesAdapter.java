/*
 * Shows favorite places as list rows and wires each row's action icons. getView fills a cached
 * ViewHolder with the place name and city, and tags every action icon with the row's
 * oFavoritePlace. It sets click listeners and accessibility descriptions on those icons. The
 * near-this icon opens MapProximityActivity centred on the place. The from and to icons go through
 * sendJourney, which saves an oJourney and opens JourneyActivity with its id. The list is replaced
 * either from a given list through updateDataList, or from the database through refresh, which the
 * favorites activity calls via RefreshableAdapter.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.favorites.FavoritesPlacesActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavoritesPlacesAdapter extends ArrayAdapter<oFavoritePlace> implements FavoritesPlacesActivity.RefreshableAdapter {
	
	private List<oFavoritePlace> favorites;
	private Context context;
	private final LayoutInflater inflator;

    public FavoritesPlacesAdapter(Context context, int textViewResourceId, List<oFavoritePlace> favorites) {
        super(context, textViewResourceId, favorites);
		// This is the same list the ArrayAdapter was built on, so clear and addAll on the adapter
		// change it too.
		this.favorites = favorites;
        this.context = context;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		oFavoritePlace favoriteP = getItem(position);
		
		// reuse views
		ViewHolder viewHolder;
		// With no recycled row, a new one is inflated and its seven child views are looked up once
		// into a ViewHolder stored as the row's tag. A recycled row returns that holder from its
		// tag.
		if (rowView == null) {
		   rowView = inflator.inflate(R.layout.favorites__places_display, null);
		   
		   // configure view holder
		   TextView tvPName = (TextView) rowView.findViewById(R.id.favorites_places_display_name);
		   ImageView ivActionUnfavorite = (ImageView) rowView.findViewById(R.id.favorites_action_iv_unfavorite);
		   ImageView ivActionNearThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_near_this);
		   ImageView ivActionFromThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_from_this);
		   ImageView ivActionToThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_to_this);
		   Button btnAction = (Button) rowView.findViewById(R.id.favorites_places_display_menu_btn_trigger);
		   LinearLayout llGlobal = (LinearLayout) rowView.findViewById(R.id.favorites_places_display_ll);
		   viewHolder = new ViewHolder();
		   viewHolder.tv_p_name = tvPName;
		   viewHolder.iv_action_unfavorite = ivActionUnfavorite;
		   viewHolder.iv_action_near_this = ivActionNearThis;
		   viewHolder.iv_action_from_this = ivActionFromThis;
		   viewHolder.iv_action_to_this = ivActionToThis ;
		   viewHolder.btn_action = btnAction;
		   viewHolder.ll_global = llGlobal;
		   rowView.setTag(viewHolder);
		} else {
		  viewHolder = (ViewHolder) convertView.getTag();
		}
		
		oPlace p = favoriteP.getPlace();
		// Show the place name
    	if (p != null) {
    		// The city name, when the place has one, follows the bold place name in grey brackets,
    		// with the colour int written as its decimal value. With no place, the name text keeps
    		// the recycled row's value.
    		int colorGrey = context.getResources().getColor(R.color.text_grey);
    		String sCity = "";
    		if (p.getCity() != null) {
    			sCity = "<font color=\""+ colorGrey +"\"> (" + p.getCity().getName() +")</font>";
    		}
    		viewHolder.tv_p_name.setText(Html.fromHtml(" <b>" + p.getName() + "</b>" + sCity));
    	}
		// Tagging each icon with the current favorite lets the listeners below find the clicked
		// item from the view alone, even after the row is reused for another position.
		viewHolder.iv_action_unfavorite.setTag(favoriteP);
		viewHolder.iv_action_near_this.setTag(favoriteP);
		viewHolder.iv_action_from_this.setTag(favoriteP);
		viewHolder.iv_action_to_this.setTag(favoriteP);
		
		// The unfavorite listener comes from FavoriteclickListenerFactory, given this adapter, the
		// row and its menu button. Listeners and content descriptions are set again on every bind.
		viewHolder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, rowView, viewHolder.btn_action));
		viewHolder.iv_action_unfavorite.setContentDescription(context.getString(R.string.favorites_remove_accessibility));
		
		viewHolder.iv_action_near_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favorite is read from the clicked icon's tag. The place object goes into the
				// extras as a serializable item, together with proximity type 5 and a flag to
				// centre the map on it.
				oFavoritePlace favorite = (oFavoritePlace) v.getTag();
				Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
			    G.set("new_intent", null);
			    Bundle infobunbleMapProximity = new Bundle();
			    infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 5);
			    infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, favorite.getPlace());
			    infobunbleMapProximity.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
			    intentMapProximity.putExtras(infobunbleMapProximity);
			    ((Activity)context).startActivityForResult(intentMapProximity, 0);
			    AnimationTool.leftTransitionAnimation((Activity)context);
			}
		});
		viewHolder.iv_action_near_this.setContentDescription(context.getString(R.string.accessibility_favorite_map));
		
		viewHolder.iv_action_from_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true makes the place the journey's start.
				sendJourney(v, true);
			}
		});
		viewHolder.iv_action_from_this.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_from));
		
		viewHolder.iv_action_to_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false makes the place the arrival, with the departure set to the current
				// position.
				sendJourney(v, false);
			}
		});
		viewHolder.iv_action_to_this.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_to));
		
		return rowView;
	}

	/**
	 * Replaces the rows the ArrayAdapter shows with the given favorites and refreshes the list. The
	 * given list is copied first, since it may be the adapter's own list.
	 */
	public void updateDataList(ArrayList<oFavoritePlace> favorites) {
		List<oFavoritePlace> newFavorites = new ArrayList<oFavoritePlace>(favorites);
		clear();
		addAll(newFavorites);
	}
	
	private void sendJourney(View v, boolean isStart) {
		// The clicked icon's tag gives the favorite. When it has no place, nothing is built or
		// launched.
		oFavoritePlace fp = (oFavoritePlace) v.getTag();
		oPlace place = fp.getPlace();
		
		oCity pCity;
		if(place != null) {
			pCity = place.getCity();
			// City resolution order: the object's city, then a database lookup by a positive id,
			// otherwise (or when none was found) id 0.
			if(pCity == null && place.getCityId() > 0) {
				pCity = (oCity) G.app.getDB().getCity(place.getCityId());
			}
			if(pCity == null) { // fall back to the city with id 0
				pCity = (oCity) G.app.getDB().getCity(0);
			}
			
			oJourney journey = new oJourney();
			// A start journey fills only the start fields: type 2, the place's id and name, and
			// the resolved city. An arrival journey sets the departure to the current position and
			// fills the arrival fields instead.
			if(isStart) {
				journey.setStartId(place.getId());
				journey.setStartType(2);
				journey.setStartName(place.getName());
				journey.setStartCityId(pCity.getId());
				journey.setStartCityName(pCity.getName());
			} else {
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(place.getId());
				journey.setArrivalType(2);
				journey.setArrivalName(place.getName());
				journey.setArrivalCityId(pCity.getId());
				journey.setArrivalCityName(pCity.getName());
			}
			// Saved before the intent is built. getId is read afterwards, and only that id is
			// passed to JourneyActivity.
			journey.save();
	    	
	    	Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
		    // Clears the shared "new_intent" entry before the activity is started.
		    G.set("new_intent", null);
		    
		    Bundle infobunbleSelectStart = new Bundle();
		    infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		    intentSelectStart.putExtras(infobunbleSelectStart);
		    ((Activity)context).startActivityForResult(intentSelectStart, 0);
		    // The context must be an Activity for both this cast and the startActivityForResult
		    // cast.
		    AnimationTool.leftTransitionAnimation((Activity)context);
		}
	}

	/**
	 * Reloads every favorite place from the database rather than taking a list. ArrayAdapter's
	 * clear and addAll already notify while notifyOnChange is on, and the explicit
	 * notifyDataSetChanged covers the case where it has been turned off.
	 */
	@Override
	public void refresh() {
		
		clear();
		addAll(G.app.getDB().getAllFavoritesPlacesAsList());
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		public TextView tv_p_name;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_near_this;
		public ImageView iv_action_from_this;
		public ImageView iv_action_to_this;
		public Button btn_action;
		public LinearLayout ll_global;
	}
}
