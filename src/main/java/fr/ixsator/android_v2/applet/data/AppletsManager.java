/*
 * Keeps the ordered list of applets shown on screen, indexes them by type and signature, routes
 * refresh requests to the data provider registered for each type, and applies the provider
 * callbacks back onto every applet sharing a signature. Insertions, deletions, moves and data
 * changes are reported to the registered ChangeListeners, in the order set by their DataPosition.
 * Positions are renumbered after each structural change, so getPosition() matches the index in the
 * ordered list. Bulk mode collects inserted applets so that they are fetched together when the
 * insertions are committed.
 */
package fr.ixsator.android_v2.applet.data;

import fr.ixsator.android_v2.applet.data.IApplet.DataStatus;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider.Delegate;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider.FetchMode;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStopHour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class manages:
 * Applets insertions, deletions and moves.
 * Data availability.
 * Refresh requests notification.
 * Bulk insertions.
 * DataProviders registration.
 * 
 * UI component (Fragments)/ViewHolder can use it to be informed 
 * when something happened (using AppletsManager.ChangeListener), and to 
 * refresh applets data when needed.
 */
public class AppletsManager implements Delegate {
	private static final String TAG = AppletsManager.class.getSimpleName();
	
	/** Notify about changes on applets. 	 */
	public static interface ChangeListener {
		/**
		 * Listeners are sorted by this enum's declaration order, so Adder listeners are notified
		 * before Consumer ones.
		 */
		public static enum DataPosition { Adder, Consumer };
		
		public void onAppletInsertion(AppletsManager manager, IApplet applet, int position);
		public void onAppletDeletion(AppletsManager manager, IApplet applet, int position);
		public void onAppletChange(AppletsManager manager, IApplet applet, int position); // The applet data has changed
		
		public void onAppletMove(AppletsManager manager, IApplet applet, int oldPosition, int newPosition); // The applet position has changed
		
		public DataPosition dataPosition(); // Defines the order in which listeners are notified
	};
		
	/**
	 * Single optional callback told when an ALL_DATA response has been processed; null when none
	 * is registered.
	 */
	private AppletDataReady appletDataReady;
	
	/**
	 * Kept sorted by DataPosition in addChangeListener; the same listener can be added more than
	 * once.
	 */
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	/**
	 * Index from type to signature to every applet with that signature, so one response updates
	 * all of them. Entries are created on insertion and are never removed, so a signature can map
	 * to an empty collection after its applets are deleted.
	 */
	private Map<IApplet.Type, Map<ISignature, Collection<BaseApplet>>> applets = new HashMap<IApplet.Type, Map<ISignature,Collection<BaseApplet>>>();
	/**
	 * Display order; the index in this list is written back into each applet's position.
	 */
	private List<BaseApplet> orderedApplets = new ArrayList<>();
	/**
	 * One provider per type; registering again for a type replaces the earlier provider.
	 */
	private Map<IApplet.Type, IAppletDataProvider> dataProviders = new HashMap<IApplet.Type, IAppletDataProvider>();
	
	// When NOT null, we are in "bulk insertions" mode.
	// Applets will be added to this collection, until commitBulkInsertions() is called
	private Collection<IApplet> bulkInsertions;
	
	/**
	 * Applies fetched data to every applet whose type and signature match. A response is applied
	 * only if its request timestamp is not older than the applet's latest refresh: an applet
	 * refreshed at 1000 and again at 1500 drops a response stamped 1000 and logs it.
	 */
	public void onDataReady(IApplet.Type type, Collection<IAppletData> datas, FetchMode fetchMode) {
		Map<ISignature, Collection<BaseApplet>> _applets = applets.get(type);
		
		// If there are cold data, we need to perform another fetch to fetch all data
		Collection<ISignature> refreshSignatures = new ArrayList<>();
		
		if (_applets!= null) {
			
			for (IAppletData data : datas) {
				
				// Every signature answered by a cold fetch is queued for a full fetch, which
				// starts only after all cold data has been applied.
				if ( fetchMode == FetchMode.COLD_THEN_ALL_DATA) {
					refreshSignatures.add(data.getSignature());					
				}
				
				Collection<BaseApplet> __applets = _applets.get(data.getSignature());
				
				if (__applets != null) { // We have a list of applet showing same signature
					for (BaseApplet applet : __applets) {
						if (data.getRequestTimesamp() >= applet.getLastRequestTimestamp()) {
							applet.setDataStatus(DataStatus.READY);
							applet.setData(data);						
							notifyChange(applet);
						} else { 
							Logger.getLogger().d(TAG, "Discarding obsolete response for "+applet.getSignature() +": "+data.getRequestTimesamp()+" < "+applet.getLastRequestTimestamp());
						}
					}			
				}
			}					
		}
		
		if (!refreshSignatures.isEmpty()) {
			Logger.getLogger().d(TAG, "Performing all data fetch after cold data one on: "+refreshSignatures);
			refreshData(refreshSignatures, FetchMode.ALL_DATA);
		}
		
		// After a full fetch, transit applets that are READY but have no first stop hour are
		// removed, unless they have no panel section id or belong to the favorites section.
		if ( fetchMode == FetchMode.ALL_DATA)
		{
			int counterAppletWithoutStopHours = 0;
			// Taken before any removal, so equality below means every applet present at the start
			// was removed.
			int appletCount = getAppletsCount();
			// The bound is read again on every pass because removals shrink the list.
			for(int i=0; i<getAppletsCount(); i++)
			{
				IApplet applet = getApplet(i);
				if(applet.getDataStatus() == DataStatus.READY && PTTransitData.class.isInstance(applet.getData())) {
					
					PTTransitData ptTransitData = (PTTransitData) applet.getData();
					
					int hours = -1;
					if( !ptTransitData.getStopHours().isEmpty() ) {
						oStopHour stopHour = ptTransitData.getStopHours().get(0);
						// Per the code's own labels, type 0 gives the passing time, 2 the
						// predicted time and any other value the real-time hour; an empty stop
						// list leaves hours at -1.
						switch (stopHour.getTimeType()) {
							case 0: // Passing time
								hours = stopHour.getPassingTimeHours();
								break;
								
							case 2: // Predicted time
								hours = stopHour.getPredictedTimeHours();
								break;
		
							default: // RealTime
								hours = stopHour.getRealTimeHours();
								break;
						}
					}
					
					if(hours < 0)
					{
						String sectionId = (String)applet.getCustomData().get("panelSectionId");
						if (sectionId != null && !sectionId.equals("MyFavorites")) {
							removeApplet(applet.getPosition());
							counterAppletWithoutStopHours++;
							// The next applet has shifted to the current index
							i--;
						}
					}
				}
				
			}
			
			if (appletDataReady != null) {
				
				if (counterAppletWithoutStopHours == appletCount)
				{
					appletDataReady.onAllDataAppletWithoutHours();
				} else {
					appletDataReady.onAllDataAppletsReady();
				}			
			}			
		}
	}

	/**
	 * Marks every applet matching the failed signatures INVALID and stores the supplied data.
	 * Unlike onDataReady, no timestamp check is made here.
	 */
	public void onFetchFailure(IApplet.Type type, Collection<IAppletData> datas, Exception e) {
		Logger.getLogger().e(TAG, e.getMessage(), e);
		Map<ISignature, Collection<BaseApplet>> _applets = applets.get(type);
		
		if (_applets!= null) {
			
			for (IAppletData data : datas) {
				Collection<BaseApplet> __applets = _applets.get(data.getSignature());
				
				if (__applets != null) { // We have a list of applet showing same signature
					for (BaseApplet applet : __applets) {
						applet.setDataStatus(DataStatus.INVALID);
						applet.setData(data);						
						notifyChange(applet);
					}			
				}
			}					
		}
	}

	//
	//  REFRESH REQUESTS METHODS HERE
	//
	
	public void refreshData(int position) {
		// Refreshing by position refreshes every applet sharing that applet's signature, not only
		// the one at this position.
		refreshData(Collections.singleton(position));
	}
	
	public void refreshData(Collection<Integer> positions) {		
		Collection<ISignature> signatures = new ArrayList<>();
		
		for (int position : positions)
			signatures.add(orderedApplets.get(position).getSignature());
			
		refreshData(signatures, FetchMode.ALL_DATA);
	}
	
	
	/**
	 * Refresh Data for every applet
	 */
	public void refreshData() {
		// A null signature collection means every signature of every type that has a registered
		// provider.
		refreshData(null, FetchMode.ALL_DATA);
	}
	
	
	/**
	 * Runs once per applet type. The type's signatures are filtered to the requested ones, each
	 * matching applet is set REFRESHING, listeners are notified and its request timestamp is
	 * reset, and then one fetch is sent to that type's provider. A mixed collection of signatures
	 * therefore produces one fetch per provider.
	 */
	private void refreshData(Collection<ISignature> refreshedAppletsSignatures, FetchMode fetchMode) {
		Logger.getLogger().d(TAG, "refreshData("+fetchMode+") on: "+ (refreshedAppletsSignatures != null ? refreshedAppletsSignatures.toString() : "(everything)"));
		
		for (Entry<IApplet.Type, Map<ISignature, Collection<BaseApplet>>> e : applets.entrySet()) {
			
			IAppletDataProvider dataProvider = dataProviders.get(e.getKey());
			
			boolean consumingAppletsExist = false;			
			
			if (dataProvider != null) {				
				Collection<ISignature> signatures = new ArrayList<>(e.getValue().keySet());				
				
				if (refreshedAppletsSignatures!= null)
					signatures.retainAll(refreshedAppletsSignatures);				
				
				for (ISignature signature : signatures) {
					
					for (final BaseApplet applet : e.getValue().get(signature)) {
						
						applet.setDataStatus(DataStatus.REFRESHING);
						notifyChange(applet);
						// The timestamp is updated here, before the fetch, so any response to an
						// earlier request carries an older stamp and is dropped in onDataReady.
						applet.updateLastRequestTimesamp();
						consumingAppletsExist = true;						
					}
				}
				// Signatures whose applets were all removed still appear as keys, so a fetch is
				// sent only if at least one applet was actually marked.
				if (consumingAppletsExist) // DO NOT FETCH IF THERE IS NO APPLET
					dataProvider.fetchData(signatures, fetchMode);
			}			
		}
	}

	public void registerDataProvider(IApplet.Type type, IAppletDataProvider dataProvider) {
		dataProviders.put(type, dataProvider);
	}
	
	/**
	 * Exceptions from a listener are logged so the remaining listeners are still notified.
	 */
	private void notifyChange(final IApplet applet) {
		
		for (ChangeListener listener : listeners)
		{
			try {
				listener.onAppletChange(this, applet, applet.getPosition());
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "Failure calling onAppletChange on listener: " + listener, e);
			}
		}
	}
	
	//
	//  APPLET "LIFECYCLE" HERE
	//
	
	public void addChangeListener(ChangeListener listener) {
		
		listeners.add(listener);
		
		// Collections.sort is stable, so listeners with the same DataPosition keep the order in
		// which they were added.
		Collections.sort(listeners, new Comparator<ChangeListener>() {
				            public int compare(ChangeListener lhs, ChangeListener rhs) {
				                return lhs.dataPosition().compareTo(rhs.dataPosition());
				            }
				        });
		
		Logger.getLogger().d(TAG, "Added listener: "+listener +". Listeners are now: "+listeners);
	}
	
	public void removeChangeListener(ChangeListener listener) {		
		listeners.remove(listener);		
	}
	
	public void registerDataReady(AppletDataReady appletDataReady) {
		this.appletDataReady = appletDataReady;
	}
	
	public void unRegisterDataReady() {
		this.appletDataReady = null;
	}

	/**
	 * Starts "bulk" applet insertions mode.
	 * Applets inserted in this mode won't be immediately fetched.
	 * 
	 * User must call commitBulkInsertions() to end this mode,
	 * optionally causing fetch on all newly added applets
	 */	
	public void startBulkInsertions() {
		// A set, so an applet inserted twice during bulk mode is fetched only once on commit.
		bulkInsertions = new HashSet<>();
	}
	
	/**
	 * Pushes all applets added in "bulk" mode (see startBulkInsertions() )
	 * to our data providers for fetching when doFetch is true. AppletsManager will subsequently be in "non-bulk mode" 
	 */
	public void commitBulkInsertions(boolean doFetch) {
		
		Logger.getLogger().d(TAG, "commitBulkInsertions("+doFetch+") on: "+bulkInsertions);
		if (doFetch) {
			Collection<ISignature> byLightFechProvidedApplets = new ArrayList<>();
			Collection<ISignature> byHeavyFechProvidedApplets = new ArrayList<>();
			
			for (IApplet applet : bulkInsertions) {
				IAppletDataProvider provider = dataProviders.get(applet.getType());
				
				if (provider != null) {
					if (provider.performsHeavyFetch())
						byHeavyFechProvidedApplets.add(applet.getSignature());
					else
						byLightFechProvidedApplets.add(applet.getSignature());
				}						
			}			
			if (!byLightFechProvidedApplets.isEmpty())
				refreshData(byLightFechProvidedApplets, FetchMode.ALL_DATA);			
			
			// Each refreshData call uses a single fetch mode for every provider, so heavy
			// providers get their own COLD_THEN_ALL_DATA call while light ones get ALL_DATA.
			if (!byHeavyFechProvidedApplets.isEmpty()) // IMPORTANT NOT TO MIX THIS IN ONE CALL
				refreshData(byHeavyFechProvidedApplets, FetchMode.COLD_THEN_ALL_DATA);
		}		
		bulkInsertions = null;
	}
		
	/**
	 * The applet must be a BaseApplet, or the cast throws ClassCastException. Listeners hear of
	 * the insertion before any fetch starts. In bulk mode the applet is only queued and doFetch is
	 * ignored, because the commit decides whether to fetch.
	 */
	public void insertApplet(IApplet applet, int position, boolean doFetch) {
		
		appletsDump("BEFOREi");
		
		orderedApplets.add(position, (BaseApplet)applet);
		// Renumbers every applet, because the insertion shifts all later ones by one.
		updateAppletsPositions();

		Map<ISignature, Collection<BaseApplet>> _applets = applets.get(applet.getType());
		
		if (_applets == null) {
			_applets = new HashMap<ISignature, Collection<BaseApplet>>();
			applets.put(applet.getType(), _applets);
		}
			
		Collection<BaseApplet> __applets = _applets.get(applet.getSignature());
		
		if (__applets == null) {
			__applets = new ArrayList<BaseApplet>();
			_applets.put(applet.getSignature(), __applets);
		}
		
		__applets.add((BaseApplet)applet);
		
		appletsDump("AFTERi");
		
		// Notify listeners about the addition 
		for (ChangeListener listener : listeners)
			try {
				listener.onAppletInsertion(this, applet, applet.getPosition());
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "Failure calling onAppletInsertion on listener: " + listener, e);
			}
		// Fetch if requested
			
		if (bulkInsertions != null) {
			bulkInsertions.add(applet);
		} else if (doFetch) {
			
			IAppletDataProvider provider = dataProviders.get(applet.getType());
			
			if (provider != null)
				refreshData(Collections.singleton(applet.getSignature()), provider.performsHeavyFetch() ? FetchMode.COLD_THEN_ALL_DATA: FetchMode.ALL_DATA);
		}
	}
	
	/**
	 * Adds a new applet at the end of the dataset.
	 */
	public void addApplet(IApplet applet, boolean doFetch) {
		addApplets(Collections.singletonList(applet), doFetch);
	}
	
	/**
	 * Each applet is appended at the current end, so each one fires its own insertion and, outside
	 * bulk mode, its own fetch.
	 */
	public void addApplets(List<IApplet> applets, boolean doFetch) {

		for (IApplet applet : applets)
			insertApplet(applet, orderedApplets.size(), doFetch);		
	}

	
	
	/**
	 * Removes the applet from both the ordered list and the type and signature index, but leaves
	 * its signature key in place. The removed applet is not renumbered, so listeners receive the
	 * position it had before removal.
	 */
	public void removeApplet(int position) {
		
		appletsDump("BEFOREr");
		
		BaseApplet removedApplet = orderedApplets.remove(position);
	
		Collection<BaseApplet> __applets = applets.get(removedApplet.getType()).get(removedApplet.getSignature());
		
		__applets.remove(removedApplet);
		
		updateAppletsPositions();
		
		appletsDump("AFTERr");
		
		// Notify listeners about change
		for (ChangeListener listener : listeners)
			try {
				listener.onAppletDeletion(this, removedApplet, removedApplet.getPosition());
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "Failure calling onAppletDeletion on listener: " + listener, e);
			}
	}
	
	public void clearApplets() {
		
		// Each removal is reported at position 0, because the list is renumbered after every step.
		while (!orderedApplets.isEmpty())
			removeApplet(0);
	}
	

	private void appletsDump(String message) {
	}
	
	private void updateAppletsPositions() {
		for (int i = 0; i < orderedApplets.size(); i++)
			orderedApplets.get(i).setPosition(i);
	}
	
	
	/**
	 * The applet is inserted into the list after it has been shortened, so with 5 applets a move
	 * from 1 to 3 puts it at final index 3. Listeners receive the two indices passed in.
	 */
	public void moveApplet(int oldPosition, int newPosition) {
		
		appletsDump("BEFOREm");
		
		BaseApplet moved = orderedApplets.remove(oldPosition);
		
		orderedApplets.add(newPosition, moved);
		
		updateAppletsPositions();
		
		Logger.getLogger().d(TAG, "Applet "+moved.getSignature() +" has been moved from "+oldPosition+" tot "+newPosition);
		
		appletsDump("AFTERm");
		
		for (ChangeListener listener : listeners)
		try {
			listener.onAppletMove(this, moved, oldPosition, newPosition);
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Failure calling onAppletMove on listener: " + listener, e);
		}
	}
	
	
	//
	//  Accessors HERE
	//
	
	public IApplet getApplet(int position) {
		return orderedApplets.get(position);
	}
	
	public int getAppletsCount() {
		return orderedApplets.size();
	}
	
	/**
	 * Rebuilds the order with applets that have no data first, in their current order, followed by
	 * the applets with data sorted by cmp.
	 */
	public void sortApplets(Comparator<IApplet> cmp) {

		List<BaseApplet> listOfIAppletWithoutData = new ArrayList<BaseApplet>();
		List<BaseApplet> listOfIAppletWithData = new ArrayList<BaseApplet>();
		
		for(BaseApplet applet : orderedApplets)
		{
			if(applet.getData() == null)
			{
				listOfIAppletWithoutData.add(applet);
			} else {
				listOfIAppletWithData.add(applet);
			}
		}
		
		try {		
			Collections.sort(listOfIAppletWithData, cmp);
		} catch (IllegalArgumentException e) {
			Logger.getLogger().e(TAG, "sortApplets - Collection sort problem : ", e);
		}
		orderedApplets.clear();
		orderedApplets.addAll(listOfIAppletWithoutData);
		orderedApplets.addAll(listOfIAppletWithData);
		
		// Update positions and inform listeners
		for (int i = 0; i < orderedApplets.size(); i++) {
			BaseApplet applet = orderedApplets.get(i);
			
			// The old position is still stored here, so only applets that actually shifted are
			// reported, and each one is reported before its position is updated.
			if (applet.getPosition() != i) {
				for (ChangeListener listener : listeners)
					try {
						listener.onAppletMove(this, applet, applet.getPosition(), i);
					} catch (Exception e) {
						Logger.getLogger().e(TAG, "Failure calling onAppletMove on listener: " + listener, e);
					}
				applet.setPosition(i);
			}
		}
	}	
}
