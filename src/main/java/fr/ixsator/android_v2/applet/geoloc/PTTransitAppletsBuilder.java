/*
 * Supplies public-transport stops from the local database and turns each stop into one
 * PTTransitApplet per line-and-direction that serves it. fetchPOIs reads the stops inside the
 * bounding box. buildApplets spends one unit of the run's budget per applet and returns the
 * applets sorted by line number and then direction.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.database.Cursor;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PTTransitAppletsBuilder extends BasePOIsAppletsBuilder {

    @Override
    protected int getMaxAppletsPerBlock() {
        return context.getResources().getInteger(
                R.integer.nearpoisappletsbuilder_max_pttransits_perblock);
    }

    @Override
    public Collection<ITripPoint> fetchPOIs(double minLatitude,
            double maxLatitude, double minLongitude, double maxLongitude) {
        Collection<ITripPoint> stops = new ArrayList<ITripPoint>();

        // Only the box is used to filter the stops, since both leading filters are null.
        Cursor cStops = DB.getStopsBetweenLocation(null, null, minLatitude,
                maxLatitude, minLongitude, maxLongitude);

        // An empty result keeps this builder out of the run, and the cursor is closed once it has
        // been read.
        if (cStops != null) {
            if (cStops.moveToFirst()) {
                do {
                    oStop stop = DB.buildStopFromCursor(cStops);
                    stops.add(stop);
                } while (cStops.moveToNext());
            }
            cStops.close();
        }

        return stops;
    }

    /**
     * Sorts by the line number string and then by direction id. If either line is missing from the
     * database the pair compares as equal. Each comparison looks both lines up in the database
     * again.
     */
    private void sortApplets(List<IApplet> applets) {
        Collections.sort(applets, new Comparator<IApplet>() {

            @Override
            public int compare(IApplet lhs, IApplet rhs) {
                PTTransitSignature ls = ((PTTransitSignature) lhs
                        .getSignature());
                PTTransitSignature rs = ((PTTransitSignature) rhs
                        .getSignature());
                oLine ll = (oLine) DB.getLine(ls.getLineId());
                oLine rl = (oLine) DB.getLine(rs.getLineId());
                int diff = 0;
                if (ll != null && rl != null) {
                    diff = (ll.getNumber() != null ? ll.getNumber() : "")
                            .compareTo(rl.getNumber() != null ? rl.getNumber()
                                    : "");
                    if (diff == 0) {
                        diff = ls.getDirectionId() - rs.getDirectionId();
                    }
                }
                return diff;
            }
        });

    }

    @Override
    public List<IApplet> buildApplets(ITripPoint tripPoint) {
        // Null here, when the budget is already zero on entry, is what makes the coordinator drop
        // this builder.
        if (!canBuildAnotherApplet())
            return null;

        oStop stop = (oStop) tripPoint;
        List<IApplet> list = new ArrayList<IApplet>();
        final List<oLineStop> linesStops = DB.getLineStopsForStop(stop.getId());
        // The budget can run out partway through a stop, leaving some of its lines out. A stop
        // with no line stops gives an empty list, which keeps the builder active.
        for (oLineStop lineStop : linesStops) {
            if (!canBuildAnotherApplet())
                break;
            list.add(new PTTransitApplet(stop.getId(), lineStop.getLineId(),
                    lineStop.getDirection()));
            anotherAppletsBuilt();
        }
        // The sort runs after truncation, so it orders only the applets that were kept, not the
        // stop's full set of lines.
        sortApplets(list);
        return list;
    }

    @Override
    public Class<? extends ITripPoint> getCoveredPOIsClass() {
        return oStop.class;
    }

}
