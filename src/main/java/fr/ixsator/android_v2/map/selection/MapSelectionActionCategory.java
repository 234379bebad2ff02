/*
 * Defines the categories a map selection screen can be limited to. Each id is one bit, so several
 * categories can be OR-ed into an int mask and tested against it.
 */
package fr.ixsator.android_v2.map.selection;

public enum MapSelectionActionCategory {
	NONE(0), JOURNEY_START(1), JOURNEY_ARRIVAL(2);
	
	private final int id;
	
	private MapSelectionActionCategory(int id) {this.id = id;}
	
	public int getId() {return id;}
	public static int setCategories(int base, MapSelectionActionCategory...categories) {
		int value = base;
		for (MapSelectionActionCategory cat : categories) {
			value |= cat.id;
		}
		return value;
	}
	
	public boolean isSetIn(int mask) {
		return (id&mask) > 0;
	}
	
	public static MapSelectionActionCategory fromId(int id) {
		for (MapSelectionActionCategory cat : MapSelectionActionCategory.values()) {
			// Only exact ids match, so a combined mask such as 3 falls through to NONE.
			if (cat.id == id) return cat;
		}
		return NONE;
	}

}
