// Stand-in for the transport operator's timetable web services (GetLineHours, GetStopHours, GetStopRealTimeHours, GetStopsRealTimeHours, hour API version 2), computed from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Horaires theoriques du reseau : sur chaque ligne et dans chaque sens, une course part du premier
 * arret toutes les 20 minutes de 06:00 a 21:00, tous les jours ; chaque arret suivant est desservi
 * 3 minutes apres le precedent (ordre ALIORDRE de LIGNEARRET). Les heures sont en minutes depuis
 * minuit, comme les lit l'application.
 */
public class TimetableEndpoints implements Endpoints {

	static final String PATH_LINE_HOURS = "/api/timetable/GetLineHours/json";
	static final String PATH_STOP_HOURS = "/api/timetable/GetStopHours/json";
	static final String PATH_STOP_REALTIME_HOURS = "/api/timetable/GetStopRealTimeHours/json";
	static final String PATH_STOPS_REALTIME_HOURS = "/api/timetable/GetStopsRealTimeHours/json";

	static final int FIRST_DEPARTURE = 6 * 60;
	static final int LAST_DEPARTURE = 21 * 60;
	static final int INTERVAL = 20;
	static final int MINUTES_BETWEEN_STOPS = 3;

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_LINE_HOURS, Endpoints.handler(this::lineHours));
		server.createContext(PATH_STOP_HOURS, Endpoints.handler(this::stopHours));
		server.createContext(PATH_STOP_REALTIME_HOURS, Endpoints.handler(this::stopRealTimeHours));
		server.createContext(PATH_STOPS_REALTIME_HOURS, Endpoints.handler(this::stopsRealTimeHours));
	}

	/** Un arret d'une ligne dans un sens : son ordre et sa position. */
	static class LineStop {
		int stopId;
		int order;
		double latitude;
		double longitude;
	}

	/** Les arrets d'une ligne dans un sens, dans l'ordre de la ligne (le suivi des vehicules et les gares les lisent aussi). */
	static List<LineStop> lineStops(SQLiteDatabase network, int lineId, int sens) {
		List<LineStop> stops = new ArrayList<LineStop>();
		Cursor c = network.rawQuery("SELECT l.PTANO, l.ALIORDRE, p.LATITUDE, p.LONGITUDE FROM LIGNEARRET l"
				+ " INNER JOIN POINTARRET p ON p.PTANO = l.PTANO WHERE l.LIGNO = ? AND l.SENS = ? ORDER BY l.ALIORDRE",
				new String[] { String.valueOf(lineId), String.valueOf(sens) });
		try {
			while (c.moveToNext()) {
				LineStop stop = new LineStop();
				stop.stopId = c.getInt(0);
				stop.order = c.getInt(1);
				stop.latitude = c.getDouble(2);
				stop.longitude = c.getDouble(3);
				stops.add(stop);
			}
		} finally {
			c.close();
		}
		return stops;
	}

	/** La destination d'une ligne dans un sens (LIGNE_SENS), vide si elle n'en a pas. */
	static String destination(SQLiteDatabase network, int lineId, int sens) {
		Cursor c = network.rawQuery("SELECT LIBELLE FROM LIGNE_SENS WHERE LIGNO = ? AND SENS = ?",
				new String[] { String.valueOf(lineId), String.valueOf(sens) });
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	static int journeyCount() {
		return (LAST_DEPARTURE - FIRST_DEPARTURE) / INTERVAL + 1;
	}

	/** Heure de passage de la course k a l'arret d'ordre order. */
	static int passingTime(int k, int order) {
		return FIRST_DEPARTURE + k * INTERVAL + (order - 1) * MINUTES_BETWEEN_STOPS;
	}

	static int vehicleJourneyId(int lineId, int sens, int k) {
		return lineId * 10000 + sens * 1000 + k;
	}

	/** Minutes depuis minuit d'une date yyyy-MM-dd_HH-mm ; 0 pour une date sans heure (yyyy-MM-dd). */
	static int minuteOfDay(String dateTime) {
		if (dateTime == null || !dateTime.matches("\\d{4}-\\d{2}-\\d{2}(_\\d{2}-\\d{2})?")) {
			throw new NumberFormatException("date: " + dateTime);
		}
		if (dateTime.length() == 10) {
			return 0;
		}
		return Integer.parseInt(dateTime.substring(11, 13)) * 60 + Integer.parseInt(dateTime.substring(14, 16));
	}

	static JSONObject hour(int stopId, int lineId, int order, int vehicleJourneyId, int time) throws JSONException {
		JSONObject hour = new JSONObject();
		hour.put("StopId", stopId);
		hour.put("LineId", lineId);
		hour.put("Order", order);
		hour.put("VehicleJourneyId", vehicleJourneyId);
		hour.put("AimedArrivalTime", time);
		hour.put("AimedDepartureTime", time);
		hour.put("TheoricArrivalTime", time);
		hour.put("TheoricDepartureTime", time);
		return hour;
	}

	private static JSONObject vehicleJourney(int id, String destination, int sens, int lastStopId, boolean dateExtended) throws JSONException {
		JSONObject journey = new JSONObject();
		journey.put("Id", id);
		journey.put("JourneyId", id);
		journey.put("JourneyDestination", destination);
		journey.put("JourneyDirection", sens);
		journey.put("LastStopId", lastStopId);
		journey.put("IsDateExtended", dateExtended);
		return journey;
	}

	/**
	 * url_line_hours (HourLineStopsActivity) : la premiere course qui part du premier arret a
	 * partir de l'heure demandee, avec son passage a chaque arret ; apres la derniere, la premiere
	 * course du lendemain (IsDateExtended).
	 */
	private Object lineHours(Map<String, String> query) throws JSONException {
		int lineId = Integer.parseInt(query.get("lineid"));
		int sens = Integer.parseInt(query.get("direction"));
		int minute = minuteOfDay(query.get("datetime"));
		List<LineStop> stops = lineStops(network, lineId, sens);

		JSONObject data = new JSONObject();
		JSONArray hours = new JSONArray();
		JSONArray lineStops = new JSONArray();
		JSONArray journeys = new JSONArray();
		if (!stops.isEmpty()) {
			boolean dateExtended = minute > LAST_DEPARTURE;
			int k = dateExtended ? 0 : Math.max(0, (minute - FIRST_DEPARTURE + INTERVAL - 1) / INTERVAL);
			int id = vehicleJourneyId(lineId, sens, k);
			for (LineStop stop : stops) {
				hours.put(hour(stop.stopId, lineId, stop.order, id, passingTime(k, stop.order)));
				JSONObject lineStop = new JSONObject();
				lineStop.put("StopId", stop.stopId);
				lineStop.put("LineId", lineId);
				lineStop.put("Order", stop.order);
				lineStop.put("Direction", sens);
				lineStops.put(lineStop);
			}
			journeys.put(vehicleJourney(id, destination(network, lineId, sens), sens, stops.get(stops.size() - 1).stopId, dateExtended));
			data.put("IsDateExtended", dateExtended);
		}
		data.put("Hours", hours);
		data.put("VehicleJourneys", journeys);
		data.put("LineStops", lineStops);
		data.put("TotalVehicleJourneys", stops.isEmpty() ? 0 : journeyCount());
		return data;
	}

	/**
	 * Les passages du jour a un arret d'une ligne dans un sens, a partir de la minute from.
	 */
	private JSONObject stopDay(int lineId, int sens, int stopId, int from) throws JSONException {
		List<LineStop> stops = lineStops(network, lineId, sens);
		JSONArray hours = new JSONArray();
		JSONArray journeys = new JSONArray();
		for (LineStop stop : stops) {
			if (stop.stopId != stopId) {
				continue;
			}
			String destination = destination(network, lineId, sens);
			int lastStopId = stops.get(stops.size() - 1).stopId;
			for (int k = 0; k < journeyCount(); k++) {
				int time = passingTime(k, stop.order);
				if (time < from) {
					continue;
				}
				int id = vehicleJourneyId(lineId, sens, k);
				hours.put(hour(stopId, lineId, stop.order, id, time));
				journeys.put(vehicleJourney(id, destination, sens, lastStopId, false));
			}
			break;
		}
		JSONObject data = new JSONObject();
		data.put("Hours", hours);
		data.put("VehicleJourneys", journeys);
		data.put("IsDateExtended", false);
		return data;
	}

	/** url_stop_hour (HourStopPageView) : la fiche horaire du jour a l'arret. */
	private Object stopHours(Map<String, String> query) throws JSONException {
		minuteOfDay(query.get("date"));
		return stopDay(Integer.parseInt(query.get("lineid")), Integer.parseInt(query.get("linedirection")),
				Integer.parseInt(query.get("stopid")), 0);
	}

	/** url_stop_hour_rt (HourStopRealTimePageView) : les prochains passages du jour a l'arret. */
	private Object stopRealTimeHours(Map<String, String> query) throws JSONException {
		int minute = minuteOfDay(query.get("date"));
		return stopDay(Integer.parseInt(query.get("lineid")), Integer.parseInt(query.get("linedirection")),
				Integer.parseInt(query.get("stopid")), minute);
	}

	/**
	 * url_stop_hour_rt2 (applets de l'accueil) : les prochains passages du jour a chacun des arrets
	 * (stopids, separes par '|'), sur chaque ligne et dans chaque sens qui le desservent.
	 */
	private Object stopsRealTimeHours(Map<String, String> query) throws JSONException {
		int minute = minuteOfDay(query.get("date"));
		JSONArray hours = new JSONArray();
		JSONArray journeys = new JSONArray();
		for (String stop : query.get("stopids").split("\\|")) {
			int stopId = Integer.parseInt(stop);
			Cursor c = network.rawQuery("SELECT DISTINCT LIGNO, SENS FROM LIGNEARRET WHERE PTANO = ?",
					new String[] { String.valueOf(stopId) });
			try {
				while (c.moveToNext()) {
					JSONObject day = stopDay(c.getInt(0), c.getInt(1), stopId, minute);
					for (int i = 0; i < day.getJSONArray("Hours").length(); i++) {
						hours.put(day.getJSONArray("Hours").get(i));
						journeys.put(day.getJSONArray("VehicleJourneys").get(i));
					}
				}
			} finally {
				c.close();
			}
		}
		JSONObject data = new JSONObject();
		data.put("Hours", hours);
		data.put("VehicleJourneys", journeys);
		return data;
	}
}
