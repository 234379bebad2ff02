/*
 * Holds one bike station's availability record: a station reference, a recorded time, a status
 * string, counts of free bikes and free places, and a BSANo value, each read and written through
 * plain getters and setters with no checks.
 */
package fr.ixsator.android_v2.json;

public class BikeStationAvailability {
	
			private int BikeStationRef;
			/**
			 * The recorded time is kept as the raw string; nothing here parses it or checks its
			 * format.
			 */
			private String RecordedAtTime;			
			private String BikeStationStatus;
			/**
			 * Free counts are plain ints, and nothing here rejects negative values.
			 */
			private int FreeBikes;
			private int FreePlaces;
			private int BSANo;
			
			
			public int getBSANo() {
				return BSANo;
			}
			
			public int getBikeStationRef() {
					return BikeStationRef;
			}

			public String getBikeStationStatus() {
					return BikeStationStatus;
			}

			public int getFreeBikes() {
					return FreeBikes;
			}
			
			public int getFreePlaces() {
					return FreePlaces;
			}
			
			public String getRecordedAtTime() {
					return RecordedAtTime;
			}
			
			public void setBSANo(int BSANo) {
					this.BSANo = BSANo;
			}
			
			public void setBikeStationRef(int BikeStationRef) {
					this.BikeStationRef = BikeStationRef;
			}

			public void setBikeStationStatus(String BikeStationStatus) {
					this.BikeStationStatus = BikeStationStatus;
			}

			public void setFreeBikes(int FreeBikes) {
					this.FreeBikes = FreeBikes;
			}
			
			public void setFreePlaces(int FreePlaces) {
					this.FreePlaces = FreePlaces;
			}

			public void setRecordedAtTime(String RecordedAtTime) {
					this.RecordedAtTime = RecordedAtTime;
			}
}
