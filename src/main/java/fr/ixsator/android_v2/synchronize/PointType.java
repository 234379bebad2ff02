/*
 * Gives each kind of point a numeric id and a display name, and resolves a kind from its name.
 */
package fr.ixsator.android_v2.synchronize;

public enum PointType {
	STOP_TYPE(1, "Stop"),
	PLACE_TYPE(2, "Poi"), 
	STREET_TYPE(3, "Address"),
	POSITION_TYPE(4, "Position"), 
	MYPOSITION_TYPE(5, "MyPosition"), 
	LOGICALSTOP_TYPE(6,"Logical"),
    ROADLINK_TYPE(7,"RoadLink"),
    BIKESTATION_TYPE(8,"BikeStation"),
    PARKING_TYPE(9,"Parking"),
    ALL_TYPE(0,"All");
	
	private final int id;
	private final String typeName;

	// Private constructor
	private PointType(int id, String typeName) {
		this.id = id;
		this.typeName = typeName;
	}

	public int getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Matching is exact and case-sensitive; a null or unknown name never matches, so it falls back
	 * to ALL_TYPE instead of failing.
	 */
	public static PointType fromName(String namePointType) {
		for (PointType pointType : PointType.values()) {
			if (pointType.getTypeName().equals(namePointType)) {
				return pointType;
			}
		}
		return ALL_TYPE;
	}
}
