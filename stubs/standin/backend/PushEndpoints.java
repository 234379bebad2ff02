// Stand-in for the transport operator's push notification web services (notification_push_url_suscribe_to_push: SubscribeToPush, AddAlerts, GetAlerts, DeleteFavorite): devices and alerts kept in memory.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les appareils inscrits aux notifications (par membre) et les alertes des membres sur leurs lignes
 * favorites, en memoire (un serveur par JVM). Les corps sont le JSON qu'envoie Retrofit (Gson), les
 * reponses le XML que lisent les classes http.rest.response.xmlResponse (SimpleXML) : Response/StatusCode,
 * et pour les alertes Data/Alert{LineId, AlertDirections/AlertDirection{Id, Direction}}.
 */
public class PushEndpoints implements Endpoints {

	public static final String PATH = "/api/push";

	static final int STATUS_OK = 200;
	static final int STATUS_BAD_REQUEST = 400;
	static final int STATUS_NOT_FOUND = 404;

	/** Une alerte : la ligne et le sens suivis. */
	private static class Alert {
		final int lineId, direction;

		Alert(int lineId, int direction) {
			this.lineId = lineId;
			this.direction = direction;
		}
	}

	/** Les appareils (DeviceId) de chaque membre. */
	private final Map<Integer, Set<String>> devices = new LinkedHashMap<Integer, Set<String>>();
	/** Les alertes de chaque membre, par identifiant. */
	private final Map<Integer, Map<Integer, Alert>> alerts = new LinkedHashMap<Integer, Map<Integer, Alert>>();
	private int nextAlertId = 1;
	private SQLiteDatabase network;

	private interface Action {
		String run(JSONObject body) throws JSONException;
	}

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH + "/SubscribeToPush", exchange -> answer(exchange, this::subscribeToPush));
		server.createContext(PATH + "/AddAlerts", exchange -> answer(exchange, this::addAlerts));
		server.createContext(PATH + "/GetAlerts", exchange -> answer(exchange, this::getAlerts));
		server.createContext(PATH + "/DeleteFavorite", exchange -> answer(exchange, this::deleteAlerts));
	}

	/** SubscribeToPush : {SubscribeToPushRequest: {Device, DeviceId, UserId}} -> StatusCode 200 ; l'appareil est inscrit pour ce membre. */
	private synchronized String subscribeToPush(JSONObject request) {
		JSONObject body = request.optJSONObject("SubscribeToPushRequest");
		if (body == null) {
			return status(STATUS_BAD_REQUEST);
		}
		String deviceId = body.optString("DeviceId", "");
		int userId = body.optInt("UserId", 0);
		if (deviceId.isEmpty() || userId <= 0) {
			return status(STATUS_BAD_REQUEST);
		}
		devices.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(deviceId);
		return status(STATUS_OK);
	}

	/** AddAlerts : {Alerts[{LineId, AlertDirections[{Direction, ...}]}], UserId} -> Data/Alert des alertes creees. */
	private synchronized String addAlerts(JSONObject body) throws JSONException {
		int userId = body.optInt("UserId", 0);
		JSONArray list = body.optJSONArray("Alerts");
		if (userId <= 0 || list == null) {
			return status(STATUS_BAD_REQUEST);
		}
		Map<Integer, Alert> own = alerts.computeIfAbsent(userId, k -> new LinkedHashMap<Integer, Alert>());
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject alert = list.getJSONObject(i);
			int lineId = alert.optInt("LineId");
			if (!lineExists(lineId)) {
				return status(STATUS_NOT_FOUND);
			}
			StringBuilder directions = new StringBuilder();
			JSONArray alertDirections = alert.optJSONArray("AlertDirections");
			for (int j = 0; alertDirections != null && j < alertDirections.length(); j++) {
				int direction = alertDirections.getJSONObject(j).optInt("Direction");
				int id = nextAlertId++;
				own.put(id, new Alert(lineId, direction));
				directions.append(direction(id, direction));
			}
			data.append(alert(lineId, directions.toString()));
		}
		return ok(data.toString());
	}

	/** GetAlerts : {UserId, Lang} -> Data/Alert[] : les alertes du membre, par ligne. */
	private synchronized String getAlerts(JSONObject body) {
		int userId = body.optInt("UserId", 0);
		if (userId <= 0) {
			return status(STATUS_BAD_REQUEST);
		}
		Map<Integer, StringBuilder> byLine = new LinkedHashMap<Integer, StringBuilder>();
		for (Map.Entry<Integer, Alert> e : alerts.getOrDefault(userId, new LinkedHashMap<Integer, Alert>()).entrySet()) {
			byLine.computeIfAbsent(e.getValue().lineId, k -> new StringBuilder()).append(direction(e.getKey(), e.getValue().direction));
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<Integer, StringBuilder> line : byLine.entrySet()) {
			data.append(alert(line.getKey(), line.getValue().toString()));
		}
		return ok(data.toString());
	}

	/** DeleteFavorite : {UserId, ToDelete[{FavoriteId, FavoriteType 12}]} -> StatusCode 200 ; ces alertes du membre sont supprimees. */
	private synchronized String deleteAlerts(JSONObject body) throws JSONException {
		int userId = body.optInt("UserId", 0);
		JSONArray toDelete = body.optJSONArray("ToDelete");
		if (userId <= 0 || toDelete == null) {
			return status(STATUS_BAD_REQUEST);
		}
		Map<Integer, Alert> own = alerts.getOrDefault(userId, new LinkedHashMap<Integer, Alert>());
		for (int i = 0; i < toDelete.length(); i++) {
			own.remove(toDelete.getJSONObject(i).optInt("FavoriteId"));
		}
		return status(STATUS_OK);
	}

	private boolean lineExists(int lineId) {
		Cursor c = network.rawQuery("SELECT 1 FROM LIGNE WHERE LIGNO = ?", new String[] { String.valueOf(lineId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static String alert(int lineId, String directions) {
		return "<Alert><LineId>" + lineId + "</LineId><AlertDirections>" + directions + "</AlertDirections></Alert>";
	}

	private static String direction(int id, int direction) {
		return "<AlertDirection><Id>" + id + "</Id><Direction>" + direction + "</Direction></AlertDirection>";
	}

	private static String ok(String data) {
		return "<Response><StatusCode>" + STATUS_OK + "</StatusCode><Data>" + data + "</Data></Response>";
	}

	private static String status(int status) {
		return "<Response><StatusCode>" + status + "</StatusCode></Response>";
	}

	private static void answer(HttpExchange exchange, Action action) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				Endpoints.reply(exchange, 405, "text/plain; charset=utf-8", "POST only");
				return;
			}
			String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Endpoints.reply(exchange, 200, "text/xml; charset=utf-8", action.run(new JSONObject(raw)));
		} catch (JSONException e) {
			Endpoints.reply(exchange, 400, "text/plain; charset=utf-8", e.getMessage());
		} finally {
			exchange.close();
		}
	}
}
