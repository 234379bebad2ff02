/*
 * Status codes for a user event. fromId scans the constants in order and returns UNKNOWN (-1) for
 * any id other than 0, 1 or 2.
 */
package fr.ixsator.android_v2.crowdsourcing;

public enum UserSourcingEventStatus {

	UNKNOWN(-1),
	SUBMITTED(0),
	NOT_SUBMITTED(1),
	SAVED(2);

	private final int statusId;

	UserSourcingEventStatus(int id) {
		this.statusId = id;
	}

	public int getId() {
		return statusId;
	}

	public static UserSourcingEventStatus fromId(int id) {
		for (UserSourcingEventStatus type : UserSourcingEventStatus.values()) {
			if (type.getId() == id) {
				return type;
			}
		}
		return UserSourcingEventStatus.UNKNOWN;
	}
}
