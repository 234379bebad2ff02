/*
 * Maps journey-planning mode names to numeric ids. fromName scans the constants in declaration
 * order and falls back to FASTEST for any unmatched or null name.
 */
package fr.ixsator.android_v2.net;

public enum AlgorithmType {

	JOURNEY_MODE_FASTEST_WEB(1, "FASTEST"), JOURNEY_MODE_MINCHANGES_WEB(2, "MINCHANGES"), JOURNEY_MODE_SHORTEST_WEB(3, "SHORTEST"),
	;
	
	private final int id;
	private final String name;
	
	private AlgorithmType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static AlgorithmType fromName(String name) {
		for(AlgorithmType v : values()) {
			if (v.name.equals(name))return v;
		}
		return JOURNEY_MODE_FASTEST_WEB;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

}
