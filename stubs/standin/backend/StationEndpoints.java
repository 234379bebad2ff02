// Stand-in for the transport operator's train station web services (url_transport_get_next_station_passing_times: GetNextStationPassingTimes, url_transport_get_next_station_detail: GetNextStationDetail), computed from the sample network like TimetableEndpoints.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les prochains trains d'une gare et le detail d'un train. Les courses sont celles de
 * TimetableEndpoints (une toutes les 20 minutes de 06:00 a 21:00 au premier arret, 3 minutes entre
 * deux arrets), sur chaque ligne qui dessert le point d'arret ; apres la derniere course du jour
 * viennent celles du lendemain. Le numero d'un train : 877, le sens puis le rang de la course (2 chiffres).
 */
public class StationEndpoints implements Endpoints {

	static final String PATH_PASSING_TIMES = "/api/timetable/GetNextStationPassingTimes/json";
	static final String PATH_DETAIL = "/api/timetable/GetNextStationDetail/json";

	/** TimeType : 1 un depart (premier arret), 2 une arrivee (terminus), 0 un passage (les deux). */
	static final int TIME_TYPE_PASSING = 0;
	static final int TIME_TYPE_DEPARTURE = 1;
	static final int TIME_TYPE_ARRIVAL = 2;

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_PASSING_TIMES, Endpoints.handler(this::passingTimes));
		server.createContext(PATH_DETAIL, Endpoints.handler(this::detail));
	}

	/** Un arret d'une ligne dans un sens : le parcours, son premier et son dernier arret. */
	private static class Course {
		int lineId;
		int sens;
		int order;
		int lastOrder;
		int originId;
		int destinationId;
		String originName;
		String destinationName;
		String mode;
		String number;

		int timeType() {
			return order == 1 ? TIME_TYPE_DEPARTURE : order == lastOrder ? TIME_TYPE_ARRIVAL : TIME_TYPE_PASSING;
		}
	}

	/** Les lignes qui desservent le point d'arret, dans chaque sens. */
	private List<Course> courses(int stopId) {
		List<Course> courses = new ArrayList<Course>();
		try (Cursor c = network.rawQuery("SELECT a.LIGNO, a.SENS, a.ALIORDRE, m.MOTLIB, l.LIGNUMCOMMERCIAL FROM LIGNEARRET a"
				+ " INNER JOIN LIGNE l ON l.LIGNO = a.LIGNO INNER JOIN MODETRANSPORT m ON m.MOTNO = l.MOTNO"
				+ " WHERE a.PTANO = ? ORDER BY a.LIGNO, a.SENS", new String[] { String.valueOf(stopId) })) {
			while (c.moveToNext()) {
				Course course = new Course();
				course.lineId = c.getInt(0);
				course.sens = c.getInt(1);
				course.order = c.getInt(2);
				course.mode = c.getString(3);
				course.number = c.getString(4);
				courses.add(course);
			}
		}
		for (Course course : courses) {
			try (Cursor c = network.rawQuery("SELECT a.PTANO, a.ALIORDRE, p.PTANOM FROM LIGNEARRET a INNER JOIN POINTARRET p ON p.PTANO = a.PTANO"
					+ " WHERE a.LIGNO = ? AND a.SENS = ? ORDER BY a.ALIORDRE",
					new String[] { String.valueOf(course.lineId), String.valueOf(course.sens) })) {
				while (c.moveToNext()) {
					if (c.isFirst()) {
						course.originId = c.getInt(0);
						course.originName = c.getString(2);
					}
					course.destinationId = c.getInt(0);
					course.destinationName = c.getString(2);
					course.lastOrder = c.getInt(1);
				}
			}
		}
		return courses;
	}

	/** Une date JSON de l'exploitant : /Date(millisecondes+hhmm)/. */
	static String jsonDate(long millis) {
		int offset = TimeZone.getDefault().getOffset(millis) / 60000;
		return String.format("/Date(%d%c%02d%02d)/", millis, offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60);
	}

	static String trainNumber(int sens, int k) {
		return String.format("877%d%02d", sens, k);
	}

	/**
	 * url_transport_get_next_station_passing_times (HourStationNextActivity) : les prochains
	 * passages au point d'arret stopid a partir de maintenant (l'application envoie une date vide),
	 * au plus maxitemsbytype departs et maxitemsbytype arrivees.
	 */
	private Object passingTimes(Map<String, String> query) throws JSONException {
		int stopId = Integer.parseInt(query.get("stopid"));
		int max = Integer.parseInt(query.get("maxitemsbytype"));
		long now = System.currentTimeMillis() / 60000 * 60000;
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		// Les passages du jour puis du lendemain, dans l'ordre des heures
		List<long[]> passings = new ArrayList<long[]>();
		List<Course> courses = courses(stopId);
		for (int day = 0; day < 2; day++) {
			for (int i = 0; i < courses.size(); i++) {
				for (int k = 0; k < TimetableEndpoints.journeyCount(); k++) {
					Calendar time = (Calendar) midnight.clone();
					time.add(Calendar.DAY_OF_MONTH, day);
					time.add(Calendar.MINUTE, TimetableEndpoints.passingTime(k, courses.get(i).order));
					if (time.getTimeInMillis() >= now) {
						passings.add(new long[] { time.getTimeInMillis(), i, k });
					}
				}
			}
		}
		passings.sort((a, b) -> Long.compare(a[0], b[0]));

		JSONArray data = new JSONArray();
		int departures = 0;
		int arrivals = 0;
		for (long[] passing : passings) {
			Course course = courses.get((int) passing[1]);
			int k = (int) passing[2];
			int type = course.timeType();
			boolean departure = type != TIME_TYPE_ARRIVAL;
			boolean arrival = type != TIME_TYPE_DEPARTURE;
			if ((departure && departures >= max) || (arrival && arrivals >= max)) {
				continue;
			}
			departures += departure ? 1 : 0;
			arrivals += arrival ? 1 : 0;
			JSONObject hour = new JSONObject();
			hour.put("StopId", stopId);
			hour.put("LineId", course.lineId);
			hour.put("Direction", course.sens);
			hour.put("OriginId", course.originId);
			hour.put("OriginName", course.originName);
			hour.put("DestinationId", course.destinationId);
			hour.put("DestinationName", course.destinationName);
			hour.put("AimedTime", jsonDate(passing[0]));
			hour.put("PredictedTime", JSONObject.NULL);
			hour.put("RealTime", JSONObject.NULL);
			hour.put("TimeType", type);
			hour.put("VehicleJourneyId", TimetableEndpoints.vehicleJourneyId(course.lineId, course.sens, k));
			hour.put("VehicleJourneyRef", trainNumber(course.sens, k));
			hour.put("TransportMode", course.mode);
			hour.put("VehicleType", course.number);
			hour.put("BoardingPoint", "Voie " + course.sens);
			data.put(hour);
		}
		return data;
	}

	/**
	 * url_transport_get_next_station_detail (HourStationNextDetailsActivity) : le passage de la
	 * course vehiclejourneyid a chaque arret de la ligne lineid dans le sens direction, le jour
	 * datetime ; une course qui ne dessert pas stopid n'a aucun passage.
	 */
	private Object detail(Map<String, String> query) throws JSONException {
		int stopId = Integer.parseInt(query.get("stopid"));
		int lineId = Integer.parseInt(query.get("lineid"));
		int sens = Integer.parseInt(query.get("direction"));
		int id = Integer.parseInt(query.get("vehiclejourneyid"));
		TimetableEndpoints.minuteOfDay(query.get("datetime"));
		int k = id - TimetableEndpoints.vehicleJourneyId(lineId, sens, 0);

		JSONArray hours = new JSONArray();
		if (k >= 0 && k < TimetableEndpoints.journeyCount()) {
			boolean served = false;
			for (TimetableEndpoints.LineStop stop : TimetableEndpoints.lineStops(network, lineId, sens)) {
				served |= stop.stopId == stopId;
				hours.put(TimetableEndpoints.hour(stop.stopId, lineId, stop.order, id, TimetableEndpoints.passingTime(k, stop.order)));
			}
			if (!served) {
				hours = new JSONArray();
			}
		}
		return new JSONObject().put("Hours", hours);
	}
}
