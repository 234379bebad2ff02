// Stand-in for the transport operator's crowdsourcing web services (url_crowd_sourcing: GetEvents, url_crowd_sourcing_submit, _confirm, _deny): travellers' road reports kept in memory.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signalements des voyageurs, en memoire (un serveur par JVM, donc partages entre les tests d'une classe).
 * Chaque signalement est rattache a la voie dont un troncon passe au plus pres (RoadEndpoints.nearestRoad).
 * Au demarrage, deux signalements d'autres voyageurs, sur le troncon de leur voie : une route fermee au debut
 * de la rue Jean Jaures depuis deux jours, un bouchon au milieu du quai Brescon depuis 25 heures.
 * SubmitEvent {"RoadDisruptionTypeId", "Coordinates":{Latitude, Longitude}} -> Data/Result = id ;
 * ConfirmEvent {"RoadDisruptionId", ...} : le signalement est date de maintenant et prolonge ;
 * DenyEvent {"RoadDisruptionId"} : il prend fin, GetEvents ne le rend plus. Un id inconnu : StatusCode 404.
 */
public class CrowdSourcingEndpoints implements Endpoints {

	public static final String PATH_GET_EVENTS = "/api/crowdsourcing/GetEvents/json";
	public static final String PATH_SUBMIT = "/api/crowdsourcing/SubmitEvent";
	public static final String PATH_CONFIRM = "/api/crowdsourcing/ConfirmEvent";
	public static final String PATH_DENY = "/api/crowdsourcing/DenyEvent";

	/** Types (CrowdSourcingEventType) : 1 route fermee, 2 accident, 3 bouchon. */
	static final int TYPE_ROAD_CLOSED = 1;
	static final int TYPE_TRAFFIC_JAM = 3;

	private static final long HOUR = 3_600_000L;

	/** Un signalement : position, type, voie, date du dernier signalement ou de la derniere confirmation, fin de validite. */
	private static class Report {
		int id, type;
		double latitude, longitude;
		int streetId;
		String roadName;
		long recordedAt, end;
	}

	private final Map<Integer, Report> reports = new LinkedHashMap<Integer, Report>();
	private int nextId = 1;
	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		long now = System.currentTimeMillis();
		try {
			add(TYPE_ROAD_CLOSED, streetPoint(network, "Rue Jean Jaurès", 0.05), now - 48 * HOUR, now + 5 * 24 * HOUR);
			add(TYPE_TRAFFIC_JAM, streetPoint(network, "Quai Brescon", 0.5), now - 25 * HOUR, now + 24 * HOUR);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		server.createContext(PATH_GET_EVENTS, exchange -> {
			try {
				Endpoints.replyData(exchange, events(System.currentTimeMillis()));
			} finally {
				exchange.close();
			}
		});
		server.createContext(PATH_SUBMIT, exchange -> answer(exchange, this::submit));
		server.createContext(PATH_CONFIRM, exchange -> answer(exchange, this::confirm));
		server.createContext(PATH_DENY, exchange -> answer(exchange, this::deny));
	}

	/** Validite d'un signalement selon son type : une route fermee dure plus qu'un accident ou un bouchon. */
	private static long validity(int type) {
		return type == TYPE_ROAD_CLOSED ? 24 * HOUR : HOUR;
	}

	private synchronized Report add(int type, double[] position, long recordedAt, long end) throws JSONException {
		Report report = new Report();
		report.id = nextId++;
		report.type = type;
		report.latitude = position[0];
		report.longitude = position[1];
		report.recordedAt = recordedAt;
		report.end = end;
		JSONObject road = RoadEndpoints.nearestRoad(network, position[0], position[1]);
		report.streetId = road.getInt("Id");
		report.roadName = road.getString("Name");
		reports.put(report.id, report);
		return report;
	}

	/** Le point du premier troncon de la voie de ce nom a cette fraction de sa longueur. */
	private static double[] streetPoint(SQLiteDatabase network, String name, double fraction) {
		Cursor c = network.rawQuery("SELECT T.LATITUDE_DEB, T.LONGITUDE_DEB, T.LATITUDE_FIN, T.LONGITUDE_FIN"
				+ " FROM VOIRIE V JOIN TRONCON T ON T.VOIE_ID = V.VOIE_ID WHERE V.VOIE_LIBELLE = ? ORDER BY T.TRONCON_ID LIMIT 1",
				new String[] { name });
		try {
			c.moveToFirst();
			return new double[] { c.getDouble(0) + fraction * (c.getDouble(2) - c.getDouble(0)),
					c.getDouble(1) + fraction * (c.getDouble(3) - c.getDouble(1)) };
		} finally {
			c.close();
		}
	}

	/** Data[] lu par CrowdSourcingDataParser.parseEventList : les signalements encore valides. */
	private synchronized String events(long now) {
		List<String> items = new ArrayList<String>();
		for (Report r : reports.values()) {
			if (r.end > now) {
				items.add("{\"Id\":" + r.id + ",\"Coordinates\":{\"Latitude\":" + r.latitude + ",\"Longitude\":" + r.longitude + "}"
						+ ",\"DisruptionType\":{\"Id\":" + r.type + "},\"EndValidityDate\":\"" + jsonDate(r.end) + "\""
						+ ",\"RecordedAtTime\":\"" + jsonDate(r.recordedAt) + "\",\"StreetId\":" + r.streetId
						+ ",\"RoadName\":" + JSONObject.quote(r.roadName) + "}");
			}
		}
		return "[" + String.join(",", items) + "]";
	}

	private String submit(JSONObject body) throws JSONException {
		int type = body.getInt("RoadDisruptionTypeId");
		JSONObject coordinates = body.getJSONObject("Coordinates");
		long now = System.currentTimeMillis();
		Report report = add(type, new double[] { coordinates.getDouble("Latitude"), coordinates.getDouble("Longitude") }, now, now + validity(type));
		return "{\"StatusCode\":200,\"Message\":\"\",\"Data\":{\"Result\":" + report.id + "}}";
	}

	private String confirm(JSONObject body) throws JSONException {
		return change(body, (report, now) -> {
			report.recordedAt = now;
			report.end = Math.max(report.end, now + validity(report.type));
		});
	}

	private String deny(JSONObject body) throws JSONException {
		return change(body, (report, now) -> report.end = now);
	}

	private interface Change {
		void apply(Report report, long now);
	}

	/** Change le signalement RoadDisruptionId encore valide ; inconnu ou deja fini : 404. */
	private synchronized String change(JSONObject body, Change change) throws JSONException {
		Report report = reports.get(body.getInt("RoadDisruptionId"));
		long now = System.currentTimeMillis();
		if (report == null || report.end <= now) {
			return notFound();
		}
		change.apply(report, now);
		return "{\"StatusCode\":200,\"Message\":\"\",\"Data\":null}";
	}

	private static String notFound() {
		return "{\"StatusCode\":404,\"Message\":\"Unknown report\",\"Data\":null}";
	}

	/** Date "/Date(ms+hhmm)/" que le parseur ramene aux millisecondes. */
	private static String jsonDate(long ms) {
		int offsetMinutes = ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochMilli(ms)).getTotalSeconds() / 60;
		return String.format("/Date(%d%s%02d%02d)/", ms, offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
	}

	private interface Action {
		String run(JSONObject body) throws JSONException;
	}

	private static void answer(HttpExchange exchange, Action action) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				Endpoints.reply(exchange, 405, "text/plain; charset=utf-8", "POST only");
				return;
			}
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Endpoints.reply(exchange, 200, "application/json; charset=utf-8", action.run(body));
		} catch (JSONException e) {
			Endpoints.replyBadRequest(exchange);
		} finally {
			exchange.close();
		}
	}
}
