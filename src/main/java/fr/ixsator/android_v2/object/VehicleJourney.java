package fr.ixsator.android_v2.object;

/**
 * Value object for one vehicle journey; all fields are set once in the constructor and have no
 * setters.
 */
public class VehicleJourney {
	private int id;
	private String code;
	private int journeyPatternId;
	private String operatorJourneyId;
	private int transportMode;
	
	public VehicleJourney(int id, String code, int journeyPatternId, String operatorJourneyId, int transportMode) {
		this.id = id;
		this.code = code;
		this.journeyPatternId = journeyPatternId;
		this.operatorJourneyId = operatorJourneyId;
		this.transportMode = transportMode;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public int getJourneyPatternId() {
		return journeyPatternId;
	}

	public String getOperatorJourneyId() {
		return operatorJourneyId;
	}

	public int getTransportMode() {
		return transportMode;
	}

	/**
	 * On ne compare que id&journeyPatternId 
	 */
	@Override
	public boolean equals(Object o) {
		// Equality uses only id and journeyPatternId, so two journeys with different codes or
		// modes can still be equal. hashCode uses the same two fields, so equal instances hash
		// alike in hash-based collections.
		boolean result = false;
        if ((o != null) && (o == this)) 
        	result = true;
        else if ((o != null) && (o instanceof VehicleJourney)){
        	VehicleJourney vj = (VehicleJourney)o;
        	// Double negation of "ids differ or patterns differ", which amounts to both ids and
        	// both pattern ids being equal.
        	result = !(!(journeyPatternId==vj.journeyPatternId)||!(id==vj.id));
        }
        return result;
	}

	@Override
	public int hashCode() {
		return 31 * id + journeyPatternId;
	}

}
