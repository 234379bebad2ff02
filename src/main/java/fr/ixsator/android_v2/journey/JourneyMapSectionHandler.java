/*
 * Contract for drawing one journey section on a Google map. The section manager creates an
 * implementation and calls init with the neighbouring sections. Callers then add markers and path
 * geometry and query bounds, polylines, popups and marker handling. It extends
 * CustomInfoWindowAdapter so the manager can forward info-window requests for the markers listed
 * by getMarkers.
 */
package fr.ixsator.android_v2.journey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.disruptions.Diversion;
import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.journey.mapsection.MarkerType;
import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oJourneyDetailedObject;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.Collection;
import java.util.List;

public interface JourneyMapSectionHandler extends CustomInfoWindowAdapter {
    /**
     * The manager calls this right after construction. The all-sections handler gets three nulls
     * and the origin/destination handler a null next section.
     */
    void init(oJourneyDetailedSection previousSection,
              oJourneyDetailedSection currentSection,
              oJourneyDetailedSection nextSection,
              BalloonAction[] stopActions);

    void addDepartureMarkerOnMap(GoogleMap map, oJourneyDetailedObject object, MarkerType type, boolean visible, boolean hidden);
    void addStepMarkerOnMap(GoogleMap map, oJourneyDetailedObject object, MarkerType type, boolean visible, boolean hidden);
    void addArrivalMarkerOnMap(GoogleMap map, oJourneyDetailedObject object, MarkerType type, boolean visible, boolean hidden);
    /**
     * The manager reads this on its first info-window lookup to map marker ids to this handler, so
     * markers added after that are not found there.
     */
    Collection<Marker> getMarkers();

    void startNewPath(String polylineCode);
    void drawPolylineOnMap(GoogleMap map);
    void addGeometryPath(GoogleMap map, Geometry geometry);
    void addDiversionPath(GoogleMap map, Diversion diversion);
    LatLngBounds getLatLngBounds();
    Polyline getPolylineDiversion();

    LatLng showDeparturePopup();
    LatLng showArrivalPopup();
    Class<? extends AppActivity> onDepartureSelected(Bundle infobundle);
    boolean onDepartureActivityResult(int requestCode, int resultCode, Intent data);
    Class<? extends AppActivity> onArrivalSelected(Bundle infobundle);
    boolean onArrivalActivityResult(int requestCode, int resultCode, Intent data);

    List<Pair<Polyline,String>> getPolylines();

    boolean manageMarker(Marker marker);
}
