/*
 * Groups the values for a plan trip computation: plan trip id, current course id, next course
 * departure point id, an accepted latency, a latitude and longitude, a journey id and a drop-off
 * stop id. The course id and departure point id have the same types as the pair that
 * JsonJourney.getActualCourseIdAndNextCourseDeparturePointId returns, whose defaults are an empty
 * string and 0. All members are plain accessors with no validation.
 */
package fr.ixsator.android_v2.json;

public class JsonPlanTripComputer {

	/**
	 * Unset int fields read 0 and actualCourseId reads null until its setter runs.
	 */
	private int planTripId;
	private String actualCourseId;
	private int nextCourseDeparturePointId;
	private int latencyAccepted;
	/**
	 * Coordinates are doubles here, while JsonStreet keeps its latitude and longitude as strings.
	 */
	private double latitude;
	private double longitude;
	private int journeyId;
    private int dropOffStopId;

    public int getPlanTripId() {
        return this.planTripId;
    }

    public String getActualCourseId() {
        return this.actualCourseId;
    }

    public int getNextCourseDeparturePointId() {
        return this.nextCourseDeparturePointId;
    }

    public int getLatencyAccepted() {
        return this.latencyAccepted;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public int getJourneyId() {
        return this.journeyId;
    }

    public int getDropOffStopId() {
        return this.dropOffStopId;
    }
	
	public void setPlanTripId(int planTripId) {
		this.planTripId = planTripId;
	}
	
	public void setActualCourseId(String actualCourseId) {
		this.actualCourseId = actualCourseId;
	}
	
	public void setNextCourseDeparturePointId(int nextCourseDeparturePointId) {
		this.nextCourseDeparturePointId = nextCourseDeparturePointId;
	}
	
	public void setLatencyAccepted(int latencyAccepted) {
		this.latencyAccepted = latencyAccepted;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setJourneyId(int JourneyId) {
		this.journeyId = JourneyId;
	}
	
	public void setDropOffStopId(int dropOffStopId) {
        this.dropOffStopId = dropOffStopId;
    }

}
