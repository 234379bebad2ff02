/*
 * Base for database-backed fetchers, giving each instance a database handle obtained when it is
 * constructed.
 */
package fr.ixsator.android_v2.map.geoloc;

import android.content.Context;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public abstract class BaseDbFetcher<T> extends BaseFetcher<T>
{
	protected SmartmovesDB DB = G.app.getDB();

	public BaseDbFetcher(Context context)
	{
		super(context);
	}
}
