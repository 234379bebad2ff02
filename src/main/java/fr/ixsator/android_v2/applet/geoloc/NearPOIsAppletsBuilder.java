/*
 * Gathers points of interest around a centre and turns the nearest ones into applets through
 * registered per-type builders. setFetchCenter and the block count set up a run, and fetchPOIs
 * then starts a background task. That task turns the radius into a bounding box, asks every
 * builder for POIs in the box, drops duplicates and anything beyond the radius, and sorts by
 * distance. It then hands each POI to its builders until all of them run out of budget. The
 * finished list goes to the Delegate on the main thread.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NearPOIsAppletsBuilder {

    private static final String TAG = NearPOIsAppletsBuilder.class
            .getSimpleName();

    public interface Delegate {
        void onPOIsAppletsReady(NearPOIsAppletsBuilder builder,
                List<IApplet> applets);
    };

    /**
     * The context is passed to each builder's init and is used to read resource integers.
     */
    private Context context;
    private Delegate delegate;
    /**
     * A value of zero or less means there is no cap on the number of blocks.
     */
    private final int maxBlocks;
    private final int fetchRadius;

    /**
     * Each block multiplies every builder's per-block budget. It starts at 1.
     */
    private int nBlocks;
    private int nPTTransitApplets;
    private int nBikeStationApplets;
    private int nParkingApplets;
    private LatLng fetchCenter;

    public NearPOIsAppletsBuilder(Context context, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
        this.nBlocks = 1;
        this.maxBlocks = context.getResources().getInteger(
                R.integer.nearpoisappletsbuilder_max_blocks);
        this.fetchRadius = context.getResources().getInteger(
                R.integer.nearpoisappletsbuilder_fetch_radius);
    }

    /**
     * Builders are keyed by the POI class they cover, and more than one builder may share a class.
     */
    private Map<Class<? extends ITripPoint>, List<IPOIsAppletsBuilder>> builders = new HashMap<Class<? extends ITripPoint>, List<IPOIsAppletsBuilder>>();
    private SmartmovesDB DB = G.app.getDB();

    /**
     * Registration also runs init, so a builder has its context and database before any fetch.
     */
    public void registerBuilder(IPOIsAppletsBuilder builder) {
        List<IPOIsAppletsBuilder> _builders = builders.get(builder
                .getCoveredPOIsClass());
        if (_builders == null) {
            builders.put(builder.getCoveredPOIsClass(),
                    _builders = new ArrayList<IPOIsAppletsBuilder>());
        }
        _builders.add(builder);
        builder.init(context, DB);
    }

    public int incAppletsBlocksNumber() {
        // Grows only while under the cap. For example, with maxBlocks 3 and nBlocks already 3, the
        // count stays at 3 and 3 is returned.
        if (this.maxBlocks <= 0 || this.nBlocks < this.maxBlocks) {
            this.nBlocks++;
        }
        return this.nBlocks;
    }

    public boolean setAppletsBlocksNumber(int n) {
        boolean ok;
        // Rejects n ≤ 0, and n above a positive cap, leaving nBlocks unchanged and returning
        // false.
        if (!(ok = n > 0 && (this.maxBlocks <= 0 || n <= this.maxBlocks)))
            return ok;
        this.nBlocks = n;
        return ok;
    }

    public boolean isMaxBlocksNumberReached() {
        // Always false when there is no cap.
        return this.maxBlocks > 0 && this.nBlocks == this.maxBlocks;
    }

    /**
     * Must be set before fetchPOIs, because the background task reads it to build the box and
     * measure distances.
     */
    public void setFetchCenter(LatLng fetchCenter) {
        this.fetchCenter = fetchCenter;
    }

    private Location getCenterLocation() {
        Location center = new Location("");
        center.setLatitude(fetchCenter.latitude);
        center.setLongitude(fetchCenter.longitude);
        return center;
    }

    private void dumpPOIs(List<ITripPoint> pois) {
        Logger.getLogger().d(TAG, "-- Found " + pois.size() + " POI(s):");
        for (ITripPoint poi : pois) {
            Logger.getLogger().d(
                    TAG,
                    "poi: " + poi.getType() + ":" + poi.getId() + " "
                            + poi.getDistance() + "m");
        }
        Logger.getLogger().d(TAG, "End of POIs --");
    }

    public void fetchPOIs() {
        // Every call starts a new AsyncTask. Its work runs off the main thread and reads the
        // builders, nBlocks and fetchCenter as they stand at that moment.
        new Fetcher().execute();
    }

    private class Fetcher extends AsyncTask<Void, Void, List<IApplet>> {

        @Override
        protected List<IApplet> doInBackground(Void... params) {
            Logger.getLogger().d(
                    TAG,
                    "Start fetching POIs around " + fetchCenter + " on "
                            + fetchRadius + " m with " + nBlocks + " block(s)");
            long start = System.currentTimeMillis();
            Rect coords = getCircleMinMaxCoord();

            // The box was stored as integer micro-degrees, so dividing by 1E6 gives back degrees.
            // Rect.top holds the northern limit and bottom the southern one.
            double minLatitude = coords.bottom / 1E6, maxLatitude = coords.top / 1E6;
            double minLongitude = coords.left / 1E6, maxLongitude = coords.right / 1E6;

            // Deduplicates POIs by (type, id)
            Set<ITripPoint> _pois = new TreeSet<ITripPoint>(
                    new Comparator<Object>() {

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            // Orders by type first and then by id, and treats equal type and id as
                            // one POI. TreeSet keeps the first one added, and the builders are
                            // visited in HashMap order.
                            ITripPoint ltp = (ITripPoint) lhs;
                            ITripPoint rtp = (ITripPoint) rhs;

                            return ltp.getType() == rtp.getType() && ltp.getId()==rtp.getId() 
                                    ? 0
                                    : (ltp.getType() != rtp.getType()
                                            ? ltp.getType() - rtp.getType() : ltp.getId()-rtp.getId());
                        }

                    });
            List<IPOIsAppletsBuilder> activeBuilders = new ArrayList<IPOIsAppletsBuilder>();
            for (List<IPOIsAppletsBuilder> _builders : builders.values()) {
                for (IPOIsAppletsBuilder builder : _builders) {
                    Collection<ITripPoint> fetched = builder.fetchPOIs(
                            minLatitude, maxLatitude, minLongitude,
                            maxLongitude);
                    // Only builders that found something become active for this run. An empty
                    // fetch leaves the builder out of the applet-building stage.
                    if (!fetched.isEmpty()) {
                        _pois.addAll(fetched);
                        activeBuilders.add(builder);
                        Logger.getLogger().d(
                                TAG,
                                builder.getClass().getSimpleName()
                                        + " builder fetched " + fetched.size()
                                        + " poi(s)");
                    }
                }
            }

            List<ITripPoint> pois = new ArrayList<ITripPoint>(_pois);

            // The box is a square around the circle, so POIs in its corners can still be too far
            // away. With a 500 m radius, a POI 600 m off in a corner is removed, while one at 420
            // m keeps 420 as its distance.
            Location center = getCenterLocation();
            for (Iterator<ITripPoint> it = pois.iterator(); it.hasNext();) {
                ITripPoint poi = it.next();
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(poi.getLatitude()));
                location.setLongitude(Double.parseDouble(poi.getLongitude()));
                int distance = (int) location.distanceTo(center);
                if (distance > fetchRadius) {
                    it.remove();
                } else {
                    poi.setDistance(distance);
                }
            }
            Logger.getLogger().d(
                    TAG,
                    "Had " + _pois.size() + " POI(s), remain " + pois.size()
                            + " after too far distance filtering");

            // Nearest first. Equal distances fall back to display name and then city name, with a
            // missing name sorting as the empty string.
            Collections.sort(pois, new Comparator<ITripPoint>() {

                @Override
                public int compare(ITripPoint lhs, ITripPoint rhs) {
                    int diff = lhs.getDistance() - rhs.getDistance();
                    if (diff == 0) {
                        diff = (lhs.getDisplayName() != null ? lhs
                                .getDisplayName() : "")
                                .compareTo(rhs.getDisplayName() != null ? rhs
                                        .getDisplayName() : "");
                        if (diff == 0) {
                            diff = (lhs.getCity() != null
                                    && lhs.getCity().getName() != null ? lhs
                                    .getCity().getName() : "")
                                    .compareTo(rhs.getCity() != null
                                            && rhs.getCity().getName() != null ? rhs
                                            .getCity().getName() : "");
                        }
                    }
                    return diff;
                }
            });

            Logger.getLogger().d(TAG,
                    "Starting applets building with " + activeBuilders.size()
                            + " active builder(s)");
            // Every active builder gets a fresh budget scaled by the current block count before
            // any applet is built.
            for (IPOIsAppletsBuilder builder : activeBuilders) {
                builder.onStartBuildinApplets(nBlocks);
            }

            List<IApplet> applets = new ArrayList<IApplet>();
            int processed = 0;
            for (ITripPoint poi : pois) {
                // Stops early once every builder has returned null, even if POIs are left.
                if (activeBuilders.isEmpty())
                    break;

                // The lookup uses the POI's exact runtime class, so a POI only reaches builders
                // registered for that class.
                List<IPOIsAppletsBuilder> buildersForClass = builders.get(poi
                        .getClass());
                if (buildersForClass != null) {
                    for (IPOIsAppletsBuilder builder : buildersForClass) {
                        if (activeBuilders.contains(builder)) {
                            List<IApplet> _applets = builder
                                    .buildApplets(poi);
                            // An empty list is added as is and keeps the builder active. Only null
                            // counts as exhausted.
                            if (_applets != null) {
                                applets.addAll(_applets);
                                Logger.getLogger().d(
                                        TAG,
                                        builder.getClass().getSimpleName()
                                                + " builder added "
                                                + _applets.size()
                                                + " applet(s) for poi ("
                                                + poi.getType() + ","
                                                + poi.getId() + ")");
                            } else {
                                // The loop walks buildersForClass, not activeBuilders, so removing
                                // from activeBuilders here does not disturb the iteration.
                                activeBuilders.remove(builder);
                                Logger.getLogger().d(
                                        TAG,
                                        builder.getClass().getSimpleName()
                                                + " builder exhausted. Remains "
                                                + activeBuilders.size()
                                                + " builder(s)");
                            }
                        }
                    }
                }
                // This message appears only when the loop reached the last POI without stopping
                // early.
                if (++processed == pois.size())
                    Logger.getLogger().d(TAG, "All available POIs processed");
            }
            long elapsed = System.currentTimeMillis() - start;
            Logger.getLogger().d(
                    TAG,
                    "Fetch done in " + elapsed + " ms => " + applets.size()
                            + " applet(s) built");

            return applets;
        }

        @Override
        protected void onPostExecute(List<IApplet> result) {
            Logger.getLogger().d(TAG, "Fetcher.onPostExecute: " + result.size());
            // Runs on the main thread, so the delegate can update the UI directly.
            delegate.onPOIsAppletsReady(NearPOIsAppletsBuilder.this, result);

        }

    }

    /**
     * Finds the box by moving a point out from the centre in steps of 0.0001° along each axis
     * until it is at least fetchRadius away. Each edge therefore overshoots by less than one step.
     * In latitude one step is about 11 m, so a 500 m radius takes about 45 steps, or about
     * 0.0045°.
     */
    private Rect getCircleMinMaxCoord() {
        Location center = new Location("");
        center.setLatitude(fetchCenter.latitude);
        center.setLongitude(fetchCenter.longitude);
        double latStep = 0.0001;
        double lngStep = 0.0001;
        double radius = fetchRadius;
        Location bound = new Location(center);
        // Because this is a do-while, each direction moves at least one step even when the radius
        // is zero.
        do {
            bound.setLongitude(bound.getLongitude() - lngStep);
        } while (center.distanceTo(bound) < radius);
        double west = bound.getLongitude();
        // The point goes back to the centre's longitude before each new direction, so every search
        // starts from the centre.
        bound.setLongitude(center.getLongitude());
        do {
            bound.setLongitude(bound.getLongitude() + lngStep);
        } while (center.distanceTo(bound) < radius);
        double east = bound.getLongitude();
        bound.setLongitude(center.getLongitude());
        do {
            bound.setLatitude(bound.getLatitude() + latStep);
        } while (center.distanceTo(bound) < radius);
        double north = bound.getLatitude();
        bound.setLatitude(center.getLatitude());
        do {
            bound.setLatitude(bound.getLatitude() - latStep);
        } while (center.distanceTo(bound) < radius);
        double south = bound.getLatitude();

        // Edges are stored as micro-degrees to fit Rect's int fields, with north as top and south
        // as bottom. This loses precision below 1E-6 degree.
        Rect coords = new Rect((int) (west * 1E6), (int) (north * 1E6),
                (int) (east * 1E6), (int) (south * 1E6));

        return coords;
    }

}
