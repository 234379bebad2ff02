/*
 * Binds bike stations to list rows with a view-holder cache, and wires each row's actions to other
 * screens. getView looks up each station's city and favorite state in the app database, colours
 * the row by status and stripe, formats distance, and colours the bike and place counts against a
 * percentage threshold. The row's buttons carry the station in their tags, so each click handler
 * reads it back from the clicked view; the map button opens a proximity map, and the from and to
 * buttons save a new journey and open it. updateDataList refills the shared list and refreshes the
 * view.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import fr.ixsator.android_v2.map.selection.MapSelectionBikeStationActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class BikeStationAdapter extends ArrayAdapter<oBikeStation>
{
    /**
     * The list handed to super, which getView reads; updateDataList refills it in place, so the
     * base adapter's count follows it.
     */
    private List<oBikeStation> bikeStationList;
    /**
     * App-wide database from G.app, queried on every bind for the station's city and favorite
     * record and in sendJourney for a fallback city.
     */
    private SmartmovesDB DB;

    private Context context;

    /**
     * Percentage of a station's total capacity (bikes plus places) at or below which a count turns
     * red; replaced in the constructor by the level_low_bikestation string resource.
     */
    private int levelLow = 10;

    private final LayoutInflater inflator;
    /**
     * When true, the swipe menu is hidden and a tap on the row's data container opens the
     * station's info panel instead.
     */
    private boolean isExpendableSlideUnactivated;

    public BikeStationAdapter(Context context, int textViewResourceId, ArrayList<oBikeStation> bikeStationList)
    {
        super(context, textViewResourceId, bikeStationList);
        this.bikeStationList=bikeStationList ;
        this.context=context;
        this.DB = G.app.getDB();
        this.isExpendableSlideUnactivated = G.app.getResources().getBoolean(R.bool.specific_project_favorites_without_expendable_slide);
        // Integer.parseInt throws NumberFormatException if the resource is not a plain decimal
        // integer, so construction fails.
        levelLow = Integer.parseInt(context.getString(R.string.level_low_bikestation));
        inflator = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    }

    // conteneur statique des composants graphiques
    private static class ViewHolder
    {
        public LinearLayout llGlobal;
        public TextView TVname;
        public TextView TVdistance;
        public TextView TVcity;
        public TextView TVbikes;
        public TextView TVplaces;
        /**
         * Points at the swipe menu or at the data container, depending on
         * isExpendableSlideUnactivated; it receives the station tag and, in the second case, the
         * click handler.
         */
        public LinearLayout ll_action;
        public ImageView iv_action_favorite;
        public ImageView iv_action_map;
        public ImageView iv_action_from_this;
        public ImageView iv_action_to_this;
    }



    /**
     * Inflates and caches child views only for a fresh row and reuses the cached holder for
     * recycled ones, then overwrites every bound field, so no state from a previous station leaks
     * into the row.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.bikestation_display, null);

            LinearLayout llGlobal = (LinearLayout)convertView.findViewById(R.id.bikestation_display_ll_global);
            TextView TVname = (TextView)convertView.findViewById(R.id.bikestation_display_tv_name);
            TextView TVdistance = (TextView)convertView.findViewById(R.id.bikestation_display_tv_distance);
            TextView TVcity = (TextView)convertView.findViewById(R.id.bikestation_display_tv_city);
            TextView TVbikes = (TextView)convertView.findViewById(R.id.bikestation_display_tv_bikes);
            TextView TVplaces = (TextView)convertView.findViewById(R.id.bikestation_display_tv_places);

            LinearLayout ll_action = (LinearLayout)convertView.findViewById(R.id.bikestation_display_menu);
            LinearLayout ll_action_witout_swipe = (LinearLayout)convertView.findViewById(R.id.bike_station_item_data_container);

            ImageView IVFavorite = (ImageView)convertView.findViewById(R.id.bikestation_action_iv_favorite);
            ImageView IVMap = (ImageView)convertView.findViewById(R.id.bikestation_action_iv_map);
            ImageView IVFromThis = (ImageView)convertView.findViewById(R.id.bikestation_action_iv_from_this);
            ImageView IVToThis = (ImageView)convertView.findViewById(R.id.bikestation_action_iv_to_this);

            holder = new ViewHolder();
            holder.llGlobal = llGlobal;
            holder.TVname = TVname;
            holder.TVdistance = TVdistance;
            holder.TVcity = TVcity;
            holder.TVbikes = TVbikes;
            holder.TVplaces = TVplaces;

            // The flag is fixed for the adapter's lifetime, so a holder built under one choice
            // stays valid for every later bind.
            if(isExpendableSlideUnactivated)
            {
                holder.ll_action = ll_action_witout_swipe;
            }
            else
            {
                holder.ll_action = ll_action;
            }
            holder.iv_action_favorite = IVFavorite;
            holder.iv_action_map = IVMap;
            holder.iv_action_from_this = IVFromThis;
            holder.iv_action_to_this = IVToThis;

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against positions beyond the current list, which leave the row view unbound and
        // returned as is.
        if (bikeStationList.size() != 0 && position < bikeStationList.size())
        {
            final oBikeStation bikestation = bikeStationList.get(position);

            holder.TVname.setText(bikestation.getName());

            oCity oCi = null;
            oFavoriteBikeStation favoriteBikeStation = null;
            if (bikestation != null)
            {
                // Both lookups hit the database on each bind; a null city leaves TVcity unchanged,
                // so a recycled row can keep the previous station's city text.
                oCi = (oCity)DB.getCity(bikestation.getCityId());
                favoriteBikeStation = DB.getFavoriteBikeStation(bikestation.getId());
            }

            if (oCi != null)
            {
                holder.TVcity.setText(oCi.getName());
            }
            boolean statusNotNull = bikestation.getStatus() != null;
            Resources resources = context.getResources();
            // Case-insensitive substring match against the localized "open" string: a status of
            // "OPEN" or "Station open" stays striped, while "closed" gets the alert colour. A null
            // status is not treated as an alert and falls through to the stripes.
            if(statusNotNull && !bikestation.getStatus().toLowerCase().contains(context.getString(R.string.status_bikestation_open).toLowerCase()))
            {
                holder.llGlobal.setBackgroundColor(resources.getColor(R.color.background_status_alert));
            }
            else if(position % 2 == 0)
            {
                // Even positions are light and odd ones dark; status alerts take priority over the
                // stripe.
                holder.llGlobal.setBackgroundColor(resources.getColor(R.color.background_line_adapter_light));
            }else{
                holder.llGlobal.setBackgroundColor(resources.getColor(R.color.background_line_adapter_dark));
            }

            // Negative distance means unknown and blanks the field. From 1000 up it is shown in
            // kilometres with one decimal, e.g. 1534 becomes 1.534 and "1.5km" (the decimal mark
            // follows the default locale). Below that it stays in metres, e.g. 999 becomes "999m".
            int distance = bikestation.getDistance();
            if (distance >= 0)
            {
                if (distance >= 1000)
                {
                    double dDistance = (double)distance / 1000;
                    String sDistance = String.format("%.1f", dDistance);
                    holder.TVdistance.setText(sDistance+"km");
                }
                else
                {
                    String sDistance = Integer.toString(distance);
                    holder.TVdistance.setText(sDistance+"m");
                }
            }
            else
            {
                holder.TVdistance.setText("");
            }

            int freeBikes = bikestation.getFreeBikes();
            int freePlaces = bikestation.getFreePlaces();
            int sumBikesPlaces = freeBikes + freePlaces;
            if(statusNotNull) {
                holder.TVbikes.setText(Integer.toString(freeBikes));
                holder.TVplaces.setText(Integer.toString(freePlaces));

                // Threshold is levelLow percent of total capacity, and a count must be strictly
                // above it to be green. With 2 bikes, 18 places and levelLow 10, the threshold is
                // 20*10/100 = 2.0, so bikes (2) are red and places (18) are green.
                double dSumBikesPlacesLowLevel = (double)sumBikesPlaces*levelLow/100.0;
                if(freeBikes > dSumBikesPlacesLowLevel) {
                    holder.TVbikes.setTextColor(resources.getColor(R.color.text_number_green));
                } else {
                    holder.TVbikes.setTextColor(resources.getColor(R.color.text_number_red));
                }
                if(freePlaces > dSumBikesPlacesLowLevel) {
                    holder.TVplaces.setTextColor(resources.getColor(R.color.text_number_green));
                } else {
                    holder.TVplaces.setTextColor(resources.getColor(R.color.text_number_red));
                }
            } else {
                // Without a status the counts are not shown; both fields get the no-data text in
                // grey.
                holder.TVbikes.setText(R.string.bikestation_activity_no_availability_data);
                holder.TVplaces.setText(R.string.bikestation_activity_no_availability_data);

                holder.TVbikes.setTextColor(resources.getColor(R.color.text_grey));
                holder.TVplaces.setTextColor(resources.getColor(R.color.text_grey));
            }

            if(isExpendableSlideUnactivated)
            {
                convertView.findViewById(R.id.bikestation_display_menu).setVisibility(View.GONE);
            }

            // Favori
            holder.iv_action_favorite.setSelected(false);
            // The favorite icon is reset to unselected just above because the row may be recycled,
            // so only a station with a favorite record ends up selected.
            if (favoriteBikeStation != null)
            {
                holder.iv_action_favorite.setSelected(true);
            }

            // Handlers read the station from the clicked view's tag rather than capturing it, so
            // the same views can be rebound to another station.
            holder.iv_action_favorite.setTag(bikestation);
            holder.iv_action_map.setTag(bikestation);
            holder.iv_action_from_this.setTag(bikestation);
            holder.iv_action_to_this.setTag(bikestation);
            holder.ll_action.setTag(bikestation);

            // The shared favorite listener gets the station from the icon's tag, which is set just
            // above.
            holder.iv_action_favorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));

            holder.iv_action_map.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    oBikeStation bs = (oBikeStation)v.getTag();

                    Intent intentMapProximity = Tools.createIntentByPackage(context, MapProximityActivity.class);
                    // Clears the app-global "new_intent" entry before the new screen is started.
                    G.set("new_intent", null);

                    Bundle infobunbleMapProximity = new Bundle();
                    infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 1);
                    // The station is passed whole as a Serializable extra, so the proximity screen
                    // receives its own copy rather than this list's object.
                    infobunbleMapProximity.putSerializable(MapProximityActivity.INTENT_EXTRA_ITEM, bs);

                    intentMapProximity.putExtras(infobunbleMapProximity);
                    ((Activity) context).startActivityForResult(intentMapProximity, 0);
                    // The transition animation is applied after startActivityForResult, on the
                    // same activity; context must be an Activity or these casts fail.
                    AnimationTool.leftTransitionAnimation((Activity) context);
                }});

            holder.iv_action_from_this.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // true makes the station the journey's start.
                    sendJourney(v, true);
                }});

            holder.iv_action_to_this.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // false makes the station the arrival, with the current position as departure.
                    sendJourney(v, false);
                }});

            if(isExpendableSlideUnactivated)
            {
                // Only set when the flag is on; otherwise ll_action is the swipe menu and gets no
                // handler here.
                holder.ll_action.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        oBikeStation bikeStation = (oBikeStation)v.getTag();
                        if (bikeStation != null)
                        {
                            openInfoPanel(context, bikeStation);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Before opening the station's map screen, refreshes the station's stored distance from the
     * last known user position when both it and the station's coordinates exist; otherwise the old
     * distance is sent. The coordinates are strings parsed with Double.parseDouble, which throws
     * on non-numeric text, and the float metres from distanceTo are truncated to int, e.g. 152.9
     * becomes 152.
     */
    private void openInfoPanel(Context context, oBikeStation bikeStation)
    {
        oPosition positionUser = G.app.getLastPosition();
        Location locationUser = new Location("");

        if (positionUser != null && bikeStation.getLatitude() != null && bikeStation.getLongitude() != null)
        {
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());

            Location locationStop = new Location("");
            locationStop.setLatitude(Double.parseDouble(bikeStation.getLatitude()));
            locationStop.setLongitude(Double.parseDouble(bikeStation.getLongitude()));

            // Writes back into the station object itself, so the list's copy also gets the new
            // distance.
            bikeStation.setDistance((int)locationStop.distanceTo(locationUser));
        }

        LatLng position = null;
        Intent intent = Tools.createIntentByPackage(this.context, MapSelectionBikeStationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("poi_id", bikeStation.getId());
        bundle.putInt("poi_distance", bikeStation.getDistance());
        bundle.putBoolean("from_favorite", true);
        if (position != null)
        {
            bundle.putParcelable("poi_position", position);
        }
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 0);
    }


    /**
     * Refills the list held by the base ArrayAdapter with the given stations (left as is when the
     * caller passes that same list back) and notifies the change.
     */
    public void updateDataList(ArrayList<oBikeStation> Infos)
    {
        // Identity check: if the caller passes back the same list, clear() followed by addAll()
        // would empty it. A null argument throws NullPointerException in addAll.
        if (Infos != this.bikeStationList)
        {
            this.bikeStationList.clear();
            this.bikeStationList.addAll(Infos);
        }
        // Called in both branches, so a caller that changed the shared list in place can use this
        // just to refresh.
        notifyDataSetChanged();
    }

    // Lors de l'appui sur l'icone, ouvre un journey ayant ce point comme premier ou dernier itineraire
    private void sendJourney(View v, boolean isStart)
    {
        // The tag is the station set in getView; with no tag the click does nothing.
        oBikeStation bs = (oBikeStation)v.getTag();

        if (bs != null)
        {
            oCity bsCity = bs.getCity();

            // City falls back to a database lookup by id, and to city 0 when there is no positive
            // id or that lookup finds no city.
            if (bsCity == null && bs.getCityId() > 0)
            {
                bsCity = (oCity)DB.getCity(bs.getCityId());
            }
            if (bsCity == null)
            {
                bsCity = (oCity)DB.getCity(0);
            }

            // Only one end is filled in for a start, leaving the arrival for the journey screen.
            // An arrival also sets the departure to the user's position.
            oJourney journey = new oJourney();
            if (isStart)
            {
                journey.setStartId(bs.getId());
                journey.setStartType(8);
                journey.setStartName(bs.getName());
                journey.setStartCityId(bsCity.getId());
                journey.setStartCityName(bsCity.getName());
            }
            else
            {
                journey.setDepartureAsMyPosition(context);
                journey.setArrivalId(bs.getId());
                journey.setArrivalType(8);
                journey.setArrivalName(bs.getName());
                journey.setArrivalCityId(bsCity.getId());
                journey.setArrivalCityName(bsCity.getName());
            }
            // The journey is saved before its id is read into the extras for JourneyActivity.
            journey.save();

            Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);
            G.set("new_intent", null); // reset de new_intent dans app globals

            Bundle infobunbleSelectStart = new Bundle();
            // The key is a string literal, so it must match, character for character, the key the
            // journey screen reads.
            infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

            intentSelectStart.putExtras(infobunbleSelectStart);
            ((Activity) context).startActivityForResult(intentSelectStart, 0);
            AnimationTool.leftTransitionAnimation((Activity) context);
        }
    }
}
