// Stand-in for the transport operator's stop details web service (url_stop_details: GetStopDetails), answering from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les details d'un point d'arret (POINTARRET_SERVICES) : son accessibilite et ses equipements, au
 * format lu par tool/StopDetails. Un point d'arret sans details rend une liste vide ; un point d'arret dont
 * l'accessibilite n'est pas connue (colonnes ACCES_* a NULL) n'a pas d'AccessibilityStatus (null).
 */
public class StopEndpoints implements Endpoints {

	public static final String PATH_STOP_DETAILS = "/api/transport/GetStopDetails/json";

	/** Les cles des equipements lues par StopDetails, dans l'ordre des colonnes ABRI..BANC. */
	private static final String[] AMENITIES = { "shelter", "washroom", "bike_rack", "bench" };

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_STOP_DETAILS, Endpoints.closing(exchange -> {
			String stopId = Endpoints.query(exchange).get("stopid");
			if (stopId == null || !stopId.matches("\\d+")) {
				Endpoints.replyBadRequest(exchange);
				return;
			}
			Endpoints.replyData(exchange, details(network, stopId).toString());
		}));
	}

	private static JSONArray details(SQLiteDatabase network, String stopId) throws JSONException {
		JSONArray data = new JSONArray();
		try (Cursor c = network.rawQuery("SELECT ACCES_AVEUGLE, ACCES_SOURD, ACCES_MENTAL, ACCES_FAUTEUIL, ABRI, TOILETTES, ARCEAUX_VELO, BANC"
				+ " FROM POINTARRET_SERVICES WHERE PTANO = ?", new String[] { stopId })) {
			if (c.moveToFirst()) {
				JSONArray amenities = new JSONArray();
				for (int i = 0; i < AMENITIES.length; i++) {
					amenities.put(new JSONObject().put("Key", AMENITIES[i]).put("Value", String.valueOf(c.getInt(4 + i))));
				}
				data.put(new JSONObject()
						.put("StopId", Integer.parseInt(stopId))
						.put("AccessibilityStatus", c.isNull(0) && c.isNull(1) && c.isNull(2) && c.isNull(3) ? JSONObject.NULL : new JSONObject()
								.put("BlindAccess", c.getInt(0))
								.put("DeafAccess", c.getInt(1))
								.put("MentalIllnessAccess", c.getInt(2))
								.put("WheelChairAccess", c.getInt(3)))
						.put("Amenities", amenities));
			}
		}
		return data;
	}
}
