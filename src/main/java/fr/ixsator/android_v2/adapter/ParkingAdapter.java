package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.selection.MapSelectionParkingActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for parking rows, drawn from the oParking items it holds, with favorite, map and
 * journey actions on each row. Each row renders only when the list holds an oParking at that
 * position.
 */
public class ParkingAdapter extends ArrayAdapter<Object>
{
	/** List of the data to display in the list view */
    private List<Object> Infos;
	/** The context of the Parent activity */
    private Context context;
    /**
     * Database handle taken from the application at construction; used to look up the city and the
     * favorite state of each row.
     */
    private SmartmovesDB DB;
	/** The inflater used to create convertViews of the list view */
	private final LayoutInflater inflator;
	/** True when the sliding action menu is disabled for this project */
	private boolean isExpendableSlideUnactivated;

	// Percentage of the capacity under which the number of free places is shown in red
	private int levelLow = 10;
	
	//static class to have a cache item view
	private static class ViewHolder
	{
		public LinearLayout llGlobal;
		public LinearLayout llAction;
        public TextView TVname;
    	public TextView TVdistance;
    	public TextView TVcity;
    	public TextView TVplaces;
    	public ImageView iv_action_favorite;
    	public ImageView iv_action_map;
    	public ImageView iv_action_from_this;
    	public ImageView iv_action_to_this;
	}

	/**
	 * The objects list is handed both to ArrayAdapter and to Infos, so both see the same items;
	 * updateDataList refills that list in place.
	 */
	public ParkingAdapter(Context context, int textViewResourceId, List<Object> objects)
	{
		super(context, textViewResourceId, objects);
		this.Infos = objects;
		this.context = context;
		this.DB = G.app.getDB();
		// Global configuration
		isExpendableSlideUnactivated = G.app.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
		// The resource string must hold a plain integer; Integer.parseInt throws
		// NumberFormatException otherwise, and the adapter is never built.
		this.levelLow = Integer.parseInt(context.getString(R.string.level_low_parking));
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Rebinds every field and listener on each call, because a recycled convertView still holds
	 * the previous row's text, colors and tags.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Création ou réutilisation du convertView :
		if(convertView == null)
		{
			// Inflated without a parent, so layout parameters from the list view are not applied
			// to the row root.
			convertView = inflator.inflate(R.layout.parking_display, null);
			
    		LinearLayout llGlobal;
    		LinearLayout llAction;
	        TextView TVname;
	    	TextView TVdistance;
	    	TextView TVcity;
	    	TextView TVplaces;
	    	ImageView IVFavorite;
	    	ImageView IVMap;
	    	ImageView IVFromThis;
	    	ImageView IVToThis;
			
			llGlobal = (LinearLayout) convertView.findViewById(R.id.parking_display_ll_global);
			llAction = (LinearLayout) convertView.findViewById(R.id.parking_item_data_container);
			TVname = (TextView) convertView.findViewById(R.id.parking_display_tv_name);
	    	TVdistance = (TextView) convertView.findViewById(R.id.parking_display_tv_distance);
	    	TVcity = (TextView) convertView.findViewById(R.id.parking_display_tv_city);
	    	TVplaces = (TextView) convertView.findViewById(R.id.parking_display_tv_places);
	    	IVFavorite = (ImageView) convertView.findViewById(R.id.parking_action_iv_favorite);
	    	IVMap = (ImageView) convertView.findViewById(R.id.parking_action_iv_map);
	    	IVFromThis = (ImageView) convertView.findViewById(R.id.parking_action_iv_from_this);
	    	IVToThis = (ImageView) convertView.findViewById(R.id.parking_action_iv_to_this);
	    	
			holder = new ViewHolder();
			holder.llGlobal= llGlobal;
			holder.TVname = TVname;
			holder.TVdistance = TVdistance;
			holder.TVcity = TVcity;
			holder.TVplaces = TVplaces;
			holder.iv_action_favorite = IVFavorite;
			holder.iv_action_map = IVMap;
			holder.iv_action_from_this = IVFromThis;
			holder.iv_action_to_this = IVToThis;
			holder.llAction = llAction;
			
			// The holder is stored as the view tag so later calls can skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}			
		else
		{	// The view already exists so we recover it with his tag
			holder = (ViewHolder) convertView.getTag();
		}
		// Remplissage du ViewHolder avec l'objet parking correspondant to the row
		if(Infos.size()!=0&&position<Infos.size()) 
		{
			// The cast assumes every item is an oParking; any other type throws ClassCastException
			// here.
			oParking parking = (oParking)Infos.get(position);
			
			// getName is called before the null check below, so a null item throws
			// NullPointerException here.
			holder.TVname.setText(parking.getName());

			oCity oCi = null;
			oFavoriteParking favoriteParking = null;
			if(parking!=null) {
				oCi = (oCity) DB.getCity(parking.getCityId());
				favoriteParking = DB.getFavoriteParking(parking.getId());
			}
			if(null != oCi) {
				holder.TVcity.setText(oCi.getName());
			}
			
			// A status containing the no-data marker wins over the alternating background, so that
			// row is always shown in the alert color.
			if(parking.getStatus()!=null&&parking.getStatus().contains(context.getString(R.string.status_parking_no_data))) 
			{
				// To highlight problem -> = no feedback from the remote server
				holder.llGlobal.setBackgroundColor(context.getResources().getColor(R.color.background_status_alert)); 
			}
			else if(position%2==0)
			{
				// To manage light and dark background alternatively
				holder.llGlobal.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_light));
			}
			else
			{
				holder.llGlobal.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_dark));
			}
			
			//Si la distance est gérée et disponible pour ce parking et que elle est positive
			int distance = parking.getDistance();
			
			// A negative distance means none is known, and the text is cleared so a reused row
			// does not keep an old value.
			if(distance >= 0)
			{
				//Si la distance est supérieur à 1000 mètres, il faut afficher des km
				if(distance >= 1000)
				{
					// Example: 1234 m gives 1.234, shown as "1.2km". The format uses the default
					// locale, so the decimal separator may be a comma.
					double dDistance = distance / 1000.0;
					String sDistance = String.format("%.1f", dDistance);
					holder.TVdistance.setText(sDistance + "km");
				}
				else
				{
					holder.TVdistance.setText(Integer.toString(distance)+"m");
				}
			}
			else
			{
				holder.TVdistance.setText("");
			}

			int freePlaces = parking.getFreePlaces();
			int carCapacity = parking.getCarCapacity();
			if(parking.getStatus() != null)
	    	{				
		    	holder.TVplaces.setText(Integer.toString(freePlaces));
		    		
		    	// Threshold as a share of capacity; with a capacity of 250 and levelLow 10 it is
		    	// 25.0, so 26 free places show green and 25 show red.
		    	double dPlacesLowLevel = ( (double)carCapacity * levelLow) / 100;
		    	if(freePlaces > dPlacesLowLevel)
		    	{
		    		holder.TVplaces.setTextColor(context.getResources().getColor(R.color.text_number_green));
		    	}
		    	else
		    	{
		    		holder.TVplaces.setTextColor(context.getResources().getColor(R.color.text_number_red));
		    	}
	    	}
	    	else
	    	{
	    		// A null status means there is no availability data, shown as grey text rather
	    		// than a count.
	    		holder.TVplaces.setText(R.string.parking_activity_no_availability_data);
	    		holder.TVplaces.setTextColor(context.getResources().getColor(R.color.text_grey));
	    	}
			
			if (isExpendableSlideUnactivated) {
				// Hide the hidden menu for sliding action since it is not displayed
				convertView.findViewById(R.id.parking_display_menu).setVisibility(View.GONE);
			}
				
			// Add action buttons to the expandable view
			holder.iv_action_favorite.setSelected(false);
			// Cleared just before this so a recycled row never keeps the favorite state of another
			// parking.
			if (favoriteParking != null) {
				holder.iv_action_favorite.setSelected(true);
			}
			// Each action view carries the parking as its tag; the click handlers read it back
			// from the clicked view instead of capturing the row.
			holder.iv_action_favorite.setTag(parking);	
			holder.iv_action_map.setTag(parking);
			holder.iv_action_from_this.setTag(parking);
			holder.iv_action_to_this.setTag(parking);
			holder.llAction.setTag(parking);
					
			holder.iv_action_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));
			
			holder.iv_action_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					//Récupération du parking attaché à la vue
					oParking p = (oParking)v.getTag();

					Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
					G.set("new_intent", null);
					Bundle infobunbleMapProximity = new Bundle();
					// Type 2 is the proximity kind passed to MapProximityActivity; its meaning is
					// defined by that activity.
					infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 2);
			        infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, p); 
			        intentMapProximity.putExtras(infobunbleMapProximity);									
					((Activity) context).startActivityForResult(intentMapProximity, 0);
					AnimationTool.leftTransitionAnimation((Activity) context);
				}
			});
			
			holder.iv_action_from_this.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {sendJourney(v, true);}
			});
			
			holder.iv_action_to_this.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {sendJourney(v, false);}
			});
			
			// Only when the sliding menu is off does a tap on the row open the detail panel.
			if (isExpendableSlideUnactivated) {
				// Manage click on the entire item to display details of parkings
				 holder.llAction.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	oParking parking = (oParking)v.getTag();
				            if( null != parking) {
				            	openInfoPanel(context, parking);
				            }
				        }
					});
			}
		}
		return convertView;
	}

	/**
	 * Recomputes the parking distance from the last known user position before opening the map
	 * selection screen.
	 */
	private void openInfoPanel(Context context, oParking parking) {
		
		// Update the distance to the user's last known position
		oPosition positionUser = G.app.getLastPosition();
		Location locationUser = new Location("");
		// The latitude and longitude strings must parse as doubles, or Double.parseDouble throws
		// NumberFormatException.
		if(null != positionUser && null != parking.getLatitude() && null != parking.getLongitude()) {
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());
			
			//Création d'un objet de type Location pour le parking
			Location locationStop = new Location("");
			locationStop.setLatitude(Double.parseDouble(parking.getLatitude()));
			locationStop.setLongitude(Double.parseDouble(parking.getLongitude()));
			
			//Calcul de la distance entre le point utilisateur et le point du parking
			float distance = locationStop.distanceTo(locationUser);
			
			// Truncated to whole meters; the new value is written back onto the shared parking
			// object.
			parking.setDistance((int)distance);
		}
		
		LatLng position = null;
		
		Intent intent = Tools.createIntentByPackage(this.context, MapSelectionParkingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("poi_id", parking.getId());
		bundle.putInt("poi_distance", parking.getDistance());
		bundle.putBoolean("from_favorite", true);
		
		// position is always null here, so poi_position is never added.
		if(position != null) {
			bundle.putParcelable("poi_position", position);
		}
		
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 0);
	}

	
    /**
     * Updates the list of displayed items once the
     * asynchronous update of the list is done
     * @param Infos new list of the data to display
     */
    public void updateDataList(ArrayList<Object> Infos)
	{
		// Refills the list held by ArrayAdapter, which drives getCount (left as is when the caller
		// passes that same list back).
		if (Infos != this.Infos)
		{
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}
    
	/**
	 * Make a request to the journey (itinerary) module to send the informations and calculate the journey.
	 * Open the itinerary result activity.
	 * Does the DB update.
	 * @param v the view holding the parking as its tag
	 * @param isStart if true the current parking is the departure of the journey
	 * 			   if false the current parking is the arrival of the journey
	 */
    private void sendJourney(View v, 
    						boolean isStart)
    {
    	oParking p = (oParking)v.getTag();
    	
    	if(p != null)
    	{
	    	oCity pCity = p.getCity();
	    	// Create new journey to pass the parking to the itinerary (journey) activity
	    	if( pCity == null && p.getCityId() > 0 )
	    	{
    			pCity = (oCity) DB.getCity(p.getCityId());
	    	}
	    	if( pCity == null )
	    	{
	    		pCity = (oCity) G.app.getDB().getCity(0);
	    	}
	    	oJourney journey = new oJourney();
	        if( isStart ) {

	        	journey.setStartId(p.getId());
	        	// Type 9 marks the journey endpoint as a parking.
	        	journey.setStartType(9);// OBJECT_TYPE_PARK
	        	journey.setStartName(p.getName());
	        	journey.setStartCityId(pCity.getId());
	        	journey.setStartCityName(pCity.getName());
	        }
	        else {

	        	// When the parking is the arrival, the departure is set to the user's position.
	        	journey.setDepartureAsMyPosition(context);
	        	journey.setArrivalId(p.getId());
	        	journey.setArrivalType(9);// OBJECT_TYPE_PARK
	        	journey.setArrivalName(p.getName());
	        	journey.setArrivalCityId(pCity.getId());
	        	journey.setArrivalCityName(pCity.getName());
	        }
	        // Saves our journey in the database and get the id of this journey
	        journey.save();

	        Intent intentSelectStart = new Intent(context, JourneyActivity.class);
			G.set("new_intent", null);
			Bundle infobunbleSelectStart = new Bundle();
			// The journey must be saved first, since the id passed to JourneyActivity comes from
			// that save.
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId()); 
	        intentSelectStart.putExtras(infobunbleSelectStart);								
			((Activity) context).startActivityForResult(intentSelectStart, 0);
    		AnimationTool.leftTransitionAnimation((Activity) context);
    	}
    }
}
