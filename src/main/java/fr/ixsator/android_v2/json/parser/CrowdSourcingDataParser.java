/*
 * Parses server responses for crowd-sourced events: the result of submitting an event, a bare
 * status code, and the list of events. A status counts as success only when it equals 200. Parse
 * errors are logged and turned into fallback values (-1 or an empty list) rather than thrown.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CrowdSourcingDataParser {

	private static final String TAG = CrowdSourcingDataParser.class.getSimpleName();
	
	//Json response keys
	
	private static final String RESPONSE = "Response";
	public static final String STATUS_CODE = "StatusCode";
	public static final String DATA = "Data";
	public static final String RESULT = "Result";
	
	public CrowdSourcingDataParser() {
	}
	
	/**
	 * @param response json response of an event submission
	 * @return the id of the event submitted if success, else -1
	 */
	public int parseEventSubmitResponse(String response)
	{
		int statusCode = -1;
		int eventId = -1;
		boolean isXml = false;
		JSONObject jsonObject;
		
		try {
			// The test is case-insensitive and looks for either the opening or the closing tag.
			// "<Response>...</Response>" is converted with XML.toJSONObject and unwrapped, while
			// anything else is parsed as plain JSON.
			if (response.toLowerCase(Locale.getDefault()).contains("<response") || response.toLowerCase(Locale.getDefault()).contains("</response>"))
				isXml = true;
			
			if (isXml)
			{
				jsonObject = XML.toJSONObject(response).getJSONObject(RESPONSE);
			}
			else
			{
				jsonObject = new JSONObject(response);
			}
			
			statusCode = jsonObject.getInt(STATUS_CODE);
			
			// Result is read only for status 200; any other status, or a failure reading
			// Data.Result, leaves the id at -1.
			if (isValidHttpResponse(statusCode))
				eventId = jsonObject.getJSONObject(DATA).getInt(RESULT);
			
		} catch (JSONException e) {
			Logger.getLogger().e(TAG, "Error while parsing parseEventSubmitResponse json", e);
		}
		
		return eventId;
	}
	
	/**
	 * Returns the StatusCode value, or -1 when the text is not JSON or has no StatusCode.
	 */
	public int parseEventResponse(String json)
	{
		int statusCode = -1;
		try {
			JSONObject jsonResponse = new JSONObject(json);
			statusCode = jsonResponse.getInt(STATUS_CODE);
		} catch (JSONException e) {
			Logger.getLogger().e(TAG, "Error while parsing json : no status code", e);
		}
		
		return statusCode;
	}
	
	public List<CrowdSourcingEvent> parseEventList(String result)
	{
		List<CrowdSourcingEvent> crowdSourcingEventList = new ArrayList<CrowdSourcingEvent>();
		try
        {
			JSONObject jObjectList = new JSONObject(result);
			int statusCode = jObjectList.getInt(STATUS_CODE);
			
			if (isValidHttpResponse(statusCode))
			{
				JSONArray jsonArrayCrowdSourcing = jObjectList.getJSONArray(DATA);
				for(int i=0; i < jsonArrayCrowdSourcing.length(); i++)
				{
					JSONObject jsonObjectCrowdSourcing = jsonArrayCrowdSourcing.getJSONObject(i);
					
					JSONObject coordinates = jsonObjectCrowdSourcing.getJSONObject("Coordinates");
					JSONObject disruptionType = jsonObjectCrowdSourcing.getJSONObject("DisruptionType");
					
					int eventId = jsonObjectCrowdSourcing.getInt("Id");
					String latitude = coordinates.getString("Latitude");
					String longitude = coordinates.getString("Longitude");
					int disruptionTypeId = disruptionType.getInt("Id");
					String endValidityDate = jsonObjectCrowdSourcing.getString("EndValidityDate");
					String recordedAtTime = jsonObjectCrowdSourcing.getString("RecordedAtTime");
					long streetId = jsonObjectCrowdSourcing.getLong("StreetId");
					String roadName = jsonObjectCrowdSourcing.getString("RoadName");
					
					// Strips the JSON date wrapper down to its number, e.g.
					// "/Date(1400000000000+0200)/" becomes "1400000000000". A value of another
					// shape, such as one with a minus offset, is left unchanged.
					endValidityDate = endValidityDate.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/", "$1");
					recordedAtTime = recordedAtTime.replaceAll("/Date\\(([0-9].*)\\+[0-9]{4}\\)/", "$1");
					
					CrowdSourcingEvent crowdSourcingEvent = new CrowdSourcingEvent(eventId, streetId, latitude, longitude, endValidityDate, disruptionTypeId, roadName, recordedAtTime);
					crowdSourcingEventList.add(crowdSourcingEvent);
				}
			}
        }catch (JSONException e){
			Logger.getLogger().d("|CROWD_SOURCING|", "JSONException : An error occurs while parsing json for crowd sourcing");
			// Any failing entry empties the list, so the result holds either every event or none.
			crowdSourcingEventList.clear();
        }
		
		return crowdSourcingEventList;
	}
	
	/**
	 * Only exactly 200 counts; other 2xx codes are treated as failure.
	 */
	private static boolean isValidHttpResponse(int httpResponse) {
		return httpResponse == 200;
	}
}
