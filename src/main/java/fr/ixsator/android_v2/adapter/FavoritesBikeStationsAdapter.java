/*
 * Binds favourite bike stations to list rows and turns each row's action icons into navigation.
 * getView inflates or reuses a row and caches its child views in a ViewHolder stored as the row's
 * tag. It then fills in the name, free bikes and free places, and colours them from the station's
 * status. Each action icon is tagged with the row's favourite, so its click handler reads the item
 * from the clicked view: one icon opens the proximity map centred on the station, and two go
 * through sendJourney, which saves a journey starting or ending at the station and opens
 * JourneyActivity. Both launches cast the context to Activity, so the adapter must be built with
 * an Activity as context.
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
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavoritesBikeStationsAdapter extends ArrayAdapter<oFavoriteBikeStation> {

	private Context							context;
	private List<oFavoriteBikeStation>		favorites;
	private final LayoutInflater	 		inflator;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is attached
	 * to the row with setTag and read back with getTag.
	 */
	private static class ViewHolder {
		public TextView tv_bs_name;
		public TextView tv_free_bikes;
		public TextView tv_free_places;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_near_this_bs;
		public ImageView iv_action_from_this_bs;
		public ImageView iv_action_to_this_bs;
		public Button btn_action;
		public LinearLayout ll_global;
	}

	public FavoritesBikeStationsAdapter(Context context, int textViewResourceId, List<oFavoriteBikeStation> favorites) {
		super(context, textViewResourceId, favorites);
		this.favorites = favorites;
		this.context = context;
		inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		oFavoriteBikeStation favoriteBs = getItem(position);
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a row is inflated and its views
		// are looked up once; otherwise the holder saved on the recycled row is reused as is.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.favorites__bikestations_display, null);
			TextView tvBsName = (TextView) convertView.findViewById(R.id.favorites_bikestations_display_name);
			TextView tvBsFreeBikes = (TextView) convertView.findViewById(R.id.favorites_bikestations_display_free_bikes);
			TextView tvBsFreePlaces = (TextView) convertView.findViewById(R.id.favorites_bikestations_display_free_places);
			ImageView ivActionUnfavorite = (ImageView) convertView.findViewById(R.id.favorites_action_iv_unfavorite);
			ImageView ivActionNearThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_near_this);
			ImageView ivActionFromThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_from_this);
			ImageView ivActionToThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_to_this);
			Button btnAction = (Button) convertView.findViewById(R.id.favorites_bikestations_display_menu_btn_trigger);
			LinearLayout llGlobal = (LinearLayout) convertView.findViewById(R.id.favorites_bikestations_display_ll);

			holder = new ViewHolder();
			holder.tv_bs_name = tvBsName;
			holder.tv_free_bikes = tvBsFreeBikes;
			holder.tv_free_places = tvBsFreePlaces;
			holder.iv_action_unfavorite = ivActionUnfavorite;
			holder.iv_action_near_this_bs = ivActionNearThis;
			holder.iv_action_from_this_bs = ivActionFromThis;
			holder.iv_action_to_this_bs = ivActionToThis;
			holder.btn_action = btnAction;
			holder.ll_global = llGlobal;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		oBikeStation bs = favoriteBs.getBikeStation();

		// A favourite without a bike station is treated as having no status.
		boolean statusNotNull = bs != null && bs.getStatus() != null;

		// The name line is the station name in bold followed by the city in grey parentheses when
		// the station has a city, e.g. " <b>Gare</b>" plus " (Lyon)" in the grey font colour;
		// without a city only the bold name is shown.
		if (bs!=null) {
			int colorGrey = context.getResources().getColor(R.color.text_grey);

			String sCity = "";
			if (bs.getCity() != null) {
				sCity = "<font color=\""+colorGrey+"\"> ("+bs.getCity().getName()+")</font>";
			}
			holder.tv_bs_name.setText(Html.fromHtml(" <b>"+bs.getName()+"</b>"+sCity));
		}

		// Without a status both counts show the no-availability text instead of numbers, and their
		// text colours below fall back to the grey resource instead of the level colours.
		holder.tv_free_bikes.setText(statusNotNull ? String.valueOf(bs.getFreeBikes()) : context.getString(R.string.bikestation_activity_no_availability_data));
		holder.tv_free_places.setText(statusNotNull ? String.valueOf(bs.getFreePlaces()) : context.getString(R.string.bikestation_activity_no_availability_data));
		// The row background takes the station's status colour, and this step is skipped when the
		// favourite has no station.
		if (bs != null) {
			holder.ll_global.setBackgroundColor(bs.getStatusColor(context));
		}
		holder.tv_free_bikes.setTextColor(statusNotNull ? bs.getFreeBikesLevelColor(context) : context.getResources().getColor(R.color.text_grey));
		holder.tv_free_places.setTextColor(statusNotNull ? bs.getFreePlacesLevelColor(context) : context.getResources().getColor(R.color.text_grey));

		// Every action icon carries the current favourite as its tag and the handlers read it from
		// the clicked view, so a recycled row acts on the favourite bound last rather than on the
		// one it was first built for.
		holder.iv_action_unfavorite.setTag(favoriteBs);
		holder.iv_action_near_this_bs.setTag(favoriteBs);
		holder.iv_action_from_this_bs.setTag(favoriteBs);
		holder.iv_action_to_this_bs.setTag(favoriteBs);
		
		//unfavorite
		holder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, convertView, holder.btn_action));
		//prox
		holder.iv_action_near_this_bs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MapProximityActivity with proximity type 1, the station as the serialized
				// item and the centre-on-item flag set; it is started for a result with request
				// code 0 and followed by the left transition animation.
				oFavoriteBikeStation favorite = (oFavoriteBikeStation) v.getTag();
				Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
				G.set("new_intent", null);
				Bundle infobunbleMapProximity = new Bundle();
				infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 1);
				infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, favorite.getBikeStation());
				infobunbleMapProximity.putBoolean(MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
				intentMapProximity.putExtras(infobunbleMapProximity);
				((Activity)context).startActivityForResult(intentMapProximity, 0);
				AnimationTool.leftTransitionAnimation((Activity) context);
			}
		});
		//journey start
		holder.iv_action_from_this_bs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true makes the station the journey start; the arrival icon's handler
				// passes false.
				sendJourney(v,true);

			}// end onclick
		});// end onclicklistener

		//journey arrival
		holder.iv_action_to_this_bs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendJourney(v,false);

			}// end onclick
		});// end onclicklistener

		return convertView;
	}// end getView

	/*
	 * updateDataList()
	 * replace the favorites the ArrayAdapter shows and refresh the list; the given list is copied
	 * first, since it may be the adapter's own list
	 */
	public void updateDataList(ArrayList<oFavoriteBikeStation> favorites){
		// Copying first keeps the items when favorites is the adapter's backing list, which
		// clear() would otherwise empty before addAll runs; clear and addAll notify the list view
		// themselves while ArrayAdapter's notify-on-change setting is on, which is its default.
		List<oFavoriteBikeStation> newFavorites = new ArrayList<oFavoriteBikeStation>(favorites);
		clear();
		addAll(newFavorites);
	}// end updateList

	/**
	 * Does nothing when the tagged favourite has no station; otherwise it resolves a city, saves a
	 * journey with the station at one end, and opens JourneyActivity on that journey's id.
	 */
	private void sendJourney(View v, boolean isStart){

		oFavoriteBikeStation fbs = (oFavoriteBikeStation) v.getTag();
		oBikeStation bs = fbs.getBikeStation();
		if (bs!=null) {
			
			oCity bsCity = bs.getCity();
			// City falls back to a database lookup by cityId when positive, else (or when none
			// was found) to city 0.
			if(bsCity==null && bs.getCityId()>0){
				bsCity = (oCity) G.app.getDB().getCity(bs.getCityId());
			}
			if(bsCity==null){
				bsCity = (oCity) G.app.getDB().getCity(0);
			}

			//create a temporary journey
			oJourney journey = new oJourney();
			// For a start only the start fields are filled; for an arrival the departure is set
			// through setDepartureAsMyPosition and the station fills the arrival fields, with type
			// code 8 on either side.
			if(isStart){
				journey.setStartId(bs.getId());
				journey.setStartType(8);
				journey.setStartName(bs.getName());
				journey.setStartCityId(bsCity.getId());
				journey.setStartCityName(bsCity.getName());
			}else{
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(bs.getId());
				journey.setArrivalType(8);
				journey.setArrivalName(bs.getName());
				journey.setArrivalCityId(bsCity.getId());
				journey.setArrivalCityName(bsCity.getName());
			}
			// The journey is saved before getId() is read for the intent extra.
			journey.save();

			//journey Intent
			Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
			G.set("new_intent", null);
			Bundle infobunbleSelectStart = new Bundle();
			// JourneyActivity receives only the saved journey's id, under this literal key string.
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);
			((Activity)context).startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation((Activity) context);
		}
	}// end sendJourney

}// end FavoritesBikeStationsAdapter()
