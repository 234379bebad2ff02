/*
 * Finds which points of interest lie along a journey's drawn route and puts a marker for each on
 * the map. Callers register layers and section types, then feed polylines through
 * processPolylines, which keeps those of handled section types and grows a latitude/longitude box
 * around their points. createMarkers then pads that box, asks the subclass for candidate entities,
 * drops those too far from a polyline's ends, and tests the rest segment by segment with a
 * triangle-height check. Subclasses supply the entities, their ids and coordinates, and the marker
 * options; an entity id gets at most one marker per createMarkers call.
 */
package fr.ixsator.android_v2.journey.pois;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseLayerFamilyHandler<T> implements JourneyMapPOIsProvider.LayerFamilyHandler {

    private static final String TAG = BaseLayerFamilyHandler.class.getSimpleName();

    /**
     * Padding in degrees added once to each side of the box; 0.001 degree of latitude is roughly
     * 111 metres.
     */
    private static final double latPadding = 0.001;
    private static final double lonPadding = 0.001;

    protected Context context;
    protected double minLatitude;
    protected double maxLatitude;
    protected double minLongitude;
    protected double maxLongitude;
    protected SmartmovesDB DB;

    /**
     * Section types whose polylines this handler keeps; polylines of any other type are ignored by
     * processPolylines.
     */
    private Set<SectionType> handledSectionTypes = new HashSet<>();
    /**
     * Layers from which getCategoriesSpecs builds the included and excluded category lists.
     */
    private Set<ProximityLayerType> layers = new HashSet<>();
    private Collection<Polyline> polylines = new ArrayList<>();
    /**
     * Markers added by the last createMarkers call, kept so the next call can remove them from the
     * map first.
     */
    private Collection<Marker> markers = new ArrayList<>();


    BaseLayerFamilyHandler(Context context) {
        this.context = context;
        // The box starts inverted so the first point sets both bounds. -Double.MAX_VALUE is the
        // most negative double, so a max bound fed only negative coordinates still follows them.
        minLatitude = Double.MAX_VALUE;
        maxLatitude = -Double.MAX_VALUE;
        minLongitude = Double.MAX_VALUE;
        maxLongitude = -Double.MAX_VALUE;
        this.DB = G.app.getDB();
    }

    @Override
    public void addSectionType(SectionType sectionType) {
        handledSectionTypes.add(sectionType);
    }

    @Override
    public void addLayer(ProximityLayerType layer) {
        layers.add(layer);
    }

    @Override
    public void resetPolylines() {
        polylines.clear();
    }

    @Override
    public void processPolylines(Polyline pline, SectionType sectionType) {
        // Only polylines of a registered section type are kept and widen the box; with no section
        // type added, nothing is kept and createMarkers draws no marker.
        if (handledSectionTypes.contains(sectionType)) {
            Logger.getLogger().d(TAG, "processPolylines: " + pline.getPoints().size());
            polylines.add(pline);
            List<LatLng> points = pline.getPoints();
            for (LatLng point : points) {
                minLatitude = Math.min(minLatitude, point.latitude);
                maxLatitude = Math.max(maxLatitude, point.latitude);
                minLongitude = Math.min(minLongitude, point.longitude);
                maxLongitude = Math.max(maxLongitude, point.longitude);
            }
            Logger.getLogger().d(TAG, "processPolylines: done");
        }
    }

    /**
     * Pads the box once and reorders each pair so min is not above max. If no polyline was
     * processed, the MAX_VALUE/-MAX_VALUE start values remain, and the swap leaves a box spanning
     * almost all values.
     */
    private void finaliseAreaCoordinates() {
        minLatitude -= latPadding;
        maxLatitude += latPadding;
        minLongitude -= lonPadding;
        maxLongitude += lonPadding;

        double lminl = Math.min(minLatitude, maxLatitude);
        double lmaxl = Math.max(minLatitude, maxLatitude);
        double lminL = Math.min(minLongitude, maxLongitude);
        double lmaxL = Math.max(minLongitude, maxLongitude);

        minLatitude = lminl;
        maxLatitude = lmaxl;
        minLongitude = lminL;
        maxLongitude = lmaxL;
    }

    protected abstract List<T> getEntities();

    protected abstract void clearEntities();

    protected abstract long getId(T entity);

    protected abstract LatLng getCoordinates(T entity);

    /**
     * Splits the registered layers by isTargetCatExclusive into two comma-joined lists of target
     * categories, included first, then excluded. For example, an inclusive "a", an exclusive "b"
     * and an inclusive "c" give ("a,c", "b"), in the set's iteration order; substring(1) cuts the
     * leading comma, and an empty side is "".
     */
    protected Pair<String, String> getCategoriesSpecs() {
        StringBuilder catIn = new StringBuilder();
        StringBuilder catEx = new StringBuilder();
        for (ProximityLayerType layer : layers) {
            if (layer.isTargetCatExclusive()) {
                catEx.append(",").append(layer.getTargetCat());
            }
            else {
                catIn.append(",").append(layer.getTargetCat());
            }
        }

        return new Pair<String, String>(
                catIn.length() > 0 ? catIn.substring(1) : "",
                catEx.length() > 0 ? catEx.substring(1) : "");
    }

    /**
     * Ground distance in metres from Location.distanceBetween; if either point is null the result
     * is 0.
     */
    private static double getDistanceBetween(LatLng A, LatLng B) {
        double fResult = 0.0;
        if (A != null && B != null) {
            float tabDists[] = new float[1];
            Location.distanceBetween(A.latitude, A.longitude, B.latitude, B.longitude, tabDists);
            fResult = tabDists[0];
        }
        return fResult;
    }

    /**
     * Sums the distances between consecutive points, so a list of zero or one point has length 0.
     */
    private static double getPathLength(List<LatLng> points) {
        double fLength = 0.0;
        for (int i = 1; i < points.size(); i++) {
            fLength += getDistanceBetween(points.get(i - 1), points.get(i));
        }
        return fLength;
    }

    /**
     * Decides whether point trip lies within the configured maximum distance of segment
     * pstart-pend. A point farther than ten times that from both ends fails at once. A segment
     * shorter than the maximum passes when either end is within it. Otherwise both end distances
     * must be below the segment length, and the height is compared. For example, taking maxDist as
     * 100 with fDistAB 300 and fDistA, fDistB 200 each, the projection is (90000 - 40000 + 40000)
     * / 600 = 150 and the height sqrt(40000 - 22500) ≈ 132, so the result is false.
     */
    private boolean isNearEnough(LatLng trip, LatLng pstart, LatLng pend) {
        boolean fResult;
        double maxDist = context.getResources().getInteger(R.integer.journey_map_poi_max_distance);
        double maxDistTest = maxDist * 10;
        // Distance
        double fDistAB = getDistanceBetween(pstart, pend);

        // A zero-length segment never matches, including one with a null end, since
        // getDistanceBetween then returns 0.
        if (fDistAB == 0) {
            fResult = false;            // p1 = p2 whereas it's a trip, impossible
        }
        else {
            double fDistA = getDistanceBetween(trip, pend);
            double fDistB = getDistanceBetween(pstart, trip);

            if ((fDistA < maxDistTest) || (fDistB < maxDistTest)) {
                if (fDistAB < maxDist) {
                    fResult = (fDistA < maxDist || fDistB < maxDist);
                }
                else {
                    if (fDistA < fDistAB && fDistB < fDistAB) {     // The triangle must not have and inner obtuse angle
                        // Distance along the segment from pstart to the foot of the height
                        double fProjection = (Math.pow(fDistAB, 2.0) - Math.pow(fDistA, 2.0) + Math.pow(fDistB, 2.0))
                                / (2.0 * fDistAB);
                        // Height of the triangle from the trip point onto the segment
                        double fHeight = Math.sqrt(Math.pow(fDistB, 2.0) - Math.pow(fProjection, 2.0));

                        // Truncates the height to whole metres before comparing, so 99.9 counts as
                        // 99.
                        int iHeight = (int) fHeight;
                        fResult = (iHeight < maxDist);
                    }
                    else {
                        fResult = false;            // Too far to be true
                    }
                }
            }
            else {
                fResult = false;                // too far
            }
        }

        return fResult;
    }

    @Override
    public void createMarkers(GoogleMap googleMap) {
        Logger.getLogger().d(TAG, "Clearing previous markers: " + markers.size());
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();

        // Ids that already have a marker, shared by every polyline in this call so an entity near
        // several segments or polylines is marked once.
        Collection<Long> processedEntities = new HashSet<>();

        // Must run before getEntities, since a subclass may query by the finished box.
        finaliseAreaCoordinates();

        Logger.getLogger().d(TAG, "Polylines: " + polylines.size());

        for (Polyline pline : polylines) {
            // A polyline with fewer than two points has no segment and is skipped.
            if (pline.getPoints().size() > 1) {
                // Both subclasses cache their list until clearEntities, so this makes getEntities
                // fetch again for each polyline.
                clearEntities();

                List<T> lEntities = getEntities();

                LatLng pfirst = pline.getPoints().get(0);
                LatLng plast = pline.getPoints().get(pline.getPoints().size() - 1);
                // For example, a path of 2000 metres and a maximum distance of 100 give a bound of
                // 2100 metres.
                double fPathBound = getPathLength(pline.getPoints())
                        + context.getResources().getInteger(R.integer.journey_map_poi_max_distance);

                int vPoints = lEntities.size();
                // Walks backwards so that remove(j) does not shift the indices still to be
                // visited.
                for (int j = vPoints - 1; j >= 0; j--) {
                    T entity = lEntities.get(j);
                    LatLng coordinates = getCoordinates(entity);

                    if (coordinates == null) {
                        // Entities without usable coordinates are dropped here and never reach the
                        // segment test.
                        lEntities.remove(j);
                    }
                    else {          // Regle de filtrage
                        // The polyline path length plus the maximum distance is the bound. An entity
                        // farther than that from both ends is removed before the per-segment test.
                        double fMaxPossibleDist = fPathBound;

                        double fPolylineStartDist = getDistanceBetween(coordinates, pfirst);
                        double fPolylineEndDist = getDistanceBetween(coordinates, plast);

                        if (fPolylineStartDist > fMaxPossibleDist && fPolylineEndDist > fMaxPossibleDist) {
                            // arret non compatible avec les extremites d'une polyline
                            lEntities.remove(j);
                        }
                    }
                }

                LatLng previous = null;
                Logger.getLogger().d(TAG, "Polyline: " + pline.getPoints().size());
                // Each consecutive pair (previous, point) forms one segment; the first point only
                // seeds previous.
                for (LatLng point : pline.getPoints()) {
                    if (previous != null) {
                        for (T entity : lEntities) {
                            LatLng coordinates = getCoordinates(entity);

                            if (coordinates != null && !processedEntities.contains(getId(entity))) {
                                if (isNearEnough(coordinates, previous, point)) {

                                    processedEntities.add(getId(entity));

                                    // createMarker may return null, in which case no marker is
                                    // added, but the id stays in processedEntities.
                                    MarkerOptions mo = createMarker(entity);
                                    if (mo != null) {
                                        // The position is set here from the tested coordinates, so
                                        // createMarker need not set it.
                                        markers.add(googleMap.addMarker(mo.position(coordinates)));
                                    }
                                }
                            }
                        }
                    }
                    previous = point;
                }
            }
        }
    }

    protected abstract MarkerOptions createMarker(T entity);
}
