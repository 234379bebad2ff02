/*
 * Binds favourite places, loaded by category, to list rows with a ViewHolder cached as each row's
 * tag, a bold name with the city in grey, and four action icons tagged with the row's favourite.
 * The proximity icon opens the map on the place, and the start and arrival icons call sendJourney,
 * which saves a journey to or from the place and opens JourneyActivity. refresh() reloads the rows
 * from the database for the categories string given at construction. Launches cast the context to
 * Activity, so the adapter needs an Activity as its context.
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
import fr.ixsator.android_v2.favorites.FavoritesCategorizedPlacesActivity;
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

/**
 * Implements RefreshableAdapter so the list can be reloaded from the database through refresh()
 * rather than by passing in a new list.
 */
public class FavoritesCategorizedPlacesAdapter extends ArrayAdapter<oFavoritePlace> implements FavoritesCategorizedPlacesActivity.RefreshableAdapter {

	private Context							context;
	private List<oFavoritePlace>			favorites;
	private final LayoutInflater	 		inflator;
	/**
	 * Category filter handed unchanged to the database query in refresh().
	 */
	private String categories;
	
	private static class ViewHolder {
		public TextView tv_p_name;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_near_this;
		public ImageView iv_action_from_this;
		public ImageView iv_action_to_this;
		public Button btn_action;
		public LinearLayout ll_global;
	}

	public FavoritesCategorizedPlacesAdapter(Context context, int textViewResourceId, List<oFavoritePlace> favorites, String categories) {
		super(context, textViewResourceId, favorites);
		this.favorites = favorites;
		this.context = context;
		this.categories = categories;
		inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		oFavoritePlace favoriteP = getItem(position);
		ViewHolder holder;
		// A null convertView means a fresh row must be inflated and its views looked up once; a
		// recycled row hands back the holder stored on it.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.favorites__places_display, null);
			TextView tvPName = (TextView) convertView.findViewById(R.id.favorites_places_display_name);
			ImageView ivActionUnfavorite = (ImageView) convertView.findViewById(R.id.favorites_action_iv_unfavorite);
			ImageView ivActionNearThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_near_this);
			ImageView ivActionFromThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_from_this);
			ImageView ivActionToThis = (ImageView) convertView.findViewById(R.id.favorites_action_iv_to_this);
			Button btnAction = (Button) convertView.findViewById(R.id.favorites_places_display_menu_btn_trigger);
			LinearLayout llGlobal = (LinearLayout) convertView.findViewById(R.id.favorites_places_display_ll);

			holder = new ViewHolder();
			holder.tv_p_name = tvPName;
			holder.iv_action_unfavorite = ivActionUnfavorite;
			holder.iv_action_near_this = ivActionNearThis;
			holder.iv_action_from_this = ivActionFromThis;
			holder.iv_action_to_this = ivActionToThis;
			holder.btn_action = btnAction;
			holder.ll_global = llGlobal;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		oPlace p = favoriteP.getPlace();

		// A place "Musée" with city "Lyon" shows " <b>Musée</b>" followed by " (Lyon)" in grey;
		// without a city only the bold name is shown, and without a place this step is skipped.
		if (p!=null) {
			int colorGrey = context.getResources().getColor(R.color.text_grey);

			String sCity = "";
			if (p.getCity() != null) {
				sCity = "<font color=\""+colorGrey+"\"> ("+p.getCity().getName()+")</font>";
			}
			holder.tv_p_name.setText(Html.fromHtml(" <b>"+p.getName()+"</b>"+sCity));
		}

		// The handlers read the favourite from the clicked icon's tag, so a recycled row acts on
		// the favourite bound last.
		holder.iv_action_unfavorite.setTag(favoriteP);
		holder.iv_action_near_this.setTag(favoriteP);
		holder.iv_action_from_this.setTag(favoriteP);
		holder.iv_action_to_this.setTag(favoriteP);
		
		//unfavorite
		holder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, convertView, holder.btn_action));
		//prox
		holder.iv_action_near_this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MapProximityActivity with proximity type 5 and the place as the item;
				// unlike the bike station list, no centre-on-item flag is put in the bundle.
				oFavoritePlace favorite = (oFavoritePlace) v.getTag();
				Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
				G.set("new_intent", null);
				Bundle infobunbleMapProximity = new Bundle();
				infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 5);
				infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, favorite.getPlace());
				intentMapProximity.putExtras(infobunbleMapProximity);
				((Activity)context).startActivityForResult(intentMapProximity, 0);
				AnimationTool.leftTransitionAnimation((Activity) context);
			}
		});
		//journey start
		holder.iv_action_from_this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true makes the place the journey start; the arrival icon's handler
				// passes false.
				sendJourney(v,true);

			}// end onclick
		});// end onclicklistener

		//journey arrival
		holder.iv_action_to_this.setOnClickListener(new View.OnClickListener() {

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
	public void updateDataList(ArrayList<oFavoritePlace> favorites){
		// The copy keeps the items when favorites is the adapter's backing list, which clear()
		// would otherwise empty before addAll.
		List<oFavoritePlace> newFavorites = new ArrayList<oFavoritePlace>(favorites);
		clear();
		addAll(newFavorites);
	}// end updateList

	/**
	 * Does nothing when the tagged favourite has no place; otherwise it resolves the place's city,
	 * saves a journey with the place at one end, and opens JourneyActivity on that journey's id.
	 */
	private void sendJourney(View v, boolean isStart){

		oFavoritePlace fp = (oFavoritePlace) v.getTag();
		oPlace place = fp.getPlace();
		if (place!=null) {
			oCity pCity = place.getCity();
			
			// A positive cityId is looked up; otherwise, or when none was found, city 0 is used.
			if(pCity==null && place.getCityId()>0){
				pCity = (oCity) G.app.getDB().getCity(place.getCityId());
			}
			if(pCity==null){
				pCity = (oCity) G.app.getDB().getCity(0);
			}
			//create a temporary journey
			oJourney journey = new oJourney();
			// A start fills only the start fields; an arrival sets the departure through
			// setDepartureAsMyPosition and fills the arrival fields, with type code 2 on either
			// side.
			if(isStart){
				journey.setStartId(place.getId());
				journey.setStartType(2);
				journey.setStartName(place.getName());
				journey.setStartCityId(pCity.getId());
				journey.setStartCityName(pCity.getName());
			}else{
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(place.getId());
				journey.setArrivalType(2);
				journey.setArrivalName(place.getName());
				journey.setArrivalCityId(pCity.getId());
				journey.setArrivalCityName(pCity.getName());
			}
			// Saved before getId() is read for the extra passed to JourneyActivity.
			journey.save();

			//journey Intent
			Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
			G.set("new_intent", null);
			Bundle infobunbleSelectStart = new Bundle();
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());
			intentSelectStart.putExtras(infobunbleSelectStart);
			((Activity)context).startActivityForResult(intentSelectStart, 0);
			AnimationTool.leftTransitionAnimation((Activity) context);
		}
	}// end sendJourney

	@Override
	public void refresh() {
		clear();
		addAll(G.app.getDB().getAllFavoritesPlacesInCategoriesAsList(categories));
		notifyDataSetChanged();
	}

}// end FavoritesCategorizedPlacesAdapter()
