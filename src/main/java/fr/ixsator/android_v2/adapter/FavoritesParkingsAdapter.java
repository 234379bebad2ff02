/*
 * Shows favorite parkings as list rows and turns their action icons into journey launches. getView
 * fills a cached ViewHolder with the parking's name and city, capacity, free places and status
 * colours. It tags each action icon with the row's oFavoriteParking and attaches click listeners.
 * The from and to listeners read that tag back in sendJourney, which builds and saves an oJourney
 * with the parking as start or arrival. It then opens JourneyActivity with the saved journey's id.
 * updateDataList replaces the whole data set.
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
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavoritesParkingsAdapter extends ArrayAdapter<oFavoriteParking> {
	
	private List<oFavoriteParking> favorites;
	private Context context;
	private final LayoutInflater inflator;

    public FavoritesParkingsAdapter(Context context, int textViewResourceId, List<oFavoriteParking> favorites) {
        super(context, textViewResourceId, favorites);
		// This is the same list the ArrayAdapter was built on, so the adapter's clear and addAll
		// change it too.
		this.favorites = favorites;
        this.context = context;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		oFavoriteParking favoriteP = getItem(position);
		
		// reuse views
		ViewHolder viewHolder;
		// With no recycled row, a new one is inflated and all nine child views are looked up once
		// and stored in a ViewHolder tagged on the row. A recycled row returns that holder from
		// its tag.
		if (rowView == null) {
		   rowView = inflator.inflate(R.layout.favorites__parkings_display, null);
		   
		   // configure view holder
		   TextView tvPName = (TextView) rowView.findViewById(R.id.favorites_parkings_display_name);
		   TextView tvPCapacity = (TextView) rowView.findViewById(R.id.favorites_parkings_display_capacity);
		   TextView tvPAvailablePlaces = (TextView) rowView.findViewById(R.id.favorites_parkings_display_available_places);
		   ImageView ivActionUnfavorite = (ImageView) rowView.findViewById(R.id.favorites_action_iv_unfavorite);
		   ImageView ivActionNearThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_near_this);
		   ImageView ivActionFromThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_from_this);
		   ImageView ivActionToThis = (ImageView) rowView.findViewById(R.id.favorites_action_iv_to_this);
		   Button btnAction = (Button) rowView.findViewById(R.id.favorites_parkings_display_menu_btn_trigger);
		   LinearLayout llGlobal = (LinearLayout) rowView.findViewById(R.id.favorites_parkings_display_ll);
		   viewHolder = new ViewHolder();
		   viewHolder.tv_p_name = tvPName;
		   viewHolder.tv_capacity = tvPCapacity;
		   viewHolder.tv_free_places = tvPAvailablePlaces;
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
		
		oParking p = favoriteP.getParking();
		
		// Show the parking name
		
    	if (p != null) {
    		// A null status means there is no live availability data. The free-places text then
    		// shows a fixed message in the normal text colour instead of the count and its level
    		// colour.
    		boolean noStatus = p.getStatus() == null;
    		int colorGrey = context.getResources().getColor(R.color.text_grey);
    		String sCity = "";
    		
    		if (p.getCity() != null) {
    			// The grey colour int is joined into the font tag as its decimal value. The city
    			// appears in brackets after the bold parking name, and is left out when the
    			// parking has no city.
    			sCity = "<font color=\""+ colorGrey +"\"> (" + p.getCity().getName() +")</font>";
    		}
    		viewHolder.tv_p_name.setText(Html.fromHtml(" <b>" + p.getName() + "</b>" + sCity));
		
		// These views and the background are only set when the favorite has a parking. Otherwise
		// they keep what the recycled row last showed.
		viewHolder.tv_capacity.setText(p.getVerboseCapacity(context));
		viewHolder.tv_free_places.setText(noStatus ? context.getString(R.string.parking_activity_no_availability_data) : String.valueOf(p.getFreePlaces()));
		viewHolder.ll_global.setBackgroundColor(p.getStatusColor(context));
		viewHolder.tv_free_places.setTextColor(noStatus ? context.getResources().getColor(R.color.text) : p.getFreePlacesLevelColor(context));
    	}
				
		// Each action icon carries the current favorite in its tag. The listeners find the clicked
		// item from the view they receive, not from the position captured in this call.
		viewHolder.iv_action_unfavorite.setTag(favoriteP);
		viewHolder.iv_action_near_this.setTag(favoriteP);
		viewHolder.iv_action_from_this.setTag(favoriteP);
		viewHolder.iv_action_to_this.setTag(favoriteP);
		
		// The unfavorite listener comes from FavoriteclickListenerFactory, given this adapter, the
		// row view and the row's menu button. Like the others, it is attached again on every bind.
		viewHolder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, rowView, viewHolder.btn_action));
		
		viewHolder.iv_action_from_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true makes the parking the journey's start.
				sendJourney(v, true);
			}
		});
		
		viewHolder.iv_action_to_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false makes the parking the arrival, with the departure set to the current
				// position.
				sendJourney(v, false);
			}
		});
		return rowView;
	}

	/**
	 * Replaces the rows the ArrayAdapter shows with the given favorites and refreshes the list. The
	 * given list is copied first, since it may be the adapter's own list.
	 */
	public void updateDataList(ArrayList<oFavoriteParking> favorites) {
		List<oFavoriteParking> newFavorites = new ArrayList<oFavoriteParking>(favorites);
		clear();
		addAll(newFavorites);
	}
	
	private void sendJourney(View v, boolean isStart) {
		// The favorite comes from the clicked icon's tag set in getView. When it has no parking,
		// nothing is built or launched.
		oFavoriteParking fp = (oFavoriteParking) v.getTag();
		oParking parking = fp.getParking();
		
		oCity pCity;
		if(parking != null) {
			pCity = parking.getCity();
			// The city comes first from the object, then from the database by its id when that id
			// is positive, and otherwise (or when none was found) from the city with id 0.
			if(pCity == null && parking.getCityId() > 0) {
				pCity = (oCity) G.app.getDB().getCity(parking.getCityId());
			}
			if(pCity == null) {
				pCity = (oCity) G.app.getDB().getCity(0);
			}
			
			oJourney journey = new oJourney();
			// A start journey fills only the start fields: type 9, the parking's id and name, and
			// the resolved city. An arrival journey sets the departure to the current position and
			// fills the arrival fields the same way.
			if(isStart) {
				journey.setStartId(parking.getId());
				journey.setStartType(9);
				journey.setStartName(parking.getName());
				journey.setStartCityId(pCity.getId());
				journey.setStartCityName(pCity.getName());
			} else {
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(parking.getId());
				journey.setArrivalType(9);
				journey.setArrivalName(parking.getName());
				journey.setArrivalCityId(pCity.getId());
				journey.setArrivalCityName(pCity.getName());
			}
			// The journey is saved first, and getId is read only afterwards. That id is the only
			// thing passed to JourneyActivity in the extras.
			journey.save();
	    	
	    	Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
		    // Clears the shared "new_intent" entry before the activity is started.
		    G.set("new_intent", null);
		    
		    Bundle infobunbleSelectStart = new Bundle();
		    infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
		    intentSelectStart.putExtras(infobunbleSelectStart);
		    ((Activity)context).startActivityForResult(intentSelectStart, 0);
		    // The animation runs right after startActivityForResult. Both casts require the
		    // adapter's context to be an Activity.
		    AnimationTool.leftTransitionAnimation((Activity)context);
		}
	}
	
	private static class ViewHolder {
		public TextView tv_p_name;
		public TextView tv_capacity;
		public TextView tv_free_places;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_near_this;
		public ImageView iv_action_from_this;
		public ImageView iv_action_to_this;
		
		public Button btn_action;
		public LinearLayout ll_global;
	}
}
