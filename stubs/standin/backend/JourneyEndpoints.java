// Stand-in for the transport operator's journey planner (PlanTrip, the public transport call of url_journey_planner; CarTrip, BikeTrip and BikeSharingTrip, the car, bike and shared-bike calls) and the hours of a planned course (GetJourneyLineHours, read when a tracked journey refreshes its hours), computed on the sample network.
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
 * Un depart ou une arrivee qui n'est pas un arret (lieu public, adresse, station velo, parking,
 * coordonnees) est relie a pied a l'arret le plus proche, a vol d'oiseau et a la vitesse de marche
 * demandee. Voiture, velo et velo en libre-service vont en ligne droite d'un bout a l'autre.
 */
public class JourneyEndpoints implements Endpoints {

	static final String PATH_PLAN_TRIP = "/api/journeyplanner/PlanTrip/json";
	static final String PATH_JOURNEY_LINE_HOURS = "/api/timetable/GetJourneyLineHours/json";
	static final String PATH_CAR_TRIP = "/api/journeyplanner/CarTrip/json";
	static final String PATH_BIKE_TRIP = "/api/journeyplanner/BikeTrip/json";
	static final String PATH_BIKE_SHARING_TRIP = "/api/journeyplanner/BikeSharingTrip/json";

	static final int MIN_CHANGE = 2;
	static final int DAY = 24 * 60;
	/** Sans vitesse ni distance dans la requete : les valeurs par defaut de l'application (km/h, metres). */
	static final int WALK_SPEED = 4;
	static final int BIKE_SPEED = 15;
	static final int MAX_WALK_DIST = 1000;
	/** Vitesse moyenne d'une voiture en ville, en km/h (la requete n'en donne pas). */
	static final int CAR_SPEED = 40;

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_PLAN_TRIP, exchange -> planTrip(exchange, this::transitTrips));
		server.createContext(PATH_CAR_TRIP, exchange -> planTrip(exchange, this::carTrips));
		server.createContext(PATH_BIKE_TRIP, exchange -> planTrip(exchange, this::bikeTrips));
		server.createContext(PATH_BIKE_SHARING_TRIP, exchange -> planTrip(exchange, this::bikeSharingTrips));
		server.createContext(PATH_JOURNEY_LINE_HOURS, this::journeyLineHours);
	}

	/** Un arret d'une ligne dans un sens. */
	private static class LineStop {
		int line, sens, order, stopId, logicalId;
		String name, city, lat, lon;
	}

	/** Un depart ou une arrivee : ou il est, et l'arret logique ou l'on monte ou descend (a walk metres a pied). */
	private static class End {
		String id, type, name, city;
		double lat, lon;
		int stop, walk;
		boolean isStop;
	}

	/** La demande commune a tous les modes : le jour, l'heure en minutes, depart a ou arrivee avant. */
	private static class Request {
		Map<String, String> query;
		Date date;
		boolean arriveBy;
		int time, count;
		End dep, arr;
	}

	private interface Planner {
		JSONArray trips(Request request) throws JSONException;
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

	private void planTrip(HttpExchange exchange, Planner planner) throws IOException {
		try {
			Map<String, String> query = Endpoints.query(exchange);
			String answer;
			try {
				answer = answer(query, planner).toString();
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

	private JSONObject answer(Map<String, String> query, Planner planner) throws ParseException, JSONException {
		Request request = new Request();
		request.query = query;
		request.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(query.get("Date"));
		request.arriveBy = query.containsKey("ArrivalTime");
		String hhmm = request.arriveBy ? query.get("ArrivalTime") : query.get("DepartureTime");
		if (hhmm == null || !hhmm.matches("\\d{2}-\\d{2}")) {
			throw new NumberFormatException("time: " + hhmm);
		}
		request.time = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
		String maxTrips = query.get("MaxTrips");
		request.count = maxTrips == null || maxTrips.isEmpty() ? 1 : Math.max(1, Integer.parseInt(maxTrips));

		request.dep = end(query, "Dep");
		request.arr = end(query, "Arr");

		JSONArray trips = request.dep != null && request.arr != null ? planner.trips(request) : new JSONArray();

		JSONObject result = new JSONObject();
		JSONObject status = new JSONObject();
		if (trips.length() == 0) {
			status.put("Code", "NO_SOLUTION_FOR_REQUEST");
			status.put("comment", "No journey between these points");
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

	/** Les trajets en transport en commun, a pied jusqu'a l'arret le plus proche d'un bout qui n'est pas un arret. */
	private JSONArray transitTrips(Request request) throws JSONException {
		JSONArray trips = new JSONArray();
		int maxWalk = intParam(request.query, "MaxWalkDist", MAX_WALK_DIST), speed = intParam(request.query, "WalkSpeed", WALK_SPEED);
		End dep = request.dep, arr = request.arr;
		if (dep.walk > maxWalk || arr.walk > maxWalk || dep.stop == arr.stop) {
			return trips;
		}
		int walkDep = minutes(dep.walk, speed), walkArr = minutes(arr.walk, speed);
		// L'heure a l'arret : apres la marche jusqu'au premier, avant celle depuis le dernier
		int time = request.arriveBy ? request.time - walkArr : request.time + walkDep;
		List<List<LineStop>> lines = lines();
		List<Ride[]> routes = routes(lines, dep.stop, arr.stop);
		List<Ride[]> found = new ArrayList<Ride[]>();
		for (int i = 0; i < request.count && !routes.isEmpty(); i++) {
			Ride[] best = request.arriveBy ? latest(routes, time) : earliest(routes, time);
			if (best == null) {
				break;
			}
			found.add(best);
			time = request.arriveBy ? best[best.length - 1].arrival() - 1 : best[0].departure() + 1;
		}
		if (request.arriveBy) {
			Collections.reverse(found);
		}
		for (Ride[] trip : found) {
			trips.put(trip(trip, request.date, dep, walkDep, arr, walkArr));
		}
		return trips;
	}

	/**
	 * En voiture, d'un bout a l'autre : BoardingTime minutes pour partir et ParkTime pour se garer,
	 * chacun une section d'attente sur place (BOARDING_TIME, PARKING_TIME). Avec GoThrough=true et
	 * une categorie (CategoryTypes), la voiture se gare au parc relais le plus proche de l'arrivee et
	 * la fin se fait a pied. La voiture suit les troncons (RoadEndpoints.carRoute) entre celui le plus
	 * proche du depart et celui le plus proche de l'arrivee quand ils sont relies, sinon elle va en
	 * ligne droite.
	 */
	private JSONArray carTrips(Request request) throws JSONException {
		int boarding = intParam(request.query, "BoardingTime", 0), park = intParam(request.query, "ParkTime", 0);
		End parking = null;
		if ("true".equals(request.query.get("GoThrough")) && intParam(request.query, "CategoryTypes", 0) != 0) {
			parking = nearestPlace(request.arr, AvailabilityEndpoints.CATEGORY_PARK_AND_RIDE, null);
		}
		End carEnd = parking == null ? request.arr : parking;
		List<RoadEndpoints.Way> route = RoadEndpoints.carRoute(network, request.dep.lat, request.dep.lon, carEnd.lat, carEnd.lon);
		int carDistance = route.isEmpty() ? distance(request.dep, carEnd) : roadDistance(route, request.dep, carEnd), car = minutes(carDistance, CAR_SPEED);
		int walkDistance = parking == null ? 0 : distance(parking, request.arr), walk = minutes(walkDistance, WALK_SPEED);
		int start = request.arriveBy ? request.time - boarding - car - park - walk : request.time;
		int parked = start + boarding + car + park;
		JSONArray sections = new JSONArray();
		if (boarding > 0) {
			sections.put(leg("BOARDING_TIME", request.dep, request.dep, request.date, start, start + boarding, 0));
		}
		if (route.isEmpty()) {
			sections.put(leg("PRIVATE_VEHICLE", request.dep, carEnd, request.date, start + boarding, start + boarding + car, carDistance));
		} else {
			sections.put(leg("PRIVATE_VEHICLE", request.dep, carEnd, request.date, start + boarding, start + boarding + car, carDistance,
					roadLinks(route, request.dep, carEnd, request.date, start + boarding, start + boarding + car)));
		}
		if (park > 0) {
			sections.put(leg("PARKING_TIME", carEnd, carEnd, request.date, parked - park, parked, 0));
		}
		if (parking != null) {
			sections.put(leg("WALK", parking, request.arr, request.date, parked, parked + walk, walkDistance));
		}
		return new JSONArray().put(trip(sections, request.dep, request.arr, request.date, start, parked + walk, 0));
	}

	/** A velo d'un bout a l'autre, a la vitesse BikeVelocity, s'il n'y a pas plus de MaxBikeDist metres. */
	private JSONArray bikeTrips(Request request) throws JSONException {
		int distance = distance(request.dep, request.arr);
		if (distance > intParam(request.query, "MaxBikeDist", Integer.MAX_VALUE)) {
			return new JSONArray();
		}
		int bike = minutes(distance, intParam(request.query, "BikeVelocity", BIKE_SPEED));
		int start = request.arriveBy ? request.time - bike : request.time;
		JSONArray sections = new JSONArray().put(leg("BICYCLE", request.dep, request.arr, request.date, start, start + bike, distance));
		return new JSONArray().put(trip(sections, request.dep, request.arr, request.date, start, start + bike, 0));
	}

	/**
	 * En velo en libre-service : a pied jusqu'a la station la plus proche du depart qui a un velo,
	 * a velo jusqu'a la station la plus proche de l'arrivee qui a une place libre (disponibilites
	 * de AvailabilityEndpoints a l'heure du trajet), puis a pied ; chaque marche au plus MaxWalkDist.
	 */
	private JSONArray bikeSharingTrips(Request request) throws JSONException {
		JSONArray trips = new JSONArray();
		Calendar at = Calendar.getInstance();
		at.setTime(request.date);
		at.set(Calendar.HOUR_OF_DAY, request.time / 60);
		at.set(Calendar.MINUTE, request.time % 60);
		End from = nearestPlace(request.dep, AvailabilityEndpoints.CATEGORY_BIKESTATION, id -> AvailabilityEndpoints.freeBikes(id, at) > 0);
		End to = nearestPlace(request.arr, AvailabilityEndpoints.CATEGORY_BIKESTATION,
				id -> AvailabilityEndpoints.freeBikes(id, at) < AvailabilityEndpoints.bikeCapacity(id));
		int maxWalk = intParam(request.query, "MaxWalkDist", MAX_WALK_DIST);
		if (from == null || to == null || from.id.equals(to.id) || from.walk > maxWalk || to.walk > maxWalk) {
			return trips;
		}
		int bikeDistance = distance(from, to), bike = minutes(bikeDistance, intParam(request.query, "BikeVelocity", BIKE_SPEED));
		int walkDep = minutes(from.walk, WALK_SPEED), walkArr = minutes(to.walk, WALK_SPEED);
		int start = request.arriveBy ? request.time - walkDep - bike - walkArr : request.time;
		JSONArray sections = new JSONArray();
		if (from.walk > 0) {
			sections.put(leg("WALK", request.dep, from, request.date, start, start + walkDep, from.walk));
		}
		sections.put(leg("BICYCLE", from, to, request.date, start + walkDep, start + walkDep + bike, bikeDistance));
		if (to.walk > 0) {
			sections.put(leg("WALK", to, request.arr, request.date, start + walkDep + bike, start + walkDep + bike + walkArr, to.walk));
		}
		trips.put(trip(sections, request.dep, request.arr, request.date, start, start + walkDep + bike + walkArr, 0));
		return trips;
	}

	private static int intParam(Map<String, String> query, String name, int defaultValue) {
		String value = query.get(name);
		return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
	}

	/** Minutes pour parcourir distance metres a speed km/h, arrondies a la minute superieure. */
	private static int minutes(int distance, int speed) {
		return (int) Math.ceil(distance * 60.0 / (speed * 1000.0));
	}

	/**
	 * Un point de depart ou d'arrivee (prefix Dep ou Arr) : un identifiant et son type, ou des
	 * coordonnees (Ma position, une commune) ; null pour un point inconnu.
	 */
	private End end(Map<String, String> query, String prefix) {
		String id = query.get(prefix + "Id"), type = query.get(prefix + "Type");
		End end;
		if (id == null || type == null) {
			String lat = query.get(prefix + "Lat"), lon = query.get(prefix + "Lon");
			if (lat == null || lon == null) {
				throw new NumberFormatException("point: " + id + " " + type);
			}
			end = new End();
			end.type = "COORDINATES";
			end.name = "";
			end.city = "";
			end.lat = Double.parseDouble(lat.replace(',', '.'));
			end.lon = Double.parseDouble(lon.replace(',', '.'));
		} else {
			String value = String.valueOf(Integer.parseInt(id.contains("$") ? id.substring(0, id.indexOf('$')) : id));
			String number = id.contains("$") ? id.substring(id.indexOf('$') + 1) : "";
			if ("STOP_PLACE".equals(type)) {
				end = end("SELECT p.PTANO, al.ALNOM, co.COM_LIBELLE, p.LATITUDE, p.LONGITUDE, p.ALNO FROM POINTARRET p"
						+ " INNER JOIN ARRETLOGIQUE al ON al.ALNO = p.ALNO LEFT JOIN COMMUNE co ON co.COM_ID = p.COMIDENT"
						+ " WHERE p.ALNO = ? ORDER BY p.PTANO LIMIT 1", value, "BOARDING_POSITION");
			} else if ("BOARDING_POSITION".equals(type)) {
				end = end("SELECT p.PTANO, al.ALNOM, co.COM_LIBELLE, p.LATITUDE, p.LONGITUDE, p.ALNO FROM POINTARRET p"
						+ " INNER JOIN ARRETLOGIQUE al ON al.ALNO = p.ALNO LEFT JOIN COMMUNE co ON co.COM_ID = p.COMIDENT"
						+ " WHERE p.PTANO = ?", value, type);
			} else if ("POI".equals(type)) {
				end = end("SELECT lp.LP_ID, lp.LP_LIBELLE, co.COM_LIBELLE, lp.LATITUDE, lp.LONGITUDE FROM LIEUPUBLIC lp"
						+ " LEFT JOIN COMMUNE co ON co.COM_ID = lp.LP_COM_ID WHERE lp.LP_ID = ?", value, type);
			} else if ("ADDRESS".equals(type)) {
				end = address(value, number);
			} else {
				end = null;
			}
			if (end == null) {
				return null;
			}
		}
		if (!end.isStop) {
			nearestStop(end);
		}
		return end;
	}

	/** Le point lu par sql (id, nom, commune, latitude, longitude[, arret logique]) ; null s'il n'y en a pas. */
	private End end(String sql, String id, String type) {
		Cursor c = network.rawQuery(sql, new String[] { id });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			End end = new End();
			end.id = c.getString(0);
			end.type = type;
			end.name = c.getString(1);
			end.city = c.isNull(2) ? "" : c.getString(2);
			end.lat = c.getDouble(3);
			end.lon = c.getDouble(4);
			end.isStop = c.getColumnCount() > 5;
			end.stop = end.isStop ? c.getInt(5) : 0;
			return end;
		} finally {
			c.close();
		}
	}

	/**
	 * Une adresse : le numero place sur les troncons de la voie (TRONCON, bout a bout dans l'ordre de leurs ids),
	 * entre son premier et son dernier numero ; une rue sans numero, en son milieu.
	 */
	private End address(String streetId, String number) {
		Cursor c = network.rawQuery("SELECT v.VOIE_LIBELLE, co.COM_LIBELLE, v.VOIE_BORNE_DEB, v.VOIE_BORNE_FIN,"
				+ " t.LATITUDE_DEB, t.LONGITUDE_DEB, t.LATITUDE_FIN, t.LONGITUDE_FIN FROM VOIRIE v"
				+ " INNER JOIN TRONCON t ON t.VOIE_ID = v.VOIE_ID LEFT JOIN COMMUNE co ON co.COM_ID = v.VOIE_COM_ID"
				+ " WHERE v.VOIE_ID = ? ORDER BY t.TRONCON_ID", new String[] { streetId });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			int first = c.getInt(2), last = c.getInt(3);
			String digits = number.replaceAll("^(\\d*).*", "$1");
			int n = digits.isEmpty() ? first : Math.max(first, Math.min(last, Integer.parseInt(digits)));
			double f = digits.isEmpty() ? 0.5 : last > first ? (n - first) / (double) (last - first) : 0;
			End end = new End();
			end.id = streetId;
			end.type = "ADDRESS";
			end.name = (digits.isEmpty() ? "" : n + " ") + c.getString(0);
			end.city = c.isNull(1) ? "" : c.getString(1);
			// f, fraction de la longueur de la voie : le troncon ou elle tombe, puis la fraction de ce troncon
			double total = 0;
			do {
				total += length(c);
			} while (c.moveToNext());
			c.moveToFirst();
			double share = total == 0 ? 1 : length(c) / total;
			while (f > share && !c.isLast()) {
				f -= share;
				c.moveToNext();
				share = length(c) / total;
			}
			f = share == 0 ? 0 : Math.min(1, f / share);
			end.lat = c.getDouble(4) + f * (c.getDouble(6) - c.getDouble(4));
			end.lon = c.getDouble(5) + f * (c.getDouble(7) - c.getDouble(5));
			return end;
		} finally {
			c.close();
		}
	}

	/** La longueur, en degres, du troncon de la ligne courante de c (colonnes 4 a 7 : debut puis fin). */
	private static double length(Cursor c) {
		return Math.hypot(c.getDouble(6) - c.getDouble(4), c.getDouble(7) - c.getDouble(5));
	}

	/** L'arret logique le plus proche d'un point (sur une ligne), et sa distance. */
	private void nearestStop(End end) {
		end.walk = Integer.MAX_VALUE;
		Cursor c = network.rawQuery("SELECT DISTINCT p.ALNO, p.LATITUDE, p.LONGITUDE FROM POINTARRET p"
				+ " INNER JOIN LIGNEARRET la ON la.PTANO = p.PTANO", null);
		try {
			while (c.moveToNext()) {
				int d = distance(end.lat, end.lon, c.getDouble(1), c.getDouble(2));
				if (d < end.walk) {
					end.walk = d;
					end.stop = c.getInt(0);
				}
			}
		} finally {
			c.close();
		}
	}

	private interface PlaceFilter {
		boolean accepts(int placeId);
	}

	/** Le lieu public de cette categorie le plus proche d'un point (walk : sa distance), parmi ceux que filter accepte. */
	private End nearestPlace(End from, int category, PlaceFilter filter) {
		End best = null;
		Cursor c = network.rawQuery("SELECT lp.LP_ID, lp.LP_LIBELLE, co.COM_LIBELLE, lp.LATITUDE, lp.LONGITUDE FROM LIEUPUBLIC lp"
				+ " INNER JOIN LIEUPUBLIC_CATEGORIE k ON k.LP_ID = lp.LP_ID LEFT JOIN COMMUNE co ON co.COM_ID = lp.LP_COM_ID"
				+ " WHERE k.CATIDENTIFIANT = ?", new String[] { String.valueOf(category) });
		try {
			while (c.moveToNext()) {
				int d = distance(from.lat, from.lon, c.getDouble(3), c.getDouble(4));
				if ((best == null || d < best.walk) && (filter == null || filter.accepts(c.getInt(0)))) {
					best = new End();
					best.id = c.getString(0);
					best.type = "POI";
					best.name = c.getString(1);
					best.city = c.isNull(2) ? "" : c.getString(2);
					best.lat = c.getDouble(3);
					best.lon = c.getDouble(4);
					best.walk = d;
				}
			}
		} finally {
			c.close();
		}
		return best;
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
		return distance(Double.parseDouble(a.lat), Double.parseDouble(a.lon), Double.parseDouble(b.lat), Double.parseDouble(b.lon));
	}

	private static int distance(End a, End b) {
		return distance(a.lat, a.lon, b.lat, b.lon);
	}

	private static int distance(double latA, double lonA, double latB, double lonB) {
		double lat1 = Math.toRadians(latA), lat2 = Math.toRadians(latB);
		double dLat = lat2 - lat1, dLon = Math.toRadians(lonB - lonA);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static LineStop at(Ride ride, int order) {
		return ride.stops.get(order - 1);
	}

	private static JSONObject point(LineStop stop, Date date, int time) throws JSONException {
		return new JSONObject().put("Time", dateTime(date, time)).put("StopPlace", place(stop));
	}

	private static JSONObject place(LineStop stop) throws JSONException {
		JSONObject place = new JSONObject();
		place.put("id", String.valueOf(stop.stopId));
		place.put("Name", stop.name);
		place.put("Type", "BOARDING_POSITION");
		place.put("CityName", stop.city);
		place.put("TimeSourceType", "THEORICAL");
		place.put("Position", new JSONObject().put("Lat", stop.lat).put("Long", stop.lon));
		return place;
	}

	/** Un lieu, une adresse ou des coordonnees (Site d'un trajet a pied, a velo ou en voiture) ; l'id est null pour des coordonnees. */
	private static JSONObject site(End end) throws JSONException {
		JSONObject site = new JSONObject();
		site.put("id", end.id == null ? JSONObject.NULL : end.id);
		site.put("Name", end.name);
		site.put("Type", end.type);
		site.put("CityName", end.city);
		site.put("Position", new JSONObject().put("Lat", String.valueOf(end.lat)).put("Long", String.valueOf(end.lon)));
		return site;
	}

	private static End end(LineStop stop) {
		End end = new End();
		end.id = String.valueOf(stop.stopId);
		end.type = "BOARDING_POSITION";
		end.name = stop.name;
		end.city = stop.city;
		end.lat = Double.parseDouble(stop.lat);
		end.lon = Double.parseDouble(stop.lon);
		return end;
	}

	/** Un trajet sans transport en commun (Leg) de from a to, d'un seul troncon (PathLink). */
	private static JSONObject leg(String mode, End from, End to, Date date, int start, int end, int distance) throws JSONException {
		JSONObject departure = new JSONObject().put("Time", dateTime(date, start)).put("Site", site(from));
		JSONObject arrival = new JSONObject().put("Time", dateTime(date, end)).put("Site", site(to));
		JSONObject link = new JSONObject().put("Departure", departure).put("Arrival", arrival)
				.put("Distance", distance).put("Duration", duration(end - start));
		return leg(mode, from, to, date, start, end, distance, new JSONArray().put(link));
	}

	/** Un trajet sans transport en commun (Leg) de from a to, par ces troncons (PathLink). */
	private static JSONObject leg(String mode, End from, End to, Date date, int start, int end, int distance, JSONArray links) throws JSONException {
		JSONObject departure = new JSONObject().put("Time", dateTime(date, start)).put("Site", site(from));
		JSONObject arrival = new JSONObject().put("Time", dateTime(date, end)).put("Site", site(to));
		JSONObject leg = new JSONObject().put("TransportMode", mode).put("Departure", departure).put("Arrival", arrival)
				.put("Distance", distance).put("Duration", duration(end - start))
				.put("pathLinks", new JSONObject().put("PathLink", links));
		return new JSONObject().put("Leg", leg);
	}

	/** Les troncons du chemin, et en ligne droite du depart au premier et du dernier a l'arrivee. */
	private static int roadDistance(List<RoadEndpoints.Way> route, End from, End to) {
		int distance = distance(from.lat, from.lon, route.get(0).fromLat, route.get(0).fromLon);
		for (RoadEndpoints.Way way : route) {
			distance += way.distance;
		}
		return distance + distance(route.get(route.size() - 1).toLat, route.get(route.size() - 1).toLon, to.lat, to.lon);
	}

	/**
	 * Les PathLink d'un trajet en voiture par ces troncons (id du troncon et sens, lus par
	 * RoadEventsManager) ; chacun a son heure de la minute start a la minute end, au prorata de la
	 * distance parcourue.
	 */
	private static JSONArray roadLinks(List<RoadEndpoints.Way> route, End from, End to, Date date, int start, int end) throws JSONException {
		List<End> points = new ArrayList<End>();
		points.add(from);
		for (RoadEndpoints.Way way : route) {
			points.add(roadEnd(way, way.fromLat, way.fromLon));
		}
		RoadEndpoints.Way last = route.get(route.size() - 1);
		points.add(roadEnd(last, last.toLat, last.toLon));
		points.add(to);
		int total = roadDistance(route, from, to), done = 0;
		JSONArray links = new JSONArray();
		for (int i = 0; i + 1 < points.size(); i++) {
			End a = points.get(i), b = points.get(i + 1);
			RoadEndpoints.Way way = i > 0 && i <= route.size() ? route.get(i - 1) : null;
			int d = way != null ? way.distance : distance(a, b);
			if (d == 0) {
				continue;
			}
			int t0 = start + (int) ((long) (end - start) * done / total), t1 = start + (int) ((long) (end - start) * (done + d) / total);
			done += d;
			JSONObject link = new JSONObject()
					.put("Departure", new JSONObject().put("Time", dateTime(date, t0)).put("Site", site(a)))
					.put("Arrival", new JSONObject().put("Time", dateTime(date, t1)).put("Site", site(b)))
					.put("Distance", d).put("Duration", duration(t1 - t0));
			if (way != null) {
				link.put("id", way.id).put("direction", way.direction);
			}
			links.put(link);
		}
		return links;
	}

	/** Un bout de troncon, nomme par sa voie. */
	private static End roadEnd(RoadEndpoints.Way way, double lat, double lon) {
		End end = new End();
		end.id = String.valueOf(way.id);
		end.type = "ROAD_LINK";
		end.name = way.street;
		end.city = way.city;
		end.lat = lat;
		end.lon = lon;
		return end;
	}

	/** Un trajet (Trip) de ces sections, de start a end (minutes du jour demande). */
	private static JSONObject trip(JSONArray sections, End dep, End arr, Date date, int start, int end, int interchanges) throws JSONException {
		int distance = 0;
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.getJSONObject(i);
			distance += (section.has("Leg") ? section.getJSONObject("Leg") : section.getJSONObject("PTRide")).getInt("Distance");
		}
		JSONObject result = new JSONObject();
		result.put("Departure", new JSONObject().put("Time", dateTime(date, start)).put("Site", site(dep)));
		result.put("Arrival", new JSONObject().put("Time", dateTime(date, end)).put("Site", site(arr)));
		result.put("DepartureTime", dateTime(date, start));
		result.put("ArrivalTime", dateTime(date, end));
		result.put("Duration", duration(end - start));
		result.put("Distance", distance);
		result.put("InterchangeNumber", interchanges);
		result.put("sections", new JSONObject().put("Section", sections));
		return result;
	}

	/** Les courses du trajet, et la marche (walkDep, walkArr minutes) depuis ou vers un bout qui n'est pas un arret. */
	private JSONObject trip(Ride[] trip, Date date, End dep, int walkDep, End arr, int walkArr) throws JSONException {
		JSONArray sections = new JSONArray();
		Ride first = trip[0], last = trip[trip.length - 1];
		End boarding = end(at(first, first.from)), alighting = end(at(last, last.to));
		int start = first.departure() - (dep.isStop ? 0 : walkDep), end = last.arrival() + (arr.isStop ? 0 : walkArr);
		if (!dep.isStop) {
			sections.put(leg("WALK", dep, boarding, date, start, first.departure(), distance(dep, boarding)));
		}
		for (Ride ride : trip) {
			sections.put(new JSONObject().put("PTRide", section(ride, date)));
		}
		if (!arr.isStop) {
			sections.put(leg("WALK", alighting, arr, date, last.arrival(), end, distance(alighting, arr)));
		}
		JSONObject result = trip(sections, dep, arr, date, start, end, trip.length - 1);
		if (dep.isStop) {
			result.put("Departure", point(at(first, first.from), date, first.departure()));
		}
		if (arr.isStop) {
			result.put("Arrival", point(at(last, last.to), date, last.arrival()));
		}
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
