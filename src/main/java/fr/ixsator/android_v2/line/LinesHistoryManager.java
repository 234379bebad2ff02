/*
 * Tracks which transport lines the user has used and ranks them, with favorites first. A lazily
 * built cache joins the favorite lines with the best-rated history entries, both narrowed by the
 * scoping, network and transport-mode filters. It produces a map from line id to score, a sorted
 * line list and a name-sorted list of networks holding their lines. Each reader calls
 * buildHistoryCacheIfNeeded first, and clearing history, recording a usage or changing a filter
 * drops the cache so the next read rebuilds it from the database.
 */
package fr.ixsator.android_v2.line;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineHistoryEntry;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LinesHistoryManager {

    private static final String TAG = "LinesHistoryManager";

    private SmartmovesDB historyDao;

    /**
     * Line id to score: Integer.MAX_VALUE for favorites, 1 for other history lines. A missing key
     * means the line is not in the history, and a null map means the cache must be rebuilt.
     */
    private Map<Integer, Integer> historyCache = null;

    /**
     * Built together with historyCache and only valid while that map is non-null.
     */
    private List<oLine> mostUsedLines = null;

    private List<oNetwork> mostUsedNeworks = null;

    /**
     * Limit on how many history entries the database query returns, read from resources.
     */
    private int maxEntries;

    /*
     * Add here injection of filters, in constructor
     */
    private Collection<Integer> networkIds;
    /**
     * A null filter lets every line through; a non-null scopingIds keeps only lines whose own id
     * it contains.
     */
    private Collection<Integer> scopingIds;
    /**
     * Given as names and resolved to ids only when the cache is built.
     */
    private Collection<String> transportModes;

    public LinesHistoryManager(Context c) {
        // The limit and the database both come from the global application object.
        this.maxEntries = G.app.context.getResources().getInteger(R.integer.line_history_max_entries);
        this.historyDao = G.app.getDB();
    }

    public void clearHistory() {
        historyDao.removeAllLineHistoryEntries();
        clearHistoryCache();
    }

    private void clearHistoryCache() {
        this.historyCache = null;
    }

    /**
     * Higher score comes first through the negated comparison, and equal scores fall back to the
     * natural-order comparator. Every line passed in must be in historyCache, or its null count
     * would throw in compareTo. Since all history lines score 1, they follow the favorites in
     * natural order rather than in the order the query rated them.
     */
    private void sortLinesList(List<oLine> lines) {
        //We sort by best rates
        Collections.sort(lines, new NaturalOrderComparator<oLine>(true) {
            @Override
            public int compare(oLine l1, oLine l2) {
                int diff = -getLineUsageCount(l1).compareTo(getLineUsageCount(l2));
                if (diff == 0)
                    diff = super.compare(l1, l2); //same usage: natural order
                return diff;
            }
        });
    }

    /**
     * Null names sort as empty strings, so those networks come first.
     */
    private void sortNetworksList(List<oNetwork> networks) {
        Collections.sort(networks, new Comparator<oNetwork>() {
            @Override
            public int compare(oNetwork n1, oNetwork n2) {
                String name1 = (n1.getName() != null ? n1.getName() : "");
                String name2 = (n2.getName() != null ? n2.getName() : "");

                return (name1.compareTo(name2));
            }
        }
        );
    }

    /**
     * Adds the line to the flat list, records its score and appends it to its network's group,
     * creating that group on first use.
     */
    private void addLineInCache(oLine line, int score, Map<Integer, List<oLine>> networksToLines) {
        this.mostUsedLines.add(line);
        this.historyCache.put(line.getId(), score);

        List<oLine> lines = networksToLines.get(line.getNetworkId());
        if (lines == null) {
            lines = new ArrayList<oLine>();
            networksToLines.put(line.getNetworkId(), lines);
        }
        lines.add(line);
    }

    private void buildHistoryCacheIfNeeded() {
        // historyCache is assigned before any sort runs, so the comparator's calls to
        // getLineUsageCount find it non-null and do not start a second build.
        if (this.historyCache == null) {
            this.historyCache = new HashMap<Integer, Integer>();
            this.mostUsedLines = new ArrayList<oLine>();
            this.mostUsedNeworks = new ArrayList<oNetwork>();
            Map<Integer, List<oLine>> networksToLines = new HashMap<Integer, List<oLine>>();

            // History filters are applied by this query; favorites below are filtered here in
            // Java.
            List<oLineHistoryEntry> bestRatedEntries = historyDao.getLineHistoryBestRatedEntries(this.maxEntries, this.scopingIds, this.networkIds, this.transportModes);

            //Since the transport modes filter is applied from "text" to ids, we know you have access to transport modes names
            List<Integer> transportModesIds = null;
            // Names unknown to the database are dropped; if none resolve, the empty id list
            // rejects every favorite.
            if (this.transportModes != null) {
                transportModesIds = new ArrayList<Integer>();
                for (String tm : this.transportModes) {
                    oTransportMode transportMode = (oTransportMode) historyDao.getTransportModeByName(tm);
                    if (transportMode != null) {
                        transportModesIds.add(transportMode.getId());
                    }
                }
            }

            //let's check for favorites...
            List<oFavoriteLine> favoriteLines = historyDao.getAllFavoritesLinesAsList();
            for (oFavoriteLine favoriteLine : favoriteLines) {
                oLine line = (oLine) historyDao.getLine(favoriteLine.getId());
                if (line != null) {
                    //...and do apply the filters
                    if ((this.scopingIds == null || this.scopingIds.contains(line.getId())) && (this.networkIds == null || this.networkIds.contains(line.getNetworkId())) && (transportModesIds == null || transportModesIds.contains(line.getTransportModeId()))) {
                        // Favorites get Integer.MAX_VALUE so they sort above any history line.
                        addLineInCache(line, Integer.MAX_VALUE, networksToLines);
                    }
                }
            }

            //Now the rest
            for (oLineHistoryEntry he : bestRatedEntries) {
                oLine line = (oLine) historyDao.getLine(he.getLineId());
                // A line that is both a favorite and in history keeps its favorite score and
                // appears once.
                if (line != null && !this.historyCache.containsKey(line.getId())) { //no duplicates
                    addLineInCache(line, 1, networksToLines);
                }
            }

            sortLinesList(this.mostUsedLines);

            // A network unknown to the database is left out of mostUsedNeworks, but its lines stay
            // in mostUsedLines.
            for (Map.Entry<Integer, List<oLine>> networkEntry : networksToLines.entrySet()) {
                oNetwork network = (oNetwork) historyDao.getNetwork(networkEntry.getKey());

                if (network != null) {
                    network.setLines(networkEntry.getValue());
                    sortLinesList(network.getLines());
                    this.mostUsedNeworks.add(network);
                }
            }

            sortNetworksList(this.mostUsedNeworks);
        }
    }

    public Integer getLineUsageCount(oLine line) {
        buildHistoryCacheIfNeeded();
        // Null for a line outside the history, which callers use as the not-used test.
        return this.historyCache.get(line.getId());
    }

    /**
     * -1 means no icon.
     */
    public int getPictureForUsedLine(oLine line) {
        Integer count = getLineUsageCount(line);
        if (count != null)
            return R.drawable.misc_hour2;
        return -1;
    }

    public int getPictureForUsedNetwork(oNetwork network) {
        buildHistoryCacheIfNeeded();

        // Matched by id, since the argument may be a different instance from the cached network.
        for (oNetwork usedNetwork : this.mostUsedNeworks) {
            if (usedNetwork.getId() == network.getId()) {
                return R.drawable.misc_hour2;
            }
        }

        return -1;
    }

    /**
     * A new list, so callers can reorder it without changing the cache; the line objects
     * themselves are shared.
     */
    public List<oLine> getMostUsedLines() {
        buildHistoryCacheIfNeeded();
        return new ArrayList<oLine>(this.mostUsedLines);
    }

    public List<oNetwork> getMostUsedNetworks() {
        buildHistoryCacheIfNeeded();
        return new ArrayList<oNetwork>(this.mostUsedNeworks);
    }

    /**
     * Moves used lines to the front in score order and keeps the others in their relative order.
     * For [A, B, C] with only B used: A moves i to 1, B is removed at index 1, C moves i to 2, and
     * B is reinserted at index 0, giving [B, A, C].
     */
    @SuppressWarnings("unchecked")
    public void reorderLinesListWithBestEntriesAtFirst(@SuppressWarnings("rawtypes") List lines) {
        try {
            buildHistoryCacheIfNeeded();

            List<oLine> bestLines = new ArrayList<oLine>();
            List<oLine> localCopy = new ArrayList<oLine>(lines);

            //reorder from our lines cache
            int i = 0;
            // Iterates a copy because the original list shrinks during the loop; i tracks the
            // matching position in the original.
            for (Iterator<oLine> iter = localCopy.iterator(); iter.hasNext(); ) {
                oLine line = iter.next();
                Integer count = getLineUsageCount(line);
                if (count != null) {
                    bestLines.add((oLine) lines.remove(i)); //i stays the same because we remove the element
                }else {
                    i++;
                }
            }

            if (!bestLines.isEmpty()) {
                //sort best lines
                sortLinesList(bestLines);

                //put the new best at the top of original lines list
                lines.addAll(0, bestLines);
            }
        } catch (RuntimeException e) {
            // Logged and rethrown so the caller still sees the failure; lines already removed by
            // then are not put back.
            Logger.getLogger().e(TAG, "Exception", e);
            throw e;
        }
    }

    /**
     * Increments the count of an existing entry and refreshes its timestamp, or inserts a new
     * entry with count 1. An update must change exactly one row, and an insert result of -1 counts
     * as failure. Either failure throws an exception that is logged and rethrown, and the cache is
     * then left as it was.
     */
    public void registerLineNewUsage(int lineId) {
        try {
            //update the Dao
            Date now = new Date();
            oLineHistoryEntry entry = (oLineHistoryEntry) this.historyDao.getLineHistoryEntry(lineId);
            if (entry != null) {
                entry.setCount(entry.getCount() + 1); //update the number of use
                entry.setTimestamp(now.getTime());
                int res = this.historyDao.updateLineHistoryEntry(entry, entry.getId());
                if (res != 1) {
                    throw new RuntimeException("Update failure (" + res + ") for Line entry : " + entry);
                }
            }else {
                entry = new oLineHistoryEntry();
                entry.setLineId(lineId);
                entry.setCount(1);
                entry.setTimestamp(now.getTime());
                long reslong = this.historyDao.insertLineHistoryEntry(entry);
                if (reslong == -1) {
                    throw new RuntimeException("Insertion failure for Line entry : " + entry);
                }
            }

            //clear cache
            clearHistoryCache();
        } catch (RuntimeException e) {
            Logger.getLogger().e(TAG, "Exception", e);
            throw e;
        }
    }

    /*
     * *****************************************************************************************************
     *  FILTERS
     * *****************************************************************************************************
     */

    public void setNetworkIds(int[] networkIds) {
        // Boxes the ids into a list and passes them to the collection setter, which also drops the
        // cache.
        Collection<Integer> ids = new ArrayList<Integer>(networkIds.length);
        for (int id : networkIds) {
            ids.add(id);
        }
        setNetworkIds(ids);
    }

    public void setNetworkIds(Collection<Integer> networkIds) {
        this.networkIds = networkIds;
        clearHistoryCache();
    }

    /**
     * Each filter setter drops the cache so the next read applies the new filter.
     */
    public void setScopingIds(Collection<Integer> scopingIds) {
        this.scopingIds = scopingIds;
        clearHistoryCache();
    }

    public void setTransportModes(Collection<String> transportModes) {
        this.transportModes = transportModes;
        clearHistoryCache();
    }
}
