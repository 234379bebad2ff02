/*
 * Maps each journey preference category to a numeric id and a string resource label, and looks a
 * category up again from its id.
 */
package fr.ixsator.android_v2.journey;

import fr.ixsator.android_v2.R;

public enum JourneyPreference {
	UNKNOWN(-1, R.string.journey_preference_unknown),
	MODES(0, R.string.journey_preference_modes),
	PARTNERS(1, R.string.journey_preference_partners),
	ACCESSIBILITY(2, R.string.journey_preference_accessibility),
	WALK(3, R.string.journey_preference_walk),
	BIKE(4, R.string.journey_preference_bike),	
	CAR (5, R.string.journey_preference_car);
	
	private int id;
	private int label;

	JourneyPreference(int id, int label) {
		this.id = id;
		this.label = label;
	}

	/* ****************
	 * PUBLIC METHODS *
	 **************** */

	public static JourneyPreference fromId(int id) {
		// Scans every constant in declaration order, so fromId(-1) gives UNKNOWN, while an id
		// matching none, such as 6, returns null rather than UNKNOWN.
		for (JourneyPreference type : JourneyPreference.values())
			if (type.getId() == id)
				return type;
		
		return null;
	}
	
	public int getId() {
		return id;
	}
	
	public int getLabel() {
		return label;
	}
}
