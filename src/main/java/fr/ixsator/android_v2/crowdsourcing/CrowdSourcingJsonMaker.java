/*
 * Builds JSON request bodies by string concatenation to submit a new event or to confirm or deny
 * an existing one.
 */
package fr.ixsator.android_v2.crowdsourcing;

public class CrowdSourcingJsonMaker {

	/**
	 * The doubles are appended unquoted through Double.toString, so 48.85 becomes the JSON number
	 * 48.85.
	 */
	public String createSubmitJson(int eventTypeId, double latitude, double longitude) {
		final String json = "{\"RoadDisruptionTypeId\": "+eventTypeId+"," +
				"\"Coordinates\": {" +
				"\"Latitude\": "+latitude+"," +
				" \"Longitude\": "+longitude+"" +
				"}" +
				"}";
		return json;
	}

	/**
	 * The coordinate strings are inserted verbatim and unquoted, so they must already be valid
	 * JSON numbers.
	 */
	public String createConfirmJson(int eventId, String latitude, String longitude) {
		final String json = "{\"RoadDisruptionId\": "+eventId+"," +
				"\"Coordinates\": {" +
				"\"Latitude\": "+latitude+"," +
				" \"Longitude\": "+longitude+"" +
				"}" +
				"}";
		return json;
	}

	public String createDenyJson(int eventId) {
		final String json = "{\"RoadDisruptionId\": "+eventId+"}";
		return json;
	}
}
