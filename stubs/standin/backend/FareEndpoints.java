// Stand-in for the transport operator's fare web services (url_price_get_fares_theme: GetFareThemes, url_price_get_fares: GetFares), answering from the sample network's fares.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les tarifs du reseau : les themes (TARIF_THEME : profils de voyageur, ThemeType 0, puis frequences,
 * ThemeType 1), et les tarifs proposes a un couple profil / frequence (TARIF_PROFIL), dans l'ordre
 * des tarifs. Un couple inconnu n'a aucun tarif ; une requete sans l'un des deux codes est mal formee.
 */
public class FareEndpoints implements Endpoints {

	public static final String PATH_THEMES = "/api/fare/GetFareThemes/json";
	public static final String PATH_FARES = "/api/fare/GetFares/json";

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_THEMES, Endpoints.closing(exchange -> Endpoints.replyData(exchange, themes(network).toString())));
		server.createContext(PATH_FARES, Endpoints.closing(exchange -> {
			Map<String, String> query = Endpoints.query(exchange);
			String userType = query.get("usertypethemecode");
			String frequency = query.get("frequencythemecode");
			if (userType == null || userType.isEmpty() || frequency == null || frequency.isEmpty()) {
				Endpoints.replyBadRequest(exchange);
			} else {
				Endpoints.replyData(exchange, fares(network, userType, frequency).toString());
			}
		}));
	}

	private static JSONArray themes(SQLiteDatabase network) throws JSONException {
		JSONArray themes = new JSONArray();
		try (Cursor c = network.rawQuery("SELECT THEME_CODE, THEME_NOM, THEME_TYPE FROM TARIF_THEME ORDER BY THEME_TYPE, THEME_ORDRE", null)) {
			while (c.moveToNext()) {
				themes.put(new JSONObject().put("Code", c.getString(0)).put("Name", c.getString(1)).put("ThemeType", c.getInt(2)));
			}
		}
		return themes;
	}

	private static JSONArray fares(SQLiteDatabase network, String userType, String frequency) throws JSONException {
		JSONArray fares = new JSONArray();
		try (Cursor c = network.rawQuery("SELECT t.TARIF_NOM, t.PRIX, t.DESCRIPTION FROM TARIF t"
				+ " INNER JOIN TARIF_PROFIL p ON p.TARIF_ID = t.TARIF_ID"
				+ " WHERE p.THEME_VOYAGEUR = ? AND p.THEME_FREQUENCE = ? ORDER BY t.TARIF_ID",
				new String[] { userType, frequency })) {
			while (c.moveToNext()) {
				fares.put(new JSONObject().put("Name", c.getString(0)).put("Price", c.getString(1)).put("Section2", c.getString(2)));
			}
		}
		return fares;
	}
}
