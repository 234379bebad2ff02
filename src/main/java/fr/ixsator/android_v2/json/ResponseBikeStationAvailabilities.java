/*
 * Wraps a public list of BikeStationAvailability records, which is null until assigned.
 */
package fr.ixsator.android_v2.json;

import java.util.List;

public class ResponseBikeStationAvailabilities {
	
	public	List<BikeStationAvailability>   	BikeStationAvailabilities;
	
}
