package fr.ixsator.android_v2.applet.data;

import java.util.Collection;

/**
 * Encapsulates the logic needed to fetch data for a given applet type.
 * 
 * For each class implementing this interface, the user must declare: 
 * - whether fetching is costly: {@link #performsHeavyFetch()}
 * - the exact IApplet type we fetch data for: {@link #targetAppletType()}
 * 
 * Results are reported through a {@link Delegate}.
 */
public interface IAppletDataProvider {

	/**
	 * Defines different strategies for fetching one or multiple applets data:
	 * <ul>
	 * <li><code>COLD_DATA_ONLY</code> Only cold (ie. already
	 * in local DB) data is fetched.</li>
	 * 
	 * <li><code>COLD_THEN_ALL_DATA</code> Cold data is fetched first;
	 * once it is reported, an <code>ALL_DATA</code> fetch follows.</li>
	 * 
	 * <li><code>ALL_DATA</code> All data is fetched.</li>
	 * 
	 * </ul>
	 */
	enum FetchMode {
		/**
		 * Not produced by AppletsManager, which only requests COLD_THEN_ALL_DATA and ALL_DATA.
		 */
		COLD_DATA_ONLY,
		COLD_THEN_ALL_DATA,
		ALL_DATA
	};

	/**
	 * The UI call this method to refresh data.
	 * 
	 * @param signatures
	 *            Applets "signature" set to fill in with data
	 * @param fetchMode
	 *            Tells to what extent data must be fetched.
	 */
	void fetchData(Collection<ISignature> signatures, FetchMode fetchMode);

	/**
	 * Returns true when fetching is costly, so that cold data is fetched
	 * first (see {@link FetchMode#COLD_THEN_ALL_DATA}).
	 */
	boolean performsHeavyFetch();

	/**
	 * The type of the applets for which this data provider will provide data.
	 * 
	 * @return applet type we support
	 */
	IApplet.Type targetAppletType();

	// Receives the result of a fetch:
	// - onDataReady : when data were successfully fetched
	// - onFetchFailure : when the fetch failed
	interface Delegate {
		/**
		 * With COLD_THEN_ALL_DATA, the manager starts the ALL_DATA fetch for every returned
		 * signature when this is called.
		 */
		void onDataReady(IApplet.Type type, Collection<IAppletData> datas, FetchMode fetchMode);

		/**
		 * datas should carry the signatures of the failed applets; they are stored as the applets'
		 * data and marked INVALID.
		 */
		void onFetchFailure(IApplet.Type type, Collection<IAppletData> datas, Exception ex);
	}

}
