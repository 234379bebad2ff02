/*
 * Maps crowd-sourcing event types between numeric ids, name strings and title string resources.
 * fromId and fromName scan values() in order and fall back to UNKNOWN, so neither returns null.
 */
package fr.ixsator.android_v2.crowdsourcing;

import fr.ixsator.android_v2.R;

public enum CrowdSourcingEventType {

	/**
	 * UNKNOWN has id -1 and reuses the closed-road title resource.
	 */
	UNKNOWN(-1, "UNKNOWN", R.string.crowd_sourcing_closed_road),
	ROAD(1, "RoadClosed",  R.string.crowd_sourcing_closed_road),
	ACCIDENT(2, "Accident",  R.string.crowd_sourcing_accident),
	TRAFFIC(3, "TrafficJam",  R.string.crowd_sourcing_traffic_jam);

	private final int eventId;
	private final String typeName;
	private final int title;

	CrowdSourcingEventType(int id, String name, int title) {
		this.eventId = id;
		this.typeName = name;
		this.title = title;
	}

	public int getId() {
		return eventId;
	}

	public String getName() {
		return typeName;
	}
	public int getTitle() {
		return title;
	}

	public static CrowdSourcingEventType fromId(int id) {
		for (CrowdSourcingEventType type : CrowdSourcingEventType.values()) {
			if (type.getId() == id) {
				return type;
			}
		}
		return CrowdSourcingEventType.UNKNOWN;
	}

	/**
	 * The comparison is case-sensitive: fromName("Accident") gives ACCIDENT, while
	 * fromName("accident") or null gives UNKNOWN, since equals is called on the constant's name.
	 */
	public static CrowdSourcingEventType fromName(String name) {
		for (CrowdSourcingEventType type : CrowdSourcingEventType.values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return CrowdSourcingEventType.UNKNOWN;
	}
}
