// Stand-in for the transport operator's network maps web services (url_get_network_maps_list: GetNetworkMaps, and the map files under url_network_maps_download_prefix), answering from the sample network.
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les plans du reseau : un plan general, puis un plan par ligne de la base (LIGNE, dans l'ordre des
 * lignes), chacun avec son adresse relative au prefixe des plans. Un plan telecharge n'est qu'une image
 * PNG de substitution : un rectangle plein, aux couleurs du reseau pour le plan general, gris pour une ligne.
 */
public class MapsEndpoints implements Endpoints {

	public static final String PATH_LIST = "/api/maps/GetNetworkMaps/json";
	/** R.string.url_network_maps_download_prefix. */
	public static final String PATH_FILES = "/maps/";
	public static final String NETWORK_MAP = "reseau.png";
	public static final String LINE_MAP_PREFIX = "lignes/ligne-";

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		server.createContext(PATH_LIST, Endpoints.closing(exchange -> Endpoints.replyData(exchange, list(network).toString())));
		server.createContext(PATH_FILES, exchange -> {
			try {
				String name = exchange.getRequestURI().getPath().substring(PATH_FILES.length());
				Color color = NETWORK_MAP.equals(name) ? new Color(0x1A5A96) : isLineMap(network, name) ? Color.GRAY : null;
				if (color == null) {
					Endpoints.reply(exchange, 404, "text/plain; charset=UTF-8", "Not Found");
					return;
				}
				Endpoints.reply(exchange, 200, "image/png", placeholder(color));
			} finally {
				exchange.close();
			}
		});
	}

	private static JSONObject list(SQLiteDatabase network) throws JSONException {
		JSONArray general = new JSONArray().put(file(1, NETWORK_MAP, "Plan du réseau", 1));
		JSONArray lines = new JSONArray();
		try (Cursor c = network.rawQuery("SELECT LIGNO, LIGNUMCOMMERCIAL, LIGNOMCOMMERCIAL FROM LIGNE ORDER BY LIGNO", null)) {
			while (c.moveToNext()) {
				lines.put(file(100 + c.getInt(0), LINE_MAP_PREFIX + c.getInt(0) + ".png",
						"Ligne " + c.getString(1) + " : " + c.getString(2), c.getInt(0)));
			}
		}
		return new JSONObject().put("Themes", new JSONArray()
				.put(new JSONObject().put("Name", "Plan général").put("Files", general))
				.put(new JSONObject().put("Name", "Plans des lignes").put("Files", lines)));
	}

	private static JSONObject file(int id, String url, String name, int order) throws JSONException {
		return new JSONObject().put("Id", id).put("Url", url).put("Name", name).put("Order", order);
	}

	private static boolean isLineMap(SQLiteDatabase network, String name) {
		if (!name.matches(LINE_MAP_PREFIX + "\\d+\\.png")) {
			return false;
		}
		String ligno = name.substring(LINE_MAP_PREFIX.length(), name.length() - 4);
		try (Cursor c = network.rawQuery("SELECT 1 FROM LIGNE WHERE LIGNO = ?", new String[] { ligno })) {
			return c.moveToFirst();
		}
	}

	/** Un PNG de 64 x 64 d'une seule couleur. */
	private static byte[] placeholder(Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
