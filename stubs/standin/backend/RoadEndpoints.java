// Stand-in for the transport operator's road web services (url_disruption_events: GetDisruptionEvents, url_road_traffic: GetTrafficImage, url_bikepath: GetBikePathImage, url_get_nearest_road: GetNearestRoad), answering from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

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
 * semi-transparente, de la taille demandee pour le cadre demande, en PNG a palette non compresse.
 */
public class RoadEndpoints implements Endpoints {

	public static final String PATH_EVENTS = "/api/disruption/GetDisruptionEvents/json";
	public static final String PATH_TRAFFIC_IMAGE = "/api/traffic/GetTrafficImage";
	public static final String PATH_BIKEPATH_IMAGE = "/api/traffic/GetBikePathImage";
	public static final String PATH_NEAREST_ROAD = "/api/road/GetNearestRoad/json";

	/** WsUrl.getServiceDisruptionEventsUrl : la date de la requete, sans ':' ni espace. */
	private static final DateTimeFormatter REQUEST_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm");
	/** Rayon de la Terre, en metres. */
	private static final double EARTH_RADIUS = 6371000;
	/** Au-dela, une image demandee est refusee (400). */
	private static final int MAX_IMAGE_SIDE = 4096;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_EVENTS, exchange -> {
			try {
				String datetime = Endpoints.query(exchange).get("datetime");
				LocalDateTime at;
				try {
					at = datetime == null ? LocalDateTime.now() : LocalDateTime.parse(datetime, REQUEST_DATETIME);
				} catch (DateTimeParseException e) {
					Endpoints.replyBadRequest(exchange);
					return;
				}
				Endpoints.replyData(exchange, events(network, at).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		});
		// Trafic en orange, pistes cyclables en vert
		server.createContext(PATH_TRAFFIC_IMAGE, exchange -> image(exchange, (byte) 0xF0, (byte) 0x80, (byte) 0x00));
		server.createContext(PATH_BIKEPATH_IMAGE, exchange -> image(exchange, (byte) 0x20, (byte) 0xA0, (byte) 0x40));
		server.createContext(PATH_NEAREST_ROAD, exchange -> {
			try {
				Map<String, String> params = Endpoints.query(exchange);
				double latitude, longitude;
				try {
					latitude = Double.parseDouble(params.get("latitude"));
					longitude = Double.parseDouble(params.get("longitude"));
				} catch (NullPointerException | NumberFormatException e) {
					Endpoints.replyBadRequest(exchange);
					return;
				}
				Endpoints.replyData(exchange, nearestRoad(network, latitude, longitude).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		});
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
						.put("IdRecord", "EVT" + id + "_TRONCON" + c.getInt(1))
						.put("IdSituation", "SIT" + id)
						.put("LocationPoints", new JSONArray().put(point))
						.put("SituationValidityPeriods", new JSONArray().put(period))
						.put("SituationAttributes", new JSONArray().put(attribute))
						.put("SituationDescriptions", new JSONArray().put(new JSONObject().put("Comment", comment).put("Lang", "fr"))));
			}
		}
		return events;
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
			int width, height;
			try {
				width = Integer.parseInt(params.get("width"));
				height = Integer.parseInt(params.get("height"));
				if (Double.parseDouble(params.get("minlon")) >= Double.parseDouble(params.get("maxlon"))
						|| Double.parseDouble(params.get("minlat")) >= Double.parseDouble(params.get("maxlat"))) {
					throw new NumberFormatException("empty box");
				}
			} catch (NullPointerException | NumberFormatException e) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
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
			byte[] png = bytes.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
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
