/*
 * Fills a list of favourite streets, one row per favourite, showing the street name with its city
 * name in grey when the street has a city, and wiring four action icons per row. Each icon carries
 * the row's favourite as its view tag, so the click handlers read the item from the clicked view
 * rather than from a row position. The near-by icon opens the proximity map centred on the street,
 * geocoding it first when it has no coordinates. The from and to icons build and save a journey
 * and open the journey screen with its id. Both launches cast the context to an Activity, so the
 * adapter must be built with one.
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
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStreetsAdapter extends ArrayAdapter<oFavoriteStreet> {

    /**
     * Same list object handed to the ArrayAdapter superclass, so it is what getItem and getCount
     * read; updateDataList relies on refilling it in place.
     */
    private List<oFavoriteStreet> favorites;
    private Context context;

    private final LayoutInflater inflator;
    /**
     * Read once at construction from a boolean resource; decides on each bind whether the near-by
     * icon is shown.
     */
    private boolean isWSAddressLocationUsed = false;

    public FavoritesStreetsAdapter(Context context, int textViewResourceId, List<oFavoriteStreet> favorites) {
        super(context, textViewResourceId, favorites);
        this.favorites = favorites;
        this.context = context;
        this.isWSAddressLocationUsed = G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location);
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final oFavoriteStreet favoriteS = getItem(position);

        ViewHolder holder;

        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the ViewHolder stored as its tag, so lookups happen once per row view.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.favorites__streets_display,
                    null);

            TextView tvSName = (TextView) convertView
                    .findViewById(R.id.favorites_streets_display_name);
            ImageView iv_action_unfavorite = (ImageView) convertView
                    .findViewById(R.id.favorites_action_iv_unfavorite);
            ImageView iv_action_near_this_s = (ImageView) convertView
                    .findViewById(R.id.favorites_action_iv_near_this);
            ImageView iv_action_from_this_s = (ImageView) convertView
                    .findViewById(R.id.favorites_action_iv_from_this);
            ImageView iv_action_to_this_s = (ImageView) convertView
                    .findViewById(R.id.favorites_action_iv_to_this);
            Button btn_action = (Button) convertView
                    .findViewById(R.id.favorites_streets_display_menu_btn_trigger);


            holder = new ViewHolder();
            holder.tv_s_name = tvSName;
            holder.iv_action_unfavorite = iv_action_unfavorite;
            holder.iv_action_near_this_s = iv_action_near_this_s;
            holder.iv_action_from_this_s = iv_action_from_this_s;
            holder.iv_action_to_this_s = iv_action_to_this_s;
            holder.btn_action = btn_action;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
        if(isWSAddressLocationUsed){
            holder.iv_action_near_this_s.setVisibility(View.VISIBLE);
        } else {
            holder.iv_action_near_this_s.setVisibility(View.GONE);
        }

        oStreet street = favoriteS.getStreet();
        String sName = street.getName();

        // When a city is known the name turns into HTML: street "Rue A" in city "B" becomes "Rue
        // A<font color=...> (B)</font> ", the colour attribute being the grey colour resource
        // written as a decimal int, which Html.fromHtml then renders.
        if (street.getCity() != null) {
            final int cityColor = convertView.getContext().getResources().getColor(R.color.text_grey);
            final String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
            final String fontColorEnd = "</font> ";
            sName += (cityFontColorBeg + " (" + street.getCity().getName() + ")" + fontColorEnd);
        }
        holder.tv_s_name.setText(Html.fromHtml(sName));
        // Tags are reset on every bind so a recycled row's icons point at the favourite now shown,
        // not the one the row was first created for.
        holder.iv_action_unfavorite.setTag(favoriteS);
        holder.iv_action_near_this_s.setTag(favoriteS);
        holder.iv_action_from_this_s.setTag(favoriteS);
        holder.iv_action_to_this_s.setTag(favoriteS);

        // Listeners are also re-created on each bind; the unfavourite one is built by the factory
        // from this adapter, the row view and the row's menu button.
        holder.iv_action_unfavorite
                .setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, convertView, holder.btn_action));

        holder.iv_action_unfavorite.setContentDescription(context
                .getString(R.string.favorites_remove_accessibility));

        holder.iv_action_near_this_s.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oFavoriteStreet favorite = (oFavoriteStreet) v.getTag();
                final oStreet street = favorite.getStreet();
                // Three cases: with coordinates the map opens at once; without them and with the
                // geocoding resource on, the lookup runs asynchronously and the map opens from
                // onPostExecute; otherwise the click does nothing.
                if (street != null && street.getLatitude() != null && street.getLongitude() != null) {
                    sendStreet(street);
                } else if (G.app.getResources().getBoolean(R.bool.journey_select_use_ws_address_location)) {
                    final GeocoderTool.GetAddressLocationAsyncTask searchLocationAsync = new GeocoderTool.GetAddressLocationAsyncTask(context);
                    searchLocationAsync.setListener(new GeocoderTool.GetAddressAsyncTaskListener<oStreet>() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute(oStreet results) {
                            sendStreet(street);
                        }
                    });
                    searchLocationAsync.execute(new oStreet[]{street});
                }

            }
        });

        holder.iv_action_near_this_s.setContentDescription(context.getString(R.string.accessibility_favorite_map));

        holder.iv_action_from_this_s.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendJourney(v, true);
            }
        });

        holder.iv_action_from_this_s.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_from));

        holder.iv_action_to_this_s.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendJourney(v, false);
            }
        });

        holder.iv_action_to_this_s.setContentDescription(context.getString(R.string.accessibility_favorite_jplanner_to));

        return convertView;
    }

    /**
     * notifyDataSetChanged runs in both branches, so the list refreshes even when the caller
     * passes back the adapter's own list after editing it.
     */
    public void updateDataList(ArrayList<oFavoriteStreet> favorites) {
        // favorites is the list handed to super: refill it in place, unless it is that same list.
        if (favorites != this.favorites) {
            this.favorites.clear();
            this.favorites.addAll(favorites);
        }
        notifyDataSetChanged();
    }

    /**
     * Lance la Map de Proximité centré sur l'adresse correspondant au favori selectionnée
     * @param street l'adresse selectionnée
     */
    private void sendStreet(oStreet street) {
        Intent intentMapProximity = Tools.createIntentByPackage(context,
                MapProximityActivity.class);
        G.set("new_intent", null);

        Bundle infobunbleMapProximity = new Bundle();
        // Proximity type 7 and centre-on-item true travel as extras with the street itself, which
        // putSerializable requires to be Serializable.
        int intType = 7;
        infobunbleMapProximity.putInt(
                MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, intType);
        infobunbleMapProximity.putSerializable(
                MapProximityActivity.INTENT_EXTRA_ITEM, street);
        infobunbleMapProximity.putBoolean(
                MapProximityActivity.INTENT_EXTRA_CENTER_ON_ITEM, true);
        // Started with request code 0, then the left transition is applied; the casts throw
        // ClassCastException if the adapter's context is not an Activity.
        intentMapProximity.putExtras(infobunbleMapProximity);
        ((Activity) context).startActivityForResult(
                intentMapProximity, 0);
        AnimationTool.leftTransitionAnimation(((Activity) context));
    }

    /**
     * Lance le Jplanner avec l'adresse correspondant au favori selectionné soit en départ soit en arrivée
     * @param v la vue contenant l'adresse selectionnée en Tag
     * @param isStart indique si l'adresse doit être départ
     */
    private void sendJourney(View v, boolean isStart) {
        oFavoriteStreet fs = (oFavoriteStreet) v.getTag();
        oStreet s = fs.getStreet();
        // A favourite whose street is null launches nothing.
        if (s != null) {
            oCity sCity = s.getCity();
            // City fallback: the stored city, then a lookup by cityId when it is positive, then
            // city 0 when none was found.
            if (sCity == null && s.getCityId() > 0) {
                sCity = (oCity) G.app.getDB().getCity(s.getCityId());
            }
            if (sCity == null) {
                sCity = (oCity) G.app.getDB().getCity(0);
            }
            oJourney journey = new oJourney();
            // A start favourite fills only the start fields; a destination favourite also sets the
            // departure to the current position, so the journey has both ends. Both sides use
            // location type 3 and the resolved city's id and name.
            if (isStart) {
                journey.setStartId(s.getId());
                journey.setStartType(3);
                journey.setStartName(s.getName());
                journey.setStartCityId(sCity.getId());
                journey.setStartCityName(sCity.getName());
            } else {
                journey.setDepartureAsMyPosition(context);
                journey.setArrivalId(s.getId());
                journey.setArrivalType(3);
                journey.setArrivalName(s.getName());
                journey.setArrivalCityId(sCity.getId());
                journey.setArrivalCityName(sCity.getName());
            }
            // Saved before the intent is built because only the journey id is passed in the
            // extras, and the journey screen receives nothing else to find it by.
            journey.save();

            Intent intentSelectStart = Tools.createIntentByPackage(
                    context, JourneyActivity.class);
            G.set("new_intent", null);
            Bundle infobunbleSelectStart = new Bundle();
            infobunbleSelectStart.putInt(
                    "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID",
                    journey.getId());
            intentSelectStart.putExtras(infobunbleSelectStart);
            ((Activity) context).startActivityForResult(
                    intentSelectStart, 0);
            AnimationTool.leftTransitionAnimation(((Activity) context));
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; btn_action is kept only to
     * hand to the unfavourite listener factory.
     */
    private static class ViewHolder {
        public TextView tv_s_name;
        public ImageView iv_action_unfavorite;
        public ImageView iv_action_near_this_s;
        public ImageView iv_action_from_this_s;
        public ImageView iv_action_to_this_s;
        public Button btn_action;
    }

}
