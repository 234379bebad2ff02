// Stand-in for the transport operator's journey planner (PlanTrip, the public transport call of url_journey_planner) and the hours of a planned course (GetJourneyLineHours, read when a tracked journey refreshes its hours), computed on the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calculateur d'itineraires du reseau d'exemple, entre deux arrets (arret logique STOP_PLACE ou
 * point d'arret BOARDING_POSITION). Chaque ligne, dans chaque sens, part de son premier arret toutes
 * les 20 minutes de 06:00 a 21:00, tous les jours, et dessert chaque arret suivant 3 minutes apres
 * le precedent. Une ligne qui dessert les deux arrets dans cet ordre donne un trajet direct ; sinon
 * le trajet change de ligne a un arret commun aux deux lignes (2 minutes de correspondance au moins).
 */
public class JourneyEndpoints implements Endpoints {

	static final String PATH_PLAN_TRIP = "/api/journeyplanner/PlanTrip/json";
	static final String PATH_JOURNEY_LINE_HOURS = "/api/timetable/GetJourneyLineHours/json";

	static final int MIN_CHANGE = 2;
	static final int DAY = 24 * 60;

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_PLAN_TRIP, this::planTrip);
		server.createContext(PATH_JOURNEY_LINE_HOURS, this::journeyLineHours);
	}

	/** Un arret d'une ligne dans un sens. */
	private static class LineStop {
		int line, sens, order, stopId, logicalId;
		String name, city, lat, lon;
	}

	/** Un trajet dans une course, de l'ordre from a l'ordre to ; les heures en minutes depuis minuit du jour demande. */
	private static class Ride {
		List<LineStop> stops;
		int from, to, course, day;

		int time(int order) {
			return day * DAY + TimetableEndpoints.passingTime(course, order);
		}

		int departure() {
			return time(from);
		}

		int arrival() {
			return time(to);
		}
	}

	private void planTrip(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = Endpoints.query(exchange);
			String answer;
			try {
				answer = answer(query).toString();
			} catch (NumberFormatException | ParseException | JSONException e) {
				answer = null;
			}
			if (answer == null) {
				Endpoints.reply(exchange, 400, "application/json; charset=utf-8",
						"{\"Status\":{\"Code\":\"INTERNAL_ERROR\",\"comment\":\"Bad request\"},\"trips\":null}");
			} else {
				Endpoints.reply(exchange, 200, "application/json; charset=utf-8", answer);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Les heures d'une course (courseid = vehicleJourneyRef d'un trajet) a chacun de ses arrets,
	 * en minutes depuis minuit (horaires de l'API version 2).
	 */
	private void journeyLineHours(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = Endpoints.query(exchange);
			JSONArray stopHours = new JSONArray();
			try {
				int line = Integer.parseInt(query.get("lineid")), sens = Integer.parseInt(query.get("linedirection"));
				int course = Integer.parseInt(query.get("courseid")) % 1000;
				for (List<LineStop> stops : lines()) {
					if (stops.get(0).line != line || stops.get(0).sens != sens || course >= TimetableEndpoints.journeyCount()) {
						continue;
					}
					Ride ride = ride(stops, 1, stops.size());
					ride.course = course;
					for (LineStop stop : stops) {
						JSONObject hour = TimetableEndpoints.hour(stop.stopId, line, stop.order,
								TimetableEndpoints.vehicleJourneyId(line, sens, course), ride.time(stop.order));
						stopHours.put(new JSONObject().put("StopPoint", new JSONObject().put("Id", stop.stopId))
								.put("Hours", new JSONArray().put(hour)));
					}
				}
			} catch (NumberFormatException | JSONException e) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
			Endpoints.replyData(exchange, "{\"StopHoursList\":" + stopHours + "}");
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(Map<String, String> query) throws ParseException, JSONException {
		Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(query.get("Date"));
		boolean arriveBy = query.containsKey("ArrivalTime");
		String hhmm = arriveBy ? query.get("ArrivalTime") : query.get("DepartureTime");
		if (hhmm == null || !hhmm.matches("\\d{2}-\\d{2}")) {
			throw new NumberFormatException("time: " + hhmm);
		}
		int time = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
		String maxTrips = query.get("MaxTrips");
		int count = maxTrips == null || maxTrips.isEmpty() ? 1 : Math.max(1, Integer.parseInt(maxTrips));

		Integer depLogical = logicalStop(query.get("DepId"), query.get("DepType"));
		Integer arrLogical = logicalStop(query.get("ArrId"), query.get("ArrType"));

		JSONArray trips = new JSONArray();
		if (depLogical != null && arrLogical != null && !depLogical.equals(arrLogical)) {
			List<List<LineStop>> lines = lines();
			List<Ride[]> routes = routes(lines, depLogical, arrLogical);
			List<Ride[]> found = new ArrayList<Ride[]>();
			for (int i = 0; i < count && !routes.isEmpty(); i++) {
				Ride[] best = arriveBy ? latest(routes, time) : earliest(routes, time);
				if (best == null) {
					break;
				}
				found.add(best);
				time = arriveBy ? best[best.length - 1].arrival() - 1 : best[0].departure() + 1;
			}
			if (arriveBy) {
				Collections.reverse(found);
			}
			for (Ride[] trip : found) {
				trips.put(trip(trip, date));
			}
		}

		JSONObject result = new JSONObject();
		JSONObject status = new JSONObject();
		if (trips.length() == 0) {
			status.put("Code", "NO_SOLUTION_FOR_REQUEST");
			status.put("comment", "No public transport journey between these points");
			result.put("Status", status);
			result.put("trips", JSONObject.NULL);
		} else {
			status.put("Code", "OK");
			status.put("comment", "");
			result.put("Status", status);
			result.put("trips", new JSONObject().put("Trip", trips));
		}
		return result;
	}

	/** L'arret logique d'un point de depart ou d'arrivee ; null pour un autre type de point. */
	private Integer logicalStop(String id, String type) {
		if (id == null || type == null) {
			throw new NumberFormatException("point: " + id + " " + type);
		}
		int value = Integer.parseInt(id.contains("$") ? id.substring(0, id.indexOf('$')) : id);
		if ("STOP_PLACE".equals(type)) {
			return value;
		}
		if ("BOARDING_POSITION".equals(type)) {
			Cursor c = network.rawQuery("SELECT ALNO FROM POINTARRET WHERE PTANO = ?", new String[] { String.valueOf(value) });
			try {
				return c.moveToFirst() ? c.getInt(0) : null;
			} finally {
				c.close();
			}
		}
		return null;
	}

	/** Le parcours de chaque ligne dans chaque sens, dans l'ordre des arrets. */
	private List<List<LineStop>> lines() {
		List<List<LineStop>> lines = new ArrayList<List<LineStop>>();
		Cursor c = network.rawQuery("SELECT la.LIGNO, la.SENS, la.ALIORDRE, p.PTANO, p.ALNO, al.ALNOM, co.COM_LIBELLE, p.LATITUDE, p.LONGITUDE"
				+ " FROM LIGNEARRET la INNER JOIN POINTARRET p ON p.PTANO = la.PTANO"
				+ " INNER JOIN ARRETLOGIQUE al ON al.ALNO = p.ALNO LEFT JOIN COMMUNE co ON co.COM_ID = p.COMIDENT"
				+ " ORDER BY la.LIGNO, la.SENS, la.ALIORDRE", null);
		try {
			List<LineStop> current = null;
			while (c.moveToNext()) {
				LineStop stop = new LineStop();
				stop.line = c.getInt(0);
				stop.sens = c.getInt(1);
				stop.order = c.getInt(2);
				stop.stopId = c.getInt(3);
				stop.logicalId = c.getInt(4);
				stop.name = c.getString(5);
				stop.city = c.isNull(6) ? "" : c.getString(6);
				stop.lat = c.getString(7);
				stop.lon = c.getString(8);
				if (current == null || current.get(0).line != stop.line || current.get(0).sens != stop.sens) {
					current = new ArrayList<LineStop>();
					lines.add(current);
				}
				current.add(stop);
			}
		} finally {
			c.close();
		}
		return lines;
	}

	private static int orderOf(List<LineStop> line, int logicalId) {
		for (LineStop stop : line) {
			if (stop.logicalId == logicalId) {
				return stop.order;
			}
		}
		return -1;
	}

	private static Ride ride(List<LineStop> line, int from, int to) {
		Ride ride = new Ride();
		ride.stops = line;
		ride.from = from;
		ride.to = to;
		return ride;
	}

	/** Les trajets directs ; sans trajet direct, ceux qui changent une fois de ligne a un arret commun. */
	private static List<Ride[]> routes(List<List<LineStop>> lines, int dep, int arr) {
		List<Ride[]> routes = new ArrayList<Ride[]>();
		for (List<LineStop> line : lines) {
			int a = orderOf(line, dep), b = orderOf(line, arr);
			if (a > 0 && b > a) {
				routes.add(new Ride[] { ride(line, a, b) });
			}
		}
		if (!routes.isEmpty()) {
			return routes;
		}
		for (List<LineStop> first : lines) {
			int a = orderOf(first, dep);
			if (a < 0) {
				continue;
			}
			for (LineStop change : first) {
				if (change.order <= a || change.logicalId == arr) {
					continue;
				}
				for (List<LineStop> second : lines) {
					if (second.get(0).line == first.get(0).line) {
						continue;
					}
					int x = orderOf(second, change.logicalId), b = orderOf(second, arr);
					if (x > 0 && b > x) {
						routes.add(new Ride[] { ride(first, a, change.order), ride(second, x, b) });
					}
				}
			}
		}
		return routes;
	}

	/** Place la course la plus tot qui passe a l'ordre from a partir de time (ce jour ou le lendemain). */
	private static boolean departAfter(Ride ride, int time) {
		for (int day = -1; day <= 1; day++) {
			for (int k = 0; k < TimetableEndpoints.journeyCount(); k++) {
				ride.day = day;
				ride.course = k;
				if (ride.departure() >= time) {
					return true;
				}
			}
		}
		return false;
	}

	/** Place la course la plus tardive qui arrive a l'ordre to au plus tard a time (ce jour ou la veille). */
	private static boolean arriveBefore(Ride ride, int time) {
		for (int day = 1; day >= -1; day--) {
			for (int k = TimetableEndpoints.journeyCount() - 1; k >= 0; k--) {
				ride.day = day;
				ride.course = k;
				if (ride.arrival() <= time) {
					return true;
				}
			}
		}
		return false;
	}

	private static Ride[] copy(Ride[] route) {
		Ride[] copy = new Ride[route.length];
		for (int i = 0; i < route.length; i++) {
			copy[i] = ride(route[i].stops, route[i].from, route[i].to);
		}
		return copy;
	}

	/** Le trajet qui arrive le plus tot en partant a time ou apres. */
	private static Ride[] earliest(List<Ride[]> routes, int time) {
		Ride[] best = null;
		for (Ride[] route : routes) {
			Ride[] trip = copy(route);
			boolean ok = true;
			int t = time;
			for (Ride ride : trip) {
				ok = ok && departAfter(ride, t);
				t = ride.arrival() + MIN_CHANGE;
			}
			if (ok && (best == null || trip[trip.length - 1].arrival() < best[best.length - 1].arrival()
					|| (trip[trip.length - 1].arrival() == best[best.length - 1].arrival() && trip[0].departure() > best[0].departure()))) {
				best = trip;
			}
		}
		return best;
	}

	/** Le trajet qui part le plus tard en arrivant a time ou avant. */
	private static Ride[] latest(List<Ride[]> routes, int time) {
		Ride[] best = null;
		for (Ride[] route : routes) {
			Ride[] trip = copy(route);
			boolean ok = true;
			int t = time;
			for (int i = trip.length - 1; i >= 0; i--) {
				ok = ok && arriveBefore(trip[i], t);
				t = trip[i].departure() - MIN_CHANGE;
			}
			if (ok && (best == null || trip[0].departure() > best[0].departure()
					|| (trip[0].departure() == best[0].departure() && trip[trip.length - 1].arrival() < best[best.length - 1].arrival()))) {
				best = trip;
			}
		}
		return best;
	}

	/******************************************************************************************************
	 *
	 * Reponse : Trip, sections/Section/PTRide, steps/Step (lus par json/Journey.handleJsonTrip)
	 *
	 *******************************************************************************************************/

	private static String dateTime(Date date, int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
	}

	private static String duration(int minutes) {
		return "PT" + (minutes / 60) + "H" + (minutes % 60) + "M";
	}

	/** Distance a vol d'oiseau en metres. */
	private static int distance(LineStop a, LineStop b) {
		double lat1 = Math.toRadians(Double.parseDouble(a.lat)), lat2 = Math.toRadians(Double.parseDouble(b.lat));
		double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(b.lon) - Double.parseDouble(a.lon));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static LineStop at(Ride ride, int order) {
		return ride.stops.get(order - 1);
	}

	private static JSONObject point(LineStop stop, Date date, int time) throws JSONException {
		JSONObject place = new JSONObject();
		place.put("id", String.valueOf(stop.stopId));
		place.put("Name", stop.name);
		place.put("Type", "BOARDING_POSITION");
		place.put("CityName", stop.city);
		place.put("TimeSourceType", "THEORICAL");
		place.put("Position", new JSONObject().put("Lat", stop.lat).put("Long", stop.lon));
		return new JSONObject().put("Time", dateTime(date, time)).put("StopPlace", place);
	}

	private JSONObject trip(Ride[] trip, Date date) throws JSONException {
		JSONArray sections = new JSONArray();
		int distance = 0;
		for (Ride ride : trip) {
			JSONObject section = section(ride, date);
			distance += section.getInt("Distance");
			sections.put(new JSONObject().put("PTRide", section));
		}
		Ride first = trip[0], last = trip[trip.length - 1];
		JSONObject result = new JSONObject();
		result.put("Departure", point(at(first, first.from), date, first.departure()));
		result.put("Arrival", point(at(last, last.to), date, last.arrival()));
		result.put("DepartureTime", dateTime(date, first.departure()));
		result.put("ArrivalTime", dateTime(date, last.arrival()));
		result.put("Duration", duration(last.arrival() - first.departure()));
		result.put("Distance", distance);
		result.put("InterchangeNumber", trip.length - 1);
		result.put("sections", new JSONObject().put("Section", sections));
		return result;
	}

	private JSONObject section(Ride ride, Date date) throws JSONException {
		LineStop from = at(ride, ride.from), to = at(ride, ride.to), terminus = ride.stops.get(ride.stops.size() - 1);
		JSONArray steps = new JSONArray();
		int distance = 0;
		for (int order = ride.from; order < ride.to; order++) {
			int d = distance(at(ride, order), at(ride, order + 1));
			distance += d;
			steps.put(new JSONObject()
					.put("Departure", point(at(ride, order), date, ride.time(order)))
					.put("Arrival", point(at(ride, order + 1), date, ride.time(order + 1)))
					.put("Distance", d)
					.put("Duration", duration(TimetableEndpoints.MINUTES_BETWEEN_STOPS)));
		}

		JSONObject section = new JSONObject();
		Cursor c = network.rawQuery("SELECT l.LIGNUMCOMMERCIAL, l.LIGNOMCOMMERCIAL, l.RESNO, m.MOTLIB, s.LIBELLE FROM LIGNE l"
				+ " LEFT JOIN MODETRANSPORT m ON m.MOTNO = l.MOTNO LEFT JOIN LIGNE_SENS s ON s.LIGNO = l.LIGNO AND s.SENS = ?"
				+ " WHERE l.LIGNO = ?", new String[] { String.valueOf(from.sens), String.valueOf(from.line) });
		try {
			if (c.moveToFirst()) {
				section.put("Line", new JSONObject().put("id", String.valueOf(from.line)).put("Number", c.getString(0)).put("Name", c.getString(1)));
				section.put("PTNetwork", new JSONObject().put("id", String.valueOf(c.getInt(2))));
				section.put("TransportMode", "TRAM".equals(c.getString(3)) ? "TRAMWAY" : "BUS");
				section.put("Direction", new JSONObject().put("Id", String.valueOf(from.sens)).put("Name", c.getString(4)));
				section.put("Destination", c.getString(4));
			}
		} finally {
			c.close();
		}
		section.put("Departure", point(from, date, ride.departure()));
		section.put("Arrival", point(to, date, ride.arrival()));
		section.put("Distance", distance);
		section.put("vehicleJourneyRef", String.valueOf(TimetableEndpoints.vehicleJourneyId(from.line, from.sens, ride.course)));
		section.put("IsLastCourse", ride.course == TimetableEndpoints.journeyCount() - 1 ? "true" : "false");
		section.put("LastStopId", terminus.stopId);
		section.put("steps", new JSONObject().put("Step", steps));
		return section;
	}
}
