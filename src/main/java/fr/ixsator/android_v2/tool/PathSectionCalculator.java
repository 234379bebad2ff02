/*
 * Collects an ordered list of locations, added one by one or from a Geometry route, and finds the
 * point at a given fraction of the path's total length. computeSection measures each leg with
 * distanceTo, finds the leg that contains the target distance and interpolates linearly inside it;
 * computeMiddle asks for fraction 0.5.
 */
package fr.ixsator.android_v2.tool;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Useful to get the middle point along a given route
 */
public class PathSectionCalculator {

    /**
     * The order of addition is the path order: addGeometry appends, so several geometries chain,
     * while setGeometry replaces the path.
     */
    List<Location> steps = new ArrayList<Location>();

    public void addStep(Location step) {
        steps.add(step);
    }
    public void addStep(double lat, double lng) {
        Location newLoc = new Location("");
        newLoc.setLatitude(lat);
        newLoc.setLongitude(lng);
        addStep(newLoc);
    }

    public void addGeometry(Geometry geometry) {
        for (LatLng point : geometry.getGeometryRoute()) {
            Location newLoc = new Location("");
            newLoc.setLatitude(point.latitude);
            newLoc.setLongitude(point.longitude);
            addStep(newLoc);
        }
    }

    public void setGeometry(Geometry geometry) {
        reset();
        addGeometry(geometry);
    }

    public void reset() {
        steps.clear();
    }

    public Location computeMiddle() {
        return computeSection(0.5f);
    }

    /**
     * Returns null for an empty path or a fraction outside 0 to 1, and returns the stored instance
     * itself when there is only one point. Example: legs A–B of 100 m and B–C of 300 m at fraction
     * 0.5 give a total of 400 and a target of 200; the first leg ends at 100, so the result lies
     * (200−100)/300 = 1/3 of the way from B to C.
     */
    public Location computeSection(float fraction) {
        Location res = null;
        if (steps.isEmpty() || fraction > 1 || fraction < 0) {
            // rien à faire!
        } else if (steps.size() == 1) {
            res = steps.get(0);
        } else {
            int sectionStepIndex = 0; // index de la section en cours (entre sectionStart et sectionEnd), l'autre bout étant celui d'index+1
            Location lastStep = steps.get(0);
            Location newStep;
            Location sectionStart = lastStep;
            Location sectionEnd = lastStep;
            float cumulativeDistance = 0;
            float sectionDistance = 0; // distance cumulée jusqu'au point recherché
            float sectionStepStartCumulativeDistance = 0;
            float sectionStepEndCumulativeDistance = 0;
            float sectionStepLength = 0;

            for (int i = 1; i < steps.size(); i++) {
                newStep = steps.get(i);
                float newStepLength = lastStep.distanceTo(newStep);
                cumulativeDistance += newStepLength;
                // The target grows with the running total and reaches fraction × full length after
                // the last step. The while loop only moves forward, advancing legs until the
                // current leg's end passes the target.
                sectionDistance = fraction *cumulativeDistance;
                while (sectionDistance > sectionStepEndCumulativeDistance && sectionStepIndex < steps.size() -1) {
                    sectionStart = steps.get(sectionStepIndex);
                    sectionEnd= steps.get(sectionStepIndex +1);
                    sectionStepLength = sectionStart.distanceTo(sectionEnd);
                    sectionStepStartCumulativeDistance = sectionStepEndCumulativeDistance;
                    sectionStepEndCumulativeDistance += sectionStepLength;
                    sectionStepIndex++;
                }
                lastStep = newStep;
            } // for
            // A zero-length leg gives the start of that leg. At fraction 0 the loop never
            // advances, so the result is the first point.
            double sectionStepFraction = sectionStepLength == 0 ? 0 : (sectionDistance - sectionStepStartCumulativeDistance)/sectionStepLength;
            // Interpolation is linear in degrees of latitude and longitude, not along the earth's
            // surface.
            double lat = sectionStart.getLatitude() + (sectionEnd.getLatitude() - sectionStart.getLatitude()) * sectionStepFraction;
            double lng = sectionStart.getLongitude() + (sectionEnd.getLongitude() - sectionStart.getLongitude()) * sectionStepFraction;

            res = new Location("");
            res.setLatitude(lat);
            res.setLongitude(lng);
        }
        return res;
    }
}
