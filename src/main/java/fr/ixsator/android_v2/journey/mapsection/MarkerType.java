/*
 * Fixed set of marker kinds, each pairing an int id with a drawable resource that getColor
 * returns.
 */
package fr.ixsator.android_v2.journey.mapsection;

import fr.ixsator.android_v2.R;

public	enum MarkerType{
	NONE(0,R.drawable.none),
	DEFAULT(1,R.drawable.poi_stop_map),
	ARRIVAL(2,R.drawable.misc_arrival),
	DEPARTURE(3,R.drawable.misc_departure),
	FAVORITE(4,R.drawable.icon_map_favorite),
	;
	
	private final int id;
	/**
	 * Holds a drawable resource rather than a colour, since every constant passes an R.drawable
	 * id.
	 */
	private final int color;
	
	MarkerType(int id, int color) {		
		this.id = id;
		this.color =color;
	}
	
	public int getColor() {
		return color;
	}
	
}
