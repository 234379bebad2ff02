// Stand-in for the transport operator's road web services (url_disruption_events: GetDisruptionEvents, url_road_traffic: GetTrafficImage, url_bikepath: GetBikePathImage, url_get_nearest_road: GetNearestRoad, url_road_disruptions: GetRoadLinksDetails), answering from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * La voirie du reseau : les evenements routiers (EVENEMENT_ROUTIER) en cours ou a venir a la date de
 * la requete, chacun au milieu de son troncon (TRONCON) ; la voie dont un troncon passe au plus pres
 * d'un point ; les images de trafic et de pistes cyclables, qui ne sont pas rendues : une image unie,
 * semi-transparente, de la taille demandee pour le cadre demande, en PNG a palette non compresse ;
 * les details des troncons d'un trajet en voiture suivi (vitesse par defaut, longueur, evenements en
 * cours) et le chemin d'une voiture par les troncons, que suit le calculateur (JourneyEndpoints).
 */
public class RoadEndpoints implements Endpoints {

	public static final String PATH_EVENTS = "/api/disruption/GetDisruptionEvents/json";
	public static final String PATH_TRAFFIC_IMAGE = "/api/traffic/GetTrafficImage";
	public static final String PATH_BIKEPATH_IMAGE = "/api/traffic/GetBikePathImage";
	public static final String PATH_NEAREST_ROAD = "/api/road/GetNearestRoad/json";
	public static final String PATH_ROAD_LINKS = "/api/road/GetRoadLinksDetails/json";

	/** WsUrl.getServiceDisruptionEventsUrl : la date de la requete, sans ':' ni espace. */
	private static final DateTimeFormatter REQUEST_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm");
	/** Rayon de la Terre, en metres. */
	private static final double EARTH_RADIUS = 6371000;
	/** Dates des evenements d'un troncon (SituationValidityPeriod), lues par Tools.convertTypeDateWithT. */
	private static final DateTimeFormatter XML_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Au-dela, une image demandee est refusee (400). */
	private static final int MAX_IMAGE_SIDE = 4096;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_EVENTS, Endpoints.closing(exchange -> {
			String datetime = Endpoints.query(exchange).get("datetime");
			LocalDateTime at;
			try {
				at = datetime == null ? LocalDateTime.now() : LocalDateTime.parse(datetime, REQUEST_DATETIME);
			} catch (DateTimeParseException e) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
			Endpoints.replyData(exchange, events(network, at).toString());
		}));
		// Trafic en orange, pistes cyclables en vert
		server.createContext(PATH_TRAFFIC_IMAGE, exchange -> image(exchange, (byte) 0xF0, (byte) 0x80, (byte) 0x00));
		server.createContext(PATH_BIKEPATH_IMAGE, exchange -> image(exchange, (byte) 0x20, (byte) 0xA0, (byte) 0x40));
		server.createContext(PATH_NEAREST_ROAD, Endpoints.closing(exchange -> {
			Map<String, String> params = Endpoints.query(exchange);
			double[] point = parsed(exchange, () -> new double[] { Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")) });
			if (point != null) {
				Endpoints.replyData(exchange, nearestRoad(network, point[0], point[1]).toString());
			}
		}));
		// POST {"roadLinkIdDirection":[{"Id":..,"Direction":..}, ...]}, reponse en XML
		server.createContext(PATH_ROAD_LINKS, Endpoints.closing(exchange -> {
			JSONArray asked;
			try {
				asked = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.getJSONArray("roadLinkIdDirection");
			} catch (JSONException e) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
			Endpoints.reply(exchange, 200, "application/xml; charset=utf-8", roadLinks(network, asked, LocalDateTime.now()));
		}));
	}

	/** Les nombres lus dans la requete ; null, la reponse 400 envoyee, quand l'un manque ou n'en est pas un. */
	private static <T> T parsed(HttpExchange exchange, Supplier<T> numbers) throws IOException {
		try {
			return numbers.get();
		} catch (NullPointerException | NumberFormatException e) {
			Endpoints.replyBadRequest(exchange);
			return null;
		}
	}

	/**
	 * Les evenements dont la fin suit la date de la requete, au format lu par
	 * ServiceDisruptionEvent.parsingV2 : un point (le milieu du troncon) nomme par sa voie, une periode,
	 * la qualification DATEX qui donne le type de l'evenement et le commentaire en francais.
	 */
	private static JSONArray events(SQLiteDatabase network, LocalDateTime at) throws JSONException {
		JSONArray events = new JSONArray();
		try (Cursor c = network.rawQuery("SELECT e.EVT_ID, e.TRONCON_ID, e.QUALIFICATION, e.SOUS_QUALIFICATION, e.COMMENTAIRE,"
				+ " e.DEBUT_HEURES, e.FIN_HEURES, t.LATITUDE_DEB, t.LONGITUDE_DEB, t.LATITUDE_FIN, t.LONGITUDE_FIN, v.VOIE_LIBELLE"
				+ " FROM EVENEMENT_ROUTIER e INNER JOIN TRONCON t ON t.TRONCON_ID = e.TRONCON_ID INNER JOIN VOIRIE v ON v.VOIE_ID = t.VOIE_ID"
				+ " WHERE e.FIN_HEURES > 0 ORDER BY e.EVT_ID", null)) {
			while (c.moveToNext()) {
				int id = c.getInt(0);
				String comment = c.getString(4);
				JSONObject point = new JSONObject()
						.put("Coordinates", new JSONObject()
								.put("Latitude", (c.getDouble(7) + c.getDouble(9)) / 2)
								.put("Longitude", (c.getDouble(8) + c.getDouble(10)) / 2))
						.put("LocationPointDescriptorList", new JSONArray()
								.put(new JSONObject().put("DescriptorKind", "roadName").put("Value", c.getString(11))));
				JSONObject period = new JSONObject()
						.put("StartTime", jsonDate(at.plusHours(c.getInt(5))))
						.put("EndTime", jsonDate(at.plusHours(c.getInt(6))))
						.put("Value", JSONObject.NULL);
				JSONObject attribute = new JSONObject()
						.put("Qualification", c.getString(2))
						.put("SubQualification", c.getString(3))
						.put("Value", comment);
				events.put(new JSONObject()
						.put("Id", id)
						.put("IdRecord", idRecord(id, c.getInt(1)))
						.put("IdSituation", "SIT" + id)
						.put("LocationPoints", new JSONArray().put(point))
						.put("SituationValidityPeriods", new JSONArray().put(period))
						.put("SituationAttributes", new JSONArray().put(attribute))
						.put("SituationDescriptions", new JSONArray().put(new JSONObject().put("Comment", comment).put("Lang", "fr"))));
			}
		}
		return events;
	}

	/** L'identifiant d'un evenement, le meme dans GetDisruptionEvents et GetRoadLinksDetails. */
	private static String idRecord(int eventId, int roadLinkId) {
		return "EVT" + eventId + "_TRONCON" + roadLinkId;
	}

	/**
	 * Les troncons demandes qui existent, dans l'ordre de la demande, au format lu par
	 * RoadEventsManager.startRoadEventsParser : vitesse par defaut (km/h), longueur (m), et pour le
	 * sens demande les evenements en cours a la date at (pas de mesure du trafic : RealTimeSpeed nul).
	 */
	private static String roadLinks(SQLiteDatabase network, JSONArray asked, LocalDateTime at) throws JSONException {
		StringBuilder xml = new StringBuilder("<Response xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:a=\"http://schemas.datacontract.org/2004/07/System.Device.Location\">"
				+ "<StatusCode>200</StatusCode><Message></Message><Data>");
		for (int i = 0; i < asked.length(); i++) {
			JSONObject link = asked.getJSONObject(i);
			String id = String.valueOf(link.optLong("Id"));
			try (Cursor t = network.rawQuery("SELECT VITESSE, LATITUDE_DEB, LONGITUDE_DEB, LATITUDE_FIN, LONGITUDE_FIN FROM TRONCON WHERE TRONCON_ID = ?",
					new String[] { id })) {
				if (!t.moveToFirst()) {
					continue;
				}
				xml.append("<RoadLinkData><Id>").append(id).append("</Id><DefaultSpeed>").append(t.getInt(0))
						.append("</DefaultSpeed><Distance>").append(metres(t.getDouble(1), t.getDouble(2), t.getDouble(3), t.getDouble(4)))
						.append("</Distance><Direction><RoadLinkDataDirection><DirectionId>").append(link.optInt("Direction"))
						.append("</DirectionId><RealTimeSpeed i:nil=\"true\"/>");
			}
			StringBuilder records = new StringBuilder();
			try (Cursor c = network.rawQuery("SELECT e.EVT_ID, e.QUALIFICATION, e.SOUS_QUALIFICATION, e.COMMENTAIRE, e.DEBUT_HEURES, e.FIN_HEURES,"
					+ " t.LATITUDE_DEB, t.LONGITUDE_DEB, t.LATITUDE_FIN, t.LONGITUDE_FIN, v.VOIE_LIBELLE"
					+ " FROM EVENEMENT_ROUTIER e INNER JOIN TRONCON t ON t.TRONCON_ID = e.TRONCON_ID INNER JOIN VOIRIE v ON v.VOIE_ID = t.VOIE_ID"
					+ " WHERE e.TRONCON_ID = ? AND e.DEBUT_HEURES <= 0 AND e.FIN_HEURES > 0 ORDER BY e.EVT_ID", new String[] { id })) {
				while (c.moveToNext()) {
					records.append("<SituationRecord><Id>").append(c.getInt(0)).append("</Id><IdRecord>").append(idRecord(c.getInt(0), Integer.parseInt(id)))
							.append("</IdRecord><IdSituation>SIT").append(c.getInt(0)).append("</IdSituation>")
							.append("<LocationPoints><LocationPoint><Coordinates><a:Latitude>").append((c.getDouble(6) + c.getDouble(8)) / 2)
							.append("</a:Latitude><a:Longitude>").append((c.getDouble(7) + c.getDouble(9)) / 2).append("</a:Longitude></Coordinates>")
							.append("<LocationPointDescriptorList><LocationPointDescriptor><DescriptorKind>roadName</DescriptorKind><Value>")
							.append(text(c.getString(10))).append("</Value></LocationPointDescriptor></LocationPointDescriptorList></LocationPoint></LocationPoints>")
							.append("<SituationValidityPeriods><SituationValidityPeriod><StartTime>").append(at.plusHours(c.getInt(4)).format(XML_DATETIME))
							.append("</StartTime><EndTime>").append(at.plusHours(c.getInt(5)).format(XML_DATETIME))
							.append("</EndTime><Value i:nil=\"true\"/></SituationValidityPeriod></SituationValidityPeriods>")
							.append("<SituationAttributes><SituationAttribut><Id>").append(c.getInt(0)).append("</Id><AttributKind>").append(text(c.getString(1)))
							.append("</AttributKind><Qualification>").append(text(c.getString(1))).append("</Qualification><SubQualification>")
							.append(text(c.getString(2))).append("</SubQualification><Value>").append(text(c.getString(3)))
							.append("</Value></SituationAttribut></SituationAttributes>")
							.append("<SituationDescriptions><SituationDescription><Comment>").append(text(c.getString(3)))
							.append("</Comment><Lang>fr</Lang></SituationDescription></SituationDescriptions></SituationRecord>");
				}
			}
			xml.append(records.length() == 0 ? "<Disruptions i:nil=\"true\"/>" : "<Disruptions>" + records + "</Disruptions>")
					.append("</RoadLinkDataDirection></Direction></RoadLinkData>");
		}
		return xml.append("</Data></Response>").toString();
	}

	private static String text(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Un troncon sur le chemin d'une voiture, parcouru dans le sens de sa saisie (sens 1) ou a rebours (sens 2). */
	static final class Way {
		int id, direction, distance;
		String street, city;
		double fromLat, fromLon, toLat, toLon;
	}

	/**
	 * Le chemin le plus court par les troncons (relies la ou leurs bouts coincident), du bout de
	 * troncon le plus proche du point de depart a celui le plus proche du point d'arrivee ; vide
	 * quand c'est le meme bout ou qu'aucun chemin ne les relie.
	 */
	static List<Way> carRoute(SQLiteDatabase network, double fromLat, double fromLon, double toLat, double toLon) {
		List<Way> ways = new ArrayList<Way>();
		try (Cursor c = network.rawQuery("SELECT t.TRONCON_ID, t.LATITUDE_DEB, t.LONGITUDE_DEB, t.LATITUDE_FIN, t.LONGITUDE_FIN, v.VOIE_LIBELLE, co.COM_LIBELLE"
				+ " FROM TRONCON t INNER JOIN VOIRIE v ON v.VOIE_ID = t.VOIE_ID LEFT JOIN COMMUNE co ON co.COM_ID = v.VOIE_COM_ID ORDER BY t.TRONCON_ID", null)) {
			while (c.moveToNext()) {
				for (int direction = 1; direction <= 2; direction++) {
					Way way = new Way();
					way.id = c.getInt(0);
					way.direction = direction;
					way.street = c.getString(5);
					way.city = c.isNull(6) ? "" : c.getString(6);
					int from = direction == 1 ? 1 : 3, to = direction == 1 ? 3 : 1;
					way.fromLat = c.getDouble(from);
					way.fromLon = c.getDouble(from + 1);
					way.toLat = c.getDouble(to);
					way.toLon = c.getDouble(to + 1);
					way.distance = metres(way.fromLat, way.fromLon, way.toLat, way.toLon);
					ways.add(way);
				}
			}
		}
		String start = null, end = null;
		int bestStart = Integer.MAX_VALUE, bestEnd = Integer.MAX_VALUE;
		for (Way way : ways) {
			int d = metres(fromLat, fromLon, way.fromLat, way.fromLon);
			if (d < bestStart) {
				bestStart = d;
				start = way.fromLat + "," + way.fromLon;
			}
			d = metres(toLat, toLon, way.fromLat, way.fromLon);
			if (d < bestEnd) {
				bestEnd = d;
				end = way.fromLat + "," + way.fromLon;
			}
		}
		// Dijkstra sur les bouts de troncons
		Map<String, Integer> distance = new HashMap<String, Integer>();
		Map<String, Way> via = new HashMap<String, Way>();
		Set<String> done = new HashSet<String>();
		distance.put(start, 0);
		String node = start;
		while (node != null && !node.equals(end)) {
			done.add(node);
			for (Way way : ways) {
				String from = way.fromLat + "," + way.fromLon, to = way.toLat + "," + way.toLon;
				int d = distance.get(node) + way.distance;
				if (from.equals(node) && !done.contains(to) && (!distance.containsKey(to) || d < distance.get(to))) {
					distance.put(to, d);
					via.put(to, way);
				}
			}
			node = null;
			for (Map.Entry<String, Integer> next : distance.entrySet()) {
				if (!done.contains(next.getKey()) && (node == null || next.getValue() < distance.get(node))) {
					node = next.getKey();
				}
			}
		}
		List<Way> route = new ArrayList<Way>();
		for (String at = end; node != null && via.containsKey(at); at = via.get(at).fromLat + "," + via.get(at).fromLon) {
			route.add(0, via.get(at));
		}
		return route;
	}

	/** Distance a vol d'oiseau en metres. */
	static int metres(double latA, double lonA, double latB, double lonB) {
		double lat1 = Math.toRadians(latA), lat2 = Math.toRadians(latB);
		double dLat = lat2 - lat1, dLon = Math.toRadians(lonB - lonA);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
	}

	/**
	 * La voie du troncon le plus proche du point, et le point de ce troncon le plus proche (lus par
	 * oStreet.getFromNearestRoadJson) ; sa commune est sa localite. CrowdSourcingEndpoints y rattache
	 * aussi un signalement.
	 */
	static JSONObject nearestRoad(SQLiteDatabase network, double latitude, double longitude) throws JSONException {
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		try (Cursor c = network.rawQuery("SELECT v.VOIE_ID, v.VOIE_LIBELLE, v.VOIE_COM_ID, t.LATITUDE_DEB, t.LONGITUDE_DEB, t.LATITUDE_FIN, t.LONGITUDE_FIN"
				+ " FROM TRONCON t INNER JOIN VOIRIE v ON v.VOIE_ID = t.VOIE_ID ORDER BY t.TRONCON_ID", null)) {
			while (c.moveToNext()) {
				// Plan local en metres autour du point : x vers l'est, y vers le nord
				double cos = Math.cos(Math.toRadians(latitude));
				double ax = Math.toRadians(c.getDouble(4) - longitude) * cos * EARTH_RADIUS, ay = Math.toRadians(c.getDouble(3) - latitude) * EARTH_RADIUS;
				double bx = Math.toRadians(c.getDouble(6) - longitude) * cos * EARTH_RADIUS, by = Math.toRadians(c.getDouble(5) - latitude) * EARTH_RADIUS;
				double length2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
				double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / length2));
				double x = ax + t * (bx - ax), y = ay + t * (by - ay);
				double distance = Math.hypot(x, y);
				if (distance < best) {
					best = distance;
					nearest = new JSONObject()
							.put("Id", c.getInt(0))
							.put("Latitude", latitude + Math.toDegrees(y / EARTH_RADIUS))
							.put("Longitude", longitude + Math.toDegrees(x / EARTH_RADIUS / cos))
							.put("Name", c.getString(1))
							.put("Locality", new JSONObject().put("Id", c.getInt(2)));
				}
			}
		}
		return nearest;
	}

	/** Une image unie de la couleur donnee, a moitie transparente, de width x height pixels pour le cadre minlon..maxlat. */
	private static void image(HttpExchange exchange, byte red, byte green, byte blue) throws IOException {
		try {
			Map<String, String> params = Endpoints.query(exchange);
			int[] size = parsed(exchange, () -> {
				int[] widthHeight = { Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")) };
				if (Double.parseDouble(params.get("minlon")) >= Double.parseDouble(params.get("maxlon"))
						|| Double.parseDouble(params.get("minlat")) >= Double.parseDouble(params.get("maxlat"))) {
					throw new NumberFormatException("empty box");
				}
				return widthHeight;
			});
			if (size == null) {
				return;
			}
			int width = size[0], height = size[1];
			if (width < 1 || height < 1 || width > MAX_IMAGE_SIDE || height > MAX_IMAGE_SIDE) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
			IndexColorModel palette = new IndexColorModel(8, 1, new byte[] { red }, new byte[] { green }, new byte[] { blue }, new byte[] { (byte) 0x60 });
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, palette);
			// Sans compression, comme un rendu reel l'image depasse le seuil des images vides de l'application
			ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(1f);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), param);
			} finally {
				writer.dispose();
			}
			Endpoints.reply(exchange, 200, "image/png", bytes.toByteArray());
		} finally {
			exchange.close();
		}
	}

	private static String jsonDate(LocalDateTime dateTime) {
		ZonedDateTime zoned = dateTime.atZone(ZoneId.systemDefault());
		int offsetMinutes = zoned.getOffset().getTotalSeconds() / 60;
		return String.format("/Date(%d%s%02d%02d)/", zoned.toInstant().toEpochMilli(), offsetMinutes < 0 ? "-" : "+",
				Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
	}
}
