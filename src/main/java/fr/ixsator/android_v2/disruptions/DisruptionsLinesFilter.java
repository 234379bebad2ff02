/*
 * Keeps only lines that are disrupted and match the disruption filters for transport mode and
 * network. The first filterLines call queries the networks with disrupted lines, using the SQL
 * clause from buildModesAndNetworkFilters, and caches the matching line IDs. Later calls reuse
 * that cache until clearCache is called, so filter changes apply only after a clear.
 */
package fr.ixsator.android_v2.disruptions;

import android.content.Context;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DisruptionsLinesFilter {

	private static final FilterType FILTER_TYPE = FilterType.DISRUPTION;

	private Collection<Integer> filteredLineIds = null;

	private Context context;

	public DisruptionsLinesFilter(Context context) {
		this.context = context;
	}

	public void clearCache() {
		filteredLineIds = null;
	}

	private void buildCacheIfNeeded() {
		if (filteredLineIds == null) {
			SmartmovesDB db = G.app.getDB();
			filteredLineIds = new ArrayList<Integer>();
			String additionnalFilter = buildModesAndNetworkFilters();
			ArrayList<oNetwork> networks = (ArrayList<oNetwork>) db.getAllNetworkWithDisruptedLinesAsList(additionnalFilter);
			if (networks != null)
				for (oNetwork network : networks) {
					List<oLine> lines = network.getDisruptedLines(additionnalFilter);
					if (lines != null)
						for (oLine line : lines)
							filteredLineIds.add(line.getId());
				}
		}
	}

	/**
	 * Removes in place each line whose ID is not cached, so the collection passed in must support
	 * Iterator.remove.
	 */
	public void filterLines(Collection<oLine> lines) {
		buildCacheIfNeeded();
		Iterator<oLine> it = lines.iterator();
		while (it.hasNext()) {
			oLine line = it.next();
			if (!filteredLineIds.contains(line.getId()))
				it.remove();
		}

	}

	/**
	 * Builds a WHERE fragment; e.g. modes {1,3} and networks {7} give "linetransportmodeid IN
	 * (1,3) AND linenetworkid IN (7)", while an empty array leaves its list as "IN ()".
	 */
	private String buildModesAndNetworkFilters() {
		int[] filteredTransportModes = FilterHelper.getFilteredTransportModeIds(context, FILTER_TYPE);
		int[] networkIdsArray = FilterHelper.getFilteredProviders(context, FILTER_TYPE);

		String filter = "linetransportmodeid IN (";
		boolean first = true;
		for (int mode : filteredTransportModes) {
			filter += (first ? "" : ",") + mode;
			first = false;
		}
		filter += ") AND linenetworkid IN (";
		first = true;
		for (int networkId : networkIdsArray) {
			filter += (first ? "" : ",") + networkId;
			first = false;
		}
		filter += ")";
		return filter;
	}

}
