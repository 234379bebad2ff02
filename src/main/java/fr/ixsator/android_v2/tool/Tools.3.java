package fr.ixsator.android_v2.tool;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.adapter.FavoritesLinesDialogAdapter;
import fr.ixsator.android_v2.adapter.FavoritesStopsDialogAdapter;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    
    /**
     * recupere la position verticale de la view
     * Comprend tous les parents de la view, jusqu'au RootView
     * La position y est relative au dessus de la RootView
     * @param myView
     * @return
     */
    public static int getRelativeTop(View myView) {
        // Walks up through the parents, adding each top offset, until the direct parent is the
        // root view; this assumes every ancestor below the root is a View.
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    
    public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish){
        showFavoritesLinesInDialog(context, title, nextActivityClass, finish, null);
    }
    
    
    /**
     * Shows the favorite lines in a list dialog. Tapping one opens nextActivityClass with
     * "line_id", optionally finishes the calling activity, and dismisses the dialog. The context
     * must be an Activity, since it is cast to one on click.
     */
    public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish, final Bundle nextActivityParams){

        final AlertDialog dialog;
        // A project flag picks the custom dialog theme, and the same flag later recolors the title
        // divider.
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        List<oFavoriteLine> favoritesLines = new ArrayList<oFavoriteLine>();
                  
        favoritesLines.addAll(G.app.getDB().getAllFavoritesLinesAsList());
            
        final FavoritesLinesDialogAdapter fldAdapter = new FavoritesLinesDialogAdapter(context, -1, favoritesLines);
         
        builder.setView(lv_favorites);

        // The dialog is created before the click listener is set, so the listener can reference
        // the final dialog and dismiss it.
        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fldAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteLine fl = (oFavoriteLine) fldAdapter.getItem(position);
                int lineId = fl.getId();
                
                Intent intentNext = new Intent(context, nextActivityClass);
                Bundle bundle;
                if(nextActivityParams != null){
                    // The caller's Bundle is reused rather than copied, so "line_id" is also
                    // written into the caller's nextActivityParams.
                    bundle = nextActivityParams;
                } else {
                    bundle = new Bundle();
                }
                bundle.putInt("line_id",lineId);
                intentNext.putExtras(bundle);
                // Clears the global "new_intent" entry before the next activity starts.
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                if (finish) {
                    // Removes the global entry keyed by the finishing activity's class name before
                    // that activity finishes.
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        // The dialog has to be shown before its title divider can be looked up, since the dialog
        // view tree is built only when it is shown.
        dialog.show();

        
        // customisation du titre divider
        if(isCustomDialogActivated){
            // The divider is found by its framework id name; where that id or view does not exist,
            // the lookup gives nothing and the recoloring is skipped.
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    /**
     * Same flow as the favorite lines dialog, but lists favorite stops and passes the stop id
     * under the fixed physical-stop extra key.
     */
    public static void showFavoritesStopsInDialog(final Context context, String title, final Class<?> nextActivityClass, final boolean finish){
        final AlertDialog dialog;
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        List<oFavoriteStop> favoritesStops = new ArrayList<oFavoriteStop>();
                  
        favoritesStops.addAll(G.app.getDB().getAllFavoritesStopsAsList());
            
        final FavoritesStopsDialogAdapter fsdAdapter = new FavoritesStopsDialogAdapter(context, -1, favoritesStops);
         
        builder.setView(lv_favorites);

        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fsdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteStop fs = (oFavoriteStop) fsdAdapter.getItem(position);
                int stopId = fs.getStopid();
                
                Bundle infobunble = new Bundle();
                infobunble.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID",stopId);
                Intent intentNext = new Intent(context, nextActivityClass);
                intentNext.putExtras(infobunble);
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                if (finish) {
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        dialog.show();
        
        // customisation du titre divider
        if(isCustomDialogActivated){
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    /**
     * Lists only the favorites whose id matches the logical id of one of the given stops, then
     * passes the chosen favorite's stop id under intentKey. An empty stops list gives an empty
     * dialog.
     */
    public static void showFavoritesStopsMatchingListInDialog(List<oStop> stops, final Context context, String title, final Class<?> nextActivityClass, final String intentKey, final boolean finish){
        final AlertDialog dialog;
        boolean isCustomDialogActivated = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        AlertDialog.Builder builder;
        if(isCustomDialogActivated){
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
 
        final ListView lv_favorites = new ListView(context);
        
        Set<Integer> stopIds = new HashSet<Integer>();
        for (oStop stop : stops) {
            stopIds.add(stop.getLogicalId());
        }
        
        List<oFavoriteStop> allFavoritesStops = G.app.getDB().getAllFavoritesStopsAsList();
        List<oFavoriteStop> favoritesStops = new ArrayList<oFavoriteStop>();
        
        for (oFavoriteStop favoriteStop : allFavoritesStops) {
            // This compares the favorite's getId() with stop logical ids, while the click handler
            // sends getStopid().
            if (stopIds.contains(favoriteStop.getId())) {
                favoritesStops.add(favoriteStop);
            }
        }
            
        final FavoritesStopsDialogAdapter fsdAdapter = new FavoritesStopsDialogAdapter(context, -1, favoritesStops);
         
        builder.setView(lv_favorites);

        dialog = builder.createAccessible();

        lv_favorites.setAdapter(fsdAdapter);
        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                oFavoriteStop fs = (oFavoriteStop) fsdAdapter.getItem(position);
                int stopId = fs.getStopid();
                
                Bundle infobunble = new Bundle();
                infobunble.putInt(intentKey, stopId);
                Intent intentNext = new Intent(context, nextActivityClass);
                intentNext.putExtras(infobunble);
                G.set("new_intent", null);
                ((Activity) context).startActivityForResult(intentNext, 0);
                AnimationTool.leftTransitionAnimation((Activity) context);
                
                if (finish) {
                    G.del(context.getClass().getName());
                    ((Activity) context).finish();
                }
                
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
             }
        });
        dialog.show();
        
        // customisation du titre divider
        if(isCustomDialogActivated){
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(context.getResources().getColor(R.color.dialog_accent));
            }
        }
    }
    
    public static int convertDpToPixels(Context context, int dp){
        Resources r = context.getResources();
        // Scales by the display density; for example, 10 dp at density 2.0 gives 20 px. The cast
        // truncates the fraction.
        int px =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }
    
    /**
     * recherche les items se trouvant dans un rectangle donné
     * @param distance : distance maxium par rapport a la position de l'utilisateur 
     * @param visibleLayers : layers/types d'items a récupérer
     * @param locationTracked : position de la carte, ou celle de l'utilisateur lorsque distance<Integer.MAX_VALUE
     * @return liste d'items
     */
    public static ArrayList<IMapProximityItem> getProximityItemsWithinDistance(
                                                int distance,
                                                double minLat, double maxLat,
                                                double minLong, double maxLong,
                                                Set<ProximityLayerType> visibleLayers,
                                                Location locationTracked){

        ArrayList<IMapProximityItem> items = new ArrayList<IMapProximityItem>();

        SmartmovesDB DB = G.app.getDB();

        // Initialise l'objet avec les coordonnees de la position donnee
        Location locationUser = new Location("");
        if(locationTracked != null){
            locationUser.setLatitude(locationTracked.getLatitude());
            locationUser.setLongitude(locationTracked.getLongitude());
        } else {
            // Nécessaire si distance<Integer.MAX_VALUE
            oPosition positionUser = G.app.getLastPosition();
            // Without a tracked location or a last known position there is no point to measure
            // from, and the method returns null instead of an empty list; callers have to handle
            // both results.
            if(positionUser == null) return null;
            locationUser.setLatitude(positionUser.getLatitude());
            locationUser.setLongitude(positionUser.getLongitude());
        }
        
        Map<ProximityFamily, String> catIn = new HashMap<ProximityFamily, String>();
        // Categories are grouped per family in two maps: inclusive targets in catIn, exclusive
        // targets in catEx, each as a comma-separated list such as "1,4,7" built from the layer
        // order.
        Map<ProximityFamily, String> catEx = new HashMap<ProximityFamily, String>();
        Set<ProximityFamily> representedFamilies = new HashSet<ProximityFamily>();
        for (ProximityLayerType proximityType : visibleLayers) {
            representedFamilies.add(proximityType.getFamily());
            String cats;
            if (proximityType.isTargetCatExclusive()) {
                cats = catEx.get(proximityType.getFamily());
            } else {
                cats = catIn.get(proximityType.getFamily());
            }
            // The first category of a family is stored alone and later ones are appended after a
            // comma, so the list never starts with a comma.
            if (cats != null && !cats.isEmpty()) {
                cats += "," + proximityType.getTargetCat();
            } else {
                cats = proximityType.getTargetCat();
            }
            if (proximityType.isTargetCatExclusive()) {
                catEx.put(proximityType.getFamily(), cats);
            } else {
                catIn.put(proximityType.getFamily(), cats);
            }
        }
        
        Location locationItem = new Location("");
        
        // Stops, places and car sharing are only queried when a real distance is given; with
        // Integer.MAX_VALUE they are skipped entirely, while bike stations and parkings are then
        // fetched without the rectangle.
        if(representedFamilies.contains(ProximityFamily.STOPS) && distance < Integer.MAX_VALUE){
            Cursor cStopPoints = DB.getStopsGroupedByLogicalId(catIn.get(ProximityFamily.STOPS), catEx.get(ProximityFamily.STOPS), minLat, maxLat, minLong, maxLong);
            // ajoute chacun des arrets dans la liste des items
            if(cStopPoints != null && cStopPoints.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cStopPoints.getDouble(5));
                        locationItem.setLongitude(cStopPoints.getDouble(6));
                    } catch(Exception e){
                        // A row whose coordinates cannot be read is skipped; continue still goes
                        // through the while condition, so the cursor keeps advancing.
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    // The item is kept only when it lies within the given distance; with
                    // Integer.MAX_VALUE every item read passes, since the int distance can never
                    // exceed it.
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oStop objStopPoint = new oStop();
                        objStopPoint.setId(cStopPoints.getInt(0));
                        objStopPoint.setCityId(cStopPoints.getInt(1));
                        objStopPoint.setLogicalId(cStopPoints.getInt(2));
                        objStopPoint.setTransportId(cStopPoints.getInt(3));
                        objStopPoint.setName(cStopPoints.getString(4));
                        objStopPoint.setLatitude(cStopPoints.getString(5));
                        objStopPoint.setLongitude(cStopPoints.getString(6));
                        objStopPoint.setDistance(itemDistance);
                        objStopPoint.setVisible(true);
                        items.add(objStopPoint);
                    }
                    
                } while(cStopPoints.moveToNext());
                // The stop cursor is closed only inside this branch, so a cursor with no rows is
                // left open.
                cStopPoints.close();
            }
        }
        
        Cursor cBikeStations = null;
        if(representedFamilies.contains(ProximityFamily.BIKESTATIONS)){
            if(distance < Integer.MAX_VALUE){
                cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn.get(ProximityFamily.BIKESTATIONS), catEx.get(ProximityFamily.BIKESTATIONS), minLat, maxLat, minLong, maxLong);
            } else {
                cBikeStations = DB.getBikeStationAvailabilitiesAndPlaces(catIn.get(ProximityFamily.BIKESTATIONS), catEx.get(ProximityFamily.BIKESTATIONS));
            }
        }
        if(cBikeStations != null){
            // ajoute chacune des stations dans la liste des items
            if(cBikeStations.moveToFirst()){
                do{
                    // The bike station object is built before the coordinates are checked, so it
                    // is built even for rows that are then skipped.
                    oBikeStation objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
                    
                    try {
                        locationItem.setLatitude(cBikeStations.getDouble(3));
                        locationItem.setLongitude(cBikeStations.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        objBikeStation.setDistance(itemDistance);
                        objBikeStation.setVisible(true);
                        items.add(objBikeStation);
                    }
                    
                } while(cBikeStations.moveToNext());
            }
            cBikeStations.close();
        }
        
        Cursor cParkings = null;
        if(representedFamilies.contains(ProximityFamily.PARKINGS)){
            if(distance < Integer.MAX_VALUE){
                cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn.get(ProximityFamily.PARKINGS), catEx.get(ProximityFamily.PARKINGS), minLat, maxLat, minLong, maxLong);
            } else {
                cParkings = DB.getParkingAvailabilitiesAndPlaces(catIn.get(ProximityFamily.PARKINGS), catEx.get(ProximityFamily.PARKINGS));
            }
        }
        if(cParkings != null && cParkings.moveToFirst()){
            // ajoute chacun des parkings dans la liste des items
            if(cParkings.moveToFirst()){
                do{
                    // Parking coordinates are parsed from the object's strings; a null or
                    // malformed value throws and the row is skipped.
                    oParking objParking = DB.buildParkingFromCursor(cParkings);
                    
                    try {
                        locationItem.setLatitude(Double.parseDouble(objParking.getLatitude()));
                        locationItem.setLongitude(Double.parseDouble(objParking.getLongitude()));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        objParking.setDistance(itemDistance);
                        objParking.setVisible(true);
                        items.add(objParking);
                    }
                    
                } while(cParkings.moveToNext());
            }
            cParkings.close();
        }
        
        Cursor cPlaces;
        if(representedFamilies.contains(ProximityFamily.PLACES) && distance < Integer.MAX_VALUE){
            cPlaces = DB.getPlaces(catIn.get(ProximityFamily.PLACES), catEx.get(ProximityFamily.PLACES), minLat, maxLat, minLong, maxLong);
            // getCount() is called before the null check that follows, so it relies on getPlaces
            // returning a cursor here.
            Logger.getLogger().i("# Tools.getProximityItemsWithinDistance", "PROXIMITY_TYPE_PLACE:"+cPlaces.getCount());
            if(cPlaces != null && cPlaces.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cPlaces.getDouble(3));
                        locationItem.setLongitude(cPlaces.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
                        objPlace.setDistance(itemDistance);
                        objPlace.setVisible(true);
                        items.add(objPlace);
                    }
                } while(cPlaces.moveToNext());
                cPlaces.close();
            }
        }
        
        if(representedFamilies.contains(ProximityFamily.CARSHARING) && distance < Integer.MAX_VALUE){
            // Car sharing items come from the same places table, filtered by the CARSHARING
            // categories, and are built as oPlace objects.
            cPlaces = DB.getPlaces(catIn.get(ProximityFamily.CARSHARING), catEx.get(ProximityFamily.CARSHARING), minLat, maxLat, minLong, maxLong);
            if(cPlaces != null && cPlaces.moveToFirst()){
                do{
                    try {
                        locationItem.setLatitude(cPlaces.getDouble(3));
                        locationItem.setLongitude(cPlaces.getDouble(4));
                    } catch(Exception e){
                        continue;
                    }
                    
                    // Recalcule la distance avec l'objet Location, au lieu de faire des 
                    // approximations mathématique (seulement le coin est en distance max)
                    int itemDistance = (int)locationItem.distanceTo(locationUser);
                    
                    if(itemDistance >= 0 && itemDistance <= distance){
                        oPlace objPlace = DB.buildPlaceFromCursor(cPlaces);
                        objPlace.setDistance(itemDistance);
                        objPlace.setVisible(true);
                        items.add(objPlace);
                    }
                } while(cPlaces.moveToNext());
                cPlaces.close();
            }
        }
        
        return items;
        
    }
    
    public static String getHumanDistance(int distance){
        String sDistance = "";
        // Values of 1000 and above are shown in km with one decimal, for example 1550 becomes
        // "1.6km" (the decimal separator follows the default locale); smaller values stay in
        // meters, for example 850 becomes "850m".
        if(distance >= 1000){
            double dDistance = (double)distance / 1000;
            sDistance = String.format("%.1f", dDistance);
            sDistance += "km";
        } else {
            sDistance = Integer.toString(distance) + "m";
        }
        return sDistance;
    }
    
    public static String getHumanDuration(Context context, int duration){
        String spanUnitHour = context.getString(R.string.journeysynthesis_activity_result_span_unit_hour);
        String spanUnitMin = context.getString(R.string.journeysynthesis_activity_result_span_unit_min);
        String sDuration = "";
        
        // duration is in minutes: 135 gives 2 h and 15 min. Units at zero are left out, so 60
        // formats only the hour and 0 gives an empty string.
        long durationHour = duration / 60;
        long durationMin = duration - durationHour * 60;
        if(durationHour > 0){
            sDuration += String.format(spanUnitHour, String.valueOf(durationHour));
        }
        if(durationMin > 0){
            sDuration += String.format(spanUnitMin, String.valueOf(durationMin));
        }
        return sDuration;
    }

    public static Address getAddressFromNearestRoadJson(Context context, String result) throws JSONException{
        JSONObject jObject = new JSONObject(result);
        Address addr = new Address(Locale.getDefault());
        // Any status other than the configured success code gives null; missing keys in a
        // successful response throw JSONException.
        if(jObject.getInt("StatusCode") == context.getResources().getInteger(R.integer.webservices_success_status_code)){
            JSONObject data = jObject.getJSONObject("Data");
            addr.setLatitude(data.getDouble("Latitude"));
            addr.setLongitude(data.getDouble("Longitude"));
            JSONObject locality = data.getJSONObject("Locality");
            // The INSEE code from the response is stored in the postal code field.
            addr.setPostalCode(locality.getString("InseeCode"));
            addr.setLocality(locality.getString("Name"));
            addr.setFeatureName(data.getString("Name"));
        } else {
            addr = null;
        }
        return addr;
    }

    
    /**
     * decoupe la saisie normalisee en mots, apres remplacement de la ponctuation par des espaces
     * @param sSelect : texte saisi
     * @return liste de mots
     */
    public static ArrayList<String> getListWordsPattern(String sSelect){
        ArrayList<String> list = new ArrayList<String>();

        // Each listed punctuation mark becomes a space so it splits words instead of joining them;
        // "Saint-Jean (gare)" ends up as the words "Saint", "Jean" and "gare" before
        // normalization.
        String s = sSelect.replaceAll("\\-", " ") ;
        s = s.replaceAll("\\.", " ");
        s = s.replaceAll("\\/", " ");
        s = s.replaceAll("\\,", " ");
        s = s.replaceAll("\\+", " ");
        s = s.replaceAll("\\(", " ");
        s = s.replaceAll("\\)", " ");
        s = s.replaceAll("\\'", " ");
        s = s.replaceAll("\"", " ");
        // Drops an h or H only at the start of a word, so "Hotel" matches "otel" while an h inside
        // a word stays put; this runs before Phonetic.normalize, so only h letters still present
        // at this point are affected.
        s = s.replaceAll("\\b[hH]", " ");
        s = Phonetic.normalize(s);
        
        // "\S*" also matches the empty string at every space and at the end of the text, so find()
        // returns zero-length matches that the start != end check below discards.
        Pattern pattern = Pattern.compile("\\S*");        
        Matcher matcher = pattern.matcher(s);

        while (matcher.find()) {
            int iStartIndex = matcher.start();
            int iEndIndex = matcher.end();
            // Keeps only non-empty runs; repeated spaces left by the punctuation replacement never
            // produce empty words, and an input made only of punctuation gives an empty list.
            if (iStartIndex >= 0 && iEndIndex >= 0 && iStartIndex != iEndIndex) {
                list.add(s.substring(iStartIndex, iEndIndex));
            }        
        }    

        return list;
    }
    
    public static ArrayList<String> getListPhoneticWordsPattern(String sSelect){
        ArrayList<String> list = getListWordsPattern(sSelect);
        ArrayList<String> listPhonetic = new ArrayList<String>();
        for (String item : list) {
            listPhonetic.add(Phonetic.getPhoneticValue(item));
        } 
        return listPhonetic;
    }
    
    
    public static String getPhoneticWordsPattern(String sSelect){
        // The result starts and ends with a space, so each phonetic word is enclosed by spaces; "a
        // b" becomes " A B " with the values from Phonetic, and empty input gives " ".
        String result = " ";
        ArrayList<String> listPhonetic = getListPhoneticWordsPattern(sSelect);
 
        for (String item : listPhonetic) {
            result += item+" ";
        } 

        return result;
    }

}
