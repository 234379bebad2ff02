package fr.ixsator.android_v2.object;

/**
 * Bikestation availabilities
 */
public class oBikeStationAvailability {
	/**
	 * Id of the bikestation availability
	 */
	private int id;
	
	/**
	 * Ref of the bikestation
	 */
	private int ref;
	
	/**
	 * Status of the bikestation
	 */
	private String status;
	
	/**
	 * Free bikes count
	 */
	private int freebikes;
	
	/**
	 * Free places count
	 */
	private int freeplaces;
	
	/**
	 * Recorded time
	 */
	private String recordedtime;
	
	/**
	 * Place id
	 */
	private int placeid;
	
	/**
	 * Gets the bikestation availability id
	 * @return The bikestation availability id
	 */
	public int getId() {
		// Availability snapshot for one bike station, used to carry status and counts.
		return id;
	}

	/**
	 * Gets the bikestation availability ref
	 * @return The bikestation availability ref
	 */
	public int getRef() {
		// Reference to the bike station this availability belongs to.
		return ref;
	}
	
	/**
	 * Gets the bikestation availability status
	 * @return The bikestation availability status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the bikestation availability free bikes
	 * @return The bikestation availability free bikes
	 */
	public int getFreeBikes() {
		return freebikes;
	}

	/**
	 * Gets the bikestation availability free places
	 * @return The bikestation availability free places
	 */
	public int getFreePlaces() {
		return freeplaces;
	}

	/**
	 * Gets the bikestation availability recorded time
	 * 
	 * @return The bikestation availability recorded time
	 */
	public String getRecordedTime() {
		// Raw time string; oBikeStation.isRealtime parses this format as "dd/MM/yyyy HH:mm".
		return recordedtime;
	}

	/**
	 * Gets the place id
	 * @return The place id
	 */
	public int getPlaceId() {
		// Place id of the station, kept alongside ref.
		return placeid;
	}
	
	/**
	 * Sets the bikestation availability id
	 * @param id The bikestation availability id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the bikestation availability ref
	 * @param ref The bikestation availability ref
	 */
	public void setRef(int ref) {
		this.ref = ref;
	}
	
	/**
	 * Sets the bikestation availability status
	 * @param status The bikestation availability status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Sets the bikestation availability free bikes
	 * @param freeBikes The bikestation availability free bikes
	 */
	public void setFreeBikes(int freeBikes) {
		this.freebikes = freeBikes;
	}

	/**
	 * Sets the bikestation availability free places
	 * @param freePlaces The bikestation availability free places
	 */
	public void setFreePlaces(int freePlaces) {
		this.freeplaces = freePlaces;
	}

	/**
	 * Sets the bikestation availability recorded time
	 * @param recordedTime The bikestation availability recorded time
	 */
	public void setRecordedTime(String recordedTime) {
		this.recordedtime = recordedTime;
	}

	/**
	 * Sets the place id
	 * @param placeId The place id
	 */
	public void setPlaceId(int placeId) {
		this.placeid = placeId;
	}
}
