// Stand-in for the transport operator's disruption web service (url_disruption: GetActualDisruptions), answering from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Les perturbations en cours du reseau, calculees sur les lignes de la base a la date de la requete :
 * travaux sur la ligne 2 aujourd'hui (son arret du milieu n'est pas desservi), une deviation de la
 * ligne A depuis hier et pour une semaine (deux arrets du milieu de son parcours non desservis), et des
 * travaux de nuit annonces sur la ligne 1 dans trois jours, que l'application ne montre pas encore parmi
 * les perturbations en cours d'une ligne.
 * Version des perturbations demandee par l'application (AppMain.getApiVersionDisruption) : 2, lang=fr|en,
 * dates "/Date(ms+hhmm)/", DisruptedStops[{StopId}] ; un lang numerique (version 0) rend les dates en
 * texte (yyyy-MM-dd HH:mm:ss) et DisruptedStopPoints[{StopPointId}].
 */
public class DisruptionEndpoints implements Endpoints {

	public static final String PATH_DISRUPTIONS = "/api/disruption/GetActualDisruptions/json";

	/** Niveaux de service (arrays_disruptions.xml disruption_service_level_id : 2 avertissement, 3 alerte). */
	private static final int LEVEL_DIVERTED = 2;
	private static final int LEVEL_NOT_SERVED = 3;
	/** Causes et types (config_disruptions.xml). */
	private static final int CAUSE_EVENT = 1;
	private static final int CAUSE_ROADWORKS = 2;
	private static final int TYPE_JOURNEY_MODIFICATIONS = 8;
	private static final int TYPE_ROADWORKS = 9;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_DISRUPTIONS, exchange -> {
			try {
				Map<String, String> params = Endpoints.query(exchange);
				String lang = params.getOrDefault("lang", "fr");
				boolean v0 = lang.matches("\\d+");
				boolean fr = v0 ? "1".equals(lang) : !"en".equalsIgnoreCase(lang);
				Endpoints.replyData(exchange, disruptions(network, LocalDate.now(), fr, v0));
			} finally {
				exchange.close();
			}
		});
	}

	/** Un arret d'une ligne dans un sens. */
	private static class LineStop {
		int stopId, order, direction, logicalId;
		String name;
	}

	static String disruptions(SQLiteDatabase network, LocalDate today, boolean fr, boolean v0) {
		List<String> items = new ArrayList<String>();

		// Travaux sur la ligne 2, aujourd'hui : l'arret du milieu du parcours n'est pas desservi.
		int line2 = lineId(network, "2");
		if (line2 > 0) {
			List<LineStop> stops = stops(network, line2);
			LineStop skipped = middle(stops, 1, 0);
			String name = fr ? "Ligne 2 : travaux, arrêt " + skipped.name + " non desservi" : "Line 2: works, stop " + skipped.name + " not served";
			String text = fr ? "<p>En raison de travaux de voirie, l'arrêt <b>" + skipped.name + "</b> n'est pas desservi aujourd'hui dans les deux sens.</p>"
					: "<p>Due to road works, the stop <b>" + skipped.name + "</b> is not served today in both directions.</p>";
			items.add(disruption(1000 + line2, name, text, CAUSE_ROADWORKS, TYPE_ROADWORKS,
					today.atStartOfDay(), today.atTime(23, 59, 59), line2, new int[] { 1, 2 }, LEVEL_NOT_SERVED,
					fr ? "Arrêt non desservi" : "Stop not served", sameLogical(stops, skipped), v0));
		}

		// Deviation de la ligne A, d'hier a dans une semaine : les deux arrets du milieu ne sont pas desservis.
		int lineA = lineId(network, "A");
		if (lineA > 0) {
			List<LineStop> stops = stops(network, lineA);
			LineStop first = middle(stops, 1, 0);
			LineStop second = middle(stops, 1, 1);
			List<LineStop> skipped = sameLogical(stops, first);
			skipped.addAll(sameLogical(stops, second));
			String name = fr ? "Ligne A : déviation" : "Line A: diversion";
			String text = fr ? "<p>En raison d'une manifestation, la ligne A est déviée. Les arrêts <b>" + first.name + "</b> et <b>" + second.name + "</b> ne sont pas desservis.</p>"
					: "<p>Due to an event, line A is diverted. The stops <b>" + first.name + "</b> and <b>" + second.name + "</b> are not served.</p>";
			items.add(disruption(1000 + lineA, name, text, CAUSE_EVENT, TYPE_JOURNEY_MODIFICATIONS,
					today.minusDays(1).atTime(5, 0), today.plusDays(7).atTime(21, 0), lineA, new int[] { 1, 2 }, LEVEL_DIVERTED,
					fr ? "Déviation" : "Diversion", skipped, v0));
		}

		// Travaux de nuit sur la ligne 1, annonces : dans trois jours, de 20 h au lendemain 5 h.
		int line1 = lineId(network, "1");
		if (line1 > 0) {
			List<LineStop> stops = stops(network, line1);
			LineStop skipped = middle(stops, 1, 0);
			LocalDate day = today.plusDays(3);
			String name = fr ? "Ligne 1 : travaux de nuit" : "Line 1: night works";
			String text = fr ? "<p>Des travaux de nuit sont prévus : l'arrêt <b>" + skipped.name + "</b> ne sera pas desservi vers " + terminus(stops, 1) + ".</p>"
					: "<p>Night works are planned: the stop <b>" + skipped.name + "</b> will not be served towards " + terminus(stops, 1) + ".</p>";
			items.add(disruption(1000 + line1, name, text, CAUSE_ROADWORKS, TYPE_ROADWORKS,
					day.atTime(20, 0), day.plusDays(1).atTime(5, 0), line1, new int[] { 1 }, LEVEL_NOT_SERVED,
					fr ? "Arrêt non desservi" : "Stop not served", inDirection(sameLogical(stops, skipped), 1), v0));
		}
		return "[" + String.join(",", items) + "]";
	}

	private static String disruption(int id, String name, String description, int cause, int type, LocalDateTime begin, LocalDateTime end,
			int lineId, int[] directions, int level, String levelName, List<LineStop> stops, boolean v0) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"Id\":").append(id)
				.append(",\"Name\":").append(json(name))
				.append(",\"Description\":").append(json(description))
				.append(",\"Cause\":{\"Id\":").append(cause).append('}')
				.append(",\"DisruptionType\":{\"Id\":").append(type).append('}');
		if (v0) {
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			sb.append(",\"BeginValidityDateString\":").append(json(begin.format(f)))
					.append(",\"EndValidityDateString\":").append(json(end.format(f)));
		} else {
			sb.append(",\"BeginValidityDate\":").append(json(jsonDate(begin)))
					.append(",\"EndValidityDate\":").append(json(jsonDate(end)))
					.append(",\"AttachedFiles\":[]");
		}
		String serviceLevel = "{\"Id\":" + level + ",\"Name\":" + json(levelName) + "}";
		sb.append(",\"DisruptedLines\":[");
		for (int i = 0; i < directions.length; i++) {
			sb.append(i > 0 ? "," : "").append("{\"LineId\":").append(lineId).append(",\"Direction\":").append(directions[i])
					.append(",\"ServiceLevel\":").append(serviceLevel).append('}');
		}
		sb.append("],\"").append(v0 ? "DisruptedStopPoints" : "DisruptedStops").append("\":[");
		for (int i = 0; i < stops.size(); i++) {
			sb.append(i > 0 ? "," : "").append("{\"").append(v0 ? "StopPointId" : "StopId").append("\":").append(stops.get(i).stopId)
					.append(",\"ServiceLevel\":").append(serviceLevel).append('}');
		}
		return sb.append("]}").toString();
	}

	private static int lineId(SQLiteDatabase network, String number) {
		Cursor c = network.rawQuery("SELECT LIGNO FROM LIGNE WHERE LIGNUMCOMMERCIAL = ?", new String[] { number });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static List<LineStop> stops(SQLiteDatabase network, int lineId) {
		List<LineStop> stops = new ArrayList<LineStop>();
		Cursor c = network.rawQuery("SELECT l.PTANO, l.ALIORDRE, l.SENS, p.ALNO, al.ALNOM FROM LIGNEARRET l"
				+ " INNER JOIN POINTARRET p ON p.PTANO = l.PTANO INNER JOIN ARRETLOGIQUE al ON al.ALNO = p.ALNO"
				+ " WHERE l.LIGNO = ? ORDER BY l.SENS, l.ALIORDRE", new String[] { String.valueOf(lineId) });
		try {
			while (c.moveToNext()) {
				LineStop s = new LineStop();
				s.stopId = c.getInt(0);
				s.order = c.getInt(1);
				s.direction = c.getInt(2);
				s.logicalId = c.getInt(3);
				s.name = c.getString(4);
				stops.add(s);
			}
		} finally {
			c.close();
		}
		return stops;
	}

	/** L'arret du milieu du parcours dans un sens, decale de shift arrets. */
	private static LineStop middle(List<LineStop> stops, int direction, int shift) {
		List<LineStop> inDirection = inDirection(stops, direction);
		return inDirection.get((inDirection.size() - 1) / 2 + shift);
	}

	/** Le nom du terminus d'un sens. */
	private static String terminus(List<LineStop> stops, int direction) {
		List<LineStop> inDirection = inDirection(stops, direction);
		return inDirection.get(inDirection.size() - 1).name;
	}

	private static List<LineStop> inDirection(List<LineStop> stops, int direction) {
		List<LineStop> result = new ArrayList<LineStop>();
		for (LineStop s : stops) {
			if (s.direction == direction) {
				result.add(s);
			}
		}
		return result;
	}

	/** Les points d'arret de la ligne (les deux sens) sur le meme arret logique. */
	private static List<LineStop> sameLogical(List<LineStop> stops, LineStop stop) {
		List<LineStop> result = new ArrayList<LineStop>();
		for (LineStop s : stops) {
			if (s.logicalId == stop.logicalId) {
				result.add(s);
			}
		}
		return result;
	}

	private static String jsonDate(LocalDateTime dateTime) {
		ZonedDateTime zoned = dateTime.atZone(ZoneId.systemDefault());
		int offsetMinutes = zoned.getOffset().getTotalSeconds() / 60;
		return String.format("/Date(%d%s%02d%02d)/", zoned.toInstant().toEpochMilli(), offsetMinutes < 0 ? "-" : "+",
				Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			default:
				if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.append('"').toString();
	}
}
