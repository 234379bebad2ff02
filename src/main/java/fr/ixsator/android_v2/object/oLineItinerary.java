package fr.ixsator.android_v2.object;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.geometry.Geometry;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Immutable view of one line itinerary. The given link list and stop map are stored as is, not
 * copied.
 */
public class oLineItinerary {
	/**
	 * id itinerary
	 */
	private final int id;
	/**
	 * Id line
	 */
	private final int lineid;
	/**
	 * Direction line
	 */
	private final int linedirection;
	/**
	 * List of successive links between stops of this itinerary
	 */
	private final List<oItineraryLink> links;
	/**
	 * All stops on this itinerary, indexed by their id
	 */
	private final Map<Integer,oStop> stops;
	
	/**
	 * Constructor
	 * @param id id itinerary
	 * @param lineid id line
	 * @param linedirection direction line
	 * @param links list of links
	 * @param stops all stops
	 */
	public oLineItinerary(int id, int lineid, int linedirection, List<oItineraryLink> links, Map<Integer,oStop> stops){
		this.id=id;
		this.lineid=lineid;
		this.linedirection=linedirection;
		this.links=links;
		this.stops=stops;
	}
	
	/**
	 * Get itinerary id
	 * @return id
	 */
	public int getId() {return id;}
	/**
	 * Retrieve line id
	 * @return line id
	 */
	public int getLineid(){return lineid;}
	/**
	 * Retrieve line direction
	 * @return line direction
	 */
	public int getLinedirection(){return linedirection;}
	
	/**
	 * Retrieves geographical representation
	 * @return list of points to display
	 */
	public List<LatLng> getRoute(){
		// Each link adds its start stop, then its geometry points, then its end stop. A stop
		// shared by consecutive links therefore appears twice in a row.
		List<LatLng> res=new ArrayList<>();
		for (oItineraryLink link : links) {
			// A link whose stop id is absent from the map makes this throw a NullPointerException.
			oStop start=stops.get(link.startId);
			res.add(Tools.getLatLng(start.getLatitude(), start.getLongitude()));
			res.addAll(link.geometry.getGeometryRoute());
			oStop end=stops.get(link.endId);
			res.add(Tools.getLatLng(end.getLatitude(), end.getLongitude()));
		}

		return res;
	}
	
	/**
	 * Start stop of every link, then the end stop of the last link. This assumes the links are
	 * ordered and chained, and an empty link list throws IndexOutOfBoundsException.
	 */
	public List<oStop> getStops(){
		List<oStop> listStops=new ArrayList<>();
		for (oItineraryLink link : links) {
			listStops.add(stops.get(link.startId));
		}
		listStops.add(stops.get(links.get(links.size()-1).endId));
		return listStops;
	}
	
	/**
	 * Link between two stops on the same itinerary. 
	 * Contains geographical content
	 *
	 */
	public static class oItineraryLink{
		/**
		 * id stop starting point for this link
		 */
		private final int startId;
		/**
		 * id stop ending point for this link
		 */
		private final int endId;
		/**
		 * Geographical section matching this link
		 */
		private final Geometry geometry;
		/**
		 * Constructor
		 * @param startId id stop starting point
		 * @param endId id stop ending point
		 * @param geometry geographical section
		 */
		public oItineraryLink(int startId, int endId, Geometry geometry){
			this.startId=startId;
			this.endId=endId;
			this.geometry=geometry;
		}
	}
}
