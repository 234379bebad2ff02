/*
 * Contract between the near-POI coordinator and each kind of POI builder. The coordinator calls
 * init when the builder is registered. On each run it calls fetchPOIs with a bounding box, then
 * onStartBuildinApplets with the block count, then buildApplets for each nearby POI. A null result
 * from buildApplets means the builder has no budget left.
 */
package fr.ixsator.android_v2.applet.geoloc;

import android.content.Context;

import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.Collection;
import java.util.List;

interface IPOIsAppletsBuilder {
	void init(Context context, SmartmovesDB db);

	Collection<ITripPoint> fetchPOIs(double minLatitude, double maxLatitude,
			double minLongitude, double maxLongitude);

	void onStartBuildinApplets(int nAppletBlocks);

	List<IApplet> buildApplets(ITripPoint tripPoint);

	/**
	 * The coordinator groups builders under this class and finds them by a POI's exact runtime
	 * class.
	 */
	Class<? extends ITripPoint> getCoveredPOIsClass();
}
