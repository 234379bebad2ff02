// Stand-in for the transport operator's web services: the endpoints of one area of the app, registered on the local server.
package standin.backend;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Les services web d'un domaine (horaires, itineraires, ...) : chacun enregistre ses chemins sur le
 * serveur et repond a partir de la base du reseau (ouverte en lecture seule).
 */
public interface Endpoints {

	void register(HttpServer server, SQLiteDatabase network);

	/** Parametres de la requete, decodes. */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** L'enveloppe JSON d'une requete mal formee (400). */
	static void replyBadRequest(HttpExchange exchange) throws IOException {
		reply(exchange, 400, "application/json; charset=utf-8", "{\"StatusCode\":400,\"Message\":\"Bad request\",\"Data\":null}");
	}

	/** L'enveloppe JSON lue par les ecrans : {"StatusCode":200,"Message":"","Data":...}. */
	static void replyData(HttpExchange exchange, String dataJson) throws IOException {
		reply(exchange, 200, "application/json; charset=utf-8", "{\"StatusCode\":200,\"Message\":\"\",\"Data\":" + dataJson + "}");
	}

	interface Answer {
		/** Rend le champ Data, ou null pour une requete mal formee (400). */
		Object answer(Map<String, String> query) throws JSONException;
	}

	/** Repond l'enveloppe JSON du champ Data ; NumberFormatException, JSONException ou null : requete mal formee (400). */
	static HttpHandler handler(Answer answer) {
		return exchange -> {
			try {
				Object data;
				try {
					data = answer.answer(query(exchange));
				} catch (NumberFormatException | JSONException e) {
					data = null;
				}
				if (data == null) {
					replyBadRequest(exchange);
				} else {
					replyData(exchange, data.toString());
				}
			} finally {
				exchange.close();
			}
		};
	}

	interface Responder {
		void respond(HttpExchange exchange) throws IOException, JSONException;
	}

	/** Ferme l'echange apres la reponse ; une JSONException y est une IOException. */
	static HttpHandler closing(Responder responder) {
		return exchange -> {
			try {
				responder.respond(exchange);
			} catch (JSONException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		};
	}
}
