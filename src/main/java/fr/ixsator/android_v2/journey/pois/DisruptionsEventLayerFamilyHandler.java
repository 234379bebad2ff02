/*
 * Supplies disruption events as map markers for the journey route. Events are loaded from the
 * database by the layers' category lists, cached until clearEntities, and located by parsing their
 * latitude and longitude strings. Each marker's title joins the event's comments. Its snippet
 * gives the event type, the start and end dates and, for special equipment, a linked mountain pass
 * comment, built as HTML and reduced to plain text.
 */
package fr.ixsator.android_v2.journey.pois;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

public class DisruptionsEventLayerFamilyHandler extends BaseLayerFamilyHandler<oDisruptionEvent> {
    private static final String TAG = DisruptionsEventLayerFamilyHandler.class.getSimpleName();

    /**
     * Cached result of getEntities; null means it must be fetched again.
     */
    private List<oDisruptionEvent> disruptionEvents = null;

    DisruptionsEventLayerFamilyHandler(Context context) {
        super(context);
    }

    @Override
    public ProximityFamily getHandledFamily() {
        return ProximityFamily.DISRUPTIONS;
    }

    @Override
    protected void clearEntities() {
        // The list is emptied as well as dropped, so any caller still holding it sees it empty.
        if (disruptionEvents != null) {
            disruptionEvents.clear();
            disruptionEvents = null;
        }
    }

    @Override
    protected List<oDisruptionEvent> getEntities() {
        // Unlike stops, this query is not limited to the route's box; only the category lists
        // narrow it.
        if (disruptionEvents == null) {
            Pair<String, String> catSpecs = getCategoriesSpecs();

            disruptionEvents = DB.getDisruptionEventsAsList(catSpecs.first, catSpecs.second);
            Logger.getLogger().d(TAG, "Fetched " + disruptionEvents.size() + " event(s) ");
        }
        return disruptionEvents;
    }

    @Override
    protected long getId(oDisruptionEvent entity) {
        return entity.getId();
    }

    @Override
    protected LatLng getCoordinates(oDisruptionEvent disruptionEvent) {
        LatLng result = null;
        // Any parse failure, including a null string, yields null, and the base class then drops
        // the event.
        try {
            result = new LatLng(Double.parseDouble(disruptionEvent.getLatitude()), Double.parseDouble(disruptionEvent.getLongitude()));
        }
        catch (Exception e) { }
        return result;
    }

    @Override
    protected MarkerOptions createMarker(oDisruptionEvent disruptionEvent) {
        MarkerOptions result = null;

        String strDisruptionTitle = "";
        String strDisruptionMtLink = "";
        String strDisruptionSummary = "";
        for (oDisruptionEventComment evtComment : disruptionEvent.getComments()) {
            // A newline follows each comment only when there are several; comments "x" and "y"
            // build "x\ny\n", and cutting the trailing newline below gives "x\ny".
            strDisruptionTitle += evtComment.getComment() + (disruptionEvent.getComments().size() > 1 ? "\n" : "");
        }

        if (strDisruptionTitle.endsWith("\n")) {
            strDisruptionTitle = strDisruptionTitle.substring(0, strDisruptionTitle.length() - 1);
        }

        // The date pattern comes from a string resource and is applied with the default locale.
        SimpleDateFormat fullDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.datetimefull_format), Locale.getDefault());

        //--> Date infos [+]
        if (disruptionEvent.getStartDate() != null) {
            strDisruptionSummary += context.getResources().getString(R.string.mapproximity_activity_disruption_start) + " "
                    + fullDateFormat.format(disruptionEvent.getStartDate());
        }
        if (disruptionEvent.getEndDate() != null) {
            // Lines are separated with <br> markup, which the Jsoup call below turns into plain
            // text for the snippet.
            strDisruptionSummary += "<br>" + context.getResources().getString(R.string.mapproximity_activity_disruption_end) + " "
                    + fullDateFormat.format(disruptionEvent.getEndDate());
        }
        //<-- Date infos [-]

        if ((disruptionEvent.getLatitude() != null) && (disruptionEvent.getLongitude() != null)) {
            Tools.getPoint(disruptionEvent.getLatitude(), disruptionEvent.getLongitude());
            // The icon defaults to the type's picto and is replaced below for special equipment.
            int idResource = disruptionEvent.getType().getPictoResId();

            //--> Special equipment case [+]
            if (disruptionEvent.isSpecialEquipement()) {
                // Check if there is a linked mountain pass disruption
                oDisruptionEvent linkedSnowTyres = DB.isSpecialEquipementDisruptionMountainPassLinked(disruptionEvent);
                // A linked mountain pass event switches the icon to snow tyres and adds its first
                // comment, if any; otherwise the snow chains icon is used.
                if (linkedSnowTyres != null) {
                    idResource = R.drawable.disruption__snowtyres_map;
                    if (!linkedSnowTyres.getComments().isEmpty()) {
                        strDisruptionMtLink += "<br>" + linkedSnowTyres.getComments().get(0).getComment();
                    }
                    Tools.getPoint(linkedSnowTyres.getLatitude(), linkedSnowTyres.getLongitude());
                }
                else {
                    idResource = R.drawable.disruption__snowchains_map;
                }
            }
            //<-- Special equipment case [-]

            String strDisruptionDetail = context.getResources().getString(disruptionEvent.getType().getVerboseTypeResId()) + "<br>"
                    + strDisruptionSummary + strDisruptionMtLink;

            Logger.getLogger().d(TAG, "Creating marker: " + strDisruptionTitle + "/" + strDisruptionDetail);

            // An empty title is replaced by a single space, so the marker always carries a
            // non-empty title.
            result = new MarkerOptions().title((strDisruptionTitle.length() > 0 ? strDisruptionTitle : " "))
                    .snippet(Jsoup.parse(strDisruptionDetail).text());

            // A resource id of 0 or less sets no icon, leaving the map's default marker.
            if (idResource > 0) {
                result.icon(BitmapDescriptorFactory.fromResource(idResource));
            }
        }
        return result;
    }
}
