// Stand-in for the transport operator's transit tracking web services (url_get_Shapes: GetLinesShapes, url_get_transit_tracking: GetVehicleMonitoring, url_get_Vehicle_Journey_Hours: GetMonitoredVehicleJourney), computed from the sample network and the timetable model of TimetableEndpoints.
package standin.backend;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.backend.TimetableEndpoints.LineStop;

/**
 * Suivi des vehicules d'une ligne : son trace (les arrets du sens, dans l'ordre de la ligne), ses
 * vehicules en circulation (les courses des horaires theoriques parties et pas encore arrivees, places
 * entre deux arrets selon l'heure) et les passages d'une course a chacun de ses arrets.
 */
public class TransitTrackingEndpoints implements Endpoints {

	static final String PATH_SHAPES = "/api/shapes/GetLinesShapes/json";
	static final String PATH_VEHICLES = "/api/tracking/GetVehicleMonitoring";
	static final String PATH_JOURNEY_HOURS = "/api/vehiclejourney/GetMonitoredVehicleJourney/json";

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_SHAPES, Endpoints.handler(query -> shapes(Integer.parseInt(query.get("LineIds")), Integer.parseInt(query.get("Direction")))));
		server.createContext(PATH_VEHICLES, exchange -> {
			try {
				Map<String, String> query = Endpoints.query(exchange);
				Endpoints.reply(exchange, 200, "text/xml; charset=utf-8",
						vehicles(Integer.parseInt(query.get("lineID")), Integer.parseInt(query.get("sens")), Calendar.getInstance()));
			} catch (NumberFormatException e) {
				Endpoints.reply(exchange, 400, "text/plain; charset=utf-8", "Bad request");
			} finally {
				exchange.close();
			}
		});
		server.createContext(PATH_JOURNEY_HOURS, Endpoints.handler(query -> journeyHours(Integer.parseInt(query.get("VehicleJourneyId")))));
	}

	/** GetLinesShapes (ShapeService) : le trace "lng lat, lng lat, ..." par les arrets du sens. */
	private JSONArray shapes(int lineId, int sens) throws JSONException {
		JSONArray data = new JSONArray();
		List<LineStop> stops = TimetableEndpoints.lineStops(network, lineId, sens);
		if (!stops.isEmpty()) {
			StringBuilder shape = new StringBuilder();
			for (LineStop stop : stops) {
				shape.append(shape.length() == 0 ? "" : ", ").append(stop.longitude).append(' ').append(stop.latitude);
			}
			data.put(new JSONObject().put("LineDirection", sens).put("LineId", lineId).put("Shape", shape.toString()));
		}
		return data;
	}

	/**
	 * GetVehicleMonitoring (MapNextSchedulesActivity) : un VehiclePosition par course partie de son
	 * premier arret et pas encore a son terminus, a l'heure donnee, place entre l'arret qu'elle a
	 * quitte et le suivant (son StopPoint) au prorata du temps ecoule.
	 */
	private String vehicles(int lineId, int sens, Calendar now) {
		double minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0;
		String recordedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE).format(now.getTime());
		List<LineStop> stops = TimetableEndpoints.lineStops(network, lineId, sens);
		StringBuilder xml = new StringBuilder("<DisplayObjectResponse>");
		for (int k = 0; k < TimetableEndpoints.journeyCount() && stops.size() > 1; k++) {
			for (int i = 0; i + 1 < stops.size(); i++) {
				LineStop from = stops.get(i);
				LineStop to = stops.get(i + 1);
				int left = TimetableEndpoints.passingTime(k, from.order);
				int next = TimetableEndpoints.passingTime(k, to.order);
				if (minute < left || minute >= next) {
					continue;
				}
				double part = (minute - left) / (next - left);
				xml.append("<VehiclePosition><Bearing>0</Bearing><Delay>0</Delay>")
						.append("<Lat>").append(from.latitude + (to.latitude - from.latitude) * part).append("</Lat>")
						.append("<Lon>").append(from.longitude + (to.longitude - from.longitude) * part).append("</Lon>")
						.append("<Line><code>").append(lineId).append("</code><id>").append(lineId).append("</id><sens>").append(sens).append("</sens></Line>")
						.append("<Number>").append(k + 1).append("</Number>")
						.append("<RecordedAtTime>").append(recordedAt).append("</RecordedAtTime>")
						.append("<Service>").append(k + 1).append("</Service>")
						.append("<StopPoint><code>").append(to.stopId).append("</code><id>").append(to.stopId).append("</id></StopPoint>")
						.append("<VehicleAtStop>").append(minute == left).append("</VehicleAtStop>")
						.append("<VehicleJourney><code>").append(TimetableEndpoints.vehicleJourneyId(lineId, sens, k))
						.append("</code><id>").append(TimetableEndpoints.vehicleJourneyId(lineId, sens, k)).append("</id></VehicleJourney>")
						.append("</VehiclePosition>");
			}
		}
		return xml.append("<Status><code>0</code></Status></DisplayObjectResponse>").toString();
	}

	/**
	 * GetMonitoredVehicleJourney (VehicleJourneyHoursService) : les passages de la course a chacun de
	 * ses arrets (minutes depuis minuit) ; null pour une course inconnue.
	 */
	private JSONObject journeyHours(int vehicleJourneyId) throws JSONException {
		int lineId = vehicleJourneyId / 10000;
		int sens = vehicleJourneyId % 10000 / 1000;
		int k = vehicleJourneyId % 1000;
		List<LineStop> stops = TimetableEndpoints.lineStops(network, lineId, sens);
		if (stops.isEmpty() || k >= TimetableEndpoints.journeyCount()) {
			return null;
		}
		JSONArray hours = new JSONArray();
		for (LineStop stop : stops) {
			String time = String.valueOf(TimetableEndpoints.passingTime(k, stop.order));
			hours.put(new JSONObject().put("StopId", stop.stopId).put("LineId", lineId).put("Order", stop.order)
					.put("VehicleJourneyId", vehicleJourneyId).put("Restriction", 0)
					.put("AimedArrivalTime", time).put("AimedDepartureTime", time)
					.put("TheoricArrivalTime", time).put("TheoricDepartureTime", time));
		}
		String destination = TimetableEndpoints.destination(network, lineId, sens);
		JSONObject data = new JSONObject();
		data.put("indexOfFirstVehicleJourney", 0);
		data.put("Hours", hours);
		data.put("TotalVehicleJourneys", TimetableEndpoints.journeyCount());
		data.put("VehicleJourneys", new JSONArray().put(new JSONObject().put("Id", vehicleJourneyId).put("JourneyDestination", destination)));
		return data;
	}
}
