/*
 * Turns JSON availability responses into lists of bike station and parking objects. Both static
 * methods read the "Data" array of the top-level object and build one object per entry. They copy
 * only the fields that are present and not null, and take the record time either from a ready-made
 * string or from a converted JSON date. A parse error is printed and ends the loop, so callers get
 * the entries built before the failing one.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityHelper {
	/**
	 * Id is required: an entry without it throws and stops the parse, leaving only the entries
	 * already read in the returned list. Optional fields that are absent or null keep the object's
	 * defaults.
	 */
	public static List<oBikeStationAvailability> parseJsonBikeResponse(String result){
        List<oBikeStationAvailability> listBikeStation = new ArrayList<oBikeStationAvailability>();
        try{
            JSONArray jArrayBikeStationAvailabilities = (new JSONObject(result)).getJSONArray("Data");
            jArrayBikeStationAvailabilities.length();
            for (int i = 0; i < jArrayBikeStationAvailabilities.length(); i++)
            {
                //Get the json object
                JSONObject jBikeStationAvailability = jArrayBikeStationAvailabilities.getJSONObject(i);
                oBikeStationAvailability oBS = new oBikeStationAvailability();
                //Get the id of the station
                oBS.setId(jBikeStationAvailability.getInt("Id"));
                //Get the status of the station
                if(jBikeStationAvailability.has("BikeStationStatus") && !jBikeStationAvailability.getString("BikeStationStatus").contains("null")) 
                	oBS.setStatus(jBikeStationAvailability.getString("BikeStationStatus"));
                //Get the number of free bikes available
                if(jBikeStationAvailability.has("FreeBikes") && !jBikeStationAvailability.getString("FreeBikes").contains("null")) 
                	oBS.setFreeBikes(jBikeStationAvailability.getInt("FreeBikes"));
                //Get the number of free places available
                if(jBikeStationAvailability.has("FreePlaces") && !jBikeStationAvailability.getString("FreePlaces").contains("null")){
                	oBS.setFreePlaces(jBikeStationAvailability.getInt("FreePlaces"));
                }
                // The server string is used as it is when present; RecordedAtTime is read only
                // when RecordedAtTimeString is missing.
                if(jBikeStationAvailability.has("RecordedAtTimeString")){
                	oBS.setRecordedTime(jBikeStationAvailability.getString("RecordedAtTimeString"));
                }else if(jBikeStationAvailability.has("RecordedAtTime")){
                	// If the conversion gives null, the record time stays unset; otherwise it is
                	// formatted with the app's datetime_format resource in the device locale.
                	Date recordDate = Tools.convertJsonDateToDate(jBikeStationAvailability.getString("RecordedAtTime"));
                	if(recordDate != null){
                		SimpleDateFormat jsonDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format),
                                Locale.getDefault());
                		oBS.setRecordedTime(jsonDateFormat.format(recordDate));
                	}
                }
                if(jBikeStationAvailability.has("PlaceId") && !jBikeStationAvailability.getString("PlaceId").contains("null")){
                	oBS.setPlaceId(jBikeStationAvailability.getInt("PlaceId"));
                }
                oBikeStationAvailability returnedBS = oBS;
                // Duplicates, as judged by the class's equals, are dropped, so the first
                // occurrence wins.
                if (!listBikeStation.contains(returnedBS)){
                	listBikeStation.add(returnedBS);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return listBikeStation;
    }
	
	/**
	 * Id and ParkingStatus are required here; a missing one throws, ends the loop and returns only
	 * the parkings added so far.
	 */
	public static List<oParkingAvailability> parseJsonParkingResponse(String result){
        List<oParkingAvailability> listParking = new ArrayList<oParkingAvailability>();
        try
        {
            JSONArray jArrayParkingAvailabilities = (new JSONObject(result)).getJSONArray("Data");
            jArrayParkingAvailabilities.length();           
            for (int i = 0; i < jArrayParkingAvailabilities.length(); i++)
            {
                //Get the json object
                JSONObject jParkingAvailability = jArrayParkingAvailabilities.getJSONObject(i);
                oParkingAvailability oPar = new oParkingAvailability();
                //Get bike capacity of the parking
                if(jParkingAvailability.has("BikeCapacity")  && !jParkingAvailability.getString("BikeCapacity").contains("null")) 
                	oPar.setBikeCapacity(jParkingAvailability.getInt("BikeCapacity"));
                //Get the car capacity of the parking
                if(jParkingAvailability.has("CarCapacity")  && !jParkingAvailability.getString("CarCapacity").contains("null"))
                	oPar.setCarCapacity(jParkingAvailability.getInt("CarCapacity"));
                // -1 marks the free places as unknown; it is stored on the object and later keeps
                // the entry out of the list. For example, an entry with "FreePlaces": null keeps
                // -1 and is skipped, while 0 is kept.
                int freePlaces = -1;
                //Get the free places available
                if(jParkingAvailability.has("FreePlaces")  && !jParkingAvailability.getString("FreePlaces").contains("null")) {
                	freePlaces = jParkingAvailability.getInt("FreePlaces");
                }
                oPar.setFreePlaces(freePlaces);
                if(jParkingAvailability.has("MotorbikeCapacity")  && !jParkingAvailability.getString("MotorbikeCapacity").contains("null"))
                	oPar.setMotorbikeCapacity(jParkingAvailability.getInt("MotorbikeCapacity"));
                oPar.setId(jParkingAvailability.getInt("Id"));
                // optInt gives 0 when ParkingRef is absent or not a number, so a missing reference
                // never aborts the entry.
                oPar.setRef(jParkingAvailability.optInt("ParkingRef"));
                oPar.setStatus(jParkingAvailability.getString("ParkingStatus"));
                if(jParkingAvailability.has("RecordedAtTimeString")){
                	oPar.setRecordedTime(jParkingAvailability.getString("RecordedAtTimeString"));
                }else if(jParkingAvailability.has("RecordedAtTime")){
                	Date recordDate = Tools.convertJsonDateToDate(jParkingAvailability.getString("RecordedAtTime"));
                	if(recordDate != null){
                		SimpleDateFormat jsonDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format),
                                Locale.getDefault());
                		oPar.setRecordedTime(jsonDateFormat.format(recordDate));
                	}
                }
                if(jParkingAvailability.has("PlaceId") && !jParkingAvailability.getString("PlaceId").contains("null")) 
                	oPar.setPlaceId(jParkingAvailability.optInt("PlaceId"));
                oParkingAvailability returnedPar = oPar;
                // Parkings without a known number of free places are skipped
                if (!listParking.contains(returnedPar) && freePlaces>=0){
                	listParking.add(returnedPar);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return listParking;
    }
}
