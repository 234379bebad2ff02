package fr.ixsator.android_v2.journey;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oODHistoryEntry;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourneyODHistoryManager {
	private final static String TAG = "JourneyODHistoryManager";
	
	/**
	 * Not final, so the cache is built lazily and reset to null after each registered usage.
	 */
	private SmartmovesDB historyDao;
	private Map<String, Integer> historyCache = null;
	private List<ITripPoint> mostUsedODs = null;
	private int odType;
	private boolean wantPhysicalStops = false;
	private int scopingNetworkId;
	private int scopingTransportId;
	private Collection<Integer> scopingIds;
	/**
	 * Read once per instance from resources; this bounds only history entries, and home, work and
	 * favorites are added on top of it.
	 */
	private int maxEntries = G.app.context.getResources().getInteger(R.integer.od_history_max_entries);

	/**
	 * Reserved counts above any real usage; sorting by count in descending order gives home, then
	 * work, then favorites, then history.
	 */
	private final static int HOME_COUNT = Integer.MAX_VALUE;
	private final static int WORK_COUNT = Integer.MAX_VALUE-1;
	private final static int FAVORITE_COUNT = Integer.MAX_VALUE-2;
	private final static int ITEM_MAX_COUNT = Integer.MAX_VALUE-3;

	
	public JourneyODHistoryManager(Context context, int odType, int scopingNetworkId, int scopingTransportId, Collection<Integer> scopingIds) {
		this.odType = odType;
		this.scopingNetworkId = scopingNetworkId;
		this.scopingTransportId = scopingTransportId;
		this.scopingIds = scopingIds;
		
		historyDao = G.app.getDB();
		
		// Stops are handled as physical stops here; wantPhysicalStops(boolean) can change this
		// later, but a cache that is already built keeps its old mapping.
		if (odType == ITripPoint.TYPE_STOP)
			wantPhysicalStops = true;
	}

	/** Delete all entries from Journey history
	 */
	public void clearHistory() {
		historyDao.removeAllODHistoryEntries();
		clearHistoryCache();
	}
	
	private void clearHistoryCache() {
		historyCache = null;
	}
	
	private ITripPoint getOD(oODHistoryEntry historyEntry) {
		ITripPoint od = null;
		switch(historyEntry.getOdType()) {
			case ITripPoint.TYPE_STOP:
				od = (ITripPoint) historyDao.getStop(historyEntry.getOdId());
				break;
			case ITripPoint.TYPE_PLACE:
				od = (ITripPoint) historyDao.getPlace(historyEntry.getOdId());
				break;
			case ITripPoint.TYPE_STREET:
				oStreet street_ = (oStreet) historyDao.getStreet(historyEntry.getOdId());
				if (street_ != null) {
					if (historyEntry.getStreetnumber() > 0) {
						street_.setNumber(Integer.toString(historyEntry.getStreetnumber()));
					}
					street_.setLatitude(historyEntry.getLatitude());
					street_.setLongitude(historyEntry.getLongitude());
					od = street_;
				}
				break;
			case ITripPoint.TYPE_LOGICAL_STOP:
				od = wantPhysicalStops ?
						(ITripPoint) historyDao.getStopByLogical(historyEntry.getOdId())
						:
						(ITripPoint) historyDao.getLogicalStop(historyEntry.getOdId());
				break;
			case ITripPoint.TYPE_BIKESTATION :
				od = historyDao.getBikeStation(historyEntry.getOdId());
				break;
			case ITripPoint.TYPE_PARKING:
				od = historyDao.getParking(historyEntry.getOdId());
				break;
		}
		return od;
	}
	
	//---- History cache building ----------------------------------
	
	private void sortODList(List<ITripPoint> ods) {
		Collections.sort(ods, new Comparator<ITripPoint>() {
			@Override
			public int compare(ITripPoint lod, ITripPoint rod) {
				// Negated so higher usage sorts first. Both counts must be non-null: an OD with no
				// cache entry throws here, so only ODs already in the cache may be sorted.
				int res = -getODusageCount(lod).compareTo(getODusageCount(rod));
				
				if (res == 0) {
					// When either name is null, equal counts stay equal; Collections.sort is
					// stable, so their insertion order is kept.
					if (lod.getDisplayName() != null && rod.getDisplayName() != null) {
						res = lod.getDisplayName().compareTo(rod.getDisplayName());
					}
					else {
						res = 0;
					}
				}
				
				return res;
			}
		});
	}
	
	private void buildHistoryCacheIfNeeded() {
		if (historyCache == null) {
			historyCache = new HashMap<String, Integer>();
			mostUsedODs = new ArrayList<ITripPoint>();
			List<oODHistoryEntry> bestRatedEntries;
			int odTypeCriteria = odType;
			
			// History stores stops as logical stops, so a physical-stop request queries logical
			// entries and getOD maps them back to physical stops.
			if (odTypeCriteria == ITripPoint.TYPE_STOP) {
				odTypeCriteria = ITripPoint.TYPE_LOGICAL_STOP; 
			}

			bestRatedEntries = historyDao.getODHistoryBestRatedEntries(maxEntries, odTypeCriteria,
					scopingNetworkId, scopingTransportId, scopingIds);

			// Home and work are only injected for these OD types; 1000 is matched literally here,
			// as is 0, which also lets every favorite through below.
			if ( odType == 0 ||
				 odType == ITripPoint.TYPE_STREET ||
			     odType == ITripPoint.TYPE_PLACE ||
			     odType == 1000) {
				
				// add Home and Work to the list
				oUser user = G.app.getUser_2();
				
				if (user != null && (user.getStreetId() > 0 || user.getWorkStreetId() > 0)) {
					boolean isStreetAlreadyInHistory = false;
					boolean isWorkStreetAlreadyInHistory = false;

					// update "home" and "work" counters for displaying pictures in the list
					for (oODHistoryEntry i : bestRatedEntries) {
						if (i.getOdId() == user.getStreetId()
								&& i.getOdType() == user.getHomeType()
								&& i.getStreetnumber() == user.getStreetNumber()) {

							isStreetAlreadyInHistory = true;
							i.setCount(HOME_COUNT);
						}
						else if (i.getOdId() == user.getWorkStreetId()
								&& i.getOdType() == user.getWorkType()
								&& i.getStreetnumber() == user.getWorkStreetNumber()) {

							isWorkStreetAlreadyInHistory = true;
							i.setCount(WORK_COUNT);
						}
						else {
							// Ordinary counts are capped below the three reserved values, so no
							// history entry can pass for home, work or favorite.
							i.setCount(Math.min(i.getCount(), ITEM_MAX_COUNT));
						}
					}

					if (!isStreetAlreadyInHistory) {
						oODHistoryEntry userStreet = new oODHistoryEntry();
						userStreet.setOdId(user.getStreetId());
                        userStreet.setStreetnumber(user.getStreetNumber());
						userStreet.setOdType(user.getHomeType());
						userStreet.setCount(HOME_COUNT);
						// Inserted at index 0 but the list is sorted later; HOME_COUNT being the
						// largest value puts home first after sorting.
						bestRatedEntries.add(0, userStreet);
					}

					if (!isWorkStreetAlreadyInHistory) {
						oODHistoryEntry userStreet = new oODHistoryEntry();
						userStreet.setOdId(user.getWorkStreetId());
                        userStreet.setStreetnumber(user.getWorkStreetNumber());
						userStreet.setOdType(user.getWorkType());
						userStreet.setCount(WORK_COUNT);
						bestRatedEntries.add(0, userStreet);
					}
				}
			}
			
			// add Favorites not already in the journey history to the list

			List<ITripPoint> listFavorites = historyDao.getAllITripPointFavorites(wantPhysicalStops);
			for (ITripPoint tripPoint : listFavorites) {
				
				if (tripPoint != null &&
					(odType == 0 || odType == tripPoint.getType())) {
					boolean alreadyUsed = false;

					for (oODHistoryEntry entry : bestRatedEntries) {
						ITripPoint od = getOD(entry);

						if (od == null)
							continue;
						
						if (tripPoint.getId()==od.getId() && tripPoint.getType()==od.getType() && tripPoint.getStreetNumber()==od.getStreetNumber()) {
							alreadyUsed = true;
							break;
						}
						// A favorite physical stop counts as already listed when history holds its
						// logical stop, which avoids showing the same place twice.
						if (od.getType() == ITripPoint.TYPE_LOGICAL_STOP && tripPoint.getType() == ITripPoint.TYPE_STOP) {
							if (((oLogicalStop)od).getLogicalId() == ((oStop)tripPoint).getLogicalId()) {
								alreadyUsed = true;
								break;
							}
						}
					}

					if (!alreadyUsed) {
						mostUsedODs.add(tripPoint);
						// Favorites get FAVORITE_COUNT, which ranks them just below home and work
						// and above every real usage count.
						historyCache.put(getODcacheKey(tripPoint), FAVORITE_COUNT);
					}
				}
			}

			// Entries whose OD no longer resolves, e.g. a deleted stop, are dropped from both the
			// list and the cache.
			for (oODHistoryEntry entry : bestRatedEntries) {
				ITripPoint od = getOD(entry);
				if (od != null) {
					mostUsedODs.add(od);
					historyCache.put(getODcacheKey(od), entry.getCount());	
				}
			}

			sortODList(mostUsedODs);
		}
	}

	private String getODcacheKey(ITripPoint od) {
		// The street number is part of the key, so the same street with different numbers gives
		// separate entries, e.g. "3:42:10" vs "3:42:12".
		return od.getType() + ":" + od.getId() + ":" + od.getStreetNumber();
	}
	
	// --  Public methods ------------------------------------------
	
	/** Get the number of usage of a specific OD
	 * @param od an OD
	 * @return the number of usage of that OD, null if OD is not found
	 * 
	 * As the user's home, work and the favorites will lead to display of special icons, 
	 * the real usage count of those ODs are held in the 3 following constants :
	 * <ul>
	 * <li> HOME_COUNT = Integer.MAX_VALUE;
	 * <li> WORK_COUNT = Integer.MAX_VALUE-1;
	 * <li> FAVORITE_COUNT = Integer.MAX_VALUE-2;
	 * </ul>
	 * usage count cannot go higher than ITEM_MAX_COUNT defined as (Integer.MAX_VALUE-3) 
	 */
	public Integer getODusageCount(ITripPoint od) {
		
		// Builds the cache on first use, so the first call does the database work.
		this.buildHistoryCacheIfNeeded();
			
		return historyCache.get(getODcacheKey(od));
	}
	
	public boolean isHome(ITripPoint od) {
		oUser user = G.app.getUser_2();
		
		if (user != null 
				&& od.getType() == user.getHomeType()
				&& user.getStreetId() == od.getId() 
				&& user.getStreetNumber() == od.getStreetNumber()) {

			return true;
		}
		return false;
	}
	
	public boolean isWork(ITripPoint od) {
		oUser user = G.app.getUser_2();
		if (user != null 
				&& od.getType() == user.getWorkType()
				&& user.getWorkStreetId() == od.getId() 
				&& user.getWorkStreetNumber() == od.getStreetNumber()) {

			return true;
		}
		return false;
	}

	public int getPictureForUsedOD(ITripPoint od) {
		
		if (isHome(od))
			return R.drawable.nav_home_favoris_color;
		else if (isWork(od))
			return R.drawable.misc_work_color;
		else if (getODusageCount(od)!=null)
			return R.drawable.misc_hour2;
		return -1;
	}
	
	/** return a list of the most used ODs in the list of all ODs of a specific type
	 * @return List<ITripPoint> of the most used ODs of the type specified when constructing that object
	 * 
	 * Like the User's home and work streets, the most used ODs of a specific type will be
	 * displayed in a specific way on the calling UI components. That's why we present them in the same List<>
	 */
	public List<ITripPoint> getMostUsedODs() {
		this.buildHistoryCacheIfNeeded();
		// This is the cached list itself, so changes made by callers persist until the next
		// registered usage clears the cache.
		return mostUsedODs;
	}

	/** Reorder a user specified ods list so that the most used ones are grouped at the top
	 * @param ods : list of ITripPoints to reorder, no accept for null argument
	 * 
	 * Reorder the list in place.
	 * usage count cannot go higher than ITEM_MAX_COUNT defined as (Integer.MAX_VALUE-3) 
	 */
	@SuppressWarnings("unchecked")
	public void reorderODListWithBestEntriesAtFirst(List ods) {
		
		try {
			this.buildHistoryCacheIfNeeded();

			List<ITripPoint> bestODs = new ArrayList<ITripPoint>();
			int i = 0;

			// Iterates over a copy while removing from the original; i only advances on kept
			// items, so it stays aligned with the shrinking list.
			for (ITripPoint od : new ArrayList<ITripPoint>(ods)) {
				Integer odUsageCount = getODusageCount(od);

				if (odUsageCount != null) {
					ITripPoint e = (ITripPoint) ods.remove(i);
					bestODs.add(e);
				}
				else {
					i++;
				}
			}
			if (!bestODs.isEmpty()) {
				sortODList(bestODs);
				// Used ODs go to the front in usage order; the others keep their relative order
				// after them.
				ods.addAll(0, bestODs);
			}
		}
		catch (RuntimeException e) {
			Logger.getLogger().e(TAG, "Exception", e);
			throw(e);
		}
	}
	
	/** Register a new use of specified OD
	 * @param odId must contains a valid id for an OD (see const in ITripPoint)
	 * @param odType : the type of OD, see ITripPoints
	 */
	public void registerODnewUsage(int odId, int odType) {
		this.registerODnewUsage(odId, odType, 0, "", "");
	}

	/** Register a new use of specified OD
	 * @param odId must contains a valid id for an OD (see const in ITripPoint)
	 * @param odType : the type of OD, see ITripPoints
	 * @param odStreetNumber : the street number, only stored when positive
	 */
	public void registerODnewUsage(int odId, int odType, int odStreetNumber, String odLat, String odLng) {
		// do not register home street
		
		try {
			if (odType == ITripPoint.TYPE_STREET)
			{
				oUser user = G.app.getUser_2();
				if (user != null) {
					// Only the home street id is checked, not its number or the work street, so
					// any number on the home street is skipped.
					if (user.getStreetId() == odId)
						return;
				}
			}
			Date now = new Date();
			// Looked up by id and type only; the street number and coordinates are stored only on
			// first insert and are never updated.
			oODHistoryEntry entry = (oODHistoryEntry) historyDao.getODHistoryEntry(odId, odType);
			if (entry != null) {
				// Saturates at ITEM_MAX_COUNT so the counter neither overflows nor reaches a
				// reserved value.
				if (entry.getCount() < ITEM_MAX_COUNT)
					entry.setCount(entry.getCount()+1);
				entry.setTimestamp(now.getTime());
				int updateResult = historyDao.updateODHistoryEntry(entry, entry.getId());
				// Exactly one row must change; anything else is logged and rethrown.
				if (updateResult != 1)
					throw new RuntimeException("Update failure ("+updateResult+") for OD entry : " + entry);
			}
			else {
				entry = new oODHistoryEntry();
				entry.setOdId(odId);
				entry.setOdType(odType);
				entry.setCount(1);
				entry.setTimestamp(now.getTime());
				if (odStreetNumber > 0)
					entry.setStreetnumber(odStreetNumber);
				if (odLat != null && odLat.length() > 0)
					entry.setLatitude(odLat);
				if (odLng != null && odLng.length() > 0)
					entry.setLongitude(odLng);
				
				if (historyDao.insertODHistoryEntry(entry) == -1)
					throw new RuntimeException("Insertion failure for OD entry : " + entry);
			}
			
			// Forces a rebuild so the next query reflects the new count.
			clearHistoryCache();
		} catch (RuntimeException e) {
			Logger.getLogger().e(TAG, "Exception", e);
			throw(e);
		}
	}

	public void wantPhysicalStops(boolean flag)
	{
		this.wantPhysicalStops = flag;
	}
}
